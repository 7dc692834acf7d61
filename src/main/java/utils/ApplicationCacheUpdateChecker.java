package utils;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

/**
 * Loads a page in an offscreen WebView with application cache enabled; the page calls back through
 * the JavaScript bridge when a cache update is ready.
 */
public class ApplicationCacheUpdateChecker {

    // Class member variables
    protected WebView mWebView;
    public boolean ecoSystemUpdate = false;

    // Constant for broadcasting
    public static final String APPLICATIONCACHE_UPDATE_READY = "APPLICATIONCACHE_UPDATE_READY";

    public void checkCacheForUpdatesForUrlString(Context context, String urlString) {

        // init the WebView to load update link in the background; an earlier check's one is destroyed
        if (mWebView != null)
            mWebView.destroy();
        mWebView = new WebView (context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // Cache limit is 10,000,000 bytes, not 10 MiB.
        mWebView.getSettings().setAppCacheMaxSize(10 * 1000 * 1000);
        File cacheDirectory = context.getCacheDir();
        if(!cacheDirectory.exists())
            cacheDirectory.mkdirs();
        mWebView.getSettings().setAppCachePath(cacheDirectory.getPath());

        // Pages reach the bridge as window.AndroidNativeWrapper; the method name
        // appcacheUpdateReady must match what the page calls.
        mWebView.addJavascriptInterface(new JavaScriptInterface(context), "AndroidNativeWrapper");

        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebView.loadUrl(urlString);
    }




    /* An instance of this class will be registered as a JavaScript interface */
    final class JavaScriptInterface
    {
        Context mContext;
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /** Called from the web page when an application cache update is ready */
        @JavascriptInterface
        public void appcacheUpdateReady() {
            // Runs on the WebView's JavaScript thread, so the flag is written off the main thread.
            ecoSystemUpdate = true;
            Intent mIntent = new Intent(APPLICATIONCACHE_UPDATE_READY);
            // Listeners register for APPLICATIONCACHE_UPDATE_READY with the local broadcast
            // manager to get this signal.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
        }
    }

    public Boolean returnUpdateBoolean() {
        return ecoSystemUpdate;
    }

}
