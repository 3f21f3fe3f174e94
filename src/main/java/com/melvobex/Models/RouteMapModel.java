/*
 * Holds a parsed route reply: a response block with code, message and status, plus one
 * jobroute_info entry with start and end coordinates and display text. The response method builds
 * a new instance from a JSON string with Gson, matching keys through the SerializedName
 * annotations, so a key that no longer matches leaves its field null.
 */
package com.melvobex.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RouteMapModel {

    @SerializedName("response")
    public Response response;


    /**
     * Returns a new parsed object instead of filling this one; Gson gives null for a null or empty
     * string and throws JsonSyntaxException on malformed JSON.
     */
    public RouteMapModel response(String jsonData){
        Gson gson = new Gson();
        RouteMapModel dataClass = gson.fromJson(jsonData,
                RouteMapModel.class);
        return dataClass;
    }


    /**
     * Coordinates are kept as strings, so any numeric use needs parsing first.
     */
    public static class Jobroute_info{
        @SerializedName("travel_mode")
        public String travel_mode;
        @SerializedName("marker")
        public String marker;
        @SerializedName("frm_long")
        public String frm_long;
        @SerializedName("icon_class")
        public String iconClass;
        @SerializedName("to_lat")
        public String to_lat;
        @SerializedName("to_long")
        public String to_long;
        @SerializedName("v_id")
        public String v_id;
        @SerializedName("p_text")
        public String p_text;
        @SerializedName("d_text")
        public String d_text;
        @SerializedName("frm_lat")
        public String frm_lat;
    }

    public static class Response{
        @SerializedName("code")
        public int code;
        @SerializedName("msg")
        public String msg;
        @SerializedName("jobroute_info")
        public Jobroute_info jobroute_info;
        @SerializedName("status")
        public String status;
    }
}
