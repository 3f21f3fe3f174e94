package com.melvobex.Config;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/** Lets an amount field hold at most the given digits before and after the decimal point. */
public class DecimalDigitsInputFilter implements InputFilter {
    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBeforeDecimal, int digitsAfterDecimal) {
        pattern = Pattern.compile("\\d{0," + digitsBeforeDecimal + "}(\\.\\d{0," + digitsAfterDecimal + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return pattern.matcher(result).matches() ? null : "";
    }
}
