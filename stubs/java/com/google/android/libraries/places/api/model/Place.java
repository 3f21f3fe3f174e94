// Replacement for Google Places autocomplete (not served at a usable version here): a small working
// version that geocodes the address the user types with the platform's android.location.Geocoder.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String id, name, address;
    private final LatLng latLng;
    private final AddressComponents components;

    public Place(String id, String name, String address, LatLng latLng, AddressComponents components) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.components = components;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public AddressComponents getAddressComponents() {
        return components;
    }

    public enum Field {ID, NAME, ADDRESS, LAT_LNG, ADDRESS_COMPONENTS}
}
