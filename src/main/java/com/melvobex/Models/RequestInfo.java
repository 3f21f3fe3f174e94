/*
 * Parses a reply that carries one request message. response() returns a new object from a fresh
 * Gson, and the message sits in response.request_info.message.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

public class RequestInfo {
    public response response;

    public com.melvobex.Models.RequestInfo response(String res) {
        return new Gson().fromJson(res, com.melvobex.Models.RequestInfo.class);
    }

    public class response {
        public int code;
        public String status;
        public String msg;
        public request_info request_info;
        public class request_info {
            public String message;
        }

    }
}
