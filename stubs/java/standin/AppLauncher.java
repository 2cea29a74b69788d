/*
 * The host's launcher, not part of the app: starts the stand-in cloud API on port 8080 (the app's
 * prod_server), then runs the app in Robolectric as Android would start it. It launches the
 * manifest's MAIN/LAUNCHER activity, starts each activity that an activity starts, and writes a
 * PNG of each screen it shows to target/screens/. Run: bash tools/test.sh -Dtest=AppLauncher
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        CloudPrintStandIn standIn = new CloudPrintStandIn(8080, new File("stubs/seed.json")).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Android creates the manifest's providers at start; Robolectric only when asked.
            Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
            File screens = new File("target/screens");
            screens.mkdirs();

            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screen = 1; next != null && screen <= 20; screen++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                // Give the screen's requests a few seconds to answer, or to start the next screen.
                for (int wait = 0; wait < 60 && shadowOf(activity).peekNextStartedActivity() == null; wait++) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    Thread.sleep(50);
                }
                File png = new File(screens, screen + "-" + type.getSimpleName() + ".png");
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Shown: " + type.getSimpleName() + " -> " + png);
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            standIn.stop();
        }
    }
}
