/*
 * Drives the browser screen in Robolectric against the video sites that Screens.videoSites runs
 * once for the whole class. Each test opens the menu activity fresh, switches to Browser and works
 * the URL bar. Because the WebView loads nothing, go replays a page's start, resource and finish
 * callbacks so the fragment acts as it would after a real load. The checks read the WebView
 * shadow's last loaded URL and the activities the screen starts.
 */
package com.drasavik.freeVideoHD;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    @ClassRule
    public static final ExternalResource SITES = Screens.videoSites();
    private MenuActivity menu;
    private AutoCompleteTextView bar;

    @Before
    public void openBrowser() {
        // No search left by another test class reruns on the start screen and ends after it is gone.
        Constant.lastSearchQuery = null;
        // setup() takes the activity through create, start and resume, so its menu and views exist
        // for pressMenuItem.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Screens.pressMenuItem(menu, "Browser");
        bar = (AutoCompleteTextView) menu.findViewById(R.id.urlbar);
    }

    /** Types into the URL bar and presses Enter; Robolectric's WebView loads nothing, so the page's load is played to the client. */
    private String go(String typed) {
        bar.setText(typed);
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The last loaded URL is the address the fragment built from the typed text, so go returns
        // it for comparison.
        String url = Shadows.shadowOf(BrowserFragment.webview).getLastLoadedUrl();
        WebViewClient client = Shadows.shadowOf(BrowserFragment.webview).getWebViewClient();
        client.onPageStarted(BrowserFragment.webview, url, null);
        client.onLoadResource(BrowserFragment.webview, url);
        client.onPageFinished(BrowserFragment.webview, url);
        // Runs the work the callbacks posted to the main looper.
        Screens.idle();
        return url;
    }

    private void download() {
        menu.findViewById(R.id.btn_download_file).performClick();
        // The download button asks first, and its positive button goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void barLoadsAddressesSearchesWordsSuggestsAndRefreshStopToggles() throws Exception {
        assertEquals("http://vimeo.com/m/1003", go("vimeo.com/m/1003"));
        // Words that are not an address become a Google search, with spaces turned into plus
        // signs.
        assertEquals("https://www.google.com/search?client=ms-unknown&hl=en-US&ie=UTF-8&oe=UTF-8&q=piano+lesson", go("piano lesson"));

        bar.setText("vimeo");
        // Suggestions are filtered off the main thread, so the test waits for the adapter to fill.
        ListAdapter suggestions = Screens.await(() -> bar.getAdapter().getCount() > 0 ? bar.getAdapter() : null);
        // Rows read as "title | url". The last URL, the piano lesson search, lacks "vimeo", so
        // only the search row shows.
        assertEquals(Arrays.asList("vimeo | Search for \"vimeo\""), SearchVideofragmentTest.rows(suggestions, R.id.title, R.id.url));
        bar.setText("lesson");
        // The last URL contains "lesson", so it comes first and the search row second.
        Screens.await(() -> bar.getAdapter().getCount() == 2 ? bar.getAdapter() : null);
        assertEquals(Arrays.asList(
                "https://www.google.com/search?client=ms-unknown&hl=en-US&ie=UTF-8&oe=UTF-8&q=piano+lesson | https://www.google.com/search?client=ms-unknown&hl=en-US&ie=UTF-8&oe=UTF-8&q=piano+lesson",
                "lesson | Search for \"lesson\""), SearchVideofragmentTest.rows(bar.getAdapter(), R.id.title, R.id.url));

        WebViewClient client = Shadows.shadowOf(BrowserFragment.webview).getWebViewClient();
        client.onPageStarted(BrowserFragment.webview, "http://vimeo.com/m/1000", null);
        // While a page is loading, the button stops it, so nothing new is loaded.
        menu.findViewById(R.id.refreshstop).performClick();
        assertEquals("https://www.google.com/search?client=ms-unknown&hl=en-US&ie=UTF-8&oe=UTF-8&q=piano+lesson",
                Shadows.shadowOf(BrowserFragment.webview).getLastLoadedUrl());
        client.onPageFinished(BrowserFragment.webview, "http://vimeo.com/m/1000");
        // Once the page has finished, the button reloads the page the client reported,
        // vimeo.com/m/1000.
        menu.findViewById(R.id.refreshstop).performClick();
        assertEquals("http://vimeo.com/m/1000", Shadows.shadowOf(BrowserFragment.webview).getLastLoadedUrl());
    }

    @Test
    public void tappedLinksLoadThemselvesWhileMediaLinksLeaveThePageLoaded() {
        go("vimeo.com/m/1000");
        WebViewClient client = Shadows.shadowOf(BrowserFragment.webview).getWebViewClient();
        client.shouldOverrideUrlLoading(BrowserFragment.webview, "http://www.metacafe.com/about.html");
        assertEquals("http://www.metacafe.com/about.html", Shadows.shadowOf(BrowserFragment.webview).getLastLoadedUrl());
        // A link to an .mp4 file loads nothing and does not go back, so about.html stays the last
        // URL.
        client.shouldOverrideUrlLoading(BrowserFragment.webview, "http://www.metacafe.com/media/1000-14.mp4");
        assertEquals("http://www.metacafe.com/about.html", Shadows.shadowOf(BrowserFragment.webview).getLastLoadedUrl());
        assertEquals(0, Shadows.shadowOf(BrowserFragment.webview).getGoBackInvocations());
        // A tel: link is also handed to the WebView.
        client.shouldOverrideUrlLoading(BrowserFragment.webview, "tel:5551234");
        assertEquals("tel:5551234", Shadows.shadowOf(BrowserFragment.webview).getLastLoadedUrl());
    }

    @Test
    public void videoPagesOpenTheirFindersAndMediaLinksOfferTheDownload() throws Exception {
        go("www.metacafe.com/watch/1002/surfing_dog/");
        download();
        Intent page = Shadows.shadowOf(menu).getNextStartedActivity();
        final MetacafeFindUrl finder = Robolectric.buildActivity(MetacafeFindUrl.class, page).setup().get();
        Screens.await(() -> finder.lv.getAdapter());
        assertEquals(Arrays.asList("high Quality - 176x144 | mp4", "Medium Quality - 176x144 | mp4"),
                SearchVideofragmentTest.rows(finder.lv.getAdapter(), R.id.title, R.id.url));
        // Position 1, Medium Quality, starts the next screen with the -18 media URL.
        finder.lv.performItemClick(null, 1, 1);
        assertEquals("http://www.metacafe.com/media/1002-18.mp4", Shadows.shadowOf(finder).getNextStartedActivity().getStringExtra("url"));

        go("vimeo.com/m/1003");
        download();
        // On vimeo.com the id comes from the page path and goes out as the vimeoVideoId extra.
        assertEquals("1003", Shadows.shadowOf(menu).getNextStartedActivity().getStringExtra("vimeoVideoId"));

        go("www.funnyordie.com/videos/1001/cat-meets-dog");
        download();
        // For the funnyordie page, a dialog with a URL field opens before the HD file is offered.
        Screens.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.url_input_edittext));
        SearchVideofragmentTest.assertDownloadOffered(menu, "http://www.funnyordie.com/media/1001-hd.mp4");

        // Tapping a media link while browsing asks first, then offers that file.
        Shadows.shadowOf(BrowserFragment.webview).getWebViewClient()
                .shouldOverrideUrlLoading(BrowserFragment.webview, "http://www.metacafe.com/media/1000-14.mp4");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        SearchVideofragmentTest.assertDownloadOffered(menu, "http://www.metacafe.com/media/1000-14.mp4");
    }
}
