/*
 * Handles taps on list rows. It builds a raw-resource URI from the tapped row's entry in
 * MainActivity.voices, then either toggles playback of the row already selected or stops the
 * previous row and starts the new one. Per-row play state lives in the shared static
 * MainActivity.playStates array, and the adapter is refreshed after each change so the row icons
 * follow it.
 */
package ds.dsbt.whatsappvoicemessages;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    ItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Uri file = Uri.parse("android.resource://ds.dsbt.whatsappvoicemessages/raw/" + MainActivity.voices.get(position));

        // Tapping the row that is already selected acts as a toggle: stop it if it is playing,
        // otherwise play it again through decodeAndPlay.
        if (position == activity.selectedPosition) {

            if (MainActivity.mediaPlayer.isPlaying()) {
                MainActivity.mediaPlayer.stop();
                MainActivity.playStates[position] = 0;
                activity.adapter.notifyDataSetChanged();
            } else {
                MainActivity.playStates[position] = 1;
                activity.adapter.notifyDataSetChanged();
                activity.decodeAndPlay(file, MainActivity.voices.get(position));
            }

        } else {

            // A selectedPosition of -1 means no row was chosen yet, so there is no earlier state
            // to clear.
            if (activity.selectedPosition != -1) MainActivity.playStates[activity.selectedPosition] = 0;
            if (MainActivity.mediaPlayer.isPlaying()) MainActivity.mediaPlayer.stop();

            MainActivity.playStates[position] = 1;
            activity.adapter.notifyDataSetChanged();
            activity.decodeAndPlay(file, MainActivity.voices.get(position));

        }

        // Recorded last so later taps, completion, search and share handlers know which playStates
        // entry to reset.
        activity.selectedPosition = position;

    }
}
