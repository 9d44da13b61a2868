package com.drasavik.freeVideoHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.special.ResideMenu.ResideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadListFragmentTest {
    private MenuActivity menu;
    private ListView list;

    private List<String> names() {
        return SearchVideofragmentTest.rows(list.getAdapter(), R.id.vdo_title);
    }

    /** Taps the row and picks one of the options Play, Delete, Send, Rename. */
    private AlertDialog choose(String name, int option) {
        int position = names().indexOf(name);
        list.performItemClick(null, position, position);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        Screens.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void rename(String name, String newName) {
        AlertDialog dialog = choose(name, 3);
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void filesAreListedFilteredPlayedSentRenamedAndDeleted() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "My_Download");
        folder.mkdirs();
        for (String name : new String[]{"cat.mp4", "dog.mp4"}) {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            out.write(new byte[2048]);
            out.close();
        }
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Screens.pressMenuItem(menu, "Files");
        list = (ListView) menu.findViewById(R.id.video_file_list);
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 ? list : null);
        List<String> all = names();
        Collections.sort(all);
        assertEquals(Arrays.asList("cat.mp4", "dog.mp4"), all);

        ((EditText) menu.findViewById(R.id.textSearch)).setText("DO");
        assertEquals(Arrays.asList("dog.mp4"), names());
        choose("dog.mp4", 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(new File(folder, "dog.mp4").exists());
        assertTrue(new File(folder, "cat.mp4").exists());
        ((EditText) menu.findViewById(R.id.textSearch)).setText("");
        assertEquals(Arrays.asList("cat.mp4"), names());

        choose("cat.mp4", 0);
        Intent play = Shadows.shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().getPath().endsWith("My_Download/cat.mp4"));
        choose("cat.mp4", 2);
        Intent send = Shadows.shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/video", send.getType());

        rename("cat.mp4", "");
        assertEquals("Please enter file name!", ShadowToast.getTextOfLatestToast());
        rename("cat.mp4", "kitten");
        assertEquals("Please enter file extension!", ShadowToast.getTextOfLatestToast());
        rename("cat.mp4", "kitten.mp4");
        assertEquals(Arrays.asList("kitten.mp4"), names());
        assertTrue(new File(folder, "kitten.mp4").exists());
        assertFalse(new File(folder, "cat.mp4").exists());
    }

    @Test
    public void backOpensTheMenuAndItsExitDialogLeavesOnlyOnYes() {
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ResideMenu side = menu.getResideMenu();
        side.closeMenu();
        menu.onBackPressed();
        Screens.idle();
        assertTrue(side.isOpened());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        Screens.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(menu.isFinishing());
    }
}
