package com.stripe.android;

/** Tests only: lets the billing stand-in answer paid, as a real card would be charged. */
public class StripeAccount {
    public static void pays(boolean paid) {
        Stripe.paid = paid;
    }
}
