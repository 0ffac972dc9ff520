/*
 * Base for the Robolectric tests. It prepares the preferences file the app reads, builds
 * MainActivity from the package's launch intent, and offers helpers that read list rows, tap them,
 * read a row's play icon and load the raw clips. Helpers that touch ListView children idle the
 * main looper first, so posted layout work has run before children are read. It declares no tests
 * of its own.
 */
package ds.dsbt.whatsappvoicemessages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher does and reads the list as it shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** The launcher's MainActivity after an earlier start that chose these categories. */
    ActivityController<MainActivity> launch(String... categories) {
        // A true firstStart is the state a finished first start leaves behind, so the activity
        // built next shows no welcome dialog.
        SharedPreferences.Editor editor = app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putBoolean("firstStart", true);
        for (String category : categories) editor.putBoolean(category, true);
        // commit() writes synchronously, so the activity built right after already reads these
        // values.
        editor.commit();
        return launch();
    }

    ActivityController<MainActivity> launch() {
        // The activity receives the same intent the launcher would send.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    MainActivity start(String... categories) {
        return launch(categories).setup().get();
    }

    /**
     * Builds each row's view through the adapter instead of reading ListView children, so rows not
     * laid out or off screen are included and no looper idle is needed.
     */
    static List<String> rows(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            names.add(((TextView) activity.adapter.getView(i, null, activity.listView).findViewById(R.id.voice_name)).getText().toString());
        }
        return names;
    }

    static ListView list(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.listView;
    }

    static void tap(MainActivity activity, int position) {
        // The position serves as both the child index and the row id, which matches only while the
        // list is unscrolled and the row is on screen.
        list(activity).performItemClick(activity.listView.getChildAt(position), position, position);
    }

    /** The drawable that the row's play button shows. */
    static int icon(MainActivity activity, int position) {
        ImageView image = list(activity).getChildAt(position).findViewById(R.id.list_image);
        // Reports the resource id the drawable was inflated from, so tests can compare it with
        // R.drawable.play or R.drawable.stop.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    byte[] stored(String raw) throws Exception {
        // Reads the clip exactly as packaged in res/raw, before the app's byte shift.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse("android.resource://ds.dsbt.whatsappvoicemessages/raw/" + raw))) {
            return in.readAllBytes();
        }
    }

    /** The clip as it is played and shared: each stored byte one lower, 0 wrapping to 255. */
    byte[] decoded(String raw) throws Exception {
        byte[] bytes = stored(raw);
        // Java bytes are signed, so the decrement also wraps at the other end: a stored 0x80
        // (-128) becomes 0x7f (127).
        for (int i = 0; i < bytes.length; i++) bytes[i]--;
        return bytes;
    }
}
