/*
 * Asks the mock API to pause a printer and tells an optional listener whether it worked. Status
 * 200 is success; other statuses parse the body as BaseResponseData for an error message, with a
 * fixed fallback. A null result from a failed call reports failure with no message.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnPausePrinterCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MockPausePrinterRequest extends MockBaseRequest<String, ResponseEntity<String>> {
    private final String TAG = MockPausePrinterRequest.class.getSimpleName();
    private OnPausePrinterCompletedListener listener;

    public MockPausePrinterRequest(Context context, OnPausePrinterCompletedListener listener) {
        super(context, context.getString(R.string.mock_endpoint_pause_printer));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... params) {
        ResponseEntity<String> entity = null;
        try {
            // Params are ignored because the URL was fixed by the constructor; any exception is
            // logged and gives null.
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
                    // The fallback sits inside the try, so a body that fails to parse leaves the
                    // error null and the log reads "Problem pausing mock printer: null".
                    if (requestError == null) {
                        requestError = "Unable to pause mock printer.";
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                Log.e(TAG, "Problem pausing mock printer: " + requestError);
            }
        }

        // The listener may be null, in which case the outcome is dropped.
        if (listener != null) {
            listener.onPausePrinterCompleted(requestSuccessFlag, requestError);
        }
    }
}
