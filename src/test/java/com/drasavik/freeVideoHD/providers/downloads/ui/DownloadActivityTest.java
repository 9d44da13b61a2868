/*
 * Runs DownloadActivity and DownloadService against a local HTTP server that answers /clip.mp4
 * with fixed bytes and any other path with 404. Each outcome is read from the first row of the
 * Downloads list and from the file under My_Download. download builds the activity from a url and
 * title intent, and since Robolectric only records started services, it creates and starts each
 * recorded DownloadService itself. firstDownload closes the interstitial and waits until that row
 * leaves the Queued or Downloading state. The permission tests grant or deny
 * WRITE_EXTERNAL_STORAGE before the activity is built, and each test gets a fresh server and
 * MenuActivity.
 */
package com.drasavik.freeVideoHD.providers.downloads.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drasavik.freeVideoHD.MenuActivity;
import com.drasavik.freeVideoHD.R;
import com.drasavik.freeVideoHD.Screens;
import com.drasavik.freeVideoHD.providers.downloads.DownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * The exact bytes served, compared with the saved file so a cut-short or altered download
     * fails the test.
     */
    private static final byte[] CLIP = "known bytes of a clip".getBytes();
    private HttpServer server;
    private MenuActivity menu;

    @Before
    public void serveClip() throws IOException {
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/clip.mp4");
                // A hit sends its exact length, while a miss sends 404 with -1, which HttpServer
                // takes as no response body.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? CLIP.length : -1);
                if (found) {
                    exchange.getResponseBody().write(CLIP);
                }
                exchange.close();
            }
        });
        server.start();
        // This menu gives the download intent its context, and its main_fragment is what
        // firstDownload reads.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Opens DownloadActivity as a chosen link does, then starts the service as Android would. */
    private DownloadActivity download(String path, String title) throws InterruptedException {
        Intent open = new Intent(menu, DownloadActivity.class)
                .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + path).putExtra("title", title);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, open).setup().get();
        // Drains every service start the application recorded, so each queued start runs, with
        // flags 0 and start id 1.
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        }
        return activity;
    }

    /**
     * Closes the interstitial that the queued download shows, which shows the Downloads list, then
     * waits for the service's thread to end the download and reads the list's first row.
     */
    private String[] firstDownload() throws InterruptedException {
        Screens.closeAd();
        return Screens.await(() -> {
            // The cast to DownloadList throws ClassCastException if closing the ad left another
            // fragment in main_fragment.
            ListAdapter rows = ((DownloadList) menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment)).getListAdapter();
            if (rows == null || rows.getCount() == 0) {
                return null;
            }
            android.view.View view = rows.getView(0, null, null);
            String[] row = {((TextView) view.findViewById(R.id.title)).getText().toString(),
                    ((TextView) view.findViewById(R.id.url)).getText().toString()};
            // A status starting with Queued or Downloading returns null to keep waiting, while any
            // other status, such as Done or Failed, is taken as final.
            return row[1].startsWith("Queued") || row[1].startsWith("Downloading") ? null : row;
        });
    }

    @Test
    public void grantedDownloadLandsInMyDownloadAndListsDone() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is held and the download is handed off, the activity finishes
        // itself.
        assertTrue(download("/clip.mp4", "Funny cat").isFinishing());
        assertArrayEquals(new String[]{"Funny cat", "Done"}, firstDownload());
        // The title Funny cat with a URL ending in .mp4 gives the file My_Download/Funny cat.mp4.
        File file = new File(Environment.getExternalStorageDirectory(), "My_Download/Funny cat.mp4");
        assertArrayEquals(CLIP, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void linkWithoutTitleIsSavedUnderItsUrlName() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With a null title, both the row title and the saved file name become the URL's last
        // segment, clip.mp4.
        download("/clip.mp4", null);
        assertArrayEquals(new String[]{"clip.mp4", "Done"}, firstDownload());
        File file = new File(Environment.getExternalStorageDirectory(), "My_Download/clip.mp4");
        assertArrayEquals(CLIP, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingSourceEndsAsFailed() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download("/gone.mp4", "Gone");
        // The 404 answer ends the row as Failed and leaves no file named after the title.
        assertArrayEquals(new String[]{"Gone", "Failed"}, firstDownload());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "My_Download/Gone.mp4").exists());
    }

    @Test
    public void refusedPermissionShowsTheMessageAndDownloadsNothing() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadActivity activity = download("/clip.mp4", "Refused");
        // Robolectric does not answer permission requests, so the denial is delivered by hand with
        // the activity's own request code.
        activity.onRequestPermissionsResult(DownloadActivity.MY_PERMISSIONS_REQUEST_WRITE_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The downloading cann't start! you should allow storage of videos in SD card", ShadowToast.getTextOfLatestToast());
        // After a denial the activity stays open instead of finishing, and nothing is written.
        assertFalse(activity.isFinishing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "My_Download/Refused.mp4").exists());

        // Opened again after the refusal, it explains and asks once more.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With the rationale flag set, the new activity shows the explaining toast and asks again
        // under the same request code.
        DownloadActivity again = download("/clip.mp4", "Refused");
        assertEquals("Please accept to start Downloading !", ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadActivity.MY_PERMISSIONS_REQUEST_WRITE_STORAGE, Shadows.shadowOf(again).getLastRequestedPermission().requestCode);
    }
}
