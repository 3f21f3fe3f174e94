/*
 * Shows the about screen inside the Dashboard activity. It sets the Dashboard's shared title and
 * image, asks the server's about_us endpoint about the company stored under C_I, and fills the
 * address, phone and email views from the reply. The activity that onAttach keeps in act serves as
 * the context for the request, preferences and fonts, and the fragment lifecycle sets it before
 * onCreateView runs. Each start also reports an About screen view to the application's analytics
 * tracker.
 */
package com.melvobex.About;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Dashboard;
import com.melvobex.Models.AboutInfo;
import com.melvobex.MyApplication;
import com.melvobex.R;

import java.util.HashMap;
import java.util.Map;

public class About_Fragment extends Fragment {
    TextView txtVersion, txtEmail, txtAdd,lblVersion,lblAdd,lblEmail;
    Activity act;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment__about, container, false);
        txtVersion = view.findViewById(R.id.txtVersion);
        txtEmail = view.findViewById(R.id.txtEmail);
        txtAdd = view.findViewById(R.id.txtAdd);
        lblVersion = view.findViewById(R.id.lblVersion);
        lblAdd = view.findViewById(R.id.lblAdd);
        lblEmail = view.findViewById(R.id.lblEmail);
        // The cast requires the host to be Dashboard. Its static pageTitle and pageImage views
        // carry the heading, and the action bar title is blanked.
        Dashboard dashboard = (Dashboard) requireActivity();
        if (dashboard.getSupportActionBar() != null) {
            dashboard.getSupportActionBar().setTitle("");
        }
        Dashboard.pageTitle.setText(R.string.str_about);
        Dashboard.pageImage.setImageResource(R.mipmap.about);
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        // The callback runs after the view has been returned and writes into the text fields found
        // above. On a network error nothing is shown.
        ServerAccess.getResponse(this.act, "about_us", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String Response) {
                AboutInfo model = new AboutInfo().response(Response);
                if (model.response.code == 200) {
                    // The version text is a fixed literal; only the address, phone and email come
                    // from the reply.
                    txtVersion.setText("1.83");
                    // Address and phone share one view on two lines; for example, c_add "A" and
                    // c_ph "B" display as "A" then "B".
                    txtAdd.setText(String.format("%s\n%s", model.response.about_info.c_add, model.response.about_info.c_ph));
                    txtEmail.setText(model.response.about_info.c_mail);
                }else {
                    // Any code other than 200 shows the server's msg as a toast and leaves the
                    // fields as inflated.
                    CommonUtilities.ShowCustomToast(About_Fragment.this.act, model.response.msg);
                }
            }


            @Override
            public void onError(String error) {
            }
        });

        // Labels get the bold face and the values the medium face.
        CommonUtilities.setFontFamily(act,lblEmail,"Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act,lblAdd,"Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act,lblVersion,"Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act,txtVersion,"Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act,txtAdd,"Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act,txtEmail,"Roboto-Medium.ttf");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Sets the tracker's screen name before sending, so each start logs one About screen view.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MyApplication) act.getApplication()).getDefaultTracker().setScreenName("About");
        ((MyApplication) act.getApplication()).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }
}
