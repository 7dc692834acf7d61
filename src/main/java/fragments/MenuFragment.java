/*
 * Shows an info or help page in a WebView and routes the links tapped inside it. onCreate reads
 * url_pointer and fileCache from the arguments and sets the activity's title from the URL.
 * onCreateView configures the WebView and loads the AlviMex cached copy of the page when one
 * exists, otherwise the URL. Its client sends four special links (new words, two local pages, the
 * intro) inside the app and all other links to external apps. A pinch sets text zoom between 80
 * and 160 percent and saves it under "zoom" in the "user" preferences, and getCurrentZoomValue
 * reads it back on the next creation. MP3 bytes delivered through the WebServiceHandler callback
 * are written to the external cache and played.
 */
package fragments;

import activities.Introduction;
import activities.MainActivity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import alviMex.AlviMex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import se.nortetra.saol.R;

import utils.Manager;
import utils.WebServiceHandler;

import views.CustomSearchView;

public class MenuFragment extends Fragment implements WebServiceHandler.PronunciationCallback
{
    /**
     * Created in onCreateView, so it is null before the view exists; onResume checks for that.
     */
    WebView wv;

    /**
     * File name handed to AlviMex to find a cached copy of the page; url_pointer is the fallback
     * address and also picks the title.
     */
    String cacheName;
    String url_pointer;

    private FrameLayout inflatedView;
    private ScaleGestureDetector scaleGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	Bundle bundle = getArguments();
    	
		// Without arguments both fields stay null, and setMenu ignores a null URL.
		if (bundle != null)
    	{
			url_pointer = bundle.getString("url_pointer");
			cacheName = bundle.getString("fileCache");
			setMenu(url_pointer);
    	}
	}

    /**
     * Returns the saved text zoom in percent, or 0 when nothing is saved.
     */
    public int getCurrentZoomValue()
    {
        int zoom = 0;
        // Any failure here, such as no attached activity, also leaves 0.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            zoom = prefs.getInt("zoom", 0);
        } catch (Exception e)
        {

        }
        return zoom;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		
        inflatedView = (FrameLayout) inflater.inflate(R.layout.fragment_menu, container, false);

        // Fed from the WebView's touch listener below.
        scaleGestureDetector = new ScaleGestureDetector(getActivity(), new simpleOnScaleGestureListener());
           
        wv = (WebView) (inflatedView.findViewById(R.id.menu_webview));
        
        // Long presses are swallowed and do nothing.
        wv.setOnLongClickListener(new View.OnLongClickListener()
        {
			public boolean onLongClick(View v)
			{
				return true;
			}
		});
        
        
        
        wv.setLongClickable(false);
        wv.setHapticFeedbackEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);

        // The cache directory is created if missing, then used as the WebView app cache path.
        File cacheDir = getActivity().getCacheDir();
        if (!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }

        String path = cacheDir.getAbsolutePath();
        Log.d(this.getClass().getSimpleName(), "Setting app cache dir to - " + path);

        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCachePath(path);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        
        wv.setWebViewClient(new WebViewClient()
        {        	
        			
        	@Override
		    public void onPageFinished(WebView wv, String url)
        	{
        		super.onPageFinished(wv, url);
        		
		        String appVersion = "";

                try
                {
                    appVersion = MenuFragment.this.getActivity().getPackageManager().getPackageInfo(MenuFragment.this.getActivity().getPackageName(), 0).versionName;
                }
                catch (Exception e)
                {
                    Log.e("MenuFragment", e.toString());
                }

				// After each page load, the app version string goes to the page's showVersion
				// script; if the lookup failed, an empty string is passed.
				wv.loadUrl("javascript:showVersion('" + appVersion + "');");
		    }
        	
            @Override            
            public boolean shouldOverrideUrlLoading(WebView wv, String url)
            {
            	// Exact match only. Returning true from these branches stops the WebView from
            	// loading the special URL itself.
            	if (url.equals("menu://Nya uppslagsord"))
				{
            		
            		// On tablets the new-words list fills the left pane and the activity, cast to
            		// MainActivity, is asked to show its last article.
            		if (Manager.isTablet())
            		{
						getFragmentManager().beginTransaction().replace(R.id.leftFragmentFrame, new NewWordsFragment(), "newwords").addToBackStack("").commit();
						((MainActivity)MenuFragment.this.getActivity()).showLastArticle("menu");
						
            		}
            		else
            		{
						MenuFragment.this.getFragmentManager().beginTransaction().replace(R.id.mainFragmentFrame, new NewWordsFragment(), "newwords").addToBackStack("").commit();
            		}
					
					return true;
				}
            	else if (url.contains("uttalsbeteckningar.xhtml"))
            	{   
            		// Loads the local cached copy instead of the tapped address, then sets the
            		// title from the tapped URL.
            		String fileForWebView = AlviMex.cachedFilePathForWebviewForFile("uttalsbeteckningar.xhtml");         	        
            		MenuFragment.this.wv.loadUrl(fileForWebView);
            		setMenu(url);
            		return true;
            	}
            	else if (url.contains("oversiktsbilder.xhtml"))
            	{   
            		String fileForWebView = AlviMex.cachedFilePathForWebviewForFile("oversiktsbilder.xhtml");         	        
            		MenuFragment.this.wv.loadUrl(fileForWebView);
            		setMenu(url);
            		return true;
            	}
            	else if (url.equals("hv://intro"))
            	{
            		// Starts the introduction screen with the extra continue set to true.
            		Intent intent = new Intent(getActivity(), Introduction.class);
                    
            		Bundle extras = new Bundle();
                    extras.putBoolean ("continue", true);
                                
                	intent.putExtras(extras);
                    getActivity().startActivity(intent);
					return true;
	           
            	}
            	
            	// Any link not handled above opens in an external app, when one handles it.
            	// Returning true keeps the WebView from loading it itself.
            	Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            	try
            	{
            		wv.getContext().startActivity(i);
            	}
            	catch (ActivityNotFoundException e)
            	{
            		// With no app to open the link, the error is only logged and the link does
            		// nothing.
            		e.printStackTrace();
            	}
            	return true;                		
        	            
        	}
        });
        
        wv.setOnTouchListener(new View.OnTouchListener()
        {			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Every touch goes to the scale detector; returning false lets the WebView still
				// scroll and zoom on its own.
				scaleGestureDetector.onTouchEvent(event);
				return false;
			}
		});
        
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays active while the on-screen zoom buttons are hidden.
        wv.getSettings().setDisplayZoomControls(false);
        wv.invokeZoomPicker();
        
        int zoom = getCurrentZoomValue();
        
        // Zero means no zoom was ever saved, so the WebView keeps its default text size.
        if (zoom != 0)
        {
        	wv.getSettings().setTextZoom(zoom);
        }
 		
        // Prefer the cached copy of the page, otherwise load the given url
        String cachedPath = AlviMex.cachedFilePathForWebviewForFile(cacheName);
                       
        // An empty path means no cached copy exists.
        if (cachedPath.length() > 0)
        {
        	wv.loadUrl(cachedPath);
        }
        else
        {
        	wv.loadUrl(url_pointer);
        }
        	        
        return inflatedView;
    }
    
    public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
  	  
    	/**
    	 * Starts at 30 each time the view is created, not at the saved zoom, so the first pinch
    	 * scales from 120 percent.
    	 */
    	float fontSize;
    	
    	public simpleOnScaleGestureListener()
    	{
    		super();
    		fontSize = 30;
    	}
  	  
    	 @Override
    	 public boolean onScale(ScaleGestureDetector detector)
    	 {
    		 float span = detector.getCurrentSpan();
    		 float factor = detector.getScaleFactor(); 
    		 
    		 Log.d("***scale ", ": " + factor);
    		 
    		 // Scales the current size and clamps it to 20–40. For example, 30 × 1.2 = 36 gives
    		 // zoom 144, while 30 × 1.5 = 45 clamps to 40 and gives zoom 160.
    		 float fontSizeTemp = factor * fontSize;

    		 if(fontSizeTemp > 40)
    		 {
    			 fontSizeTemp = 40;
    		 }
    		 
    		 if(fontSizeTemp < 20)
    		 {
    			 fontSizeTemp = 20;
    		 }

    		 // Nothing is written when the size is unchanged, for instance when pinching further
    		 // past a clamp limit.
    		 if(fontSizeTemp != fontSize)
    		 {
    			 fontSize = fontSizeTemp;
    		 	
    			 int zoom = (int)(fontSize*4);
    			 // Looks the WebView up again through inflatedView rather than using the wv field.
    			 WebView wv = (WebView)(inflatedView.findViewById(R.id.menu_webview));        
    			 wv.getSettings().setTextZoom(zoom);
    			 
    			 SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
    			 SharedPreferences.Editor editor = prefs.edit();
    			 editor.putInt("zoom", zoom);
    			 // apply saves the value in the background; getCurrentZoomValue reads it on the
    			 // next view creation.
    			 editor.apply();
    		 }
    		 
    		 return true;
    	  }
  	  
    	  @Override
    	  public boolean onScaleBegin(ScaleGestureDetector detector) 
    	  {
    		  // Returning true makes the detector go on to deliver onScale events for this
    		  // gesture.
    		  return true;
    	  }
  	  
    	  @Override
    	  public void onScaleEnd(ScaleGestureDetector detector)
    	  {

    	  }
    	  
      }
    

    /**
     * Sets the activity's title from substrings of the URL. The first match wins and no match
     * leaves the title unchanged. It returns quietly when the title view is not in the activity's
     * layout, as can happen when called from onCreate.
     */
    private void setMenu(String _url_pointer)
    {
    	if (_url_pointer == null)
    	{
    		return;
    	}

        TextView menuTitle = (TextView)this.getActivity().findViewById(R.id.menuTitle);

        if (menuTitle == null)
            return;

    	if (_url_pointer.contains("anvandarguide"))
    	{
    		menuTitle.setText("Användarguide");
    	}
    	else if (_url_pointer.contains("omsaol"))
    	{
    		menuTitle.setText("Om SAOL");
    	}
        else if (_url_pointer.contains("uttalsbeteckningar"))
        {
            menuTitle.setText("Uttalsbeteckningar");
        }
        else if (_url_pointer.contains("omappen"))
        {			
            menuTitle.setText("Om appen");
        }
        else if (_url_pointer.contains("omsvenskaakademien"))
        {
            menuTitle.setText("Om Akademien");
        }
        else if (_url_pointer.contains("oversiktsbilder"))
        {
            menuTitle.setText("Översikt");
        }
    }
    
	/**
	 * Reads the asset dictionary.htmt as UTF-8 and joins its lines with no separator, so line
	 * breaks are dropped.
	 */
	private String stringFromTemplate()
	{
		final StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;
	
		InputStream is = null;
	
		try
		{
			is = getActivity().getAssets().open("dictionary.htmt");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	
		String temp;
	
		try
		{
			while ((temp = reader.readLine()) != null)
			{
				builder.append(temp);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	
		try
		{
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	
		return builder.toString();
	}
	
	
	@Override
	public void onPronunciationAudioQueryCompleted(byte[] mp3AudioData, String fileName)
	{
		// Called by WebServiceHandler with the audio bytes and the file name to save them under.
		playMp3(mp3AudioData, fileName);
	}
	
	/**
	 * Writes the bytes to fileName in the external cache dir, overwriting any earlier file, then
	 * plays that file.
	 */
	private void playMp3(byte[] mp3SoundByteArray, String fileName)
	{
		Log.d("***PLAYING ONLINE", "filename: " + fileName);
		
		try
		{ 
			// write the audio to a file in the external cache dir and play it from there
			File mp3File = new File(getActivity().getExternalCacheDir(), fileName);

			try (FileOutputStream fos = new FileOutputStream(mp3File))
			{
				fos.write(mp3SoundByteArray);
			}
			
			MediaPlayer mediaPlayer = new MediaPlayer();
			try (FileInputStream fis = new FileInputStream(mp3File))
			{
				// The stream is closed once setDataSource returns; the player keeps its own hold
				// on the data.
				mediaPlayer.setDataSource(fis.getFD());
			}
			// The player releases itself when playback ends, since no reference to it is kept.
			mediaPlayer.setOnCompletionListener(MediaPlayer::release);
			
			// prepare is synchronous, so the file is loaded on the calling thread before start.
			mediaPlayer.prepare();
			mediaPlayer.start();
			
		}
		catch (IOException ex)
		{ 
			ex.printStackTrace();
		}
	}
	
	/**
	 * Plays a file already in the external cache dir; if it is missing, the open fails and the
	 * IOException is only logged.
	 */
	private void playMp3WithCachedFile(String fileName)
	{
		
		Log.d("***PLAYING CACHED FILE", "filename: " + fileName);
		
		try
		{ 
			// the file is expected in the external cache dir
			File mp3File = new File(getActivity().getExternalCacheDir(), fileName);
				
			MediaPlayer mediaPlayer = new MediaPlayer();
			try (FileInputStream fis = new FileInputStream(mp3File))
			{
				mediaPlayer.setDataSource(fis.getFD());
			}
			mediaPlayer.setOnCompletionListener(MediaPlayer::release);
			
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (IOException ex)
		{ 
			ex.printStackTrace();
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Log.d("KEYBOARD_STUFF","onResume() MENUFRAGMENT");

        // Unlike the list screens, this page hides the search view while it is shown.
        Manager.hideSearchView(getActivity());
		Manager.setListenerForBackPress(getView(), getActivity());
		
				// wv is null only if the view was never created; the title is then left as it is.
				if(wv != null)
				{
					Log.d("MENU_STUFF", "onResume url : " + wv.getUrl()); 
					setMenu(url_pointer);
				}
				
				final CustomSearchView searchView = (CustomSearchView)getActivity().findViewById(R.id.searchView);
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
						if(Manager.performSearch)
						{
							SearchFragment searchFragment = new SearchFragment();
							
							if (Manager.isTablet())
							{
								// On tablets the left pane is made visible and one back-stack
								// entry is popped before the search list goes in.
								getActivity().findViewById(R.id.leftFragmentFrame).setVisibility(View.VISIBLE);
								getFragmentManager().popBackStack();
								getActivity().getFragmentManager().beginTransaction().replace(R.id.leftFragmentFrame, searchFragment, "search").addToBackStack("").commit();
								
								((MainActivity)MenuFragment.this.getActivity()).showLastArticle("menu");
							}
							else
							{
								FragmentManager manager = getActivity().getFragmentManager();
								
								// The pops are asynchronous, so the count stays fixed and one pop
								// is queued per entry present at the start.
								for (int i=0; i<manager.getBackStackEntryCount();i++)
								{
									manager.popBackStack();
								}
								
								getFragmentManager().beginTransaction().replace(R.id.mainFragmentFrame, searchFragment, "search").addToBackStack("").commit();
							}
						}
						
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
