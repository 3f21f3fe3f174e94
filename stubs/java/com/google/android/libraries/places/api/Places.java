// Replacement for Google Places autocomplete (not served at a usable version here): a small working
// version that geocodes the address the user types with the platform's android.location.Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
