/*
 * Holds the reply to a job operation: response carries a code, a message and job_operation_info.
 * That object gives a message, a status id and two int flags, r_f and return_job.
 */
package com.melvobex.Models;

public class JobCompleteModel {
    /**
     * Most fields here are public as well as having getters, so callers can read or change them
     * directly. Only r_f and return_job are private and reachable through getters alone.
     */
    public ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        public int code;
        public String msg;
        public JobOperationInfoBean job_operation_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public JobOperationInfoBean getJob_operation_info() {
            return job_operation_info;
        }

        public static class JobOperationInfoBean {
            public String message;
            public String status_id;
            private int r_f;
            private int return_job;

            public String getMessage() {
                return message;
            }

            public String getStatus_id() {
                return status_id;
            }

            public int getR_f() {
                return r_f;
            }

            public int getReturn_job() {
                return return_job;
            }
        }
    }
}
