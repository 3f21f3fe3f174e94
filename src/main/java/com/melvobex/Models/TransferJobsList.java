/*
 * Holds a list of assigned jobs: response gives a code, a message, total_count and
 * assignedjobs_info. Each entry carries id, job_id, c_nm, company_name, d_job_id, from, to and
 * return addresses, v_nm, urgency, commission and a multi-leg id, plus an is_multidrop int and an
 * st_id int.
 */
package com.melvobex.Models;

import java.util.List;

public class TransferJobsList {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private int total_count;
        private List<AssignedjobsInfoBean> assignedjobs_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public int getTotal_count() {
            return total_count;
        }

        public List<AssignedjobsInfoBean> getAssignedjobs_info() {
            return assignedjobs_info;
        }

        public static class AssignedjobsInfoBean {
            /**
             * The first three fields are private; the rest are public and also have getters, so
             * callers may assign those directly.
             */
            private String id;
            private String job_id;
            private String c_nm;
            public String company_name;
            public String d_job_id;
            public String frm_addr;
            public String to_addr;
            /**
             * Kept as a String, and return_addr is a separate field that nothing here links to it.
             */
            public String is_return;
            public String return_addr;
            public String v_nm;
            /**
             * A String, not a boolean, so callers compare its text.
             */
            public String mark_as_urgent;
            public String c_commission;
            public String job_multileg_id;
            /**
             * An int here, while RouteOptimizeData keeps its is_multidrop as a String, so values
             * cannot be compared across the two without converting.
             */
            public int is_multidrop;
            public int st_id;

            public String getId() {
                return id;
            }

            public String getJob_id() {
                return job_id;
            }

            public String getC_nm() {
                return c_nm;
            }

            public String getCompany_name() {
                return company_name;
            }

            public String getD_job_id() {
                return d_job_id;
            }

            public String getFrm_addr() {
                return frm_addr;
            }

            public String getTo_addr() {
                return to_addr;
            }

            public String getIs_return() {
                return is_return;
            }

            public String getReturn_addr() {
                return return_addr;
            }

            public String getV_nm() {
                return v_nm;
            }

            public String getMark_as_urgent() {
                return mark_as_urgent;
            }

            public String getC_commission() {
                return c_commission;
            }

            public String getJob_multileg_id() {
                return job_multileg_id;
            }

            public int getIs_multidrop() {
                return is_multidrop;
            }

            public int getSt_id() {
                return st_id;
            }
        }
    }
}
