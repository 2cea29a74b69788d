/*
 * Fetches the signed-in user's profile with an authenticated GET and, on a 200 reply, builds a
 * User from the body and copies its id, name and avatar URL into the session manager.
 * doInBackground performs the exchange and returns the response, or null if the call threw.
 * onPostExecute turns that response into a success flag, a User (null unless the status was 200)
 * and an error message, and passes all three to the listener when one is set.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetProfileCompletedListener;
import com.briverel.gcprint.model.data.User;
import com.briverel.gcprint.model.responses.GetUserProfileResponseData;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class GetUserProfileRequest extends BaseRequest<String, ResponseEntity<GetUserProfileResponseData>> {
    private final String TAG = GetUserProfileRequest.class.getSimpleName();

    private OnGetProfileCompletedListener listener;
    private String token;

    public GetUserProfileRequest(Context context, OnGetProfileCompletedListener listener, String token) {
        super(context, context.getString(R.string.url_get_profile));

        this.listener = listener;
        this.token = token;
    }

    @Override
    protected ResponseEntity<GetUserProfileResponseData> doInBackground(String... args) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set(HttpHeaders.USER_AGENT, "GCPrintAndroid/2.0");
        // The token goes under a header whose name comes from a string resource, so changing the
        // header name is a resource edit; add appends a value rather than replacing one as set
        // does.
        httpHeaders.add(context.getString(R.string.header_api_token), token);

        ResponseEntity<GetUserProfileResponseData> response = null;
        // A GET carries no body, so the entity holds only the headers.
        HttpEntity<?> entity = new HttpEntity<Object>(null, httpHeaders);

        try {
            // Any exception from the exchange is caught and logged, leaving response null for
            // onPostExecute to handle.
            response = restTemplate.exchange(url, HttpMethod.GET, entity, GetUserProfileResponseData.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // logCall is reached even when the exchange failed, so it receives null in that case.
        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<GetUserProfileResponseData> response) {
        User user = null;
        if (response != null) {
            GetUserProfileResponseData data = response.getBody();
            // Only an exact 200 counts as success; every other status takes the error branch,
            // which reads the error text from the same parsed body.
            if (response.getStatusCode() == HttpStatus.OK) {
                requestSuccessFlag = true;

                user = new User();
                user.setId(data.getId());
                user.setName(data.getName());
                user.setAvatarUrl(data.getAvatarUrl());
                // The session values are read back from the new User, so they always match what
                // the listener receives.
                sessionManager.setUserAccountId(user.getId());
                sessionManager.setUserName(user.getName());
                sessionManager.setUserAvatarUrl(user.getAvatarUrl());
            } else {
                requestError = data.getError();
                Log.e(TAG, response.getStatusCode() + " error retrieving account.");
            }
        }

        // A null response skips both branches, so the flag and error keep the values they held
        // before.
        if (listener != null)
            listener.onLoadProfileCompleted(requestSuccessFlag, user, requestError);
    }
}
