package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx.core's ContextCompat (served only from Google's Maven): the one member
 * the app calls, answered by the framework.
 */
public class ContextCompat
{
    /**
     * Unlike androidx, this has no fallback below API 23.
     */
    public static int getColor(Context context, int id)
    {
        return context.getColor(id);
    }
}
