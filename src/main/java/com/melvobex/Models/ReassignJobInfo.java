/*
 * Holds a reply whose response gives a code, a message and assignedjob_info, which holds a message
 * and an int r_f.
 */
package com.melvobex.Models;

public class ReassignJobInfo {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private AssignedjobInfoBean assignedjob_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public AssignedjobInfoBean getAssignedjob_info() {
            return assignedjob_info;
        }

        public static class AssignedjobInfoBean {
            private String message;
            /**
             * Has the same name and int type as r_f in JobCompleteModel's JobOperationInfoBean,
             * and reads 0 when never set.
             */
            private int r_f;

            public String getMessage() {
                return message;
            }

            public int getR_f() {
                return r_f;
            }
        }
    }
}
