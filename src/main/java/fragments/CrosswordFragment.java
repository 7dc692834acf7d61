package fragments;

import adapters.SAOLPhraseAdapter;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import se.nortetra.saol.R;

import utils.HistoryBookmark;
import utils.Manager;
import utils.SAOLDatabase;
import utils.SAOLElement;
import utils.SAOLSearchResult;
import utils.SAOLToast;

import views.CustomSearchView;

/**
 * Crossword search: unknown letters are typed as spaces or dots, which become "*" wildcards before
 * the database query.
 */
public class CrosswordFragment extends Fragment
{
    TextView noHits;

    ListView listView;
    SearchView searchView;
    SAOLPhraseAdapter searchAdapter;
    private String input;

    private SAOLSearchResult currentSearchResult;
    private ArrayList<SAOLElement> tempSearchResults;
    boolean returnedSearch = false;
    private String tempSearchResultsTitle;
    private ArrayList<String> searchResultsTitles;
    private ArrayList<ArrayList<SAOLElement>> searchResults;
    private int totalSearchItemsReturned;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_crossword, container, false);
        Bundle searchFragmentArguments = getArguments();

        // Check if arguments were passed to this fragment
        if(searchFragmentArguments != null)
        {
            returnedSearch = searchFragmentArguments.getBoolean("returnedSearch", false);
        }

        // Configure the search view
        searchView = (SearchView) getActivity().findViewById(R.id.searchView);

        // Configure the listview that will be used to display the search results/hits
        listView = (ListView)v.findViewById(R.id.listView);

        // Configure the text that will be used if no items are found
        noHits = (TextView)v.findViewById(R.id.empty_list_item);
        // searchAdapter is still null on first creation; the list only gets a real adapter after a
        // search in onResume.
        listView.setAdapter(searchAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Get the selected element
                SAOLElement searchPhraseElement = searchAdapter.array.get(position);

                // Create new SAOLArticle fragment
                SAOLArticleFragment articleFragment = SAOLArticleFragment.newInstance(searchPhraseElement, searchPhraseElement._article, "", 0, true);

                // Get an instace for the history database, and insert the word into the history
                HistoryBookmark historyBookmark = HistoryBookmark.getInstance(getActivity());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String currentDateAndTime = sdf.format(new Date());
                searchPhraseElement._date = currentDateAndTime;
                historyBookmark.insertHistory(searchPhraseElement);

                // Show the article on the right side on tablets, otherwise in the main frame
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

        // Show instructions unless returning to a previous search
        if(!returnedSearch)
        {
            String message = "Fyll i de bokstäver du känner till. För de bokstäver som är okända används mellanslag.";
            int duration = SAOLToast.DEFAULT_DURATION;
            SAOLToast.displayToastMessage(getActivity(), message, duration);
        }

        // Make sure the search view is expanded
        CustomSearchView customSearchView = (CustomSearchView)getActivity().findViewById(R.id.searchView);
        if(customSearchView.isIconified())
        {
            customSearchView.setIconified(false);
        }

        return v;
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
                if(Manager.performSearch)
                {
                    // Error corrections (automatically change complicated input into crossword input)
                    if (newText.contains(" "))
                    {
                        int id = getActivity().getBaseContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                        EditText searchPlate = (EditText) searchView.findViewById(id);

                        // The cursor is saved first because setQuery moves it to the end; each
                        // replacement is one character, so the old index stays valid.
                        int position = searchPlate.getSelectionStart();

                        // Replace the spaces with a "*"
                        searchView.setQuery(newText.replace(" ", "*"), false);

                        searchPlate.setSelection(position);

                        // Used to clear the keybord from spaces and dots
                        return false;
                    }
                    else if (newText.contains("."))
                    {
                        int id = getActivity().getBaseContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                        EditText searchPlate = (EditText) searchView.findViewById(id);

                        int position = searchPlate.getSelectionStart();

                        // Replace the dots with a "*"
                        searchView.setQuery(newText.replace(".", "*"), false);

                        searchPlate.setSelection(position);

                        // Used to clear the keybord from spaces and dots
                        return false;
                    }

                    // Perform the search
                    performSearchForCrosswords(newText);

                    // Update adapter, refresh list, and show a message if there are no hits
                    searchAdapter = new SAOLPhraseAdapter(getActivity(), R.layout.item_search_result, SAOLPhraseAdapter.CROSSWORD, currentSearchResult);
                    listView.setAdapter(searchAdapter);

                    if (searchAdapter.getCount() == 0)
                    {
                        displayNoHits();
                    }
                }

                return false;
            }
        });

        // In case the arguments were passed to this fragment by the search fragment, perform the search the first time
        if(returnedSearch)
        {
            // Get entire search term
            String term = searchView.getQuery().toString();

            // Replace spaces with wildcards
            term = term.replace(" ", "*");
            // Dots are converted as well so the stored query reads the same as what the typing
            // listener would produce.
            term = term.replace(".", "*");
            searchView.setQuery(term, false);

            performSearchForCrosswords(term);

            // Update adapter, refresh list, and show a message if there are no hits
            searchAdapter = new SAOLPhraseAdapter(getActivity(), R.layout.item_search_result, SAOLPhraseAdapter.CROSSWORD, currentSearchResult);
            listView.setAdapter(searchAdapter);

            if (searchAdapter.getCount() == 0)
            {
                displayNoHits();
            }
        }
    }

    private void displayNoHits()
    {
        // Waits 600 ms before attaching the empty view, so it is not shown while the list is still
        // being replaced.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                listView.setEmptyView(noHits);
                if (noHits.getVisibility() == View.VISIBLE)
                {
                    noHits.animate().translationX(0).setDuration(600L);
                }
            }
        }, 600L);
    }

    //
    // Search code
    //

    private void performSearchForCrosswords(String text)
    {
        // Get the search data from the database, and create an SAOLElement array to hold the search data
        tempSearchResults = SAOLDatabase.getInstance().searchCrosswords(text);
        // Only one category, titled "Träff", is ever added, so the result always has exactly one
        // section.
        tempSearchResultsTitle = "Träff";

        // The title and section lists are cleared and reused, so a previous SAOLSearchResult that
        // still refers to them sees the new contents.
        if(searchResultsTitles != null)
        {
            searchResultsTitles.clear();
        }

        if(searchResults != null)
        {
            searchResults.clear();
        }

        // Finalise the current search
        finalizeSearch();
    }

    private void finalizeSearch()
    {
        // Create seach result array
        if (tempSearchResults.size() >= 0)
        {
            if(searchResultsTitles == null)
            {
                searchResultsTitles = new ArrayList<>();
            }

            if(searchResults == null)
            {
                searchResults = new ArrayList<>();
            }

            searchResultsTitles.add(tempSearchResultsTitle);
            searchResults.add(tempSearchResults);
        }

        // Add the number of returned items to the total
        try
        {
            // Only index 0 exists here, so the reads of indexes 1 and 2 always throw, are
            // swallowed, and leave the total equal to the hit count, e.g. 12 hits give 12.
            totalSearchItemsReturned = searchResults.get(0).size();
        }
        catch(Exception e)
        {
            /*
             * Do nothing
             * The following errors usually means NO search result was found for this category
             * Can be ignored
             * java.lang.IndexOutOfBoundsException: Invalid index 0, size is 0
             */
        }

        try
        {
            totalSearchItemsReturned += searchResults.get(1).size();
        }
        catch(Exception e)
        {
            /*
             * Do nothing
             * The following errors usually means NO search result was found for this category
             * Can be ignored
             * java.lang.IndexOutOfBoundsException: Invalid index 1, size is 0
             */

        }

        try
        {
            totalSearchItemsReturned += searchResults.get(2).size();
        }
        catch(Exception e)
        {
            /*
             * Do nothing
             * The following errors usually means NO search result was found for this category
             * Can be ignored
             * java.lang.IndexOutOfBoundsException: Invalid index 2, size is 0
             */
        }

        // Create a new search result object with searchResultsTitles and searchResults
        currentSearchResult = new SAOLSearchResult(searchResultsTitles, searchResults);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        Manager.getMenu(getActivity(), getActivity().getFragmentManager(), menu, inflater, false, null, false);
    }
}
