/*
 * Builds one styled text line for a start list entry from headword pieces, a homograph mark, a
 * word class, a paraphrase and compound phrases. Each part is appended to one
 * SpannableStringBuilder and then given spans over its own range, so a part's start offset must be
 * read before it is appended. Fonts and colours come from the shared static context, which only
 * the constructor sets, so an instance must be made before styleStartListText is called.
 */
package stylers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.util.ArrayList;

import se.nortetra.saol.R;

import utils.SAOLCommonConfigurations;
import utils.SAOLTypefaceSpan;

public class SAOLDatabaseStyler {
    /**
     * Static, so it is shared by all instances; each construction replaces it, and every static
     * call uses the latest one.
     */
    static Context context;
    public SAOLDatabaseStyler(Context context) {
        super();
        this.context=context;
    }

    /**
     * Parts are written in a fixed order: headword pieces, a space, homograph, word class,
     * paraphrase, then compound phrases. A null homograph, word class or paraphrase is left out,
     * while headword and compoundPhrases must not be null because they are split and sized.
     */
    public static SpannableStringBuilder styleStartListText(String headword, String wordClass, String paraphrase, String homograph,
                                           ArrayList<String> compoundPhrases) {


        String word = "";	// last headword element

        SpannableStringBuilder attrStr = new SpannableStringBuilder();
        boolean alternate=false;
        int start=0;
        // Only applies when the no-break space comes right before an opening parenthesis, so a
        // headword starting with that space and "(x)" becomes "(x)".
        if(headword!=null&&headword.startsWith("\u00A0(")) headword=headword.substring(1);	// drop the leading no-break space
        // Pieces are split on the literal pipe and appended with no separator, so "ab|cd" shows as
        // "abcd" with each piece carrying its own span.
        String[] headwords = headword.split("\\|");
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/GillSansBold.ttf");
        Typeface tf1 = Typeface.createFromAsset(context.getAssets(), "fonts/GillSans.ttf");
        Typeface tfItalic = Typeface.createFromAsset(context.getAssets(), "fonts/GillSansItalic.ttf");

        for (int i = 0; i < headwords.length; i++) {
            word=headwords[i];
            start = attrStr.length();
            attrStr.append(word);	// append full string
            if(alternate) {
                attrStr.setSpan(new SAOLTypefaceSpan("", tf, SAOLCommonConfigurations.SAOL_span_grundform, context), start,
                        start+word.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// bold
            }
            else {
                attrStr.setSpan(new SAOLTypefaceSpan("", tf, SAOLCommonConfigurations.SAOL_span_grundform, context), start,
                        start+word.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// bold

            }
            alternate=!alternate;
        }

        // word holds the last headword piece left by the loop, and one space in the regular face
        // then separates the headwords from what follows.
        if(word!=null) {
            word=cleanupWord(word);
            start = attrStr.length();
            attrStr.append(" ");
            attrStr.setSpan(new SAOLTypefaceSpan("", tf1, -1, context), start, start+1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// non-bold, non-italic

        }

        if(homograph!=null) {
            start = attrStr.length();
            attrStr.append(homograph);
            attrStr.setSpan(new SAOLTypefaceSpan("", tf, SAOLCommonConfigurations.SAOL_span_bojning, context), start,
                    start+homograph.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// bold
            attrStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), start,
                    start+homograph.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// dark red


        }

        // Two spaces go on each side, but the spans cover length+3 characters, so for "subst" nine
        // characters are appended and only the first eight are italic black.
        if(wordClass!=null) {
            wordClass=cleanupWord(wordClass);
            start = attrStr.length();
            attrStr.append("  "+wordClass+"  ");
            attrStr.setSpan(new SAOLTypefaceSpan("", tfItalic, SAOLCommonConfigurations.SAOL_a_ordklass, context), start,
                    start+wordClass.length()+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// italic
            attrStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), start,
                    start+wordClass.length()+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// black

        }

        start = attrStr.length();
        attrStr.append("");
        attrStr.setSpan(new SAOLTypefaceSpan("", tf1, -1, context), start, start+0,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if(paraphrase!=null) {
            paraphrase=cleanupWord(paraphrase);
            start = attrStr.length();
            attrStr.append(paraphrase);
            attrStr.setSpan(new SAOLTypefaceSpan("", tf1, SAOLCommonConfigurations.SAOL_span_bojning, context), start,
                    start+paraphrase.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            attrStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray)), start,
                    start+paraphrase.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// gray

        }


        // The bullet separator " • " is three characters, so offset adds each phrase's length plus
        // 3 except for the last: ["ab","cde"] gives "ab • cde" and offset 2+3+3=8.
        if(compoundPhrases.size()>0) {

            int startSacCP = attrStr.length();
            int offset=0;
            for(int i=0;i<compoundPhrases.size();i++) {
                if(i != compoundPhrases.size()-1)  {
                    attrStr.append(compoundPhrases.get(i) + " " + "\u2022" + " ");
                    offset+=compoundPhrases.get(i).length()+3;
                }
                else  {
                    attrStr.append(compoundPhrases.get(i));
                    offset+=compoundPhrases.get(i).length();
                }
            }

            SAOLTypefaceSpan tfSAOL=new SAOLTypefaceSpan("", tf1, SAOLCommonConfigurations.SAOL_span_bojning, context);
            // One font span and one colour span cover the whole joined run rather than each phrase
            // separately.
            attrStr.setSpan(tfSAOL, startSacCP,
                    startSacCP+offset,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// non-bold, non-italic
            attrStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), startSacCP,
                    startSacCP+offset,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// black
        }

        start = attrStr.length();
        attrStr.append("");
        attrStr.setSpan(new SAOLTypefaceSpan("", tf, -1, context), start, start+0,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        Log.d("NEW_START_LIST","attrStr return: "+attrStr.toString());


        Log.d("NEW_START_LIST","-------------------");
        return attrStr;
    }


    /**
     * Returns the text unchanged, and null stays null; the calls above reassign their values
     * through it.
     */
    public static String cleanupWord(String word) {
        if(word==null) return null;
        return word;
    }

}
