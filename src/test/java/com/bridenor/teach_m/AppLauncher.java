/*
 * Runs under Robolectric with native graphics on a 360x640dp xhdpi configuration. It chains
 * screens by reading each next intent from the shadow application and renders each screen's decor
 * view to a file.
 */
package com.bridenor.teach_m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import apiserver.ApiServer;

/**
 * The app's start (README: mvn -q test -Dtest=AppLauncher): starts the API stand-in, starts SplashActivity, waits for
 * its timer, follows each activity that is started, prints its class name and saves a PNG of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ApiServer.start();
        // The output directory comes from the screenshot.dir system property, falling back to
        // target/screens. mkdirs leaves an existing directory as is.
        File dir = new File(System.getProperty("screenshot.dir", "target/screens"));
        dir.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // A 15-second budget for the whole run, checked only after each screen is saved, so the
        // last screen may finish past it.
        long end = System.currentTimeMillis() + 15_000;
        while (intent != null) {
            // The next class is loaded by name from the intent's component, so only explicit
            // intents can be followed. setup() takes the activity through create, start, resume
            // and visible.
            Activity activity = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            System.out.println("started " + activity.getClass().getName());
            // Cleared so the wait below can tell whether this screen starts another activity.
            intent = null;
            // let its timers and requests run, then look for the next activity it starts
            for (long wait = System.currentTimeMillis() + 3_000; intent == null && System.currentTimeMillis() < wait; ) {
                // Each pass runs the main looper's pending work, then sleeps 20 ms of real time so
                // background request threads can answer. It then checks for a newly started
                // activity, for up to 3 s of real time per screen.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Saved after the wait, so the picture shows the screen once a next activity was
            // started or 3 s passed.
            save(activity, new File(dir, activity.getClass().getSimpleName() + ".png"));
            if (System.currentTimeMillis() > end) {
                break;
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view's laid-out size, and createBitmap throws if
        // either dimension is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
