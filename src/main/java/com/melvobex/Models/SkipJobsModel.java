/*
 * Parses a reply listing job ids into plain public fields; with no SerializedName annotations,
 * each JSON key must match its Java field name exactly.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SkipJobsModel {
    public SkipJobsModel.response response;

    public SkipJobsModel response(String jsonData){
        Gson gson = new Gson();
        SkipJobsModel dataClass = gson.fromJson(jsonData,
                SkipJobsModel.class);
        return dataClass;
    }

    public class response{
        public int code;
        public String status;
        /**
         * Null, not an empty list, when the key is absent from the JSON.
         */
        public ArrayList<SkipJobsModel.response.skipjobs_info> skipjobs_info;
        public String all_rou_opt;

        public class skipjobs_info{
            public String job_id;
        }
    }
}
