/*
 * Holds saved job templates. The response method parses JSON with a new Gson into a fresh object
 * whose Response lists GetTemplateInfo entries read from get_template_data_info. Each template
 * carries from and to contact, address, place id, coordinate, postal code and county fields. It
 * also holds a vehicle id, custom form values as CustomFormData pairs, and further options. All
 * strings are kept exactly as received.
 */
package com.melvobex.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JobTemplateModel {

    @SerializedName("response")
    public Response response;

    public com.melvobex.Models.JobTemplateModel response(String res) {
        return new Gson().fromJson(res, com.melvobex.Models.JobTemplateModel.class);
    }

    public static class CustomFormData {
        @SerializedName("field_id")
        public String fieldId;

        @SerializedName("field_value")
        public String fieldValue;

    }

    public static class Response {
        @SerializedName("code")
        public int code;

        @SerializedName("status")
        public String status;

        @SerializedName("msg")
        public String msg;

        @SerializedName("get_template_data_info")
        public List<GetTemplateInfo> mTemplateInfoList;
    }

    public static class GetTemplateInfo {

        @SerializedName("job_t_id")
        public String job_t_id;

        @SerializedName("t_nm")
        public String t_nm;

        /**
         * f_city and t_city start as empty strings and keep that value when the key is missing; an
         * explicit JSON null still replaces them.
         */
        @SerializedName("f_city")
        public String f_city = "";

        @SerializedName("fr_nm")
        public String fr_nm;

        @SerializedName("fr_mob_code")
        public String fr_mob_code;

        @SerializedName("fr_mob")
        public String fr_mob;

        @SerializedName("fr_note")
        public String fr_note;

        @SerializedName("o_addr")
        public String o_addr;

        @SerializedName("o_placeid")
        public String o_placeid;

        @SerializedName("fr_lat")
        public String fr_lat;

        @SerializedName("fr_long")
        public String fr_long;

        @SerializedName("t_city")
        public String t_city = "";

        @SerializedName("to_nm")
        public String to_nm;

        @SerializedName("to_mob_code")
        public String to_mob_code;

        @SerializedName("to_mob")
        public String to_mob;

        @SerializedName("to_note")
        public String to_note;

        @SerializedName("d_addr")
        public String d_addr;

        @SerializedName("d_placeid")
        public String d_placeid;

        @SerializedName("to_lat")
        public String to_lat;

        @SerializedName("to_long")
        public String to_long;

        @SerializedName("v_id")
        public String v_id;

        @SerializedName("custom_form_data_value")
        public List<CustomFormData> customFormData;

        @SerializedName("rfrnce")
        public String rfrnce;

        @SerializedName("priority")
        public String priority;

        @SerializedName("from_postal_code")
        public String from_postal_code;

        @SerializedName("to_postal_code")
        public String to_postal_code;

        @SerializedName("from_county_id")
        public String from_county_id;

        @SerializedName("to_county_id")
        public String to_county_id;

        /**
         * From here on the fields have no annotation, so Gson matches each one by its exact Java
         * name. jobId in particular needs the camel-case key jobId, not job_id.
         */
        public String email;

        public String collection_center_id;
        public String distribution_center_id;
        /**
         * Boxed, so a missing amount reads null; the int fields below read 0 instead.
         */
        public Double cod_amount;
        public int cod_collect_type;
        public int is_multileg;
        public String jobId;
        /**
         * Two int fields on one declaration; each is read from its own key, is_return and
         * return_job_started.
         */
        public int is_return, return_job_started;
    }
}
