/*
 * Declares the Retrofit endpoints of the app's server: each method POSTs to webservice.php with a
 * request query naming the action, and the response body is turned into the given model by the
 * converter of whichever Retrofit instance creates the proxy. Callers pass prebuilt RequestBody
 * objects and must execute or enqueue the returned Call themselves.
 */
package com.melvobex.retrofit;

import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.AddCardModel;
import com.melvobex.Models.AgeRestrictedModel;
import com.melvobex.Models.ConnectStripeResponse;
import com.melvobex.Models.ETAInfos;
import com.melvobex.Models.JobCompleteModel;
import com.melvobex.Models.ReminderUploadResponse;
import com.melvobex.Models.UpdateBreakTime;
import com.melvobex.Models.UserInfo;
import com.melvobex.Models.getCardDetailsModel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiConfig {

    /**
     * The path is relative, so it is resolved against the base URL set on the Retrofit builder.
     */
    @POST("webservice.php?request=deliver_job")
    Call<JobCompleteModel> deliverJob(@Body RequestBody requestBody);

    @POST("webservice.php?request=deliver_job_to_depot")
    Call<JobCompleteModel> deliverJobToDepot(@Body RequestBody requestBody);

    @POST("webservice.php?request=collect_job")
    Call<AcceptJobModel> collectJob(@Body RequestBody requestBody);

    @POST("webservice.php?request=accept_job_from_depot")
    Call<AcceptJobModel> collectJobFromDepot(@Body RequestBody requestBody);

    @POST("webservice.php?request=upload_reminder_doc")
    Call<ReminderUploadResponse> uploadFile(@Body RequestBody requestBody);

    @POST("webservice.php?request=get_card_details")
    Call<getCardDetailsModel> getCardDetails();

    @POST("webservice.php?request=remove_stripe_account")
    Call<UserInfo> removeStripeAccount();

    @POST("webservice.php?request=add_edit_card")
    Call<AddCardModel> AddEditCard(@Body RequestBody requestBody);

    @POST("webservice.php?request=get_age_restricted_data")
    Call<AgeRestrictedModel> getAgeRestricted(@Body RequestBody requestBody);

    @POST("webservice.php?request=update_break_time")
    Call<UpdateBreakTime> updateBreakTime(@Body RequestBody requestBody);

   @POST("webservice.php?request=connect_to_stripe_account")
    Call<ConnectStripeResponse> connect_to_stripe_account(@Body RequestBody requestBody);

    @POST("webservice.php?request=get_job_eta")
    Call<ETAInfos> getJobEta(@Body RequestBody requestBody);
}
