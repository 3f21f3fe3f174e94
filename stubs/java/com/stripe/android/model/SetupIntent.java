// Stand-in for the Stripe SDK (a billing service, not rebuilt): it answers unpaid, so card and
// payment flows reach their failure branch. Only a test may switch it to paid (Stripe.paid).
package com.stripe.android.model;

public class SetupIntent implements StripeIntent {
    private final Status status;

    public SetupIntent(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public boolean requiresConfirmation() {
        return status == Status.RequiresConfirmation;
    }
}
