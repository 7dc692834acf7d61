/*
 * Supplies navigation drawer rows from a list of NavigationDrawerItem objects. getCount reports
 * the size of that list, and getView inflates a new row or reuses an old one, then sets the item's
 * title in white and its icon from the item's iconRes drawable id. The constructor keeps the list
 * reference itself rather than a copy, so the caller's list decides every row.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import models.NavigationDrawerItem;

import se.nortetra.saol.R;

/**
 * The super constructor gets no objects, so ArrayAdapter's own list stays empty. The overridden
 * getCount and getView therefore have to serve every row.
 */
public class NavigationDrawerAdapter extends ArrayAdapter {

    private Context context;
    private int res;
    private ArrayList<NavigationDrawerItem> navigationDrawerItemList;

    private SharedPreferences preferences;


    public NavigationDrawerAdapter(Context context, int resource, ArrayList<NavigationDrawerItem> navigationDrawerItemList) {
        super(context, resource);
        this.context = context;
        this.res = resource;
        this.navigationDrawerItemList = navigationDrawerItemList;
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = context.getSharedPreferences("menupreferences", 0);
    }

    @Override
    public int getCount() {
        return navigationDrawerItemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // position must lie in 0..getCount()-1, or ArrayList.get throws IndexOutOfBoundsException.
        NavigationDrawerItem navigationDrawerItem = navigationDrawerItemList.get(position);

        View myView;
        // A null convertView means there is no row to recycle, so a new row is inflated from the
        // layout id given to the constructor. Otherwise the old row is reused and rebound below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myView = inflater.inflate(res, null);
        } else {
            myView = convertView;
        }

        NavigationDrawerItem navigationDrawerItem1 = navigationDrawerItemList.get(position);


        TextView textView = (TextView) myView.findViewById(R.id.navigation_item_title);
        ImageView imageView = (ImageView) myView.findViewById(R.id.navigation_item_icon);

        textView.setText(navigationDrawerItem1.title);
        textView.setTextColor(context.getResources().getColor(R.color.white));

        //navigationDrawerItem.iconRes = resource file id
        imageView.setImageDrawable(context.getResources().getDrawable(navigationDrawerItem.iconRes));

        return myView;

    }


}
