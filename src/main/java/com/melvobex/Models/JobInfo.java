/*
 * Holds the reply for one job's full details. The response method hands the JSON text to a new
 * Gson and returns the resulting JobInfo, leaving the receiver untouched. The job_info record
 * repeats many fields of JobAvailableList's joblist_info and adds history names, photo lists, tip
 * and comment text. It uses that model's JobSequence and form_info types. job_info itself is a
 * separate class, so a field added to joblist_info does not appear here unless it is declared
 * again.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class JobInfo {
    public response response;

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException on malformed text.
     */
    public com.melvobex.Models.JobInfo response(String res) {
        return new Gson().fromJson(res, com.melvobex.Models.JobInfo.class);
    }

    public static class response {
        public int code;
        public String status;
        public String msg;
        public job_info job_info;

        public static class job_info {
            public String job_id;
            public String d_job_id;
            public String delvr_note;
            public String return_delvr_note;
            public String st_nm;
            /**
             * st_id is a String here but an int in joblist_info, so code comparing the two must
             * convert one side.
             */
            public String st_id;
            public String j_st_clr;
            public String txt_clr;
            public String bg_clr;
            public String color_code;
            public String distance;
            public String total_amount;
            public String actual_amount;
            public String additional_amount;
            public String surcharge_name;
            public String surcharge_amount;

            public String pr_nm;
            public String frm_addr;
            public String to_addr;
            public String fd_lat;
            public String fd_long;
            public String fd_addr;
            public String reference;
            public String fr_nm;
            public String to_mb;
            public String fr_mb;
            public String to_nm;
            public String v_nm;
            public int fr_depot;
            public int to_depot;
            public String job_commission;
            public String fr_note;
            public String to_note;
            public String fr_lat;
            public String fr_long;
            public String to_lat;
            public String to_long;
            public ArrayList<h_info> h_info;
            /**
             * Typed with JobAvailableList's form_info, so Gson fills it with that class. The
             * form_info class declared inside job_info below is not this list's element type.
             */
            public ArrayList<JobAvailableList.response.form_info> form_info;
            public int return_job_started;
            public String return_addr;
            public String mark_as_urgent;
            public String vat_acronym;
            public String vat;
            public String vat_amount;
            public String cr_dt;
            public String jb_cr_dt;
            public int is_job;
            public int job_action;
            /**
             * Stays 0 only when the key is missing. job_info is a static nested class with a
             * no-argument constructor, so Gson runs this initialiser, but an explicit JSON null
             * overwrites it.
             */
            public String is_return = "0";
            public String free_operation;
            public String return_job_amount;
            public String assign_status;
            public int d_doc_icon;
            public int is_collect_eta_sent;
            public int is_deliver_eta_sent;
            public int c_note_display;
            public int is_verification_required;
            public String verification_message;
            public String assign_courier_nm;
            public String company_name;
            /**
             * Each photo is a plain String. These lists are null, not empty, when the reply omits
             * them.
             */
            public List<String> collect_photos;
            public List<String> deliver_photos;
            public List<String> return_collect_photos;
            public List<String> return_deliver_photos;
            public String tip_amount;
            public String waybill_url;
            /**
             * Boxed amounts, null when absent. Unlike joblist_info, this class has no formatting
             * getters, so callers format them themselves.
             */
            public Double cop_amt;
            public Double cod_amt;
            public int is_multileg;
            public int is_multidrop;
            public List<String> multidrop_to_addr;
            public JobAvailableList.response.joblist_info.JobSequence job_sequence;
            public int eta_buffer;
            public String currency;
            public String route_waypoints;
            public String c_collection_note;
            public String c_delivery_note;
            public String chat_customer_driver;
            public int total_unread_chat;
            public int masked_phone_enabled;
            public String masked_phone_pin;
            public int c_otp_enabled, d_otp_enabled;
            public String comments;

            /**
             * Holds one history name. It is a non-static inner class, so each instance is tied to
             * an enclosing job_info object.
             */
            public class h_info {
                public String h_nm;

            }

            /**
             * Built in code with a label and a value only. It has no no-argument constructor, so
             * every construction must supply both, and the other fields stay null until set.
             */
            public static class form_info {
                public String company_form_field_id;

                public form_info(String field_label,String field_value) {
                    this.field_label = field_label;
                    this.field_value = field_value;
                }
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
                public String currency_sign;
            }
        }
    }
}
