/*
 * Sends the text typed into a suggestion field to whatever app takes a mail-type share, or shows a
 * short toast when the field is empty. The owning activity both starts the share and hosts the
 * toast.
 */
package ds.dsbt.whatsappvoicemessages;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Hands a typed suggestion to a mail app; an empty field sends nothing.
 */
class SuggestionClickListener implements View.OnClickListener {

    final SuggestionActivity activity;
    final EditText editText;

    SuggestionClickListener(SuggestionActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {

        String suggestion = editText.getText().toString();

        // Only a zero-length string is refused, so text made only of spaces still counts and is
        // sent.
        if (suggestion.length() != 0) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_TEXT, suggestion);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.empty_suggestion, Toast.LENGTH_SHORT).show();
        }
    }
}
