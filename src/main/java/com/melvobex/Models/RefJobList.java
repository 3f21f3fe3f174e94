/*
 * Wraps a reply whose ref_joblist_info list holds JobAvailableList's joblist_info records, so
 * their amount getters and defaults apply here. This class defines no parse method.
 */
package com.melvobex.Models;

import java.util.ArrayList;

public class RefJobList {
    public com.melvobex.Models.RefJobList.Response response;

    public static class Response {
        public int code;
        public String status;
        public String msg;
        public int is_multidrop;
        public ArrayList<String> multidrop_to_addr;
        public int limit;
        public int total_count;
        public ArrayList<JobAvailableList.response.joblist_info> ref_joblist_info;


    }
}
