/*
 * Maps the JSON reply to a job acceptance: a top-level code, message, status and the strings and
 * flags display_progress, all_rou_opt and r_f, plus a nested job_operation_info block describing
 * the job's new state. Callers create an instance, pass the raw JSON text to response and then
 * read the returned object, not the one they called it on.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

public class AcceptJobModel {
    public response response;

    /**
     * Gson matches JSON keys to field names exactly, so renaming a field here leaves it null or 0
     * after parsing.
     */
    public AcceptJobModel response(String response) {

        Gson gson = new Gson();
        return gson.fromJson(response, AcceptJobModel.class);
    }

    public class response {
        public int code;
        public String display_progress;
        public String msg;
        public job_operation_info job_operation_info;
        public String all_rou_opt;
        public String status;
        public int r_f;


        public class job_operation_info {
            public int status_id;
            public String job_id;
            public String color_code;
            public String st_nm;
            /**
             * Unlike the four fields above, these three have no accessors and are read directly.
             */
            public String message, return_job, return_job_id;


            public int getStatus_id() {
                return status_id;
            }

            public void setStatus_id(int status_id) {
                this.status_id = status_id;
            }

            public String getJob_id() {
                return job_id;
            }

            public void setJob_id(String job_id) {
                this.job_id = job_id;
            }

            public String getColor_code() {
                return color_code;
            }

            public void setColor_code(String color_code) {
                this.color_code = color_code;
            }

            public String getSt_nm() {
                return st_nm;
            }

            public void setSt_nm(String st_nm) {
                this.st_nm = st_nm;
            }


        }
    }
}
