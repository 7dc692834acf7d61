/*
 * Drives the drawer's information pages in a launched app under Robolectric and checks what their
 * WebView loads and how its client reacts. openPage clicks a drawer row, runs idle() and returns
 * the menu WebView, whose shadow reports the last URL loaded. cached builds the expected file URL
 * in the app's cache folder, and title and shown read the menu title and the class in the main
 * fragment frame. The last test runs a stub file server while the app starts and then polls the
 * cache files on disk.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.Introduction;

import alviMex.AlviMex;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import fragments.MenuFragment;
import fragments.NewWordsFragment;
import fragments.SearchFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import se.nortetra.saol.R;

import utils.Manager;

import views.CustomSearchView;

public class InfoPageTest extends AppTestCase
{
    /**
     * Pairs of expected menu title and cache file base name, in drawer order: entry i sits at
     * drawer position 5 + i, so the fourth pair is at position 8.
     */
    private static final String[][] PAGES = {{"Användarguide", "anvandarguide"}, {"Uttalsbeteckningar", "uttalsbeteckningar"},
            {"Översikt", "oversiktsbilder"}, {"Om SAOL", "omsaol"}, {"Om appen", "omappen"}, {"Om Akademien", "omsvenskaakademien"}};

    private WebView openPage(int drawerPosition)
    {
        ((ListView) activity.findViewById(R.id.drawerList)).performItemClick(null, drawerPosition, drawerPosition);
        idle();
        return (WebView) activity.findViewById(R.id.menu_webview);
    }

    private String cached(String name)
    {
        return "file://" + AlviMex.cacheFolderPath(activity) + "/" + name + ".xhtml";
    }

    private String title()
    {
        return ((TextView) activity.findViewById(R.id.menuTitle)).getText().toString();
    }

    private String shown()
    {
        // Returns the simple class name so assertions compare plain strings; throws if the frame
        // holds no fragment.
        return activity.getFragmentManager().findFragmentById(R.id.mainFragmentFrame).getClass().getSimpleName();
    }

    @Test
    public void eachDrawerEntryShowsItsCachedPageAndTitle()
    {
        launch();
        for (int i = 0; i < PAGES.length; i++)
        {
            // Each click must put MenuFragment in the main frame, load the cached file and set the
            // matching title.
            WebView page = openPage(5 + i);
            assertEquals(MenuFragment.class.getSimpleName(), shown());
            assertEquals(cached(PAGES[i][1]), shadowOf(page).getLastLoadedUrl());
            assertEquals(PAGES[i][0], title());
        }
    }

    @Test
    public void linksVersionSearchAndPinch()
    {
        launch();
        // Takes the first intent recorded during launch off the queue, so the later reads get the
        // intents fired by link taps.
        shadowOf(activity).getNextStartedActivity();
        WebView page = openPage(5);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // Finishing the load makes the client load a javascript: URL that calls the page's
        // showVersion function.
        client.onPageFinished(page, cached("anvandarguide"));
        assertEquals("javascript:showVersion('2.0.9.2');", shadowOf(page).getLastLoadedUrl());

        // A link to another cached page loads in the same WebView, and the menu title follows it.
        assertTrue(client.shouldOverrideUrlLoading(page, cached("uttalsbeteckningar")));
        assertEquals(cached("uttalsbeteckningar"), shadowOf(page).getLastLoadedUrl());
        assertEquals("Uttalsbeteckningar", title());

        assertTrue(client.shouldOverrideUrlLoading(page, "hv://intro"));
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(Introduction.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("continue", false));

        // Web links leave the app as an ACTION_VIEW intent carrying the unchanged URL.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.svenskaakademien.se/"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.svenskaakademien.se/", outside.getDataString());
        // With activity checks on, starting an intent that no activity resolves throws; the
        // unhandled scheme below must still be consumed without the exception escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "saknas://app"));

        // Two-finger pinch: the first finger goes down at x 100, then the fingers sit at x 300 and
        // 500 and each moves 50 outward per step, ending at 100 and 700 at step 4, so their gap
        // grows from 200 to 600 pixels.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int step = 0; step <= 4; step++)
        {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = 300 - 50 * step;
            coords[1].x = 500 + 50 * step;
            coords[0].y = coords[1].y = 500;
            // Step 0 is the second finger's ACTION_POINTER_DOWN, with pointer index 1 shifted into
            // the action bits; later steps are moves 20 ms apart.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // After the spread, the stored zoom is expected at 160, and the WebView's text zoom must
        // carry the same value.
        int zoom = activity.getSharedPreferences("user", 0).getInt("zoom", 0);
        assertEquals(160, zoom);
        assertEquals(zoom, page.getSettings().getTextZoom());

        assertTrue(client.shouldOverrideUrlLoading(page, "menu://Nya uppslagsord"));
        idle();
        assertEquals(NewWordsFragment.class.getSimpleName(), shown());

        // Typing in the search view while an info page (position 8) is open returns the main frame
        // to the search fragment under the Manager.SEARCH tag.
        openPage(8);
        ((CustomSearchView) activity.findViewById(R.id.searchView)).setQuery("bil", false);
        idle();
        assertEquals(SearchFragment.class.getSimpleName(), shown());
        assertEquals(Manager.SEARCH, activity.getFragmentManager().findFragmentById(R.id.mainFragmentFrame).getTag());
    }

    @Test
    public void everyStartRefreshesCachedPagesFromTheFileServer() throws Exception
    {
        File omappen;
        File omsaol;
        // The stub server is up only while the app launches and the cache is polled; the checks
        // below run after it is closed, so they read what is already on disk.
        try (StubServer server = new StubServer())
        {
            launch();
            omappen = new File(AlviMex.cacheFolderPath(activity), "omappen.xhtml");
            omsaol = new File(AlviMex.cacheFolderPath(activity), "omsaol.xhtml");
            // Polls up to 100 times at 100 ms intervals, about ten seconds, for the refreshed
            // marker text, and stops early once it appears.
            for (int i = 0; i < 100 && !read(omappen).contains("Uppdaterad från filservern"); i++)
                Thread.sleep(100);
        }
        assertTrue(read(omappen).contains("Uppdaterad från filservern"));
        // omsaol.xhtml must still equal the bundled asset copy when both are read as UTF-8 text.
        try (InputStream asset = activity.getAssets().open("filecache/omsaol.xhtml"))
        {
            assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8), read(omsaol));
        }
    }

    private static String read(File file) throws Exception
    {
        // Decodes as UTF-8 so non-ASCII marker text compares correctly.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
