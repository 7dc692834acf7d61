/*
 * Shows one article in a WebView and lets the user follow links between articles, step back
 * through them, hear pronunciations and pinch to change text size. onCreate reads the arguments
 * packed by newInstance. onCreateView builds and configures the WebView, and initData loads a page
 * made of an asset template plus article HTML from SAOLDatabase. Link taps reach SOWebViewClient,
 * which sends them to setLinkWord or to audio playback; followed links are pushed on linkHistory
 * and setLinkOrdBack pops them. The fields article, markRowId and tagId decide what each load
 * shows and where onPageFinished scrolls, so they are set before every load.
 */
package fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SearchView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import se.nortetra.saol.R;

import utils.HistoryBookmark;
import utils.Manager;
import utils.SAOLDatabase;
import utils.SAOLElement;
import utils.WebServiceHandler;

import views.CustomSearchView;

public class SAOLArticleFragment extends Fragment implements WebServiceHandler.PronunciationCallback{

    /**
     * Static, so it is shared by every instance; it is written by the selection callback in
     * setSelectedText and by MyJavaScriptInterface.
     */
    public static String markedText;
    public SAOLElement saolElement;
    private Integer article, markRowId;
    private WebView articleWebView;
    private String date, tagId, tagIDsToMark;
    private HistoryBookmark hbObj;
    private View mainView;
    public static boolean updateName = true;
    private File historyFile;
    private ScaleGestureDetector scaleGestureDetector ;
    /**
     * Stack of visited articles: initData pushes the starting article, setLinkWord pushes each
     * followed link, and setLinkOrdBack or a back link pops the last entry and shows the one
     * before it.
     */
    private ArrayList<SAOLElement> linkHistory;
    public String articleType;
    private boolean retainSearch = false;
	public String currentWordName;
    /**
     * Base of the audio query; the file id is appended to it in pronounceWithFileID, unless the
     * system property read there supplies another base.
     */
    private static final String PRONUNCIATION_WEB_SERVICE = "https://pronunciation-service.example/pronounce?id=";

    /**
     * Null arguments are left out of the bundle, so onCreate's getInt calls see 0 for a missing
     * article or mark row, not null.
     */
    public static SAOLArticleFragment newInstance(SAOLElement soElement,
                                                  Integer articleID,
                                                  String articleTagID,
                                                  Integer markRowID,
                                                  boolean retainSearch) {
        SAOLArticleFragment saolArticleFragment = new SAOLArticleFragment();

        Bundle args = new Bundle();

        if (soElement != null)
            args.putSerializable("soelement", soElement);

        if (articleID != null)
            args.putInt("article", articleID);

        if (articleTagID != null)
            args.putString("articletagid", articleTagID);

        if (markRowID != null) {
            args.putInt("markrowid", markRowID);
        }

        args.putBoolean("retainSearch", retainSearch);

        saolArticleFragment.setArguments(args);
        return saolArticleFragment;
    }

    public String getType(){
        return articleType;
    }
	
	/**
	 * Also stores the word in currentWordName; a NullPointerException from the analytics call is
	 * logged and does not stop the article from opening.
	 */
	private void logFlurryArticleEvent(String params) {
        currentWordName = params;
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("ArticleOpened", params);

		try {
            FlurryAgent.logEvent("ArticleIsOpened", eventParams);
        }
        catch (NullPointerException e)
        {
            Log.d("Flurry", ": "+e);
        }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments none of the fields are set and no analytics event or history file
        // check happens.
        if (getArguments() != null) {
            saolElement = (SAOLElement) getArguments().getSerializable("soelement");
            tagId = getArguments().getString("articletagid");
            article = getArguments().getInt("article");
            retainSearch = getArguments().getBoolean("retainSearch",false);
			
			// The word lookup runs before the try, so only failures inside logFlurryArticleEvent
			// are swallowed here.
			String params = SAOLDatabase.getInstance().getWordForArticle(article);
			try {
                logFlurryArticleEvent(params);
            }
            catch (Exception e)
            {

            }
            markRowId = getArguments().getInt("markrowid");
            // Relies on getActivity(), which is available because onCreate runs after the fragment
            // is attached.
            checkHistoryFolder();
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_saol_article, container, false);
        // The detector is fed from the touch listener set in initViews, so it must exist before
        // initViews runs.
        scaleGestureDetector  = new ScaleGestureDetector(getActivity(), new simpleOnScaleGestureListener());
        setHasOptionsMenu(true);
        initViews();

        return mainView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Maps a pinch onto the WebView's text zoom and saves the result under "zoom" in the "user"
     * preferences, where getCurrentZoomValue reads it back.
     */
    public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Starts at 30 for each new listener, so the first pinch scales from 30 and not from the
         * saved zoom.
         */
        float fontSize=30;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d("***scale ", ": " + detector.getScaleFactor());

            float span = detector.getCurrentSpan();

            float nextFontSize;
            // Example: fontSize 30 with a scale factor of 1.2 gives 36; a factor of 1.5 gives 45,
            // which the bound below cuts to 40.
            nextFontSize = fontSize*detector.getScaleFactor();
            if (nextFontSize > 40)
                nextFontSize = 40;
            if (nextFontSize<20)
                nextFontSize = 20;
            // Once fontSize sits at a bound, pinching further beyond it yields the same value, so
            // nothing is applied or saved.
            if (nextFontSize != fontSize)
            {
                fontSize = nextFontSize;

                // Font size 20 to 40 becomes text zoom 80 to 160 percent; for example, 36 becomes
                // 144.
                int newFontSize = (int)(fontSize*4);

                articleWebView.getSettings().setTextZoom(newFontSize);
                // remember the chosen zoom in the user preferences
                SharedPreferences userPrefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putInt("zoom",newFontSize);
                // commit writes synchronously, so the new zoom is stored before the next view
                // reads it.
                editor.commit();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true lets the detector go on to report onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {

        }
    }

    private void initViews() {
        // Must run after mainView is inflated; it configures the WebView, adds the touch handling
        // and starts the first page load.
        articleWebView = (WebView) mainView.findViewById(R.id.article_webview);

        // Remote debugging of the article web view only in debuggable builds.
        if (Build.VERSION.SDK_INT >= 19)
        {
            // The flag is read from the application info, so remote inspection is enabled only
            // when the build is debuggable.
            WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        articleWebView.setWebViewClient(new WebViewClient());
        articleWebView.getSettings().setLoadWithOverviewMode(true);
        articleWebView.getSettings().setUseWideViewPort(true);
        articleWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        articleWebView.getSettings().setJavaScriptEnabled(true);
        // Registers the bridge as PointAndSearch; the pre-19 branch of setSelectedText calls it by
        // that name.
        articleWebView.addJavascriptInterface(new MyJavaScriptInterface(getActivity()), "PointAndSearch");

        // Replaces the plain client set above, so only SOWebViewClient handles link taps and
        // page-finished events.
        articleWebView.setWebViewClient(new SOWebViewClient());
        articleWebView.getSettings().setSupportZoom(true);
        articleWebView.getSettings().setBuiltInZoomControls(true);
        articleWebView.getSettings().setDisplayZoomControls(false);
        articleWebView.invokeZoomPicker();
        //check for previous saved zoom
        if (getCurrentZoomValue() != 0)
            articleWebView.getSettings().setTextZoom(getCurrentZoomValue());

        articleWebView.setOnTouchListener(new View.OnTouchListener() {
            // Tracks whether the finger is down, dragging or released; an ACTION_UP always ends in
            // the released state.
            private int fingerState = FINGER_RELEASED;
            private static final int FINGER_RELEASED = 0;
            private static final int FINGER_TOUCHED = 1;
            private static final int FINGER_DRAGGING = 2;
            private static final int FINGER_UNDEFINED = 3;

            @SuppressLint("ClickableViewAccessibility")

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the scale detector first so pinches are seen even though
                // this listener does not consume them.
                scaleGestureDetector.onTouchEvent(event);

                switch (event.getAction())
                {

                    case MotionEvent.ACTION_DOWN:
                        if (fingerState == FINGER_RELEASED) fingerState = FINGER_TOUCHED;
                        else fingerState = FINGER_UNDEFINED;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Each lift of the finger reads the current text selection into
                        // markedText, whether or not a drag happened.
                        setSelectedText();
                        if (fingerState != FINGER_DRAGGING)
                        {
                            fingerState = FINGER_RELEASED;
                        }
                        else if (fingerState == FINGER_DRAGGING)
                            fingerState = FINGER_RELEASED;
                        else
                            fingerState = FINGER_UNDEFINED;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING)
                        {
                            fingerState = FINGER_DRAGGING;
                        }
                        else
                        {
                            fingerState = FINGER_UNDEFINED;
                        }

                        break;
                    default:
                        fingerState = FINGER_UNDEFINED;

                }
                // Returning false lets the WebView handle scrolling, links and selection itself.
                return false; // allow the event to propagate further

            }
        });

        initData();
        // Kept hidden until onPageFinished has scrolled to the target, so the reader does not see
        // the page jump.
        articleWebView.setVisibility(View.INVISIBLE);
    }

    //GET SIZE OF LINK HISTORY
    public int returnLinkSize() {
        // Returns 0 before initData has created the list.
        return linkHistory == null ? 0 : linkHistory.size();
    }

    //SET ORDER BACK
    public boolean setLinkOrdBack() {
        // Only steps back while more than one entry remains, so the first entry of linkHistory
        // is never removed here.
        if (linkHistory.size() > 1) {

            //get back item
            SAOLElement soElement = linkHistory.get(linkHistory.size() - 2);
            //delete current item from linkHistory
            linkHistory.remove(linkHistory.size() - 1);


            // Stamps the element with today's date in the form year-month-day.
            DateFormat mFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
            String mNewDate = mFormatYMD.format(new Date());
            soElement._date = mNewDate;

            tagId = String.valueOf(soElement._article);
            markRowId = soElement._rowID;

            article = soElement._article;
            // Reloads the headword so the search box can show it cleaned of markup characters.
            soElement._data = SAOLDatabase.getInstance().getWordForArticle(soElement._article);
            String cleanWord = cleanupWord(soElement._data);
            //updates the searchQuery hint
            if (!retainSearch) {
                // performSearch is cleared while the query is set so the query listener installed
                // in onResume does not open a search fragment for this change.
                Manager.performSearch = false;
                ((CustomSearchView) getActivity().findViewById(R.id.searchView)).setQuery(cleanWord, false);
                Manager.performSearch = true;
            }

            String html;
            if (linkHistory.size() > 1) {
                html = getHtmlString();
            } else
                html = getHtmlString();

            // The asset base URL lets the template load scripts and styles by relative path from
            // the app's assets.
            articleWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            return true;
        }
        return false;
    }

    //SET FOR BACK LINKS
    public void setLinkWord(String tag) {

        // Reached with a whole URL from SOWebViewClient; it assumes linkHistory holds at least two
        // entries, because it reads the second-to-last one.
        if (tag.contains("back")) {
            //get back item
            SAOLElement soElement = linkHistory.get(linkHistory.size() - 2);
            //delete current item from linkHistory
            linkHistory.remove(linkHistory.size() - 1);


            DateFormat mFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
            String mNewDate = mFormatYMD.format(new Date());
            soElement._date = mNewDate;

            tagId = String.valueOf(soElement._article);
            markRowId = soElement._rowID;

            article = soElement._article;

            String html;
            if (linkHistory.size() > 1) {
                html = getHtmlString();
            } else
                html = getHtmlString();

            articleWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);

        } else {
            // The tag is a comma-separated list whose first item is the reference id; for example
            // "42,7" gives "42", while the whole tag is kept in tagIDsToMark.
            String[] name = tag.split(",");
            String referenceID = name[0];
            hbObj = HistoryBookmark.getInstance(getActivity().getBaseContext());

            SAOLElement dirty = SAOLDatabase.getInstance().getReferredElementWithReferenceID(referenceID);

            // If no element matches the reference id, nothing is loaded and linkHistory is left
            // unchanged.
            if (dirty != null) {
                //get the word
                dirty._data = SAOLDatabase.getInstance().getWordForArticle(dirty._article);

                String cleanWord = cleanupWord(dirty._data);

                if (!retainSearch) {
                    Manager.performSearch = false;
                    ((CustomSearchView) getActivity().findViewById(R.id.searchView)).setQuery(cleanWord, false);
                    Manager.performSearch = true;
                }

				logFlurryArticleEvent(cleanWord);

                DateFormat mFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
                String mNewDate = mFormatYMD.format(new Date());

                dirty._date = mNewDate;

                // Each followed link is also written to the persistent history with today's date.
                hbObj.insertHistory(dirty);

                tagId = referenceID;
                tagIDsToMark = tag;
                markRowId = dirty._rowID;
                article = dirty._article;
                Log.d("Link Attributes", dirty._rowID + " " + article);

                // Pushed before loading, so setLinkOrdBack can later return to the previous
                // article.
                linkHistory.add(dirty);

                String html;
                if (linkHistory.size() > 1)
                {
                    html = getHtmlString();
                }
                else
                    html = getHtmlString();

                articleWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            }

        }
    }

    /**
     * Does nothing until initViews has set the WebView. Otherwise it pushes the current article
     * onto linkHistory and loads it.
     */
    private void initData() {
        if (articleWebView != null) {

            if (linkHistory == null)
                linkHistory = new ArrayList<SAOLElement>();

            // article comes from getInt, so this shows the bare template only when -1 was passed
            // explicitly; a missing argument reads as 0 and still loads.
            if (article != -1) {

                SAOLElement dirty = new SAOLElement();
                dirty._rowID = markRowId;
                dirty._article = article;

                linkHistory.add(dirty);

                String html = getHtmlString();
                articleWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            } else {
                articleWebView.loadDataWithBaseURL("file:///android_asset/", stringFromTemplate(),
                        "text/html",
                        "UTF-8", null);
            }
        }
    }

    /**
     * Makes sure history.txt exists in the app's data directory; any failure is only logged.
     */
    public void checkHistoryFolder(){
        try{
            String path = getActivity().getApplicationInfo().dataDir;
            historyFile = new File(path + "/history.txt");
            if(historyFile.exists() == false)
                historyFile.createNewFile();
        }catch(Exception e){
            Log.d("checkHistoryFolder", e.toString());
        }
    }

	/**
	 * The template does not close the document, so the article HTML is appended after it and the
	 * closing body and html tags are added last.
	 */
	private String getHtmlString() {
            String htmlArticle;
            htmlArticle = stringFromTemplate();
            String partialHTML = SAOLDatabase.getInstance().htmlTagsForElementsOfArticle(article, markRowId);
            Log.d("HTML_STUFF", "articleHTML: "+ htmlArticle + partialHTML + "</body></html>" );
            return htmlArticle + partialHTML + "</body></html>";
	}

    /**
     * Reads the dictionary.htmt asset as UTF-8; readLine drops the line breaks, so the lines are
     * joined with no newlines between them.
     */
    private String stringFromTemplate() {
        StringBuilder buf=new StringBuilder();
        InputStream json= null;
        try {
            json = getActivity().getAssets().open("dictionary.htmt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader in= null;
        try {
            in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String str;

        try {
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buf.toString();
    }

    /**
     * Handle completed audio pronunciation requests (currently playing the audio).
     *
     * @param audioData  byte[] represenatation of the audio file.
     * @param _fileName  String representing the file name (should contain the .mp3 extension).
     *
     */
    @Override
    public void onPronunciationAudioQueryCompleted(byte[] audioData, String _fileName) {
        playMp3(audioData, _fileName);
    }

    /**
     * Writes the downloaded bytes to the external cache under _fileName before playing them, so
     * checkForCachedAudioFile finds the file next time and no request is made.
     */
    private void playMp3(byte[] mp3SoundByteArray, String _fileName) {
        Log.d("***PLAYING ONLINE", "filename: "+_fileName);
        try {
            File tempMp3 = new File(getActivity().getExternalCacheDir(), _fileName);

            try (FileOutputStream fos = new FileOutputStream(tempMp3)) {
                fos.write(mp3SoundByteArray);
            }

            MediaPlayer mediaPlayer = new MediaPlayer();
            try (FileInputStream fis = new FileInputStream(tempMp3)) {
                mediaPlayer.setDataSource(fis.getFD());
            }
            // The player frees itself when playback ends, because no reference to it is kept.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates only the fields the next load uses; it loads nothing itself.
     */
    public void updateObjectAttributes(SAOLElement dirty)
    {

        markRowId = dirty._rowID;
        article = dirty._article;
    }

    /**
     * Plays a file that playMp3 stored earlier in the external cache under the same id.
     */
    private void playMp3WithCachedFile(String fileID){
        Log.d("***PLAYING CACHED FILE", "filename: "+fileID);
        try {
            File tempMp3 = new File(getActivity().getExternalCacheDir(), fileID);
            MediaPlayer mediaPlayer = new MediaPlayer();
            try (FileInputStream fis = new FileInputStream(tempMp3)) {
                mediaPlayer.setDataSource(fis.getFD());
            }
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles point-and-search text passed up from the JavaScriptInterface
     * inner class; currently does nothing on the UI thread.
     *
     * @param activity that has access to a valid UI thread.
     */
    private void handlePointAndSearch(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * JavaScript interface exposed to the web view as PointAndSearch.
     */
    class MyJavaScriptInterface {
        private Activity ctx;

        MyJavaScriptInterface(Activity c) {
            this.ctx = c;
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void javascriptCallback(String s) {
            // Keeps only single-word selections; for example "ord" is stored, while "två ord" is
            // ignored.
            if (s != null && s.split(" ").length == 1){
                markedText = s;
                handlePointAndSearch(ctx);
            }
        }
    }

    /**
     * On API 19 and later the selection is read with evaluateJavascript; older versions route it
     * through the PointAndSearch bridge instead.
     */
    public void setSelectedText() {
        if (Build.VERSION.SDK_INT >= 19) {
            articleWebView.evaluateJavascript("(function(){return window.getSelection().toString()})()",    new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    markedText = s;
                    // evaluateJavascript hands back the result as a JSON string literal, so the
                    // quotes are stripped: the quoted value "ord" becomes ord.
                    markedText = markedText.replace("\"", "");
                    int x = markedText.split(" ").length;
                }
            });
        }else {
            articleWebView.loadUrl("javascript:PointAndSearch.javascriptCallback(" + "(function(){return window.getSelection().toString()})()" + ")");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("KEYBOARD_STUFF", "onResume SAOLARticleFRAGMENT");
        ((SearchView)getActivity().findViewById(R.id.searchView)).clearFocus();
        Manager.showSearchView(getActivity());
        ((CustomSearchView) getActivity()
                .findViewById(R.id.searchView))
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // False while the article code itself sets the query, so only user typing
                        // navigates.
                        if (Manager.performSearch) {
                            // With retainSearch the crossword fragment opens with returnedSearch
                            // set; otherwise a new search fragment opens.
                            if (retainSearch) {
                                CrosswordFragment cw = new CrosswordFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("returnedSearch", true);
                                cw.setArguments(bundle);

                                if (Manager.isTablet()) {
                                    getActivity()
                                            .getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.leftFragmentFrame,
                                                    cw,
                                                    "crossword")
                                            .addToBackStack("")
                                            .commit();
                                } else {
                                    FragmentManager fm = getActivity().getFragmentManager();

                                    // On phones each back-stack entry is popped before the
                                    // replacement is added, so the new fragment becomes the single
                                    // entry.
                                    for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                        fm.popBackStack();
                                    }
                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.mainFragmentFrame,
                                                    cw,
                                                    "crossword")
                                            .addToBackStack("")
                                            .commit();
                                }
                            }
                            else {
                                SearchFragment searchText = new SearchFragment();


                                if (Manager.isTablet()) {
                                    getActivity()
                                            .getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.leftFragmentFrame,
                                                    searchText,
                                                    "search")
                                            .addToBackStack("")
                                            .commit();

                                } else {

                                    FragmentManager fm = getActivity().getFragmentManager();

                                    for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                        fm.popBackStack();
                                    }

                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.mainFragmentFrame,
                                                    searchText,
                                                    "search")
                                            .addToBackStack("")
                                            .commit();
                                }
                            }
                        }

                        return false;
                    }
                });

    }

    /**
     * Stamps the element with today's date and records it in history.
     */
    private void goToArticleFragment(SAOLElement soElement) {
        DateFormat mFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
        String mNewDate = mFormatYMD.format(new Date());
        hbObj = HistoryBookmark.getInstance(getActivity().getBaseContext());
        soElement._date = mNewDate;
        hbObj.insertHistory(soElement);
        newInstance(soElement, soElement._article, "", 0, false);
        Log.d("markRow*", String.valueOf(soElement._article));
    }

    private class SOWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("MARKING_STUFF", "shouldOverrideUrlLoading : " + url);
            String word;
            if (url != null && url.startsWith("pronounce://")) {
                Log.d("MARKING_STUFF", " if 1");
                String[] params = url.split("//");
                if(params.length > 1) {
                    String fileID = params[1];
                    pronounceWithFileID(fileID);
                }

                return true;
            }
            else if (url.startsWith("wordofday://")) {
                Log.d("MARKING_STUFF", " else if 1");
                String[] params = url.split("//");
                if(params.length > 1) {
                    String wordOfday = params[1];

                    // A word-of-day link only pops the back stack; the word read from the URL is
                    // not used further.
                    getFragmentManager().popBackStack();
                }

                return true;
            }

            else if(!url.contains("back")) {
                Log.d("MARKING_STUFF", " else if 2");
                word = url.substring(5);
                setLinkWord(word);
                return true;
            }
            else if(url.contains("javascript")) {
                Log.d("MARKING_STUFF", " else if 3");
                return false;
            }
            else if(url != null) {
                Log.d("MARKING_STUFF", " else if 4");
                word = url;
                setLinkWord(word);
                return true;
            }
            else {
                Log.d("MARKING_STUFF", " else");
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // With no mark row, the page script adjusts to the height using tagId, or the empty
            // string when tagId is null.
            if (markRowId <= 0)
                checkAndHandleWebViewHeight(tagId);

            // A tag id takes priority; without one the page scrolls to the first element with
            // class mark, if a mark row was given.
            if (tagId == null || tagId.length() <= 0) {

                if (markRowId > 0) {
                    goToElementWithFirstClass("mark");
                }
            } else {
                goToElementWithID(tagId);
            }

            // show the web view after a short delay
            Handler handler = new Handler();
            // The 125 ms delay gives the scroll scripts queued above time to run before the view
            // is shown.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    articleWebView.setVisibility(View.VISIBLE);
                }
            }, 125);
        }
    }

    /**
     * An empty or null id is ignored; cached files play at once, others are fetched and reach
     * playMp3 through the callback.
     */
    private void pronounceWithFileID(String _fileID){
        if(_fileID != null && _fileID.length() > 0){
            if (checkForCachedAudioFile(_fileID)) { playMp3WithCachedFile(_fileID); }
            else {
                // The system property "saol.pronunciation.url" points the service elsewhere.
                String query = System.getProperty("saol.pronunciation.url", PRONUNCIATION_WEB_SERVICE) + _fileID;

                // The callback is registered before the request so the finished download is
                // delivered to this fragment.
                WebServiceHandler.getInstance(getActivity()).setPronunciationAudioCallbackListener(this);
                WebServiceHandler.getInstance(getActivity()).getAudioFile(query, _fileID);
            }
        }
    }

    public void markTagIDs(String tagIDs) {
        Log.d("HILIGHT_STUFF", "markTagIDs");
        Log.d("HILIGHT_STUFF", "tagIds : " + tagIDs);
        // Example: "a1,a2" produces addClassToElementsWithIDs('a1,a2', 'mark'); the function must
        // be defined by the page template.
        String str = "addClassToElementsWithIDs('" + tagIDs + "', 'mark');";
        articleWebView.loadUrl("javascript:" + str);
    }

    public void checkAndHandleWebViewHeight(String imageSrc) {
        if (imageSrc == null) imageSrc = "";
        String str = "checkAndHandleWebViewHeight('" + imageSrc + "');";
        articleWebView.loadUrl("javascript:" + str);
    }

    /** expand all expansions sections of web view*/
    public void expandArticle() {
        // Uses the jQuery $ function, so these calls work only after the template page has loaded
        // it.
        String javascript_collapse = "$('.expansion').removeClass('collapsed');";
         articleWebView.loadUrl("javascript:" + javascript_collapse);
    }
    /** collapse all expansions sections of web view*/
    public void collapseArticle() {
        String javascript_collapse = "$('.expansion').addClass('collapsed');";
        articleWebView.loadUrl("javascript:" + javascript_collapse);
    }

    public void hideArticleExpansion() {
        String javascript_collapse = "$('.expansion').addClass('hidden');";
        articleWebView.loadUrl("javascript:" + javascript_collapse);
    }

    public void markElementWithID(String elementID) {
        Log.d("HILIGHT_STUFF", "markElementWithID");
        Log.d("HILIGHT_STUFF", "tagId: " + elementID);
    }

    /**
     * Scrolls the web view to the element with the given id.
     * @param elementID from any element in the web view DOM.
     */
    public void goToElementWithID(String elementID) {
        // Scrolls to 24 pixels above the element, never below 0; an element at top 100 scrolls to
        // 76, one at top 10 scrolls to 0.
        String javascriptScrollToStringTagID = "var p=$('#"+elementID+"').position().top;p=Math.max(0,p-24);$(window).scrollTop(p);";
        articleWebView.loadUrl("javascript:" + javascriptScrollToStringTagID);
    }

    public void goToElementWithFirstClass(String cssClass){
        String javascriptScrollToStringTagID = "var p=$('."+cssClass+"').position().top;p=Math.max(0,p-24);$(window).scrollTop(p);";
        articleWebView.loadUrl("javascript:" + javascriptScrollToStringTagID);
    }

    /**
     * The file name is used as given, so the id must include its extension to match the file
     * playMp3 wrote.
     */
    private boolean checkForCachedAudioFile(String fileIDWithExtension){
        File cacheFile = new File(getActivity().getExternalCacheDir(), fileIDWithExtension);
        if(cacheFile.exists()){
            return true;
        }
        return false;
    }

    // Handles options menu presentation at bottom of UI header region.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        HistoryBookmark hbObj = HistoryBookmark.getInstance(getActivity());

        // The boolean tells Manager.getMenu whether the current element is already bookmarked.
        if (hbObj.bookmarkExists(saolElement))
            Manager.getMenu(getActivity(), getActivity().getFragmentManager(), menu, inflater, true,saolElement,retainSearch);
        else
            Manager.getMenu(getActivity(), getActivity().getFragmentManager(), menu, inflater, false,saolElement,retainSearch);
    }

    //clean up word: removes middle dots, pipes and soft hyphens
    public String cleanupWord(String word){
        // Example: "a·b|c" with a soft hyphen becomes "abc".
        return word.replace("\u00b7","").replace("|","").replace("\u00ad","");
    }

    /**
     * Returns the text zoom a pinch saved in the "user" preferences, or 96 when none is saved.
     */
    public int getCurrentZoomValue(){
        // 96 is also returned when reading the preferences throws, for example while no activity
        // is attached.
        int zoom = 96;
        try {
            zoom = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("zoom", 96);
        } catch (Exception e) {
        }
        return zoom;
    }
}
