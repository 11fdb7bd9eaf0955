/*
 * Test helpers that run activities through their lifecycle, take the intents they start, advance
 * the main looper's clock, and find views by type or text. Buttons are picked by their position in
 * a depth-first walk from the activity's rootLayout, so the indices follow the order in which the
 * views sit in the layout tree.
 */
package jp.obririx.epjCastlevania1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: follow the screens as Android would, and find the views that the code adds. */
public final class Screens {
    private Screens() {
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The next activity that the app started, or null. */
    public static Intent started(Activity activity) {
        // Each call removes the intent it returns, so a later call sees only later starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Builds the activity that the intent names, with that intent. */
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        // An intent with no component, such as an ACTION_VIEW one, fails here with a
        // NullPointerException.
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    public static void idle(long millis) {
        // Runs every main-looper task that falls due within the given time, so delayed transitions
        // fire as the clock passes them.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static List<View> views(View root, Class<?> type) {
        // Pre-order: the root comes before its children, and children keep their index order.
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static ImageButton button(BaseActivity activity, int index) {
        return (ImageButton) views(activity.rootLayout, ImageButton.class).get(index);
    }

    /** The text view that shows the text, or null. */
    public static TextView text(View root, CharSequence text) {
        for (View v : views(root, TextView.class)) {
            // Compares string forms, so styled text still matches plain text; the first match in
            // tree order wins.
            if (text.toString().equals(String.valueOf(((TextView) v).getText()))) {
                return (TextView) v;
            }
        }
        return null;
    }
}
