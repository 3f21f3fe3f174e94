/*
 * Masks password text by wrapping the source in a view whose length follows the source but whose
 * characters all read as an asterisk.
 */
package com.melvobex.Config;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/** Masks a password with asterisks instead of dots. */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                // Read from source on each call, so the mask tracks edits.
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return source.subSequence(start, end);
            }

            @Override
            public String toString() {
                // Builds source.length() NUL characters and replaces each with '*', so three typed
                // characters give "***".
                return new String(new char[source.length()]).replace('\0', '*');
            }
        };
    }
}
