/*
 * Checks that the mock ping endpoint answers. doInBackground fetches the endpoint URL as a string,
 * logging any exception and leaving a null result, and onPostExecute turns that result into a
 * single success flag handed to the listener.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnPingCompletedListener;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * BriveRel Mock API: Verify that we can reach the API.
 */
public class MockPingRequest extends MockBaseRequest<String, ResponseEntity<String>> {

    private final String TAG = MockPingRequest.class.getSimpleName();

    private OnPingCompletedListener listener;


    public MockPingRequest(Context context, OnPingCompletedListener listener) {
        super(context, context.getString(R.string.mock_endpoint_ping));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... strings) {
        // Stays null when the call throws, which onPostExecute then reads as failure.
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

        // Only an HTTP 200 counts as success; any other status or a null result leaves the
        // inherited flag untouched.
        if(result != null && result.getStatusCode() == HttpStatus.OK) {
            requestSuccessFlag = true;
        }else{
            Log.e(TAG, "Unable to ping mock api.");
        }

        listener.onPingCompletedListener(requestSuccessFlag);
    }

}
