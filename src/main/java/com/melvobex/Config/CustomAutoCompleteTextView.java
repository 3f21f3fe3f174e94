/*
 * Autocomplete text field whose suggestion items are string maps. Choosing an item fills the field
 * with that map's "description" value rather than the map's toString. Adapter items must therefore
 * be HashMap<String, String>.
 */
package com.melvobex.Config;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.HashMap;

public class CustomAutoCompleteTextView extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        return ((HashMap<String, String>) selectedItem).get("description");
    }
}
