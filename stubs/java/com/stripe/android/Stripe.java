// Stand-in for the Stripe SDK (a billing service, not rebuilt): it answers unpaid, so card and
// payment flows reach their failure branch. Only a test may switch it to paid (Stripe.paid).
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;

import java.lang.reflect.Method;
import java.util.UUID;

public class Stripe {
    static final int SETUP_REQUEST_CODE = 50001;
    static final int PAYMENT_REQUEST_CODE = 50000;
    /** Set by tests only. */
    static boolean paid;

    public Stripe(Context context, String publishableKey) {
    }

    public Stripe(Context context, String publishableKey, String stripeAccountId) {
    }

    /**
     * No request reaches Stripe here: unless the test flag paid is set, every card gets onError
     * with a decline message, on the main thread.
     */
    public void createPaymentMethod(PaymentMethodCreateParams params, ApiResultCallback<PaymentMethod> callback) {
        main(() -> {
            if (paid) callback.onSuccess(new PaymentMethod(params));
            else callback.onError(new Exception("Your card was declined."));
        });
    }

    /**
     * The real SDK shows its confirmation flow; this stub calls onActivityResult with RESULT_OK at
     * once, and onSetupResult then reports Succeeded only when paid is set.
     */
    public void confirmSetupIntent(Fragment fragment, ConfirmSetupIntentParams params) {
        main(() -> fragment.onActivityResult(SETUP_REQUEST_CODE, Activity.RESULT_OK, new Intent()));
    }

    public void confirmSetupIntent(ComponentActivity activity, ConfirmSetupIntentParams params) {
        main(() -> deliver(activity, SETUP_REQUEST_CODE));
    }

    public void handleNextActionForPayment(ComponentActivity activity, String clientSecret) {
        main(() -> deliver(activity, PAYMENT_REQUEST_CODE));
    }

    public boolean onSetupResult(int requestCode, Intent data, ApiResultCallback<SetupIntentResult> callback) {
        if (requestCode != SETUP_REQUEST_CODE) return false;
        callback.onSuccess(new SetupIntentResult(new SetupIntent(status())));
        return true;
    }

    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE) return false;
        callback.onSuccess(new PaymentIntentResult(new PaymentIntent("pi_" + UUID.randomUUID(), status())));
        return true;
    }

    private static StripeIntent.Status status() {
        return paid ? StripeIntent.Status.Succeeded : StripeIntent.Status.RequiresPaymentMethod;
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Hands the result to the activity, as Stripe's own confirmation screen does when it closes. */
    private static void deliver(Activity activity, int requestCode) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, requestCode, Activity.RESULT_OK, new Intent());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
