/*
 * Asks the mock API to delete a job by fetching the configured endpoint, then tells an optional
 * listener whether it worked. A 200 status is success; any other returned status has its body
 * parsed as BaseResponseData for an error message, with a fixed fallback. A failed call leaves the
 * result null, which reports failure with no message.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnDeleteJobCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MockDeleteJobRequest extends MockBaseRequest<String, ResponseEntity<String>> {
    private final String TAG = MockDeleteJobRequest.class.getSimpleName();
    private OnDeleteJobCompletedListener listener;

    public MockDeleteJobRequest(Context context, OnDeleteJobCompletedListener listener) {
        super(context, context.getString(R.string.mock_endpoint_delete_job));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... params) {
        ResponseEntity<String> entity = null;
        try {
            // Params are ignored because the URL is fixed; any exception is logged and yields
            // null.
            entity = restTemplate.getForEntity(url, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall();
        return entity;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> responseEntity) {
        if (responseEntity != null) {
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                requestSuccessFlag = true;
            } else {
                try {
                    BaseResponseData data = objectMapper.readValue(responseEntity.getBody(), BaseResponseData.class);
                    requestError = data.getError();
                    // The fallback applies only when the body parsed but had no error, so a parse
                    // failure leaves requestError null.
                    if (requestError == null) {
                        requestError = "Unable to delete job mock job.";
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                Log.e(TAG, "Problem deleting job: " + requestError);
            }
        }

        // The listener may be null, in which case the result is dropped.
        if (listener != null) {
            listener.onDeleteJobCompleted(requestSuccessFlag, requestError);
        }
    }
}
