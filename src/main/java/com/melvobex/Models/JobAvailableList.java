/*
 * Holds the parsed reply for a list of jobs. The parse method on the outer class feeds a JSON
 * string to a new Gson instance and returns a fresh JobAvailableList. The object it is called on
 * is left unchanged, so callers must use the return value. Inside, the response class carries the
 * status fields and a list of joblist_info records, each with its addresses, coordinates, amounts,
 * flags and a list of form_info custom fields. The form_info, joblist_info and JobSequence types
 * are also used by JobHistoryList, JobInfo and RefJobList, so changing them changes how those
 * replies are read too.
 */
package com.melvobex.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class JobAvailableList {

    /**
     * Gson fills this from the top-level response key; it stays null when that key is missing.
     */
    public com.melvobex.Models.JobAvailableList.response response;
    /**
     * Builds a new Gson on every call and returns what it parses. Malformed JSON makes Gson throw
     * JsonSyntaxException, and null or empty input yields null rather than an object.
     */
    public com.melvobex.Models.JobAvailableList response(String res) {
        return new Gson().fromJson(res, JobAvailableList.class);
    }
    public static class response {
        /**
         * Status fields are copied straight from the reply; nothing here interprets code or
         * status, so callers decide what counts as success.
         */
        public int code;
        public String status;
        public String msg;
        public int r_f;
        public int limit;
        public int total_count;

        // depot job lists arrive under a different key
        @SerializedName(value = "joblist_info", alternate = { "depotjoblist_info" })
        public ArrayList<com.melvobex.Models.JobAvailableList.response.joblist_info> joblist_info;

        /**
         * One custom form field attached to a job: its id, label, entered value, default value,
         * field type id and currency sign. All are kept as Strings exactly as received, with no
         * validation or conversion.
         */
        public static class form_info {
            public String company_form_field_id;

            public String getCompany_form_field_id() {
                return company_form_field_id;
            }

            public void setCompany_form_field_id(String company_form_field_id) {
                this.company_form_field_id = company_form_field_id;
            }

            public String field_label;

            public String getField_label() {
                return field_label;
            }

            public void setField_label(String field_label) {
                this.field_label = field_label;
            }

            public String getField_value() {
                return field_value;
            }

            public void setField_value(String field_value) {
                this.field_value = field_value;
            }

            public String field_value;

            public String getDefault_value() {
                return default_value;
            }

            public void setDefault_value(String default_value) {
                this.default_value = default_value;
            }

            public String default_value;

            public String getField_type_id() {
                return field_type_id;
            }

            public void setField_type_id(String field_type_id) {
                this.field_type_id = field_type_id;
            }

            public String field_type_id;

            public String getCurrency_sign() {
                return currency_sign;
            }

            public void setCurrency_sign(String currency_sign) {
                this.currency_sign = currency_sign;
            }

            public String currency_sign;
        }

        /**
         * One job row. Flag-like and count fields are ints, so they read 0 when the key is absent.
         * Text fields, lists and the boxed cop_amt and cod_amt read null instead.
         */
        public static class joblist_info {
            public String company_name;
            public String job_id;
            public String d_job_id;
            public int is_multileg;
            public int is_multidrop;
            /**
             * Drop addresses as plain Strings; nothing here ties the list to the is_multidrop flag
             * or checks its size.
             */
            public List<String> multidrop_to_addr;
            public int is_verification_required;
            public String verification_message;
            public int st_id;
            public int job_action;
            /**
             * Ordering data for the pickup, drop and depot stops, shaped by the JobSequence class
             * at the end of joblist_info.
             */
            public JobSequence job_sequence;
            public String st_nm;
            public String v_nm;
            public int total_unread_chat;
            public String chat_customer_driver;
            public int fr_depot;
            public int to_depot;
            public String frm_addr;
            public String to_addr;
            public String pr_nm;
            public String fr_nm;
            public String to_nm;
            public String fr_note;
            public String to_note;
            public String fr_lat;
            public String fr_long;
            public String to_lat;
            public String to_long;
            public String fr_mb;
            public String to_mb;
            public String txt_clr;
            public String bg_clr;
            public String distance;
            public String from_route;
            public String to_route;
            public String route_waypoints;
            public String vat;
            public String vat_amount;
            public String actual_amount;
            /**
             * These three defaults hold only when the key is absent from the JSON. Gson builds
             * joblist_info through its implicit no-argument constructor, so the initialisers run,
             * but an explicit JSON null replaces them with null.
             */
            public String is_return = "0";
            public String return_addr ="";
            public String return_job_amount ="";
            public String total_amount;
            public String additional_amount;
            public String surcharge_name;
            public String surcharge_amount;
            public String free_operation;
            /**
             * Entries keep the order they have in the JSON array.
             */
            public ArrayList<form_info> form_info;
            public int return_job_started;
            public String reference;
            public String assign_id;
            public int assign_jobs;
            public String assign_status;
            public String assign_courier_id;
            public String assign_courier_nm;
            public int c_note_display;
            public String c_collection_note;
            public String c_delivery_note;
            public int d_doc_icon;
            public int is_deliver_eta_sent;
            public int is_collect_eta_sent;
            public String waybill_url;
            /**
             * Kept boxed, so an absent amount is null rather than 0.0. The formatting getters
             * getCop_amt and getCod_amt need a non-null value.
             */
            public Double cop_amt;
            public Double cod_amt;
            public String currency;
            public String mark_as_urgent;
            public String vat_acronym;
            public String c_commission;
            public int masked_phone_enabled;
            public String masked_phone_pin;
            public int c_otp_enabled, d_otp_enabled;

            /**
             * The getter and setter pairs below only read and write the public fields. Gson does
             * not call them; it reads and writes the fields directly by reflection.
             */
            public String getD_job_id() {
                return d_job_id;
            }

            public void setD_job_id(String d_job_id) {
                this.d_job_id = d_job_id;
            }

            /**
             * Formats cop_amt with the pattern #.##: at most two decimals, rounded half-even, with
             * trailing zeros dropped. So 3.456 gives 3.46, 12.50 gives 12.5 and 10.0 gives 10. The
             * decimal separator follows the default locale, so a comma may appear instead of a
             * dot. A null amount reaches DecimalFormat.format(Object), which throws
             * IllegalArgumentException, so callers must check the field first.
             */
            public String getCop_amt() {
                DecimalFormat df = new DecimalFormat("#.##");
                return df.format(cop_amt);
            }

            /**
             * Same formatting and null rule as getCop_amt, applied to cod_amt; for example 0.004
             * becomes 0 and 7.1 stays 7.1.
             */
            public String getCod_amt() {
                DecimalFormat df = new DecimalFormat("#.##");
                return df.format(cod_amt);
            }

            /**
             * Extra coordinate and address strings; nothing in this class relates them to, or
             * checks them against, the from and to fields.
             */
            public String fd_lat, fd_long, fd_addr;
            public String delvr_note;
            public String return_delvr_note;

            public String getJob_id() {
                return job_id;
            }

            public void setJob_id(String job_id) {
                this.job_id = job_id;
            }

            public int getSt_id() {
                return st_id;
            }

            public void setSt_id(int st_id) {
                this.st_id = st_id;
            }

            public String getJ_st_clr() {
                return j_st_clr;
            }

            public void setJ_st_clr(String j_st_clr) {
                this.j_st_clr = j_st_clr;
            }

            public String j_st_clr;

            public String getSt_nm() {
                return st_nm;
            }

            public void setSt_nm(String st_nm) {
                this.st_nm = st_nm;
            }

            public String getV_nm() {
                return v_nm;
            }

            public void setV_nm(String v_nm) {
                this.v_nm = v_nm;
            }

            public String getFrm_addr() {
                return frm_addr;
            }

            public void setFrm_addr(String frm_addr) {
                this.frm_addr = frm_addr;
            }

            public String getTo_addr() {
                return to_addr;
            }

            public void setTo_addr(String to_addr) {
                this.to_addr = to_addr;
            }

            public String getPr_nm() {
                return pr_nm;
            }

            public void setPr_nm(String pr_nm) {
                this.pr_nm = pr_nm;
            }

            public String getFr_nm() {
                return fr_nm;
            }

            public void setFr_nm(String fr_nm) {
                this.fr_nm = fr_nm;
            }

            public String getTo_nm() {
                return to_nm;
            }

            public void setTo_nm(String to_nm) {
                this.to_nm = to_nm;
            }

            public String getFr_note() {
                return fr_note;
            }

            public void setFr_note(String fr_note) {
                this.fr_note = fr_note;
            }

            public String getTo_note() {
                return to_note;
            }

            public void setTo_note(String to_note) {
                this.to_note = to_note;
            }

            public String getFr_lat() {
                return fr_lat;
            }

            public void setFr_lat(String fr_lat) {
                this.fr_lat = fr_lat;
            }

            public String getFr_long() {
                return fr_long;
            }

            public void setFr_long(String fr_long) {
                this.fr_long = fr_long;
            }

            public String getTo_lat() {
                return to_lat;
            }

            public void setTo_lat(String to_lat) {
                this.to_lat = to_lat;
            }

            public String getTo_long() {
                return to_long;
            }

            public void setTo_long(String to_long) {
                this.to_long = to_long;
            }

            public String getFr_mb() {
                return fr_mb;
            }

            public void setFr_mb(String fr_mb) {
                this.fr_mb = fr_mb;
            }

            public String getTo_mb() {
                return to_mb;
            }

            public void setTo_mb(String to_mb) {
                this.to_mb = to_mb;
            }

            public String getTxt_clr() {
                return txt_clr;
            }

            public void setTxt_clr(String txt_clr) {
                this.txt_clr = txt_clr;
            }

            public String getBg_clr() {
                return bg_clr;
            }

            public void setBg_clr(String bg_clr) {
                this.bg_clr = bg_clr;
            }

            /**
             * Returns the raw String from the reply; no unit handling or number parsing is done.
             */
            public String getDistance() {
                return distance;
            }

            public String getDelvr_note() {
                return delvr_note;
            }

            public void setDelvr_note(String delvr_note) {
                this.delvr_note = delvr_note;
            }

            public String getReturn_delvr_note() {
                return return_delvr_note;
            }

            public void setReturn_delvr_note(String return_delvr_note) {
                this.return_delvr_note = return_delvr_note;
            }

            public void setDistance(String distance) {
                this.distance = distance;
            }

            public String getVat() {
                return vat;
            }

            public void setVat(String vat) {
                this.vat = vat;
            }

            public String getVat_amount() {
                return vat_amount;
            }

            public void setVat_amount(String vat_amount) {
                this.vat_amount = vat_amount;
            }

            public String getActual_amount() {
                return actual_amount;
            }

            public void setActual_amount(String actual_amount) {
                this.actual_amount = actual_amount;
            }

            public String getTotal_amount() {
                return total_amount;
            }

            public void setTotal_amount(String total_amount) {
                this.total_amount = total_amount;
            }

            public String getAdditional_amount() {
                return additional_amount;
            }

            public void setAdditional_amount(String additional_amount) {
                this.additional_amount = additional_amount;
            }

            public String getFree_operation() {
                return free_operation;
            }

            public void setFree_operation(String free_operation) {
                this.free_operation = free_operation;
            }

            /**
             * Returns the list itself, so edits through it change this job's data. It is null when
             * the reply has no form_info key.
             */
            public ArrayList<form_info> getForm_info() {
                return form_info;
            }

            public void setForm_info(ArrayList<form_info> form_info) {
                this.form_info = form_info;
            }

            /**
             * Also used for JobInfo's job_info. It has no accessors, and pickup, drop and each
             * depot entry are plain Strings whose format is not checked here.
             */
            public static class JobSequence{
                public String pickup;
                public String drop;
                public List<String> depots;

            }
        }

    }
}
