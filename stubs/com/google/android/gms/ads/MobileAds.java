/*
 * Stand-in for the ads SDK's MobileAds (ad services are not rebuilt): initializing does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    /**
     * Empty; SDK initializes itself.
     */
    public static void initialize(Context context) {
    }
}
