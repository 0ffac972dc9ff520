/*
 * Renders each row of the voice list, reusing recycled row views. Each row shows the name from
 * MainActivity.voiceNames and a play or stop icon taken from MainActivity.playStates at the same
 * position. The backing list handed to the constructor only feeds the superclass; row text is read
 * from the static voiceNames list.
 */
package ds.dsbt.whatsappvoicemessages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class VoiceListAdapter extends ArrayAdapter {

    final MainActivity activity;

    public VoiceListAdapter(MainActivity activity, Context context, int resource, ArrayList voices) {
        super(context, resource, voices);
        this.activity = activity;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is supplied; a reused view still holds an
        // earlier row's content, so each field below is set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, null);
        }

        TextView voiceName = convertView.findViewById(R.id.voice_name);
        ImageView shareButton = convertView.findViewById(R.id.share_button);
        ImageView playButton = convertView.findViewById(R.id.list_image);

        if (playButton != null) {
            // State 0 shows the play icon and any other value shows stop.
            if (MainActivity.playStates[position] == 0) {
                playButton.setImageResource(R.drawable.play);
            } else {
                playButton.setImageResource(R.drawable.stop);
            }
        }

        if (voiceName != null) voiceName.setText(MainActivity.voiceNames.get(position));
        // The same activity-wide listener is attached on every call because a recycled view may
        // have belonged to another row; no position is bound to it.
        if (shareButton != null) shareButton.setOnClickListener(activity.clickListener);

        return convertView;
    }

}
