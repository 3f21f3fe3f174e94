// Stand-in for the Stripe SDK (a billing service, not rebuilt): it answers unpaid, so card and
// payment flows reach their failure branch. Only a test may switch it to paid (Stripe.paid).
package com.stripe.android;

import com.stripe.android.model.SetupIntent;

public class SetupIntentResult {
    private final SetupIntent intent;

    SetupIntentResult(SetupIntent intent) {
        this.intent = intent;
    }

    public SetupIntent getIntent() {
        return intent;
    }
}
