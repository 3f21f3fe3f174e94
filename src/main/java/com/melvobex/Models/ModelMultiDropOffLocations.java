/*
 * Wraps one drop-off address string, set through the constructor.
 */
package com.melvobex.Models;

public class ModelMultiDropOffLocations {

    public String address;

    public ModelMultiDropOffLocations(String address) {
        this.address = address;
    }
}
