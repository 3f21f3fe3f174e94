/*
 * Lazily created singleton that relays events between screens. One side registers a listener
 * through a setter, and another side calls the matching trigger method. The call is forwarded only
 * if a listener is set; otherwise it is dropped. Each slot holds a single listener, so a later
 * setter call replaces the earlier one.
 */
package com.melvobex.Config;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class CustomModel {

    /**
     * Created on the first getInstance call and never reset by this class, so registered listeners
     * stay until replaced.
     */
    private static CustomModel obj = null;

    private onNextFragClickListener mOnNextFragClickListener;
    private onLocationClickListener mOnLocationClickListener;
    private onCreateJobListener mOnCreateJobListener;

    private CustomModel() {
    }

    public static CustomModel getInstance() {
        if (obj == null) {
            obj = new CustomModel();
        }
        return obj;
    }

    public void setOnNextClickListener(onNextFragClickListener customInterface) {
        mOnNextFragClickListener = customInterface;
    }

    public void onNextClick() {
        if (mOnNextFragClickListener != null) {
            mOnNextFragClickListener.onNextClick();
        }
    }

    public void setOnLocationClickListener(onLocationClickListener customInterface) {
        mOnLocationClickListener = customInterface;
    }

    public void onLocationClick(LatLng latLng, String address, String pickupTime,List<String> pro, String p_m) {
        if (mOnLocationClickListener != null) {
            mOnLocationClickListener.onLocationClick(latLng, address, pickupTime,pro, p_m);
        }
    }

    public void setOnCreateJobListener(onCreateJobListener customInterface) {
        mOnCreateJobListener = customInterface;
    }

    /**
     * Forwards to the create-job listener's showPopUp, with the tip amount as its int argument and
     * the JSON string as its message argument.
     */
    public void OnCreateJobClicked(int tipsAmount, String json_data) {
        if (mOnCreateJobListener != null) {
            mOnCreateJobListener.showPopUp(tipsAmount, json_data);
        }
    }


    public interface onNextFragClickListener {
        void onNextClick();
    }

    public interface onLocationClickListener {
        void onLocationClick(LatLng latLng, String address, String pickupTime,List<String> pro,String p_m);
    }

    public interface onCreateJobListener {
        void showPopUp(int ids, String msg);
    }
}
