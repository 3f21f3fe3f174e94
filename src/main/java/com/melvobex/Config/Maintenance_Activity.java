/*
 * Maintenance screen that shows a server-supplied message and retries the startup token request.
 * On each resume, and when the try-again button is tapped, it checks connectivity and posts
 * "generate_token". A 200 reply with r_f equal to 1 stores tracker and key data, then either shows
 * an update prompt or moves on. Moving on saves the session token and opens the login screen when
 * no user id is stored, otherwise the dashboard, and then finishes this screen. The static
 * thisActivity flag is true while this screen is active and is cleared just before leaving.
 */
package com.melvobex.Config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.melvobex.Dashboard;
import com.melvobex.Login.LoginActivity;
import com.melvobex.Models.GenerateToken;
import com.melvobex.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Maintenance_Activity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared only in gotoNextScreen.
     */
    public static boolean thisActivity = false;
    AppCompatTextView btnTryAgain;
    Activity act;
    Dialog dialog;
    /**
     * Last parsed reply. gotoNextScreen reads its token info, so a successful reply must have set
     * it first.
     */
    GenerateToken model;
    private TextView txtUm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = true;
        setContentView(R.layout.layout_maintenance);

        txtUm = findViewById(R.id.txtUm);
        dialog = new Dialog(this);
        act = this;

        btnTryAgain = findViewById(R.id.ivTryAgain);
        btnTryAgain.setOnTouchListener(new TouchImageView());
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTryAgain();
            }
        });

        // A missing "msg" extra yields null, which the TextView shows as empty text.
        if (getIntent() != null) {
            String str = getIntent().getStringExtra("msg");
            txtUm.setText(str);
        }


    }
    public void onTryAgain() {
        // Clears the maintenance flag first, because call_splashscreen sends the request only
        // while that flag is false.
        CommonUtilities.is_maintenance = false;
        if (CommonUtilities.isConnectingToInternet(act)) {
            call_splashscreen();
        } else {
            Toast.makeText(this, getString(R.string.val_internet), Toast.LENGTH_LONG).show();
        }
    }
    public void call_splashscreen() {
        // Skips the request while the shared maintenance flag is set. onResume calls this without
        // clearing the flag, so a resume retries only if the flag is already false, unlike the
        // try-again button.
        if (!CommonUtilities.is_maintenance) {
            Map<String, String> params = new HashMap<>();
            params.put("encoded_key", CommonUtilities.securityToken());

            ServerAccess.getResponse(act, "generate_token", params, true, new ServerAccess.VolleyCallback() {
                @Override
                public void onSuccess(String response) {
                    model = new GenerateToken().response(response);
                    if (model.response.code == 200) {
                        // Only r_f equal to 1 continues. Any other r_f, or a code other than 200,
                        // just shows the server's msg as a toast.
                        if (model.response.token_info.r_f == 1) {
                            if (model.response.token_info.m_info != null) {
                                CommonUtilities.setSecurityPreference(act, CommonUtilities.KEY_TRACKER_ID, model.response.token_info.m_info);
                            }
                            // a_t is Base64 text that decodes to two parts joined by "|". The
                            // first part is stored as "KEY" and the second as "IV": a decoded
                            // "p|q" stores "p" and "q".
                            if (model.response.token_info.a_t != null && !model.response.token_info.a_t.equals("")) {
                                byte[] data = null;
                                try {
                                    data = model.response.token_info.a_t.getBytes("UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                byte[] base64 = Base64.decode(data, Base64.DEFAULT);
                                String[] arr = new String(base64).split("\\|");
                                CommonUtilities.setSecurityPreference(Maintenance_Activity.this, "KEY", arr[0]);
                                CommonUtilities.setSecurityPreference(Maintenance_Activity.this, "IV", arr[1]);
                            }
                            // d_f of 0 skips the prompt and moves on. d_f of 1 shows a prompt with
                            // only the update button, so it offers no way forward. Any other
                            // nonzero d_f adds a cancel button that moves on.
                            if (model.response.token_info.d_f != 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                                builder.setTitle(R.string.app_name);
                                builder.setIcon(R.mipmap.app_icon);
                                builder.setMessage(model.response.token_info.message);

                                // Not cancelable, so the prompt closes only through its buttons.
                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.str_update, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
                                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(myAppLinkToMarket);
                                            System.exit(0);
                                        } catch (ActivityNotFoundException e) {
                                            CommonUtilities.ShowCustomToast(act, getString(R.string.str_unable_to_find_app));
                                        }
                                    }
                                });
                                if (model.response.token_info.d_f != 1) {
                                    builder.setNegativeButton(R.string.str_cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    gotoNextScreen();
                                                }
                                            });
                                }
                                AlertDialog alert11 = builder.create();
                                // Skips showing the prompt when the activity is already finishing,
                                // because the reply can arrive after the screen has started
                                // closing.
                                if (!Maintenance_Activity.this.act.isFinishing()) {

                                    alert11.show();
                                }
                            } else {
                                gotoNextScreen();
                            }
                        } else {
                            CommonUtilities.ShowCustomToast(act, model.response.msg);
                        }
                    } else {
                        CommonUtilities.ShowCustomToast(act, model.response.msg);
                    }
                }

                // Errors leave the screen unchanged; the next resume or tap sends the request
                // again.
                @Override
                public void onError(String response) {

                }
            });
        }
    }
    void gotoNextScreen() {

        // Stores the reply's s_token under "S_T" before leaving.
        CommonUtilities.setPreference(act, "S_T", model.response.token_info.s_token);

        thisActivity = false;

        Intent i;
        // A null or empty "U_I" routes to LoginActivity, with t_c_url passed as "privacy_url". Any
        // stored value routes to Dashboard instead.
        if (CommonUtilities.getPreference(act, "U_I") == null || CommonUtilities.getPreference(act, "U_I").equals("")) {
            i = new Intent(act, LoginActivity.class);
            i.putExtra("privacy_url", model.response.token_info.t_c_url);
        } else {
            i = new Intent(act, Dashboard.class);
        }
        startActivity(i);
        // Finishing removes this screen, so pressing back on the next screen does not return here.
        finish();
    }
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including the first one after onCreate, retries while online. Offline, it
        // shows a toast and waits for the next resume or a tap on the button.
        if (CommonUtilities.isConnectingToInternet(this)) {
            call_splashscreen();
        } else {
            Toast.makeText(this, getString(R.string.val_internet), Toast.LENGTH_LONG).show();
        }

    }

}
