/*
 * Drives a county spinner whose first list entry serves as a grey prompt. Both the closed view and
 * the drop-down show the county name. The closed view colors position 0 grey and every other row
 * black. The adapter is declared over CountryPhoneCodes but serves its views and count from its
 * own County list.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.CountryCode;
import com.melvobex.Models.JobSelectionModel;

import java.util.List;

public class CountySpinnerAdapter extends ArrayAdapter<CountryCode.CountryPhoneCodes> {

    private List<JobSelectionModel.County> mList;
    private final int resource;
    private LayoutInflater mInflater;
    private Context mContext;

    public CountySpinnerAdapter(Context context, int resource, List<JobSelectionModel.County> list) {
        // The superclass is left without items; getCount and both view methods read mList.
        super(context, resource, 0);
        mList = list;
        mContext = context;
        this.resource = resource;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);
        }
        TextView txt = convertView.findViewById(android.R.id.text1);
        // The color is set in both branches because a recycled view keeps the previous color.
        if (position == 0) {
            txt.setText(mList.get(position).getCountyName());
           txt.setTextColor(Color.parseColor("#c2c2c2"));
        } else {
           txt.setTextColor(Color.BLACK);
            txt.setText(mList.get(position).getCountyName());
        }
        CommonUtilities.setFontFamily(mContext, txt, "Roboto-Medium.ttf");
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView txt = convertView.findViewById(android.R.id.text1);
        txt.setEllipsize(null);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The drop-down sets no text color, so every row keeps the layout's default color. No
        // isEnabled override exists here, so position 0 stays selectable.
        if (position == 0) {
            txt.setText(mList.get(position).getCountyName());
        } else {
            // Formatting with "%s" yields the county name unchanged.
            txt.setText(String.format("%s", mList.get(position).getCountyName()));
        }
        CommonUtilities.setFontFamily(mContext, txt, "Roboto-Regular.ttf");
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

}
