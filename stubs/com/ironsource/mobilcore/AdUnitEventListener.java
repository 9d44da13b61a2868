/*
 * Stand-in for the ironSource mobileCore ad SDK's event listener (an ad service, not rebuilt).
 */
package com.ironsource.mobilcore;

public interface AdUnitEventListener {
    enum EVENT_TYPE { AD_UNIT_READY, AD_UNIT_LOAD_ERROR, AD_UNIT_DISMISSED }

    void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType, MobileCore.AD_UNIT_TRIGGER... args);
}
