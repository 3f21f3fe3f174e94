/*
 * Holds a distribution-center list reply in the same shape as CollDistModel, only under
 * distribution_centers_info. response carries a code, a message and entries with id, name,
 * address, string coordinates, place id and split phone fields.
 */
package com.melvobex.Models;

import java.util.List;

public class DistributionInfo {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private List<DistributionCentersInfoBean> distribution_centers_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<DistributionCentersInfoBean> getDistribution_centers_info() {
            return distribution_centers_info;
        }

        /**
         * The field set matches CollectionCentersInfoBean, but the two are separate types, so one
         * cannot be passed where the other is expected.
         */
        public static class DistributionCentersInfoBean {
            private String center_id;
            private String center_name;
            private String center_address;
            /**
             * Coordinates are strings and must be parsed before numeric use; a malformed value
             * fails at the caller.
             */
            private String address_latitude;
            private String address_longitude;
            private String address_place_id;
            /**
             * Code and number arrive separately, and nothing here joins them.
             */
            private String center_phone_code;
            private String center_phone_no;

            public String getCenter_id() {
                return center_id;
            }

            public String getCenter_name() {
                return center_name;
            }

            public String getCenter_address() {
                return center_address;
            }

            public String getAddress_latitude() {
                return address_latitude;
            }

            public String getAddress_longitude() {
                return address_longitude;
            }

            public String getAddress_place_id() {
                return address_place_id;
            }

            public String getCenter_phone_code() {
                return center_phone_code;
            }

            public String getCenter_phone_no() {
                return center_phone_no;
            }
        }
    }
}
