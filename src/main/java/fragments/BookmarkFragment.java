/*
 * Shows the user's bookmarks in a list. On creation it first checks whether bookmarks and history
 * must be imported from SAOL13 or moved to the new database version; that work runs 600 ms later
 * on the main thread, after which the adapter is rebuilt. Tapping a row opens an
 * SAOLArticleFragment in the right frame on tablets or in the main frame on phones, and a long
 * press asks before deleting. onResume hooks the activity's shared search view so that typing
 * swaps this screen for a SearchFragment.
 */
package fragments;

import adapters.SAOLBookmarkAdapter;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import se.nortetra.saol.R;

import utils.HistoryBookmark;
import utils.Manager;
import utils.SAOL13BookmarkHistory;
import utils.SAOLCommonConfigurations;
import utils.SAOLElement;
import utils.SAOLToast;

import views.CustomSearchView;

public class BookmarkFragment extends Fragment
{
    /**
     * Replaced after an import or upgrade; each rebuild sets both this field and the list's
     * adapter, so both refer to the same adapter.
     */
    public SAOLBookmarkAdapter adapter;
    ListView listView;
    SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_bookmark, container, false);
        listView = (ListView)v.findViewById(R.id.listView);
        // Looked up in the activity, not in this fragment's layout, because the search view
        // belongs to the activity.
        searchView = (SearchView) getActivity().findViewById(R.id.searchView);

        adapter = new SAOLBookmarkAdapter(getActivity(), R.layout.item_search);
        listView.setAdapter(adapter);

        // Migrate user history and bookmarks from SAOL13 if this is the first time using this version of the app
        final SAOL13BookmarkHistory bookmark = new SAOL13BookmarkHistory(getActivity().getBaseContext());
        // The branches are exclusive: the SAOL13 import takes precedence over the version upgrade,
        // and the empty-list toast appears only when neither runs.
        if(bookmark.checkSAOL13BookmarkHistoryMigration())
        {
            SAOLToast.displayToastMessage(getActivity(), "Importerar dina tidigare bokmärken och sökhistorik...", SAOLToast.SHORT_DURATION);
            // Created on the main thread inside onCreateView, so the runnable runs there 600 ms
            // after the toast is shown.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        bookmark.copySAOL13BookmarkHistory();
                        // Rebuilding and reattaching the adapter after the copy lets the list show
                        // the imported entries.
                        adapter = new SAOLBookmarkAdapter(getActivity(), R.layout.item_search);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                        // A failure is only printed, and the list keeps the adapter created before
                        // the import.
                        e.printStackTrace();
                    }
                }
            }, 600L);
        }
        // Update bookmarks and history to the new database version if needed
        else if ((HistoryBookmark.getInstance(getActivity().getBaseContext()).needToUpdateBookmarkHistory()))
        {
            SAOLToast.displayToastMessage(getActivity(), "Uppdaterar dina bokmärken och sökhistorik...", SAOLToast.SHORT_DURATION);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        HistoryBookmark.getInstance(getActivity().getBaseContext()).updateBookmarkHistoryToNewDatabaseVersion();
                        adapter = new SAOLBookmarkAdapter(getActivity(), R.layout.item_search);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 600L);
        }
        // The user does not have any bookmarks yet
        else if (adapter.getCount() == 0)
        {
            SAOLToast.displayToastMessage(getActivity(), "Du har inga bokmärken.", SAOLToast.SHORT_DURATION);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the list's current adapter, so after a rebuild the tap indexes the latest
                // bookmarks.
                SAOLBookmarkAdapter parentAdapter = (SAOLBookmarkAdapter)listView.getAdapter();
                SAOLElement element = parentAdapter.bookmarks.get(position);

                // No need to pass a search result array to the article fragment when it is a compound word
                SAOLArticleFragment articleFragment;
                // A SAOL_span_grundform element opens with row id 0; any other element passes its
                // own _rowID.
                if(element._code == SAOLCommonConfigurations.SAOL_span_grundform)
                {
                    // Pass only the compound word (= the article), nothing more
                    articleFragment = SAOLArticleFragment.newInstance(element, element._article, "", 0, false);
                }
                else
                {
                    // Pass the search result array
                    articleFragment = SAOLArticleFragment.newInstance(element, element._article, "", element._rowID, false);
                }

                if(Manager.isTablet())
                {
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.rightFragmentFrame, articleFragment, "article").addToBackStack("").commit();
                }
                else
                {
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.mainFragmentFrame, articleFragment, "article").addToBackStack("article").addToBackStack("").commit();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int thisPosition, long id)
            {
                // Display pretty alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 3);
                // Not cancelable, so the dialog stays open until the user taps Ja or Nej.
                builder.setMessage("Vill du radera ordet?").setCancelable(false)
                        .setPositiveButton("Ja", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Delete at position
                                HistoryBookmark.getInstance(getActivity().getBaseContext()).deleteBookmarkAtPosition(thisPosition);

                                adapter.notifyDataSetChanged();

                                // Display message indicating the item was removed
                                Toast.makeText(getActivity().getBaseContext(), "Bokmärke borttaget", Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton("Nej", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });

        return v;
    }

    /**
     * Deletes in HistoryBookmark only; the view argument is not read and the list is not
     * refreshed.
     */
    protected void removeListItemBookmark(View v, int position)
    {
        HistoryBookmark.getInstance(getActivity().getBaseContext()).deleteBookmarkAtPosition(position);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Always show the appropriate search bar
        Manager.showSearchView(getActivity());

        // Listener to handle user presses back button on hardware or software
        Manager.setListenerForBackPress(getView(), getActivity());

        // Listener to perform a search on the current prefix
        CustomSearchView searchView = (CustomSearchView)getActivity().findViewById(R.id.searchView);
        // Registered on every resume because the search view is shared, and this listener replaces
        // whichever one another fragment set.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Do nothing
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // This check decides if a search is a programatic change og by the user - search only when user
                if (Manager.performSearch)
                {
                    SearchFragment searchFragment = new SearchFragment();
                    if(Manager.isTablet())
                    {
                        // Pop current fragment from right side, and put the search results fragment into the left side
                        getFragmentManager().popBackStack();
                        // On tablets the top back-stack entry is popped, and the search results go
                        // into the left frame.
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.leftFragmentFrame, searchFragment, "search").addToBackStack("").commit();
                    }
                    else
                    {
                        // Pop ALL fragments from mainFragmentFrame and insert the search results instead
                        FragmentManager fm = getActivity().getFragmentManager();
                        // popBackStack is asynchronous, so the count stays the same while the loop
                        // runs; with three entries, three pops are queued.
                        for(int i = 0; i < fm.getBackStackEntryCount(); ++i)
                        {
                            fm.popBackStack();
                        }
                        getFragmentManager().beginTransaction().replace(R.id.mainFragmentFrame, searchFragment, "search").addToBackStack("").commit();
                    }
                }
                // Returning false leaves the search view's default handling in place.
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu itself is built by the shared Manager helper.
        super.onCreateOptionsMenu(menu, inflater);

        Manager.getMenu(getActivity(), getActivity().getFragmentManager(), menu, inflater, false, null, false);
    }
}
