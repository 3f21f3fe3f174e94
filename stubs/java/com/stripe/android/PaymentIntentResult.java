// Stand-in for the Stripe SDK (a billing service, not rebuilt): it answers unpaid, so card and
// payment flows reach their failure branch. Only a test may switch it to paid (Stripe.paid).
package com.stripe.android;

import com.stripe.android.model.PaymentIntent;

public class PaymentIntentResult {
    private final PaymentIntent intent;

    PaymentIntentResult(PaymentIntent intent) {
        this.intent = intent;
    }

    public PaymentIntent getIntent() {
        return intent;
    }
}
