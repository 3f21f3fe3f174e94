package com.melvobex.Config;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvobex.Dashboard;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * App-wide helpers: the plain and the private ("security") preference stores, the backend's
 * address, dialogs, toasts, fonts, keyboard, permission and location checks, and small formatters.
 */
public class CommonUtilities {
    public static final String KEY_TRACKER_ID = "tracker_id";
    public static final String google_map_key = "google_map_key";
    public static final String key_google_api_key = "google_api_key";
    public static final String packageName = "com.google.android.apps.maps";
    public static final String packageNameWaze = "com.waze";
    public static final String repeat_mode = "repeat_mode";
    public static final int is_jobaction_enabled = 1;
    /** Set while the maintenance screen is shown, so requests don't open it twice. */
    public static boolean is_maintenance = false;

    /** The one setting that points the app at its backend; the placeholder host is the default. */
    public static String getServer() {
        return System.getProperty("melvobex.server", "https://api.dispatch-service.example/");
    }

    /** Google Maps web services (Directions); the setting melvobex.maps points them elsewhere, as a run on this machine does. */
    public static String getMapsUrl() {
        return System.getProperty("melvobex.maps", "https://maps.googleapis.com/");
    }

    public static String getUrl() {
        return getServer() + "webservice.php?request=";
    }

    /** The chat's Socket.IO server; the setting melvobex.socket points it elsewhere, as a run on this machine does. */
    public static String getSocketUrl() {
        return System.getProperty("melvobex.socket", getServer());
    }

    /** The generate_token proof that the caller is this app: its package and the time, RSA-encrypted. */
    public static String securityToken() {
        try {
            return MCrypt.encryptStringRSA("com.melvobex|" + System.currentTimeMillis());
        } catch (Exception e) {
            loge("securityToken: " + e);
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    // ---- preferences ----

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("melvobex", Context.MODE_PRIVATE);
    }

    private static SharedPreferences securityPrefs(Context context) {
        return context.getSharedPreferences("melvobex_security", Context.MODE_PRIVATE);
    }

    /** Never null: "" when unset. */
    public static String getPreference(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getIntPreference(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void RemovePreferenceKey(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void RemoveALlPreference(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void setSecurityPreference(Context context, String key, String value) {
        securityPrefs(context).edit().putString(key, value).apply();
    }

    public static String getSecurityPreference(Context context, String key) {
        return securityPrefs(context).getString(key, "");
    }

    public static void setSecurityIntegerPreference(Context context, String key, Integer value) {
        if (value == null) securityPrefs(context).edit().remove(key).apply();
        else securityPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getSecurityIntegerPreference(Context context, String key) {
        return securityPrefs(context).getInt(key, 0);
    }

    // ---- logging ----

    public static void loge(String message) {
        Log.e("Melvobex", message);
    }

    public static void trackGoogleApiLogs(Context context, int apiType, String tag, String apiKey, String extra) {
        FirebaseCrashlytics.getInstance().log("google api " + apiType + " " + tag + " " + extra);
    }

    public static void trackAppsFirebase(Context context, String event, Bundle bundle) {
        FirebaseCrashlytics.getInstance().log(event + " " + bundle);
    }

    // ---- toasts and dialogs ----

    public static void ShowCustomToast(Context context, String message) {
        if (context != null && message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showVeryLongToast(Context context, String message) {
        if (context != null && message != null) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void alertdialog(Context context, String message, DialogInterface.OnClickListener ok) {
        if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) return;
        new AlertDialog.Builder(context).setTitle(R.string.app_name).setIcon(R.mipmap.app_icon).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok, ok != null ? ok : (d, w) -> d.dismiss()).show();
    }

    public static void showAlertDialog(Activity activity, String message, boolean cancelable, DialogInterface.OnClickListener positive) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setTitle(R.string.app_name).setIcon(R.mipmap.app_icon).setMessage(message)
                .setCancelable(cancelable).setPositiveButton(R.string.str_ok, positive).show();
    }

    /** A message with up to two buttons; a null label leaves that button out. Both go to the listener. */
    public static void showCommonDialog(Context context, String message, String positive, String negative,
                                        DialogInterface.OnClickListener listener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.app_name)
                .setMessage(getHtmlText(message)).setCancelable(false);
        if (positive != null) builder.setPositiveButton(positive, listener);
        if (negative != null) builder.setNegativeButton(negative, listener);
        builder.show();
    }

    public static void showInternetAlertMessage(Activity activity) {
        alertdialog(activity, activity.getString(R.string.str_pls_check_internet_connection), null);
    }

    /**
     * Mode 0 is the user's logout and asks first; mode 1 is forced by the server (code 501) and
     * only tells. Both end the session as Dashboard does when its user info is gone: the location
     * service stops, every preference is cleared and the app starts again from its launcher on a
     * cleared task, which takes a new token and opens the sign-in screen.
     */
    public static void showLogoutDialog(Activity activity, String message, int mode) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                .setIcon(R.mipmap.app_icon).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.str_ok, (d, w) -> logout(activity));
        if (mode == 0) builder.setNegativeButton(R.string.str_cancel, (d, w) -> d.dismiss());
        builder.show();
    }

    private static void logout(Activity activity) {
        activity.stopService(new Intent(activity, MyService.class));
        RemoveALlPreference(activity);
        Intent start = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(start);
        activity.finish();
    }

    // ---- system checks ----

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Registers a receiver of the app's own broadcasts, not exported to other apps (which API 34 requires saying). */
    public static void registerOwnReceiver(Context context, android.content.BroadcastReceiver receiver, android.content.IntentFilter filter) {
        if (android.os.Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(receiver, filter);
    }

    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return Dashboard.hasPermissions(context, permissions);
    }

    public static void setPermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    public static void goToAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static LocationRequest getLocationRequest() {
        return LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000).setFastestInterval(5000);
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    /** The app is in the background when none of its activities is started (AppLifecycleObserver tracks it). */
    public static boolean isAppIsInBackground(Context context) {
        return !AppLifecycleObserver.isAppInForeground;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- intents ----

    public static void navigateMapApps(Activity activity, String url, String pkg) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(pkg));
        } catch (ActivityNotFoundException e) {
            ShowCustomToast(activity, activity.getString(R.string.err_unable_to_find_app));
        }
    }

    public static void callToPhoneNum(Activity activity, String phone) {
        if (phone == null || phone.trim().isEmpty()) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
        } catch (ActivityNotFoundException e) {
            ShowCustomToast(activity, activity.getString(R.string.err_unable_to_find_app));
        }
    }

    /** Downloads the url into the public Downloads folder under the given name, with a notification. */
    public static void downloadFile(Activity activity, String url, String name, boolean showNotification) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setTitle(name)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                .setNotificationVisibility(showNotification ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                        : DownloadManager.Request.VISIBILITY_HIDDEN);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        ShowCustomToast(activity, activity.getString(R.string.str_downloading));
    }

    public static void call_update_fcm_token_api(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("token", getPreference(context, "N_T"));
        ServerAccess.getResponseContext(context, "update_fcm_token", params, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                loge("update_fcm_token: " + result);
            }

            @Override
            public void onError(String error) {
                loge("update_fcm_token: " + error);
            }
        });
    }

    // ---- text, fonts, keyboard ----

    public static void setFontFamily(Context context, TextView view, String fontFileName) {
        if (context == null || view == null) return;
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileName));
    }

    @SuppressWarnings("deprecation")
    public static Spanned getHtmlText(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }

    public static boolean emailValidator(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** At least 8 characters with an upper-case letter, a lower-case letter and a digit (R.string.val_pwd). */
    public static boolean passwordValidator(String password) {
        return password != null && password.matches("(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{8,}");
    }

    /**
     * A formatted-text mask to a regex: A is a letter, 9 a digit, X a letter or digit; any other
     * character stands for itself. "AA99 9AA" matches "DN12 3AB".
     */
    public static Pattern createFormattedTextRegexPattern(String mask) {
        StringBuilder regex = new StringBuilder();
        for (char c : mask.toCharArray()) {
            if (c == 'A') regex.append("[A-Za-z]");
            else if (c == '9') regex.append("\\d");
            else if (c == 'X') regex.append("[A-Za-z0-9]");
            else regex.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString());
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        hideKeyboard(activity, view);
    }

    public static void showoftKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboardOnDialog(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static int convertDpToPixel(int dp) {
        return Math.round(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    // ---- dates ----

    public static String formatToString(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Parses value with inPattern and returns it as a date of outPattern's precision; null if it doesn't parse. */
    public static Date convertStringDateToDateFormat(String value, String inPattern, String outPattern) {
        try {
            Date date = new SimpleDateFormat(inPattern, Locale.getDefault()).parse(value);
            SimpleDateFormat out = new SimpleDateFormat(outPattern, Locale.getDefault());
            return out.parse(out.format(date));
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** "dd-MM-yyyy" as the screen shows it to "yyyy-MM-dd" as the server takes it. */
    public static String convertDate(String date) {
        try {
            return formatToString("yyyy-MM-dd", new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Now, in an ISO pattern that ends in XXX: the offset reads "+05:30", or "Z" in UTC. Pattern
     * letter X needs API 24, so older devices write the offset out in the same form.
     */
    public static String formatNowWithOffset(String pattern) {
        Date now = new Date();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(now);
        }
        int offsetMin = TimeZone.getDefault().getOffset(now.getTime()) / 60000;
        return new SimpleDateFormat(pattern.replace("XXX", ""), Locale.getDefault()).format(now) + (offsetMin == 0 ? "Z"
                : String.format(Locale.US, "%c%02d:%02d", offsetMin < 0 ? '-' : '+',
                Math.abs(offsetMin) / 60, Math.abs(offsetMin) % 60));
    }

    /** A chat time: the time of day for today, else the date and time. */
    public static String getFormattedDateChat(Context context, long millis) {
        int flags = DateUtils.isToday(millis) ? DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH;
        return DateUtils.formatDateTime(context, millis, flags);
    }

    // ---- jobs and maps ----

    /** "2" (delivery) once the job is collected (status 6, or 23 from a depot), else "1" (collection). */
    public static String getOtpType(JobAvailableList.response.joblist_info model, String jobStatus) {
        return "6".equals(jobStatus) || "23".equals(jobStatus) ? "2" : "1";
    }

    /** Decodes a Google encoded polyline. */
    public static ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length(), lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    /** A click listener that ignores a second click within a second of the first. */
    public abstract static class OnSingleClickListener implements View.OnClickListener {
        private long lastClick;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (lastClick != 0 && now - lastClick < 1000) return;
            lastClick = now;
            onSingleClick(v);
        }
    }
}
