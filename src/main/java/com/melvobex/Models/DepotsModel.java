/*
 * Holds a depot list reply: response gives a code, a message and depotlist_info. Each depot has an
 * int id, a name, an address and string coordinates.
 */
package com.melvobex.Models;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class DepotsModel {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int code;
        private String msg;
        private List<DepotlistInfoBean> depotlist_info;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<DepotlistInfoBean> getDepotlist_info() {
            return depotlist_info;
        }

        public static class DepotlistInfoBean {
            /**
             * An int here, while the center ids of the collection and distribution models are
             * strings.
             */
            private int depot_id;
            private String depot_name;
            private String depot_address;
            private String lat;
            @SerializedName("long")
            private String longX;

            public int getDepot_id() {
                return depot_id;
            }

            public String getDepot_name() {
                return depot_name;
            }

            public String getDepot_address() {
                return depot_address;
            }

            public String getLat() {
                return lat;
            }

            public String getLongX() {
                return longX;
            }
        }
    }
}
