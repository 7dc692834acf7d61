/*
 * Serializable container that pairs section titles with lists of elements by position. It stores
 * the list references it is given and hands the same references back through its getters.
 */
package utils;

import java.io.Serializable;
import java.util.ArrayList;

public class SAOLSearchResult implements Serializable {
	
	private ArrayList<ArrayList<SAOLElement>> searchResults;
	private ArrayList<String> searchResultsTitles;
	
	/**
	 * Titles and groups are read in parallel, so both lists should have the same length and order.
	 */
	public SAOLSearchResult(ArrayList<String> searchResultsTitles, ArrayList<ArrayList<SAOLElement>> searchResults)
	{
		this.searchResults = searchResults;
		this.searchResultsTitles = searchResultsTitles;
	}
	
	public void setSearchResultsTitles(ArrayList<String> searchResultsTitles)
	{
		this.searchResultsTitles = searchResultsTitles;
	}
	
	public ArrayList<String> getSearchResultsTitles()
	{
		return this.searchResultsTitles;
	}
	
	public void setSearchResults(ArrayList<ArrayList<SAOLElement>> searchResults)
	{
		this.searchResults = searchResults;
	}
	
	public ArrayList<ArrayList<SAOLElement>> getSearchResults()
	{
		return this.searchResults;
	}

}
