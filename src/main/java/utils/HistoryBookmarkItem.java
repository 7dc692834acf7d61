package utils;

import java.io.Serializable;

/**
 * A legacy bookmark or history row. createHistoryBookmarkItem fills the SAOLElement fields, so the
 * values are seen wherever the item is used as an SAOLElement.
 */
public class HistoryBookmarkItem extends SAOLElement implements Serializable {

        /**
         * An ordinary method, not a constructor; the fields stay null until it is called.
         */
        public void createHistoryBookmarkItem(String rowID, String article,
                String code, String data, String dist, String date) {
                this._rowID = Integer.valueOf(rowID); this._article = Integer.valueOf(article); this._code = Integer.valueOf(code);
                this._data = data; this._dist = (char) Integer.parseInt(dist); this._date = date;
        }
}
