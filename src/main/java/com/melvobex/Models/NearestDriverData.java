/*
 * Holds one job's summary fields together with an Android CountDownTimer and a device time value.
 * Both are stored per entry so the owner can read them back later. The two-argument constructor
 * sets only the job id and that time; every other field starts null or 0 until assigned.
 */
package com.melvobex.Models;

import android.os.CountDownTimer;

import java.util.ArrayList;

public class NearestDriverData {

    public CountDownTimer c_timer;

    public NearestDriverData() {
    }


    public CountDownTimer getC_timer() {
        return c_timer;
    }

    public void setC_timer(CountDownTimer c_timer) {
        this.c_timer = c_timer;
    }


    public NearestDriverData(String j_id, long deviceTimeWhenGetNotification) {
        this.j_id = j_id;
        this.deviceTimeWhenGetNotification = deviceTimeWhenGetNotification;
    }

    public long getDeviceTimeWhenGetNotification() {
        return deviceTimeWhenGetNotification;
    }

    public void setDeviceTimeWhenGetNotification(long deviceTimeWhenGetNotification) {
        this.deviceTimeWhenGetNotification = deviceTimeWhenGetNotification;
    }

    public long deviceTimeWhenGetNotification;
    public String j_id;
    public String distance;
    public String pr_nm, v_nm, fr_addr, to_addr, ret_addr, is_return;
    public ArrayList<com.melvobex.Models.NearestDriverData.form_info> form_info;
    public String c_commission;
    public int is_multidrop;
    public String jb_multileg_id;
    public String noti_time;
    public String is_urgent;

    /**
     * A separate class from JobAvailableList's form_info even though it has the same six field
     * names, so the two cannot be used in place of each other.
     */
    public static class form_info {

        public String field_label, field_value, default_value, field_type_id, currency_sign, company_form_field_id;

    }


}
