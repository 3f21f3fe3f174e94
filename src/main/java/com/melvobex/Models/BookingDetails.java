/*
 * Gathers the pickup and drop-off places, contacts, schedule, payment and cod settings, and custom
 * form answers of a booking in one mutable object. Callers set the fields one at a time, or
 * response fills them from JSON. getCod_amt turns cod_amount into display text, and toString
 * prints most fields for inspection.
 */
package com.melvobex.Models;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BookingDetails {

    /**
     * Only fromAddress and toAddress start as empty strings; the other strings here start null.
     */
    public String toPlaceId, fromPlaceId,fromCity,toCity,toLat,toLng,fromLat,fromLng,fromAddress="",toAddress="", crd_icon, crd_num;
    public String selectedVehicleId,selectedPriorityId,fr_nm,to_nm,to_phone_code,to_phone_no,from_phone_code,from_phone_no;
    public String schedule_date,schedule_time,schedule_type;
    public String fromCountyId,toCountyId,fromCountyName,toCountyName;
    public String fromPostCode,toPostCode;
    public String c_type;
    public int freeOperation, payment_Type,cod_customer_type,cod_collect_type,is_corporate;
    public Double cod_amount;
    public String returnJob;
    public String c_center_ID="", d_center_ID="";
    public String user_id, c_email;
    public String center_name="";
    public List<CustomFormFieldsResponse.CustomFields> formBuilderFieldsInfo;

    /**
     * The list starts empty, so callers can add fields without a null check. Gson also runs this
     * constructor when parsing, so a reply without formBuilderFieldsInfo keeps the empty list.
     */
    public BookingDetails() {

        this.formBuilderFieldsInfo=new ArrayList<>();
    }

    /**
     * Formats with at most two decimals and none when the value is whole, using the default
     * locale: 12.5 gives "12.5", 3.456 gives "3.46" and 10.0 gives "10". cod_amount must be set
     * first, because null is not a Number and DecimalFormat rejects it.
     */
    public String getCod_amt() {
        return new DecimalFormat("#.##").format(cod_amount);
    }

    public BookingDetails response(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, BookingDetails.class);
    }

    /**
     * Leaves out the four phone fields, the three cod fields, user_id, c_email and center_name.
     */
    @Override
    public String toString() {
        return "BookingDetails{" +
                "toPlaceId='" + toPlaceId + '\'' +
                ", fromPlaceId='" + fromPlaceId + '\'' +
                ", fromCity='" + fromCity + '\'' +
                ", toCity='" + toCity + '\'' +
                ", toLat='" + toLat + '\'' +
                ", toLng='" + toLng + '\'' +
                ", fromLat='" + fromLat + '\'' +
                ", fromLng='" + fromLng + '\'' +
                ", fromAddress='" + fromAddress + '\'' +
                ", toAddress='" + toAddress + '\'' +
                ", c_type='" + c_type + '\'' +
                ", freeOperation=" + freeOperation +
                ", crd_icon='" + crd_icon + '\'' +
                ", crd_num='" + crd_num + '\'' +
                ", selectedVehicleId='" + selectedVehicleId + '\'' +
                ", selectedPriorityId='" + selectedPriorityId + '\'' +
                ", fr_nm='" + fr_nm + '\'' +
                ", to_nm='" + to_nm + '\'' +
                ", schedule_date='" + schedule_date + '\'' +
                ", schedule_time='" + schedule_time + '\'' +
                ", schedule_type='" + schedule_type + '\'' +
                ", fromCountyId='" + fromCountyId + '\'' +
                ", toCountyId='" + toCountyId + '\'' +
                ", fromCountyName='" + fromCountyName + '\'' +
                ", toCountyName='" + toCountyName + '\'' +
                ", fromPostCode='" + fromPostCode + '\'' +
                ", toPostCode='" + toPostCode + '\'' +
                ", returnJob='" + returnJob + '\'' +
                ", payment_Type=" + payment_Type +
                ", is_corporate=" + is_corporate +
                ", c_center_ID='" + c_center_ID + '\'' +
                ", d_center_ID='" + d_center_ID + '\'' +
                ", formBuilderFieldsInfo=" + formBuilderFieldsInfo +
                '}';
    }
}
