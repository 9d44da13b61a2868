package com.drasavik.freeVideoHD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.Supplier;

import videosites.VideoSites;

/** Does the host's part for the tests: lets the splash pass, presses menu items, types PINs. */
public final class Screens {

    /** The splash waits on its own thread, so this waits in real time for its start. */
    static Intent startAfterSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
        }
        idle();
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    /** Waits in real time, idling the main thread, until a task on another thread yields a value. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            idle();
            T found = value.get();
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("nothing came");
    }

    /** Runs the video sites' stand-in server for a test class. */
    static ExternalResource videoSites() {
        return new ExternalResource() {
            private VideoSites sites;

            @Override
            protected void before() throws IOException {
                sites = VideoSites.start();
            }

            @Override
            protected void after() {
                sites.stop();
            }
        };
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Close on the ad stand-in's placeholder interstitial, which has to be showing. */
    public static void closeAd() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && "Ad".contentEquals(Shadows.shadowOf((AlertDialog) dialog).getMessage())) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no ad shows");
    }

    /** Clicks the side menu item whose title is shown as the given text. */
    static void pressMenuItem(MenuActivity menu, String title) {
        ((View) find(menu.getWindow().getDecorView(), title).getParent()).performClick();
        idle();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types one digit into each of the four boxes of the PIN screens. */
    static void typePin(Activity screen, String pin) {
        int[] boxes = {R.id.textPwd1, R.id.textPwd2, R.id.textPwd3, R.id.textPwd4};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        }
        idle();
    }
}
