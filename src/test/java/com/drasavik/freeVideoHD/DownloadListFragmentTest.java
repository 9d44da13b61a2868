/*
 * Drives the Files screen, which lists the files in My_Download on external storage, and also the
 * menu's back handling. openFiles first writes empty files of the given sizes, then opens the
 * screen and waits for one row per file. choose taps a row by its name and picks an option from
 * the dialog that follows, and rename types into the Rename dialog and confirms. Rows are read by
 * their vdo_title text, so names() lists what is shown after any filter.
 */
package com.drasavik.freeVideoHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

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
        // The row is looked up among the shown rows, so a filtered list is tapped at its filtered
        // position.
        int position = names().indexOf(name);
        list.performItemClick(null, position, position);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        Screens.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void rename(String name, String newName) {
        // Option 3 is Rename, and its dialog's view is the EditText that takes the new name.
        AlertDialog dialog = choose(name, 3);
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    /** Writes files of these sizes into My_Download, then opens Files and waits for their rows. */
    private File openFiles(String[] names, int[] sizes) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "My_Download");
        folder.mkdirs();
        for (int i = 0; i < names.length; i++) {
            FileOutputStream out = new FileOutputStream(new File(folder, names[i]));
            out.write(new byte[sizes[i]]);
            out.close();
        }
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Screens.pressMenuItem(menu, "Files");
        list = (ListView) menu.findViewById(R.id.video_file_list);
        // The rows come later, so this polls with Screens.await until the adapter holds exactly
        // one row per file written.
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == names.length ? list : null);
        return folder;
    }

    private void filter(String text) {
        ((EditText) menu.findViewById(R.id.textSearch)).setText(text);
    }

    @Test
    public void filesAreListedFilteredPlayedSentRenamedAndDeleted() throws Exception {
        File folder = openFiles(new String[]{"cat.mp4", "dog.mp4"}, new int[]{2048, 2048});
        List<String> all = names();
        // Filtered, the folder's second file is the list's first row.
        String first = all.get(0);
        String second = all.get(1);
        // Sorting makes the check hold whatever order the screen lists the files in.
        Collections.sort(all);
        assertEquals(Arrays.asList("cat.mp4", "dog.mp4"), all);

        // Two upper-case letters of the second name, such as "DO" for dog.mp4, leave only that
        // row, which shows the filter ignores case.
        filter(second.substring(0, 2).toUpperCase());
        assertEquals(Arrays.asList(second), names());
        choose(second, 0);
        // The started intent carries the play intent in EXTRA_INTENT, and the play intent's data
        // is the file's uri.
        Intent playFiltered = Shadows.shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(folder, second)), playFiltered.getData());
        choose(second, 2);
        Intent send = Shadows.shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/video", send.getType());
        assertEquals(Uri.fromFile(new File(folder, second)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Renaming from the filtered row moves only that file, and the other file stays.
        rename(second, "pup.mp4");
        assertTrue(new File(folder, "pup.mp4").exists());
        assertTrue(new File(folder, first).exists());
        filter("PUP");
        assertEquals(Arrays.asList("pup.mp4"), names());
        // Option 1 is Delete, which asks again; its positive button removes the file.
        choose("pup.mp4", 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(new File(folder, "pup.mp4").exists());
        assertTrue(new File(folder, first).exists());
        // With the filter cleared, only the remaining file is shown.
        filter("");
        assertEquals(Arrays.asList(first), names());

        choose(first, 0);
        Intent play = Shadows.shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().getPath().endsWith("My_Download/" + first));

        // An empty name and a name without an extension are each refused with a toast, and the
        // file keeps its old name.
        rename(first, "");
        assertEquals("Please enter file name!", ShadowToast.getTextOfLatestToast());
        rename(first, "kitten");
        assertEquals("Please enter file extension!", ShadowToast.getTextOfLatestToast());
        // A full name renames the file both on disk and in the list.
        rename(first, "kitten.mp4");
        assertEquals(Arrays.asList("kitten.mp4"), names());
        assertTrue(new File(folder, "kitten.mp4").exists());
        assertFalse(new File(folder, first).exists());
    }

    @Test
    public void audioThatCannotBeReadIsListedWithoutACover() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "My_Download/song.mp3");
        // Reading the song's metadata is set to throw for that path before the file exists, so the
        // listing meets the failure.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(song.getAbsolutePath()), new IllegalArgumentException("unreadable"));
        openFiles(new String[]{"song.mp3"}, new int[]{2 * 1048576});
        assertEquals(Arrays.asList("song.mp3"), names());
    }

    @Test
    public void backOpensTheMenuAndItsExitDialogLeavesOnlyOnYes() {
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ResideMenu side = menu.getResideMenu();
        // Starting from a closed side menu, the first back opens the menu and also shows the exit
        // dialog.
        side.closeMenu();
        menu.onBackPressed();
        Screens.idle();
        assertTrue(side.isOpened());
        // Answering No keeps the activity running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        Screens.idle();
        // Answering Yes after the second back finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(menu.isFinishing());
    }
}
