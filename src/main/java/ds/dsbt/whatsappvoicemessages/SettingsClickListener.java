/*
 * Forwards each click on its view to SettingsActivity.handleClick and keeps no state beyond the
 * activity reference.
 */
package ds.dsbt.whatsappvoicemessages;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    SettingsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleClick();
    }
}
