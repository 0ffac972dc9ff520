/*
 * When the media player finishes a clip, marks the currently selected row as idle and refreshes
 * the adapter so its icon switches back to play.
 */
package ds.dsbt.whatsappvoicemessages;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final MainActivity activity;

    PlaybackCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        MainActivity.playStates[activity.selectedPosition] = 0;
        activity.adapter.notifyDataSetChanged();
    }
}
