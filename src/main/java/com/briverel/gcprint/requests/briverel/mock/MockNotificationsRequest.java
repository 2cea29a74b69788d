/*
 * Performs a GET on the same wish endpoint the feedback request uses, then always reports success
 * with no error to the listener, whatever the call returned.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnNotificationsRequestCompletedListener;

import org.springframework.http.ResponseEntity;

public class MockNotificationsRequest extends MockBaseRequest<String, ResponseEntity<String>> {
    private final String TAG = MockNotificationsRequest.class.getSimpleName();
    private OnNotificationsRequestCompletedListener listener;

    public MockNotificationsRequest(Context context, OnNotificationsRequestCompletedListener listener) {
        super(context, context.getString(R.string.mock_endpoint_wish));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... params) {
        ResponseEntity<String> entity = null;
        try {
            // Any exception is logged; the result is not inspected afterwards.
            entity = restTemplate.getForEntity(url, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall();
        return entity;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> responseEntity) {
        // The response is ignored: success is always true and the error null, and the listener
        // must not be null.
        listener.onNotificationskRequestCompleted(true, null);
    }
}
