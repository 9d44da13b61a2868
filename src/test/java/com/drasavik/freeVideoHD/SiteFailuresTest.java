/*
 * Checks how the Vimeo search and the VimeoFindUrl finder end when nothing answers, or when the
 * answer is JSON without the videos or files they read. searchVimeo waits for the progress dialog
 * that the search click shows to close, then returns the list. findQualitiesOf waits for the
 * finder to finish and checks its toast. The second test serves both answers from one local HTTP
 * server on port 80 and stops it in a finally block.
 */
package com.drasavik.freeVideoHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

/** The Vimeo search and finder when the site cannot be reached or answers without what they read. */
@RunWith(RobolectricTestRunner.class)
public class SiteFailuresTest {

    /** Searches Vimeo and waits for the progress dialog to close; returns the result list. */
    private ListView searchVimeo(String term) throws InterruptedException {
        // Cleared so that no query from an earlier test carries into this search.
        Constant.lastSearchQuery = null;
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ((EditText) menu.findViewById(R.id.textSearch)).setText(term);
        menu.findViewById(R.id.buttonSearch).performClick();
        // Taken right after the click, so this is the progress dialog the search opened, and the
        // wait ends once it no longer shows.
        final Dialog progress = ShadowDialog.getLatestDialog();
        Screens.await(() -> progress.isShowing() ? null : progress);
        return (ListView) menu.findViewById(R.id.listVideo);
    }

    /** Opens the quality finder for a video and waits for it to close with its message. */
    private void findQualitiesOf(String id) throws InterruptedException {
        final VimeoFindUrl finder = Robolectric.buildActivity(VimeoFindUrl.class,
                new Intent().putExtra("vimeoVideoId", id)).setup().get();
        // Waits until the finder finishes itself, at which point the toast it showed is the latest
        // one.
        Screens.await(() -> finder.isFinishing() ? finder : null);
        assertEquals("Video not supported !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableSiteEndsTheSearchAndClosesTheFinder() throws Exception {
        // With nothing listening, the search closes its dialog without binding any adapter, unlike
        // the empty answer below, which binds an empty one.
        assertNull(searchVimeo("cat").getAdapter());
        findQualitiesOf("1000");
    }

    @Test
    public void answersWithoutVideosOrFilesEndTheSearchEmptyAndCloseTheFinder() throws Exception {
        // Binds the fixed port 80, so the port must be free and open to the test process, and a
        // backlog of 0 lets the system choose its own.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        site.createContext("/", exchange -> {
            // Paths ending in /config get a video with an empty request object and so no files;
            // every other path gets an empty videos object, so the search lists nothing.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/config")
                    ? "{\"request\":{},\"video\":{\"title\":\"Private clip\"}}" : "{\"videos\":{}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        try {
            assertEquals(0, searchVimeo("cat").getAdapter().getCount());
            findQualitiesOf("1000");
        } finally {
            // Stopped at once in finally, so a failed assertion does not leave port 80 held for
            // later tests.
            site.stop(0);
        }
    }
}
