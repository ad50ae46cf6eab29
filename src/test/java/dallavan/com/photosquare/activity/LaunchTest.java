/*
 * Follows the device's own start path: the package manager supplies the manifest's launch intent,
 * the activity it names is built, and its start button must start HomeActivity. That same intent
 * then builds the home screen, all of whose main buttons must be shown. Finally the decor view is
 * drawn into a bitmap and saved as a PNG.
 */
package dallavan.com.photosquare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.photomix.photosquare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the device does: the manifest's launcher, then its start button; the home
 * screen's window is written to target/home.png (README, Run).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartButtonOpensTheHomeScreen() throws Exception {
        // The launcher class comes from the merged manifest, so the test follows any change of
        // launcher without naming a class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException when the named class is not an Activity, failing
        // the test before any view lookup.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity start = Robolectric.buildActivity(launcher, launch).setup().get();
        start.findViewById(R.id.start_btn).performClick();
        // Robolectric records the started intent without opening it, so the home screen is built
        // by hand from that intent, extras included.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        HomeTestSupport.idle();
        for (int id : new int[]{R.id.btn_square, R.id.btn_scrap_book, R.id.btn_blender, R.id.btn_pip, R.id.btn_add_home, R.id.menu_bottom}) {
            // isShown is true only when the view and every ancestor are visible and attached to
            // the window.
            assertTrue(home.findViewById(id).isShown());
        }
        View window = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The build.dir system property picks the folder, with target relative to the working
        // directory as the default; FileOutputStream does not create a missing folder.
        File file = new File(System.getProperty("build.dir", "target"), "home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen: " + file.getAbsolutePath());
    }
}
