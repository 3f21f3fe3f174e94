/*
 * Read-only holder for a courier-availability reply: response carries a numeric code, a message
 * and a list of couriers, each with an id, a name and an availability number.
 */
package com.melvobex.Models;

import java.util.List;

public class AvailableCouriers {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private List<CouriersInfoBean> couriers_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<CouriersInfoBean> getCouriers_info() {
            return couriers_info;
        }

        public static class CouriersInfoBean {
            private String user_id;
            private String courier_name;
            /**
             * Kept as an int rather than a boolean, and nothing here limits it to 0 and 1.
             */
            private int is_available;

            public String getUser_id() {
                return user_id;
            }

            public String getCourier_name() {
                return courier_name;
            }

            public int getIs_available() {
                return is_available;
            }
        }
    }
}
