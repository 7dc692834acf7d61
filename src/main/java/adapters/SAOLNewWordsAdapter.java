/*
 * Lists the new headwords held by the SAOLDatabase singleton. getCount asks the database for the
 * size of its new-words list on every call. getView fetches the word for the row's position,
 * strips markup characters and shows it, and the first row also carries a header with the total.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import se.nortetra.saol.R;

import utils.SAOLDatabase;

public class SAOLNewWordsAdapter extends ArrayAdapter<String> {

    Context context;
    int resourceId;
    public SAOLNewWordsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.resourceId = textViewResourceId;
    }

    /**
     * The count is read from the database on every call, so the adapter stores no copy of the
     * words. ArrayAdapter's own list stays empty because the constructor passes no items.
     */
    @Override
    public int getCount() {
        return SAOLDatabase.getInstance().getNewWordsElements().size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resourceId, null);
        }

        String grundform = SAOLDatabase.getInstance().getNewWordForPosition(position);

        // When the database returns null for this position, no text is set, and the view is
        // returned as it was inflated or recycled.
        if (grundform != null) {

            //if first position
            if (position == 0) {
                TextView title = view.findViewById(R.id.textTitleResult);
                // getCount is called again here, so the header shows the database's current number
                // of new words.
                title.setText("Nya uppslagsord: (" + getCount() + ")");
                title.setClickable(false);
                title.setLongClickable(false);
                title.setVisibility(View.VISIBLE);
            } else {
                TextView title = view.findViewById(R.id.textTitleResult);
                title.setVisibility(View.GONE);
            }

            TextView textName = view.findViewById(R.id.textName);
            textName.setText(cleanupWord(grundform));
        }
        return view;

    }

    /**
     * For example, "ab|c·d" becomes "abcd". The word must be non-null, because replace is called
     * on it.
     */
    private String cleanupWord(String word) {
        String prevWord = word.replace("·", ""); //mid-dot
        prevWord = prevWord.replace("|", ""); //vertical line
        prevWord = prevWord.replace("\u00AD", ""); //soft-hyphen
        return prevWord;
    }

}
