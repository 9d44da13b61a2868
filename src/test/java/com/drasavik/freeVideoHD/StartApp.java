package com.drasavik.freeVideoHD;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: does the host's part only. It launches SplashActivity, lets the
 * splash time pass, starts the activity that the splash asks for and prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        Intent next = Screens.startAfterSplash();
        Activity shown = Robolectric.buildActivity((Class<? extends Activity>) classOf(next), next).setup().get();
        Screens.idle();
        System.out.println("Activity: " + shown.getClass().getSimpleName());
        if (shown instanceof MenuActivity) {
            MenuActivity menu = (MenuActivity) shown;
            System.out.println("Fragment: " + menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getClass().getSimpleName());
            System.out.println("Side menu open: " + menu.getResideMenu().isOpened());
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
