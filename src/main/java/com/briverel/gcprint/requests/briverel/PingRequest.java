/*
 * Checks whether the backend accepts the current API token by POSTing a small form map with the
 * token header, and reports only a boolean. doInBackground returns the response, or null if the
 * exchange threw. onPostExecute sets the flag only for an exact 200 and passes it to the listener.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnPingCompletedListener;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class PingRequest extends BaseRequest<String, ResponseEntity<String>> {
    private final String TAG = PingRequest.class.getSimpleName();

    private OnPingCompletedListener listener;
    private String token;

    public PingRequest(Context context, String token, OnPingCompletedListener listener) {
        super(context, context.getString(R.string.url_ping));
        this.token = token;
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... args) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set(HttpHeaders.USER_AGENT, "GCPrintAndroid/2.0");
        // The token header is the only credential sent; the body has no part in authentication.
        httpHeaders.add(context.getString(R.string.header_api_token), token);

        MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<String, Object>();
        multiValueMap.add("", "");

        ResponseEntity<String> response = null;
        HttpEntity<?> entity = new HttpEntity<Object>(multiValueMap, httpHeaders);

        try {
            // Exceptions are caught and logged, so a network failure reaches onPostExecute as
            // null.
            response = restTemplate.exchange(url, HttpMethod.POST, entity, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> response) {
        // No error text is gathered: a null response or any status other than 200 leaves the flag
        // at its prior value.
        if (response != null) {
            if (response.getStatusCode() == HttpStatus.OK) {
                requestSuccessFlag = true;
            }
        }

        // The listener is not null-checked, so one must be passed to the constructor.
        listener.onPingCompletedListener(requestSuccessFlag);
    }
}
