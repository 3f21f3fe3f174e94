/*
 * Holds a customer list reply: response gives a code, a message, total_count and customer_data.
 * Each customer has an email, a first name, a company name and a list of restricted fields. Each
 * restricted field names a field_id with its own pattern, placeholder, prefill value and options.
 */
package com.melvobex.Models;

import java.util.List;

public class GetAllCustomers {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        /**
         * Kept apart from customer_data, and nothing here ties it to that list's size.
         */
        private int total_count;
        private List<CustomerDataBean> customer_data;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public int getTotal_count() {
            return total_count;
        }

        public List<CustomerDataBean> getCustomer_data() {
            return customer_data;
        }

        public static class CustomerDataBean {
            private String email;
            private String firstname;
            private String company_name;
            /**
             * Nested under each customer, so two customers can carry different restrictions for
             * the same field.
             */
            private List<RestrictedFieldsBean> restricted_fields;

            public String getEmail() {
                return email;
            }

            public String getFirstname() {
                return firstname;
            }

            public String getCompany_name() {
                return company_name;
            }

            public List<RestrictedFieldsBean> getRestricted_fields() {
                return restricted_fields;
            }

            /**
             * Per-customer settings keyed by field_id. They use the same pattern, prefill and
             * options names as GetFormBuilderFieldsInfoBean, but the placeholder here is
             * formatted_text_placeholder rather than field_placeholder. Matching the two by id is
             * left to callers.
             */
            public static class RestrictedFieldsBean {
                private String field_id;
                private String formatted_text_pattern;
                private String formatted_text_placeholder;
                private String prefill_value;
                private List<String> options;

                public String getField_id() {
                    return field_id;
                }

                public String getFormatted_text_pattern() {
                    return formatted_text_pattern;
                }

                public String getFormatted_text_placeholder() {
                    return formatted_text_placeholder;
                }

                public String getPrefill_value() {
                    return prefill_value;
                }

                public List<String> getOptions() {
                    return options;
                }
            }
        }
    }
}
