/*
 * Plain holder whose constructor stores an id, title, icon resource id, URL pointer and cache name
 * into public fields as given.
 */
package models;

public class NavigationDrawerItem {

    public int id;
    public String title;
    public int iconRes;
    public String url_pointer;
    public String cacheName;

    public NavigationDrawerItem(int id, String title, int icon, String url_pointer, String cachename){
        this.id = id;
        this.title = title;
        this.iconRes = icon;
        this.url_pointer = url_pointer;
        this.cacheName = cachename;
    }
}
