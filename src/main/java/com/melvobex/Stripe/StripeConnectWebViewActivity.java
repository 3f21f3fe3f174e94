/*
 * Runs the Stripe connect flow inside a WebView. onCreate loads the authorisation url from the
 * user record saved under U_Info and routes every navigation through onUrl. onUrl lets ordinary
 * pages load and stops on a redirect that carries code or error. A code is posted as a multipart
 * form to connect_to_stripe_account, and the activity ends only from that call's callback.
 */
package com.melvobex.Stripe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.ConnectStripeResponse;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import com.melvobex.retrofit.ApiConfig;
import com.melvobex.retrofit.AppConfig;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Connects the driver's Stripe account: opens the account's stripe_auth_url, and when Stripe
 * redirects back with an authorisation code, hands the code to connect_to_stripe_account. A
 * connected account returns RESULT_OK with data; anything else returns RESULT_CANCELED.
 */
public class StripeConnectWebViewActivity extends AppCompatActivity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_connect);
        findViewById(R.id.backImage).setOnClickListener(v -> finish());
        WebView webview = findViewById(R.id.webview);
        // JavaScript is switched on for every page this WebView loads, which is why onCreate
        // carries the SetJavaScriptEnabled lint suppression.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading that url itself; false lets
                // Stripe's pages load as usual.
                return onUrl(request.getUrl());
            }
        });
        // The url comes from the saved U_Info JSON, so this screen expects a signed-in user whose
        // stored record holds stripe_auth_url.
        UserInfo userInfo = new UserInfo().response(CommonUtilities.getPreference(this, "U_Info"));
        webview.loadUrl(userInfo.response.user_info.stripe_auth_url);
    }

    /** True when the url is Stripe's redirect, which this screen handles instead of loading it. */
    boolean onUrl(Uri url) {
        String code = url.getQueryParameter("code");
        // A redirect such as ...?code=ac_1 goes on to the post, ...?error=access_denied cancels,
        // and a url with neither parameter is an ordinary page.
        if (code == null && url.getQueryParameter("error") == null) return false;
        if (code == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        // The form carries a single field, code, holding the value Stripe returned.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("code", code).build();
        AppConfig.getRetrofit(this).create(ApiConfig.class).connect_to_stripe_account(body).enqueue(new Callback<ConnectStripeResponse>() {
            @Override
            public void onResponse(Call<ConnectStripeResponse> call, Response<ConnectStripeResponse> response) {
                ConnectStripeResponse result = response.body();
                // Both checks must pass: an HTTP 200 whose body reports a code other than 200
                // still counts as not connected.
                boolean connected = response.isSuccessful() && result != null && result.response != null && result.response.code == 200;
                // The server's message is shown only when a body came back; an HTTP failure with
                // no body closes the screen silently.
                if (!connected && result != null && result.response != null) {
                    CommonUtilities.ShowCustomToast(StripeConnectWebViewActivity.this, result.response.msg);
                }
                // A connected result carries an empty Intent, so the caller receives non-null
                // data; a failure carries none.
                setResult(connected ? Activity.RESULT_OK : Activity.RESULT_CANCELED, connected ? new Intent() : null);
                finish();
            }

            @Override
            public void onFailure(Call<ConnectStripeResponse> call, Throwable t) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // Returns at once, before the reply, so the redirect page never loads while the request
        // runs.
        return true;
    }
}
