/*
 * Lets the user pick the General, English and Turkish voice groups with three check boxes, loaded
 * from the "Preferences" store that MainActivity reads. Saving, from the Okay listener or the back
 * key, writes all three flags, starts a new MainActivity that rebuilds its lists from them, and
 * finishes this screen.
 */
package ds.dsbt.whatsappvoicemessages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.CheckBox;

public class SettingsActivity extends AppCompatActivity {

    private CheckBox generalCheckBox, englishCheckBox, turkishCheckBox;
    SharedPreferences preferences;


    // Save all settings to sharedPreferences
    final void saveSettings() {

        // The keys must match those that MainActivity.onCreate reads. apply updates the in-memory
        // preferences at once, so the MainActivity started next already sees the new flags.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("General", generalCheckBox.isChecked());
        editor.putBoolean("English", englishCheckBox.isChecked());
        editor.putBoolean("Turkish", turkishCheckBox.isChecked());
        editor.apply();
        // The new MainActivity reruns onCreate, which clears and reloads the static lists. finish
        // removes this screen so that back does not return to it.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();

    }


    // The Okay button saves the choices
    final void handleClick() {
        saveSettings();
    }


    @Override
    public void onBackPressed() {
        // Back saves, starts a new MainActivity and finishes, so the voice lists are rebuilt from
        // the saved choices.
        saveSettings();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Init preferences
        preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        final Button okayButton = findViewById(R.id.okay_button);
        generalCheckBox = findViewById(R.id.general_checkbox);
        englishCheckBox = findViewById(R.id.english_checkbox);
        turkishCheckBox = findViewById(R.id.turkish_checkbox);

        // Each flag defaults to false, so on first start all boxes are unchecked and MainActivity
        // lists no voices until a group is chosen.
        generalCheckBox.setChecked(preferences.getBoolean("General", false));
        englishCheckBox.setChecked(preferences.getBoolean("English", false));
        turkishCheckBox.setChecked(preferences.getBoolean("Turkish", false));

        okayButton.setOnClickListener(new SettingsClickListener(this));

    }
}
