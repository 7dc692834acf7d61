/*
 * Loads fonts from the app's assets by path and keeps each Typeface in a static cache shared by
 * all callers, so each path is loaded from assets at most once after it succeeds.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

class TypeFaces {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface getTypeFace(Context c, String path) {
        Typeface tf;
        // Lookups and inserts happen under the cache lock, so two threads cannot both load the
        // same path.
        synchronized (cache) {
            if (!cache.containsKey(path)) {
                try {
                    File f = new File(path);
                    f.exists();
                    tf = Typeface.createFromAsset(c.getAssets(), path);
                    cache.put(path, tf);
                } catch (Exception e) {
                    Log.e("TypeFaces", "Typeface not loaded.: " + e.getLocalizedMessage());
                    return null;
                }
            }
            return cache.get(path);
        }
    }
}
