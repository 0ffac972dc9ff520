/*
 * Filters the voice list live as the user types. Each change stops any playback, then matches the
 * query case-insensitively against every original name and hidden word. The displayed voices,
 * voiceNames and hiddenWords lists are then rebuilt from the matches. The original lists are
 * parallel and indexed together, the rebuilt ones stay parallel as well, and the adapter is
 * notified once at the end.
 */
package ds.dsbt.whatsappvoicemessages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Locale;

class SearchTextWatcher implements TextWatcher {

    final MainActivity activity;

    SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Unused
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Playback is stopped because the displayed lists are about to be rebuilt, which changes
        // the rows and their positions.
        if (MainActivity.mediaPlayer.isPlaying()) {
            MainActivity.mediaPlayer.stop();
            MainActivity.playStates[activity.selectedPosition] = 0;
            activity.adapter.notifyDataSetChanged();
        }

        if (activity.emptyAlertView.getVisibility() == View.VISIBLE) {
            activity.emptyAlertView.setVisibility(View.INVISIBLE);
        }

        MainActivity.searchVoices.clear();
        MainActivity.searchVoiceNames.clear();
        MainActivity.searchHiddenWords.clear();

        for (int i = 0; i != MainActivity.originalVoices.size(); i++) {

            // A row matches if the query is a substring of either its name or its hidden word. For
            // example, the query "Hi" matches the name "say hi" once both are lowercased, and an
            // empty query matches every row.
            boolean voiceName = MainActivity.originalVoiceNames.get(i).toLowerCase(Locale.getDefault())
                    .contains(s.toString().toLowerCase(Locale.getDefault()));
            boolean hiddenWord = MainActivity.originalHiddenWords.get(i).toLowerCase(Locale.getDefault())
                    .contains(s.toString().toLowerCase(Locale.getDefault()));

            if (voiceName || hiddenWord) {
                MainActivity.searchVoices.add(MainActivity.originalVoices.get(i));
                MainActivity.searchVoiceNames.add(MainActivity.originalVoiceNames.get(i));
                MainActivity.searchHiddenWords.add(MainActivity.originalHiddenWords.get(i));
            }
        }

        // The displayed lists are cleared in place rather than replaced, so the adapter keeps
        // working on the same list objects.
        MainActivity.voices.clear();
        MainActivity.voiceNames.clear();
        MainActivity.hiddenWords.clear();

        // With no matches, a non-empty query leaves the displayed lists empty and shows the alert;
        // otherwise the original lists are copied back in.
        if (MainActivity.searchVoices.size() != 0) {
            MainActivity.voices.addAll(MainActivity.searchVoices);
            MainActivity.voiceNames.addAll(MainActivity.searchVoiceNames);
            MainActivity.hiddenWords.addAll(MainActivity.searchHiddenWords);
        } else {
            if (activity.searchInput.getText().length() != 0) {
                activity.emptyAlertView.setVisibility(View.VISIBLE);
            } else {
                MainActivity.voices.addAll(MainActivity.originalVoices);
                MainActivity.voiceNames.addAll(MainActivity.originalVoiceNames);
                MainActivity.hiddenWords.addAll(MainActivity.originalHiddenWords);
            }
        }

        activity.adapter.notifyDataSetChanged();

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Unused
    }
}
