/*
 * Stand-in for the MAHAds promotion library's exit callback (an ad service, not rebuilt).
 */
package com.mobapphome.mahads.tools;

public interface ExitListiner {
    void onYes();

    void onNo();
}
