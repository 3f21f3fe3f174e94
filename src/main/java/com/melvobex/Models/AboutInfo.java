/*
 * Maps a JSON reply holding a message, a numeric code, a status and a nested about_info block of
 * three strings (c_add, c_ph, c_mail), parsed with Gson.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

public class AboutInfo {


    public response response;

    /**
     * Returns a new object parsed from the given text; this instance is left untouched.
     */
    public AboutInfo response(String response){

        Gson gson = new Gson();
        return gson.fromJson(response,AboutInfo.class);
    }


    public class response {
        public String msg;
        public int code;
        public String status;
        public about_info about_info;



        public class about_info{
            public String c_add;
            public String c_ph;
            public String c_mail;


        }
    }
}
