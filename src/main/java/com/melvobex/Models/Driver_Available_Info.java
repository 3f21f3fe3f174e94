/*
 * Maps an availability reply: msg, code and status, plus an available_info block with two int
 * flags, is_available and r_f.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

public class Driver_Available_Info {

    public response response;

    /**
     * Parses into a new object; a missing int key reads as 0.
     */
    public Driver_Available_Info response(String response) {

        Gson gson = new Gson();
        return gson.fromJson(response, Driver_Available_Info.class);
    }


    public class response {
        public String msg;
        public int code;
        public String status;
        public available_info available_info;



        public class available_info{
            public int is_available;
            public int r_f;

        }
    }

}
