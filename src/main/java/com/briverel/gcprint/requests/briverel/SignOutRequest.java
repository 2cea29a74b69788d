/*
 * Ends the session on the server by sending a DELETE with the API token and no body.
 * doInBackground returns the response, or null if the exchange threw. onPostExecute treats any 2xx
 * status as success; for other statuses it reads the error text from the JSON body and uses a
 * default message when that field is missing. The listener, if set, receives the flag and the
 * message, and this class does not change the session manager.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnSignOutCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class SignOutRequest extends BaseRequest<String, ResponseEntity<String>> {
    private final String TAG = SignOutRequest.class.getSimpleName();

    private OnSignOutCompletedListener listener;
    private String token;

    public SignOutRequest(Context context, OnSignOutCompletedListener listener, String token) {
        super(context, context.getString(R.string.url_signout));

        this.listener = listener;
        this.token = token;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... args) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set(HttpHeaders.USER_AGENT, "GCPrintAndroid/2.0");
        httpHeaders.add(context.getString(R.string.header_api_token), token);

        ResponseEntity<String> response = null;
        // DELETE sends no body, so the entity holds only the headers.
        HttpEntity<?> entity = new HttpEntity<Object>(null, httpHeaders);

        try {
            // Exceptions are logged and turn into a null response rather than propagating.
            response = restTemplate.exchange(url, HttpMethod.DELETE, entity, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> response) {
        if (response != null) {
            // Any 2xx ends the session, including 204 No Content with its empty body.
            if (response.getStatusCode().is2xxSuccessful()) {
                requestSuccessFlag = true;
            } else {
                BaseResponseData error;
                try {
                    // The String body is parsed by hand, because the response type is a plain
                    // String.
                    error = objectMapper.readValue(response.getBody(), BaseResponseData.class);
                    requestError = error.getError();
                    if (requestError == null) {
                        requestError = "Problem logging out.";
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                Log.e(TAG, "Problem logging out: " + requestError);
            }
        }

        // A null response skips both branches, so the listener gets the flag and error unchanged.
        if (listener != null)
            listener.onSignOutCompleted(requestSuccessFlag, requestError);
    }
}
