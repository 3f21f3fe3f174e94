/*
 * Runs the launch sequence. It stores the messaging token, requests app settings from
 * generate_token and saves them to preferences, then either shows an update dialog, reloads a
 * previously signed-in user's details through get_user_info, or moves straight on. The
 * GenerateToken reply stays in the model field and gotoNextScreen reads it again, so that method
 * may run only after a 200 reply. gotoNextScreen picks the login, permission or dashboard screen
 * from the stored U_I value and location state, then finishes this activity.
 */
package com.melvobex;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Login.LoginActivity;
import com.melvobex.Models.GenerateToken;
import com.melvobex.Models.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SplashScreen extends AppCompatActivity {
    Activity act;
    GenerateToken model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splashscreen);

        // The token request runs alongside the settings request. A failure only shows a toast, and
        // a success stores the token under N_T without affecting navigation.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                CommonUtilities.ShowCustomToast(SplashScreen.this, getString(R.string.str_no_internet_no_firebase));
                return;
            }
            CommonUtilities.setPreference(SplashScreen.this, "N_T", task.getResult());
        });

        System.gc();
        act = this;
        // Without Play Services the settings request is never made, and this class takes no
        // further step.
        if (CommonUtilities.isGooglePlayServicesAvailable(this)) {
            call_splashscreen();
        }

    }

    public void call_splashscreen() {
        Map<String, String> params = new HashMap<>();
        params.put("encoded_key",  CommonUtilities.securityToken());
        ServerAccess.getResponse(act, "generate_token", params, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String Response) {
                // The reply is kept in a field because gotoNextScreen later reads s_token,
                // photo_upload_max_limit and t_c_url from it, including when called from a dialog
                // button or the user info callback.
                model = new GenerateToken().response(Response);
                if (model.response.code == 200) {
                    CommonUtilities.setPreference(act, "limit",
                            model.response.token_info.doc_limit);
                    CommonUtilities.setPreference(act, "pref_Region",
                            model.response.token_info.c_code);
                    CommonUtilities.setPreference(act, CommonUtilities.google_map_key,
                            model.response.token_info.map_api_key);
                    CommonUtilities.setPreference(act, "phone_code",
                            model.response.token_info.phone_code);
                    CommonUtilities.setPreference(act, "return_job",
                            model.response.token_info.enable_return_job);
                    // The whole token_info object is serialized to JSON under job_modes, so every
                    // one of its fields is available later, not only the ones saved individually.
                    CommonUtilities.setPreference(act, "job_modes", new Gson().toJson(model.response.token_info));
                    CommonUtilities.setPreference(act, "show_county", "" + model.response.token_info.display_county);
                    CommonUtilities.setPreference(act, "min_hour", model.response.token_info.min_hour);
                    CommonUtilities.setPreference(act, CommonUtilities.key_google_api_key,
                            model.response.token_info.google_api_key);
                    // These three values go through setSecurityPreference rather than
                    // setPreference.
                    CommonUtilities.setSecurityPreference(act, "direction_key",
                            model.response.token_info.android_direction_key);
                    CommonUtilities.setSecurityPreference(act, "android_direction_eta",
                            model.response.token_info.android_direction_eta);
                    CommonUtilities.setSecurityPreference(act, "android_draw_route",
                            model.response.token_info.android_draw_route);
                    // The credentials, the update check and navigation are reached only when r_f
                    // is 1. Any other value shows msg and stays on this screen.
                    if (model.response.token_info.r_f == 1) {
                        if (model.response.token_info.m_info != null) {
                            CommonUtilities.setSecurityPreference(act, CommonUtilities.KEY_TRACKER_ID,
                                    model.response.token_info.m_info);
                            // The price flag is written only when the raw reply text contains
                            // hide_job_price; otherwise no write happens.
                            if (Response.contains("hide_job_price")) {
                                CommonUtilities.setPreference(act, "key_hide_job_price",
                                        model.response.token_info.hide_job_price);
                            }
                        }
                        // The decoded a_t text is split on '|', and the first field is saved under
                        // KEY and the second under IV. A null or empty a_t skips these writes.
                        if (model.response.token_info.a_t != null && !model.response.token_info.a_t.equals("")) {
                            byte[] base64DecodedBytes = Base64.decode(model.response.token_info.a_t.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                            String credentials = new String(base64DecodedBytes);
                            String parts[] = credentials.split("\\|");
                            CommonUtilities.setSecurityPreference(SplashScreen.this, "KEY", parts[0]);
                            CommonUtilities.setSecurityPreference(SplashScreen.this, "IV", parts[1]);
                        }
                        // d_f selects the update prompt. A value of 0 skips the prompt. A value of
                        // 1 shows a non-cancelable dialog with only Update. Any other value, such
                        // as 2, also adds Cancel, which continues into the app.
                        if (model.response.token_info.d_f != 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                            builder.setTitle(R.string.app_name);
                            builder.setIcon(R.mipmap.app_icon);
                            builder.setMessage(model.response.token_info.message);
                            builder.setCancelable(false);
                            // Update opens this package's store page and then exits the process.
                            // If no app handles the link, a toast shows; the dialog is already
                            // closed, so the screen stays idle.
                            builder.setPositiveButton("Update", (dialog, which) -> {
                                dialog.cancel();
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(myAppLinkToMarket);
                                    System.exit(0);
                                } catch (ActivityNotFoundException e) {
                                    CommonUtilities.ShowCustomToast(SplashScreen.this, "unable to find app");
                                }
                            });
                            if (model.response.token_info.d_f != 1) {
                                builder.setNegativeButton(
                                        "Cancel",
                                        (dialog, id) -> {
                                            dialog.cancel();
                                            gotoNextScreen();
                                        });
                            }
                            AlertDialog alert = builder.create();
                            // The reply can arrive after the activity has started closing, so the
                            // dialog is shown only while it is not finishing.
                            if (!isFinishing()) {
                                alert.show();
                            }
                        } else {
                            // A stored U_Info means a user signed in earlier. In that case the
                            // session token is saved and the user's details are reloaded before
                            // moving on; otherwise navigation happens at once.
                            if (!TextUtils.isEmpty(CommonUtilities.getPreference(act, "U_Info"))) {
                                CommonUtilities.setPreference(act, "S_T",
                                        model.response.token_info.s_token);
                                call_getUserInfo_api(CommonUtilities.getPreference(act, "C_I"));
                            } else {
                                gotoNextScreen();
                            }
                        }
                    } else {
                        CommonUtilities.ShowCustomToast(act, model.response.msg);

                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, model.response.msg);

                }
            }


            @Override
            public void onError(String error) {
                // This guard avoids building a dialog for an activity that is going away.
                if (isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(error);
                builder.setCancelable(false);
                // The dialog cannot be dismissed, so Retry is the only way out, and it repeats the
                // full settings request.
                builder.setPositiveButton("Retry", (dialog, which) -> {
                    dialog.cancel();
                    call_splashscreen();
                });
                builder.create().show();
            }
        });
    }

    /**
     * Reloads the user's details for the given company and rewrites the stored user fields before
     * navigating. A non-200 reply shows an alert with msg and does not navigate. A network error
     * does nothing.
     */
    private void call_getUserInfo_api(String company_id) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", company_id);
        ServerAccess.getResponse(act, "get_user_info", params, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String Response) {
                UserInfo model = new UserInfo().response(Response);
                if (model.response.code == 200) {
                    // The stored job status picks the interval: empty, 0, 5 or 7 store d_i, and
                    // any other status stores j_i. For example, status 3 stores j_i.
                    String status = CommonUtilities.getPreference(act, "J_Status");
                    if (status.equals("") || status.equals("0") || status.equals("5") || status.equals("7")) {
                        CommonUtilities.setPreference(act, "time_interval",
                                String.valueOf(model.response.user_info.d_i));
                    } else {
                        CommonUtilities.setPreference(act, "time_interval",
                                String.valueOf(model.response.user_info.j_i));
                    }
                    // The raw reply is saved as U_Info, which is the value call_splashscreen
                    // checks on the next launch.
                    CommonUtilities.setPreference(act, "U_Info", Response);
                    CommonUtilities.setPreference(act, "U_I",
                            model.response.user_info.user_id);
                    CommonUtilities.setPreference(act, "C_I",
                            model.response.user_info.company_id);
                    CommonUtilities.setPreference(act, "V_ID",
                            String.valueOf(model.response.user_info.v_id));
                    CommonUtilities.setPreference(act, "J_ID",
                            String.valueOf(model.response.user_info.job_id));
                    CommonUtilities.setPreference(act, "key_hide_job_price",
                            String.valueOf(model.response.user_info.hide_job_price));
                    gotoNextScreen();


                } else {
                    CommonUtilities.alertdialog(act, model.response.msg, null);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Saves the session token and photo limit from model. It then opens login when U_I is null or
     * empty. Otherwise it opens the dashboard when fine location is granted and location is on,
     * and the permission screen in either other case.
     */
    void gotoNextScreen() {
        CommonUtilities.setPreference(act, "S_T", model.response.token_info.s_token);
        CommonUtilities.setSecurityIntegerPreference(act, "photo_max_limit", model.response.token_info.photo_upload_max_limit);
        if (CommonUtilities.getPreference(act, "U_I") == null ||
                (CommonUtilities.getPreference(act, "U_I").equals(""))) {
            Intent signIn = new Intent(act, LoginActivity.class);
            // The login screen receives the terms URL from the settings reply as the privacy_url
            // extra.
            signIn.putExtra("privacy_url", model.response.token_info.t_c_url);
            startActivity(signIn);
        } else {
            if (CommonUtilities.hasPermissions(act, ACCESS_FINE_LOCATION)) {
                if (CommonUtilities.isLocationEnabled(act)) {
                    startActivity(new Intent(act, Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    startActivity(new Intent(act, AllowPermission.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else {
                startActivity(new Intent(act, AllowPermission.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        // Finishing after every branch keeps the splash screen from staying behind the next
        // screen.
        finish();
    }

    @Override
    protected void onStart() {
        // Reports the activity's visible period to analytics, paired with the stop report in
        // onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

}
