/*
 * Asks the mock API to pause a job and tells an optional listener whether it worked. Status 200 is
 * success; other statuses read an error message from the body as BaseResponseData. Unlike the
 * delete and pause-printer requests, the fallback message is applied even when parsing fails.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnPauseJobCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MockPauseJobRequest extends MockBaseRequest<String, ResponseEntity<String>> {
    private final String TAG = MockPauseJobRequest.class.getSimpleName();
    private OnPauseJobCompletedListener listener;

    public MockPauseJobRequest(Context context, OnPauseJobCompletedListener listener) {
        super(context, context.getString(R.string.mock_endpoint_pause_job));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... params) {
        ResponseEntity<String> entity = null;
        try {
            // Params are ignored; any exception is logged and null is returned, which reports
            // failure with no message.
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
                    // The error text comes from the JSON body; if it does not parse or has none,
                    // the fallback below is used.
                    BaseResponseData data = objectMapper.readValue(responseEntity.getBody(), BaseResponseData.class);
                    requestError = data.getError();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (requestError == null) {
                    requestError = "Unable to pause mock job.";
                }
                // The logged text is the same error that is later passed to the listener.
                Log.e(TAG, "Problem pausing mock job: " + requestError);
            }
        }

        // The listener may be null, in which case nothing is reported.
        if (listener != null) {
            listener.onPauseJobCompleted(requestSuccessFlag, requestError);
        }
    }
}
