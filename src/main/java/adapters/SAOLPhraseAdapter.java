/*
 * Fills a list view with dictionary search results in up to three consecutive sections, each taken
 * from one list of the SAOLSearchResult passed in and headed by a row showing the section's size.
 * The constructor copies the three lists and their sizes once, and getCount and getView then map a
 * flat row position onto a section and an index inside it. Each row's text comes from
 * configureText, which looks up a base word through the SAOLDatabase singleton and passes it to
 * attributedStringFromForm or attributedStringFromPhrase to build serif, bold and coloured runs.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import se.nortetra.saol.R;

import utils.CustomTypefaceSpan;
import utils.SAOLCommonConfigurations;
import utils.SAOLDatabase;
import utils.SAOLElement;
import utils.SAOLSearchResult;

public class SAOLPhraseAdapter extends ArrayAdapter<String> {

    Context mContext;
    HashMap<String, ArrayList<SAOLElement>> index;
    /**
     * Result lists of the three sections, shown in this order; a missing list becomes an empty
     * one, so that section takes no rows.
     */
    public ArrayList<SAOLElement> array, array2, array3;
    /**
     * Section headings from the result titles; a title stays null for a section whose list was
     * missing.
     */
    public String title, title2, title3;
    /**
     * Row counts taken at construction; getCount and the position mapping in getView use these
     * rather than the lists' current sizes.
     */
    public int size, size2, size3;
    int resourceId;
    /**
     * Holds one of the constants below; it picks the first section's heading and whether that
     * section shows plain cleaned text.
     */
    public int searchType;


    public static final int REGULAR = 1;
    public static final int CROSSWORD = 2;
    public static final int PHRASES = 3;
    public static final int JOKER = 4;

    /**
     * Formatted text of the row being bound in getView; the third section uses searchItem, the
     * other two use searchItemString.
     */
    private SpannableStringBuilder searchItem;
    private SpannableStringBuilder searchItemString;

    public SAOLPhraseAdapter(Context context, int textViewResourceId, int type, SAOLSearchResult searchResult) {
        super(context, textViewResourceId);
        mContext = context;

        index = new HashMap<String, ArrayList<SAOLElement>>();

        // Any exception while reading slot 0, such as fewer result lists than expected, leaves
        // this section empty; the same pattern repeats for slots 1 and 2.
        try {

            if (searchResult.getSearchResults().get(0) != null) {
                array = searchResult.getSearchResults().get(0);
                title = searchResult.getSearchResultsTitles().get(0);
            }else{
                array = new ArrayList<SAOLElement>();
            }

        }catch (Exception e){
            array = new ArrayList<SAOLElement>();

        }

        try {

            if (searchResult.getSearchResults().get(1) != null) {
                array2 = searchResult.getSearchResults().get(1);
                title2 = searchResult.getSearchResultsTitles().get(1);
            }else{
                array2 = new ArrayList<SAOLElement>();
            }
        }catch (Exception e){
            array2 = new ArrayList<SAOLElement>();
        }

        try {

            if (searchResult.getSearchResults().get(2) != null) {
                array3 = searchResult.getSearchResults().get(2);
                title3 = searchResult.getSearchResultsTitles().get(2);
            }else{
                array3 = new ArrayList<SAOLElement>();
            }
        }catch (Exception e){
            array3 = new ArrayList<SAOLElement>();
        }

        size = array.size();
        size2 = array2.size();
        size3 = array3.size();

        resourceId = textViewResourceId;
        searchType = type;
    }


    @Override
    public int getCount() {
        // Example: sections of 3, 2 and 4 entries give 9 rows.
        return size + size2 + size3;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // A new row is inflated only when no recycled one is offered; a reused row still carries
        // the old heading text and visibility, which is why every branch below sets the visibility
        // again.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resourceId, null);
        }

        TextView textView = row.findViewById(R.id.textNameResult);
        TextView textViewResult = row.findViewById(R.id.textTitleResult);

        // With sizes 3, 2 and 4, positions 0-2 read array, 3-4 read array2 at position - 3, and
        // 5-8 read array3 at position - 5; the heading shows only at rows 0, 3 and 5.
        if(position < size){

            searchItemString = configureText(array.get(position));
            if (searchItemString != null)
            {
                // The first row of a section carries the heading with its entry count, e.g. a
                // title with 3 entries shows "title (3)".
                if (position == 0 )
                {
                    // All three REGULAR branches print the first title with the first section's
                    // count; the other search types use fixed labels.
                    if(searchType == REGULAR && size != 0)
                    {
                        textViewResult.setText(title + " (" + String.valueOf(size) + ")");
                    }else if(searchType == REGULAR && size2 != 0)
                    {
                        textViewResult.setText(title + " (" + String.valueOf(size) + ")");
                    }else if(searchType == REGULAR && size3 != 0){
                        textViewResult.setText(title + " (" + String.valueOf(size) + ")");
                    }
                    else if(searchType == CROSSWORD)
                    {
                        textViewResult.setText("Korsordshjälp" + " (" + size + ")");
                    }
                    else if( searchType == PHRASES)
                    {
                        textViewResult.setText("Fraser som börjar på" + " (" + size + ")");
                    }
                    else if( searchType == JOKER)
                    {
                        textViewResult.setText("Träff med jokertecken" + " (" + size + ")");
                    }
                    else
                    {
                        textViewResult.setText("Träff:" + " (" + size + ")");
                    }

                    textViewResult.setVisibility(View.VISIBLE);
                    // Crossword hits show the element's raw data with separators removed instead
                    // of the formatted text.
                    if (this.searchType == CROSSWORD){
                        textView.setText(this.cleanupWord(array.get(position)._data));
                    } else {
                        textView.setText(searchItemString);
                    }
                }
                else
                {
                    // Hides the heading that a recycled row may still be showing.
                    textViewResult.setVisibility(View.GONE);
                    if (this.searchType == CROSSWORD){
                        textView.setText(this.cleanupWord(array.get(position)._data));
                    } else {
                        textView.setText(searchItemString);
                    }
                }
            }
        }
        else if(position >= size && position < size + size2){

            searchItemString = configureText(array2.get(position - size));
            if (searchItemString != null)
            {
                // position == size marks the first row of the second section.
                if (position == size)
                {
                    textViewResult.setText(title2 + " (" + String.valueOf(size2) + ")");
                    textViewResult.setVisibility(View.VISIBLE);
                    textView.setText(searchItemString);
                }
                else
                {
                    textViewResult.setVisibility(View.GONE);
                    textView.setText(searchItemString);
                }

            }
        }
        else if(position >= size + size2){

            searchItem = configureText(array3.get(position - (size + size2)));
            if (searchItem != null)
            {
                // position == size + size2 marks the first row of the third section.
                if (position == size + size2)
                {
                    textViewResult.setText(title3 + " (" + String.valueOf(size3) + ")");
                    textViewResult.setVisibility(View.VISIBLE);
                    textView.setText(searchItem);
                }
                else
                {
                    textViewResult.setVisibility(View.GONE);
                    textView.setText(searchItem);
                }

            }
        }
        return row;
    }

    /**
     * Removes every middle dot, pipe and soft hyphen (U+00AD), e.g. "ab·c|d" becomes "abcd"; word
     * must not be null.
     */
    private String cleanupWord(String word) {
        String retVal = word;

        retVal = retVal.replace("·", "");
        retVal = retVal.replace("|", "");
        retVal = retVal.replace("\u00AD","");

        return retVal;
    }

    /**
     * In case the element is a phrase or a form, the base form is added;
     * code 24 shows the element's own text, other codes show the article's word.
     * @param element - SAOL element
     * @return Spannable - SpannableStringBuilder
     */
    private SpannableStringBuilder configureText(SAOLElement element) {
        String grundForm = null;
        String typeDescription = null;
        SpannableStringBuilder retVal = new SpannableStringBuilder();

        // The element's code decides both where the base word comes from and which builder formats
        // the row.
        switch (element._code){
            // Inflected forms: the form text is followed by the article's word in parentheses.
            case SAOLCommonConfigurations.SAOL_span_bojning:
            case SAOLCommonConfigurations.SAOL_TD_ORDFORM:
                grundForm = SAOLDatabase.getInstance().getWordForArticle(element._article);
                grundForm = this.cleanupWord(grundForm);
                retVal = attributedStringFromForm(element._data, grundForm);
                break;
            // Definitions and syntax examples: the base form is looked up for the element itself,
            // and a type description for its code is appended.
            case SAOLCommonConfigurations.SAOL_span_def:
            case SAOLCommonConfigurations.SAOL_span_syntex:
                grundForm = SAOLDatabase.getInstance().getGrundformForElement(element);
                grundForm = this.cleanupWord(grundForm);
                typeDescription = SAOLDatabase.getInstance().typeDescriptionForElementCode(element._code);
                retVal = attributedStringFromPhrase(element._data, grundForm, typeDescription);
                break;
            // Same phrase layout, but the base form is the word of the element's article.
            case SAOLCommonConfigurations.SAOL_span_grundform_ptv:
                grundForm = SAOLDatabase.getInstance().getWordForArticle(element._article);
                grundForm = this.cleanupWord(grundForm);
                typeDescription = SAOLDatabase.getInstance().typeDescriptionForElementCode(element._code);
                retVal = attributedStringFromPhrase(element._data, grundForm, typeDescription);
                break;
            // The element is the base form itself, so only its cleaned text is shown, without
            // parentheses.
            case SAOLCommonConfigurations.SAOL_span_grundform:
                retVal.append(this.cleanupWord(element._data));
                break;
            // Any other code shows just the cleaned word of the element's article.
            default:
                grundForm = SAOLDatabase.getInstance().getWordForArticle(element._article);
                retVal.append(this.cleanupWord(grundForm));
                break;
        }

        return retVal;
    }

    /**
     * Builds "form (baseform)" with the form and brackets in serif and the base form in bold
     * dark-blue serif. The form is appended as is, pipes included, so "hus|et" with base form
     * "hus" gives "hus|et (hus)".
     */
    private SpannableStringBuilder attributedStringFromForm(String str, String baseform) {

        SpannableStringBuilder retVal = new SpannableStringBuilder();

        int start = 0, tempEnd = 0;

        // U+00A0 is a non-breaking space, like in <span>&#160;(</span>
        if (str.startsWith("\u00A0("))
        {
            // Drops only the non-breaking space and keeps the bracket.
            str = str.substring(1);
        }

        String[] components = str.split("\\|");
        retVal.append(str);
        retVal.setSpan (new CustomTypefaceSpan("", Typeface.SERIF),
                start, start + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each tempEnd is read just before its append, so every span covers exactly the characters
        // that were just added.
        tempEnd = retVal.length();

        retVal.append(" (");
        retVal.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), tempEnd, tempEnd + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        tempEnd = retVal.length();
        retVal.append(baseform);
        retVal.setSpan(new CustomTypefaceSpan("", Typeface.create(Typeface.SERIF, Typeface.BOLD)), tempEnd, tempEnd + baseform.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retVal.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.saol_darkblue)), tempEnd, tempEnd + baseform.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tempEnd = retVal.length();
        retVal.append(")");
        retVal.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), tempEnd, tempEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return retVal;
    }

    /**
     * Builds "phrase (baseform, type)", adding the type part only when type is non-empty; baseform
     * and type must not be null.
     */
    private SpannableStringBuilder attributedStringFromPhrase(String str, String baseform, String type) {

        SpannableStringBuilder retVal = new SpannableStringBuilder();

        // U+00A0 is a non-breaking space, like in <span>&#160;(</span>
        if (str.startsWith("\u00A0("))
        {
            str = str.substring(1);
        }
        Log.d("SAOL_FRASES"," str: "+str+", baseform : "+baseform+", type: "+type);
        // Pipes split the phrase into runs that alternate regular and bold, starting with regular:
        // "ta |hand| om" gives "ta " regular, "hand" bold and " om" regular. A leading pipe yields
        // an empty first run, so the first visible text is bold.
        String[] components = str.split("\\|");

        boolean bold = false;
        for (int i = 0; i < components.length; i++) {

            String comp = components[i];

            int tempEnd = retVal.length();
            retVal.append(comp);
            if (bold){
                retVal.setSpan (new CustomTypefaceSpan("", Typeface.create(Typeface.SERIF, Typeface.BOLD)),
                        tempEnd, tempEnd + comp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else{
                retVal.setSpan (new CustomTypefaceSpan("", Typeface.SERIF),
                        tempEnd, tempEnd + comp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Toggling after each component keeps the runs alternating, even when a component is
            // empty.
            bold = !bold;
        }

        int tempEnd = retVal.length();
        retVal.append(" (");
        retVal.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), tempEnd, tempEnd + 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tempEnd = retVal.length();
        retVal.append(baseform);
        retVal.setSpan(new CustomTypefaceSpan("", Typeface.create(Typeface.SERIF, Typeface.BOLD)), tempEnd, tempEnd + baseform.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retVal.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.saol_darkblue)), tempEnd, tempEnd + baseform.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Log.d("TYPE_LENGTH", "type length : "+type);
        // With an empty type the result is just "phrase (baseform)".
        if (type.length() > 0)
        {
            tempEnd = retVal.length();
            retVal.append(", ");
            retVal.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), tempEnd, tempEnd + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempEnd = retVal.length();
            retVal.append(type);
            retVal.setSpan(new CustomTypefaceSpan("", Typeface.create(Typeface.SERIF, Typeface.BOLD)), tempEnd, tempEnd + type.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The type is set in bold gray to set it apart from the dark-blue base form.
            retVal.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray)), tempEnd, tempEnd + type.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tempEnd = retVal.length();
        retVal.append(")");
        retVal.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), tempEnd, tempEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return retVal;
    }

    /**
     * Sets the whole string in serif with the spannable_white colour.
     */
    private SpannableStringBuilder attributedStringForStilruta(String str) {

        SpannableStringBuilder retVal = new SpannableStringBuilder(str);

        retVal.setSpan(new CustomTypefaceSpan("", Typeface.SERIF), 0, retVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retVal.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.spannable_white)), 0, retVal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        return retVal;
    }
}
