// Stand-in for the Stripe SDK (a billing service, not rebuilt): it answers unpaid, so card and
// payment flows reach their failure branch. Only a test may switch it to paid (Stripe.paid).
package com.stripe.android.model;

public class CardParams {
    final String number, cvc;
    final int expMonth, expYear;
    private String name;

    public CardParams(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
