/*
 * Parses a create-job or edit-job reply with Gson into a response whose createjob_info block
 * carries cost, distance, scheduling and payment details. The alternate name lets the same field
 * take either createjob_info or editjob_info, so one model serves both replies.
 */
package com.melvobex.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SuccessJobModel {
    @SerializedName("response")
    public Response response;


    public SuccessJobModel response(String jsonData){
        Gson gson = new Gson();
        SuccessJobModel dataClass = gson.fromJson(jsonData,
                SuccessJobModel.class);
        return dataClass;
    }

    public static class Createjob_info{
        @SerializedName("job_id")
        public int job_id;
        @SerializedName("cost")
        public String cost;
        @SerializedName("distance")
        public String distance;
        @SerializedName("created")
        public String created;
        @SerializedName("is_schedule")
        public boolean is_schedule;
        /**
         * Starts as an empty string and stays that way when the key is absent, because this static
         * class has an implicit no-argument constructor that Gson runs; an explicit JSON null
         * still sets it to null.
         */
        @SerializedName("schedule_date_time")
        public String schedule_date_time = "";
        @SerializedName("job_schedule_id")
        public String job_schedule_id;
        @SerializedName("message")
        public String message;

        /**
         * Fields from here on carry no annotation, so their JSON keys are the field names
         * themselves.
         */
        public String payment_status;
        public boolean status;

        public int flag;

        public String payment_intent_client_secret;
        public String company_stripe_id;
        public String card_id;
        public String crd_secret;

        public String stripe_publish_key;
    }

    public static class Response{
        @SerializedName("code")
        public int code;
        @SerializedName("msg")
        public String msg;
        @SerializedName(value = "createjob_info", alternate = "editjob_info")
        public Createjob_info createjob_info;
        @SerializedName("status")
        public String status;
    }
}
