/*
 * Stand-in for the ironSource mobileCore ad SDK, an ad service that is not rebuilt here: it shows
 * no ad. An interstitial is a plain placeholder dialog ("Ad", "Close") on the activity handed in,
 * reported to the listener as dismissed when the user closes it, so the step the app runs after an
 * interstitial still runs.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class MobileCore {
    public enum LOG_TYPE { DEBUG, PRODUCTION }

    public enum AD_UNITS { INTERSTITIAL, STICKEEZ }

    public enum AD_UNIT_TRIGGER { DEFAULT }

    private static AdUnitEventListener listener;

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... units) {
    }

    public static void setAdUnitEventListener(AdUnitEventListener adUnitEventListener) {
        listener = adUnitEventListener;
    }

    public static void loadAdUnit(AD_UNITS adUnit, AD_UNIT_TRIGGER trigger) {
    }

    public static void showStickee(Activity activity, AD_UNIT_TRIGGER trigger) {
    }

    public static void hideStickee() {
    }

    public static void showInterstitial(Activity activity, final AD_UNIT_TRIGGER trigger, Object callback) {
        new AlertDialog.Builder(activity).setMessage("Ad").setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onAdUnitEvent(AD_UNITS.INTERSTITIAL, AdUnitEventListener.EVENT_TYPE.AD_UNIT_DISMISSED, trigger);
                        }
                    }
                }).show();
    }
}
