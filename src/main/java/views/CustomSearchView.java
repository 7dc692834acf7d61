/*
 * Builds a SearchView that styles itself in every constructor, finding the platform's internal
 * text field, plate and close button by resource name. Focusing the text field is routed through
 * the view's click listener, so both expand and focus the search. A hidden progress indicator is
 * inserted into the plate and faded in and out by showLoad and removeLoad. The close button
 * empties the text while the shared Manager.performSearch flag is false.
 */
package views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;

import se.nortetra.saol.R;

import utils.Manager;

public class CustomSearchView extends SearchView {
    View progressView;
    EditText editText;

    public CustomSearchView(Context context) {
        super(context);
        style(context);
    }

    public CustomSearchView(Context context, AttributeSet atts) {
        super(context, atts);
        style(context);
    }

    public CustomSearchView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        style(context);
    }

    public CustomSearchView(Context context, AttributeSet atts, int i, int j) {
        super(context, atts, i, j);
        style(context);
    }

    private void style(Context context) {
        // The flags are ORed onto the current values, so any class or options already set stay in
        // place.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        editText = (EditText) findViewById(getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        editText.setTypeface(Typeface.SERIF);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus reuses the click handler below, so focusing the field and tapping
                // the view expand it the same way.
                if(hasFocus)
                    callOnClick();
            }
        });

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconified(false);
                onActionViewExpanded();
                requestFocus();
                requestFocusFromTouch();
            }
        });

        int search_plate_id = getContext().getResources().getIdentifier("android:id/search_plate", null, null);

        LayoutInflater inflater = LayoutInflater.from(context);
        // It is inflated without a parent and starts at alpha 0, so it stays invisible until
        // showLoad fades it in.
        progressView = inflater.inflate(R.layout.loading_icon, null);
        progressView.setAlpha(0);

        // addView at index 1 places the indicator right after the plate's first child.
        findViewById(search_plate_id).setBackground(getResources().getDrawable(R.drawable.texfield_searchview_holo_light));
        ((ViewGroup) findViewById(search_plate_id)).addView(progressView, 1);

        setCloseButton();
    }

    public void showLoad()
    {
        // Fades over 200 ms; progressView is always set because every constructor calls style
        // first.
        progressView.animate().setDuration(200).alpha(1).start();
    }

    public void removeLoad()
    {
        progressView.animate().setDuration(200).alpha(0).start();
    }

    private void setCloseButton()
    {
        int close_btn_id = getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);

        ImageView close_btn = (ImageView) findViewById(close_btn_id);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("CLOSE_BUTTON", "close button onClick");

                // The flag stays false while both the field and the query are emptied, then is set
                // back to true.
                Manager.performSearch = false;

                editText.setText("");
                setQuery("", false);

                Manager.performSearch = true;

                // Keeps the view expanded after clearing.
                setIconified(false);
            }
        });
    }
}
