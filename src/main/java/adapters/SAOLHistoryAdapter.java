/*
 * Lists the lookup history from the HistoryBookmark singleton, grouped by date. setTitleChecker
 * works out for each entry whether it starts a new date group, and getView shows a date header
 * inside the first row of each group. The first row's header reads "Idag:" when its date matches
 * the date captured at construction, and the raw date string otherwise. Row text comes from
 * configureText, which picks a format by element code and looks up headwords and type descriptions
 * in the SAOLDatabase singleton. notifyDataSetChanged is overridden so the header flags are
 * rebuilt on each change.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import se.nortetra.saol.R;

import utils.CustomTypefaceSpan;
import utils.HistoryBookmark;
import utils.SAOLCommonConfigurations;
import utils.SAOLDatabase;
import utils.SAOLElement;

public class SAOLHistoryAdapter extends ArrayAdapter<String> {

     /**
      * The date is formatted once, when the adapter is created, in the same yyyy-MM-dd form that
      * position 0 compares with each entry's _date.
      */
     final String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
     Context context;
     int resourceId;
     HistoryBookmark historyBookmark;
     public ArrayList<SAOLElement> historyArray;
     /**
      * Runs parallel to historyArray: entry i is true when row i has to show a date header. It
      * goes stale whenever historyArray changes, until setTitleChecker runs again.
      */
     ArrayList<Boolean> titleChecker;
     /**
      * Holds the date of the current group while setTitleChecker walks the list, and has meaning
      * only during that walk.
      */
     String lastRecentDate;


    public SAOLHistoryAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.resourceId = textViewResourceId;
        historyBookmark = HistoryBookmark.getInstance(getContext());
        // The history must be loaded before setTitleChecker runs, because the flags are computed
        // from this list.
        historyArray = historyBookmark.getHistoryItems();
        setTitleChecker();
    }

    /**
     * setTitleChecker runs before super, so the getView calls that follow the redraw read flags
     * that match the current list.
     */
    @Override
    public void notifyDataSetChanged() {
        setTitleChecker();
        super.notifyDataSetChanged();
    }

    /**
     * Compares each entry's date with the date of the current group. For example, dates [d1, d1,
     * d2, d1] give [true, false, true, true], and an empty list gives an empty checker. Every
     * entry after the first needs a non-null _date, since equals is called on it.
     */
    private void setTitleChecker(){
        titleChecker = new ArrayList<>();
        for (int i=0; i < historyArray.size(); i++) {
            SAOLElement saolElement = historyArray.get(i);

            //setting last recent date to first element in history array
            if (i == 0){ lastRecentDate = saolElement._date; }

            if (i == 0){titleChecker.add(true);} //first position in history always starts with date
            else if (!saolElement._date.equals(lastRecentDate)) {
                titleChecker.add(true);
                lastRecentDate = saolElement._date;
            } else {
                titleChecker.add(false);
            }

        } //for end
        Log.d("NOTIFY_TITLE", "titleChecker.size() : " + titleChecker.size());
        Log.d("NOTIFY_TITLE", "historyArray.size() : " + historyArray.size());
    }


    @Override
    public int getCount() {
        return historyArray.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resourceId, null);
        }

        SAOLElement saolElement = historyArray.get(position);

        //if first position
        if (position == 0) {
            TextView title = view.findViewById(R.id.textTitleResult);
            if (saolElement._date.equals(currentDate)) {
                title.setText("Idag:");
            } else {
                title.setText(saolElement._date);
            }
            title.setClickable(false);
            title.setLongClickable(false);
            title.setVisibility(View.VISIBLE);

            TextView textName = view.findViewById(R.id.textName);
            textName.setText(configureText(saolElement));
        } else {
            // titleChecker can be shorter than historyArray if entries were added since it was
            // last built. The catch then shows the row without a header instead of failing.
            try {
                if (titleChecker.get(position)){
                    TextView title = view.findViewById(R.id.textTitleResult);
                    title.setText(saolElement._date);
                    title.setClickable(false);
                    title.setLongClickable(false);
                    title.setVisibility(View.VISIBLE);

                    TextView textName = view.findViewById(R.id.textName);
                    textName.setText(configureText(saolElement));
                } else {
                    // The header is hidden explicitly because a recycled view may still show a
                    // header from an earlier row.
                    TextView title = view.findViewById(R.id.textTitleResult);
                    title.setVisibility(View.GONE);

                    TextView textName = view.findViewById(R.id.textName);
                    textName.setText(configureText(saolElement));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();

                TextView title = view.findViewById(R.id.textTitleResult);
                title.setVisibility(View.GONE);

                TextView textName = view.findViewById(R.id.textName);
                textName.setText(configureText(saolElement));
            }
        }

        return view;
    }

    private SpannableStringBuilder configureText(SAOLElement saolElement) {

        String word;
        String type;
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Phrase codes show a styled "phrase (headword, type)", and inflections show an unstyled
        // "form (headword)". Grundform shows its cleaned data, and any other code shows the
        // article's headword.
        switch (saolElement._code) {

            case SAOLCommonConfigurations.SAOL_span_def: //pos : adjektivfras mm
            case SAOLCommonConfigurations.SAOL_span_syntex: // Adjectival/adverbial phrase information
                word = cleanupWord(SAOLDatabase.getInstance().getWordForArticle(saolElement._article));
                type = SAOLDatabase.getInstance().typeDescriptionForElementCode(saolElement._code);
                ssb.append(saolElement._data);
                ssb = attributedStringFromPhrase(saolElement._data, word, type);
                break;

            case SAOLCommonConfigurations.SAOL_span_grundform: //pos : talbeskrivande grupp
                ssb.append(cleanupWord(saolElement._data));
                break;

            case SAOLCommonConfigurations.SAOL_span_bojning:  // Böjningar
                // The closing bracket is appended before cleanup, so cleanupWord runs on
                // "headword)". For example, data "a|b" and headword "c·d" give "ab (cd)".
                word = cleanupWord(saolElement._data)+" ("+cleanupWord(SAOLDatabase.getInstance().getWordForArticle(saolElement._article)+")");
                ssb.append(word);
                break;

             default:
                word = cleanupWord(SAOLDatabase.getInstance().getWordForArticle(saolElement._article));
                ssb.append(word);
                break;
        }
        return ssb;
    }


    private SpannableStringBuilder attributedStringFromPhrase(String phrase, String word, String type) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // One leading no-break space is dropped so the phrase starts with "(".
        if (phrase.startsWith("\u00A0(")) {
            phrase = phrase.substring(1,phrase.length());
        }

        // The bars split the phrase into parts that are shown without the bars, and split drops
        // any trailing empty parts.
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

        // Appends " (headword, type)". For example, word "ord" and type "t" give "abc (ord, t)",
        // with the headword bold in dark blue, the type bold in gray, and the brackets and comma
        // in plain serif.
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
     * Pads the text with one space on each side and sets a fixed background color over all of it,
     * so "x" becomes " x" plus a space, three colored characters.
     */
    private SpannableStringBuilder attributedStringForStilruta(String stilruta) {
        stilruta = " "+stilruta+" ";
        SpannableStringBuilder ss = new SpannableStringBuilder(stilruta);
        ss.setSpan(new BackgroundColorSpan(Color.parseColor("#E4E7EB")), 0, stilruta.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    /**
     * Removes all middle dots, vertical bars and soft hyphens, so "ab|c·d" becomes "abcd". A null
     * word throws NullPointerException.
     */
    private String cleanupWord(String word) {
        String prevWord;
        prevWord = word.replace("·", "");
        prevWord = prevWord.replace("|", "");
        prevWord = prevWord.replace("\u00AD", ""); // Soft hyphen
        return prevWord;
    }



}
