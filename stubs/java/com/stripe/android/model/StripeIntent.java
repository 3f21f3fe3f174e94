// Stand-in for the Stripe SDK (a billing service, not rebuilt): it answers unpaid, so card and
// payment flows reach their failure branch. Only a test may switch it to paid (Stripe.paid).
package com.stripe.android.model;

public interface StripeIntent {
    Status getStatus();

    enum Status {Succeeded, RequiresPaymentMethod, RequiresConfirmation, RequiresAction, Processing, Canceled}
}
