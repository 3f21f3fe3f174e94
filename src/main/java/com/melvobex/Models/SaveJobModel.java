/*
 * Parses a save-job reply from JSON with Gson into a response holding code, message, status and a
 * nested result block. The JSON key save_job_templateinfo maps onto the saveJobInfo field, so code
 * reading the result must use the Java name.
 */
package com.melvobex.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SaveJobModel {

    @SerializedName("response")
    public Response response;


    /**
     * Yields a fresh object; this instance is left unchanged.
     */
    public SaveJobModel response(String jsonData){
        Gson gson = new Gson();
        SaveJobModel dataClass = gson.fromJson(jsonData,
                SaveJobModel.class);
        return dataClass;
    }


    public static class SaveJobInfo{
        @SerializedName("message")
        public String message;
        @SerializedName("r_f")
        public int r_f;
    }

    public static class Response{
        @SerializedName("save_job_templateinfo")
        public SaveJobInfo saveJobInfo;
        @SerializedName("code")
        public int code;
        @SerializedName("msg")
        public String msg;
        @SerializedName("status")
        public String status;
    }
}
