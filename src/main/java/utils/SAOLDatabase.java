/*
 * Keeps one shared read-only SQLite connection to a dictionary database and builds every lookup on
 * it. The lookups cover prefix, exact, wildcard, crossword, phrase and sound-alike search, plus
 * fetching and rendering article rows as HTML. Each search first strips quote and wildcard
 * characters from its input, lowercases it and maps some accented letters. It then splices the
 * result into SQL text and runs it through elementsWithQuery, which turns columns 0–3 of each row
 * into a SAOLElement. The sound-alike search expands the word's first two tokens through
 * substitution tables into an OR'ed full-text query and ranks the rows with a distance from
 * NativeLib. Article rendering walks the rows of one article in rowid order and asks
 * htmlTagForElement for each row's markup, passing the following row along.
 */
package utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton wrapper around the read-only database; callers reach it through getInstance and share
 * its connection, its cached new-words list and its lookup tables.
 */
public class SAOLDatabase {

    private static final String DATABASE_TABLE = "saol";
    /**
     * Static initializers run in source order, so this instance is constructed before the static
     * block below fills the two exchange dictionaries. The constructor must therefore not read
     * them.
     */
    private static final SAOLDatabase instance = new SAOLDatabase();
    /**
     * Alternatives for the second token of a search word, as a space-separated list whose first
     * item is the key itself. matchStringFromTokenArray splits the value on spaces.
     */
    private static final HashMap<String, String> tokenExchangeDictionary;
    /**
     * Alternatives for the first token, which may be a multi-letter composite taken from
     * firstTokenCompositeArray. Values are space-separated lists that matchStringFromTokenArray
     * splits on spaces.
     */
    private static final HashMap<String, String> firstTokenExchangeDictionary;
    /**
     * Parallel to diacriticToArr: flattenDiacritic replaces entry i of this array with entry i of
     * the other, so both must keep the same length and order.
     */
    String[] diacriticFromArr;
    String[] diacriticToArr;
    /**
     * Composite prefixes tried in array order by tokenizeSwedishWord; only the first match is
     * taken as one token, and only at the start of the word.
     */
    String[] firstTokenCompositeArray;
    /**
     * Lazily filled by getNewWordsElements and then reused on every later call without
     * re-querying.
     */
    ArrayList<SAOLElement> newWordsArray;
    /**
     * Null until openDatabase succeeds, and null again after a failed open; queries on a null
     * handle end in a caught NullPointerException and return empty results.
     */
    private SQLiteDatabase sqliteDatabase;

    /**
     * Opens the database only when the application reports a path, but always fills the string
     * arrays so that the cleaning helpers work even without a database.
     */
    private SAOLDatabase() {
        String absoluteDatabasePath = SAOLApplication.getAbsoluteDatabasePath();
        if (absoluteDatabasePath != null)
            openDatabase(absoluteDatabasePath);
        initStringArrays();
    }

    static {
        // The keys are single letters, so the second token produced by tokenizeSwedishWord (always
        // one character) can be looked up directly. A character without an entry is used
        // unchanged.
        tokenExchangeDictionary = new HashMap<>();
        tokenExchangeDictionary.put("a", "a e");
        tokenExchangeDictionary.put("b", "b p");
        tokenExchangeDictionary.put("c", "c s z k");
        tokenExchangeDictionary.put("d", "d t");
        tokenExchangeDictionary.put("e", "e ä");
        tokenExchangeDictionary.put("f", "f v");
        tokenExchangeDictionary.put("g", "g k");
        tokenExchangeDictionary.put("h", "h");
        tokenExchangeDictionary.put("i", "i");
        tokenExchangeDictionary.put("j", "j");
        tokenExchangeDictionary.put("k", "k");
        tokenExchangeDictionary.put("l", "l");
        tokenExchangeDictionary.put("m", "m n");
        tokenExchangeDictionary.put("n", "n m");
        tokenExchangeDictionary.put("o", "o å");
        tokenExchangeDictionary.put("p", "p b");
        tokenExchangeDictionary.put("q", "q k c");
        tokenExchangeDictionary.put("r", "r");
        tokenExchangeDictionary.put("s", "s c z");
        tokenExchangeDictionary.put("t", "t d");
        tokenExchangeDictionary.put("u", "u y ou");
        tokenExchangeDictionary.put("v", "v w");
        tokenExchangeDictionary.put("w", "w v");
        tokenExchangeDictionary.put("x", "x c k");
        tokenExchangeDictionary.put("y", "y u");
        tokenExchangeDictionary.put("z", "z");
        tokenExchangeDictionary.put("å", "å o");
        tokenExchangeDictionary.put("ä", "ä e");
        tokenExchangeDictionary.put("ö", "ö");
        // Unlike the table above, this one also has keys for composites such as "sj" or "stj",
        // because the first token may be a composite prefix.
        firstTokenExchangeDictionary = new HashMap<>();
        firstTokenExchangeDictionary.put("a", "a à ha e ra au");
        firstTokenExchangeDictionary.put("b", "b p");
        firstTokenExchangeDictionary.put("c", "c s z k x");
        firstTokenExchangeDictionary.put("d", "d t");
        firstTokenExchangeDictionary.put("e", "e ä he hä re");
        firstTokenExchangeDictionary.put("f", "f v");
        firstTokenExchangeDictionary.put("g", "g j lj hj gj dj");
        firstTokenExchangeDictionary.put("h", "h hj ch");
        firstTokenExchangeDictionary.put("i", "i gi ji hi ri e");
        firstTokenExchangeDictionary.put("j", "j g hj gj lj dj");
        firstTokenExchangeDictionary.put("k", "k c g q");
        firstTokenExchangeDictionary.put("l", "l");
        firstTokenExchangeDictionary.put("m", "m n");
        firstTokenExchangeDictionary.put("n", "n m");
        firstTokenExchangeDictionary.put("o", "o å ro ho");
        firstTokenExchangeDictionary.put("p", "p b");
        firstTokenExchangeDictionary.put("q", "q k c");
        firstTokenExchangeDictionary.put("r", "r");
        firstTokenExchangeDictionary.put("s", "s c z sj sk stj ch tj kj x sch sh tz");
        firstTokenExchangeDictionary.put("t", "t d th");
        firstTokenExchangeDictionary.put("u", "u y ru hu");
        firstTokenExchangeDictionary.put("v", "v w");
        firstTokenExchangeDictionary.put("w", "w v");
        firstTokenExchangeDictionary.put("x", "x s c z k sj sk stj ch tj kj");
        firstTokenExchangeDictionary.put("y", "y u ry hy");
        firstTokenExchangeDictionary.put("z", "z x s c k sj sk stj ch tj kj");
        firstTokenExchangeDictionary.put("å", "å o rå");
        firstTokenExchangeDictionary.put("ä", "ä e he hä rä hä");
        firstTokenExchangeDictionary.put("ö", "ö rö hö");
        firstTokenExchangeDictionary.put("hj", "hj g gj lj");
        firstTokenExchangeDictionary.put("gj", "gj g hj lj");
        firstTokenExchangeDictionary.put("sj", "sj sk stj ch tj kj sch sh j g k");
        firstTokenExchangeDictionary.put("sk", "sk sj stj ch tj kj sch sh");
        firstTokenExchangeDictionary.put("stj", "stj sj sk ch tj kj sch sh");
        firstTokenExchangeDictionary.put("ch", "ch sj sk stj tj kj sch sh g");
        firstTokenExchangeDictionary.put("tj", "tj sj sk stj kj ch sch sh k");
        firstTokenExchangeDictionary.put("kj", "kj sj sk stj tj ch sch sh k");
        firstTokenExchangeDictionary.put("sch", "sch kj sj sk stj tj ch g");
        firstTokenExchangeDictionary.put("lj", "lj dj hj gj");
        firstTokenExchangeDictionary.put("dj", "lj dj hj gj");
        firstTokenExchangeDictionary.put("tch", "tch tz");
        firstTokenExchangeDictionary.put("tz", "tz tch");
        firstTokenExchangeDictionary.put("sh", "sh kj sj sk stj tj ch sch j");
        firstTokenExchangeDictionary.put("th", "th");
        firstTokenExchangeDictionary.put("wh", "wh");
        firstTokenExchangeDictionary.put("gh", "gh");
    }

    /**
     * Eagerly created instance; the first call triggers class initialization and with it the
     * database open.
     */
    public static SAOLDatabase getInstance() {
        return instance;
    }

    /**
     * Closes any current handle before opening the new path, so repeated calls replace the
     * connection rather than keeping several open.
     */
    public void openDatabase(String pathToDatabase) {
        closeDatabase();
        try {

            // Opened read-only; nothing in this class writes. When the open fails, the exception
            // is printed and sqliteDatabase stays null.
            sqliteDatabase = SQLiteDatabase.openDatabase(pathToDatabase, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the field after closing so later queries fail inside their own try blocks instead of
     * using a closed handle.
     */
    private void closeDatabase() {
        if (sqliteDatabase != null) {
            sqliteDatabase.close();
            sqliteDatabase = null;
        }
    }

    /**
     * Called from the constructor so the arrays exist before any search runs.
     */
    private void initStringArrays() {
        diacriticFromArr = new String[]{"á", "à", "é", "è", "ê", "ü", "æ", "œ", "ø", "Ø"};
        diacriticToArr = new String[]{"a", "a", "e", "e", "e", "y", "ae", "oe", "ö", "Ö"};
        firstTokenCompositeArray = new String[]{"stj", "tch", "sch", "ch", "dj", "gh", "gj", "hj", "kj", "lj", "sh", "sj", "sk", "th", "tj", "tz", "wh"};
    }

    /**
     * Returns the data of the first code-31 row of the article, or "" when there is none. A null
     * article makes the SQL read "article=null", which matches no row.
     */
    public String getWordForArticle(Integer article) {
        ArrayList<SAOLElement> elementArray = elementsWithQuery("select rowid, article, code, data from saol where article=" + article + " and " + "code=31");
        if (elementArray.size() < 1)
            return "";
        SAOLElement element = elementArray.get(0);
        return element._data;
    }

    /**
     * Removes the opening spans of the classes bt, pt and pi and every closing span; opening spans
     * of other classes are left in the text.
     */
    private String cleanupHtmlTags(String data) {
        return data.replaceAll("<span class=\"bt\">", "")
                .replaceAll("</span>", "")
                .replaceAll("<span class=\"pt\">", "")
                .replaceAll("<span class=\"pi\">", "");
    }

    /**
     * Returns the entry that follows the given string in the digit/superscript table,
     * or null if the string is not in the table.
     *
     * @param data
     * @return
     */
    private String styleSuperScript(String data) {

        String[] replaceStrings = new String[18];
        replaceStrings[0] = "1";
        replaceStrings[1] = "¹";
        replaceStrings[2] = "2";
        replaceStrings[3] = "²";
        replaceStrings[4] = "3";
        replaceStrings[5] = "³";
        replaceStrings[6] = "4";
        replaceStrings[7] = "⁴";
        replaceStrings[8] = "5";
        replaceStrings[9] = "⁵";
        replaceStrings[10] = "6";
        replaceStrings[11] = "⁶";
        replaceStrings[12] = "7";
        replaceStrings[13] = "⁷";
        replaceStrings[14] = "8";
        replaceStrings[15] = "⁸";
        replaceStrings[16] = "9";
        replaceStrings[17] = "⁹";

        // Digits sit at even indexes and their superscript forms at the next index, so "3", found
        // at index 4, returns "³" from index 5.
        for (int i = 0; i < 18; i++) {
            if (data.equals(replaceStrings[i]))
                return replaceStrings[i + 1];
        }

        return null;
    }

    /**
     * Returns the article number of the lowest-numbered article whose kompakt column begins with
     * the cleaned word, or 0 for empty input or no hit.
     */
    public Integer searchArticlesForWordMatching(String word) {

        Log.d("SÖK", "searchArticlesForWordMatching()");

        int length = word.length();
        if (length < 1)
            return 0;

        // Order of cleaning: strip quote and wildcard characters, drop hyphens and colons,
        // lowercase, then flatten accents. For example "Kå-ta" becomes "kåta".
        String cleanedUpWord = removeInvalidCharsFromString(word);
        cleanedUpWord = removeSpacesHyphensAndColonsFromString(cleanedUpWord).toLowerCase();
        cleanedUpWord = flattenDiacritic(cleanedUpWord);

        // In the FTS query '^' ties the term to the start of the column and the trailing '*' makes
        // it a prefix match; "limit 1" with "order by article" picks the smallest article.
        String searchSQLQuery = "select saol.rowid, article, code, data from saol, saol_fts where kompakt match '^" + cleanedUpWord + "*' and saol.rowid = saol_fts.rowid order by article asc limit 1";

        ArrayList<SAOLElement> elementArray = elementsWithQuery(searchSQLQuery);
        if (elementArray.size() < 1)
            return 0;

        return elementArray.get(0)._article;
    }

    /**
     * Returns null for null input, whereas the other searches return an empty list. The fourth
     * column is a snippet with matched terms wrapped in '|'.
     */
    public ArrayList<SAOLElement> searchPhrasesBeginningWith(String word) {

        if (word == null)
            return null;

        String cleanedUpWord = removeInvalidCharsFromString(word);
        cleanedUpWord = cleanedUpWord.toLowerCase();
        cleanedUpWord = flattenDiacritic(cleanedUpWord);

        String refinedSearchWord = cleanedUpWord;

        // Exactly two non-empty words become a NEAR/0 query so that they must be adjacent, e.g.
        // "ha bråttom" gives "ha NEAR/0 bråttom". Any other word count is searched as typed.
        String[] wordArray = refinedSearchWord.split(" ");
        if (wordArray.length == 2) {
            String firstHalf = wordArray[0];
            String secondHalf = wordArray[1];
            if (firstHalf.length() > 0 && secondHalf.length() > 0) {
                refinedSearchWord = firstHalf + " NEAR/0 " + secondHalf;
            }
        }

        String searchSQLQuery = "select saol.rowid, article, code, snippet(saol_fts, '|', '|', '…', -1, -64) from saol, saol_fts where fras match '^" + refinedSearchWord + "*' and saol.rowid = saol_fts.rowid limit 500";
        return elementsWithQuery(searchSQLQuery);
    }

    /**
     * Removes hyphens and soft hyphens but keeps spaces, then requires a full-text match on
     * kompakt. Because the inner query has "limit 1", at most one row comes back.
     */
    public ArrayList<SAOLElement> searchExact(String searchString) {

        if (searchString == null)
            return new ArrayList<>();

        String cleanedUpWord = removeInvalidCharsFromString(searchString);
        cleanedUpWord = cleanedUpWord.toLowerCase();
        cleanedUpWord = removeHyphensFromString(cleanedUpWord);
        cleanedUpWord = flattenDiacritic(cleanedUpWord);

        String searchSQLQuery = "select rowid, article, code, data from saol where rowid in (select rowid from saol_fts where kompakt MATCH '" + cleanedUpWord + "' limit 1)";

        Log.d("TEST_ITEMS", "SQLITE QUERY: " + searchSQLQuery);
        return elementsWithQuery(searchSQLQuery);
    }

    /**
     * Sound-alike search: tokenizes the cleaned word, turns the tokens into an OR'ed prefix query
     * on grundform, and keeps up to ten rows ranked by distance. Entries whose next row has code
     * 28 or 7 are then removed.
     */
    public ArrayList<SAOLElement> search(String searchString) {

        if (searchString == null)
            return new ArrayList<>();

        searchString = removeInvalidCharsFromString(searchString);
        searchString = removeSpacesHyphensAndColonsFromString(searchString);
        Log.d("SEARCH", "search: "+searchString);

        // Example: "skjorta" gives the tokens sk, j, o, r, t, a; only sk and j shape the query,
        // and the rest of the word only affects the distance ranking.
        ArrayList<String> tokens = tokenizeSwedishWord(searchString.toLowerCase());

        String query = matchStringFromTokenArray(tokens);

        String searchSQLQuery;
        // Column 3 here is grundform, which elementsWithQueryAndDistanceToString splits on '|'
        // into alternative forms before scoring them.
        searchSQLQuery = "select saol.rowid, article, code, saol_fts.grundform from saol, saol_fts where grundform match '" + query + "' and saol.rowid = saol_fts.rowid limit 50000" ;

        ArrayList<SAOLElement> entries = elementsWithQueryAndDistanceToString(searchSQLQuery, searchString);

        // drop entries whose following row is a reference (code 28 or 7)
        ArrayList<String> rowids = new ArrayList<>();
        // Collects rowid + 1 for every kept entry, so the next query can see which following rows
        // are references. For example, entry 120 asks about row 121.
        for (int i = 0; i < entries.size(); i++) {
            SAOLElement tmpEntry = entries.get(i);
            rowids.add(String.valueOf(tmpEntry._rowID + 1));
        }
        searchSQLQuery = "select rowid, article, code, '' as data from saol where code in (28,7) and rowid in (" + TextUtils.join(",", rowids) + ")";
        ArrayList<SAOLElement> secondEntries = elementsWithQuery(searchSQLQuery);
        rowids.clear();
        for (SAOLElement secondEntry : secondEntries) {
            // Subtracts one again to get back the rowids of the entries to drop: a hit on row 121
            // removes entry 120.
            rowids.add(String.valueOf(secondEntry._rowID - 1));
        }
        ArrayList<SAOLElement> result = new ArrayList<>();

        // Keeps the distance ordering of entries, since only the dropped rows are skipped.
        for (int i = 0; i < entries.size(); i++) {
            SAOLElement tmpEntry = entries.get(i);
            if (!rowids.contains(String.valueOf(tmpEntry._rowID))) {
                result.add(tmpEntry);
            }
        }

        return result;
    }

    /**
     * Matches words of exactly the pattern's length, where '*' or a space stands for one unknown
     * letter. For example "k*tt" becomes the LIKE pattern "k_tt" with size=4.
     */
    public ArrayList<SAOLElement> searchCrosswords(String searchString)
    {
        // The user's own '%' and '_' are stripped first, so only '*' and space turn into LIKE
        // wildcards.
        String removeInvalidCharsResult = removeInvalidCharsFromWildcardString(searchString);
        String crosswordReplaceResult = replaceCrosswordCharacters(removeInvalidCharsResult);
        crosswordReplaceResult = crosswordReplaceResult.toLowerCase();
        crosswordReplaceResult = flattenDiacritic(crosswordReplaceResult);

        Log.d("SEARCH_STUFF", "searchString.length() : " + crosswordReplaceResult.length());

        // The data column takes saol_wcs.word, or compact when word is empty. Ordering by rowid
        // puts repeated rows of one article next to each other for the loop below.
        String searchSQLQuery = "SELECT saol.rowid, saol.article, saol.code, (CASE WHEN saol_wcs.word == '' THEN saol_wcs.compact ELSE saol_wcs.word END) AS 'data' FROM saol, saol_wcs WHERE size=" + crosswordReplaceResult.length() + " AND compact like '" + crosswordReplaceResult + "' and saol.rowid = saol_wcs.docid order by saol.rowid limit 500";
        ArrayList<SAOLElement> arr = elementsWithQuery(searchSQLQuery);

        Log.d("SEARCH_STUFF", "arr.size() " + arr.size());

        int resultCount = 0;
        ArrayList<SAOLElement> results = new ArrayList<>();

        Integer lastArticle = 0;
        String lastDataWithoutHtml = "";

        // Skips a row only when it repeats the article and text of the row just kept; identical
        // rows that are not adjacent are both kept. The loop stops at 200 results.
        for (SAOLElement tmpEntry : arr) {

            // drop rows for exact same word
            if (lastArticle.equals(tmpEntry._article) && lastDataWithoutHtml.equals(tmpEntry._data))
                continue;
            results.add(tmpEntry);

            resultCount++;
            if (resultCount >= 200)
                break;

            lastArticle = tmpEntry._article;
            lastDataWithoutHtml = tmpEntry._data;
        }

        Log.d("SEARCH_STUFF", "results.size() " + results.size());
        return results;
    }

    /**
     * Converts '*' to '%' (any run) and '?' to '_' (one character) for a LIKE match on kompakt.
     * The input length is checked before cleaning.
     */
    public ArrayList<SAOLElement> searchWildcard(String searchString) {
        int len = searchString.length();
        if (len < 1)
            return new ArrayList<>();

        String removeInvalidCharsResult = removeInvalidCharsFromWildcardString(searchString);
        String wildCardReplaceResult = replaceWildcardCharacters(removeInvalidCharsResult);
        wildCardReplaceResult = wildCardReplaceResult.toLowerCase();
        wildCardReplaceResult = flattenDiacritic(wildCardReplaceResult);
        // A lone "*" would match every row; "_%" requires at least one character.
        if (wildCardReplaceResult.equals("%"))
            wildCardReplaceResult = "_%";

        String searchSQLQuery = "select rowid, article, code, data from saol where rowid in (select rowid from saol_fts where kompakt like '" + wildCardReplaceResult + "' limit 200)";
        return elementsWithQuery(searchSQLQuery);
    }

    /**
     * Strips quotes, backslash and the LIKE wildcards '%' and '_', leaving '*' and '?' for the
     * wildcard replacers.
     */
    private String removeInvalidCharsFromWildcardString(String string) {
        String result = string;
        result = result.replace("'", "");
        result = result.replace("\"", "");
        result = result.replace("%", "");
        result = result.replace("_", "");
        result = result.replace("\\", "");
        return result;
    }

    /**
     * Both '*' and space become '_', so each stands for exactly one letter.
     */
    String replaceCrosswordCharacters(String string) {
        String result = string;
        result = result.replace("*", "_");
        result = result.replace(" ", "_");
        return result;
    }

    String replaceWildcardCharacters(String string) {
        String result = string;
        result = result.replace("*", "%");
        result = result.replace("?", "_");
        return result;
    }

    /**
     * Removes the middle dot, the vertical bar and the soft hyphen, so bookmark text and database
     * text can be compared as plain words.
     */
    String cleanupWord(String word) {
        String result = word;
        result = result.replace("·", "");
        result = result.replace("|", "");
        result = result.replace("\u00ad", "");
        return result;
    }

    /**
     * Finds the closest code-24 or code-23 row at or before the element within its article;
     * ascending rowid order makes the last row the nearest. For example, rows 500 and 505 before
     * element 507 give 505.
     */
    public String getGrundformForElement(SAOLElement element) {
        if (element == null)
            return "";

        String searchSQLQuery = "select rowid, article, code, data from saol where article=" + element._article + " and (code=24 or code=23) and rowid <= " + element._rowID + " order by rowid";
        ArrayList<SAOLElement> entries = elementsWithQuery(searchSQLQuery);
        if (entries.size() == 0)
            return "";

        SAOLElement nearestElement = entries.get(entries.size() - 1);
        return nearestElement._data;
    }

    /**
     * Runs the phrase as a raw FTS expression on fras, so FTS operators in the input stay active;
     * only quote doubling is applied.
     */
    public ArrayList<SAOLElement> searchPhrases(String searchString) {
        Log.d("SEARCH_FRASE", "searchPhrases: "+ searchString);
        if (searchString==null || searchString.length() < 1)
            return new ArrayList<>();

        String newSearchStr = searchString;
        // escape single quotes for the SQL string literal
        newSearchStr = newSearchStr.replace("'", "''");

        String searchSQLQuery = "select saol.rowid, article, code, snippet(saol_fts, '|', '|', '…', -1, -64) from saol, saol_fts where fras match '" + newSearchStr + "' and saol.rowid = saol_fts.rowid limit 500";
        Log.d("SEARCH_FRASE", "doing query");
        ArrayList<SAOLElement> entries = elementsWithQuery(searchSQLQuery);

        ArrayList<String> rowids = new ArrayList<>();
        ArrayList<SAOLElement> secondEntries = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            SAOLElement tmpEntry = entries.get(i);
            if (!rowids.contains(String.valueOf(tmpEntry._rowID))) {
                Log.d("SEARCH_FRASE", "adding : "+tmpEntry._data+" to result array");
            }
            secondEntries.add(tmpEntry);
        }

        // Sorts by sortValueForElementCode, so grundform (1) comes before grundform_ptv (5), def
        // (10), syntex (20) and all other codes (100). Collections.sort is stable, so equal codes
        // keep query order.
        Collections.sort(secondEntries, new SAOLElementComparator());

        return secondEntries;
    }

    /**
     * The index must be within the cached new-words list; only an empty list is guarded, and it
     * returns "". The word comes from the code-31 row of the element's article.
     */
    public String getNewWordForPosition(int index) {

        ArrayList<SAOLElement> arr = getNewWordsElements();
        if (arr.size() < 1)
            return "";

        SAOLElement element = arr.get(index);
        return getWordForArticle(element._article);
    }

    /**
     * Caches whatever the first call returns, an empty list included, so later calls never
     * re-query saol_new.
     */
    public ArrayList<SAOLElement> getNewWordsElements() {
        if (newWordsArray == null) {
            newWordsArray = elementsWithQuery("select rowid, article, code, data from saol_new order by rowid");
        }
        return newWordsArray;
    }

    /**
     * Only four codes have labels; every other code gives an empty string.
     */
    public String typeDescriptionForElementCode(Integer code) {
        String desc = "";
        switch (code) {
            case SAOLCommonConfigurations.SAOL_span_def:
                desc = "definition";
                break;
            case SAOLCommonConfigurations.SAOL_span_grundform_ptv:
                desc = "verbförbindelse";
                break;
            case SAOLCommonConfigurations.SAOL_span_grundform:
                desc = "grundform";
                break;
            case SAOLCommonConfigurations.SAOL_span_syntex:
                desc = "exempel";
                break;
            default:
                break;
        }

        return desc;
    }

    /**
     * Lower values sort first in SAOLElementComparator; unlisted codes get 100 and sink to the
     * end.
     */
    public int sortValueForElementCode(Integer code) {
        int desc = 100;
        switch (code) {
            case SAOLCommonConfigurations.SAOL_span_def:
                desc = 10;
                break;
            case SAOLCommonConfigurations.SAOL_span_grundform_ptv:
                desc = 5;
                break;
            case SAOLCommonConfigurations.SAOL_span_grundform:
                desc = 1;
                break;
            case SAOLCommonConfigurations.SAOL_span_syntex:
                desc = 20;
                break;
            default:
                return desc;
        }

        return desc;
    }

    /**
     * Scores every '|'-separated form in column 3 with NativeLib.phondist_utf against target and
     * keeps rows whose best score is below 25. It then sorts them and returns at most ten entries
     * within 10 of the first entry's distance, skipping prefix duplicates of the same article.
     */
    public ArrayList<SAOLElement> elementsWithQueryAndDistanceToString(String queryString, String target) {

        NativeLib n = new NativeLib();
        Cursor cursor = null;

        ArrayList<SAOLElement> elementArray = new ArrayList<>();
        try {
            cursor = sqliteDatabase.rawQuery(queryString, null);
            String tmpString;
            String[] result_arr;

            if (cursor.moveToFirst()) {
                do {
                    tmpString = cursor.getString(3);
                    tmpString = tmpString.trim();
                    int tmp_lowest = 1000;
                    int tmp_dist;

                    // The first form stays as the grundform text; the loop only finds which form
                    // scores lowest.
                    result_arr = tmpString.split("\\|");
                    String matchString = result_arr[0];

                    String arr_string = "";
                    tmp_lowest = 1000;
                    for (int i = 0; i < result_arr.length; i++) {
                        String tmp_arr_string = result_arr[i];
                        tmp_dist = n.phondist_utf(target, tmp_arr_string);
                        if (tmp_dist < tmp_lowest) {
                            tmp_lowest = tmp_dist;
                            arr_string = tmp_arr_string;
                        }
                    }
                    if (tmp_lowest < 25) {
                        Integer rowID = cursor.getInt(0);
                        Integer article = cursor.getInt(1);
                        Integer code = cursor.getInt(2);
                        // For a grundform row the first form is kept as its text. A distance of 0
                        // reached through another form becomes 1, so an exact match on the
                        // headword itself ranks ahead of one on a variant.
                        if (code == SAOLCommonConfigurations.SAOL_span_grundform) { //grundform
                            if (tmp_lowest == 0)
                                tmp_lowest = !arr_string.equalsIgnoreCase(matchString) ? 1 : 0;
                        } else
                            matchString = arr_string;
                        SAOLElement tmpElement = SAOLElement.elementWithRowID(rowID, article, code, matchString);
                        // The distance, always below 25 here, is stored as a single char.
                        tmpElement._dist = Character.toChars(tmp_lowest)[0];
                        elementArray.add(tmpElement);
                    }
                } while (cursor.moveToNext());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The filter below takes the distance of the first element after this sort as its
        // reference.
        Collections.sort(elementArray, new SAOLElement.DistanceComparator());

        ArrayList<SAOLElement> result_array = new ArrayList<>();

        char max_dist = 0;
        int result_array_size = 10;

        for (int i=0; i<elementArray.size(); i++) {
            SAOLElement tmpElement = elementArray.get(i);
            if (i == 0)
                max_dist = tmpElement._dist;
            // For example, with a first distance of 3, an entry at 12 is kept and one at 13 is
            // not; char plus int is compared as int.
            if (arrayHasSAOLElement(result_array, tmpElement) == false && tmpElement._dist < max_dist + 10)
                result_array.add(tmpElement);

            if (result_array.size() >= result_array_size)
                break;
        }

        return result_array;

    }

    /**
     * True when an entry of the same article already in the list has a text that the new text
     * starts with. For example, "kort" blocks a later "kortare", but not the other way round.
     */
    private boolean arrayHasSAOLElement(ArrayList<SAOLElement> arr, SAOLElement element) {
        for (SAOLElement tmpEntry : arr) {
            if (tmpEntry._article.equals(element._article) && element._data.startsWith(tmpEntry._data)) {
                return true;

            }
        }
        return false;
    }

    private ArrayList<SAOLElement> elementsOfArticle(Integer article) {
        String searchSQLQuery = "select rowid, article, code, data from saol where article=" + article + " order by rowid asc";

        return elementsWithQuery(searchSQLQuery);
    }

    /**
     * Builds the MATCH expression from the first two tokens as the cross product of their
     * alternatives, each followed by '*', joined with OR. For [sk, j] this gives "skj* OR sjj* OR
     * stjj* OR … OR shj*" (8 terms); one token gives "x*" and none gives "".
     */
    private String matchStringFromTokenArray(ArrayList<String> tokenArray) {

        ArrayList<String> stringsToPrepend = new ArrayList<>();

        if (tokenArray.size() >= 2) {

            String token_1 = tokenArray.get(0);
            String token_2 = tokenArray.get(1);

            // A first token with no entry in the table is used as it is.
            String firstdict_hit =  firstTokenExchangeDictionary.get(token_1);

            if (firstdict_hit != null && firstdict_hit.length() >= 1)
                token_1 = firstdict_hit;

            String[] token_1_parts = token_1.split(" ");

            String token_2_hit = tokenExchangeDictionary.get(token_2);
            if (token_2_hit != null && token_2_hit.length() >= 1)
                token_2 = token_2_hit;

            String[] token_2_parts = token_2.split(" ");

            for (int i = 0; i < token_1_parts.length; i++) {
                for (int j = 0; j < token_2_parts.length; j++) {
                    String tmp_str_to_prepend = token_1_parts[i] + token_2_parts[j] + "*";
                    stringsToPrepend.add(tmp_str_to_prepend);
                }
            }
        } else if (tokenArray.size() == 1) {
            String token_1 = tokenArray.get(0);
            String tmp_str_to_prepend = token_1+"*";
            stringsToPrepend.add(tmp_str_to_prepend);
        }

        String queryString;

        if (stringsToPrepend.size() > 1) {
            queryString = TextUtils.join(" OR ", stringsToPrepend);
        }
        else if (stringsToPrepend.size() == 1) {
            queryString = stringsToPrepend.get(0);
        } else {
            queryString = "";
        }
        return queryString;

    }

    /**
     * Splits the lowercased word into tokens: an optional composite prefix, then one token per
     * character, with runs of the same character collapsed. For example "hallå" gives h, a, l, å.
     */
    private ArrayList<String> tokenizeSwedishWord(String word) {

        ArrayList<String> tokens = new ArrayList<>();

        int word_length = word.length();
        int char_index=0;
        char cur_ch;

        if (word_length <= 0)
            return tokens;

        // At most one composite is taken, so "sj" in "sjö" yields sj, ö.
        for (String token : firstTokenCompositeArray ) {

            if (word.startsWith(token)) {
                tokens.add(token);
                char_index += token.length();
                break;
            }

        }

        // one token per character, repeated characters collapse into the last one
        while (char_index < word_length) {
            cur_ch = word.charAt(char_index);

            // When the next character is the same, the current one is skipped; only the last of a
            // run is emitted. A run right after a composite is not merged into it.
            if (char_index+1 < word_length && word.charAt(char_index+1) == cur_ch) {
                char_index++;
                continue;
            } else {
                tokens.add(word.substring(char_index,char_index+1));
                char_index++;
            }
        }

        return tokens;
    }


    /**
     * Only hyphens and colons are removed; spaces stay in the string.
     */
    private String removeSpacesHyphensAndColonsFromString(String searchString) {
        String result = searchString;
        result = result.replace("-", "");
        result = result.replace(":", "");
        return result;
    }

    /**
     * Replacements are applied one after another in array order, and some expand to two letters,
     * e.g. "æ" becomes "ae" and "ø" becomes "ö".
     */
    private String flattenDiacritic(String searchString) {
        String result = searchString;
        String from, to;

        Integer arrLen = diacriticFromArr.length;
        for (int i=0; i<arrLen; i++) {
            from = diacriticFromArr[i];
            to = diacriticToArr[i];
            result = result.replace(from, to);
        }
        return result;
    }

    /**
     * Removes both quote marks, backslash and the wildcard characters of LIKE and FTS. Because the
     * queries are built by concatenation, the input then can't end the quoted SQL literal or add
     * its own wildcards.
     */
    private String removeInvalidCharsFromString(String string) {
        String result = string;
        result = result.replace("'", "");
        result = result.replace("\"", "");
        result = result.replace("%", "");
        result = result.replace("?", "");
        result = result.replace("*", "");
        result = result.replace("_", "");
        result = result.replace("\\", "");
        return result;
    }

    /**
     * Removes hyphen and soft hyphen (U+00AD) only.
     */
    private String removeHyphensFromString(String string) {
        String result = string;
        result = result.replace("-", "");
        result = result.replace("\u00ad", "");
        return result;
    }

    /**
     * Every query passed here must select rowid, article and code as integers in columns 0–2 and a
     * text in column 3. NullPointerException and SQLiteException are printed, and the rows read so
     * far are returned.
     */
    public synchronized ArrayList<SAOLElement> elementsWithQuery(String queryString) {
        Cursor cursor = null;
        ArrayList<SAOLElement> elementArray = new ArrayList<>();

        try {

            cursor = sqliteDatabase.rawQuery(queryString, null);

            if (cursor.moveToFirst()) {
                do {
                    SAOLElement tmpElement = SAOLElement.elementWithRowID(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));

                    elementArray.add(tmpElement);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return elementArray;
    }

    /**
     * Reads the value under the key "MAX(article)", the name SQLite gives to the unaliased
     * expression column. Returns 0 when no row comes back, e.g. with no open database.
     */
    public Integer getArticlesInDatabase() {

        ArrayList<HashMap<String, String>> queryResult = getDataWithQuery("SELECT MAX(article) FROM saol", null);
        if (queryResult.size() == 0)
            return 0;

        HashMap<String,String> dic = queryResult.get(0);
        Integer articles = Integer.parseInt(dic.get("MAX(article)"));
        return articles;
    }

    /**
     * Generic row reader: each row becomes a map from column name to string value. args are bound
     * to '?' placeholders. Only NullPointerException is caught here, so SQLite errors reach the
     * caller.
     */
    public synchronized ArrayList<HashMap<String, String>> getDataWithQuery(String queryString, String[] args) {

        Cursor cursor = null;
        ArrayList<HashMap<String, String>> resultArray = new ArrayList<>();
        HashMap<String, String> dic;

        try {

            cursor = sqliteDatabase.rawQuery(queryString, args);

            if (cursor.moveToFirst()) {
                do {
                    dic = new HashMap<String, String>();

                    for (int i=0; i < cursor.getColumnCount(); i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        dic.put(key, value);
                    }

                    resultArray.add(dic);
                } while (cursor.moveToNext());
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return resultArray;

    }

    /**
     * Returns the first code-24 row of the article, or a new empty SAOLElement when there is none;
     * it never returns null.
     */
    public SAOLElement getSOElementForArticle(Integer article) {
        SAOLElement element = new SAOLElement();

        String searchSQLQuery = "select rowid, article, code, data from saol where article=" + article + " and code=24";
        ArrayList<SAOLElement> elementArray = elementsWithQuery(searchSQLQuery);
        if (elementArray.size() < 1)
            return element;
        element = elementArray.get(0);

        return element;
    }

    /**
     * Loads the article's rows. For short articles it may swap them for the rows of a referred
     * article, marking matching forms. It then renders each row via htmlTagForElement inside a div
     * of class "article"; the row whose rowid equals highlightRowID gets the class "mark".
     * highlightRowID must be non-null, since it is unboxed.
     */
    public String htmlTagsForElementsOfArticle(Integer article, Integer highlightRowID) {

        Log.d("HVID_STUFF", "htmlTagsForElementsOfArticle");
        ArrayList<SAOLElement> elementArray = elementsOfArticle(article);
        if (elementArray == null)
            return "";

        int elemCount = elementArray.size();
        // With more than nine rows, elemCount becomes 0 and the reference scan below is skipped,
        // so only short articles are followed as references.
        if (elemCount > 9) {

            Log.d("HVID_STUFF", "elemCount > 9");

            elemCount = 0;
        }

        String hvidData = "";
        // elementArray may be replaced by a shorter referred article below, so both bounds apply.
        for (int i=0; i < elemCount && i < elementArray.size(); i++) {
            SAOLElement element = elementArray.get(i);
            // Remembers the last grundform seen before the reference row; it becomes the text
            // searched for in the referred article's alternatives.
            if (element._code == SAOLCommonConfigurations.SAOL_span_grundform) {
                hvidData = element._data;
            }

            else if (element._code == SAOLCommonConfigurations.SAOL_span_hv || element._code == SAOLCommonConfigurations.SAOL_div_hv) { // handle module_hvid

                String lookForString = "hv://([^\"]+)";
                Pattern pattern = Pattern.compile(lookForString);
                Matcher matcher = pattern.matcher(element._data);

                if (matcher.find() && matcher.groupCount() == 1) {
                    // Resolves the id through the ref full-text column; ids shorter than 3
                    // characters or without a hit give null, and the article is then rendered
                    // unchanged.
                    SAOLElement subElement = getReferredElementWithReferenceID(matcher.group(1));

                    if (subElement != null) {
                        // render the referred article instead, marking the forms that match the headword
                        elementArray = elementsOfArticle(subElement._article);
                        int maxTagsToSearch = 500;
                        for (int j = 0; j < maxTagsToSearch && j < elementArray.size(); j++) {
                            SAOLElement el = elementArray.get(j);

                            if (el._code == SAOLCommonConfigurations.SAOL_span_alt && hvidData != null) {

                                String tmpHvidData = ">" + hvidData + "<";
                                if (el._data.contains(tmpHvidData)) {
                                    // Adds "mark" to every fm span of an alternative row that
                                    // contains ">grundform<". The rows come from a fresh query, so
                                    // the change only affects this rendering.
                                    el._data = el._data.replaceAll("class=\"fm\"", "class=\"fm mark\"");
                                }

                            }
                        }
                    }
                }
            }
        }

        String resultHTML = "<div class=\"article\">\n";

        // i is advanced before fetching the next row, so nextElement is the row after element, or
        // null for the last row.
        for (int i=0; i < elementArray.size(); ) {
            SAOLElement element = elementArray.get(i);
            SAOLElement nextElement = null;
            i++;
            if (i < elementArray.size())
                nextElement = elementArray.get(i);

            String addClass = "";
            if (highlightRowID.intValue() == element._rowID.intValue()) {
                addClass = "mark";
            }

            // htmlTagForElement may fold the next row into this row's link and set that row's code
            // to 0; the next iteration then renders it as an empty string.
            String tag = htmlTagForElement(element, nextElement, addClass);
            if (addClass.length() > 0)
                Log.d("SO:htmlTag", tag);

            if (tag != null && tag.length() > 0)
                resultHTML = resultHTML + tag;

        }

        resultHTML += "</div>";

        return resultHTML;
    }

    /**
     * Finds rows with the saved element's code (24 when the code is 0) in the articles from
     * article − 10 to article + 10 whose tag-stripped, cleaned text equals the saved text. For
     * example, article 1200 searches 1190 to 1210. Returns null for null input.
     */
    public ArrayList<SAOLElement> searchUpdatedBookmarkHistoryItem(SAOLElement oldElement) {

        if (oldElement == null)
            return null;

        Integer article = oldElement._article;
        String searchCode = "24";
        if (oldElement._code != 0)
            searchCode = String.valueOf(oldElement._code);

        ArrayList<SAOLElement> elementArray = new ArrayList<>();

        String searchSQLQuery = "select rowid, article, code, data from saol where article between " + String.valueOf(article - 10) + " and " + String.valueOf(article + 10) + " and code = " + searchCode;
        elementArray = elementsWithQuery(searchSQLQuery);

        String strippedWord = cleanupWord(oldElement._data);

        ArrayList<SAOLElement> hitsArray = new ArrayList<>();

        for (int i = 0; i < elementArray.size(); i++) {
            SAOLElement tmpElement = elementArray.get(i);
            String strippedSQLString = tmpElement._data;
            // Removes every HTML tag so that the stored plain text can be compared with the
            // database text.
            strippedSQLString = strippedSQLString.replaceAll("<[^>]+>", "");
            if (strippedWord.equals(cleanupWord(strippedSQLString)))
                hitsArray.add(tmpElement);
        }
        return hitsArray;
    }

    /**
     * Returns the lowest-numbered article's first row whose ref column matches refString, or null
     * when refString is shorter than 3 characters or nothing matches.
     */
    public SAOLElement getReferredElementWithReferenceID(String refString) {

        if (refString.length() < 3)
            return null;

        String searchSQLQuery = "select saol.rowid, article, code, data from saol, saol_fts where ref match '" + refString + "' and saol.rowid = saol_fts.rowid order by article asc limit 1";
        ArrayList<SAOLElement> elementArray = elementsWithQuery(searchSQLQuery);

        SAOLElement element = null;
        if (elementArray.size() > 0)
            element = elementArray.get(0);


        return element;
    }



    /**
     * Maps one row to HTML in three passes. Block-start codes return only an opening tag, with an
     * id taken from the row's data when it is non-empty. Block-end codes return only a closing
     * tag. All other codes are wrapped inline with their data, or return a special row form or "".
     * extraHtmlClass is added after the row's own class.
     */
    private String htmlTagForElement(SAOLElement element, SAOLElement nextElement, String extraHtmlClass) {
        String begintag = "";
        String addclass = "";
        String endTag = "";
        String returnString = "";
        // Stays 0 when there is no next row, so the hvid check below never folds anything at the
        // end.
        Integer nextElementCode = 0;
        if (nextElement != null)
            nextElementCode = nextElement._code;

        String data = element._data;
        String idString = "";

        // opening tags of block elements
        switch (element._code) {
            case SAOLCommonConfigurations.SAOL_DIV_LEMMA_START: // lemma
                idString = element._data;
                addclass = "lemma";
                begintag = "div";
                break;
            case SAOLCommonConfigurations.SAOL_SPAN_LEXEM_START: // lexem
                addclass = "lexem";
                begintag = "span";
                endTag = "\n";
                break;
            case SAOLCommonConfigurations.SAOL_SPAN_LEXEMID_START: // lexemid
                idString = element._data;
                addclass = "lexemid";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_DIV_DETALJER_START: // tabell
                idString = element._data;
                addclass = "tabell";
                begintag = "table";
                // The details table is preceded by an expansion span whose click toggles the class
                // "collapsed" on that span.
                returnString = "<span class=\"expansion\" onclick=\"$(this).toggleClass('collapsed')\"></span>";
                break;
            case SAOLCommonConfigurations.SAOL_SPAN_EXTRAHVBLOCK_START: // extrahvblock
                addclass = "extrahvblock";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_DIV_VISAINTE_START: // visainte
                idString = element._data;
                addclass = "visainte";
                begintag = "div";
                break;
            default:
                break;
        }

        // Block starts return here with the opening tag only; their data is used solely as the id.
        if (begintag.length() > 0) {

            if (extraHtmlClass.length() > 0)
                addclass = addclass + " " + extraHtmlClass;

            if (idString.length() > 0)
                return returnString + "<" + begintag + " class=\"" + addclass + "\" id=\"" + idString + "\">" + endTag;
            else
                return returnString + "<" + begintag + " class=\"" + addclass + "\">" + endTag;
        }

        // closing tags of block elements
        switch (element._code) {
            case SAOLCommonConfigurations.SAOL_DIV_LEMMA_END:
            case SAOLCommonConfigurations.SAOL_DIV_VISAINTE_END:
                begintag = "div";
                break;
            case SAOLCommonConfigurations.SAOL_SPAN_LEXEM_END:
            case SAOLCommonConfigurations.SAOL_SPAN_LEXEMID_END:
            case SAOLCommonConfigurations.SAOL_SPAN_EXTRAHVBLOCK_END:
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_DIV_DETALJER_END:
                addclass = "tabell";
                begintag = "table";
                break;
            default:
                break;
        }

        // Block ends return just the closing tag, without data or class.
        if (begintag.length() > 0)
            return "</" + begintag + ">" + endTag;

        // inline elements
        begintag = "a";
        switch (element._code) {
            case SAOLCommonConfigurations.SAOL_span_visning:
                addclass = "visning";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_visainte:
            case SAOLCommonConfigurations.SAOL_SPAN_LEXEM_END:
            case 0:
            case SAOLCommonConfigurations.SAOL_a_bojlnk:
            case SAOLCommonConfigurations.SAOL_div_artikel:
            case SAOLCommonConfigurations.SAOL_div_detaljer:
            case SAOLCommonConfigurations.SAOL_div_homografier:
            case SAOLCommonConfigurations.SAOL_div_kapitel:
            case SAOLCommonConfigurations.SAOL_div_lemma:
            case SAOLCommonConfigurations.SAOL_div_saknadefinns:
            case SAOLCommonConfigurations.SAOL_div_visainte:
            case SAOLCommonConfigurations.SAOL_h4:
            case SAOLCommonConfigurations.SAOL_span_mer2:
            case SAOLCommonConfigurations.SAOL_span_saolkollaps:
                return "";
            case SAOLCommonConfigurations.SAOL_a_ordklass:
                // No newline when the next row starts with ";", so no whitespace appears between
                // the word class and the semicolon.
                if (nextElement != null && nextElement._data.startsWith(";"))
                    endTag = "";
                else
                    endTag = "\n";
                addclass = "ordklass";
                break;
            case SAOLCommonConfigurations.SAOL_br:
                return "<br />";
            case SAOLCommonConfigurations.SAOL_div_hv:
                addclass = "hv";
                begintag = "div";
                break;
            case SAOLCommonConfigurations.SAOL_div_hvref:
                addclass = "hvref";
                begintag = "div";
                break;
            case SAOLCommonConfigurations.SAOL_span_alt:
                // Splits one fm span at its first ", " into two spans. For example <span
                // class="fm">kort, korta</span> becomes <span class="fm">kort,</span> <span
                // class="fm">korta</span>; any later commas stay in the second span.
                data = data.replaceAll("<span class=\"fm\">([^,]+), ([^<]+)</span>", "<span class=\"fm\">$1,</span> <span class=\"fm\">$2</span>");
                addclass = "alt";
                begintag = "span";
                endTag = "\n";
                break;
            case SAOLCommonConfigurations.SAOL_span_anm:
                addclass = "anm";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_avstavinfo:
                addclass = "avstavinfo";
                begintag = "span";
                endTag = "\n";
                break;
            case SAOLCommonConfigurations.SAOL_span_bojning:
                addclass = "bojning";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_cptxt:
                addclass = "cptxt";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_def:
                addclass = "def";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_extrahvblock:
                begintag = "span";
                addclass = "extrahvblock";
                break;
            case SAOLCommonConfigurations.SAOL_span_fkom:
                addclass = "fkom";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_fkom2:
                addclass = "fkom2";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_grundform_ptv:
                addclass = "grundform_ptv";
                begintag = "span";
                endTag = "\n";
                break;
            case SAOLCommonConfigurations.SAOL_span_grundform:
                addclass = "grundform";
                begintag = "span";
                endTag = "\n";
                break;
            case SAOLCommonConfigurations.SAOL_span_hkom:
                addclass = "hkom";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_homonr_ptv:
                addclass = "homonr_ptv";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_homonr:
                addclass = "homonr";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_hv:
                addclass = "hv";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_hvref:
                addclass = "hvref";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_hvrefinl:
                addclass = "hvrefinl";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_kt:
                addclass = "kt";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_lexem:
                begintag = "span";
                addclass = "lexem";
                break;
            case SAOLCommonConfigurations.SAOL_span_lexemid:
                idString = element._data;
                begintag = "span";
                addclass = "lexemid";
                break;
            case SAOLCommonConfigurations.SAOL_span_lexnr:
                addclass = "lexnr";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_pf:
                addclass = "pf";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_pt:
                addclass = "pt";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_punkt:
                addclass = "punkt";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_rak:
                addclass = "rak";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_rakxs:
                addclass = "rakxs";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_syntex:
                addclass = "syntex";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_span_uttal:
                addclass = "uttal";
                begintag = "span";
                endTag = "\n";
                break;
            case SAOLCommonConfigurations.SAOL_table:
                addclass = "tabell";
                begintag = "table";
                break;
            case SAOLCommonConfigurations.SAOL_TH:
                // A heading row spanning both table columns, returned at once without the generic
                // wrapping.
                returnString = "<tr><th class=\"" + (extraHtmlClass.length() > 0 ? "ordformth " + extraHtmlClass : "ordformth") + "\" colspan=\"2\">" + data + "</th></td></tr>";
                Log.d("HTML_STUFF", "addClass case 3");
                return returnString;
            case SAOLCommonConfigurations.SAOL_TD_ORDFORM:
                // An ordform row followed by a ledtext row opens a table row and a cell, and the
                // ledtext cell closes the row through its endTag "</tr>". Otherwise it becomes a
                // full row spanning two columns. nextElement is dereferenced here, so an ordform
                // row is expected to have a following row.
                if (nextElement._code != SAOLCommonConfigurations.SAOL_TD_LEDTEXT) {
                    returnString = "<tr><td class=\"" + (extraHtmlClass.length() > 0 ? "ordform " + extraHtmlClass : "ordform") + "\" + colspan=\"2\">" + data + "</td></td></tr>";
                    Log.d("HTML_STUFF", "addClass case 4");
                    return returnString;
                }
                returnString = "<tr>";
                addclass = "ordform";
                begintag = "td";
                break;
            case SAOLCommonConfigurations.SAOL_TD_LEDTEXT:
                addclass = "ledtext";
                endTag = "</tr>";
                begintag = "td";
                break;
            case SAOLCommonConfigurations.SAOL_SPAN_HVID:
                if (nextElementCode.intValue() == SAOLCommonConfigurations.SAOL_SPAN_HVORD) {
                    returnString = returnString + "<a class=\"" + (extraHtmlClass.length() > 0 ? "hvid " + extraHtmlClass : "hvid") + "\" href=\"hv://" + data + "\"><span class=\"hvord\">" + nextElement._data + "</span></a>" + endTag;
                    nextElement._code = 0; // blir att hvord (nextElement) struntas i sen ändå.
                    return returnString;
                }
                addclass = "hvid";
                endTag = "\n";
                break;
            case SAOLCommonConfigurations.SAOL_SPAN_HVORD:
                addclass = "hvord";
                begintag = "span";
                break;
            case SAOLCommonConfigurations.SAOL_SPAN_BOJRUBRIK:
                return "";
            default:
                begintag = "";
                break;
        }

        if (extraHtmlClass.length() > 0)
            addclass = addclass + " " + extraHtmlClass;

        // Only the inline lexemid case sets idString, and it returns an opening tag with an id and
        // no data.
        if (idString.length() > 0) {
            returnString = returnString + "<" + begintag + " class=\"" + addclass + "\" id=\"" + idString + "\"" + begintag + ">" + endTag;
            Log.d("HTML_STUFF", "return case 2");
            return returnString;
        }

        Log.d("---", begintag);
        Log.d("---", addclass);
        Log.d("---", data);
        Log.d("---", "");
        // Generic case: wraps the data in the chosen tag and class. For example, a def row with
        // data "x" and extra class "mark" gives <span class="def mark">x</span>.
        returnString = returnString + "<" + begintag + " class=\"" + addclass + "\">" + data + "</" + begintag + ">" + endTag;
        Log.d("HTML_STUFF", "return case 3");

        return stringByReplacingSpecialCodes(returnString);

    }

    /**
     * Returns the string unchanged.
     */
    private String stringByReplacingSpecialCodes(String string) {
        return string;
    }

    /**
     * Inner (non-static) class so it can call the outer sortValueForElementCode. It orders by
     * ascending sort value, and equal values compare as 0.
     */
    class SAOLElementComparator implements Comparator<SAOLElement> {
        @Override
        public int compare(SAOLElement lhs, SAOLElement rhs) {

            int sort_val_1 = sortValueForElementCode(lhs._code);
            int sort_val_2 = sortValueForElementCode(rhs._code);

            if (sort_val_1 > sort_val_2) {
                return +1;
            } else if (sort_val_1 < sort_val_2) {
                return -1;
            }
            return 0;
        }
    }
}
