/*
 * Holds an arrival-estimate reply: response adds a string status to the usual code and msg.
 * eta_info gives a distance, a time, a time text and a message.
 */
package com.melvobex.Models;

public class ETAInfos {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private String status;
        private EtaInfoBean eta_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getStatus() {
            return status;
        }

        public EtaInfoBean getEta_info() {
            return eta_info;
        }

        public static class EtaInfoBean {
            private String total_distance;
            /**
             * A boxed Double, so it stays null when never set. Unboxing it into a double then
             * throws, while total_distance simply stays a null string.
             */
            private Double total_time;
            private String total_time_text;
            private String message;

            public String getTotal_distance() {
                return total_distance;
            }

            public Double getTotal_time() {
                return total_time;
            }

            public String getTotal_time_text() {
                return total_time_text;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
