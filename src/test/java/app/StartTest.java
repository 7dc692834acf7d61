/*
 * Robolectric tests of the first screen after launch. On a phone the search fragment fills the
 * main frame and the introduction starts. On an sw600dp screen the search fragment sits in the
 * left frame beside an article fragment. Without the asset packs folder, a missing-database toast
 * appears.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.Introduction;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.android.play.core.assetpacks.AssetPackManager;

import fragments.SAOLArticleFragment;
import fragments.SearchFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import se.nortetra.saol.R;

import utils.Manager;
import utils.SAOLDatabase;
import utils.SAOLToast;

public class StartTest extends AppTestCase
{
    /**
     * Checks what the phone and tablet layouts share; only the frame holding the search fragment
     * differs.
     */
    private void assertSearchScreenWithDrawer(int searchFrame)
    {
        Fragment search = activity.getFragmentManager().findFragmentById(searchFrame);
        assertTrue(search instanceof SearchFragment);
        assertEquals(Manager.SEARCH, search.getTag());
        ListView startList = (ListView) search.getView().findViewById(R.id.listView);
        assertEquals((int) SAOLDatabase.getInstance().getArticlesInDatabase(), startList.getAdapter().getCount());
        // Guards against the equality above passing with an empty database and an empty list.
        assertTrue(startList.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchView).getVisibility());
        assertEquals(11, ((ListView) activity.findViewById(R.id.drawerList)).getAdapter().getCount());
    }

    @Test
    public void phoneStartsOnTheSearchScreen()
    {
        launch();
        assertTrue(!Manager.isTablet());
        assertTrue(Manager.databaseExists());
        assertSearchScreenWithDrawer(R.id.mainFragmentFrame);
        assertEquals(Introduction.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second launch is expected to start no further activity, so the introduction appears
        // once.
        launch();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletStartsWithSearchLeftAndEmptyArticleRight()
    {
        launch();
        assertTrue(Manager.isTablet());
        assertSearchScreenWithDrawer(R.id.leftFragmentFrame);
        Fragment right = activity.getFragmentManager().findFragmentById(R.id.rightFragmentFrame);
        assertTrue(right instanceof SAOLArticleFragment);
        assertEquals(Manager.ARTICLE, right.getTag());
    }

    @Test
    public void missingDatabaseShowsToast()
    {
        String packs = System.getProperty(AssetPackManager.PACKS_FOLDER_PROPERTY);
        // Without this property the asset pack stub answers null for every pack, so the database
        // cannot be found.
        System.clearProperty(AssetPackManager.PACKS_FOLDER_PROPERTY);
        try
        {
            launch();
        }
        finally
        {
            // Restored in finally so a failing launch does not leave later tests without their
            // packs.
            System.setProperty(AssetPackManager.PACKS_FOLDER_PROPERTY, packs);
        }
        assertTrue(!Manager.databaseExists());
        assertEquals(SAOLToast.MISSING_DATABASE_TEXT, ShadowToast.getTextOfLatestToast());
        // The search fragment is still added even when the database is missing.
        assertNotNull(activity.getFragmentManager().findFragmentByTag(Manager.SEARCH));
    }
}
