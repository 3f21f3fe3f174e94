/*
 * Maps a cancel-job reply: msg, code and status, plus a canceljob_info block with r_f and a
 * message, which response parses into a new object.
 */
package com.melvobex.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CancelJobModel {

    @SerializedName("response")
    public Response response;

    public CancelJobModel response(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, CancelJobModel.class);
    }

    public static class Response {

        @SerializedName("msg")
        public String msg;
        @SerializedName("canceljob_info")
        public Canceljob_info canceljob_info;
        @SerializedName("code")
        public int code;
        @SerializedName("status")
        public String status;

    }

    /**
     * Declared beside Response rather than inside it, yet within these files only Response's
     * canceljob_info field uses it.
     */
    public static class Canceljob_info {

        @SerializedName("r_f")
        public int r_f;
        @SerializedName("message")
        public String message;

    }


}
