package utils;

import java.io.Serializable;

/**
 * These private fields hide the SAOLElement fields of the same names, so code reading
 * SAOLElement's _rowID or _article does not see these values.
 */
public class HistoryBookmarkItem extends SAOLElement implements Serializable {

        private String _rowID;
       public String _data;
        private String _article;
        private String _dist;
        public String _date;
        private String _code;

        /**
         * An ordinary method, not a constructor; the fields stay null until it is called.
         */
        public void createHistoryBookmarkItem(String rowID, String article,
                String code, String data, String dist, String date) {
                this._rowID = rowID; this._article = article; this._code = code;
                this._data = data; this._dist = dist; this._date = date;
        }
}
