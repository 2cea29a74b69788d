/*
 * Signs in with a username and password and, when the server returns a token, stores the token and
 * the username in the session manager. doInBackground POSTs the credentials as a form map, with no
 * API token header. onPostExecute sorts the outcome into no response, 200 with or without a token,
 * 403, or any other status. It then gives the listener the flag, the status (null when no response
 * arrived) and a message.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnSignInCompletedListener;
import com.briverel.gcprint.model.responses.SignInResponseData;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class SignInRequest extends BaseRequest<String, ResponseEntity<SignInResponseData>> {
    private final String TAG = SignInRequest.class.getSimpleName();

    private OnSignInCompletedListener listener;
    private String username;
    private String password;

    public SignInRequest(Context context, OnSignInCompletedListener listener, String username, String password) {
        super(context, context.getString(R.string.url_signin));

        this.listener = listener;
        this.username = username;
        this.password = password;
    }

    @Override
    protected ResponseEntity<SignInResponseData> doInBackground(String... args) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // No token header is added, because this call is how the token is obtained.
        httpHeaders.set(HttpHeaders.USER_AGENT, "GCPrintAndroid/2.0");

        MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<String, Object>();
        multiValueMap.add("username", username);
        multiValueMap.add("password", password);

        ResponseEntity<SignInResponseData> response = null;
        HttpEntity<?> entity = new HttpEntity<Object>(multiValueMap, httpHeaders);

        try {
            // An exception from the exchange is logged and leaves response null, which
            // onPostExecute reports as a server error.
            response = restTemplate.exchange(url, HttpMethod.POST, entity, SignInResponseData.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<SignInResponseData> response) {
        // statusCode stays null when no response arrived, which lets the listener tell a failed
        // connection apart from an HTTP status.
        HttpStatus statusCode = null;
        if (response == null) {
            requestError = "Server error.";
        } else {
            SignInResponseData signinResponseData;
            statusCode = response.getStatusCode();

            if (statusCode == HttpStatus.OK) {
                signinResponseData = response.getBody();
                String token = signinResponseData.getToken();
                // A 200 reply without a token counts as a failure and leaves the session
                // untouched.
                if (token != null) {
                    // The token and the username are written together, and only in this branch, so
                    // the session never holds one without the other from this call.
                    sessionManager.setApiToken(token);
                    sessionManager.setUsername(username);
                    requestSuccessFlag = true;
                } else {
                    requestError = "Unable to retrieve an API token from the server.";
                    Log.e(TAG, requestError);
                }
            } else if (statusCode == HttpStatus.FORBIDDEN) {
                requestError = "Invalid credentials.";
            } else {
                requestError = "Server error";
            }
        }

        listener.onSignInCompleted(requestSuccessFlag, statusCode, requestError);
    }
}
