/*
 * Shows the user's saved search history as a list and opens the chosen entry as an article.
 * onCreateView builds a SAOLHistoryAdapter for the list. It then picks one path: a pending import
 * through SAOL13BookmarkHistory, a pending upgrade through HistoryBookmark, or, when neither is
 * pending, just a toast if the list is empty. Each of the first two runs after a 600 ms delay and
 * then installs a fresh adapter. A long press confirms and then deletes an entry through
 * HistoryBookmark by its list position. onResume rebinds the activity's shared search view, so
 * typing replaces the current screen with a SearchFragment.
 */
package fragments;

import adapters.SAOLHistoryAdapter;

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

public class HistoryFragment extends Fragment
{
	ListView listView;
	/**
	 * Reassigned inside the delayed runnables below, so the click handler reads the adapter back
	 * from listView to get whichever one is currently installed.
	 */
	public SAOLHistoryAdapter adapter;
	SearchView searchView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Makes the framework call onCreateOptionsMenu below for this fragment.
		setHasOptionsMenu(true);
		
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_history, container, false);
				
		listView = (ListView)view.findViewById(R.id.listView);
		// Looked up in the activity's layout, not in this fragment's view, because the search view
		// sits outside the fragment.
		searchView = (SearchView)getActivity().findViewById(R.id.searchView);
		
		adapter = new SAOLHistoryAdapter(getActivity(), R.layout.item_search);
		
		listView.setAdapter(adapter);

		final SAOL13BookmarkHistory bookmark = new SAOL13BookmarkHistory(getActivity().getBaseContext());

		// The else-if order means the upgrade path runs only when no import is pending, so at most
		// one delayed job is posted per view creation.
		if (bookmark.checkSAOL13BookmarkHistoryMigration())
		{
			SAOLToast.displayToastMessage(getActivity(), "Importerar dina tidigare bokmärken och sökhistorik...", SAOLToast.SHORT_DURATION);

			// onCreateView runs on the main thread, so this Handler posts back to it; the 600 ms
			// delay lets the toast appear first, but the copy itself still runs on the UI thread.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						bookmark.copySAOL13BookmarkHistory();

						// Replaces the adapter built before the copy; afterwards both the field
						// and the ListView point to the new one.
						adapter = new SAOLHistoryAdapter(getActivity(), R.layout.item_search);

						listView.setAdapter(adapter);

						adapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						// A failure is only logged; the list keeps the adapter it already had.
						e.printStackTrace();
					}
				}
			}, 600);
		}
		else if (HistoryBookmark.getInstance(getActivity().getBaseContext()).needToUpdateBookmarkHistory())
		{
			SAOLToast.displayToastMessage(getActivity(), "Uppdaterar dina bokmärken och sökhistorik...", SAOLToast.SHORT_DURATION);

			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						HistoryBookmark.getInstance(getActivity().getBaseContext()).updateBookmarkHistoryToNewDatabaseVersion();

						adapter = new SAOLHistoryAdapter(getActivity(), R.layout.item_search);

						listView.setAdapter(adapter);

						adapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, 600);
		}
		else
		{
			// Reached only when nothing needs importing or upgrading; an empty list just shows a
			// toast.
			if (adapter.getCount() == 0)
			{
				SAOLToast.displayToastMessage(getActivity(), "Du har ingen sökhistorik.", SAOLToast.SHORT_DURATION);
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SAOLHistoryAdapter adapterHistory = (SAOLHistoryAdapter)listView.getAdapter();
				// The row position indexes historyArray directly, so rows must appear in the same
				// order as that array.
				SAOLElement elem = adapterHistory.historyArray.get(position);
				
				SAOLArticleFragment articleFragment;
				
				// Base-form entries open with row ID 0; all other entries pass their own _rowID.
				if (elem._code == SAOLCommonConfigurations.SAOL_span_grundform)
				{
					articleFragment = SAOLArticleFragment.newInstance(elem, elem._article, "", 0, false);
				}
				else
				{
					articleFragment = SAOLArticleFragment.newInstance(elem, elem._article, "", elem._rowID, false);
				}
				
				
				// On tablets the article fills the right pane and the history list stays visible;
				// on phones it replaces the main frame.
				if (Manager.isTablet())
				{
					getActivity().getFragmentManager().beginTransaction().replace(R.id.rightFragmentFrame, articleFragment, "article").addToBackStack("").commit();
				}
				else
				{
					getActivity().getFragmentManager().beginTransaction().replace(R.id.mainFragmentFrame, articleFragment, "article").addToBackStack("article").addToBackStack("").commit();
				}
			}
		});
		
		// Long press asks whether to delete the history entry
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int thisPosition, long id)
			{
				// Not cancelable, so only Ja or Nej closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("Vill du radera ordet?").setCancelable(false).setPositiveButton("Ja", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Deletes the stored entry at the pressed position, then tells the adapter
						// to redraw.
						removeListItemHistory(listView, thisPosition);
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity().getBaseContext(), "Ordet borttaget", Toast.LENGTH_LONG).show();
					}
				}).setNegativeButton("Nej", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
							dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				// Returning true consumes the long press, so no ordinary item click fires after
				// it.
				return true;
			}
		});
		
		return view;
	}
	
	/**
	 * Deletes by position in HistoryBookmark, so the position must match the order HistoryBookmark
	 * keeps its history in.
	 */
	protected void removeListItemHistory(View listView, int position)
	{
		HistoryBookmark.getInstance(getActivity().getBaseContext()).deleteHistoryAtPosition(position);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Manager.showSearchView(getActivity());
		Manager.setListenerForBackPress(getView(), getActivity());
		
				final CustomSearchView searchView = (CustomSearchView)getActivity().findViewById(R.id.searchView);
				
				// The search view is shared with other fragments, so the listener is reinstalled
				// on every resume; the fragment resumed last owns it.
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
						// A text change navigates only while Manager.performSearch is set;
						// otherwise it is ignored.
						if(Manager.performSearch)
						{
							SearchFragment searchFragment = new SearchFragment();
							
							if (Manager.isTablet())
							{
								// On tablets one back-stack entry is popped before the search list
								// goes into the left pane.
								getFragmentManager().popBackStack();
								getActivity().getFragmentManager().beginTransaction().replace(R.id.leftFragmentFrame, searchFragment, "search").addToBackStack("").commit();
							}
							else
							{
								FragmentManager manager = getActivity().getFragmentManager();
								
								// popBackStack is asynchronous, so the count does not fall during
								// the loop; one pop is queued for every entry present when the
								// loop starts.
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
