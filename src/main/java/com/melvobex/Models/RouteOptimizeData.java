/*
 * Holds a route stop list: response gives a code, a message and job_route_optimize. Each entry
 * describes one stop with job ids, a location name, a status label and number, coordinates and a
 * distance. Unlike most models here, the entry has setters for job id, location, status label,
 * status and coordinates, so a caller can change a stop after reading it. Gson maps the long key
 * to longX.
 */
package com.melvobex.Models;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RouteOptimizeData {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private List<JobRouteOptimizeBean> job_route_optimize;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<JobRouteOptimizeBean> getJob_route_optimize() {
            return job_route_optimize;
        }

        public static class JobRouteOptimizeBean {
            private int job_id;
            private String d_job_id;
            private String p_job_id;
            private String location_name;
            private String status_label;
            /**
             * status and st_id are separate ints: status has a setter, while st_id is public and
             * has only a getter.
             */
            private int status;
            public int st_id;
            private String lat;
            /**
             * The reply key long is a Java keyword, so it is mapped onto longX.
             */
            @SerializedName("long")
            private String longX;
            /**
             * A boxed Double that stays null when no distance is set; unboxing it then throws.
             */
            private Double distance;
            /**
             * Kept as a public String here, whereas TransferJobsList stores is_multidrop as an
             * int.
             */
            public String is_multidrop;

            public int getJob_id() {
                return job_id;
            }

            public void setJob_id(int job_id) {
                this.job_id = job_id;
            }

            public String getD_job_id() {
                return d_job_id;
            }

            public String getP_job_id() {
                return p_job_id;
            }

            public String getLocation_name() {
                return location_name;
            }

            public void setLocation_name(String location_name) {
                this.location_name = location_name;
            }

            public String getStatus_label() {
                return status_label;
            }

            public void setStatus_label(String status_label) {
                this.status_label = status_label;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getSt_id() {
                return st_id;
            }

            public String getLat() {
                return lat;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public String getLongX() {
                return longX;
            }

            public void setLongX(String longX) {
                this.longX = longX;
            }

            public Double getDistance() {
                return distance;
            }

            public String getIs_multidrop() {
                return is_multidrop;
            }
        }
    }
}
