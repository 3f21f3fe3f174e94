/*
 * Maps a JSON reply with a code, a status and a nested restricted_data block that has its own
 * message and status.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

public class AgeRestrictedModel {

    public response response;

    /**
     * Parses the given text into a new object; this instance is not changed.
     */
    public AgeRestrictedModel response(String response) {

        Gson gson = new Gson();
        return gson.fromJson(response, AgeRestrictedModel.class);
    }

    public class response {
        public int code;
        public String status;
        public Restrictedata restricted_data;

        public class Restrictedata{
            public String message;
            public String status;

        }
    }

}
