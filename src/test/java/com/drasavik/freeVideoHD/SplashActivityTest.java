/*
 * Checks where the splash leads: to MenuActivity with SearchVideofragment in main_fragment and its
 * side menu open when no passcode is saved, or to PasswordActivity when one is.
 */
package com.drasavik.freeVideoHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutPinSplashOpensMenuWithSearch() throws InterruptedException {
        Intent next = Screens.startAfterSplash();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SearchVideofragment);
        // The side menu is already open on this first screen.
        assertTrue(menu.getResideMenu().isOpened());
    }

    @Test
    public void withPinSplashOpensPasswordScreen() throws InterruptedException {
        // Both the enable flag and the code are written before the splash runs, and together they
        // send it to PasswordActivity.
        DataMgr.EnablePass(org.robolectric.RuntimeEnvironment.getApplication(), true);
        DataMgr.setPass(org.robolectric.RuntimeEnvironment.getApplication(), "1234");
        assertEquals(PasswordActivity.class.getName(), Screens.startAfterSplash().getComponent().getClassName());
    }
}
