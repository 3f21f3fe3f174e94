/*
 * Holds a reminder document reply: response gives a code, a message and reminder_doc_info. That
 * object bundles an int responseFlag with string fields for a message, allowed documents, an id,
 * required and uploaded counts, unread reminders, compliance data and agreement.
 */
package com.melvobex.Models;

public class ReminderUploadResponse {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private ReminderDocInfoBean reminder_doc_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public ReminderDocInfoBean getReminder_doc_info() {
            return reminder_doc_info;
        }

        public static class ReminderDocInfoBean {
            /**
             * The only int field in the bean, so it defaults to 0 when never set, while the string
             * fields stay null.
             */
            private int responseFlag;
            private String message;
            private String allow_documents;
            private String dr_dt_id;
            /**
             * The counts arrive as strings, so comparing uploaded with required means parsing both
             * first. A plain string comparison would order "10" before "9".
             */
            private String required_cnt;
            private String uploaded_cnt;
            private String unread_reminders;
            private String compliance_data;
            private String is_agreed;

            public int getResponseFlag() {
                return responseFlag;
            }

            public String getMessage() {
                return message;
            }

            public String getAllow_documents() {
                return allow_documents;
            }

            public String getDr_dt_id() {
                return dr_dt_id;
            }

            public String getRequired_cnt() {
                return required_cnt;
            }

            public String getUploaded_cnt() {
                return uploaded_cnt;
            }

            public String getUnread_reminders() {
                return unread_reminders;
            }

            public String getCompliance_data() {
                return compliance_data;
            }

            public String getIs_agreed() {
                return is_agreed;
            }
        }
    }
}
