/*
 * Shows one web page in a WebView, taken from a cached local file when the fileCache argument is
 * set and otherwise from the url_pointer argument.
 */
package fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import alviMex.AlviMex;

import se.nortetra.saol.R;

public class WebviewFragment extends Fragment {

	private WebView webView;
	private String url_pointer;
	private String cacheName;
	
	public WebviewFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments are read in onCreate so they are ready when onCreateView builds the view.
		// Without arguments both stay null and the WebView loads nothing.
		Bundle b = this.getArguments();
		
		if(b != null) {
			url_pointer = b.getString("url_pointer");
			cacheName = b.getString("fileCache");
		}
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		
		webView = (WebView) rootView.findViewById(R.id.fragment_webview);
		
		// A cache name takes priority over url_pointer when both are given.
		if(cacheName != null) {
			String cachedFilePathForWebview = AlviMex.cachedFilePathForWebviewForFile(cacheName);
			webView.loadUrl(cachedFilePathForWebview);
		} else if(url_pointer != null) {
			webView.loadUrl(url_pointer);
		}
		
		return rootView;
	}
	
	

}
