/*
 * Maps a paged list of driver reminders with a status, code and message, compliance text and
 * progress text. Each reminder carries a title, date, comments, document counts, progress and
 * agreement flags. All values sit in private fields behind getters and setters. Both nested
 * classes are static, so Gson can construct them with their no-argument constructors and keep the
 * field defaults declared below.
 */
package com.melvobex.Models;

import java.util.List;

public class DriverReminders {


    /**
     * Null until setResponse or parsing fills it; read it through getResponse.
     */
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * Static, so it is created without an outer DriverReminders object.
     */
    public static class ResponseBean {

        private String status;
        private int code;
        private String msg;
        /**
         * Kept as raw text; this class does not parse it.
         */
        private String compliance_data;
        /**
         * total_count and limit are ints, so a missing key reads as 0 rather than null.
         */
        private int total_count;
        private int limit;
        /**
         * Null when the key is missing; an empty JSON array gives an empty list.
         */
        private List<RemindersInfoBean> reminders_info;
        /**
         * Text, not a number, unlike the progress field of each reminder.
         */
        private String display_progress;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getCompliance_data() {
            return compliance_data;
        }

        public void setCompliance_data(String compliance_data) {
            this.compliance_data = compliance_data;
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

        public int getTotal_count() {
            return total_count;
        }

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        /**
         * Returns the stored list itself, so changes the caller makes show up in this bean.
         */
        public List<RemindersInfoBean> getReminders_info() {
            return reminders_info;
        }

        public void setReminders_info(List<RemindersInfoBean> reminders_info) {
            this.reminders_info = reminders_info;
        }

        public String getDisplay_progress() {
            return display_progress;
        }

        public void setDisplay_progress(String display_progress) {
            this.display_progress = display_progress;
        }

        /**
         * Flags such as is_read, allow_documents and is_block_courier_confirmed are strings from
         * the reply, so they are compared as text, not as booleans.
         */
        public static class RemindersInfoBean {

            private String dr_dt_id;
            private String dr_id;
            private String is_read;
            private String compliance_answer;
            private String dr_dt;
            private String title;
            private String comments;
            private String allow_documents;
            /**
             * required_cnt, uploaded_cnt and is_agreed start as "0". Gson keeps that value when
             * the key is absent, but a JSON null replaces it with null.
             */
            private String required_cnt = "0";
            private String uploaded_cnt = "0";
            /**
             * progress is an int, 0 by default, while the counts above are strings that need
             * parsing before any arithmetic.
             */
            private int progress;
            /**
             * document_url and agree_document_name are plain text with no default, so they are
             * null when absent.
             */
            private String document_url;
            private String is_agreed = "0";
            private String agree_document_name;
            private String is_block_courier_confirmed;

            /**
             * The answer is stored and returned as given, with no checks.
             */
            public String getCompliance_answer() {
                return compliance_answer;
            }

            public void setCompliance_answer(String compliance_answer) {
                this.compliance_answer = compliance_answer;
            }

            public String getDr_dt_id() {
                return dr_dt_id;
            }

            public void setDr_dt_id(String dr_dt_id) {
                this.dr_dt_id = dr_dt_id;
            }

            public String getDr_id() {
                return dr_id;
            }

            public void setDr_id(String dr_id) {
                this.dr_id = dr_id;
            }

            public String getIs_read() {
                return is_read;
            }

            public void setIs_read(String is_read) {
                this.is_read = is_read;
            }

            public String getDr_dt() {
                return dr_dt;
            }

            public void setDr_dt(String dr_dt) {
                this.dr_dt = dr_dt;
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

            public String getAllow_documents() {
                return allow_documents;
            }

            public void setAllow_documents(String allow_documents) {
                this.allow_documents = allow_documents;
            }

            /**
             * Returns "0" if nothing has replaced the default.
             */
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

            public int getProgress() {
                return progress;
            }

            public void setProgress(int progress) {
                this.progress = progress;
            }

            public String getDocument_url() {
                return document_url;
            }

            public void setDocument_url(String document_url) {
                this.document_url = document_url;
            }

            /**
             * Shares the "0" default of the counts; setIs_agreed accepts any string, including
             * null.
             */
            public String getIs_agreed() {
                return is_agreed;
            }

            public void setIs_agreed(String is_agreed) {
                this.is_agreed = is_agreed;
            }

            public String getAgree_document_name() {
                return agree_document_name;
            }

            public void setAgree_document_name(String agree_document_name) {
                this.agree_document_name = agree_document_name;
            }

            /**
             * Returned as parsed; it is null when the key was missing, since it has no default.
             */
            public String getIs_block_courier_confirmed() {
                return is_block_courier_confirmed;
            }

            public void setIs_block_courier_confirmed(String is_block_courier_confirmed) {
                this.is_block_courier_confirmed = is_block_courier_confirmed;
            }
        }
    }
}
