/*
 * Provides static UI helpers shared by the app's activities and fragments. Constructing a Manager
 * reads the is_tablet resource into a static flag. That flag then steers getMenu, takeScreenshot
 * and the search view show and hide methods between the two-pane layout (left and right frames)
 * and the single main frame. getMenu rebuilds the options menu from the tag of the visible
 * fragment, sets the title, and wires the bookmark, history and share actions to the
 * HistoryBookmark singleton and to a screenshot file that takeScreenshot writes. The other methods
 * convert units, strip display marks from words, and handle the keyboard, the back key and
 * first-run state.
 */
package utils;

import activities.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import fragments.BookmarkFragment;
import fragments.HistoryFragment;
import fragments.SAOLArticleFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import se.nortetra.saol.R;

import views.CustomSearchView;

/**
 * This class contains helper methods
 * for the entire application.
 */


public class Manager
{

    /**
     * Static and written only by checkTablet, so it reads false until a Manager has been
     * constructed, and once it is true nothing resets it.
     */
    private static boolean isTablet;

    /**
     * Starts false and changes only through setDatabase; databaseExists just reports it.
     */
    private static boolean database;

    // If we want to block any further search from activities
    public static boolean performSearch = true;

    /**
     * Written only by getMenu, and only when that call receives a null element.
     */
    private static SAOLElement lastElement;

    // Duration of the splash screen on app start initially
    public static int splashDuration = 700;

    // View identifiers
    public final static String ARTICLE = "article";
    /**
     * getMenu matches these strings against Fragment.getTag(), so fragments must be added with
     * exactly these tags, or no case in its switches applies.
     */
    public final static String SEARCH = "search";
    public final static String MENU = "menu";
    public final static String CROSSWORD = "crossword";
    public final static String NEWWORDS = "newwords";
    public final static String HISTORY = "history";
    public final static String BOOKMARK = "bookmark";

    public static boolean isTablet()
    {
        return isTablet;
    }

    /**
     * The constructor exists for its side effect on the static tablet flag; the instance itself
     * holds no state.
     */
    public Manager(Context context)
    {
        checkTablet(context);
    }

    private void checkTablet(Context context)
    {
        // Any failure to read the resource, such as a missing value, is swallowed and leaves
        // isTablet as it was, so the phone layout is used.
        try
        {
          // Load boolean specifying if tablet or not via the "is_tablet" resource
            boolean tablet = context.getResources().getBoolean(R.bool.is_tablet);

            // Only a true value is written, so a later call with a context whose resource says
            // false does not clear the flag.
            if (tablet)
                isTablet = true;

        }
        catch (Exception exception)
        {
            // Do nothing
        }
    }

  // Set if Database exists
    public static void setDatabase(boolean input)
    {
        database = input;
    }

  // Get boolean for wether Database exists
    public static boolean databaseExists()
    {
        return database;
    }

  /**
    *  This method returns whether the introduction has been shown
    *  and saves in the shared preferences that it has now been seen.
    */
    public static boolean hasSeenIntroduction(Context context) {
        // The flag is read before it is written, so the first call returns false and every later
        // call returns true.
        Boolean shownIntro;

        // Get shared preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);

        // Get introduction boolean
        shownIntro = sharedPreferences.getBoolean("shownIntroduction", false);

        // getBoolean returns a primitive that is boxed here, so shownIntro is never null and the
        // flag is stored as true on every call.
        if (shownIntro != null)
        {
            // Insert into preferences that introduction has been seen
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(),0).edit();
            editor.putBoolean("shownIntroduction", true);
            // commit writes synchronously, so the flag is saved before the method returns.
            editor.commit();
        }

        if (shownIntro)
            return true;
        else
            return false;
    }

  /**
    * This method hides the soft keyboard (usually when
    * a user taps a listview item.
    */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so in that case nothing is
        // hidden.
        if (activity.getCurrentFocus() != null)
        {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

  /**
    * This method generates the menu.
    */
    public static void getMenu(final Activity activity, FragmentManager fragmentManager, Menu menu, MenuInflater menuInflater, boolean bookmarked, final SAOLElement selectedElement, boolean skip)
    {
        // Ends up as the list fragment whose adapter the clear actions refresh: the left frame on
        // tablets, the main frame on phones.
        Fragment fragment;

        if (selectedElement == null)
            lastElement = selectedElement;

        // Clearing before inflating keeps repeated calls from stacking duplicate items. All six
        // items then start hidden, and each branch below reveals only the ones valid for the
        // current screen.
        menu.clear();
        menuInflater.inflate(R.menu.menu, menu);

        final MenuItem addBookmarkItem = menu.findItem(R.id.addBookmark);
        final MenuItem removeBookmarkItem = menu.findItem(R.id.removeBookmark);
        final MenuItem shareItem = menu.findItem(R.id.share);
        final MenuItem clearHistoryItem = menu.findItem(R.id.clearHistory);
        final MenuItem clearBookmarkItem = menu.findItem(R.id.clearBookmark);
        final MenuItem clearIndividualBookmarkItem = menu.findItem(R.id.clearIndividualBookmark);

        addBookmarkItem.setVisible(false);
        removeBookmarkItem.setVisible(false);
        shareItem.setVisible(false);
        clearHistoryItem.setVisible(false);
        clearBookmarkItem.setVisible(false);
        clearIndividualBookmarkItem.setVisible(false);


        // GET VIEWS
        final TextView menuTitle = (TextView)activity.findViewById(R.id.menuTitle);
        final CustomSearchView searchView = (CustomSearchView)activity.findViewById(R.id.searchView);

        // On tablets the left frame holds the list screen and the right frame holds either the
        // menu or an article. Both frames must hold a tagged fragment, since a null tag makes
        // equals and the String switch throw NullPointerException.
        if (isTablet())
        {
            Fragment backgroundFragment = fragmentManager.findFragmentById(R.id.leftFragmentFrame);
            final Fragment menuFragment = fragmentManager.findFragmentById(R.id.rightFragmentFrame);

            fragment = backgroundFragment;

            // When the right pane shows the menu, the title is left as it is and every item stays
            // hidden.
            if (!menuFragment.getTag().equals(MENU))
            {
                    switch (backgroundFragment.getTag())
                    {
                        case SEARCH:
                            menuTitle.setText("Sök");
                            break;

                        case CROSSWORD:
                            menuTitle.setText("Korsordshjälp");
                            break;

                        case NEWWORDS:
                            menuTitle.setText("Nya uppslagsord");
                            break;

                        case HISTORY:
                            menuTitle.setText("Sökhistorik");
                            clearHistoryItem.setVisible(true);
                            break;

                        case BOOKMARK:
                            menuTitle.setText("Bokmärken");

                            // The clear-all item appears only when bookmarks exist. For example, 0
                            // bookmarks keeps it hidden and 3 bookmarks show it.
                            List bookmarks = HistoryBookmark.getInstance(activity).getSortedBookmarkItems();

                            if (bookmarks.size() == 0)
                                clearBookmarkItem.setVisible(false);
                            else
                                clearBookmarkItem.setVisible(true);
                            break;
                    }

                    // Only an article in the right pane adds share and a bookmark toggle. The
                    // bookmarked argument picks which of the two toggles appears, so exactly one
                    // of them is visible.
                    switch (menuFragment.getTag())
                    {
                        case ARTICLE:
                            shareItem.setVisible(true);

                            if (!bookmarked)
                                addBookmarkItem.setVisible(true);
                            else
                                clearIndividualBookmarkItem.setVisible(true);
                            break;

                    }
            }
        }
        else
        {
            // On phones the single main frame decides both the title and the items, so an article
            // adds share and the bookmark toggle here as well.
            fragment = fragmentManager.findFragmentById(R.id.mainFragmentFrame);

            switch (fragment.getTag())
            {
                case SEARCH:
                    menuTitle.setText("Sök");
                    break;

                case ARTICLE:
                    // Unless skipped, place the cleaned word of the article in the search view
                    // without triggering a new search.
                    if (!skip)
                    {
                        // The cast relies on the fragment tagged ARTICLE being a
                        // SAOLArticleFragment.
                        SAOLArticleFragment articleFragment = (SAOLArticleFragment)fragment;

                        // Place clean word in title
                        performSearch = false;

                        // The query text comes from the article's own cleanupWord. When there is
                        // no current word, the query is left untouched.
                        if (articleFragment.currentWordName != null)
                            searchView.setQuery(articleFragment.cleanupWord(articleFragment.currentWordName), false);

                        // performSearch is restored right after setQuery, so it is off only while
                        // the query is being replaced.
                        performSearch = true;
                    }

                    shareItem.setVisible(true);

                    if (!bookmarked)
                        addBookmarkItem.setVisible(true);
                    else
                        clearIndividualBookmarkItem.setVisible(true);

                    break;

                case CROSSWORD:
                    menuTitle.setText("Korsordshjälp");
                    break;

                case NEWWORDS:
                    menuTitle.setText("Nya uppslagsord");
                    break;

                case HISTORY:
                    menuTitle.setText("Sökhistorik");

                    clearHistoryItem.setVisible(true);
                    break;

                case BOOKMARK:
                    menuTitle.setText("Bokmärken");

                    // The same rule as the tablet branch applies: the clear-all item is shown only
                    // when the sorted bookmark list is not empty.
                    List bookmarks = HistoryBookmark.getInstance(activity).getSortedBookmarkItems();

                    if (bookmarks.size() == 0)
                        clearBookmarkItem.setVisible(false);
                    else
                        clearBookmarkItem.setVisible(true);
                    break;
            }
        }

        // Make anonymous onClick method with stored variable
        final Fragment stored = fragment;

            // This item is made visible only when the list fragment's tag is HISTORY. The cast of
            // stored to HistoryFragment inside the dialog therefore relies on that tag always
            // being carried by a HistoryFragment.
            clearHistoryItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                public boolean onMenuItemClick(MenuItem item)
                {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                    final HistoryBookmark historyBookmark = HistoryBookmark.getInstance(activity);

                    dialog.setMessage("Vill du rensa hela listan?")
                            .setCancelable(false)
                            .setPositiveButton("Ja", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    historyBookmark.deleteAllHistory();
                                    ((HistoryFragment) stored).adapter.notifyDataSetChanged();
                                    SAOLToast.displayToastMessage(activity, "Sökhistorik rensad", SAOLToast.SHORT_DURATION);
                                }
                            })

                            .setNegativeButton("Nej", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });

                    // The dialog is built first but shown only when history exists. An empty
                    // history gets a toast instead, and nothing is deleted.
                    if (historyBookmark.getHistoryItems().size() == 0)
                    {
                        SAOLToast.displayToastMessage(activity, "Du har ingen sökhistorik.", SAOLToast.SHORT_DURATION);
                    }
                    else
                    {
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    }
                    return true;
                }
            });

            // This works like the history action, but for bookmarks. It is visible only under the
            // BOOKMARK tag, so stored is cast to BookmarkFragment, and an empty bookmark list
            // produces a toast instead of the confirmation dialog.
            clearBookmarkItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                    final HistoryBookmark historyBookmark = HistoryBookmark.getInstance(activity);

                    dialog.setMessage("Vill du rensa hela listan?")
                            .setCancelable(false)
                            .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    historyBookmark.deleteAllBookmarks();
                                    ((BookmarkFragment) stored).adapter.notifyDataSetChanged();
                                    SAOLToast.displayToastMessage(activity, "Bokmärken rensade", SAOLToast.SHORT_DURATION);
                                }
                            })

                            .setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    if (historyBookmark.getSortedBookmarkItems().size() == 0)
                    {
                        SAOLToast.displayToastMessage(activity, "Du har inga bokmärken.", SAOLToast.SHORT_DURATION);
                    }
                    else
                    {
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    }
                    return true;
                }
            });

            // On a phone this item shows only on the article screen, where stored is the article
            // fragment. The cast to BookmarkFragment then throws ClassCastException, which is
            // caught and printed after the bookmark has already been deleted. The list refresh
            // happens only when stored is a bookmark list that has an adapter.
            clearIndividualBookmarkItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    HistoryBookmark historyBookmark = HistoryBookmark.getInstance(activity);

                    // selectedElement is captured when the menu is built, so the action applies to
                    // the element passed to getMenu, not to one chosen later. When it is null, the
                    // tap does nothing but is still consumed.
                    if (selectedElement != null)
                    {
                        historyBookmark.deleteBookmark(selectedElement);

                        try
                        {
                            if (((BookmarkFragment) stored).adapter != null)
                                ((BookmarkFragment) stored).adapter.notifyDataSetChanged();
                        }
                        catch (ClassCastException classCastException)
                        {
                            classCastException.printStackTrace();
                        }
                    }
                    return true;
                }
            });

            // This mirrors the individual delete: the bookmark is inserted first, and then a
            // visible bookmark list is refreshed if stored is one.
            addBookmarkItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    HistoryBookmark historyBookmark = HistoryBookmark.getInstance(activity);

                    if (selectedElement != null)
                    {
                        historyBookmark.insertBookmark(selectedElement);

                        try
                        {
                            if (((BookmarkFragment) stored).adapter != null)
                                ((BookmarkFragment) stored).adapter.notifyDataSetChanged();
                        }
                        catch (ClassCastException classCastException)
                        {
                            classCastException.printStackTrace();
                        }
                    }
                    return true;
                }
            });


            shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    Log.d("KEYBOARD_OPEN", "share onMenuClick");
                    // takeScreenshot runs at once and writes ord.jpg. The share intent is built
                    // 500 ms later through a Handler on this thread and reads the same file name,
                    // so the two names must stay in step.
                    hideSoftKeyboard(activity);
                    takeScreenshot(activity);

                    new Handler().postDelayed(
                            new Runnable() {
                                public void run()
                                {
                                    File fileWithinMyDir = new File(activity.getExternalFilesDir(null), "ord.jpg");
                                    // The authority string must match a FileProvider declared for
                                    // the app, and the file must sit under a path that provider
                                    // exposes. Otherwise getUriForFile throws
                                    // IllegalArgumentException.
                                    Uri imageUri = FileProvider.getUriForFile(activity.getBaseContext(), "se.nortetra.saol.fileprovider", fileWithinMyDir);

                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Intressant ord i SAOL-appen");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hej, jag har hittat ett intressant ord i appen SAOL som jag skulle vilja dela med dig.");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    // The read grant lets the app chosen in the chooser open the
                                    // content URI, which it could not reach otherwise.
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    activity.startActivity(Intent.createChooser(shareIntent, "Dela bild"));
                                }
                            }, 500);
                    return true;
                }
            });
    }

    /**
     * This method takes a screenshot of the the application layout,
     * stores it as a jpg file in the app's external files directory.
     */
    private static void takeScreenshot(Activity activity)
    {
        // get current screen view
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        try
        {
            View view;

            // Only the content frame is captured: the right frame on tablets and the main frame on
            // phones, so the tablet's left list pane is left out of the image.
            if (Manager.isTablet())
                view = activity.getWindow().getDecorView().findViewById(R.id.rightFragmentFrame);
            else
                view = activity.getWindow().getDecorView().findViewById(R.id.mainFragmentFrame);
            // A null directory or any I/O error falls through to the catch and is only logged. The
            // delayed share step still runs with whatever ord.jpg already exists.
            File externalDir = activity.getExternalFilesDir(null);

            // mkdirs makes sure the directory exists. Each capture overwrites the same ord.jpg, so
            // only the latest screenshot is kept.
            externalDir.mkdirs();
            File myPath = new File(externalDir, "ord.jpg");
            view.setDrawingCacheEnabled(true);
            // The drawing cache is copied before it is disabled, so the bitmap stays usable after
            // the cache is released.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            FileOutputStream fos = new FileOutputStream(myPath);
            // The image is written as JPEG at quality 80 out of 100, and the stream is flushed and
            // closed before the share step reads the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        }
        catch (Exception e) {
            Log.d("screenshot", e.toString());
        }
    }

  /**
    * This method listens for the back key being released
    * and forwards it to the activity's back handling.
    */
    public static void setListenerForBackPress(View view, final Activity activity)
    {
        // A view has to be focusable to receive key events, so this is set before the listener is
        // attached.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Acting only on ACTION_UP makes one press trigger once rather than on both down
                // and up. Returning true consumes the back key, while every other key returns
                // false and passes on.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    activity.onBackPressed();
                    return true;
                }

                return false;
            }
        });
    }

  /**
    * This method hides the search view and shrinks the
    * toolbar-size.
    */
    public static void hideSearchView(Activity activity)
    {
        // Hiding the search frame with GONE also removes the space it takes in the layout, not
        // just its pixels.
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.searchFrame);
        layout.setVisibility(View.GONE);

        RelativeLayout frameLayout = (RelativeLayout)activity.findViewById(R.id.mainFragmentFrame);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();
        // The frame's own layout params are set back unchanged, which asks the frame to lay out
        // again now that the search frame's visibility has changed.
        frameLayout.setLayoutParams(params);

        ((MainActivity)activity).shrinkToolbarHeight();

        // On tablets the left list pane is hidden along with the search frame. The method requires
        // the activity to be a MainActivity, because of the cast above.
        if (isTablet())
            activity.findViewById(R.id.leftFragmentFrame).setVisibility(View.GONE);
    }

  /**
    * This method displays the search view and checks the
    * toolbar-size.
    */
    public static void showSearchView(Activity activity)
    {
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.searchFrame);
        layout.setVisibility(View.VISIBLE);

        RelativeLayout frameLayout = (RelativeLayout)activity.findViewById(R.id.mainFragmentFrame);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();
        // The same params are reapplied so the main frame lays out again around the search frame
        // that is now visible.
        frameLayout.setLayoutParams(params);

        ((MainActivity)activity).checkToolbarHeight();

        // On tablets the left list pane is shown again, mirroring hideSearchView.
        if (isTablet())
            activity.findViewById(R.id.leftFragmentFrame).setVisibility(View.VISIBLE);
    }

    public static void clearUnusedFragments(FragmentManager fragmentManager)
    {
    }

  /**
    *  Removes extra characters from SAOL word which we dont want to show in UI
    *
    */
    public static String cleanupWord(String name)
    {
        // Strips every middle dot (U+00B7), pipe and soft hyphen (U+00AD); for example "bil|ist"
        // becomes "bilist". A null name throws NullPointerException.
        return name.replace("\u00b7", "").replace("|", "").replace("\u00ad", "");
    }

  /**
    * This method converts a DP pixel number to absolute pixel numbers.
    */
    public static int dpToPixel(int dp, Context context)
    {
        // The dp value is scaled by the display density and rounded to the nearest pixel. For
        // example, 16 dp at density 2.0 gives 32 px, and 15 dp at density 1.5 gives 22.5, which
        // rounds to 23.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
        return px;
    }

  /**
    * This method converts the absolute pixels to (smaller) DP pixels, for comparison.
    */
    public static int screenWidthInDp(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The width in pixels is divided by the density and rounded. For example, 1080 px at
        // density 2.625 gives 411.43, which is returned as 411.
        int dpWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);

        return dpWidth;
    }

}
