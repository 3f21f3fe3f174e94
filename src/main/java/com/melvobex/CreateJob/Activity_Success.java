/*
 * Shows one job whose values arrive as Intent extras and offers follow-up actions on it. onCreate
 * copies the extras into fields, decides which rows and buttons are visible, then fills the views
 * through setData. The cancel, route and save-template actions each send the job or schedule id to
 * the server through ServerAccess and act only when the parsed response code is 200; otherwise the
 * server message is shown. Leaving through back, a successful cancel, the details button or the
 * popup's OK restarts Dashboard with flags that clear the task.
 */
package com.melvobex.CreateJob;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.CustomModel;
import com.melvobex.Config.MCrypt;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Dashboard;
import com.melvobex.Models.CancelJobModel;
import com.melvobex.Models.CancelScheduleJobModel;
import com.melvobex.Models.RouteMapModel;
import com.melvobex.Models.SaveJobModel;
import com.melvobex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The isSchedule flag switches this screen between a normal job and a scheduled job, which changes
 * the cancel message, the cancel request and the visible controls.
 */
public class Activity_Success extends AppCompatActivity {
    TextView txtSuccess,txtSuccesssubTxt;
    public TextView lblCost,txtCost,lblCreated,txtCreated,txtSeeMapRoute,txtSaveTemplate,lblDistance,txtDistance;
    public  TextView lblScheduled,txtScheduled;
    Button btnDetails;
    CancelJobModel model;
    private CancelScheduleJobModel modelSchdule;
    /**
     * Filled from the launching Intent in onCreate; an absent extra leaves its field null, and
     * setData writes these fields straight into the views.
     */
    String jobid,distance,cost,created,successmsg,scheduledTime;
    MCrypt aesCrypt;
    Toolbar toolbar;
    TextView pageTitle;
    ImageView pageImage, backImage ,btnCancelOrder;
    Activity act;
    Gson gson;
    private RelativeLayout relCost;
    private View view1;
    private TextView txtjobID;
    /**
     * True only when all three schedule extras are present and the isSchedule extra is true; it
     * picks both the cancel message and the cancel request.
     */
    private boolean isSchedule = false;
    View viewScheduled;
    RelativeLayout relScheduled;
    EditText etTlName;
    /**
     * Sent as s_id when a scheduled job is cancelled; read from the Intent only in the scheduled
     * case.
     */
    private String jobScheduleId;
    /**
     * Text of the cancel confirmation; starts as the normal-job message and is replaced for
     * scheduled jobs.
     */
    private  String cancelMsg;
    private String freeOperation;
    /**
     * Defaults to "0" when the st_id extra is absent, in which case the details button keeps its
     * layout text and adds no createJob extra.
     */
    private String st_id = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        cancelMsg = getString(R.string.txt_want_to_cancel_job);
        act = this;
        // Registers this activity's listener with the shared CustomModel instance so that
        // showPopUp calls made through it reach this screen; the field is already set because
        // field initializers run before onCreate.
        CustomModel.getInstance().setOnCreateJobListener(mOnCreateJobListener);
        toolbar = findViewById(R.id.toolbar);
        backImage = (ImageView)findViewById(R.id.backImage);
        pageImage = (ImageView)findViewById(R.id.pageImage);
        pageTitle=(TextView)findViewById(R.id.pageTitle);
        relCost=(RelativeLayout)findViewById(R.id.relCost);
        view1 = (View)findViewById(R.id.view1);
        txtSuccess = (TextView)findViewById(R.id.txtSuccess);
        txtSuccesssubTxt = (TextView)findViewById(R.id.txtSuccesssubTxt);
        lblDistance = (TextView)findViewById(R.id.lblDistance);
        txtDistance = (TextView)findViewById(R.id.txtDistance);
        lblCost = (TextView)findViewById(R.id.lblCentreCode);
        txtCost = (TextView)findViewById(R.id.txtCost);
        lblCreated = (TextView)findViewById(R.id.lblCreated);
        txtCreated = (TextView)findViewById(R.id.txtCreated);
        txtSeeMapRoute = (TextView)findViewById(R.id.txtSeeMapRoute);
        btnCancelOrder = findViewById(R.id.btnCancelOrder);
        btnDetails = (Button)findViewById(R.id.btnDetails);
        txtSaveTemplate = (TextView)findViewById(R.id.txtSaveTemplate);
        lblScheduled = (TextView)findViewById(R.id.lblScheduled);
        txtScheduled = (TextView)findViewById(R.id.txtScheduled);
        viewScheduled =  findViewById(R.id.view_scheduled);
        relScheduled = (RelativeLayout)findViewById(R.id.rel_scheduled);
        txtjobID = (TextView)findViewById(R.id.txtjobID);
        aesCrypt = new MCrypt(act);
        gson = new Gson();


        if(getIntent().hasExtra("msg"))
            successmsg = getIntent().getStringExtra("msg");
        if(getIntent().hasExtra("cost"))
            cost = getIntent().getStringExtra("cost");

        if(getIntent().hasExtra("created"))
            created = getIntent().getStringExtra("created");

        if(getIntent().hasExtra("distance"))
            distance = getIntent().getStringExtra("distance");

        if(getIntent().hasExtra("jobid")) {
            // The job id arrives as an int extra and is kept as a String, e.g. 57 becomes "57",
            // because the requests and the details button pass it on as text.
            jobid = String.valueOf(getIntent().getExtras().getInt("jobid"));
            txtjobID.setText("" + jobid);
        }
        if (getIntent().hasExtra("freeOperation")){
            freeOperation = getIntent().getStringExtra("freeOperation");
            // Runs only when a freeOperation extra is present. The else below belongs to the inner
            // if, so the cost row is hidden when key_hide_job_price equals "1", or when it holds
            // another non-empty value and freeOperation is "1"; an empty preference leaves the row
            // shown whatever freeOperation is.
            if (!TextUtils.isEmpty(CommonUtilities.getPreference(act, "key_hide_job_price")))
            if (!CommonUtilities.getPreference(act, "key_hide_job_price").equalsIgnoreCase("1")) {
                if (freeOperation.equalsIgnoreCase("1")) {
                    relCost.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);

                }
            } else {
                relCost.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
            }
        }


        if(getIntent().hasExtra("st_id")){
            st_id =  getIntent().getStringExtra("st_id");
            // Status "2" labels the button as the job list; any other value that is present gives
            // the job detail label.
            if(st_id.equalsIgnoreCase("2")){
            btnDetails.setText(R.string.txt_job_list);
            }else {
                btnDetails.setText(R.string.txt_job_detail);
            }
        }


        // All three schedule extras must be present; if isSchedule is false the scheduled time is
        // still stored and written by setData, but the normal-job layout is kept.
        if (getIntent().hasExtra("isSchedule") && getIntent().hasExtra("joScheduleId") && getIntent().hasExtra("scheduledTime")) {
            isSchedule = getIntent().getBooleanExtra("isSchedule", false);
            scheduledTime = getIntent().getStringExtra("scheduledTime");
            if (isSchedule) {
                cancelMsg = getString(R.string.txt_want_to_cancel_s_job);
                jobScheduleId = getIntent().getStringExtra("joScheduleId");
                // For a scheduled job the detail, route and template controls are hidden and the
                // scheduled time row is shown instead.
                btnDetails.setVisibility(View.GONE);
                txtSeeMapRoute.setVisibility(View.GONE);
                txtSaveTemplate.setVisibility(View.GONE);
                viewScheduled.setVisibility(View.VISIBLE);
                relScheduled.setVisibility(View.VISIBLE);
            }
        }

        btnCancelOrder.setOnTouchListener(new TouchImageView());
        btnDetails.setOnTouchListener(new TouchImageView());
        // Must run after the extras above have been read, since it only copies the fields into the
        // views.
        setData();//show the received job data in the views
        setFont(); // font change
        txtSeeMapRoute.setOnClickListener(v -> {
            // Exceptions thrown while building the request are caught and printed, so the click
            // then has no visible effect.
            try {
                call_draw_route_api();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        /*Draft Job Save as Templete*/
        txtSaveTemplate.setOnClickListener(v-> showSaveJobTemplate());
        /*1. created code for cancel order*/
        btnCancelOrder.setOnClickListener(v-> {
           AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(R.string.app_name);
                builder.setIcon(R.mipmap.app_icon);
                builder.setMessage(cancelMsg);
                // Not cancelable, so the dialog closes only through Yes or No.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.str_yes), (dialogInterface, i) -> {
                    dialogInterface.cancel();
                    try {
                        // One confirmation dialog serves both cases; isSchedule picks
                        // cancel_schedule_job with the schedule id or cancel_job with the job id.
                        if(isSchedule){
                            call_cancel_schedule_job();
                        }else {
                            call_cancel_job();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });

                builder.setNegativeButton(getString(R.string.str_no), (dialogInterface, i) -> dialogInterface.cancel());
                AlertDialog alert = builder.create();
                alert.show();


        });
        /*2. created code for show detail*/
        btnDetails.setOnClickListener(v->{
            Intent i = new Intent(act, Dashboard.class);
            i.putExtra("jobID", jobid);
            // Status ids "2", "4" and "6" are passed on unchanged as createJob; for any other
            // status Dashboard receives only the job id.
            if(st_id.equalsIgnoreCase("2")) {
                i.putExtra("createJob","2");
            }
            else if(st_id.equalsIgnoreCase("4")) {
                i.putExtra("createJob","4");
            } else if(st_id.equalsIgnoreCase("6")) {
                i.putExtra("createJob","6");
            }
            // These flags clear the existing task, so Dashboard starts as its new root and back
            // cannot return to this screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        });
    }

    //region SAVE DRAFT JOB TEMPLETE
    private void showSaveJobTemplate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.app_icon);
        builder.setCancelable(false);
        // Both buttons get null listeners here; the positive one is rebound after show, because
        // getButton returns a button only once the dialog is shown, and a custom listener lets the
        // dialog stay open when the name is empty.
        builder.setPositiveButton(getString(R.string.txt_save),null);
        builder.setNegativeButton(getString(R.string.str_cancel),null);
        AlertDialog dialog = builder.create();
        View v = LayoutInflater.from(act).inflate(R.layout.dialog_save_template, null);
        etTlName = v.findViewById(R.id.edt_tl_name);
        CommonUtilities.setFontFamily(act, etTlName, "Roboto-Medium.ttf");
        dialog.setView(v);
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v2 -> {
            String tlName = etTlName.getText().toString();
            // A name of only spaces is rejected, but a valid name is sent untrimmed, e.g. " Weekly
            // " keeps its spaces.
            if (TextUtils.isEmpty(tlName.trim())) {
                CommonUtilities.ShowCustomToast(act, getString(R.string.val_enter_template_name));
                return;
            }
            try {
                dialog.dismiss();
                callSaveTemplate(tlName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void callSaveTemplate(String tlName) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", MCrypt.encryptStringRSA(jobid));
        params.put("tl_name", tlName);
        ServerAccess.getResponse(act, "save_job_template", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                SaveJobModel saveJobModel = new SaveJobModel().response(result);
                // On 200 the template action is hidden, so the same job cannot be saved again from
                // this screen; other codes show the server's msg text.
                if (saveJobModel.response.code == 200) {

                    txtSaveTemplate.setVisibility(View.GONE);
                    CommonUtilities.ShowCustomToast(act, saveJobModel.response.saveJobInfo.message);

                } else {
                    CommonUtilities.ShowCustomToast(act, saveJobModel.response.msg);
                }
            }

            // Request errors are ignored here and the screen stays unchanged.
            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Besides the default back handling, Dashboard is started with clearing flags and the
        // stored pref_job_details entry is removed.
        super.onBackPressed();
        Intent i = new Intent(act, Dashboard.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonUtilities.RemovePreferenceKey(act , "pref_job_details");
        startActivity(i);
    }

    /*3. To show the received data in the views*/
    public void setData(){
        txtSuccesssubTxt.setText(successmsg);
        txtDistance.setText(distance);
        // Cost is parsed as HTML, so markup in the cost extra is rendered rather than shown as
        // plain text.
        txtCost.setText(Html.fromHtml(cost));
        txtCreated.setText(created);
        txtScheduled.setText(scheduledTime);

    }
    /*4. Call cancel job api */
    public void call_cancel_job() throws Exception{
        Map<String, String> params = new HashMap<>();
        params.put("job_id", MCrypt.encryptStringRSA(jobid));
        ServerAccess.getResponse(act, "cancel_job",  params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                model = new CancelJobModel().response(result);
                // Success shows the server message, drops the pref_job_details preference and
                // returns to Dashboard as a fresh task; other codes only show msg.
                if (model.response.code == 200) {

                    CommonUtilities.ShowCustomToast(act, model.response.canceljob_info.message);
                    Intent i = new Intent(act, Dashboard.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    CommonUtilities.RemovePreferenceKey(act, "pref_job_details");
                    startActivity(i);


                } else {
                    CommonUtilities.ShowCustomToast(act, model.response.msg);

                }
            }

            @Override
            public void onError(String message) {

            }
        });

    }

    public void call_cancel_schedule_job() throws Exception{
        Map<String, String> params = new HashMap<>();
        params.put("s_id", MCrypt.encryptStringRSA(jobScheduleId));
        ServerAccess.getResponse(act, "cancel_schedule_job",  params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                modelSchdule = new CancelScheduleJobModel().response(result);
                // Same handling as call_cancel_job, but the success message comes from the
                // cancel_schedule part of the response.
                if (modelSchdule.response.code == 200) {

                    CommonUtilities.ShowCustomToast(act, modelSchdule.response.cancel_schedule.message);
                    Intent i = new Intent(act, Dashboard.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    CommonUtilities.RemovePreferenceKey(act, "pref_job_details");
                    startActivity(i);


                } else {
                    CommonUtilities.ShowCustomToast(act, modelSchdule.response.msg);

                }
            }

            @Override
            public void onError(String message) {

            }
        });

    }
    void call_draw_route_api() throws Exception {

        Map<String, String> params = new HashMap<>();
        params.put("job_id", MCrypt.encryptStringRSA(jobid));
        ServerAccess.getResponse(act, "draw_route",  params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                RouteMapModel routeMapModel = new RouteMapModel().response(result);
                if (routeMapModel.response.code == 200){
                    // The parsed route model is turned back into JSON so it can travel to
                    // MapActivity as a single String extra named mapDetails.
                    String jsonFromObject = gson.toJson(routeMapModel);
                    Intent mIntent = new Intent(act, MapActivity.class);
                    mIntent.putExtra("mapDetails", jsonFromObject);
                    startActivity(mIntent);
                }
                else{
                    // Non-200 responses show the server message in an alert and stay on this
                    // screen.
                    CommonUtilities.alertdialog(act, routeMapModel.response.msg.toString(), null);
                }

            }

            @Override
            public void onError(String error) {

            }
        });
    }
    /*5. Method to change the font*/
    private void setFont() {
        // Fonts are applied in code per view, so a new label or value view needs its own call here
        // to match.
        CommonUtilities.setFontFamily(act, txtSuccess, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblDistance, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblCost, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, lblCreated, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtDistance, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtCost, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtCreated, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtSeeMapRoute, "Roboto-Medium.ttf" );
        CommonUtilities.setFontFamily(act, txtSaveTemplate,"Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtSuccesssubTxt,"Roboto-Medium.ttf");

        CommonUtilities.setFontFamily(act, txtScheduled,"Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, lblScheduled,"Roboto-Bold.ttf");

        CommonUtilities.setFontFamily(act, txtjobID,"Roboto-Bold.ttf");

    }


    @Override
    protected void onStart() {
        // Reports the start of this screen to Google Analytics, paired with the stop report in
        // onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

           // showPopUp callback

    private CustomModel.onCreateJobListener mOnCreateJobListener = (new CustomModel.onCreateJobListener() {
        @Override
        public void showPopUp(int ids, String msg) {
            // Forwards to the private showPopUp; ids becomes the job id that the popup's OK button
            // sends to Dashboard.
            Activity_Success.this.showPopUp(ids,msg);

        }
    });
    /*This method is used for showing popup when job is saved */
    private void showPopUp(final int id, String msg) {

        // Builds a notification dialog showing msg; OK opens Dashboard with createJob set to st_id
        // and the given id, then finishes this screen, while the other button only closes the
        // dialog.
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialog_notification);

        dialog.show();

        // Stretches the dialog window to fill the screen in width and height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView txtMsg = dialog.findViewById(R.id.txtMsg);

        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);

        AppCompatTextView btnNo = dialog.findViewById(R.id.btnCancel);

        btnYes.setText("OK");

        txtMsg.setText(msg);

        CommonUtilities.setFontFamily(this, txtMsg, "Roboto-Bold.ttf");
        /*----------------Close Button-----------------------*/

        btnYes.setOnClickListener(v-> {

            dialog.dismiss();

            Intent i = new Intent(act, Dashboard.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("createJob",st_id);
            i.putExtra("jobID", id);
            startActivity(i);
            finish();

        });

        btnNo.setOnClickListener(v-> dialog.dismiss());
    }

}
