/*
 * Shares a voice clip from a row's share button. It stops playback, finds the row holding the
 * clicked view, and copies that clip's raw resource into sound.mp3 under the activity's data
 * directory, undoing the stored byte shift. The file is then sent with an ACTION_SEND intent, and
 * storage or I/O failures are reported with a toast.
 */
package ds.dsbt.whatsappvoicemessages;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

class ShareClickListener implements View.OnClickListener {

    final MainActivity activity;

    ShareClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        if (MainActivity.mediaPlayer.isPlaying()) {
            MainActivity.mediaPlayer.stop();
            MainActivity.playStates[activity.selectedPosition] = 0;
            activity.adapter.notifyDataSetChanged();
        }

        // The click comes from a child button, so the row index is recovered from the view's place
        // in the list; INVALID_POSITION means the view is not attached to a row.
        int position = activity.listView.getPositionForView(view);

        if (position != ListView.INVALID_POSITION) {

            Uri file = Uri.parse("android.resource://ds.dsbt.whatsappvoicemessages/raw/" + MainActivity.voices.get(position));

            try {

                // mkdirs() runs only when the directory is missing; if it fails too, the user sees
                // the storage error instead.
                if (activity.dataDirectory.exists() || activity.dataDirectory.mkdirs()) {

                    // Every share writes to the same file name, so only the latest shared clip is
                    // kept on disk.
                    File sharedFile = new File(activity.dataDirectory.getPath(), "sound.mp3");
                    InputStream inputStream = activity.getContentResolver().openInputStream(file);
                    FileOutputStream fileOutputStream = new FileOutputStream(sharedFile);
                    byte[] sharedByte = new byte[inputStream.available()];
                    inputStream.read(sharedByte);

                    // Stored sounds have every byte shifted up by one; shift back before sharing
                    for (int i = 0; i < sharedByte.length; i++) {
                        // Example: a stored byte 0x05 becomes 0x04, and Byte.MIN_VALUE (-128)
                        // wraps around to Byte.MAX_VALUE (127).
                        if (sharedByte[i] == Byte.MIN_VALUE) {
                            sharedByte[i] = Byte.MAX_VALUE;
                        } else {
                            sharedByte[i] -= 1;
                        }
                    }

                    fileOutputStream.write(sharedByte);
                    fileOutputStream.close();
                    inputStream.close();

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // The intent carries the file URI, an audio type and the read-grant flag, and
                    // is limited to a single target package.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sharedFile.getAbsolutePath()))
                            .setType("audio/*").setPackage("com.whatsapp").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(sendIntent);

                } else {
                    Toast.makeText(activity, activity.getString(R.string.storage_error), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.share_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
