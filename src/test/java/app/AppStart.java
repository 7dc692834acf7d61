package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test (surefire's default includes leave it out): launches the app
 * from the launcher intent, lets the main looper run and saves a PNG of the window, whose path
 * it prints. Pass -Dsaol.screenshot=PATH to choose the file, -Dsaol.qualifiers=w960dp-h600dp
 * for a tablet.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase
{
    @Test
    public void start() throws Exception
    {
        // Qualifiers must be set before launch, so the activity is built for the screen they
        // describe.
        if (System.getProperty("saol.qualifiers") != null)
            RuntimeEnvironment.setQualifiers(System.getProperty("saol.qualifiers"));
        launch();
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; a width or height of 0 makes
        // createBitmap throw. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));

        File png = new File(System.getProperty("saol.screenshot", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png))
        {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the started app: " + png);
    }
}
