package com.drasavik.freeVideoHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The splash waits on its own thread, so the test waits in real time for its start. */
    private Intent startAfterSplash() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutPinSplashOpensMenuWithSearch() throws InterruptedException {
        Intent next = startAfterSplash();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SearchVideofragment);
        assertTrue(menu.getResideMenu().isOpened());
    }

    @Test
    public void withPinSplashOpensPasswordScreen() throws InterruptedException {
        DataMgr.EnablePass(org.robolectric.RuntimeEnvironment.getApplication(), true);
        DataMgr.setPass(org.robolectric.RuntimeEnvironment.getApplication(), "1234");
        assertEquals(PasswordActivity.class.getName(), startAfterSplash().getComponent().getClassName());
    }
}
