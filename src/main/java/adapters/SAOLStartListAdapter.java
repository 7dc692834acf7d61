/*
 * Lists the word of every article in the database, one row per article in article-ID order.
 * getCount asks the SAOLDatabase singleton for the article count on each call, and getView looks
 * up the word for the row's article, so both follow the current database state.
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

public class SAOLStartListAdapter  extends  ArrayAdapter<String>  {

    Context context;
    int resourceId;

    public SAOLStartListAdapter(Context context,  int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.resourceId = textViewResourceId;

    }


    @Override
    public int getCount() {

        return SAOLDatabase.getInstance().getArticlesInDatabase();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // Rows are inflated only when no recycled view is passed in.
        if (row == null)
        {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(this.resourceId, null);
        }

        String name = SAOLDatabase.getInstance().getWordForArticle(position+1);	//Article ID:s start at 1
        // When no word is found the row is returned unchanged, so a recycled row keeps its
        // previous text.
        if (name != null)
        {
            TextView textView = row.findViewById(R.id.textName);
            textView.setText(""+ name );
        }

        return row;
    }

}
