/*
 * Runs the app's only activity. It registers Manager and opens the dictionary database when its
 * file exists, showing a toast when it does not. It then builds the drawer, places the starting
 * fragments on a fresh start (one frame on phones, a left and a right frame on tablets) and opens
 * the introduction until it has been seen. Drawer choices replace a frame and go on the back
 * stack. backStackSize is shared with the back stack listener so it can tell a pop from a push.
 * Back walks the shown article's link trail before popping fragments, and history and bookmarks
 * are written on every pause.
 */
package activities;

import adapters.NavigationDrawerAdapter;

import alviMex.AlviMex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fragments.BookmarkFragment;
import fragments.CrosswordFragment;
import fragments.HistoryFragment;
import fragments.MenuFragment;
import fragments.NewWordsFragment;
import fragments.SAOLArticleFragment;
import fragments.SearchFragment;

import java.io.File;
import java.util.ArrayList;

import models.NavigationDrawerItem;

import se.nortetra.saol.R;

import utils.HistoryBookmark;
import utils.Manager;
import utils.SAOLApplication;
import utils.SAOLDatabase;
import utils.SAOLElement;
import utils.SAOLToast;

/**
 * The single screen: a top bar with title and search field, the fragment frames (one on phones,
 * left and right on tablets) and a drawer list that opens from the action bar's home button.
 */
public class MainActivity extends Activity
{
    /**
     * Shown and hidden by the home button, and hidden again whenever an item is opened.
     */
    private ListView drawerList;
    /**
     * The back stack count the listener saw last; it starts at 0, and a smaller new count means an
     * entry was popped.
     */
    private int backStackSize;
    /**
     * List positions equal indexes here, and each item's id equals its index, because the info
     * pages take drawerItems.size() as their id.
     */
    private final ArrayList<NavigationDrawerItem> drawerItems = new ArrayList<NavigationDrawerItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Constructed before the layout and before any Manager call below; the instance is not
        // kept in a field.
        new Manager(this);
        setContentView(R.layout.activity_main);
        // Runs before setUpDrawer, which reads AlviMex.fileServerUrl.
        AlviMex.initFileCache(this);

        String databasePath = SAOLApplication.getAbsoluteDatabasePath();
        // A null path or a path with no file both give false, so openDatabase is only reached with
        // an existing file.
        Manager.setDatabase(databasePath != null && new File(databasePath).exists());
        if (Manager.databaseExists())
            SAOLDatabase.getInstance().openDatabase(databasePath);
        else
            SAOLToast.displayToastMessage(this, SAOLToast.MISSING_DATABASE_TEXT, SAOLToast.DEFAULT_DURATION);

        setUpDrawer();

        // On phones a fragment is added over the one below without pausing it; when the one on
        // top is popped, the one below takes the search field back as if it resumed.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                // Pushing a page takes the count from 0 to 1 (not popped); Back then takes it from
                // 1 to 0, so popped is true and backStackSize becomes 0.
                boolean popped = getFragmentManager().getBackStackEntryCount() < backStackSize;
                backStackSize = getFragmentManager().getBackStackEntryCount();
                Fragment shown = getFragmentManager().findFragmentById(R.id.mainFragmentFrame);
                // Only phones stack fragments in one frame; onResume is called by hand, and only
                // on a fragment that is already resumed.
                if (popped && !Manager.isTablet() && shown != null && shown.isResumed())
                    shown.onResume();
            }
        });

        // On recreation the fragment manager restores the frames itself, so adding them again
        // would duplicate the fragments.
        if (savedInstanceState == null)
        {
            // The tablet's right frame starts with the empty article: no element, article -1, row
            // 0.
            if (Manager.isTablet())
                getFragmentManager().beginTransaction()
                        .replace(R.id.leftFragmentFrame, new SearchFragment(), Manager.SEARCH)
                        .replace(R.id.rightFragmentFrame, SAOLArticleFragment.newInstance(null, -1, "", 0, false), Manager.ARTICLE)
                        .commit();
            else
                getFragmentManager().beginTransaction()
                        .replace(R.id.mainFragmentFrame, new SearchFragment(), Manager.SEARCH)
                        .commit();
        }

        // Started last, so the introduction opens over the finished main screen.
        if (!Manager.hasSeenIntroduction(this))
            startActivity(new Intent(this, Introduction.class));
    }

    /**
     * Builds five fixed entries with ids 0 to 4, then one info entry per page with ids 5 to 10.
     * For example, "omappen" becomes id 9 with the URL server + "omappen.xhtml" and the cache name
     * "omappen.xhtml".
     */
    private void setUpDrawer()
    {
        String server = AlviMex.fileServerUrl();
        drawerItems.add(new NavigationDrawerItem(0, "Sök", R.drawable.ic_drawer_search, null, null));
        drawerItems.add(new NavigationDrawerItem(1, "Korsordshjälp", R.drawable.ic_drawer_crossword, null, null));
        drawerItems.add(new NavigationDrawerItem(2, "Nya uppslagsord", R.drawable.ic_drawer_new_words, null, null));
        drawerItems.add(new NavigationDrawerItem(3, "Sökhistorik", R.drawable.ic_drawer_history, null, null));
        drawerItems.add(new NavigationDrawerItem(4, "Bokmärken", R.drawable.ic_drawer_bookmark, null, null));
        String[][] pages = {{"Användarguide", "anvandarguide"}, {"Uttalsbeteckningar", "uttalsbeteckningar"},
                {"Översikt", "oversiktsbilder"}, {"Om SAOL", "omsaol"}, {"Om appen", "omappen"},
                {"Om Akademien", "omsvenskaakademien"}};
        for (String[] page : pages)
            drawerItems.add(new NavigationDrawerItem(drawerItems.size(), page[0], R.drawable.ic_drawer_info,
                    server + page[1] + ".xhtml", page[1] + ".xhtml"));

        drawerList = (ListView) findViewById(R.id.drawerList);
        drawerList.setAdapter(new NavigationDrawerAdapter(this, R.layout.item_navigation_drawer, drawerItems));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Indexes drawerItems by list position, so the adapter must keep the same order as
                // drawerItems.
                openDrawerItem(drawerItems.get(position));
            }
        });
        // Shows the home button, which onOptionsItemSelected uses as the drawer toggle.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The drawer is a plain list whose visibility is flipped; it has no slide animation.
            drawerList.setVisibility(drawerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDrawerItem(NavigationDrawerItem item)
    {
        // The drawer and the keyboard are closed before the frame changes.
        drawerList.setVisibility(View.GONE);
        Manager.hideSoftKeyboard(this);

        Fragment fragment;
        String tag;
        // Ids 0 to 4 map to fixed list fragments; any other id is an info page, which gets its URL
        // and cache name as arguments.
        switch (item.id)
        {
            case 0: fragment = new SearchFragment(); tag = Manager.SEARCH; break;
            case 1: fragment = new CrosswordFragment(); tag = Manager.CROSSWORD; break;
            case 2: fragment = new NewWordsFragment(); tag = Manager.NEWWORDS; break;
            case 3: fragment = new HistoryFragment(); tag = Manager.HISTORY; break;
            case 4: fragment = new BookmarkFragment(); tag = Manager.BOOKMARK; break;
            default:
                fragment = new MenuFragment();
                tag = Manager.MENU;
                Bundle arguments = new Bundle();
                arguments.putString("url_pointer", item.url_pointer);
                arguments.putString("fileCache", item.cacheName);
                fragment.setArguments(arguments);
        }

        // Phones always use the main frame; tablets put info pages on the right and everything
        // else on the left.
        int frame = R.id.mainFragmentFrame;
        if (Manager.isTablet())
            frame = tag.equals(Manager.MENU) ? R.id.rightFragmentFrame : R.id.leftFragmentFrame;

        // Each choice is pushed with an empty name so Back can pop it; the push raises the count
        // the listener compares against.
        getFragmentManager().beginTransaction().replace(frame, fragment, tag).addToBackStack("").commit();

        // Leaving an info page for a list page on a tablet puts the right frame back on an
        // article.
        if (Manager.isTablet() && !tag.equals(Manager.MENU))
            showLastArticle(Manager.MENU);
    }

    /**
     * On tablets, when the right frame shows the fragment tagged {@code leaving}, it shows the
     * last opened article instead, or the empty article when there is no history.
     */
    public void showLastArticle(String leaving)
    {
        Fragment right = getFragmentManager().findFragmentById(R.id.rightFragmentFrame);
        // Returns early when the right frame is empty or shows a fragment with another tag.
        if (right == null || !leaving.equals(right.getTag()))
            return;

        ArrayList<SAOLElement> history = HistoryBookmark.getInstance(this).getHistoryItems();
        Fragment article;
        if (history.isEmpty())
            article = SAOLArticleFragment.newInstance(null, -1, "", 0, false);
        else
            article = SAOLArticleFragment.newInstance(history.get(0), history.get(0)._article, "", history.get(0)._rowID, false);

        // This swap is not added to the back stack, so Back does not return to the info page.
        getFragmentManager().beginTransaction().replace(R.id.rightFragmentFrame, article, Manager.ARTICLE).commit();
    }

    /** The search field is hidden: the top bar, wrapping its content, keeps only the title. */
    public void shrinkToolbarHeight()
    {
        // This method and checkToolbarHeight both only ask the top bar for a new layout; its
        // height follows whatever the search field's visibility is at that moment.
        findViewById(R.id.topBar).requestLayout();
    }

    /** The search field may be shown again: the top bar takes the title and the field. */
    public void checkToolbarHeight()
    {
        findViewById(R.id.topBar).requestLayout();
    }

    /**
     * Back first steps back along the references followed inside the shown article, then pops
     * the fragment back stack, then closes the app.
     */
    @Override
    public void onBackPressed()
    {
        // The article lives in the right frame on tablets and in the main frame on phones.
        Fragment shown = getFragmentManager().findFragmentById(Manager.isTablet() ? R.id.rightFragmentFrame : R.id.mainFragmentFrame);
        // A trail longer than one means a reference was followed. A false from setLinkOrdBack
        // falls through to popping. For example, bil then the link to mejl: the first Back shows
        // bil again, the second pops the article.
        if (shown instanceof SAOLArticleFragment && ((SAOLArticleFragment) shown).returnLinkSize() > 1
                && ((SAOLArticleFragment) shown).setLinkOrdBack())
            return;

        // The activity itself closes only when the back stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }

    /** Inserts into history and bookmarks are kept in memory; they are written here. */
    @Override
    protected void onPause()
    {
        super.onPause();
        // onPause runs every time the activity leaves the screen, so the in-memory entries reach
        // storage before a restart.
        HistoryBookmark.getInstance(this).writeAll();
    }
}
