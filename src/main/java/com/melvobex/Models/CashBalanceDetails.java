/*
 * Maps a paged cash balance reply: the totals, a limit, a status and a message, and a list of
 * collected amounts, each tied to a job.
 */
package com.melvobex.Models;

import java.util.List;

public class CashBalanceDetails {


    public ResponseBean response;

    public static class ResponseBean {
        /**
         * Boxed Integers stay null when their key is missing, unlike int fields.
         */
        public Integer limit;
        public String cash_balance;
        public String status;
        public String msg;
        public Integer code;

        public Integer total_count;

        public List<CashBalanceBean> cash_balance_info;

        public static class CashBalanceBean {
            public String collected_amount;
            public String job_id;
            public String d_job_id;
            public String collected_datetime;

        }
    }
}
