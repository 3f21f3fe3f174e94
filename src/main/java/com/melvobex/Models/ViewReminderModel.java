/*
 * Holds one reminder reply as a JavaBean tree. ViewReminderModel wraps a ResponseBean with code,
 * status, message and a display_progress string. That in turn holds a ReminderInfoBean with the
 * reminder's title, comments, creation time, document counts and agreement details. Values are
 * reached through getters and setters, and every reminder field, counts included, is a String.
 * Nothing here parses JSON itself.
 */
package com.melvobex.Models;

public class ViewReminderModel {

    /**
     * Null until setResponse stores a value, so getResponse callers must be ready for null.
     */
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    public static class ResponseBean {

        /**
         * Unlike the other ResponseBean fields, this one is public, so it can be read directly as
         * well as through getMsg.
         */
        public String msg;
        private String status;
        private int code;
        private ReminderInfoBean reminder_info;
        /**
         * Starts as an empty string rather than null, and is independent of the ReminderInfoBean
         * field of the same name; nothing here copies one into the other.
         */
        private String display_progress = "";

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public ReminderInfoBean getReminder_info() {
            return reminder_info;
        }

        public void setReminder_info(ReminderInfoBean reminder_info) {
            this.reminder_info = reminder_info;
        }

        public String getDisplay_progress() {
            return display_progress;
        }

        public void setDisplay_progress(String display_progress) {
            this.display_progress = display_progress;
        }

        /**
         * Per-reminder details; every field starts as null except display_progress and
         * compliance_data, which start as empty strings.
         */
        public static class ReminderInfoBean {

            private String dr_dt_id;
            private String title;
            private String comments;
            private String created_datetime;
            private String allow_documents;
            /**
             * The counts are held as text, so comparing or adding them needs parsing first, and
             * Integer.parseInt on an empty value throws NumberFormatException.
             */
            private String required_cnt;
            private String uploaded_cnt;
            private String compliance_data;
            private String unread_reminders;
            private String agree_document_name;
            private String document_url;
            private String is_agreed;

            private String display_progress = "";

            /**
             * The getter and setter sit above the message field's declaration, which Java allows
             * because field order does not affect access from methods.
             */
            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            private String message;

            public String getDisplay_progress() {
                return display_progress;
            }

            public void setDisplay_progress(String display_progress) {
                this.display_progress = display_progress;
            }

            /**
             * The display_progress initializer runs before this body, so a new bean has both
             * compliance_data and display_progress as empty strings; setCompliance_data(null) can
             * still put null back.
             */
            public ReminderInfoBean() {
                compliance_data = "";
            }

            public String getDr_dt_id() {
                return dr_dt_id;
            }

            public void setDr_dt_id(String dr_dt_id) {
                this.dr_dt_id = dr_dt_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getComments() {
                return comments;
            }

            public void setComments(String comments) {
                this.comments = comments;
            }

            public String getCreated_datetime() {
                return created_datetime;
            }

            public void setCreated_datetime(String created_datetime) {
                this.created_datetime = created_datetime;
            }

            public String getAllow_documents() {
                return allow_documents;
            }

            public void setAllow_documents(String allow_documents) {
                this.allow_documents = allow_documents;
            }

            public String getRequired_cnt() {
                return required_cnt;
            }

            public void setRequired_cnt(String required_cnt) {
                this.required_cnt = required_cnt;
            }

            public String getUploaded_cnt() {
                return uploaded_cnt;
            }

            public void setUploaded_cnt(String uploaded_cnt) {
                this.uploaded_cnt = uploaded_cnt;
            }

            public String getUnread_reminders() {
                return unread_reminders;
            }

            public void setUnread_reminders(String unread_reminders) {
                this.unread_reminders = unread_reminders;
            }

            public String getAgree_document_name() {
                return agree_document_name;
            }

            public void setAgree_document_name(String agree_document_name) {
                this.agree_document_name = agree_document_name;
            }

            public String getDocument_url() {
                return document_url;
            }

            public void setDocument_url(String document_url) {
                this.document_url = document_url;
            }

            /**
             * is_agreed is a String, so callers compare it as text rather than as a boolean.
             */
            public String getIs_agreed() {
                return is_agreed;
            }

            public void setIs_agreed(String is_agreed) {
                this.is_agreed = is_agreed;
            }

            public String getCompliance_data() {
                return compliance_data;
            }

            public void setCompliance_data(String compliance_data) {
                this.compliance_data = compliance_data;
            }
        }
    }
}
