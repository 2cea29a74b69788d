/*
 * Sends mock user feedback by fetching the wish endpoint and reports success or an error message
 * to the listener. Status 200 is success; otherwise a returned body is parsed as BaseResponseData
 * for its error, falling back to a fixed message. A null result from a failed call reports failure
 * with no message.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnFeedbackRequestCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MockFeedbackRequest extends MockBaseRequest<String, ResponseEntity<String>> {
    private final String TAG = MockFeedbackRequest.class.getSimpleName();
    private OnFeedbackRequestCompletedListener listener;

    public MockFeedbackRequest(Context context, OnFeedbackRequestCompletedListener listener) {
        super(context, context.getString(R.string.mock_endpoint_wish));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... params) {
        ResponseEntity<String> entity = null;
        try {
            // Params are ignored; any exception is logged and null is returned, which
            // onPostExecute treats as failure.
            entity = restTemplate.getForEntity(url, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall();
        return entity;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> responseEntity) {
        // A null entity and a non-200 status share the failure path, but only a real response is
        // parsed.
        if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
            requestSuccessFlag = true;
        } else {
            if (responseEntity != null) {
                try {
                    BaseResponseData data = objectMapper.readValue(responseEntity.getBody(), BaseResponseData.class);
                    requestError = data.getError();
                    if (requestError == null) {
                        requestError = "Error sending mock user feedback.";
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            Log.e(TAG, "Error sending mock user feedback: " + requestError);
        }
        // There is no null check here, so a listener must be supplied.
        listener.onFeedbackRequestCompleted(requestSuccessFlag, requestError);
    }
}
