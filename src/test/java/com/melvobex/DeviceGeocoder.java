package com.melvobex;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service, which a test fills with the places it knows: looking a name up
 * finds the places whose address holds it, looking a point up finds the nearest place.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final List<Address> places = new ArrayList<>();

    /** A place the service knows: its first address line, town, county, postcode and point. */
    public static void know(String line, String town, String county, String postCode, double lat, double lng) {
        Address a = new Address(Locale.UK);
        a.setAddressLine(0, line + ", " + town + " " + postCode + ", UK");
        a.setFeatureName(line);
        a.setLocality(town);
        a.setSubAdminArea(county);
        a.setPostalCode(postCode);
        a.setCountryCode("GB");
        a.setCountryName("United Kingdom");
        a.setLatitude(lat);
        a.setLongitude(lng);
        places.add(a);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        for (Address a : places) {
            if (found.size() < max && a.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) found.add(a);
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> found = new ArrayList<>(places);
        found.sort((x, y) -> Double.compare(Math.hypot(x.getLatitude() - lat, x.getLongitude() - lng), Math.hypot(y.getLatitude() - lat, y.getLongitude() - lng)));
        return found.subList(0, Math.min(max, found.size()));
    }

    @Resetter
    public static void reset() {
        places.clear();
    }
}
