/*
 * Checks helper classes one at a time: WebviewFragment's choice between its cache and its URL,
 * ApplicationCacheUpdateChecker's JavaScript callback and broadcast, SAOLDatabaseStyler's span
 * layout, font loading, both toast helpers and SODbHelper's database path. Tests that touch
 * fragments or SAOLToast call launch() first, and the others use the Robolectric application held
 * in app. Reflection lets a test act as the page's JavaScript, and the main looper is advanced
 * with idle() or idleFor so that delayed toasts fire.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alviMex.AlviMex;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.TypedValue;
import android.webkit.WebView;

import fragments.WebviewFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.nortetra.saol.R;

import stylers.SAOLDatabaseStyler;

import utils.ApplicationCacheUpdateChecker;
import utils.Customization;
import utils.SAOLApplication;
import utils.SAOLCommonConfigurations;
import utils.SAOLToast;
import utils.SAOLTypefaceSpan;
import utils.SODbHelper;
import utils.Toaster;

public class LibraryTest extends AppTestCase
{
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a WebviewFragment with url_pointer and fileCache arguments, puts it in the main frame
     * and, after idle(), returns the URL its WebView last loaded.
     */
    private String webviewFragmentLoads(String url, String cacheName)
    {
        Fragment fragment = new WebviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url_pointer", url);
        arguments.putString("fileCache", cacheName);
        fragment.setArguments(arguments);
        activity.getFragmentManager().beginTransaction().replace(R.id.mainFragmentFrame, fragment).commit();
        idle();
        return shadowOf((WebView) fragment.getView().findViewById(R.id.fragment_webview)).getLastLoadedUrl();
    }

    @Test
    public void webviewFragmentPrefersTheCachedFileToTheUrl()
    {
        launch();
        String url = AlviMex.fileServerUrl() + "omsaol.xhtml";
        assertEquals("file://" + AlviMex.cacheFolderPath(activity) + "/omsaol.xhtml", webviewFragmentLoads(url, "omsaol.xhtml"));
        assertEquals(url, webviewFragmentLoads(url, null));
    }

    @Test
    public void cacheCheckerPageCallbackSetsFlagAndBroadcasts() throws Exception
    {
        List<Intent> received = new ArrayList<>();
        // Collects every update-ready broadcast so the test can count them; the receiver is not
        // exported, so only this app can deliver to it.
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                received.add(intent);
            }
        }, new IntentFilter(ApplicationCacheUpdateChecker.APPLICATIONCACHE_UPDATE_READY), Context.RECEIVER_NOT_EXPORTED);
        ApplicationCacheUpdateChecker checker = new ApplicationCacheUpdateChecker();
        // After this call, the checker's private mWebView is expected to carry the
        // AndroidNativeWrapper JavaScript bridge.
        checker.checkCacheForUpdatesForUrlString(app, "file:///android_asset/filecache/omsaol.xhtml");

        // Reflection stands in for the page: it fetches the bridge object registered on the
        // private WebView and calls appcacheUpdateReady the way page JavaScript would.
        Field webView = ApplicationCacheUpdateChecker.class.getDeclaredField("mWebView");
        webView.setAccessible(true);
        Object bridge = shadowOf((WebView) webView.get(checker)).getJavascriptInterface("AndroidNativeWrapper");
        Method ready = bridge.getClass().getMethod("appcacheUpdateReady");
        // Needed because the bridge's class may not be public, which would block a reflective call
        // from this package.
        ready.setAccessible(true);
        ready.invoke(bridge);
        idle();

        // One callback must set the update flag and send exactly one broadcast.
        assertTrue(checker.returnUpdateBoolean());
        assertEquals(1, received.size());
    }

    @Test
    public void startListTextSpansEachPartAndSizesWordClassSmaller()
    {
        // The instance is built and never used as an object; the static call below comes after its
        // construction.
        new SAOLDatabaseStyler(app);
        SpannableStringBuilder text = SAOLDatabaseStyler.styleStartListText("klimat|smart", "adj.", "bra för klimatet", "1",
                new ArrayList<>(Arrays.asList("a", "bc")));
        // The '|' split mark is dropped, the homograph number and the word class are set off by
        // two spaces, and the compound list, joined by a bullet, follows right after the
        // description.
        assertEquals("klimatsmart 1  adj.  bra för klimateta \u2022 bc", text.toString());

        // The span over the last character must start at the first compound and reach the end of
        // the text.
        SAOLTypefaceSpan compounds = text.getSpans(text.length() - 1, text.length(), SAOLTypefaceSpan.class)[0];
        assertEquals(text.toString().indexOf("a \u2022"), text.getSpanStart(compounds));
        assertEquals(text.length(), text.getSpanEnd(compounds));

        TextPaint paint = new TextPaint();
        // Applying the first span to a fresh paint gives 15 dp, and the word class span gives 13
        // dp, both converted with px.
        text.getSpans(0, 1, SAOLTypefaceSpan.class)[0].updateDrawState(paint);
        assertEquals(px(15), paint.getTextSize(), 0);
        int wordClass = text.toString().indexOf("adj.");
        text.getSpans(wordClass, wordClass + 1, SAOLTypefaceSpan.class)[0].updateDrawState(paint);
        assertEquals(px(13), paint.getTextSize(), 0);
    }

    private int px(int dip)
    {
        // Converts dp to pixels for the test display's density and truncates to int, so the exact
        // comparisons use whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, app.getResources().getDisplayMetrics());
    }

    @Test
    public void fontLoadsFromAssets()
    {
        // Expected to fill the static Customization.font field from the app's assets.
        Customization.initializeFont(app);
        assertNotNull(Customization.font);
    }

    @Test
    public void secondSaolToastShowsOnlyAfterTheFirstOnesTime()
    {
        launch();
        // The second call comes within the first toast's 2000 ms and is dropped, so the latest
        // toast is still the first one.
        SAOLToast.displayToastMessage(activity, "Första", 2000);
        SAOLToast.displayToastMessage(activity, "Andra", 2000);
        assertEquals("Första", ShadowToast.getTextOfLatestToast());
        // 2001 ms is just past the first toast's time, so the same call now shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        SAOLToast.displayToastMessage(activity, "Andra", 2000);
        assertEquals("Andra", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toasterShowsItsToastAgainUntilTheDurationEnds()
    {
        // Asks for 4000 ms; after 3 s of looper time more toasts must have been shown, and the
        // latest still carries the same text.
        Toaster.makeLongToast(app, "Håll kvar", 4000);
        idle();
        int shown = ShadowToast.shownToastCount();
        assertTrue(shown >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowToast.shownToastCount() > shown);
        assertEquals("Håll kvar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dbHelperOpensTheDatabaseAtTheConfiguredPath() throws Exception
    {
        // SODbHelper opens the path SAOLCommonConfigurations gives, so the bundled test database
        // is copied there first, creating parent folders and overwriting any earlier copy.
        File target = new File(SAOLCommonConfigurations.getDBPath(app));
        target.getParentFile().mkdirs();
        Files.copy(Paths.get(SAOLApplication.getAbsoluteDatabasePath()), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Row 3 of table saol holds bil, which shows the helper opened this copy.
        try (Cursor cursor = new SODbHelper(app).getReadableDatabase().rawQuery("select data from saol where rowid = 3", null))
        {
            assertTrue(cursor.moveToFirst());
            assertEquals("bil", cursor.getString(0));
        }
    }
}
