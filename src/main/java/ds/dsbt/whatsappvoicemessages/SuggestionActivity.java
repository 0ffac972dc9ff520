/*
 * Suggestion screen: after inflating its layout, it attaches a SuggestionClickListener to the
 * create button and hands it this activity and the suggestion text field.
 */
package ds.dsbt.whatsappvoicemessages;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;

public class SuggestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);

        final Button button = findViewById(R.id.createButton);
        final EditText editText = findViewById(R.id.suggestionEditText);

        button.setOnClickListener(new SuggestionClickListener(this, editText));
    }
}
