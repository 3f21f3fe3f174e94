// Stand-in for the Stripe SDK's card field (a billing service, not rebuilt): number, expiry, CVC and
// postal code fields; getCardParams gives the card when they are valid (Luhn number, MM/YY not past,
// 3-4 digit CVC), else null with the bad field marked. The field ids are the app's resource ids of the same names.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.CardParams;

import java.util.Calendar;

public class CardInputWidget extends LinearLayout {
    private final EditText number, expiry, cvc, postalCode;
    private boolean postalCodeRequired = false;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        number = field(context, "card_number_edit_text", "1234 1234 1234 1234", 3f);
        expiry = field(context, "expiry_date_edit_text", "MM/YY", 1f);
        cvc = field(context, "cvc_edit_text", "CVC", 1f);
        postalCode = field(context, "postal_code_edit_text", "Postal code", 1.2f);
    }

    private EditText field(Context context, String idName, String hint, float weight) {
        EditText e = new EditText(context);
        e.setId(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
        e.setHint(hint);
        e.setSingleLine();
        // Every field here takes free text with no auto-formatting, unlike the real widget, whose
        // fields take digits and insert the spaces and slash as the user types.
        e.setInputType(InputType.TYPE_CLASS_TEXT);
        addView(e, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return e;
    }

    public void setCardHint(String hint) {
        number.setHint(hint);
    }

    public void setPostalCodeRequired(boolean required) {
        postalCodeRequired = required;
        postalCode.setVisibility(required ? View.VISIBLE : View.GONE);
    }

    public void clear() {
        for (EditText e : new EditText[]{number, expiry, cvc, postalCode}) e.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (EditText e : new EditText[]{number, expiry, cvc, postalCode}) e.setEnabled(enabled);
    }

    /** The card when every field is valid; else null, with the first bad field marked, as the real field marks it. */
    public CardParams getCardParams() {
        for (EditText e : new EditText[]{number, expiry, cvc, postalCode}) e.setError(null);
        String digits = number.getText().toString().replaceAll("[ -]", "");
        String[] mmYy = expiry.getText().toString().trim().split("/");
        String code = cvc.getText().toString().trim();
        if (!digits.matches("\\d{13,19}") || !luhn(digits)) return invalid(number, "Your card's number is invalid.");
        if (mmYy.length != 2) return invalid(expiry, "Your card's expiration date is incomplete.");
        if (!code.matches("\\d{3,4}")) return invalid(cvc, "Your card's security code is incomplete.");
        if (postalCodeRequired && postalCode.getText().toString().trim().isEmpty()) return invalid(postalCode, "Your postal code is incomplete.");
        try {
            // This stub keeps only a year's last two digits, so both 12/29 and 12/2029 give 2029;
            // the real expiry field lets only MM/YY be typed.
            int month = Integer.parseInt(mmYy[0].trim()), year = 2000 + Integer.parseInt(mmYy[1].trim()) % 100;
            Calendar now = Calendar.getInstance();
            int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
            if (month < 1 || month > 12) return invalid(expiry, "Your card's expiration date is invalid.");
            if (year < thisYear || (year == thisYear && month < thisMonth)) return invalid(expiry, "Your card's expiration date is in the past.");
            return new CardParams(digits, month, year, code);
        } catch (NumberFormatException e) {
            return invalid(expiry, "Your card's expiration date is invalid.");
        }
    }

    private static CardParams invalid(EditText field, String why) {
        field.setError(why);
        return null;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
