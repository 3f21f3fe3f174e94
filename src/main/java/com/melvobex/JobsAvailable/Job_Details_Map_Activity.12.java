package com.melvobex.JobsAvailable;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.melvobex.Adapter.ImageAdapter;
import com.melvobex.Adapter.PriceAdapter1;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.CustomTimePickerDialog;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Dashboard;
import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.UploadFile;
import com.melvobex.R;
import com.melvobex.retrofit.ApiConfig;
import com.melvobex.retrofit.AppConfig;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance. It is true only between onStart and onStop.
     */
    public static boolean isScreenOpen;
    JobAvailableList.response.joblist_info model;
    Activity act;
    EditText edtBarcodeText;
    GoogleApiClient mGoogleApiClient;
    Marker mCurrLocationMarker;
    LocationRequest mLocationRequest;
    Location mLastLocation;
    boolean fromAccept = false;
    ImageAdapter imageAdapter;
    private GoogleMap mMap;
    private AcceptJobModel acceptJobModel = null;
    private Dialog dialog;
    Dialog dialog1;
    private String commentValue = "";
    private String ToTime = "";
    private long totimeInMillis;
    private TimePickerDialog mTimeDialog;
    private Calendar currentDateTime;
    private String recipientName = "";
    /**
     * sdf formats the label in 12-hour form, and _24HourSDF formats ToTime. For example, 14:05
     * becomes "02:05 PM" and "14:05". The default locale decides the AM/PM text.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Set only after a successful accept, collect or uncollect.
     */
    private boolean haveMadeAnyAction = false;
    /**
     * Null values are sent as empty strings with the collect request. Both values are also passed
     * on to Job_Completed_Activity.
     */
    private String collectedAmt, codNotes;

    List<UploadFile> mFiles = new ArrayList<>();
    public static boolean isFromSearchJob;

    /**
     * This dialog is local and separate from the progress dialog field, so OK closes only this
     * one.
     */
    public void showPackageDialog(ArrayList<JobAvailableList.response.form_info> formList) {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.package_layout);
        dialog.show();

        PriceAdapter1 adapter = new PriceAdapter1(act, formList);
        TextView txt_Price_title = dialog.findViewById(R.id.txtLayoutTitle);
        RecyclerView rv_Price = dialog.findViewById(R.id.recyclerView);

        rv_Price.setLayoutManager(new LinearLayoutManager(act));
        rv_Price.setItemAnimator(new DefaultItemAnimator());
        rv_Price.setAdapter(adapter);

        AppCompatTextView cancel_btn = dialog.findViewById(R.id.btnOk);
        CommonUtilities.setFontFamily(act, txt_Price_title, "Roboto-Bold.ttf");
        cancel_btn.setOnTouchListener(new TouchImageView());
        cancel_btn.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }



    /**
     * Sends the collect request as a multipart form so photos can go with it. model,
     * edtBarcodeText, dialog and dialog1 must already be set. Success needs both an HTTP success
     * and response code 200. Any other code resets J_ID and J_Status and restarts at Dashboard.
     */
    private void callCollectJob() {
        ApiConfig apiConfig = AppConfig.getRetrofit(act).create(ApiConfig.class);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        builder.addFormDataPart("company_id", CommonUtilities.getPreference(act, "C_I"));
        builder.addFormDataPart("job_id", model.job_id);
        builder.addFormDataPart("is_cll", "1");
        builder.addFormDataPart("collect_sign", getSignString());
        builder.addFormDataPart("to_recipient_nm", recipientName);
        builder.addFormDataPart("collect_referral_code", edtBarcodeText.getText().toString());
        builder.addFormDataPart("is_return", String.valueOf(model.return_job_started));
        builder.addFormDataPart("collected_amt", collectedAmt != null ? collectedAmt : "");
        builder.addFormDataPart("cod_note", codNotes != null ? codNotes : "");
        // Every file is sent under the same "photos[]" name, so the server receives them as one
        // array.
        if (!CollectionUtils.isEmpty(mFiles)) {
            RequestBody fileBody;
            MultipartBody.Part body;
            for (UploadFile f : mFiles) {
                fileBody = RequestBody.create(f.getFile(), MediaType.parse("multipart/form-data"));
                body = MultipartBody.Part.createFormData("photos[]", f.getFile().getName(), fileBody);
                builder.addPart(body);
            }
        }

        dialog.show();
        apiConfig.collectJob(builder.build()).enqueue(new Callback<AcceptJobModel>() {
            @Override
            public void onResponse(Call<AcceptJobModel> call, Response<AcceptJobModel> response) {
                // Dismissal is skipped while the activity is finishing, because its window may be
                // gone.
                if (dialog != null && dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtilities.loge("response>> " + response.body());
                // Serializing the body for logging is wrapped so that a logging failure cannot
                // stop the response handling.
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }
                AcceptJobModel jobModel = response.body();
                if (response.isSuccessful()) {
                    // The amount and notes are cleared on any HTTP success, even when the response
                    // code is not 200.
                    collectedAmt = null;
                    codNotes = null;
                    if (jobModel.response.code == 200) {
                        CommonUtilities.setPreference(act, "RouteData", "");
                        CommonUtilities.setPreference(act, "collect_referral_code", "");
                        acceptJobModel = response.body();
                        // Photos are cleared only after code 200, so a failed attempt keeps them
                        // for the next try.
                        mFiles.clear();
                        if (imageAdapter != null) {
                            imageAdapter.notifyDataSetChanged();
                        }
                        if (!act.isFinishing()) {
                            dialog1.dismiss();
                        }
                        // String.valueOf lets status_id be compared to "6" whatever its type. Any
                        // other status shows the error layout, stores J_Status "5" and resets J_ID
                        // to "0".
                        if (String.valueOf(jobModel.response.job_operation_info.status_id).equals("6")) {
                            CommonUtilities.setPreference(act, "J_Status", "6");
                        } else {
                            errorLayout(1);
                            CommonUtilities.setPreference(act, "J_Status", "5");
                            CommonUtilities.setPreference(act, "J_ID", "0");
                        }
                        // For multidrop jobs the screen is left, but visibleLayout and the lines
                        // after it still run in this callback.
                        if (model.is_multidrop == 1) {
                            if (isFromSearchJob) {
                                onBackPressed();
                            } else {
                                // The event is posted 100 ms later from the Timer's background
                                // thread, after finish() has been called.
                                waitForSomeTime();
                                finish();
                            }
                        }
                        visibleLayout();
                        if (model.is_return.equalsIgnoreCase("1")) {
                            showImportantNotesDialog(0, getString(R.string.msg_return_job_deliver));
                        }
                        haveMadeAnyAction = true;
                    } else {
                        CommonUtilities.setPreference(act, "J_ID", "0");
                        CommonUtilities.setPreference(act, "J_Status", "");
                        CommonUtilities.ShowCustomToast(act, jobModel.response.msg);

                        // CLEAR_TOP with CLEAR_TASK starts Dashboard on a cleared back stack, so
                        // Back cannot return to this job.
                        Intent iHome = new Intent(act, Dashboard.class);
                        iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(iHome);
                        finish();
                    }
                } else {
                    ServerAccess.CrashlyticsLog("Collect Job Error>> " + response.message());
                    CommonUtilities.ShowCustomToast(act, response.message());
                }
            }

            @Override
            public void onFailure(Call<AcceptJobModel> call, Throwable t) {
                CommonUtilities.ShowCustomToast(act, t.getMessage());
                if (dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void waitForSomeTime() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_MY_JOBS));
            }
        }, 100);

    }

    /**
     * Unlike collect, this sends is_cll "0" with comments as a plain form and no photos. The
     * response is parsed twice: once for the code check and once with Gson for the stored model.
     */
    private void callUncollectJob() {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        params.put("job_id", model.job_id);
        params.put("is_cll", "0");
        params.put("comments", commentValue);
        ServerAccess.getResponse(act, "collect_job", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                AcceptJobModel jobModel = new AcceptJobModel().response(response);
                if (jobModel.response.code == 200) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    acceptJobModel = new Gson().fromJson(response, AcceptJobModel.class);
                    if (String.valueOf(jobModel.response.job_operation_info.status_id).equals("6")) {
                        CommonUtilities.setPreference(act, "J_Status", "6");
                    } else {
                        errorLayout(1);
                        CommonUtilities.setPreference(act, "J_Status", "5");
                        CommonUtilities.setPreference(act, "J_ID", "0");
                    }
                    visibleLayout();
                    haveMadeAnyAction = true;
                } else {
                    CommonUtilities.setPreference(act, "J_ID", "0");
                    CommonUtilities.setPreference(act, "J_Status", "");
                    CommonUtilities.ShowCustomToast(act, jobModel.response.msg);

                    Intent iHome = new Intent(act, Dashboard.class);
                    iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(iHome);
                    finish();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Mode 0 only closes the dialog. Any other mode opens Job_Completed_Activity with request code
     * 1, passing the collected amount and notes, and marks this activity's result as RESULT_OK.
     */
    private void showImportantNotesDialog(int mode, String message) {
        final Dialog dialog = new Dialog(act, R.style.DemoTheme);
        dialog.setContentView(R.layout.layout_important_notes);
        // The dialog is not shown on a finishing activity, but its views are still set up.
        if (!isFinishing()) {
            dialog.show();
        }
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView lblComments = dialog.findViewById(R.id.lblComments);
        TextView lblTitle = dialog.findViewById(R.id.lblTitle);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        lblTitle.setText(message);

        CommonUtilities.setFontFamily(act, lblComments, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, lblTitle, "Roboto-Medium.ttf");

        btnYes.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mode == 0) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    startActivityForResult(new Intent(act, Job_Completed_Activity.class)
                            .putExtra("EXTRA_C_AMT", collectedAmt)
                            .putExtra("EXTRA_COD_NOTE", codNotes), 1);
                    setResult(Activity.RESULT_OK);
                    visibleLayout();
                }
            }
        });
    }

    /**
     * fromAccept is cleared on every server reply. On code 200 the J_Status and J_ID sent back are
     * stored. On other codes only J_Status is cleared before going to Dashboard.
     */
    private void callAcceptJob() {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        params.put("job_id", model.job_id);
        ServerAccess.getResponse(act, "accept_job", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                fromAccept = false;
                AcceptJobModel jobModel = new AcceptJobModel().response(response);
                if (jobModel.response.code == 200) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    CommonUtilities.setPreference(act, "J_Status", "" + jobModel.response.job_operation_info.status_id);
                    CommonUtilities.setPreference(act, "J_ID", jobModel.response.job_operation_info.job_id);
                    haveMadeAnyAction = true;
                    visibleLayout();
                } else {
                    CommonUtilities.setPreference(act, "J_Status", "");
                    CommonUtilities.ShowCustomToast(act, jobModel.response.msg);

                    Intent iHome = new Intent(act, Dashboard.class);
                    iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(iHome);
                    finish();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    protected void onStart() {
        isScreenOpen = true;
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        isScreenOpen = false;
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates come at most once a second and only after moving 10 metres. They are requested
        // only if fine location is already granted, and this method does not ask again.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setSmallestDisplacement(10);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        addCurrentLocationMarker(location);
    }

    /**
     * Removing the old marker first keeps a single current-location marker. mMap must be ready
     * before the first update arrives.
     */
    private void addCurrentLocationMarker(Location location) {
        if (location == null)
            return;
        mLastLocation = location;
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(getString(R.string.str_my_location));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_current_title));
        mCurrLocationMarker = mMap.addMarker(markerOptions);
    }

    /**
     * Request code 99 must match the case in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.str_loation_prmsn_needed)
                        .setMessage(R.string.str_app_needs_prmsn)
                        .setPositiveButton(R.string.str_ok, (dialogInterface, i) -> ActivityCompat.requestPermissions(act,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                99))
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Code 99 is the location request and code 1 is the scanning request.
        switch (requestCode) {
            case 99: {
                if (results.length > 0
                        && results[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Builds the location client only once, even if permission is granted more
                        // than once.
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        mMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, R.string.str_prmsn_denied, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1:
                // Permission needed before scanning
                if (results.length > 0
                        && results[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial with no rationale to show means the system will not ask again, so
                    // the user is sent to the app settings instead.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(act, permissions[0])) {
                        showOpenSettingsDialog();
                    }
                } else {
                    startScan();
                }
        }

    }

    private void showOpenSettingsDialog() {
        CommonUtilities.alertdialog(act, getString(R.string.str_you_need_to_grant), (dialog, which) -> CommonUtilities.goToAppSettings(act));
    }

    /**
     * Opens the picker at minTime's hour and minute and accepts a choice only if it is at or after
     * maxTime. Only hour and minute are replaced, so the date, seconds and milliseconds still come
     * from minTime. For example, with maxTime at 14:00, picking 13:30 shows a toast and leaves
     * ToTime unchanged, while picking 14:05 shows "02:05 PM" and stores ToTime "14:05".
     */
    private void showTimePickerToTime(AppCompatTextView tvInTime, long minTime, long maxTime) {
        currentDateTime.setTimeInMillis(minTime);
        mTimeDialog = new CustomTimePickerDialog(act, (view, hourOfDay, minute) -> {
            currentDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateTime.set(Calendar.MINUTE, minute);
            // The equal branch and the greater-than branch do the same work. Equality needs
            // minTime's seconds and milliseconds to match maxTime exactly.
            if (currentDateTime.getTimeInMillis() == maxTime) {
                String dateString = convertSecondsToHMmSs(currentDateTime.getTimeInMillis());
                tvInTime.setText(sdf.format(currentDateTime.getTimeInMillis()));
                Date date = currentDateTime.getTime();
                try {
                    // If parsing fails, date keeps the picker's own time, so ToTime is still set
                    // in HH:mm form.
                    date = _24HourSDF.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ToTime = _24HourSDF.format(date);
                totimeInMillis = currentDateTime.getTimeInMillis();
            } else {
                if (currentDateTime.getTimeInMillis() > maxTime) {
                    String dateString = convertSecondsToHMmSs(currentDateTime.getTimeInMillis());
                    tvInTime.setText(sdf.format(currentDateTime.getTimeInMillis()));
                    Date date = currentDateTime.getTime();
                    try {
                        date = _24HourSDF.parse(dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ToTime = _24HourSDF.format(date);
                    totimeInMillis = currentDateTime.getTimeInMillis();
                } else {
                    Toast.makeText(act, R.string.str_pls_select_valid_time, Toast.LENGTH_LONG).show();
                }
            }
        }, currentDateTime.get(Calendar.HOUR_OF_DAY), currentDateTime.get(Calendar.MINUTE), false, (view, hourOfDay, minute) -> {
            currentDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateTime.set(Calendar.MINUTE, minute);
        });
        mTimeDialog.show();
    }

}
