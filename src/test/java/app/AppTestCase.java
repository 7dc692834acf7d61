package app;

import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import utils.HistoryBookmark;
import utils.Manager;
import utils.SAOLToast;
import utils.WebServiceHandler;

/**
 * Starts the app as Android does: the Application, then MainActivity from the launcher intent.
 * Robolectric keeps a sandbox's static fields from test to test, so the app's singletons are
 * cleared first, as a new process would have them.
 */
@RunWith(SaolTestRunner.class)
public abstract class AppTestCase
{
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void clearProcessState() throws Exception
    {
        // These fields are set by name through reflection, so renaming them in the app breaks
        // every test here.
        setStatic(HistoryBookmark.class, "singletonHistoryBookmark", null);
        setStatic(WebServiceHandler.class, "instance", null);
        // Every test starts as a phone, whatever an earlier test set.
        setStatic(Manager.class, "isTablet", false);
        SAOLToast.hideToastMessage();
        // This is a public static that an earlier test may have left false.
        Manager.performSearch = true;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Launches MainActivity from the launcher intent and lets the main looper run. */
    protected MainActivity launch()
    {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, post-create, resume and visible, as a real launch would.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        // Work posted during startup, such as fragment commits, waits on the paused main looper
        // until it is idled.
        idle();
        return activity;
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
