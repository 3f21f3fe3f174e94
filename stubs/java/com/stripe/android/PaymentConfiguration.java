// Stand-in for the Stripe SDK (a billing service, not rebuilt): it answers unpaid, so card and
// payment flows reach their failure branch. Only a test may switch it to paid (Stripe.paid).
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    private static PaymentConfiguration instance;
    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    public static PaymentConfiguration getInstance(Context context) {
        if (instance == null) throw new IllegalStateException("PaymentConfiguration was not initialized");
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
