/*
 * Checks what MainActivity and SettingsActivity show at launch: which rows appear for the chosen
 * categories and in what order, the first-start welcome, how the settings checkboxes read and save
 * preferences, the empty-list alert, the storage permission request and the redraw on rotation.
 * Each test writes preferences through AppTest before building an activity. Results are read from
 * Robolectric shadows of dialogs, started intents and permission requests.
 */
package ds.dsbt.whatsappvoicemessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

public class MainScreenTest extends AppTest {

    /**
     * The folder the app makes under external storage; tests check whether it exists to learn
     * whether the app created it.
     */
    final File dataDirectory = new File(Environment.getExternalStorageDirectory(), "Android/data/ds.dsbt.whatsappvoicemessages");

    @Test
    public void listsChosenCategoriesInTurkishEnglishGeneralOrder() {
        // The categories are passed in reverse of the expected order, so the row order cannot come
        // from the order they were saved: Turkish rows come first, then English, then General.
        MainActivity activity = start("General", "English", "Turkish");

        assertEquals(Arrays.asList("Merhaba", "Günaydın", "Hello", "Good night", "Applause", "Laugh"), rows(activity));
    }

    @Test
    public void firstStartWelcomesOnceOpensSettingsAndMakesTheDataFolder() {
        // launch() with no arguments leaves firstStart unset, which is how a fresh install looks.
        MainActivity activity = launch().setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.welcome), ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.firstStartMessage), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The folder is already present while the dialog shows, before any button is pressed.
        assertTrue(dataDirectory.isDirectory());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the looper must run
        // before the started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clears the recorded dialog, so a null below means the second launch showed none, not
        // that the first one is still remembered.
        ShadowDialog.reset();
        // This second launch reads the flag the first start left in preferences.
        launch().setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsShowSavedChoicesAndOkayOrBackSavesThemAndOpensTheList() {
        // Only English is saved, so exactly that box must come up checked.
        app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putBoolean("firstStart", true).putBoolean("English", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox turkish = settings.findViewById(R.id.turkish_checkbox);
        assertTrue(((CheckBox) settings.findViewById(R.id.english_checkbox)).isChecked());
        assertFalse(turkish.isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.general_checkbox)).isChecked());

        turkish.setChecked(true);
        // Okay both saves the boxes and starts MainActivity. The list built from that intent shows
        // the Turkish rows in front of the English ones.
        settings.findViewById(R.id.okay_button).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("Merhaba", "Günaydın", "Hello", "Good night"),
                rows(Robolectric.buildActivity(MainActivity.class, next).setup().get()));

        // A fresh settings screen reads the saved state, with Turkish and English on. Unchecking
        // English and then leaving by back must save that change too.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.english_checkbox)).setChecked(false);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        SharedPreferences saved = app.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Turkish stays true from the okay press earlier in this test.
        assertTrue(saved.getBoolean("Turkish", false));
        // The default of true would pass through if the key were missing, so a false result proves
        // false was written.
        assertFalse(saved.getBoolean("English", true));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noCategoryShowsNoContentAndHidesSearch() {
        // start() with no categories still sets firstStart, so no dialog covers the screen and
        // only the empty state is under test.
        MainActivity activity = start();

        assertEquals(0, list(activity).getCount());
        TextView alert = activity.findViewById(R.id.emptyAlert);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(activity.getString(R.string.no_content), alert.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.inputSearch).getVisibility());
    }

    @Test
    public void storagePermissionIsAskedAndOnlyAGrantMakesTheDataFolder() {
        MainActivity activity = start("English");

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The app asks with request code 1, and the results below are fed back under the same
        // code, as the system would do.
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // After a denial the folder must still be absent; the grant that follows then makes it.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(dataDirectory.exists());
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(dataDirectory.isDirectory());
    }

    @Test
    public void turningTheScreenRedrawsTheListWithoutARestart() {
        // The controller is kept so the configuration change applies to this same activity.
        ActivityController<MainActivity> controller = launch("English").setup();
        MainActivity activity = controller.get();
        int[] redraws = {0};
        // Counts data-set change notifications on the adapter. It is attached after setup, so
        // refreshes during start-up are not counted.
        activity.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });

        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric keeps the instance only if the manifest declares that the activity handles
        // orientation changes; otherwise it recreates the activity, which the assertSame below
        // would catch.
        controller.configurationChange(turned);

        assertSame(activity, controller.get());
        // Exactly one refresh comes in answer to the turn, and the rows stay the same.
        assertEquals(1, redraws[0]);
        assertEquals(Arrays.asList("Hello", "Good night"), rows(activity));
    }
}
