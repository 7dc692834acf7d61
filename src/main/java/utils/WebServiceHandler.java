/*
 * Downloads pronunciation audio over HTTP with AsyncHttpClient. On success it passes the response
 * bytes and the given file name to the registered PronunciationCallback. A failure shows a
 * connection-error message through SAOLToast on the stored Activity. A listener must be set before
 * a response arrives, because onSuccess calls it directly.
 */
package utils;

import android.app.Activity;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Single shared instance that keeps the Activity from the latest getInstance call, which is also
 * used for failure toasts.
 */
public class WebServiceHandler
{
	private static WebServiceHandler instance = null;
	/**
	 * Holds one listener, which each call to the setter replaces.
	 */
	private PronunciationCallback listener;
	private Activity mContext;
	
	
   private WebServiceHandler(Activity context)
   {      
      mContext = context;
   }

   public void setPronunciationAudioCallbackListener(PronunciationCallback l)
   {
      listener = l;
   }
   
	/**
	 * Each call rebinds mContext, so a failure toast appears on the most recent caller's Activity,
	 * even for a request started earlier.
	 */
	public static WebServiceHandler getInstance(Activity context)
	{
		if(instance == null) 
		{
			instance = new WebServiceHandler(context);
			Log.d("WebServiceHandler", "+++++++++++Singleton initialized+++++++++++++++");
		}
		instance.mContext = context;
		
		return instance;
	}
   
   public interface PronunciationCallback
   {
		public void onPronunciationAudioQueryCompleted(byte[] data, String headword);
   }
   
   /**
    * Creates a new client for each request. fileName is not sent and is handed back unchanged as
    * the headword argument.
    */
   public void getAudioFile(String requestURI, final String fileName)
   {
		AsyncHttpClient client = new AsyncHttpClient();
		String tempRequest = "";
				
		tempRequest = requestURI;
		
		client.get(tempRequest, new AsyncHttpResponseHandler()
		{
		  @Override
		  public void onStart()
		  {
			  Log.d("WSH", "start");
		  };
		  
	      @Override
	      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	      {
	    	  	// Bodies of zero or one byte are dropped and the listener is not called.
	    	  	if(responseBody.length > 1)
		         listener.onPronunciationAudioQueryCompleted(responseBody, fileName);
	      }

	      @Override
	      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
	      {
	    	  Log.d("AHRH", "onFailure");
	    	  // Nothing new is shown if another SAOLToast message is still active.
	    	  SAOLToast.displayToastMessage(mContext, SAOLToast.NO_CONNECTION_READING_SERVICE_TEXT, SAOLToast.DEFAULT_DURATION);
	      }

	      @Override 
	      public void onRetry(int retryNo) 
	      {
	    	  Log.d("WHS", "onRetry");
	      }
	      
		});
   }
   
}
