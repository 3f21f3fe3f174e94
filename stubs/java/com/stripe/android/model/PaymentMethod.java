// Stand-in for the Stripe SDK (a billing service, not rebuilt): it answers unpaid, so card and
// payment flows reach their failure branch. Only a test may switch it to paid (Stripe.paid).
package com.stripe.android.model;

public class PaymentMethod {
    public final String id;

    public PaymentMethod(String id) {
        this.id = id;
    }

    /**
     * A new card's payment method. Its id ends with the card number's first digit (its brand) and
     * last four digits: the replacement backend, which can't ask Stripe for the card, shows the
     * card by them.
     */
    public PaymentMethod(PaymentMethodCreateParams params) {
        this("pm_" + java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 20)
                + params.card.number.charAt(0) + params.card.number.substring(params.card.number.length() - 4));
    }
}
