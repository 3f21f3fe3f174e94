/*
 * Maps a Stripe connection reply with msg, code, status and a user_info object of type UserInfo;
 * each field is tied to its JSON key by an annotation.
 */
package com.melvobex.Models;

import com.google.gson.annotations.SerializedName;

public class ConnectStripeResponse {
    @SerializedName("response")
    public Response response;

    public static class Response{

        @SerializedName("msg")
        public String msg;

        @SerializedName("code")
        public int code;

        @SerializedName("status")
        public String status;

        @SerializedName("user_info")
        public UserInfo user_info;

    }

}
