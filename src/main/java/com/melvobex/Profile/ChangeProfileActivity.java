/*
 * Takes free-text details of the changes the driver wants to their profile and posts them as
 * change_info to the driver_change_info endpoint. A 200 response shows the server's message and
 * closes the screen. Any other code shows the error message and keeps the text for another try.
 */
package com.melvobex.Profile;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Models.RequestInfo;
import com.melvobex.R;

import java.util.HashMap;
import java.util.Map;

public class ChangeProfileActivity extends AppCompatActivity {

    Activity act;
    Button btnSend;
    EditText edChangeProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_profile);

        act = this;
        edChangeProfile = findViewById(R.id.edChangeProfile);
        btnSend = findViewById(R.id.btnSend);

        btnSend.setOnClickListener(v -> call_change_profile());
    }

    void call_change_profile() {

        String change_profile = edChangeProfile.getText().toString();
        // Only an empty field is rejected; text made only of spaces passes and is sent.
        if (TextUtils.isEmpty(change_profile)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.enter_profile_change_data));
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("change_info", change_profile);
            ServerAccess.getResponse(act, "driver_change_info", map, true, new ServerAccess.VolleyCallback() {
                @Override
                public void onSuccess(String result) {
                    RequestInfo request_info = new RequestInfo().response(result);
                    // Success closes the screen; the message comes from request_info rather than
                    // from the top-level msg used for errors.
                    if (request_info.response.code == 200) {
                        CommonUtilities.ShowCustomToast(act, request_info.response.request_info.message);
                        finish();
                    } else {
                        CommonUtilities.ShowCustomToast(act, request_info.response.msg);
                    }
                }

                @Override
                public void onError(String result) {
                }
            });
        }
    }

    @Override
    protected void onStart() {
        // Reports this screen's visible lifetime to Google Analytics, paired with onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
