/*
 * Sends form-encoded POST requests through Volley to CommonUtilities.getUrl() followed by a method
 * name. getResponse and getResponseChat build a StringRequest whose getParams adds company_id and
 * whose getHeaders adds the app headers. They pass it to call_webService, which queues it on the
 * shared requestQueue or, when offline, shows a retry prompt. Their response listener dismisses
 * the progress dialog, reads response.code and branches: 501 shows a logout dialog, 401 sets
 * CommonUtilities.is_maintenance and opens Maintenance_Activity, and anything else goes to
 * VolleyCallback.onSuccess. getResponseContext is a plainer path with no dialogs or code handling,
 * on its own queue through call_webService1.
 */
package com.melvobex.Config;

import static com.melvobex.Config.CommonUtilities.loge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvobex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerAccess {

    /**
     * Created lazily by call_webService on the first connected call and reused for every later
     * request from getResponse and getResponseChat; being public and static, any code can share
     * it.
     */
    public static RequestQueue requestQueue;
    /**
     * Separate queue used only by call_webService1 and created lazily in the same way, so
     * getResponseContext traffic never goes through requestQueue.
     */
    static RequestQueue requestQueueCall;
    /**
     * Static and shared by both response listeners; each onResponse sets it from response.code
     * before reading it, and 0 marks a body whose code could not be read.
     */
    static int responseCode;

    /**
     * Posts to method with a progress dialog that belongs to this call; show_dialog only decides
     * whether that dialog is shown. The caller's params map is changed in place, because
     * company_id is put into it when Volley asks for the body, so it must be mutable. context must
     * be an Activity because the result handling shows dialogs and starts Maintenance_Activity on
     * it. The request is not sent here but handed to call_webService.
     */
    public static void getResponse(final Activity context, final String method, final Map<String, String> params, boolean show_dialog, final VolleyCallback callback) {

        // A fresh Dialog on each call, so every request dismisses only its own progress indicator.
        final Dialog dialog = new Dialog(context);

        // The skip_jobs method is kept out of logcat but is still recorded by CrashlyticsLog on
        // the next line.
        if (!method.equals("skip_jobs"))
            loge("Method :>>>>> " + CommonUtilities.getUrl() + method);
        CrashlyticsLog("Method :>>>>> " + method);

        if (show_dialog) {
            try {
                // Showing is skipped on a finishing Activity; any exception from show is printed
                // and the request is still built and sent.
                if (!dialog.isShowing() && !context.isFinishing()) {
                    dialog.setCancelable(false);
                    dialog.show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The endpoint is getUrl() and method joined with no separator added between them.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CommonUtilities.getUrl() + method,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!method.equals("skip_jobs"))
                            loge("response>>> " + response);

                        CrashlyticsLog("response>>> " + response);
                        // The dismiss call is wrapped so that an exception from it cannot stop the
                        // response handling that follows.
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only a body whose trimmed text begins with "{" is parsed; any other
                        // body, such as an HTML page, goes to the generic alert in the else
                        // branch.
                        if (response.trim().startsWith("{")) {

                            // Malformed JSON, or a missing response object or code, sets
                            // responseCode to 0, which falls to the success branch: a body of {}
                            // reaches callback.onSuccess unchanged.
                            try {
                                JSONObject jsonObjectResponse = new JSONObject(response);
                                JSONObject jsonObject = jsonObjectResponse.getJSONObject("response");

                                responseCode = jsonObject.getInt("code");
                            } catch (JSONException e) {
                                responseCode = 0;
                                e.printStackTrace();
                            }

                            // For 501 the body is parsed again for response.msg and handed to
                            // showLogoutDialog, and callback is not called; if msg is missing, the
                            // exception is printed and nothing is shown.
                            if (responseCode == 501) {

                                try {
                                    JSONObject jsonObjectResponse = new JSONObject(response);
                                    JSONObject jsonObject = jsonObjectResponse.getJSONObject("response");
                                    String message = jsonObject.getString("msg");

                                    CommonUtilities.showLogoutDialog(context, message,1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (responseCode == 401) {
                                // The maintenance flag is set before the activity check, so it
                                // becomes true even when Maintenance_Activity.thisActivity blocks
                                // the launch; callback is not called for 401.
                                CommonUtilities.is_maintenance = true;
                                if (!Maintenance_Activity.thisActivity) {
                                    Intent intent = new Intent(context, Maintenance_Activity.class);
                                    try {
                                        JSONObject jsonObjectResponse = new JSONObject(response);
                                        JSONObject jsonObject = jsonObjectResponse.getJSONObject("response");
                                        // msg is read before the flags and startActivity, so a
                                        // body without response.msg throws here and the activity
                                        // is not started.
                                        intent.putExtra("msg", jsonObject.getString("msg"));
                                        // NEW_TASK together with CLEAR_TASK replaces the whole
                                        // task with Maintenance_Activity, so back navigation
                                        // cannot return to the screen that made the request.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Any code other than 501 and 401, including the 0 fallback,
                                // clears the maintenance flag and passes the raw body text.
                                CommonUtilities.is_maintenance = false;
                                callback.onSuccess(response.toString());
                            }
                        } else {
                            // A non-JSON body ends here: callback is not called, and for skip_jobs
                            // nothing at all is shown.
                            if (!method.equals("skip_jobs")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.app_name);
                                builder.setIcon(R.mipmap.app_icon);

                                builder.setMessage(R.string.str_something_went_wrong);

                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog alertDialog = builder.create();


                                // The alert is built even when the Activity is finishing, but it
                                // is shown only while the Activity is alive.
                                if (!context.isFinishing()) {

                                    alertDialog.show();

                                }
                            }

                        }

                    }
                }

                , new Response.ErrorListener() {
            //If got volley connection error

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network errors, timeouts after the retry policy is spent and non-2xx HTTP
                // statuses all arrive here, so the 401 and 501 branches above react only to
                // response.code inside a successful body. The progress dialog is dismissed only
                // while the Activity is still alive.
                if (dialog != null && dialog.isShowing() && context != null && !context.isFinishing()) {
                    dialog.dismiss();
                }

                // callback is not called on this path; this alert is the only report of the
                // failure, and skip_jobs gets none.
                if (!method.equals("skip_jobs")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.app_name);
                    builder.setIcon(R.mipmap.app_icon);

                    builder.setMessage(R.string.str_something_went_wrong);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();

                    if (!context.isFinishing()) {
                        alertDialog.show();
                    }

                }
            }


        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley may call getParams more than once, for example on a retry; put
                // overwrites, so only one company_id is ever sent, read from preference C_I at
                // send time rather than when getResponse was called.
                params.put("company_id", CommonUtilities.getPreference(context, "C_I"));


                // Only key names are logged, never the values.
                if (!method.equals("skip_jobs"))
                    loge("params>>> " + params.keySet().toString());

                CrashlyticsLog("params>>> " + params.keySet().toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are rebuilt on every call, so the preference values are read fresh
                // each time Volley asks for them.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("d-nm", Build.MODEL);
                headers.put("os-v", Build.VERSION.RELEASE);
                // app-v, d-type, app-type and app-package-name are fixed literals that are
                // repeated in getResponseChat and getResponseContext, so a change must be made in
                // all three places.
                headers.put("app-v", "1.83");
                headers.put("d-type", "2");
                headers.put("app-type", "d");
                headers.put("udid", CommonUtilities.getDeviceId(context));
                headers.put("s-token", CommonUtilities.getPreference(context, "S_T"));
                // Appending "" turns a null N_T preference into the text "null"; s-token above
                // gets no such conversion.
                headers.put("token", CommonUtilities.getPreference(context, "N_T") + "");
                headers.put("app-package-name", "com.melvobex");
                // Latitude and longitude are taken from the static fields on MyService at the
                // moment the headers are built.
                headers.put("dl-lat", String.valueOf(MyService.lat));
                headers.put("dl-long", String.valueOf(MyService.lon));

                // With no stored U_I (null or empty), user-id is "0" and company-id is empty;
                // otherwise both come from the stored preferences.
                if (CommonUtilities.getPreference(context, "U_I") != null && !CommonUtilities.getPreference(context, "U_I").equals("")) {
                    headers.put("user-id", CommonUtilities.getPreference(context, "U_I"));
                    headers.put("company-id", CommonUtilities.getPreference(context, "C_I"));

                } else {
                    headers.put("user-id", "0");
                    headers.put("company-id", "");

                }

                // tokens are kept out of the logs
                Map<String, String> loggedHeaders = new HashMap<String, String>(headers);
                loggedHeaders.remove("s-token");
                loggedHeaders.remove("token");

                if (!method.equals("skip_jobs"))
                    loge("headers>>> " + loggedHeaders.toString());

                CrashlyticsLog("headers>>> " + loggedHeaders.toString());
                // The unfiltered map is what gets sent; loggedHeaders exists only for the two log
                // calls.
                return headers;
            }
        };

        // Responses are neither stored in nor served from Volley's cache, so every call reaches
        // the server.
        stringRequest.setShouldCache(false);
        // The progress dialog is passed along so that call_webService can close it when there is
        // no connection.
        call_webService(context, stringRequest, dialog, method, callback);
    }

    /**
     * Follows the same flow and the same response-code branches as getResponse, but the progress
     * dialog is supplied by the caller and may be null. With null, show_dialog has no effect and
     * no dismissal is attempted anywhere. params is changed in place exactly as in getResponse.
     */
    public static void getResponseChat(final Activity context, final String method, final Map<String, String> params, boolean show_dialog, final Dialog dialog1, final VolleyCallback callback) {


        if (!method.equals("skip_jobs"))
            loge("Method :>>>>> " + CommonUtilities.getUrl() + method);

        CrashlyticsLog("Method :>>>>> " + method);
        if (show_dialog) {
            try {
                // Unlike getResponse, this checks for null because dialog1 comes from the caller.
                if (dialog1 != null && !dialog1.isShowing() && !context.isFinishing()) {
                    dialog1.setCancelable(false);
                    dialog1.show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CommonUtilities.getUrl() + method,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!method.equals("skip_jobs"))
                            loge("response>>> " + response);

                        CrashlyticsLog("response>>> " + response);

                        try {
                            if (dialog1 != null && dialog1.isShowing()) {

                                dialog1.dismiss();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // Parsing and branching from here on match getResponse: 501 leads to the
                        // logout dialog, 401 to maintenance, and any other code, including 0, to
                        // onSuccess.
                        if (response.trim().startsWith("{")) {

                            try {
                                JSONObject jsonObjectResponse = new JSONObject(response);
                                JSONObject jsonObject = jsonObjectResponse.getJSONObject("response");
                                responseCode = jsonObject.getInt("code");
                            } catch (JSONException e) {
                                responseCode = 0;
                                e.printStackTrace();
                            }

                            if (responseCode == 501) {

                                try {
                                    JSONObject jsonObjectResponse = new JSONObject(response);
                                    JSONObject jsonObject = jsonObjectResponse.getJSONObject("response");
                                    String message = jsonObject.getString("msg");

                                    CommonUtilities.showLogoutDialog(context, message,1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (responseCode == 401) {
                                // Set before the thisActivity check, as in getResponse, so the
                                // flag is true even when no new activity starts.
                                CommonUtilities.is_maintenance = true;
                                if (!Maintenance_Activity.thisActivity) {
                                    Intent intent = new Intent(context, Maintenance_Activity.class);
                                    try {
                                        JSONObject jsonObjectResponse = new JSONObject(response);
                                        JSONObject jsonObject = jsonObjectResponse.getJSONObject("response");
                                        intent.putExtra("msg", jsonObject.getString("msg"));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                CommonUtilities.is_maintenance = false;
                                callback.onSuccess(response.toString());
                            }
                        } else {
                            if (!method.equals("skip_jobs")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.app_name);
                                builder.setIcon(R.mipmap.app_icon);

                                builder.setMessage(R.string.str_something_went_wrong);


                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                    }
                                });

                                AlertDialog alertDialog = builder.create();

                                if (!context.isFinishing()) {
                                    alertDialog.show();
                                }
                            }
                        }

                    }
                }

                , new Response.ErrorListener() {
            //If got volley connection error

            @Override
            public void onErrorResponse(VolleyError error) {
                // The caller's dialog is closed only while the Activity is still alive; callback
                // is not called on this path either.
                if (dialog1 != null && dialog1.isShowing() && context != null && !context.isFinishing()) {

                    dialog1.dismiss();
                }


                if (!method.equals("skip_jobs")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.app_name);
                    builder.setIcon(R.mipmap.app_icon);

                    builder.setMessage(R.string.str_something_went_wrong);

                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();

                    if (!context.isFinishing()) {
                        alertDialog.show();
                    }

                }
            }


        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Overwrites company_id in the caller's map on every call, with the value from
                // preference C_I at send time.
                params.put("company_id", CommonUtilities.getPreference(context, "C_I"));

                if (!method.equals("skip_jobs"))
                    loge("params>>> " + params.keySet().toString());

                CrashlyticsLog("params>>> " + params.keySet().toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("d-nm", Build.MODEL);
                headers.put("os-v", Build.VERSION.RELEASE);
                headers.put("app-v", "1.83");
                headers.put("d-type", "2");
                headers.put("app-type", "d");
                headers.put("udid", CommonUtilities.getDeviceId(context));
                headers.put("s-token", CommonUtilities.getPreference(context, "S_T"));
                headers.put("token", CommonUtilities.getPreference(context, "N_T") + "");
                headers.put("app-package-name", "com.melvobex");
                headers.put("dl-lat", String.valueOf(MyService.lat));
                headers.put("dl-long", String.valueOf(MyService.lon));

                // The same user-id and company-id fallback as in getResponse: "0" and empty when
                // U_I is null or empty.
                if (CommonUtilities.getPreference(context, "U_I") != null && !CommonUtilities.getPreference(context, "U_I").equals("")) {
                    headers.put("user-id", CommonUtilities.getPreference(context, "U_I"));
                    headers.put("company-id", CommonUtilities.getPreference(context, "C_I"));

                } else {
                    headers.put("user-id", "0");
                    headers.put("company-id", "");

                }

                // tokens are kept out of the logs
                Map<String, String> loggedHeaders = new HashMap<String, String>(headers);
                loggedHeaders.remove("s-token");
                loggedHeaders.remove("token");

                if (!method.equals("skip_jobs"))
                    loge("headers>>> " + loggedHeaders.toString());

                CrashlyticsLog("headers>>> " + loggedHeaders.toString());
                return headers;
            }
        };

        stringRequest.setShouldCache(false);
        // dialog1 goes on to call_webService, which dismisses it when offline.
        call_webService(context, stringRequest, dialog1, method, callback);
    }

    /**
     * Adds a breadcrumb to the next Crashlytics report. Callers pass full responses and param
     * names, and only the two token headers are left out.
     */
    public static void CrashlyticsLog(String message) {
        FirebaseCrashlytics.getInstance().log(message);


    }


    /**
     * Appends fileContents to a file directly under /sdcard/, creating the file if it is absent;
     * the true flag keeps earlier content. The bytes use the platform default charset. Any failure
     * is swallowed, and only its cause, which may be null, is printed.
     */
    public static void writeStringAsFile(final String fileContents, String fileName) {
        try {
            FileOutputStream out = new FileOutputStream(new File("/sdcard/" + fileName), true);
            out.write(fileContents.getBytes());
            out.close();
        } catch (Exception e) {
            System.out.println(e.getCause());
        }
    }

    /**
     * onSuccess receives the raw body text, unparsed. In this class onError is called only from
     * call_webService's offline prompt, with the connection message.
     */
    public interface VolleyCallback {
        void onSuccess(String result);//call back for success for get the response

        void onError(String result);//call back for error
    }

    /**
     * Queues stringRequest when CommonUtilities.isConnectingToInternet reports a connection.
     * Otherwise it closes dialog and shows a one-button prompt whose press checks again and then
     * either retries through this same method or reports onError. When method is not skip_jobs,
     * context must be an Activity because of the cast before the prompt is shown.
     */
    public static void call_webService(final Context context, final StringRequest stringRequest, final Dialog dialog, String method, final VolleyCallback callback) {

        // A 90-second starting timeout with Volley's default retry count (1) and backoff
        // multiplier (1): the first attempt waits 90000 ms and the retry waits 90000 + 90000 × 1 =
        // 180000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(90000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        if (CommonUtilities.isConnectingToInternet(context)) {
            try {
                // Sets TLSSocketFactory as the static default for HttpsURLConnection on every
                // connected call, before the request is queued, so it applies to later HTTPS
                // connections elsewhere in the process as well.
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            } catch (KeyManagementException e) {
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Created from the first caller's context; later calls reuse this queue whatever
            // context they pass.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            stringRequest.setRetryPolicy(policy);
            requestQueue.add(stringRequest);
        } else {

            // Offline: the progress dialog is closed first because the request is not being sent.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The confirmation layout is used as a notice here: btnNo is hidden, so btnYes is the
            // only action.
            final Dialog confirmDialog = new Dialog(context);
            confirmDialog.setContentView(R.layout.confirmation_dialog);
            TextView txtMsg = confirmDialog.findViewById(R.id.txtMsg);
            AppCompatTextView btnYes = confirmDialog.findViewById(R.id.btnYes);
            AppCompatTextView btnNo = confirmDialog.findViewById(R.id.btnNo);

            CommonUtilities.setFontFamily(context, txtMsg, "Roboto-Bold.ttf");

            txtMsg.setText(R.string.str_pls_check_internet_connection);

            btnYes.setText(context.getResources().getString(R.string.str_ok_i_got_it));

            // TouchImageView darkens btnYes's background while it is pressed.
            btnYes.setOnTouchListener(new TouchImageView());

            btnNo.setVisibility(View.GONE);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();

                    // Connectivity is checked again before recursing, so the recursive call takes
                    // the queuing branch unless the connection drops between the two checks. When
                    // the device is still offline the caller gets onError instead of a second
                    // prompt, and the progress dialog is not shown again.
                    if (CommonUtilities.isConnectingToInternet(context)) {
                        call_webService(context, stringRequest, dialog, method, callback);

                    } else {
                        callback.onError(context.getString(R.string.str_pls_check_internet_connection));
                    }

                }
            });

            // For skip_jobs the prompt never appears, so neither a retry nor onError follows and
            // the request is not sent.
            if (!method.equals("skip_jobs")) {
                if (!((Activity) context).isFinishing()) {
                    confirmDialog.show();
                }


            }
        }
    }

    /**
     * A lighter POST for callers that hold only a Context. It has no progress dialog, adds no
     * company_id to params, does no response.code handling and no connectivity check. Every
     * successful body goes straight to callback.onSuccess, while a Volley error produces no
     * callback, dialog or log line. It uses requestQueueCall through call_webService1 rather than
     * requestQueue.
     */
    public static void getResponseContext(final Context context, final String method, final Map<String, String> params, final VolleyCallback callback) {

        // Logs only the method, without the base URL, and does so even for skip_jobs; nothing from
        // this path goes to Crashlytics.
        loge("Method :>>>>> " + method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CommonUtilities.getUrl() + method,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // onSuccess runs before the body is logged, so an exception thrown by the
                        // callback skips the log line.
                        callback.onSuccess(response);
                        loge("response>>> " + response);

                    }
                }

                , new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

            }


        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Only the key names are logged, under a prefix of their own; the map is returned
                // exactly as passed.
                loge("context params>>> " + params.keySet().toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same header set as getResponse, including both tokens, but nothing is logged
                // here, so no filtered copy is made.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("d-nm", Build.MODEL);
                headers.put("os-v", Build.VERSION.RELEASE);
                headers.put("app-v", "1.83");
                headers.put("d-type", "2");
                headers.put("app-type", "d");
                headers.put("app-package-name", "com.melvobex");
                headers.put("udid", CommonUtilities.getDeviceId(context));
                headers.put("s-token", CommonUtilities.getPreference(context, "S_T"));
                headers.put("token", CommonUtilities.getPreference(context, "N_T") + "");
                if (CommonUtilities.getPreference(context, "U_I") != null && !CommonUtilities.getPreference(context, "U_I").equals("")) {
                    headers.put("user-id", CommonUtilities.getPreference(context, "U_I"));
                    headers.put("company-id", CommonUtilities.getPreference(context, "C_I"));

                } else {
                    headers.put("user-id", "0");
                    headers.put("company-id", "");

                }
                headers.put("dl-lat", String.valueOf(MyService.lat));
                headers.put("dl-long", String.valueOf(MyService.lon));
                return headers;
            }
        };

        // Goes straight to call_webService1, which queues the request without checking
        // connectivity first.
        call_webService1(context, stringRequest);
    }

    public static void call_webService1(final Context context, final StringRequest stringRequest1) {

        // A 20-second starting timeout, 2 retries and the default backoff multiplier of 1:
        // attempts wait 20000, 40000 and then 80000 ms, three attempts in all before the error
        // listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(20000,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        try {
            // Sets the same process-wide default SSL socket factory as call_webService does.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
        } catch (KeyManagementException e) {
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Created once from the first context passed in and reused for every later call.
        if (requestQueueCall == null) {
            requestQueueCall = Volley.newRequestQueue(context);
        }

        stringRequest1.setRetryPolicy(policy);
        requestQueueCall.add(stringRequest1);
    }

}
