/*
 * Builds Retrofit instances over one static OkHttpClient.Builder whose interceptor adds device,
 * app, session and location headers to every request. getRetrofit configures a single shared
 * logging interceptor, appends it once, stores the application context that the header interceptor
 * reads, then builds a fresh client and a Retrofit with the server URL from CommonUtilities and a
 * Gson converter. Header values are read from preferences and MyService.lat/lon each time a
 * request is sent, not when the client is built.
 */
package com.melvobex.retrofit;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.MyService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppConfig {
    /**
     * Both timeouts are in minutes: three for writes and two for reads.
     */
    private static final long WRITE_TIMEOUT_MIN = 3L;
    private static final long READ_TIMEOUT_MIN = 2L;
    /**
     * Kept static as one instance, so the contains check in getRetrofit recognises it on later
     * calls.
     */
    private static HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
    private static Context mContext;
    /**
     * A static builder shared by every getRetrofit call. Its interceptor reads mContext on each
     * request, so headers come from the application context of the Activity passed most recently.
     */
    public static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .readTimeout(READ_TIMEOUT_MIN, TimeUnit.MINUTES)
            .retryOnConnectionFailure(false)
            .connectTimeout(0, TimeUnit.MINUTES) //Never timeout
            .writeTimeout(WRITE_TIMEOUT_MIN, TimeUnit.MINUTES)
            .addInterceptor
                    (new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // addHeader appends rather than replaces, so a request already
                            // carrying one of these names sends both values.
                            Request original = chain.request();

                            // Request customization: add request headers
                            Request request = original.newBuilder()
                                    .addHeader("d-nm", Build.MODEL)
                                    .addHeader("os-v", Build.VERSION.RELEASE)
                                    .addHeader("app-v", "1.83")
                                    .addHeader("d-type", "2")
                                    .addHeader("app-type", "d")
                                    .addHeader("app-package-name", "com.melvobex")
                                    .addHeader("company-id", CommonUtilities.getPreference(mContext, "C_I"))
                                    .addHeader("udid", CommonUtilities.getDeviceId(mContext))
                                    .addHeader("s-token", CommonUtilities.getPreference(mContext, "S_T"))
                                    .addHeader("token", "" + CommonUtilities.getPreference(mContext, "N_T"))
                                    .addHeader("user-id", CommonUtilities.getPreference(mContext, "U_I"))
                                    .addHeader("dl-lat", String.valueOf(MyService.lat))
                                    .addHeader("dl-long", String.valueOf(MyService.lon))
                                    .build();

                            Log.e("APIConfig", "Headers :------ " + httpClient.toString());
                            // This interceptor is registered before the logging one is appended,
                            // so the logger sees the request with these headers added.
                            return chain.proceed(request);
                        }
                    });

    public static Retrofit getRetrofit(Activity context) {

        // set your desired log level
        interceptor.level(HttpLoggingInterceptor.Level.BASIC);
        // keep session tokens out of the logs
        interceptor.redactHeader("s-token");
        // At BASIC level OkHttp logs only request and response lines, so this redaction takes
        // effect only if the level is raised to HEADERS or BODY.
        interceptor.redactHeader("token");
        // add logging as last interceptor, only once
        if (!httpClient.interceptors().contains(interceptor)) {
            // interceptors() is the builder's live list, so this addition applies to every client
            // built afterwards.
            httpClient.interceptors().add(interceptor);
        }
        // Set before build, and held as the application context rather than the Activity itself.
        mContext = context.getApplicationContext();
        // Each call builds a new client and reads the base URL again, so a changed server address
        // applies from the next getRetrofit call.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(CommonUtilities.getServer())
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create());

        return builder.build();
    }
}
