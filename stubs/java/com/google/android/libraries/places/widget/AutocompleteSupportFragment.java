// Replacement for Google Places autocomplete (not served at a usable version here): a small working
// version that geocodes the address the user types with the platform's android.location.Geocoder.
// The search box is the app's id places_autocomplete_search_input; pressing done on it, or tapping
// it, looks the text up in the given country and hands the first match to the listener.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AutocompleteSupportFragment extends Fragment {
    private EditText input;
    private CharSequence pendingText = "";
    private String country;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        input.setId(getResources().getIdentifier("places_autocomplete_search_input", "id", inflater.getContext().getPackageName()));
        input.setHint("Search");
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setText(pendingText);
        input.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        input.setOnClickListener(v -> search());
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    public void setText(CharSequence text) {
        pendingText = text;
        if (input != null) input.setText(text);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * This stub ignores the field list: every Place it builds carries id, name, address, LatLng
     * and address components, while the real fragment returns only the fields asked for.
     */
    public void setPlaceFields(List<Place.Field> fields) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Instead of the real prediction list, a tap or done picks the first Geocoder match, of at
     * most five, that has a latitude and whose country code equals the set country or is unknown;
     * an I/O failure or no match ends in onError.
     */
    private void search() {
        String text = input.getText().toString().trim();
        if (text.isEmpty() || listener == null) return;
        List<Address> found = Collections.emptyList();
        try {
            found = new Geocoder(requireContext(), Locale.getDefault()).getFromLocationName(text, 5);
        } catch (IOException ignored) {
        }
        for (Address a : found) {
            if (!a.hasLatitude() || (country != null && !country.isEmpty() && a.getCountryCode() != null
                    && !country.equalsIgnoreCase(a.getCountryCode()))) continue;
            listener.onPlaceSelected(toPlace(a, text));
            return;
        }
        listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for " + text));
    }

    private static Place toPlace(Address a, String text) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) line.append(i > 0 ? ", " : "").append(a.getAddressLine(i));
        List<AddressComponent> parts = new ArrayList<>();
        add(parts, a.getThoroughfare(), "route");
        add(parts, a.getLocality(), "locality", "political");
        add(parts, a.getSubAdminArea(), "administrative_area_level_2", "political");
        add(parts, a.getAdminArea(), "administrative_area_level_1", "political");
        add(parts, a.getPostalCode(), "postal_code");
        add(parts, a.getCountryName(), "country", "political");
        String name = a.getFeatureName() != null ? a.getFeatureName() : text;
        String address = line.length() > 0 ? line.toString() : text;
        return new Place(String.format(Locale.US, "%.6f,%.6f", a.getLatitude(), a.getLongitude()), name, address,
                new LatLng(a.getLatitude(), a.getLongitude()), new AddressComponents(parts));
    }

    private static void add(List<AddressComponent> parts, String name, String... types) {
        if (name != null && !name.isEmpty()) parts.add(new AddressComponent(name, Arrays.asList(types)));
    }
}
