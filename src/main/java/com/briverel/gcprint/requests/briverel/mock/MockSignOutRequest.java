/*
 * Signs out through the mock endpoint and reports the outcome to an optional listener. The
 * response body is read as a raw string so that a non-200 body can later be parsed into
 * BaseResponseData to pull out the server's error text. A null result, from a failed call, sets
 * neither the success flag nor a new error.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnSignOutCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MockSignOutRequest extends MockBaseRequest<String, ResponseEntity<String>> {

    private final String TAG = MockSignOutRequest.class.getSimpleName();

    private OnSignOutCompletedListener listener;


    public MockSignOutRequest(Context context, OnSignOutCompletedListener listener){
        super(context, context.getString(R.string.mock_endpoint_signout));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... strings) {
        ResponseEntity<String> result = null;

        try {
            result = restTemplate.getForEntity(url, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        logCall();

        return result;

    }

    @Override
    protected void onPostExecute(ResponseEntity<String> result) {

        BaseResponseData responseData;

        if(result != null){

            if (result.getStatusCode() == HttpStatus.OK) {
                requestSuccessFlag = true;
            }else{

                try {
                    // Parsing happens only for non-200 responses; if it throws, requestError keeps
                    // whatever value it had before.
                    responseData = objectMapper.readValue(result.getBody(), BaseResponseData.class);
                    requestError = responseData.getError();
                    // A body without an error field still yields a message, so the log and the
                    // listener get some text.
                    if(requestError == null){
                        requestError = "Problem mock logging out.";
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                Log.e(TAG, "Problem mock logging out: " + requestError);
            }
        }

        // Skipped when no listener was given; the outcome is then only logged.
        if (listener != null) {
            listener.onSignOutCompleted(requestSuccessFlag, requestError);
        }
    }

}
