/*
 * Shows bookmarked dictionary entries in a list. The constructor takes the sorted bookmarks from
 * the HistoryBookmark singleton, and getCount and getView serve rows from that list, with a count
 * header in the first row. Each row's text comes from configureText, which picks a format by the
 * element's code and asks the SAOLDatabase singleton for the headword or type description. The
 * attributedString helpers then build serif text with the headword bold in dark blue, and
 * cleanupWord strips markup characters from every word before display.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import se.nortetra.saol.R;

import utils.CustomTypefaceSpan;
import utils.HistoryBookmark;
import utils.SAOLCommonConfigurations;
import utils.SAOLDatabase;
import utils.SAOLElement;

public class SAOLBookmarkAdapter extends ArrayAdapter<String> {

    Context context;
    int resourceId;
    HistoryBookmark historyBookmark;
    /**
     * This list is public and filled once in the constructor. If it is replaced or changed,
     * notifyDataSetChanged has to be called before the list redraws with the new rows.
     */
    public ArrayList<SAOLElement> bookmarks;

    public SAOLBookmarkAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.resourceId = textViewResourceId;
        historyBookmark = HistoryBookmark.getInstance(getContext());
        // The bookmarks are loaded only here, so bookmarks added later do not appear unless this
        // field is set again.
        bookmarks = historyBookmark.getSortedBookmarkItems();
    }

    /**
     * getCount is overridden because the super constructor got no items, which leaves
     * ArrayAdapter's own list empty.
     */
    @Override
    public int getCount() {
        return bookmarks.size();
    }

  //  The getView(...) method calls for each and every element in your adapters getCount method
  //  and it reuses the views that are returned from previous calls to getView(...)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resourceId, null);
        }

        SAOLElement saolElement = bookmarks.get(position);

        //if first position
        if (position == 0) {
            TextView title = view.findViewById(R.id.textTitleResult);
            title.setText("Bokmärken: (" + bookmarks.size() + ")");
            title.setClickable(false);
            title.setLongClickable(false);
            title.setVisibility(View.VISIBLE);
        } else {
            TextView title = view.findViewById(R.id.textTitleResult);
            title.setVisibility(View.GONE);
        }

        TextView textName = view.findViewById(R.id.textName);
        textName.setText(configureText(saolElement));

        return view;
    }

    /**
     * Removes every middle dot, vertical bar and soft hyphen, so "ab|c·d" becomes "abcd". The word
     * must not be null, because replace is called on it.
     */
    private String cleanupWord(String word) {
        String prevWord;
        prevWord = word.replace("·", "");
        prevWord = prevWord.replace("|", "");
        prevWord = prevWord.replace("\u00AD", ""); // Soft hyphen
        return prevWord;
    }

    private SpannableStringBuilder configureText(SAOLElement saolElement) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Phrase codes show the phrase followed by "(headword, type)". Inflection and spelling
        // codes show the form followed by "(headword)". A grundform element shows only its own
        // cleaned data, and any other code shows the article's headword.
        switch (saolElement._code) {

            //spelled forms: en fras
            case SAOLCommonConfigurations.SAOL_span_grundform_ptv:
                // The headword is looked up by the element's article number, while the def and
                // syntex cases below use getGrundformForElement instead.
                String word = cleanupWord(SAOLDatabase.getInstance().getWordForArticle(saolElement._article));
                String type = SAOLDatabase.getInstance().typeDescriptionForElementCode(saolElement._code);
                return attributedStringFromPhrase(saolElement._data, word, type);

            case SAOLCommonConfigurations.SAOL_span_def: //pos : adjektivfras mm
            case SAOLCommonConfigurations.SAOL_span_syntex: // Adjectival/adverbial phrase information
                word = cleanupWord(SAOLDatabase.getInstance().getGrundformForElement(saolElement));
                type = SAOLDatabase.getInstance().typeDescriptionForElementCode(saolElement._code);
                return attributedStringFromPhrase(saolElement._data, word, type);


            case SAOLCommonConfigurations.SAOL_span_grundform: //pos : talbeskrivande grupp
                ssb.append(cleanupWord(saolElement._data));
                break;

            case SAOLCommonConfigurations.SAOL_span_bojning:  // Böjningar
            case SAOLCommonConfigurations.SAOL_TD_ORDFORM: // Spelling variants
                word = cleanupWord(SAOLDatabase.getInstance().getWordForArticle(saolElement._article));
                // The empty builder is replaced by the one returned here, and this result is
                // returned after the switch.
                ssb = attributedStringFromForm(saolElement._data, word);
                break;

            default:
                word = cleanupWord(SAOLDatabase.getInstance().getWordForArticle(saolElement._article));
                ssb.append(word);
                break;
        }
        return ssb;
    }

    /**
     * Builds "form (headword)", for example phrase "(x)" and word "ord" give "(x) (ord)".
     * Everything is serif, and only "ord" is bold and dark blue.
     */
    private SpannableStringBuilder attributedStringFromForm(String phrase, String word) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // A leading no-break space before "(" is dropped, because substring(1, length) removes
        // exactly one character, and the text then starts with the bracket.
        if (phrase.startsWith("\u00A0(")) {
            phrase = phrase.substring(1,phrase.length());
        }

        phrase.split("\\|");

        int start = ssb.length();
        // The phrase is appended whole, so any vertical bars in it stay in the displayed text.
        ssb.append(phrase);
        // Each span runs from the start index to start plus the appended length.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later at either edge from taking this
        // style.
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), start, phrase.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int idx = ssb.length();
        String str = " (";
        ssb.append(str);
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), idx, idx + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        idx = ssb.length();
        ssb.append(word);
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.create(Typeface.SERIF, Typeface.BOLD)), idx, idx + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.saol_darkblue)), idx, idx + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        idx = ssb.length();
        str = ")";
        ssb.append(str);
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), idx, idx + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    private SpannableStringBuilder attributedStringFromPhrase(String phrase, String word, String type) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (phrase.startsWith("\u00A0(")) {
            phrase = phrase.substring(1,phrase.length());
        }

        // String.split drops trailing empty parts, so "a|b|" gives two parts, and a phrase with no
        // bar gives a single regular part.
        String[] forms = phrase.split("\\|");
        boolean isBold = false;

        // alternate between regular and bold for each part
        for (int i = 0; i < forms.length; i++) {
            String s = forms[i];
            int start = ssb.length();
            ssb.append(s);

            if (isBold) {
                ssb.setSpan(new CustomTypefaceSpan("", Typeface.create(Typeface.SERIF, Typeface.BOLD)), start, s.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), start, s.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            isBold = !isBold;
        }

        // Appends " (headword, type)". With word "ord" and type "t" the full text is "abc (ord,
        // t)", the headword bold in dark blue and the type bold in gray.
        int idx = ssb.length();
        String str = " (";
        ssb.append(str);
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), idx, idx + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        idx = ssb.length();
        ssb.append(word);
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.create(Typeface.SERIF, Typeface.BOLD)), idx, idx + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.saol_darkblue)), idx, idx + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        idx = ssb.length();
        str = ", ";
        ssb.append(str);
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), idx, idx + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        idx = ssb.length();
        ssb.append(type);
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.create(Typeface.SERIF, Typeface.BOLD)), idx, idx + type.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray)), idx, idx + type.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        idx = ssb.length();
        str = ")";
        ssb.append(str);
        ssb.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), idx, idx + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    /**
     * Pads the text with one space on each side and paints a fixed background color over the whole
     * padded string, so "x" becomes " x" plus a space, three colored characters in all.
     */
    private SpannableStringBuilder attributedStringForStilruta(String stilruta) {
        stilruta = " "+stilruta+" ";
        SpannableStringBuilder ss = new SpannableStringBuilder(stilruta);
        ss.setSpan(new BackgroundColorSpan(Color.parseColor("#E4E7EB")), 0, stilruta.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
