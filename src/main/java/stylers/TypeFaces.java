/*
 * Caches typefaces by asset file name in one static table, so each face is created once per
 * process. Lookups hold the table's lock. If creation throws, the error is logged, null is
 * returned and nothing is cached, so a later call retries.
 */
package stylers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

class TypeFaces {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface getTypeFace(Context c, String filename) {
        synchronized (cache) {
            if (!cache.containsKey(filename)) {
                try {
                    File fontFile = new File(filename);
                    fontFile.exists();
                    Typeface t = Typeface.createFromAsset(c.getAssets(), filename);

                    cache.put(filename, t);
                } catch (Exception e) {
                    Log.e("TypeFaces", "Typeface not loaded.: "+e.getLocalizedMessage());
                    return null;
                }
            }
            return cache.get(filename);
        }
    }
}
