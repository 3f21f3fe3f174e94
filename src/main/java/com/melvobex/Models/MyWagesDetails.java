/*
 * Holds a wages reply: earnings and balance as Strings, and code, limit and count as boxed
 * Integers that read null when absent. It also keeps a list of wage entries, each with a date, an
 * amount and a report id.
 */
package com.melvobex.Models;

import java.util.List;

public class MyWagesDetails {

    public ResponseBean response;

    public static class ResponseBean {

        public String earned;
        public String today_earnings;
        public String today_tip_amount;
        public Integer code;
        public String msg;
        public String status;
        public Integer limit;
        public Integer total_count;
        public String current_balance;
        public List<WagesInfoBean> wages_info;

        public static class WagesInfoBean {

            public String wg_dt;
            public String amount;
            public String wg_report_id;
        }
    }
}
