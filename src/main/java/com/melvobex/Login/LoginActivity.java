/*
 * Sign-in screen that validates an email and password, sends them RSA-encrypted to the
 * "authenticate_user" endpoint, and on success saves the returned session data to preferences
 * before routing onward. The next screen depends on device state: Dashboard when fine-location
 * permission is held and location is on, and AllowPermission in every other case, after which the
 * login screen finishes. On creation it also fetches the Firebase messaging token and stores it,
 * and it renders a privacy-policy link from an intent extra. A granted permission result triggers
 * a location-settings check that can raise the system resolution dialog.
 */
package com.melvobex.Login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melvobex.AllowPermission;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.MCrypt;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Dashboard;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LoginActivity extends AppCompatActivity {

    /**
     * Request code passed to startResolutionForResult so the location-settings resolution result
     * can be told apart when it comes back to this activity.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    TextView tvPrivacyPolicy,tvForgotPwd;

    EditText edEmail;
    TextInputEditText edPwd;
    AppCompatTextView btnLogin;

    Activity act;
    MCrypt aesCrypt;

    /**
     * Holds the most recent parsed authenticate_user reply; it is reassigned on every successful
     * network response.
     */
    UserInfo model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setBackgroundDrawableResource(R.mipmap.bg);
        act = this;
        aesCrypt = new MCrypt(act);

        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        tvForgotPwd = findViewById(R.id.tvForgotPwd);
        edPwd =  findViewById(R.id.edPwd);
        edEmail = findViewById(R.id.edEmail);
        btnLogin =  findViewById(R.id.btnLogin);

        edEmail.requestFocus();
        setFont();

        // The token is fetched asynchronously, so it may be saved under "N_T" after the user has
        // started typing or even submitted; a failed fetch only shows a toast and never writes
        // "N_T".
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String token = task.getResult();
                CommonUtilities.setPreference(LoginActivity.this, "N_T", token);
            } else {
                CommonUtilities.ShowCustomToast(act, getString(R.string.str_no_internet_no_firebase));
            }
        });

        // When the privacy_url extra is absent, an empty string is formatted into the resource
        // instead; LinkMovementMethod makes the resulting HTML links respond to taps.
        String privacy_url = getIntent().hasExtra("privacy_url") ? getIntent().getStringExtra("privacy_url") : "";
        tvPrivacyPolicy.setText(Html.fromHtml(getString(R.string.txt_signin_text, privacy_url)));
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // submit from the keyboard's done action
        edPwd.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                call_login();
                return true;
            }
            return false;
        });

        btnLogin.setOnTouchListener(new TouchImageView());
        btnLogin.setOnClickListener(view -> call_login());

        tvForgotPwd.setOnClickListener(view -> startActivity(new Intent(act,ForgotPassword.class)));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
            showSettingDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks Play services whether the current location settings satisfy
     * CommonUtilities.getLocationRequest(). If they already do, the empty success listener means
     * nothing further happens. If they do not but the failure is resolvable, the system dialog is
     * launched with REQUEST_CHECK_SETTINGS. Any other failure, and any failure to send the
     * resolution intent, is dropped silently.
     */
    private void showSettingDialog() {

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(CommonUtilities.getLocationRequest());
        // setAlwaysShow(true) marks location as required for continuing, which changes how the
        // settings dialog is presented.
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(this);

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(locationSettingsResponse -> {

        });
        task.addOnFailureListener(e -> {
            if (e instanceof ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    resolvable.startResolutionForResult(LoginActivity.this,
                            REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException sendEx) {
                    // Ignore the error.
                }
            }
        });
    }

    private void setFont(){
        CommonUtilities.setFontFamily(act, edEmail, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edPwd, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, tvForgotPwd, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, tvPrivacyPolicy, "Roboto-Medium.ttf");
    }
    /**
     * Checks run in a fixed order: email empty, email format, then password empty. The first
     * failure shows its toast and returns without a request, so a blank email with a blank
     * password only reports the missing email. requireNonNull makes a null password Editable throw
     * NullPointerException before any check runs.
     */
    void call_login() {

        String email = edEmail.getText().toString();
        String pwd = Objects.requireNonNull(edPwd.getText()).toString();
        if (TextUtils.isEmpty(email)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.enter_email));
            return;
        }
        else if (!CommonUtilities.emailValidator(email)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.val_email));
            return;
        }
        else if(TextUtils.isEmpty(pwd)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.enter_pwd));
            return;
        }

        Map<String, String> map = new HashMap<>();
        // Both values are encrypted in one try block, so if the email succeeds but the password
        // throws, the map holds only the email and the request is still sent.
        try {
            map.put("email", MCrypt.encryptStringRSA(email));
            map.put("password", MCrypt.encryptStringRSA(pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerAccess.getResponse(act, "authenticate_user", map, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {

                model = new UserInfo().response(response);
                // Any code other than 200 shows the server's msg and leaves the user on this
                // screen with the fields intact.
                if (model.response.code == 200) {
                    // S_T stores the session token, and U_Info keeps the entire raw reply string
                    // rather than a parsed object.
                    CommonUtilities.setPreference(act, "S_T", model.response.user_info.s_token);
                    CommonUtilities.setPreference(act, "U_Info", response);
                    CommonUtilities.setPreference(act, "U_I", model.response.user_info.user_id);
                    CommonUtilities.setPreference(act, "C_I", model.response.user_info.company_id);
                    // v_id and status_id are converted with String.valueOf before storing, as d_i
                    // is further down under time_interval.
                    CommonUtilities.setPreference(act, "V_ID", String.valueOf(model.response.user_info.v_id));
                    CommonUtilities.setPreference(act, "J_ID", model.response.user_info.job_id);
                    CommonUtilities.setPreference(act, "J_Status", String.valueOf(model.response.user_info.status_id));
                    CommonUtilities.setPreference(act, "t_mode", model.response.user_info.t_mode);
                    CommonUtilities.setPreference(act, "unread_rmndrs", model.response.user_info.unread_reminders);
                    CommonUtilities.setPreference(act, "unread_chat", model.response.user_info.total_unread_chat);
                    CommonUtilities.setPreference(act, "compliance_data", model.response.user_info.compliance_data);
                    CommonUtilities.setPreference(act, "display_progress", model.response.user_info.display_progress);
                    CommonUtilities.setPreference(act, "key_hide_job_price", model.response.user_info.hide_job_price);
                    CommonUtilities.setPreference(act, "return_job", model.response.user_info.enable_return_job);

                    CommonUtilities.setPreference(act, "phone_code", model.response.user_info.phone_code);
                    CommonUtilities.setPreference(act, "pref_Region", model.response.user_info.c_code);
                    CommonUtilities.setPreference(act, "pref_lh_id", model.response.user_info.l_h_id);
                    // The two API keys and the three direction settings are written only when
                    // non-empty, so a reply that omits one leaves its stored entry untouched; the
                    // direction values go through setSecurityPreference instead of setPreference.
                    if (!TextUtils.isEmpty(model.response.user_info.map_api_key)){
                        CommonUtilities.setPreference(act, CommonUtilities.google_map_key, model.response.user_info.map_api_key);
                    }
                    if (!TextUtils.isEmpty(model.response.user_info.google_api_key)){
                        CommonUtilities.setPreference(act, CommonUtilities.key_google_api_key, model.response.user_info.google_api_key);
                    }
                    if (!TextUtils.isEmpty(model.response.user_info.android_direction_key)){
                        CommonUtilities.setSecurityPreference(act, "direction_key", model.response.user_info.android_direction_key);
                    }
                    if (!TextUtils.isEmpty(model.response.user_info.android_direction_eta)){
                        CommonUtilities.setSecurityPreference(act, "android_direction_eta", model.response.user_info.android_direction_eta);
                    }

                    if (!TextUtils.isEmpty(model.response.user_info.android_draw_route)){
                        CommonUtilities.setSecurityPreference(act, "android_draw_route", model.response.user_info.android_draw_route);
                    }

                    CommonUtilities.setPreference(act, "time_interval", String.valueOf(model.response.user_info.d_i));

                    // For example, permission granted with location on goes to Dashboard, while
                    // permission granted with location off, or permission missing regardless of
                    // location, goes to AllowPermission.
                    if (CommonUtilities.hasPermissions(act, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (CommonUtilities.isLocationEnabled(act)){
                            // CLEAR_TOP with NEW_TASK, followed by the finish call below, keeps
                            // the login screen off the back stack once the next screen opens.
                            Intent intent = new Intent(act, Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(act, AllowPermission.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                    else {
                        Intent intent = new Intent(act, AllowPermission.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    finish();

                } else {
                    CommonUtilities.ShowCustomToast(act, model.response.msg);
                }
            }
            @Override
            public void onError(String result) {
            }
        });
    }

    @Override
    protected void onStart() {
        // Analytics is told about start before super.onStart and about stop before super.onStop,
        // the same ordering ForgotPassword uses.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
