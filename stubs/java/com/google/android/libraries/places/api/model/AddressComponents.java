// Replacement for Google Places autocomplete (not served at a usable version here): a small working
// version that geocodes the address the user types with the platform's android.location.Geocoder.
package com.google.android.libraries.places.api.model;

import java.util.List;

public final class AddressComponents {
    private final List<AddressComponent> list;

    public AddressComponents(List<AddressComponent> list) {
        this.list = list;
    }

    public List<AddressComponent> asList() {
        return list;
    }
}
