/*
 * Maps the reply to cancelling a scheduled job: msg, code and status, plus a cancel_schedule block
 * with r_f, job_schedule_id and a message.
 */
package com.melvobex.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CancelScheduleJobModel {

    @SerializedName("response")
    public Response response;

    /**
     * Returns a new parsed object. The annotations tie each field to its JSON key, so the Java
     * fields may be renamed without breaking parsing.
     */
    public CancelScheduleJobModel response(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, CancelScheduleJobModel.class);
    }

    public static class Response {

        @SerializedName("msg")
        public String msg;
        @SerializedName("code")
        public int code;
        @SerializedName("status")
        public String status;
        @SerializedName("cancel_schedule")
        public CancelSchedule cancel_schedule;


    }

    public static class CancelSchedule {

        @SerializedName("r_f")
        public int r_f;
        @SerializedName("job_schedule_id")
        public String job_schedule_id;
        @SerializedName("message")
        public String message;

    }


}
