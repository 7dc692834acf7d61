package androidx.localbroadcastmanager.content;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for androidx's LocalBroadcastManager (served only from Google's Maven): hands each
 * intent on to the framework's broadcast.
 */
public class LocalBroadcastManager
{
    private final Context context;

    private LocalBroadcastManager(Context context)
    {
        this.context = context;
    }

    public static LocalBroadcastManager getInstance(Context context)
    {
        return new LocalBroadcastManager(context.getApplicationContext());
    }

    public boolean sendBroadcast(Intent intent)
    {
        // Goes system-wide; androidx delivers only in-process.
        context.sendBroadcast(intent);
        return true;
    }
}
