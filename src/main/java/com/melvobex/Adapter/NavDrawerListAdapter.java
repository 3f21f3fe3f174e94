/*
 * Builds navigation drawer rows, each with an icon and a title, for a ListView-style widget,
 * reusing recycled views. Two rows, found by comparing their names with string resources, show an
 * unread badge read from stored preferences. The reminders row shows its stored count as it is.
 * The chat row shows its count capped at "99+". Every other row hides the badge.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.DrawerItem;
import com.melvobex.R;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<DrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled view; every child is set again below so a reused
        // row keeps nothing from its old item.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, the layout_* attributes on the layout's root are ignored.
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        TextView txtTitle = convertView.findViewById(R.id.title);
        ImageView imgIcon = convertView.findViewById(R.id.imgDrawerItem);
        imgIcon.setImageResource(navDrawerItems.get(position).drawerIcon);

        TextView txtBadge = convertView.findViewById(R.id.txtBadge);

        // Names are compared ignoring case with the localized titles, so the badge depends on
        // those exact strings.
        if (navDrawerItems.get(position).name.equalsIgnoreCase(context.getString(R.string.title_reminders))) {
            String countUn = CommonUtilities.getPreference(context, "unread_rmndrs");

            // The count is stored as text. A value that is not numeric makes parseInt throw
            // NumberFormatException, and "0" hides the badge. This count is not capped.
            if (!TextUtils.isEmpty(countUn) && Integer.parseInt(countUn) > 0) {
                txtBadge.setVisibility(View.VISIBLE);
                txtBadge.setText(countUn);
            } else {
                // INVISIBLE keeps the badge's space, so titles stay aligned across rows.
                txtBadge.setVisibility(View.INVISIBLE);
            }
        } else if (navDrawerItems.get(position).name.equalsIgnoreCase(context.getString(R.string.chat_with_dispatch))) {
            // Example: 42 shows "42", 99 shows "99", and 150 shows "99+".
            int chatCount = CommonUtilities.getIntPreference(context, "unread_chat");
            if (chatCount > 0) {
                txtBadge.setVisibility(View.VISIBLE);
                if (chatCount <= 99) {
                    txtBadge.setText("" + chatCount);
                } else {
                    txtBadge.setText("99+");
                }
            } else {
                txtBadge.setVisibility(View.INVISIBLE);
            }
        } else {
            txtBadge.setVisibility(View.INVISIBLE);
        }

        txtTitle.setText(navDrawerItems.get(position).name);
        CommonUtilities.setFontFamily(context, txtTitle, "Roboto-Bold.ttf");
        return convertView;
    }
}
