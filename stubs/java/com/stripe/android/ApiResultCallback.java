// Stand-in for the Stripe SDK (a billing service, not rebuilt): it answers unpaid, so card and
// payment flows reach their failure branch. Only a test may switch it to paid (Stripe.paid).
package com.stripe.android;

public interface ApiResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
