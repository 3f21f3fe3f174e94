/*
 * Maps a geocoding reply: a status and a list of results, each with address components that hold a
 * long name and its types.
 */
package com.melvobex.Models;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class GeocoderAPI {

    public List<Result> results;
    public String status;

    public class AddressComponent {
        public String long_name;
        public List<String> types = new ArrayList<String>();
    }

    public class Result {
        public List<AddressComponent> address_components;
    }

}
