/*
 * Holds a notes reply: response carries a code, a message and customer_notes, whose single field
 * is message.
 */
package com.melvobex.Models;

public class CourierNotes {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    /**
     * Uses the same code and msg layout as the other response wrappers in this package.
     */
    public static class ResponseBean {
        private int code;
        private String msg;
        private CustomerNotesBean customer_notes;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public CustomerNotesBean getCustomer_notes() {
            return customer_notes;
        }

        public static class CustomerNotesBean {
            private String message;

            public String getMessage() {
                return message;
            }
        }
    }
}
