/*
 * Runs a dictionary lookup in two stages and publishes the grouped outcome through the static
 * currentSearchResult. performSearch first takes headword matches from SAOLDatabase and splits
 * them into exact hits (distance 0) and suggestions, each kept only if non-empty and given a
 * title. It then takes phrase matches and appends them as a third group. The two title and result
 * lists are kept in step, so title i labels group i.
 */
package utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class SAOLSearchEngine {
	
	private String input;
	private ArrayList<ArrayList<SAOLElement>> searchResults;
	private ArrayList<SAOLElement> tempSearchResults;
	private ArrayList<String> searchResultsTitles;
	private String tempSearchResultsTitle;
	
	private Context context;
	
	/**
	 * Replaced with a new object at the end of every performSearch, so readers always see the
	 * latest search.
	 */
	public static SAOLSearchResult currentSearchResult;
	
	private static SAOLSearchEngine instance = null;
	
	/**
	 * Starts fresh title and group lists on every search, so groups from a previous search never
	 * carry over.
	 */
	private void finalizeDistanceSearch()
	{
		Log.d("searchDebug", "tempSearchResult - finalizeDistanceSearch" + String.valueOf(tempSearchResults.size()));
		searchResults = new ArrayList<ArrayList<SAOLElement>>();
		searchResultsTitles = new ArrayList<String>();
		if(tempSearchResults.size() > 0)
		{
			ArrayList<SAOLElement> termsFound = new ArrayList<SAOLElement>();
			ArrayList<SAOLElement> suggestedTerms = new ArrayList<SAOLElement>();
			for(SAOLElement tempSearchResult : tempSearchResults)
			{
				// Example: distances 0, 0, 2 give a two-element "Träff" group followed by a
				// one-element "Menade du" group.
				if(tempSearchResult._dist == 0)
					termsFound.add(tempSearchResult);
				else
					suggestedTerms.add(tempSearchResult);
			}
			if(termsFound.size() > 0)
			{
				searchResultsTitles.add("Träff");
				searchResults.add(termsFound);
			}
			if(suggestedTerms.size() > 0)
			{
				searchResultsTitles.add("Menade du");
				searchResults.add(suggestedTerms);
			}
		}
		
	}
	
	private SAOLSearchEngine(Context context)
	{
		this.context = context;
	}
	
	public static SAOLSearchEngine getInstance(Context context)
	{
		// Only the first call's context is stored; later contexts are ignored.
		if(instance == null)
		{
			instance = new SAOLSearchEngine(context);
		}
		
		return instance;
	}
	
	private void finalizeSearch(String input)
	{
		if(tempSearchResults.size() > 0)
		{
			searchResultsTitles.add(tempSearchResultsTitle);
			searchResults.add(tempSearchResults);
		}
		
		// Wraps the same list objects the engine built, so the result reflects these lists as
		// filled at this point.
		currentSearchResult = new SAOLSearchResult(searchResultsTitles, searchResults);
	}
	
	/**
	 * The order matters: finalizeDistanceSearch creates the lists that finalizeSearch appends
	 * phrases to. The return value is always true.
	 */
	public boolean performSearch(String input)
	{
		tempSearchResults = SAOLDatabase.getInstance().search(input);
		finalizeDistanceSearch();
		performSearchPhrases(input);
		return true;
	}
	
	private void performSearchPhrases(String input)
	{
		// Reuses the temporary list field, which now holds phrase matches instead of headword
		// matches.
		tempSearchResults = SAOLDatabase.getInstance().searchPhrases(input);

		Log.d("searchDebug", "SAOLSearchEngine - performSearchPhrases size: "+String.valueOf(tempSearchResults.size()));
		tempSearchResultsTitle = "Fraser";
		
		finalizeSearch(input);

	}
}
