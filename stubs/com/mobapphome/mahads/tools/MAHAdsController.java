/*
 * Stand-in for the MAHAds promotion library's controller (an ad service, not rebuilt): it loads no
 * promotions and only keeps the "internal called" flag the app sets and reads.
 */
package com.mobapphome.mahads.tools;

import android.app.Activity;

public class MAHAdsController {
    private static boolean internalCalled;

    public static void init(Activity activity, String baseUrl) {
    }

    public static void setInternalCalled(boolean called) {
        internalCalled = called;
    }

    public static boolean isInternalCalled() {
        return internalCalled;
    }
}
