/*
 * Manual launch check on a 360x640 dp xhdpi configuration with native graphics. It stores the
 * server path from a system property and starts AzureLoginActivity as the launcher would. It then
 * builds whatever activity that screen started and saves its drawn window as a PNG.
 */
package jp.co.zenlanex.android.kappstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.zenlanex.android.kappstore.activities.AzureLoginActivity;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;

/**
 * Starts the app as the phone's launcher does, on Robolectric, against the server path given as
 * -Dserver.path, and writes the screen that it opens to target/screens/<Activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Without -Dserver.path, an empty server path is stored.
        new GlobalMethods(RuntimeEnvironment.getApplication()).setPrefs_Value(Common.PREFS_KEY_URL, System.getProperty("server.path", ""));
        Robolectric.buildActivity(AzureLoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Robolectric only records the activity the first screen starts. Its class is loaded by
        // name and built next, so the saved image is whichever screen the app routes to at start.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        // Idling the main looper runs posted work, so the views are laid out and filled before
        // drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/screens", screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + screen.getClass().getSimpleName() + ", its screen is in " + png.getAbsolutePath());
    }
}
