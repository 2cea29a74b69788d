/*
 * Lets the user type feedback and send it with a toolbar action that is visible only while the
 * text box holds at least one character. Sending picks a mock or real request based on debug
 * settings. On success it sets result code 1 and closes the screen. On failure it shows the shared
 * error dialog and keeps the typed text so the user can try again.
 */
package com.briverel.gcprint.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnFeedbackRequestCompletedListener;
import com.briverel.gcprint.requests.briverel.FeedbackRequest;
import com.briverel.gcprint.requests.briverel.mock.MockFeedbackRequest;

public class FeedbackActivity extends BaseActivity implements OnFeedbackRequestCompletedListener {

    private static final String TAG = FeedbackActivity.class.getSimpleName();

    private TextView requestTextView;
    private EditText responseEditText;

    /**
     * The value is 1, unlike RESULT_OK (-1), so the caller must compare against this constant.
     */
    public final static int RESULT_CODE_FEEDBACK_SUCCESS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar toolbar = findViewById(R.id.gctoolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.activity_feedback_header);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        requestTextView = findViewById(R.id.activity_feedback_request_textview);
        responseEditText = findViewById(R.id.activity_feedback_response_edittext);

        // Each edit invalidates the menu, which calls onPrepareOptionsMenu again to show or hide
        // the send item. It is added here once, as each invalidation creates the menu again.
        responseEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                invalidateOptionsMenu();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_feedback, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Empty text hides the send item, so the send action is offered only for non-empty text.
        menu.findItem(R.id.menu_feedback_send).setVisible(responseEditText.getText() != null && responseEditText.getText().length() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_feedback_send:
                sendFeedback();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sendFeedback() {
        String message = responseEditText.getText().toString();
        // The mock request is used only when debug settings and the mock wish endpoint are both
        // enabled; it is not given the message.
        if (settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointPostWishEnabled()) {
            new MockFeedbackRequest(getApplicationContext(), this).execute();
        } else {
            // The message is sent exactly as typed, without trimming.
            new FeedbackRequest(getApplicationContext(), this, message, sessionManager.getApiToken()).execute();
        }
    }

    @Override
    public void onFeedbackRequestCompleted(boolean success, String errorMessage) {
        if (success) {
            setResult(RESULT_CODE_FEEDBACK_SUCCESS);
            finish();
        } else {
            showErrorDialog(errorMessage);
        }
    }
}
