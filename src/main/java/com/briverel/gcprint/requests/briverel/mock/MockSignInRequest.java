/*
 * Signs in against the mock endpoint and, on success, stores the API token from the response in
 * the session manager. doInBackground fetches and deserializes the response, leaving null when the
 * call throws. onPostExecute maps the outcome to a success flag, the HTTP status and an error
 * message, and passes all three to the listener.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnSignInCompletedListener;
import com.briverel.gcprint.model.responses.SignInResponseData;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * BriveRel Mock API: Sign in and store the returned API token.
 */
public class MockSignInRequest extends MockBaseRequest<String, ResponseEntity<SignInResponseData>> {

    private final String TAG = MockSignInRequest.class.getSimpleName();

    private OnSignInCompletedListener listener;

    public MockSignInRequest(Context context, OnSignInCompletedListener listener){
        super(context, context.getString(R.string.mock_endpoint_signin));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<SignInResponseData> doInBackground(String... strings) {

        ResponseEntity<SignInResponseData> result = null;

        try {
            result = restTemplate.getForEntity(url, SignInResponseData.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        logCall();

        return result;
    }

    @Override
    protected void onPostExecute(ResponseEntity<SignInResponseData> result) {

        SignInResponseData signInResponseData;
        // Left null when no response came back, so the listener gets a null status in that case.
        HttpStatus httpStatus = null;

        if(result != null){

            httpStatus = result.getStatusCode();

            if (httpStatus == HttpStatus.OK) {

                signInResponseData = result.getBody();

                String token = signInResponseData.getToken();

                // A 200 without a token is still reported as failure, and the token is stored only
                // when present.
                if (token != null) {
                    sessionManager.setApiToken(token);
                    requestSuccessFlag = true;

                } else {
                    requestError = "Unable to retrieve an API token from the server.";
                    Log.e(TAG, requestError);
                }
            } else if(httpStatus == HttpStatus.FORBIDDEN){
                requestError = "Invalid credentials.";
            }else{
                requestError = "Server error";
            }
        }else{
            requestError = "Server error.";
        }

        listener.onSignInCompleted(requestSuccessFlag, httpStatus, requestError);
    }
}
