/*
 * Static wrappers: one reads a color through the transmitter activity, one creates a new
 * WifiNetworkSpecifier builder, and one does nothing.
 */
package com.quarotor;

import android.net.wifi.WifiNetworkSpecifier;

public final class ApiHelper {

    public static int getColor(ActivityTransmitter transmitter, int colorRes) {
        return transmitter.getColor(colorRes);
    }

    /**
     * WifiNetworkSpecifier exists only from API 29, so callers must check the version first.
     */
    public static WifiNetworkSpecifier.Builder newWifiNetworkSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }

    public static void noOp() {
    }
}
