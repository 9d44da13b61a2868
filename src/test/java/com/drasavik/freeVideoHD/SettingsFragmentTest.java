/*
 * Drives MenuActivity's Settings screen under Robolectric. The passcode row leads through two
 * Setpassword screens, after which every start past the splash goes to PasswordActivity. The hide
 * row renames the download folder back and forth while the Files screen keeps listing its clip.
 * openSettings builds a fresh menu and checks that Settings holds main_fragment before any click,
 * and firstListedFile polls the Files list until it is bound. The passcode is read back through
 * DataMgr, so it persists across the separate activities each test builds.
 */
package com.drasavik.freeVideoHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MenuActivity openSettings() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Screens.pressMenuItem(menu, "Settings");
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SettingsFragment);
        return menu;
    }

    @Test
    public void pinIsSetUnlocksAfterAWrongTryAndTurnsOff() throws Exception {
        MenuActivity menu = openSettings();
        // With no passcode set, clicking this row starts Setpassword, and the test checks the
        // recorded intent's target class.
        menu.findViewById(R.id.relative_password).performClick();
        Intent enter = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(Setpassword.class.getName(), enter.getComponent().getClassName());

        Setpassword first = Robolectric.buildActivity(Setpassword.class, enter).setup().get();
        Screens.typePin(first, "1234");
        // The first entry starts a second Setpassword carrying the typed digits in the pass extra,
        // and the saved passcode is checked only after the confirming entry.
        Intent confirm = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals("1234", confirm.getStringExtra("pass"));
        Setpassword second = Robolectric.buildActivity(Setpassword.class, confirm).setup().get();
        Screens.typePin(second, "1234");
        assertEquals("1234", DataMgr.getPass(RuntimeEnvironment.getApplication()));
        assertEquals(SplashActivity.class.getName(), Shadows.shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // With a passcode saved, the splash now leads to PasswordActivity instead of MenuActivity.
        Intent locked = Screens.startAfterSplash();
        assertEquals(PasswordActivity.class.getName(), locked.getComponent().getClassName());
        PasswordActivity pin = Robolectric.buildActivity(PasswordActivity.class, locked).setup().get();
        Screens.typePin(pin, "9999");
        assertEquals("Wrong Passcode", ((TextView) pin.findViewById(R.id.textMessage)).getText().toString());
        // A wrong code shows the message and starts nothing, so a second try happens on the same
        // screen.
        assertEquals(null, Shadows.shadowOf(pin).getNextStartedActivity());
        Screens.typePin(pin, "1234");
        assertEquals(MenuActivity.class.getName(), Shadows.shadowOf(pin).getNextStartedActivity().getComponent().getClassName());

        // Clicking the passcode row while one is set turns it off, and after that the splash goes
        // straight to the menu again.
        openSettings().findViewById(R.id.relative_password).performClick();
        assertFalse(DataMgr.hasPassword(RuntimeEnvironment.getApplication()));
        assertEquals(MenuActivity.class.getName(), Screens.startAfterSplash().getComponent().getClassName());
    }

    @Test
    public void hidingRenamesTheFolderAndFilesStillListsIt() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The folder and an empty clip are created under the external storage directory before
        // Settings opens.
        new File(root, "My_Download").mkdirs();
        new FileOutputStream(new File(root, "My_Download/clip.mp4")).close();
        MenuActivity menu = openSettings();

        // Hiding renames My_Download to .My_Download, moving the clip with it, so the old folder
        // no longer exists at all.
        menu.findViewById(R.id.relative_hidegallery).performClick();
        assertTrue(new File(root, ".My_Download/clip.mp4").exists());
        assertFalse(new File(root, "My_Download").exists());
        assertEquals("clip.mp4", firstListedFile(menu));

        // Settings is opened again because Files replaced it, and a second click on the hide row
        // renames the folder back.
        Screens.pressMenuItem(menu, "Settings");
        menu.findViewById(R.id.relative_hidegallery).performClick();
        assertTrue(new File(root, "My_Download/clip.mp4").exists());
        assertFalse(new File(root, ".My_Download").exists());
        assertEquals("clip.mp4", firstListedFile(menu));
    }

    /** Opens Files and waits for its background scan to bind the list. */
    private String firstListedFile(MenuActivity menu) throws InterruptedException {
        Screens.pressMenuItem(menu, "Files");
        ListView list = (ListView) menu.findViewById(R.id.video_file_list);
        // Polls up to 100 times at 50 ms, about five seconds, because the scan binds the adapter
        // off the main thread; if it is still unbound after that, the call below throws
        // NullPointerException.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            Screens.idle();
        }
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.vdo_title)).getText().toString();
    }
}
