/*
 * Holds a minimal reply: response has only a code and a message, both public and also exposed
 * through getters.
 */
package com.melvobex.Models;

public class OtpModel {
    public Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        public int code;
        public String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
