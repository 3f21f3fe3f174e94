/*
 * Tests the driver's money screens opened from the drawer: adding a card, wages, the cash balance
 * and sharing the referral code. Card tests type into the card form and check the result through
 * the field error, the latest toast and the driver 101 record. StripeAccount.pays decides whether
 * a card goes through; it is static, so a test that turns it on has to turn it off.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The driver's money: the card on file, wages, cash collected, and the referral code. */
public class MoneyTest extends AppRun {
    /**
     * Fills all four card fields and taps add; this number passes the form's own check, unlike the
     * one typed in the first test.
     */
    private void enterCard() {
        type(R.id.edtCardHolderName, "Alex Morgan");
        type(R.id.card_number_edit_text, "4242 4242 4242 4242");
        type(R.id.expiry_date_edit_text, "12/30");
        type(R.id.cvc_edit_text, "123");
        tap(R.id.btnAddCard);
    }

    @Test
    public void aCardTheStandInDeclinesIsNotSavedAndTheScreenIsFreeAgain() {
        signInAlex();
        tapDrawerItem("My Card");
        type(R.id.edtCardHolderName, "Alex Morgan");
        // The last digit differs from the number in enterCard, and the error is set on the number
        // field itself before any expiry or CVC is typed.
        type(R.id.card_number_edit_text, "4242 4242 4242 4241");
        tap(R.id.btnAddCard);
        assertEquals("Your card's number is invalid.", String.valueOf(this.<EditText>view(R.id.card_number_edit_text).getError()));
        enterCard();
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        // alert() returns null here, so no dialog is left open after the decline.
        assertNull(alert());
        assertFalse(driver("101").has("card"));
    }

    @Test
    public void aPaidCardIsSavedAndShownMasked() {
        // pays(true) would stay set for later tests in the same process, so the finally block
        // resets it even when an assert fails.
        com.stripe.android.StripeAccount.pays(true);
        try {
            signInAlex();
            tapDrawerItem("My Card");
            enterCard();
            until(() -> driver("101").has("card"));
            assertEquals("4242", driver("101").getAsJsonObject("card").get("last4").getAsString());
            until(() -> this.<EditText>view(R.id.card_number_edit_text).getHint().toString().endsWith("4242"));
            // text() wraps a view's text in brackets, as in the offer row's [Reject] [Accept], so
            // brackets and spaces are stripped before comparing with str_edit.
            assertEquals(app.getString(R.string.str_edit), text(view(R.id.btnAddCard)).replaceAll("[\\[\\] ]", ""));
        } finally {
            com.stripe.android.StripeAccount.pays(false);
        }
    }

    @Test
    public void wagesShowTheReportsAndTodaysEarnings() {
        signInAlex();
        tapDrawerItem("My Wages");
        until(() -> rowCount(R.id.recycler_view) == 2);
        assertTrue(rows(R.id.recycler_view).get(0).contains("08 Dec 2026"));
        assertTrue(screenText(), screenText().contains("85.50") && screenText().contains("1250.00"));
    }

    @Test
    public void cashBalanceListsTheCashTaken() {
        signInAlex();
        tapDrawerItem("Cash Balance");
        until(() -> rowCount(R.id.recycler_view) == 1);
        assertTrue(rows(R.id.recycler_view).get(0).contains("MX3001"));
        assertTrue(screenText(), screenText().contains("£ 20.00"));
    }

    @Test
    public void theReferralCodeIsShownToShare() {
        signInAlex();
        tapDrawerItem("Referral Code");
        until(() -> screenText().contains("ALEX-2024"));
        tap(R.id.btnShare);
        // outside is read as an Intent whose EXTRA_INTENT extra holds the wrapped share intent.
        assertTrue(outside.toString(), outside.getParcelableExtra(android.content.Intent.EXTRA_INTENT).toString() != null);
    }
}
