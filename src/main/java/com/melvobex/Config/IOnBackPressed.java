/*
 * Contract for components that answer a back press with a boolean result.
 */
package com.melvobex.Config;

public interface IOnBackPressed {
    public boolean onBackPressed();
}
