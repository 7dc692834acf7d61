/*
 * Shows a start list of headwords and swaps it for sectioned search results, driven by the
 * activity's CustomSearchView. Typing without a space scrolls the start list to the matching
 * article. Typing with a space runs a live phrase search on the UI thread. Submitting runs a
 * SearchTask that fills the shared searchResults and searchResultsTitles lists, wraps them in
 * currentSearchResult and hands them to a new SAOLPhraseAdapter. Tapping a row resolves a
 * SAOLElement, records it in history with today's date and opens an article fragment. setView,
 * called from onResume, needs the views found in onCreateView.
 */
package fragments;

import adapters.SAOLPhraseAdapter;
import adapters.SAOLStartListAdapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class SearchFragment extends Fragment {

	// ListView
	ListView listView;

	/**
	 * Search related stuff
	 */
	CustomSearchView searchView;
	/**
	 * Start-list adapter; the click handler compares listView.getAdapter() against this instance
	 * to tell the start list from search results.
	 */
	SAOLStartListAdapter adapter;
	SAOLPhraseAdapter searchAdapter;
	/**
	 * Parallel to searchResultsTitles: entry i holds the rows of the section titled by entry i
	 * there. Each search method clears and refills both, from the UI thread or from SearchTask.
	 */
	private ArrayList<ArrayList<SAOLElement>> searchResults;
	/**
	 * Rows of the latest query, held until a finalize method appends them as a section under
	 * tempSearchResultsTitle.
	 */
	private ArrayList<SAOLElement> tempSearchResults;
	private ArrayList<String> searchResultsTitles;
	private String tempSearchResultsTitle;

	/**
	 * Passed to each new SAOLPhraseAdapter. finalizeSearch always replaces it, but
	 * finalizeSearchForPhrases replaces it only when rows were found, so an empty live phrase
	 * search keeps the previous result.
	 */
	private SAOLSearchResult currentSearchResult;
	private String input;

	// No hits
	TextView noHits;

	/**
	 * Sum of the sizes of the first three sections after a search.
	 */
	private int totalSearchItemsReturned;

	/**
	 * Search-type tags for SearchTask and loadSearchView, always compared with equals.
	 */
	final String REGULAR = "0";
	final String JOKER = "1"; // wildcard search
	Thread SearchThread = new Thread();

	public SearchFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed so the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_search, container,
				false);

		listView = (ListView) rootView.findViewById(R.id.listView);
		// The search field belongs to the activity layout, not to rootView, so it is looked up
		// through the activity.
		searchView = (CustomSearchView) getActivity().findViewById(
				R.id.searchView);

		// No search hits for a given word
		noHits = (TextView) rootView.findViewById(R.id.empty_list_item);

		// Start view
		adapter = new SAOLStartListAdapter(getActivity(), R.layout.item_search);

		// With performSearch true the list gets no adapter here; onResume then submits the stored
		// searchString, and the results adapter fills the list.
		if (getArguments() != null) {
			if (!getArguments().getBoolean("performSearch", false)) {

				// set data adapter only if the if statement contains false
				// since if performSearch statement == true,
				// the resultSearchFragment will handle the data
				listView.setAdapter(adapter);
			}
		} else {

			listView.setAdapter(adapter);
		}

		// Returning false leaves the touch to the list, so scrolling and clicks still work after
		// the keyboard is hidden.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Manager.hideSoftKeyboard(getActivity());
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// hide the soft keyboard
				searchView = (CustomSearchView) getActivity().findViewById(
						R.id.searchView);
				searchView.clearFocus();
				Fragment fragment = null;
				SAOLElement element = null;
				// On the start list, row p shows article p + 1, so row 0 loads article 1 from the
				// database instead of reading the adapter.
				if (listView.getAdapter() == adapter) {
					element = SAOLDatabase.getInstance().getSOElementForArticle(
							position + 1);
					// false only fills the field without submitting a search.
					searchView.setQuery(cleanupWord(element._data), false);

					fragment = SAOLArticleFragment.newInstance(element,
							element._article, "", 0, false);
				} else {
					SAOLPhraseAdapter adapter = (SAOLPhraseAdapter) listView
							.getAdapter();
					// Regular results are three consecutive sections: array (size rows), array2
					// (size2 rows), then array3. The position is shifted into its section; with
					// size 3 and size2 2, position 4 gives array2.get(1) and position 6 gives
					// array3.get(1).
					if (adapter.searchType == SAOLPhraseAdapter.REGULAR) {

						Log.d("ITEM_CLICK", "if 2");

						if (position < adapter.size) {
							element = adapter.array.get(position);
							fragment = SAOLArticleFragment.newInstance(element,
									element._article, "", 0, false);
						} else if (position >= adapter.size
								&& position < (adapter.size + adapter.size2)) {
							element = adapter.array2.get(position
									- adapter.size);
							fragment = SAOLArticleFragment.newInstance(element,
									element._article, "", 0, false);
						} else if (position >= (adapter.size + adapter.size2)) {
							element = adapter.array3.get(position
									- (adapter.size + adapter.size2));
							// Rows from the third section pass their _rowID; the first two pass 0.
							fragment = SAOLArticleFragment.newInstance(element,
									element._article, "", element._rowID, false);
						} else {
							element = SAOLDatabase.getInstance()
									.getSOElementForArticle(position + 1);
							fragment = SAOLArticleFragment.newInstance(element,
									element._article, "", 0, false);
						}
					} else {

						Log.d("ITEM_CLICK", "else  2");

						// Wildcard and phrase adapters hold a single list, indexed by position
						// directly.
						element = adapter.array.get(position);

						// A list titled "Fraser" passes _rowID, like the third regular section.
						if (adapter.title.equals("Fraser")) {
							fragment = SAOLArticleFragment.newInstance(element,
									element._article, "", element._rowID, false);
						} else {
							fragment = SAOLArticleFragment.newInstance(element,
									element._article, "", 0, false);
						}
					}
				}

				HistoryBookmark historyBookmark = HistoryBookmark
						.getInstance(getActivity());
				SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

				String dateNow = dt.format(new Date());
				// The element gets the current day, formatted yyyy-MM-dd, before insertHistory, so
				// the history entry records when it was opened.
				element._date = dateNow;
				historyBookmark.insertHistory(element);

				// Tablets replace the right pane; other devices add the article over the main
				// frame. Both push onto the back stack so Back returns to the list.
				if (Manager.isTablet()) {
					// Insert the fragment by replacing any existing fragment
					FragmentManager fragmentManager = getActivity()
							.getFragmentManager();

					fragmentManager
							.beginTransaction()
							.replace(R.id.rightFragmentFrame, fragment,
									"article").addToBackStack("").commit();
				} else {
					Log.d("NATION", "CLICKS HERE");

					// Add the article fragment only if it is not already added
					if (!fragment.isAdded()) {
						FragmentManager fragmentManager = getActivity()
								.getFragmentManager();

						fragmentManager
								.beginTransaction()
								.add(R.id.mainFragmentFrame, fragment,
										"article").addToBackStack("").commit();
					}

				}
			}
		});

		CustomSearchView searchBar = (CustomSearchView) getActivity()
				.findViewById(R.id.searchView);

		// Expands the search bar so its input field is shown when this fragment opens.
		if (searchBar.isIconified()) {
			searchBar.setIconified(false);
		}

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Replacements run in sequence, so "ab·c|d" becomes "abcd". A null d throws
	 * NullPointerException.
	 */
	public String cleanupWord(String d) {

		// Remove middle dots, vertical bars and soft hyphens
		return d.replace("\u00b7", "").replace("|", "").replace("\u00ad", "");
	}


	@Override
	public void onResume() {
		super.onResume();

		Log.d("KEYBOARD_STUFF", "onResume SEARCHFRAGMENT");

		// show the soft keyboard
		Manager.showSearchView(getActivity());

		// Listeners are attached on every resume because setView needs getView(), which exists
		// only after onCreateView.
		setView();
		if (getArguments() != null) {
			String s = getArguments().getString("searchString", "");
			if (getArguments().getBoolean("performSearch", false)) {
				// The flag is cleared before submitting so a later resume does not repeat the
				// search; setQuery(s, true) goes through onQueryTextSubmit.
				getArguments().putBoolean("performSearch", false);
				searchView.setQuery(s, true);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * Method for inserting data into the list view.
	 * 
	 * @param type
	 */
	private void loadSearchView(final String type) {

		// A detached fragment has no activity, so the update is dropped.
		if ((getActivity() != null)) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Wildcard results use adapter type JOKER, regular results use type REGULAR. Any
					// other type leaves the previous adapter in place.
					if (type.equals(JOKER)) {
						searchAdapter = new SAOLPhraseAdapter(getActivity(),
								R.layout.item_search_result, SAOLPhraseAdapter.JOKER,
								currentSearchResult);

					}
					if (type.equals(REGULAR)) {
						searchAdapter = new SAOLPhraseAdapter(getActivity(),
								R.layout.item_search_result, SAOLPhraseAdapter.REGULAR,
								currentSearchResult);
					}

					listView.setAdapter(searchAdapter);
					// Hides the loading indicator shown in onQueryTextSubmit; an empty result then
					// shows the no-hits view.
					searchView.removeLoad();
					if (searchAdapter.getCount() == 0) {
						displayNoHits();
					}
				}
			});
		}
	}

	private void setView() {
		Manager.setListenerForBackPress(getView(), getActivity());

		// Both callbacks return false, so SearchView keeps its default handling as well.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String s) {
				Log.d("POINT_AND_SEARCH", "onQueryTextSubmit");

				// Manager.performSearch is a global switch; while it is false, submitting and
				// typing do nothing here.
				if (Manager.performSearch) {
					searchView = (CustomSearchView) getActivity()
							.findViewById(R.id.searchView);

					searchView.showLoad();

					// A '*' or '?' anywhere in the query makes it a wildcard search.
					if (s.contains("*")) {
						new SearchTask(s, JOKER).execute();
					} else if (s.contains("?")) {
						new SearchTask(s, JOKER).execute();
					} else {

						new SearchTask(s, REGULAR).execute();

					}

				}
				return false;
			}

			public boolean onQueryTextChange(String s) {
				Log.d("POINT_AND_SEARCH", "onQueryTextChange");
				if (Manager.performSearch) {
					searchView = (CustomSearchView) getActivity()
							.findViewById(R.id.searchView);

					searchView.callOnClick();

					// A space marks a phrase, so typing switches to live phrase results (adapter
					// type PHRASES). Without a space the start list is scrolled to the matching
					// headword instead.
					if (s.contains(" ")) {
						performLivePhraseSearch(s);
						searchAdapter = new SAOLPhraseAdapter(getActivity(),
								R.layout.item_search_result, SAOLPhraseAdapter.PHRASES,
								currentSearchResult);
						listView.setAdapter(searchAdapter);
						if (searchAdapter.getCount() == 0) {

							displayNoHits();
						} else {
							// hide the toast
							if (SAOLToast.isToastActive()) {
								SAOLToast.hideToastMessage();
							}
						}
					} else {
						// restore the start list
						if (listView.getAdapter() != adapter) {
							listView.setAdapter(adapter);
						}

						Log.d("POINT_AND_SEARCH", "s = " + s);

						// Returns an article number, with 0 treated as no match.
						final Integer article = SAOLDatabase.getInstance()
								.searchArticlesForWordMatching(s);

						Log.d("POINT_AND_SEARCH", "article = " + article);


						// A non-empty query with no matching article shows a hint toast; otherwise
						// article n is selected as row n - 1.
						if (article == 0 && s.length() > 0) {

							Log.d("POINT_AND_SEARCH", "displaying TOAST");

							// With arguments and markedText both set, a non-empty searchString
							// skips the toast once and resets markedText to null, so the next miss
							// shows it.
							if ((getArguments() != null)
									&& (SAOLArticleFragment.markedText != null)
									) {

								Log.d("POINT_AND_SEARCH",
										"getArguments()!=null");

								if (!getArguments().getString("searchString",
										"").equals("")) {
									Log.d("POINT_AND_SEARCH",
											"searchString != null");
									SAOLArticleFragment.markedText = null;
								} else {
									Log.d("POINT_AND_SEARCH",
											"searchString = null");
									SAOLToast.displayToastMessage(getActivity(),
											"Inget uppslagsord hittades i ordlistan. Prova en fritextsökning genom att trycka på SÖK",
											SAOLToast.DEFAULT_DURATION);

								}
							} else {
								SAOLToast.displayToastMessage(getActivity(),
										"Inget uppslagsord hittades i ordlistan. Prova en fritextsökning genom att trycka på SÖK",
										SAOLToast.DEFAULT_DURATION);

							}

						} else {
							listView.setSelection(article - 1);
							// hide the toast
							if (SAOLToast.isToastActive()) {
								SAOLToast.hideToastMessage();
							}

						}
					}
				}
				return false;
			}

		});

		// Scroll listener
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides a visible hint toast.
				SAOLToast.hideToastMessage();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release is handled, so one Back press calls onBackPressed once;
				// returning true consumes it.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						getActivity().onBackPressed();

						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Displays/shows the {@code noHits} {@code TextView} if no articles are
	 * matching the corresponding search word request
	 */
	private void displayNoHits() {
		// The Handler posts to the calling thread's looper; callers run on the UI thread. After
		// 600 ms the empty view is attached, and it slides to its resting position if visible.
		new Handler().postDelayed(new Runnable() { // use handler to run
													// after 600 ms
					public void run() {

						listView.setEmptyView(noHits);

						if (noHits.getVisibility() == View.VISIBLE) {
							noHits.animate().translationX(0).setDuration(600);
						}
					}

				}, 600);
	}

	/**
	 * Performs search for phrases while the user types
	 */
	private synchronized void performLivePhraseSearch(String phrase) {
		tempSearchResults = SAOLDatabase.getInstance()
				.searchPhrasesBeginningWith(phrase);
		tempSearchResultsTitle = "Fraser";

		if (searchResultsTitles != null) {
			searchResultsTitles.clear();
		}

		if (searchResults != null) {
			searchResults.clear();
		}

		finalizeSearchForPhrases();
	}

	/**
	 * Creates the lists on first use and appends the pending section. currentSearchResult changes
	 * only when rows were found.
	 */
	private void finalizeSearchForPhrases() {

		// set up parameters for the first search result
		if (tempSearchResults.size() >= 0) {

			if (searchResultsTitles == null) {
				searchResultsTitles = new ArrayList<String>();
			}

			if (searchResults == null) {
				searchResults = new ArrayList<ArrayList<SAOLElement>>();
			}

			searchResultsTitles.add(tempSearchResultsTitle);
			searchResults.add(tempSearchResults);
		}

		totalSearchItemsReturned = tempSearchResults.size();

		if (totalSearchItemsReturned > 0) {

			currentSearchResult = new SAOLSearchResult(searchResultsTitles,
					searchResults);

		}
	}

	/**
	 * Order matters. The distance split builds the "Träff" and "Menade du" sections first. The
	 * phrase search then fills the temporary list, and finalizeSearch appends it as the third
	 * section. The searches are synchronized because this one and the wildcard search run in a
	 * SearchTask while the live phrase search may fill the same lists on the UI thread.
	 */
	public synchronized void performSearch(String s) {

		// Each row carries _dist, which finalizeDistanceSearch uses to split hits from
		// suggestions.
		tempSearchResults = SAOLDatabase.getInstance().search(s);

		if (searchResults != null) {
			searchResults.clear();
			searchResultsTitles.clear();
		}

		finalizeDistanceSearch();
		performSearchPhrases(s);
		finalizeSearch();
	}

	/**
	 * Search for words that are including wildcards and display results
	 */
	private synchronized void performSearchWithWildCard(String s) {
		tempSearchResults = SAOLDatabase.getInstance().searchWildcard(s);
		tempSearchResultsTitle = "Träff med jokertecken";

		if (searchResultsTitles != null) {
			searchResultsTitles.clear();
		}

		if (searchResults != null) {
			searchResults.clear();
		}

		finalizeSearch();

	}

	/**
	 * Split the search results into exact hits and suggestions
	 */
	private void finalizeDistanceSearch() {

		// With no rows the lists stay as just cleared, so the phrase rows become the only section.
		// Rows with _dist 0, 0 and 2 give sections of 2 and 1 rows before the phrases.
		if (tempSearchResults.size() > 0) {

			ArrayList<SAOLElement> termsFound = new ArrayList<SAOLElement>();
			ArrayList<SAOLElement> suggestedTerms = new ArrayList<SAOLElement>();

			searchResults = new ArrayList<ArrayList<SAOLElement>>();
			searchResultsTitles = new ArrayList<String>();

			for (SAOLElement element : tempSearchResults) {

				// Distance 0 marks an exact hit; any other value becomes a suggestion.
				if (element._dist == 0) {
					termsFound.add(element);
				} else {
					suggestedTerms.add(element);
				}
			}

			// set up parameters for the first search result
			if (termsFound.size() >= 0) {
				searchResultsTitles.add("Träff");
				searchResults.add(termsFound);
			}

			// set up parameters for the second search result
			if (suggestedTerms.size() >= 0) {
				searchResultsTitles.add("Menade du");
				searchResults.add(suggestedTerms);
			}

		}
	}

	/**
	 * Search for phrases matching the given word
	 */
	private void performSearchPhrases(String s) {
		// Only stages the rows and title; finalizeSearch appends them.
		tempSearchResults = SAOLDatabase.getInstance().searchPhrases(s);
		tempSearchResultsTitle = "Fraser";
	}

	private void finalizeSearch() {

		// add the pending search result
		if (tempSearchResults.size() >= 0) {

			if (searchResultsTitles == null) {
				searchResultsTitles = new ArrayList<String>();
			}

			if (searchResults == null) {
				searchResults = new ArrayList<ArrayList<SAOLElement>>();
			}

			searchResultsTitles.add(tempSearchResultsTitle);
			searchResults.add(tempSearchResults);

		}

		// The first step assigns rather than adds, so the count restarts each search. A missing
		// section throws and is skipped: sections of 2, 1 and 4 rows give 7, and two sections give
		// their sum.
		try {
			totalSearchItemsReturned = searchResults.get(0).size();
		} catch (Exception e) {
		}

		try {
			totalSearchItemsReturned = totalSearchItemsReturned
					+ searchResults.get(1).size();
		} catch (Exception e) {
		}

		try {
			totalSearchItemsReturned = totalSearchItemsReturned
					+ searchResults.get(2).size();
		} catch (Exception e) {
		}

		currentSearchResult = new SAOLSearchResult(searchResultsTitles,
				searchResults);

	}

	/**
	 * Method that creates options menu on demand
	 * 
	 * @param menu
	 * @param inflater
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Manager builds the menu for this fragment's activity.
		Manager.getMenu(getActivity(), getActivity().getFragmentManager(),
				menu, inflater, false, null, false);
	}

	/**
	 * doInBackground runs the database search off the main thread; loadSearchView and
	 * onPostExecute update views on the UI thread.
	 */
	private class SearchTask extends AsyncTask<String, Integer, String> {
		String s, type;

		SearchTask(String s, String type) {
			this.s = s;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			if (type.equals(REGULAR)) {
				performSearch(s);
				loadSearchView(type);
			}
			if (type.equals(JOKER)) {
				performSearchWithWildCard(s);
			}

			// The returned type reaches onPostExecute, where parameter s shadows the query field
			// s.
			return type;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			if (s.equals(REGULAR)) {
				loadSearchView(s);
			}
			// update the UI to show results of the search
			if (s.equals(type))
			{
				loadSearchView(s);
			}

			// Looked up again so the loading indicator and focus are cleared on the current search
			// field.
			searchView = (CustomSearchView) getActivity().findViewById(
					R.id.searchView);

			searchView.removeLoad();
			searchView.clearFocus();
		}
	}
}
