/*
 * Text entry screen: onCreate reads the status and any current text from the launching intent, and
 * onClick either returns the text with the status or just closes.
 */
package dallavan.com.photosquare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.photomix.photosquare.R;

/**
 * Types the text of a text sticker. EXTRA_STATUS_TEXT_EDIT_INPUT is 18 for new text or 19 to edit
 * EXTRA_CURRENT_TEXT_STICKER; done returns the typed text as EXTRA_TEXT_INPUTED together with
 * the same status. Back returns nothing.
 */
public class TextInputActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText input;
    /**
     * Kept from the intent so it can be echoed back; the caller uses it to tell new text from an
     * edit.
     */
    private int status;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        // 18, new text, when the caller gives no status.
        status = getIntent().getIntExtra("EXTRA_STATUS_TEXT_EDIT_INPUT", 18);
        input = (EditText) findViewById(R.id.et_text_input);
        String current = getIntent().getStringExtra("EXTRA_CURRENT_TEXT_STICKER");
        if (current != null) {
            input.setText(current);
            // Puts the cursor after the existing text.
            input.setSelection(current.length());
        }
        findViewById(R.id.btn_text_input_done).setOnClickListener(this);
        findViewById(R.id.btn_text_input_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_text_input_done) {
            Intent data = new Intent();
            data.putExtra("EXTRA_TEXT_INPUTED", input.getText().toString());
            data.putExtra("EXTRA_STATUS_TEXT_EDIT_INPUT", status);
            setResult(RESULT_OK, data);
        }
        // Cancel reaches here without setResult, so the caller gets RESULT_CANCELED and no data.
        finish();
    }
}
