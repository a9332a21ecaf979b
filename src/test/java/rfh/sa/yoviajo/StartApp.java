/*
 * Launches MainActivity with a launcher intent under Robolectric, idles the app host for three
 * seconds, then renders the window's decor view at 1080x1920 into a PNG under target and prints
 * the texts that AppHost.texts collects from that view. The steps run in a fixed order: reset the
 * host, build and set up the activity, idle, measure and lay out, draw, then write the file.
 */
package rfh.sa.yoviajo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import rfh.sa.yoviajo.activities.MainActivity;

/**
 * The start command (see README): launches the app's launcher activity the way the Android host
 * does, lets it settle, saves the screen to target/start.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.reset();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Wall-clock deadline: the loop idles the host every 50 ms for 3000 ms, so asynchronous
        // loads can land before the screen is captured.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        // Measuring with EXACTLY at 1080x1920 fixes the size regardless of the emulated display;
        // draw paints nothing useful unless measure and layout ran first.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The try-with-resources closes the stream even if compress throws; FileOutputStream
        // throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png. Texts shown:");
        System.out.print(AppHost.texts(screen));
    }
}
