/*
 * Holds lookup data for job selection. The response method parses JSON with a new Gson and returns
 * a new object. Every field is bound to its key through @SerializedName, so Java names can differ
 * from the JSON keys, as countyLis does from county_list. Jobselection_info groups pr_types,
 * v_types, the county list and the company info.
 */
package com.melvobex.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JobSelectionModel {

    public com.melvobex.Models.JobSelectionModel response(String res) {
        return new Gson().fromJson(res, com.melvobex.Models.JobSelectionModel.class);
    }

    @SerializedName("response")
    public Response response;

    public static class Response {
        @SerializedName("code")
        public int code;

        @SerializedName("status")
        public String status;

        @SerializedName("msg")
        public String msg;

        @SerializedName("jobselection_info")
        public Jobselection_info jobselection_info;

    }

    public static class Jobselection_info {
        @SerializedName("pr_types")
        public List<Pr_types> pr_types;

        @SerializedName("v_types")
        public List<V_types> v_types;

        @SerializedName("county_list")
        public List<County> countyLis;

        @SerializedName("company_info")
        public CompanyInfo companyInfo;
    }

    public static class CompanyInfo {
        /**
         * free_operation is read as an int here, while JobAvailableList keeps a field of the same
         * name as a String.
         */
        @SerializedName("free_operation")
        public int freeOperation;
    }

    public static class Pr_types {
        @SerializedName("cpr_nm")
        public String cpr_nm;

        @SerializedName("cpr_id")
        public String cpr_id;


    }
    public static class V_types {
        @SerializedName("vehicle_name")
        public String vehicle_name;

        @SerializedName("vehicle_id")
        public String vehicle_id;

        @SerializedName("travel_mode")
        public String travel_mode;

        @SerializedName("vehicle_marker")
        public String vehicle_marker;

        @SerializedName("dimension")
        public String dimension;

    }

    /**
     * Its fields are private and reached through accessors; Gson still sets them by reflection
     * from the county_id and county_name keys.
     */
    public static class County {
        @SerializedName("county_id")
        private int countyId;
        @SerializedName("county_name")
        private String countyName;

        public int getCountyId() {
            return countyId;
        }

        public void setCountyId(int countyId) {
            this.countyId = countyId;
        }

        public String getCountyName() {
            return countyName;
        }

        public void setCountyName(String countyName) {
            this.countyName = countyName;
        }

        /**
         * Only a name is supplied, so countyId stays 0 for entries built this way; the class has
         * no no-argument constructor.
         */
        public County(String countyName) {
            this.countyName = countyName;
        }
    }
}
