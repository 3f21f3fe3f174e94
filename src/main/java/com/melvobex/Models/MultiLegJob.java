/*
 * Holds a reply with a code, a message and multileg_job_info, which carries one boolean.
 */
package com.melvobex.Models;

public class MultiLegJob {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private MultilegJobInfoBean multileg_job_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public MultilegJobInfoBean getMultileg_job_info() {
            return multileg_job_info;
        }

        public static class MultilegJobInfoBean {
            private boolean is_multileg_job;

            /**
             * The getter name applies the boolean "is" prefix to is_multileg_job. A flag that is
             * never set reads false.
             */
            public boolean isIs_multileg_job() {
                return is_multileg_job;
            }
        }
    }
}
