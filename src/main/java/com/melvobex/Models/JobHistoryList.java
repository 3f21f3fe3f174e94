/*
 * Holds a job history reply. The response method parses JSON with a fresh Gson and returns a new
 * object rather than filling this one. Each history_info entry keeps its own address, cost and
 * return fields and uses JobAvailableList's form_info type for its custom fields, so the two
 * models share one field shape.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

import java.util.ArrayList;

public class JobHistoryList {
    public response response;

    public com.melvobex.Models.JobHistoryList response(String res) {
        return new Gson().fromJson(res, JobHistoryList.class);
    }

    public class response {
        public int code;
        public String status;
        public String msg;
        public int limit;
        public int total_count;
        public ArrayList<history_info> history_info;
        public class history_info {
            public String job_id;
            public String jb_d_d;
            public String frm_addr;
            public String to_addr;
            public String cost;
            public String d_job_id;
            public ArrayList<JobAvailableList.response.form_info> form_info;
            public String is_return = "0";
            public String return_addr ="";
            public String job_multileg_id;
            public String c_commission;

        }

    }

}
