/*
 * Maps the JSON reply of a price calculation: a status, a code and a message wrapping a job price
 * block. That block holds distance, net, VAT and total amounts, surcharge, return and additional
 * amounts, payment and credit details, a card summary and a small customer block. Callers pass the
 * raw JSON text to response, then reach the price block through getResponse and getJobprice_info.
 * Every nested class is static, so Gson can build each one through its no-argument constructor.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

public class CalculatePriceModel {

    /**
     * Stays null until it is set or filled by Gson; getResponse returns it without a check.
     */
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * Builds and returns a new object from the text; this instance and its response field stay as
     * they were. Malformed JSON makes Gson throw instead of returning.
     */
    public CalculatePriceModel response(String response) {

        Gson gson = new Gson();
        return gson.fromJson(response, CalculatePriceModel.class);
    }

    /**
     * Static, so Gson and other code can create it without an outer CalculatePriceModel instance.
     */
    public static class ResponseBean {

        /**
         * A text status, separate from the boolean status inside the price block.
         */
        private String status;
        private int code;
        private String msg;
        /**
         * The key jobprice_info must match the JSON exactly. A missing key leaves this null, so
         * check it before reading any amounts.
         */
        private JobpriceInfoBean jobprice_info;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public JobpriceInfoBean getJobprice_info() {
            return jobprice_info;
        }

        public void setJobprice_info(JobpriceInfoBean jobprice_info) {
            this.jobprice_info = jobprice_info;
        }

        public static class JobpriceInfoBean {
            /**
             * These two are public and also have accessors, so they can be read either way.
             */
            public double surcharge_amount;
            public String surcharge_name;

            /**
             * Plain int with no initializer; a missing key reads as 0.
             */
            private int r_f;
            /**
             * Distance and the money amounts here are strings exactly as the server sends them.
             * Callers must parse them before doing arithmetic, and a missing key gives null rather
             * than zero.
             */
            private String distance;
            private String net_amount;
            private String vat;
            private String vat_amount;
            private String total_amount;
            private String currency;
            private String vat_acronym;
            /**
             * These two are doubles, unlike the string amounts above, so a missing key reads as
             * 0.0.
             */
            private double return_job_amount;
            private double additional_amount;
            /**
             * Read through isStatus, the bean naming used for booleans.
             */
            private boolean status;
            /**
             * payment_type and credits_type are raw ints from the reply; this class gives no
             * meaning to their values.
             */
            private int payment_type;
            private int credits_type;
            private double total_used_credits;
            /**
             * The explicit 0 matches the default. Gson runs this initializer through the
             * no-argument constructor and then overwrites the value when the key is present.
             */
            private double total_used_card=0;
            private String c_type;
            private String user_id;
            private String crd_secret;
            /**
             * Nested object holding is_corporate and cod_customer_type; it is null when the key is
             * absent.
             */
            private CustomerInfoBean customer_info;
            /**
             * An int flag paired with a text message; both are copied from the reply unchanged.
             */
            private int insufficient_credits;
            private String insufficient_credits_msg;
            private String crd_icon;
            private String crd_num;


            /**
             * Int flag read through getDisplay_cc_section; it is 0 when the key is missing.
             */
            private int display_cc_section;

            /**
             * user_id has a getter but no setter, so only parsing fills it and other code can only
             * read it.
             */
            public String getUser_id() {
                return user_id;
            }

            public String getSurcharge_name() {
                return surcharge_name;
            }

            public void setSurcharge_name(String surcharge_name) {
                this.surcharge_name = surcharge_name;
            }

            public double getSurcharge_amount() {
                return surcharge_amount;
            }

            public void setSurcharge_amount(double surcharge_amount) {
                this.surcharge_amount = surcharge_amount;
            }

            public int getR_f() {
                return r_f;
            }

            public void setR_f(int r_f) {
                this.r_f = r_f;
            }

            /**
             * Returns the boolean status of the price block, not the string status of
             * ResponseBean.
             */
            public boolean isStatus() {
                return status;
            }

            public void setStatus(boolean status) {
                this.status = status;
            }

            public String getDistance() {
                return distance;
            }

            public void setDistance(String distance) {
                this.distance = distance;
            }

            public String getNet_amount() {
                return net_amount;
            }

            public void setNet_amount(String net_amount) {
                this.net_amount = net_amount;
            }

            public String getVat() {
                return vat;
            }

            public void setVat(String vat) {
                this.vat = vat;
            }

            public String getVat_amount() {
                return vat_amount;
            }

            public void setVat_amount(String vat_amount) {
                this.vat_amount = vat_amount;
            }

            public String getTotal_amount() {
                return total_amount;
            }

            public void setTotal_amount(String total_amount) {
                this.total_amount = total_amount;
            }

            public String getCurrency() {
                return currency;
            }

            public void setCurrency(String currency) {
                this.currency = currency;
            }

            public String getVat_acronym() {
                return vat_acronym;
            }

            public void setVat_acronym(String vat_acronym) {
                this.vat_acronym = vat_acronym;
            }

            public double getAdditional_amount() {
                return additional_amount;
            }

            public void setAdditional_amount(double additional_amount) {
                this.additional_amount = additional_amount;
            }

            public int getPayment_type() {
                return payment_type;
            }

            public void setPayment_type(int payment_type) {
                this.payment_type = payment_type;
            }

            public int getCredits_type() {
                return credits_type;
            }

            public void setCredits_type(int credits_type) {
                this.credits_type = credits_type;
            }

            public double getTotal_used_credits() {
                return total_used_credits;
            }

            public void setTotal_used_credits(double total_used_credits) {
                this.total_used_credits = total_used_credits;
            }

            /**
             * Returns 0.0 unless the reply or setTotal_used_card supplies a value.
             */
            public double getTotal_used_card() {
                return total_used_card;
            }

            public void setTotal_used_card(double total_used_card) {
                this.total_used_card = total_used_card;
            }

            public int getDisplay_cc_section() {
                return display_cc_section;
            }

            public void setDisplay_cc_section(int display_cc_section) {
                this.display_cc_section = display_cc_section;
            }

            public double getReturn_job_amount() {
                return return_job_amount;
            }

            public void setReturn_job_amount(double return_job_amount) {
                this.return_job_amount = return_job_amount;
            }

            public String getC_type() {
                return c_type;
            }

            public void setC_type(String c_type) {
                this.c_type = c_type;
            }

            /**
             * Returned exactly as parsed; nothing here checks or alters it.
             */
            public String getCrd_secret() {
                return crd_secret;
            }

            public void setCrd_secret(String crd_secret) {
                this.crd_secret = crd_secret;
            }

            public CustomerInfoBean getCustomer_info() {
                return customer_info;
            }

            public void setCustomer_info(CustomerInfoBean customer_info) {
                this.customer_info = customer_info;
            }

            public int getInsufficient_credits() {
                return insufficient_credits;
            }

            public void setInsufficient_credits(int insufficient_credits) {
                this.insufficient_credits = insufficient_credits;
            }

            public String getInsufficient_credits_msg() {
                return insufficient_credits_msg;
            }

            public void setInsufficient_credits_msg(String insufficient_credits_msg) {
                this.insufficient_credits_msg = insufficient_credits_msg;
            }

            public String getCrd_icon() {
                return crd_icon;
            }

            public void setCrd_icon(String crd_icon) {
                this.crd_icon = crd_icon;
            }

            public String getCrd_num() {
                return crd_num;
            }

            public void setCrd_num(String crd_num) {
                this.crd_num = crd_num;
            }

            /**
             * is_corporate is private behind accessors, while cod_customer_type is public and also
             * has accessors. Both read as 0 when their key is absent.
             */
            public static class CustomerInfoBean {

                private int is_corporate;
                public int cod_customer_type;

                public int getCod_customer_type() {
                    return cod_customer_type;
                }

                public void setCod_customer_type(int cod_customer_type) {
                    this.cod_customer_type = cod_customer_type;
                }

                public int getIs_corporate() {
                    return is_corporate;
                }

                public void setIs_corporate(int is_corporate) {
                    this.is_corporate = is_corporate;
                }
            }
        }
    }
}
