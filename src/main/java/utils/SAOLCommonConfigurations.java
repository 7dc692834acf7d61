/*
 * Shared constants: string keys, the article template file name, the database version and integer
 * codes for SAOL markup elements. getDBPath builds the OBB file path from the version and the
 * package name.
 */
package utils;

import android.content.Context;
import android.os.Environment;

public class SAOLCommonConfigurations {

    public final static String MARK_ROW_ID = "markrowid";
    public final static String SEARCH_RESULT = "searchresult";
    public final static String SO_ELEMENT = "soelement";
    public final static String ARTICLE_TAG_ID = "articletagid";
    public final static String ARTICLE_ID = "article";
    public final static String TEMPLATE_FILE = "dictionary.htmt";

    /**
     * Kept as a string because it is spliced into the OBB file name; changing it makes getDBPath
     * point at a different file, such as main.28.<package>.obb.
     */
    public static final String DATABASE_VERSION = "27";

    /**
     * For package p the result is <external storage>/Android/obb/p/main.27.p.obb.
     * SAOLApplication.getAbsoluteOBBPackPath builds the same folder but uses a fixed file name, so
     * the two paths agree only when the package is se.nortetra.saol.
     */
    public static String getDBPath(Context context) {
        String path = Environment.getExternalStorageDirectory().toString()
            + "/Android/obb/" + context.getPackageName()
            + "/main." + DATABASE_VERSION
            + "." + context.getPackageName()
            + ".obb";
        return path;
    }

    /**
     * Codes 1 to 46 are named by tag, then class: the prefix is a, br, div, h4 or span. Every int
     * value in this class is distinct, so a code identifies exactly one element kind.
     */
    public final static int SAOL_a_bojlnk = 1;
    public final static int SAOL_a_ordklass = 2;
    public final static int SAOL_br = 3;
    public final static int SAOL_div_artikel = 4;
    public final static int SAOL_div_detaljer = 5;
    public final static int SAOL_div_homografier = 6;
    public final static int SAOL_div_hv = 7;
    public final static int SAOL_div_hvref = 8;
    public final static int SAOL_div_kapitel = 9;
    public final static int SAOL_div_lemma = 10;
    public final static int SAOL_div_saknadefinns = 11;
    public final static int SAOL_div_visainte = 12;
    public final static int SAOL_h4 = 13;
    public final static int SAOL_span_alt = 14;
    public final static int SAOL_span_anm = 15;
    public final static int SAOL_span_avstavinfo = 16;
    public final static int SAOL_span_bojning = 17;
    public final static int SAOL_span_cptxt = 18;
    public final static int SAOL_span_def = 19;
    public final static int SAOL_span_extrahvblock = 20;
    public final static int SAOL_span_fkom = 21;
    public final static int SAOL_span_fkom2 = 22;
    public final static int SAOL_span_grundform_ptv = 23;
    public final static int SAOL_span_grundform = 24;
    public final static int SAOL_span_hkom = 25;
    public final static int SAOL_span_homonr_ptv = 26;
    public final static int SAOL_span_homonr = 27;
    public final static int SAOL_span_hv = 28;
    public final static int SAOL_span_hvref = 29;
    public final static int SAOL_span_hvrefinl = 30;
    public final static int SAOL_span_kt = 31;
    public final static int SAOL_span_lexem = 32;
    public final static int SAOL_span_lexemid = 33;
    public final static int SAOL_span_lexnr = 34;
    public final static int SAOL_span_mer2 = 35;
    public final static int SAOL_span_pf = 36;
    public final static int SAOL_span_pt = 37;
    public final static int SAOL_span_punkt = 38;
    public final static int SAOL_span_rak = 39;
    public final static int SAOL_span_rakxs = 40;
    public final static int SAOL_span_saolkollaps = 41;
    public final static int SAOL_span_syntex = 42;
    public final static int SAOL_span_uttal = 43;
    public final static int SAOL_span_visarott = 44;
    public final static int SAOL_span_visning = 45;
    public final static int SAOL_span_visainte = 46;

    /**
     * Codes 100 to 103 form a separate range for table parts, kept apart from the 1 to 46 element
     * codes.
     */
    public final static int SAOL_table = 100;
    public final static int SAOL_TH = 101;
    public final static int SAOL_TD_ORDFORM = 102;
    public final static int SAOL_TD_LEDTEXT = 103;

    /**
     * 104 to 106 continue the 100 range with span codes, so the next free code there is 107.
     */
    public final static int SAOL_SPAN_HVID = 104;
    public final static int SAOL_SPAN_HVORD = 105; // Huvudordet, lemmat
    public final static int SAOL_SPAN_BOJRUBRIK = 106; // rubrik till bojruta

    /*
     * start tags have odd numbers, end tags have even numbers, and the end tag number is the start tag number +1
     * */
    public final static int SAOL_DIV_LEMMA_START = 151;
    public final static int SAOL_DIV_LEMMA_END = 152;

    /**
     * Each paired element takes its own block of ten; the lexem block holds two pairs, 161/162 and
     * 163/164, so a pair for a new element would start at the next free odd value, 201.
     */
    public final static int SAOL_SPAN_LEXEM_START = 161;
    public final static int SAOL_SPAN_LEXEM_END = 162;
    public final static int SAOL_SPAN_LEXEMID_START = 163;
    public final static int SAOL_SPAN_LEXEMID_END = 164;

    public final static int SAOL_DIV_DETALJER_START = 171;
    public final static int SAOL_DIV_DETALJER_END = 172;

    public final static int SAOL_SPAN_EXTRAHVBLOCK_START = 181;
    public final static int SAOL_SPAN_EXTRAHVBLOCK_END = 182;

    /**
     * The paired code 191 is distinct from the unpaired codes SAOL_div_visainte, 12, and
     * SAOL_span_visainte, 46.
     */
    public final static int SAOL_DIV_VISAINTE_START = 191;
    public final static int SAOL_DIV_VISAINTE_END = 192;
}
