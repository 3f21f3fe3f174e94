/*
 * Parses the stored user profile JSON with Gson into response.user_info, a flat set of account,
 * company, map, payment and feature-toggle values. AdapterNearestDriver builds it from the U_Info
 * preference. It reads seq_noti_time as the offer countdown in seconds, and customer_bill_type,
 * stripe_connected and is_card_added to decide whether Accept goes through. Numeric switches are
 * ints compared against literals such as 1 and 2, and field names double as JSON keys because none
 * carries a SerializedName annotation.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

public class UserInfo {
    public UserInfo.response response;

    /**
     * Returns a new object instead of filling this one, so callers write new
     * UserInfo().response(json); Gson yields null for a null or empty string, and code that then
     * reads .response gets a NullPointerException.
     */
    public UserInfo response(String jsonData){
        Gson gson = new Gson();
        UserInfo dataClass = gson.fromJson(jsonData,
                UserInfo.class);
        return dataClass;
    }

    public class response{
        public int code;
        public String msg;
        public String status;
        public user_info user_info;

        public class user_info{
            public int c_name_required;
            public int d_name_required;
            public int c_type;
            public int c_sign_required;
            public String c_code;
            public int d_sign_required;
            public String l_h_id;
            public int v_id;
            public int eta_buffer;
            public String phone_code;
            public String user_id;
            public String accept_jobs = "";
            public String unread_reminders = "";
            public String compliance_data = "";
            public int break_time;
            public String message;
            public int allow_edit_job;
            public String phone;
            public String travel_mode;
            public String sp_key;
            public String t_mode;
            public int c_photos_required;
            public int d_photos_required;
            public String email;
            public String v_name;
            public String total_earnings;
            public String display_progress = "";
            public int allow_createjob;
            public String pending_earnings;
            public int geofence_area;
            public String geofence_alert_msg;
            public int seq_noti_type;
            public String total_credits;
            public String crd_num;
            public String crd_secret;
            public String company_id;
            public int payment_type;
            /**
             * A value of 2 makes AdapterNearestDriver pass an accept on only when stripe_connected
             * and is_card_added are both 1; otherwise it shows an add-card alert and sends nothing
             * to the listener.
             */
            public int customer_bill_type;
            public String crd_icon;
            public int company_type;
            public String domain_name;
            public int d_i;
            public int j_i;
            public int d_f;
            public String job_id;
            public int status_id;
            public String s_token;
            public int enable_return_job;
            public int is_cod;
            public String referral_code;
            public String referral_code_text;
            public String stripe_auth_url;
            public int total_unread_chat;
            /**
             * Read by AdapterNearestDriver as each offer's countdown length in seconds; for
             * example, 30 with 12 seconds already elapsed since the notification arrived leaves an
             * 18 second timer.
             */
            public int seq_noti_time;
            public int free_operation;
            public String work_remaining_hours;
            public String work_remaining_hours_msg;
            public String google_api_key;
            public int hide_eta;
            public int has_depots;
            public int heatmap_enabled;
            public int avoid_tolls;
            public String map_api_key;
            public int card_enabled;
            public String hide_job_price = "";
            public String all_rou_opt = "";
            public String is_available;
            public int is_card_added;
            public int stripe_connected;
            public int stripe_enabled;
            public int is_referral_enabled;
            public int is_referral_required;
            public String d_name;
            public String d_err_msg;
            public int route_status;
            public int disable_available_switch;
            public String age_restricted_placeholder;
            public int display_earnings;
            public String d_pic;
            public String accept_req_agrement_msg;
            public String is_accept_req_agrement;
            public int distance_unit;
            public int is_jobaction_enabled;
            public String android_draw_route;
            public int skipjob_i = 10;
            public String android_direction_eta;
            public String android_direction_key;
            public String return_bg_color;
            public String return_txt_color;
            public int is_pre_fill_signature_name;
            public int allow_chat;
            public int allow_job_transfer_between_courier;

            /**
             * Accessors exist only for route_status, the two photo-required counts and the
             * age-restriction placeholder; every field is public, so the rest are read directly.
             */
            public int getRoute_status() {
                return route_status;
            }

            public void setRoute_status(int route_status) {
                this.route_status = route_status;
            }

            public int getC_photos_required(){
                return c_photos_required;
            }

            public void setC_photos_required(int c_photos_required){
                this.c_photos_required = c_photos_required;
            }

            public int getD_photos_required(){
                return d_photos_required;
            }

            public void setD_photos_required(int d_photos_required){
                this.d_photos_required = d_photos_required;
            }
            public String getAge_restricted_placeholder() {
                return age_restricted_placeholder;
            }
        }
    }
}
