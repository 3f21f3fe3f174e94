/*
 * Maps a reply whose get_job_data_info reuses JobTemplateModel.GetTemplateInfo, alongside a
 * status, a code and a msg.
 */
package com.melvobex.Models;

public class GetJobData {

    public response response;

    public static class response {
        public String status;
        public int code;
        public String msg;
        public JobTemplateModel.GetTemplateInfo get_job_data_info;
    }
}
