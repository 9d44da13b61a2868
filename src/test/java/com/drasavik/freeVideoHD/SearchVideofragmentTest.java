/*
 * Drives MenuActivity's search screen under Robolectric against the sites that the
 * Screens.videoSites class rule provides: it types a term, clicks search and reads the rebuilt
 * result list row by row. The search helper keeps the adapter seen before the click, so the wait
 * ends only when a new adapter is bound. rows turns any adapter into one joined text per row, and
 * tap clicks a row and then calls Screens.idle. Before each test, Constant.lastSearchQuery is
 * cleared and a fresh MenuActivity is built. Each test then follows a result either into the Vimeo
 * quality finder or into the download notice that assertDownloadOffered checks.
 */
package com.drasavik.freeVideoHD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasavik.freeVideoHD.providers.downloads.ui.DownloadList;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

@RunWith(RobolectricTestRunner.class)
public class SearchVideofragmentTest {
    /**
     * As a ClassRule, the ExternalResource runs its before step once ahead of all tests in this
     * class and its after step once when they have all ended.
     */
    @ClassRule
    public static final ExternalResource SITES = Screens.videoSites();
    private MenuActivity menu;

    @Before
    public void openSearch() {
        // The field is static and shared by every activity, so it is cleared here to keep a query
        // left by an earlier test from carrying into this one.
        Constant.lastSearchQuery = null;
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Types the term, presses search and waits for the list that the answer fills anew. */
    private ListView search(String term) throws InterruptedException {
        final ListView list = (ListView) menu.findViewById(R.id.listVideo);
        // Captured before the click because the await below compares by reference: any adapter set
        // after the click ends the wait, even one with equal content, while the old one never
        // does.
        final ListAdapter before = list.getAdapter();
        ((EditText) menu.findViewById(R.id.textSearch)).setText(term);
        menu.findViewById(R.id.buttonSearch).performClick();
        Screens.await(() -> list.getAdapter() != before ? list.getAdapter() : null);
        return list;
    }

    /** Each row's texts in the views with these ids, joined by " | ". */
    static List<String> rows(ListAdapter adapter, int... ids) {
        List<String> rows = new ArrayList<String>();
        // getView gets no convertView and no parent, so each row is inflated afresh; an empty
        // adapter gives an empty list, and a row lacking one of the ids makes the cast text lookup
        // throw NullPointerException.
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, null);
            StringJoiner texts = new StringJoiner(" | ");
            for (int id : ids) {
                // The order of the ids sets the order of the parts: with toptext then
                // textViewViewCounter, a row reads "Cat plays piano | 1520".
                texts.add(((TextView) row.findViewById(id)).getText());
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    private static void tap(ListView list, int position) {
        // The clicked view is a fresh one built from the adapter rather than the on-screen child,
        // and the position doubles as the item id that performItemClick hands to the listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.idle();
    }

    @Test
    public void vimeoResultListsItsQualitiesAndOneOpensTheDownload() throws Exception {
        // The spinner is still at its first entry here, which this test reads as the Vimeo site.
        ListView results = search("cat");
        assertEquals(Arrays.asList("Cat plays piano | 1520", "Cat meets dog | 310"),
                rows(results.getAdapter(), R.id.toptext, R.id.textViewViewCounter));
        // The spinner moves to the other site, with no new search: the rows stay Vimeo's.
        ((Spinner) menu.findViewById(R.id.spinner)).setSelection(1);
        Screens.idle();
        // Position 1 is "Cat meets dog", so the started intent must carry its id 1001.
        tap(results, 1);
        Intent pick = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals("1001", pick.getStringExtra("vimeoVideoId"));

        // Robolectric records started activities without launching them, so the recorded intent is
        // replayed into a newly built VimeoFindUrl.
        final VimeoFindUrl finder = Robolectric.buildActivity(VimeoFindUrl.class, pick).setup().get();
        // finder.lv is read straight from the activity, and the wait ends once its adapter is set.
        Screens.await(() -> finder.lv.getAdapter());
        assertEquals(Arrays.asList("Quality : 1080p", "Quality : 720p", "Quality : 360p"), rows(finder.lv.getAdapter(), R.id.title));
        // Position 2 is the 360p entry, so the URL ends in 1001-360p.mp4, while the title is the
        // chosen search result's, not the quality label's.
        tap(finder.lv, 2);
        Intent download = Shadows.shadowOf(finder).getNextStartedActivity();
        assertEquals("http://player.vimeo.com/media/1001-360p.mp4", download.getStringExtra("url"));
        assertEquals("Cat meets dog", download.getStringExtra("title"));
    }

    @Test
    public void secondSearchListsItsResultsBehindTheAdWhoseCloseShowsTheDownloads() throws Exception {
        // The first search only comes before the checked one; the second lists its rows behind the
        // interstitial, and closing that leaves DownloadList in main_fragment.
        search("dog");
        ListView results = search("lesson");
        assertEquals(Arrays.asList("Piano lesson"), rows(results.getAdapter(), R.id.toptext));
        Screens.closeAd();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof DownloadList);
    }

    @Test
    public void emptyTermSearchesNothingAndTheSpinnerSwitchesToFunnyOrDie() throws Exception {
        // With the text field left empty, the click binds no adapter at all, so getAdapter stays
        // null rather than returning an empty list.
        menu.findViewById(R.id.buttonSearch).performClick();
        Screens.idle();
        assertNull(((ListView) menu.findViewById(R.id.listVideo)).getAdapter());

        ((Spinner) menu.findViewById(R.id.spinner)).setSelection(1);
        // Index 1 switches later searches to Funny or Die, so the dog search below answers with
        // that site's rows and view counts.
        Screens.idle();
        ListView results = search("dog");
        assertEquals(Arrays.asList("Cat meets dog | 310", "Surfing dog | 98"),
                rows(results.getAdapter(), R.id.toptext, R.id.textViewViewCounter));
        tap(results, 1);
        // On this site a row shows the download notice on the menu instead of starting
        // VimeoFindUrl; the file name checked is the last segment, 1002-hd.mp4.
        assertDownloadOffered(menu, "http://www.funnyordie.com/media/1002-hd.mp4");
    }

    @Test
    public void funnyOrDieScreenListsItsResults() throws Exception {
        // Reaches the Funny or Die screen through its side menu entry instead of the spinner.
        Screens.pressMenuItem(menu, "Funny or Die");
        ListView results = search("piano");
        assertEquals(Arrays.asList("Cat plays piano | 1520", "Piano lesson | 4400"),
                rows(results.getAdapter(), R.id.toptext, R.id.textViewViewCounter));
        tap(results, 0);
        assertDownloadOffered(menu, "http://www.funnyordie.com/media/1000-hd.mp4");
    }

    /** The notice dialog (layout main) names the file and its Download button opens DownloadActivity. */
    static void assertDownloadOffered(MenuActivity menu, String url) {
        // Takes the dialog shown most recently anywhere, so it must run right after the tap that
        // opens the notice.
        Dialog notice = ShadowDialog.getLatestDialog();
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertEquals(name, ((TextView) notice.findViewById(R.id.url_input_edittext)).getText().toString());
        notice.findViewById(R.id.start_download_button).performClick();
        // The Download button starts its activity from the menu, so the intent is read from the
        // menu's shadow, and the title sent is the file name.
        Intent download = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(url, download.getStringExtra("url"));
        assertEquals(name, download.getStringExtra("title"));
    }
}
