/*
 * Dialog button listener that opens SettingsActivity from the MainActivity it was given;
 * MainActivity's first-start welcome dialog uses it for its OK button.
 */
package ds.dsbt.whatsappvoicemessages;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsListener implements
        DialogInterface.OnClickListener {
    final MainActivity activity;

    OpenSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        final Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);

    }
}
