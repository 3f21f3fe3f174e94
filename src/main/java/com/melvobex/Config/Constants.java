/*
 * Holds shared string constants; notification type "11" is named sequential.
 */
package com.melvobex.Config;

public interface Constants {
    public interface NotificationTypes {
        String nTypeSequential = "11";
    }
}
