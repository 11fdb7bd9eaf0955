/*
 * The phone's part under Robolectric, and nothing more: run as `mvn -q test -Dtest=Phone`. It builds
 * the activity that the manifest marks as launcher, runs the main looper in virtual time and, each
 * time the showing activity starts another one, builds that one with its intent, as Android would.
 * It prints each screen's activity name, writes a PNG of it to target/screens/, and stops when no
 * new screen comes after a few seconds of virtual time.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private final File screens = new File("target/screens");
    private int shown = 0;

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        Activity showing = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        for (int quiet = 0; quiet < 5; ) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent next = shadowOf(showing).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                quiet++;
            } else {
                quiet = 0;
                // Unlike Android, which pauses and then stops the activity being left when another
                // comes to the front, this leaves the old activity resumed, while setup() creates,
                // starts and resumes the new one beside it.
                showing = show(next);
            }
        }
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String name = type.getSimpleName();
        System.out.println(name);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, (++shown) + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }
}
