/*
 * Lists a small selection of words new in SAOL and opens the tapped one as an article. A tap
 * records the word in history with today's date. It then shows the article in the right pane on
 * tablets or in the main frame on phones. onResume shows an explanatory toast that any scroll
 * hides, and rebinds the shared search view so typing opens a SearchFragment.
 */
package fragments;

import adapters.SAOLNewWordsAdapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import se.nortetra.saol.R;

import utils.HistoryBookmark;
import utils.Manager;
import utils.SAOLDatabase;
import utils.SAOLElement;
import utils.SAOLToast;

import views.CustomSearchView;

public class NewWordsFragment extends Fragment
{	
	ListView listView;
	SearchView searchView;
	SAOLNewWordsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		setHasOptionsMenu(true);
		
		
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_new_words, container, false);
		
		listView = (ListView)view.findViewById(R.id.listView);
		// Taken from the activity's layout, since the search view is shared and sits outside this
		// fragment.
		searchView = (SearchView)getActivity().findViewById(R.id.searchView);
		
		TextView emptyList = (TextView) view.findViewById(R.id.empty_list_item);
		
		Handler h = new Handler();
		
		adapter = new SAOLNewWordsAdapter(getActivity(), R.layout.item_search);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{				

				// The element comes from SAOLDatabase's new-words list by row position, not from
				// the adapter, so the rows must follow that list's order.
				SAOLElement elem = SAOLDatabase.getInstance().getNewWordsElements().get(position);
				
				HistoryBookmark historyBookmark = HistoryBookmark.getInstance(getActivity());
	            
				// Stamps the shared element with today's date as year-month-day in the default
				// time zone, before insertHistory stores it.
				elem._date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				historyBookmark.insertHistory(elem);

				// New words always open with row ID 0.
				Fragment articleFragment = SAOLArticleFragment.newInstance(elem, elem._article, "", 0, false);
					
				if (Manager.isTablet())
				{
					getActivity().getFragmentManager().beginTransaction().replace(R.id.rightFragmentFrame, articleFragment, "article").addToBackStack("").commit();
				}
				else
				{
					getActivity().getFragmentManager().beginTransaction().replace(R.id.mainFragmentFrame, articleFragment, "article").addToBackStack("").commit();
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				
				Log.d("NEWWORDS", " scroll state changed");
				// Any change of scroll state, starting or stopping, hides the toast shown by
				// onResume.
				SAOLToast.hideToastMessage();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				
				
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Shown on every resume, including when returning from an article.
		SAOLToast.displayToastMessage(getActivity(), "Här är ett litet urval uppslagsord som är nya i SAOL.", SAOLToast.LONG_DURATION);
		
		Manager.showSearchView(getActivity());
		Manager.setListenerForBackPress(getView(), getActivity());
		
	
		
				final CustomSearchView searchView = (CustomSearchView)getActivity().findViewById(R.id.searchView);
				
				// Reinstalled on each resume because the search view is shared; the fragment
				// resumed last owns the listener.
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
				{
					
					@Override
					public boolean onQueryTextSubmit(String arg0)
					{
						return false;
					}
					
					@Override
					public boolean onQueryTextChange(String arg0)
					{
						// Navigation happens only while Manager.performSearch is set.
						if(Manager.performSearch)
						{
							SearchFragment searchFragment = new SearchFragment();
							
							if (Manager.isTablet())
							{
								// On tablets nothing is popped first; the search list is pushed
								// onto the back stack on top of this one.
								getActivity().getFragmentManager().beginTransaction().replace(R.id.leftFragmentFrame, searchFragment, "search").addToBackStack("").commit();
							}
							else
							{
								FragmentManager manager = getActivity().getFragmentManager();
								
								// popBackStack is asynchronous, so the count does not drop during
								// the loop and one pop is queued per existing entry.
								for (int i=0; i<manager.getBackStackEntryCount();i++)
								{
									manager.popBackStack();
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
		super.onCreateOptionsMenu(menu, inflater);
		Manager.getMenu(getActivity(), getActivity().getFragmentManager(), menu, inflater, false, null, false);
	}
}
