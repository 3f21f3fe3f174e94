/*
 * Shows the signed-in user's profile (name, vehicle, picture, break time) and keeps it in step
 * with the server by fetching get_user_info for the company id stored under the "C_I" preference.
 * Taps open the change-password and change-picture screens, a break-time dialog, or a Stripe
 * connect web view. The dialog posts the new value with Retrofit and refetches on success. After
 * the Stripe screen returns OK, a blocking progress dialog waits for a local "stripe_connect"
 * broadcast, whose receiver dismisses it and refetches. onAttach must run first, because every
 * other method reads the act and dialog fields it sets.
 */
package com.melvobex.Profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.RoundImageview;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Dashboard;
import com.melvobex.Models.UpdateBreakTime;
import com.melvobex.Models.UserInfo;
import com.melvobex.MyApplication;
import com.melvobex.R;
import com.melvobex.Stripe.StripeConnectWebViewActivity;
import com.melvobex.retrofit.ApiConfig;
import com.melvobex.retrofit.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Profile_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity captured in onAttach; used as the context for every view, preference and
     * network call here.
     */
    Activity act;
    /**
     * Progress dialog shared by the break-time save and the Stripe wait; onActivityResult swaps in
     * a new instance before showing it.
     */
    Dialog dialog;
    /**
     * Last user-info response whose body code was 200; callSuccess and setStripeButton read the
     * Stripe flag from it.
     */
    UserInfo mUserInfo;
    ImageView ivChange_break_time;
    /**
     * Break time from the last successful fetch; it seeds the edit dialog's text and picks the
     * label's plural form.
     */
    int time;

    /**
     * Request code for the Stripe web view, matched in onActivityResult to tell its result apart
     * from others.
     */
    private static final int RC_CONNECT_STRIPE = 101;

    RoundImageview profile_pic;
    ImageView change_pwd_image;
    TextView txtVehicle, lblPassword, lblName, lblVehicle, lblBreakTime, txtChangePassword, txtBreakTime, profile_name, txtName, lblTotalEarning, txtTotalEarning, btnConnectToStripe, btnExistConnectToStripe;
    LinearLayout llTotalEarning;
    View viewTotalEarning;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        profile_pic = view.findViewById(R.id.profile_pic);
        change_pwd_image = view.findViewById(R.id.change_pwd_image);
        lblVehicle = view.findViewById(R.id.lblVehicle);
        lblPassword = view.findViewById(R.id.lblPassword);
        lblBreakTime = view.findViewById(R.id.lblBreakTime);
        lblName = view.findViewById(R.id.lblName);
        txtChangePassword = view.findViewById(R.id.txtChangePassword);
        txtVehicle = view.findViewById(R.id.txtVehicle);
        profile_name = view.findViewById(R.id.profile_name);
        txtName = view.findViewById(R.id.txtName);
        viewTotalEarning = view.findViewById(R.id.viewTotalEarning);
        llTotalEarning = view.findViewById(R.id.llTotalEarning);
        lblTotalEarning = view.findViewById(R.id.lblTotalEarning);
        txtTotalEarning = view.findViewById(R.id.txtTotalEarning);
        btnConnectToStripe = view.findViewById(R.id.btnConnectToStripe);
        btnExistConnectToStripe = view.findViewById(R.id.btnExistConnectToStripe);
        txtBreakTime = view.findViewById(R.id.txtBreakTime);
        ivChange_break_time = view.findViewById(R.id.ivChange_break_time);

        if (getActivity() != null) {
            // Clears the toolbar title so the dashboard's own title and image views carry the page
            // heading; the cast assumes the host is Dashboard.
            Objects.requireNonNull(((Dashboard) getActivity()).getSupportActionBar()).setTitle("");
        }

        Dashboard.pageTitle.setText(R.string.str_my_account);
        Dashboard.pageImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.user, null));

        // Fetches the profile each time the view is created, so fields refresh when returning from
        // the password or picture screens.
        call_getUserInfo_api(CommonUtilities.getPreference(act, "C_I"));

        txtChangePassword.setOnClickListener(this);
        change_pwd_image.setOnClickListener(this);
        btnConnectToStripe.setOnClickListener(this);
        ivChange_break_time.setOnClickListener(this);
        txtBreakTime.setOnClickListener(this);
        profile_pic.setOnClickListener(this);

        //set font
        setFont();

        // The receiver is registered per created view and unregistered in onDestroyView, so each
        // view lifetime holds one registration.
        LocalBroadcastManager.getInstance(act).registerReceiver((mMessageReceiver),
                new IntentFilter("stripe_connect"));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Must pair with the registration in onCreateView; otherwise a recreated view would add a
        // second receiver that refetches twice per broadcast.
        LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting assumes the fragment is attached to an Activity; the progress dialog is built
        // here so later calls can show it.
        act = (Activity) context;
        dialog = new Dialog(act);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the password label and its icon lead to the same screen, as do
        // the break-time text and its icon.
        int id = v.getId();
        if (id == R.id.txtChangePassword) {
            Intent i = new Intent(act, ChangePasswordActivity.class);
            startActivity(i);
        } else if (id == R.id.change_pwd_image) {

            Intent i = new Intent(act, ChangePasswordActivity.class);
            startActivity(i);
        } else if (id == R.id.profile_pic) {
            startActivity(new Intent(act, ChangeProfileActivity.class));
        } else if (id == R.id.ivChange_break_time || id == R.id.txtBreakTime) {
            openDialogForChangeTime();
        } else if (id == R.id.btnConnectToStripe) {
            // Skips launching the Stripe screen when offline and shows the app's connectivity
            // alert instead.
            if (!CommonUtilities.isConnectingToInternet(act)) {
                CommonUtilities.showInternetAlertMessage(act);
            } else {
                startActivityForResult(new Intent(act, StripeConnectWebViewActivity.class),
                        RC_CONNECT_STRIPE);
            }
        }
    }

    /**
     * Builds a non-cancelable dialog prefilled with the current break time; Save sends a non-empty
     * value to saveTimeAPI, Cancel just closes it.
     */
    private void openDialogForChangeTime() {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(act, R.style.DialogTheme);
        View mDialogView =
                LayoutInflater.from(act).inflate(R.layout.change_time_dialog, null);
        mAlertDialog.setView(mDialogView);
        mAlertDialog.setCancelable(false);

        AppCompatEditText edtChangeTime = mDialogView.findViewById(R.id.edtChangeTime);
        edtChangeTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // String.matches needs the whole text to match, so this clears the field only
                    // when it is exactly "0", which blocks a leading zero.
                    if (Objects.requireNonNull(edtChangeTime.getText()).toString().matches("^0")) {
                        edtChangeTime.setText(null);
                    }

                    // Caps typed input at 15 by dropping the last digit. Typing 1 then 6 gives
                    // "16", which becomes "1". Setting text re-enters this watcher, and empty text
                    // makes parseInt throw, which the catch absorbs.
                    if (Integer.parseInt(s.toString()) > 15) {
                        edtChangeTime.setText(s.toString().substring(0, s.toString().length() - 1));
                        edtChangeTime.setSelection(s.toString().length() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefilling calls the watcher too, so a stored time of 0 is cleared at once and a value
        // above 15 loses its last digit.
        edtChangeTime.setText(Integer.toString(time));
        edtChangeTime.requestFocus();
        // Puts the cursor at the end so typing appends to the prefilled value.
        edtChangeTime.setSelection(edtChangeTime.getText().length());

        mAlertDialog.setPositiveButton(getString(R.string.txt_save),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedBreakTime =
                                Objects.requireNonNull(edtChangeTime.getText()).toString();

                        // An empty field shows a toast instead of sending a request; the dialog
                        // still closes because this is a standard positive button.
                        if (!TextUtils.isEmpty(selectedBreakTime)) {
                            saveTimeAPI(selectedBreakTime);
                        } else {
                            CommonUtilities.ShowCustomToast(act,
                                    getString(R.string.str_break_time_empty));
                        }
                    }
                });
        mAlertDialog.setNegativeButton(getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mAlertDialog.show();
    }

    private void saveTimeAPI(String breakTime) {
        ApiConfig apiConfig = AppConfig.getRetrofit(act).create(ApiConfig.class);

        // The break time goes as a multipart form field named break_time rather than a JSON body.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("break_time", breakTime);

        dialog.show();

        apiConfig.updateBreakTime(builder.build()).enqueue(new Callback<UpdateBreakTime>() {
            @Override
            public void onResponse(Call<UpdateBreakTime> call,
                                   Response<UpdateBreakTime> response) {
                // Dismissing only while showing and while the activity is alive avoids touching a
                // dialog whose window is going away.
                if (dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }

                // Non-2xx responses only close the progress dialog; nothing else is shown.
                if (response.isSuccessful()) {
                    // requireNonNull throws if a 2xx response has no body; the status flag inside
                    // the body decides between the success and failure toasts.
                    if (Objects.requireNonNull(response.body()).response.update_break_time.status) {
                        CommonUtilities.ShowCustomToast(act,
                                response.body().response.update_break_time.message);

                        // Refetches the profile so the break-time label and the time field show
                        // the saved value.
                        call_getUserInfo_api(CommonUtilities.getPreference(act, "C_I"));
                    } else {
                        CommonUtilities.ShowCustomToast(act,
                                response.body().response.update_break_time.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateBreakTime> call,
                                  Throwable t) {
                if (dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
                // Any transport failure, not just a lost connection, shows the internet alert.
                CommonUtilities.showInternetAlertMessage(act);
            }
        });
    }

    /**
     * Reads the body's own code field, not the HTTP status. Code 200 stores the result and updates
     * the break-time label. It then shows either a forced-update prompt or the rest of the
     * profile. Other codes show the server's msg in an alert.
     */
    void call_getUserInfo_api(String company_id) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", company_id);
        ServerAccess.getResponse(act, "get_user_info", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String successResponse) {
                UserInfo mUserInfoObj = new UserInfo().response(successResponse);
                if (mUserInfoObj.response.code == 200) {
                    mUserInfo = mUserInfoObj;
                    // A label with time 5 gets an "s" appended to the formatted string; times of 1
                    // or less get no suffix.
                    time = mUserInfo.response.user_info.break_time;
                    if (time > 1) {
                        txtBreakTime.setText(act.getString(R.string.txt_default_break_time,
                                time) + "s");
                    } else {
                        txtBreakTime.setText(act.getString(R.string.txt_default_break_time,
                                time));
                    }

                    // When d_f is 1, a non-cancelable update prompt replaces the normal fill, so
                    // callSuccess does not run and only the break time is shown.
                    if (mUserInfoObj.response.user_info.d_f == 1) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
                        alertDialog.setTitle(R.string.app_name);
                        alertDialog.setIcon(R.mipmap.app_icon);
                        alertDialog.setMessage(mUserInfoObj.response.user_info.message);
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(act.getString(R.string.str_update), (dialog, which) -> {
                            dialog.cancel();
                            // Opens this app's own store listing by package name.
                            final Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                                // Ends the process once the store activity is launched; if no app
                                // handles market links, the exception skips the exit and shows a
                                // toast.
                                System.exit(0);
                            } catch (ActivityNotFoundException e) {
                                CommonUtilities.ShowCustomToast(act, act.getString(R.string.err_unable_to_find_app));
                            }
                        });

                        AlertDialog dialog = alertDialog.create();
                        // Showing a dialog on a finishing activity would fail, so the prompt is
                        // shown only while the host is alive.
                        if (!act.isFinishing()) dialog.show();
                    } else {
                        callSuccess(successResponse, mUserInfoObj);
                    }
                } else {
                    CommonUtilities.alertdialog(act, mUserInfoObj.response.msg, null);
                }
            }

            // Errors from the request leave the screen and the stored preferences as they were.
            @Override
            public void onError(String result) {
            }
        });
    }

    /**
     * Fills the profile views and mirrors many user-info fields into preferences that other
     * screens read. It runs only after a code-200 response without the update flag.
     */
    private void callSuccess(String successResponse, UserInfo mUserInfoObj) {
        if (mUserInfoObj.response != null) {
            CommonUtilities.setPreference(act, "route_optimization",
                    mUserInfoObj.response.user_info.all_rou_opt);
            String jobStatus = CommonUtilities.getPreference(act, "J_Status");

            // When Stripe is enabled, exactly one of the two buttons shows, chosen by
            // stripe_connected; otherwise both are hidden.
            if (mUserInfoObj.response.user_info.stripe_enabled == 1) {
                if (mUserInfo.response.user_info.stripe_connected == 1) {
                    btnExistConnectToStripe.setVisibility(View.VISIBLE);
                    btnConnectToStripe.setVisibility(View.GONE);
                } else {
                    btnConnectToStripe.setVisibility(View.VISIBLE);
                    btnExistConnectToStripe.setVisibility(View.GONE);
                }
            } else {
                btnConnectToStripe.setVisibility(View.GONE);
                btnExistConnectToStripe.setVisibility(View.GONE);
            }

            // The polling interval depends on the stored job status. An empty status or "0", "5"
            // or "7" stores d_i; any other status, for example "3", stores j_i.
            if (jobStatus.equals("") || jobStatus.equals("0") || jobStatus.equals("5") ||
                    jobStatus.equals("7")) {
                CommonUtilities.setPreference(act, "time_interval",
                        String.valueOf(mUserInfoObj.response.user_info.d_i));
            } else {
                CommonUtilities.setPreference(act, "time_interval",
                        String.valueOf(mUserInfoObj.response.user_info.j_i));
            }

            CommonUtilities.setPreference(act, "key_hide_job_price",
                    String.valueOf(mUserInfoObj.response.user_info.hide_job_price));

            txtName.setText(mUserInfoObj.response.user_info.d_name);
            profile_name.setText(mUserInfoObj.response.user_info.d_name);
            txtVehicle.setText(Html.fromHtml(mUserInfoObj.response.user_info.v_name));
            // OR-ing in the underline flag keeps the label's other paint flags.
            txtChangePassword.setPaintFlags(txtChangePassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // An empty picture URL leaves the layout's own image; otherwise Picasso loads it,
            // showing the driver placeholder until it arrives.
            if (!mUserInfoObj.response.user_info.d_pic.equals("")) {
                Picasso.get().load(mUserInfoObj.response.user_info.d_pic).placeholder(R.mipmap.driver).into(profile_pic);
            }
            // Saves the raw JSON and the ids. C_I is overwritten with the returned company id,
            // which later fetches use.
            CommonUtilities.setPreference(act, "U_Info", successResponse);
            CommonUtilities.setPreference(act, "U_I", mUserInfoObj.response.user_info.user_id);
            CommonUtilities.setPreference(act, "C_I", mUserInfoObj.response.user_info.company_id);
            CommonUtilities.setPreference(act, "V_ID", String.valueOf(mUserInfoObj.response.user_info.v_id));
            CommonUtilities.setPreference(act, "J_ID", String.valueOf(mUserInfoObj.response.user_info.job_id));

            CommonUtilities.setPreference(act, "unread_rmndrs",
                    mUserInfoObj.response.user_info.unread_reminders);

            CommonUtilities.setPreference(act, "unread_chat",
                    mUserInfoObj.response.user_info.total_unread_chat);
            CommonUtilities.setPreference(act, "compliance_data",
                    mUserInfoObj.response.user_info.compliance_data);
            CommonUtilities.setPreference(act, "display_progress",
                    mUserInfoObj.response.user_info.display_progress);
        }
    }

    /**
     * Applies typefaces by asset file name: bold for the profile name, black for labels and medium
     * for values.
     */
    public void setFont() {
        CommonUtilities.setFontFamily(act, profile_name, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, lblName, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblPassword, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblBreakTime, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblVehicle, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtName, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtChangePassword, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtBreakTime, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtVehicle, "Roboto-Medium.ttf");

        CommonUtilities.setFontFamily(act, lblTotalEarning, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtTotalEarning, "Roboto-Medium.ttf");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a "My Profile" screen view to the application's analytics tracker each time the
        // fragment starts.
        Tracker t = ((MyApplication) act.getApplication()).getDefaultTracker();
        t.setScreenName("My Profile");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_CONNECT_STRIPE) {
            // A cancelled or non-OK result, or a missing data intent, counts as a failed Stripe
            // connection.
            if (resultCode != Activity.RESULT_OK || data == null) {
                CommonUtilities.ShowCustomToast(act,
                        getString(R.string.could_not_connect_to_stripe_account));
            } else {
                // The connection outcome arrives later through the stripe_connect broadcast, so a
                // fresh non-cancelable dialog blocks the screen until the receiver dismisses it.
                dialog = new Dialog(act);
                //waiting for callback getting on success response
                if (!dialog.isShowing() && !act.isFinishing()) {
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Shows the connected button when stripe_connected is 1 and the connect button otherwise; it
     * needs mUserInfo to be set.
     */
    private void setStripeButton() {
        //button visibility
        if (mUserInfo.response.user_info.stripe_connected == 1) {
            btnExistConnectToStripe.setVisibility(View.VISIBLE);
            btnConnectToStripe.setVisibility(View.GONE);
        } else {
            btnConnectToStripe.setVisibility(View.VISIBLE);
            btnExistConnectToStripe.setVisibility(View.GONE);
        }
    }

    //handler for stripe account connected
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // The dialog is closed only if it is still showing and the host is alive.
            if (dialog != null && dialog.isShowing() && !act.isFinishing()) {
                dialog.setCancelable(false);
                dialog.dismiss();
            }
            //call user_info api for updated flag
            call_getUserInfo_api(CommonUtilities.getPreference(act, "company_id"));
            CommonUtilities.ShowCustomToast(act, message);
        }
    };

}
