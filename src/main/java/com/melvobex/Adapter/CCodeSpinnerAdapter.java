/*
 * Feeds a country phone-code spinner whose first list entry acts as a prompt that cannot be
 * picked. The closed spinner shows the prompt's country name at position 0 and only the phone code
 * for other rows. The drop-down shows "name (code)", with the prompt in grey. Rows and count are
 * read from mList, not from the ArrayAdapter's own storage.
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

import java.util.List;

public class CCodeSpinnerAdapter extends ArrayAdapter<CountryCode.CountryPhoneCodes> {

    private List<CountryCode.CountryPhoneCodes> mList;
    private final int resource;
    private LayoutInflater mInflater;
    private Context mContext;

    public CCodeSpinnerAdapter(Context context, int resource, List<CountryCode.CountryPhoneCodes> list) {
        // The superclass gets no items here; getCount and both view methods read mList instead.
        super(context, resource, 0);
        mList = list;
        mContext = context;
        this.resource = resource;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses the recycled view when one is given; the layout passed as resource must contain a
        // TextView with android.R.id.text1.
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);
        }
        TextView txt = convertView.findViewById(android.R.id.text1);
        // Position 0 is the prompt, so it shows a name; other rows show only the phone code in the
        // closed spinner.
        if (position == 0) {
            txt.setText(mList.get(position).getCountryName());
        } else {
            txt.setText(mList.get(position).getPhoneCode());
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
        // Turns off ellipsizing so the text is not cut short with an ellipsis.
        txt.setEllipsize(null);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (position == 0) {
            txt.setText(mList.get(position).getCountryName());
            // Grey marks the prompt. The other branch resets the color to black because a recycled
            // view keeps the last color set.
            txt.setTextColor(Color.parseColor("#c2c2c2"));
        } else {
            txt.setTextColor(Color.BLACK);
            // A country named "X" with code "+1" shows as "X (+1)".
            txt.setText(String.format("%s (%s)", mList.get(position).getCountryName(), mList.get(position).getPhoneCode()));
        }
        CommonUtilities.setFontFamily(mContext, txt, "Roboto-Regular.ttf");
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables the prompt row so it cannot be chosen from the drop-down.
        return position != 0;
    }
}
