/*
 * Loads the mock user profile, builds a User from it and stores the id, name and avatar URL in the
 * session before notifying an optional listener. Status 200 is success; any other status takes the
 * error from the mapped body, with a fixed fallback. A failed call reports failure with a null
 * user.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetProfileCompletedListener;
import com.briverel.gcprint.model.data.User;
import com.briverel.gcprint.model.responses.GetUserProfileResponseData;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MockGetUserProfileRequest extends MockBaseRequest<String, ResponseEntity<GetUserProfileResponseData>> {
    private final String TAG = MockGetUserProfileRequest.class.getSimpleName();
    private OnGetProfileCompletedListener listener;

    public MockGetUserProfileRequest(Context context, OnGetProfileCompletedListener listener) {
        super(context, context.getString(R.string.mock_endpoint_get_profile));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<GetUserProfileResponseData> doInBackground(String... params) {
        ResponseEntity<GetUserProfileResponseData> entity = null;
        try {
            // Any exception, such as an unreachable host or a body that fails to map, is logged
            // and yields null.
            entity = restTemplate.getForEntity(url, GetUserProfileResponseData.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall();
        return entity;
    }

    @Override
    protected void onPostExecute(ResponseEntity<GetUserProfileResponseData> responseEntity) {
        User user = null;
        if (responseEntity != null) {
            // The body is read once up front because both branches use it.
            GetUserProfileResponseData data = responseEntity.getBody();
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                requestSuccessFlag = true;
                user = new User();
                user.setId(data.getId());
                user.setName(data.getName());
                user.setAvatarUrl(data.getAvatarUrl());
                // The session values are written from the new User, so they match what the
                // listener receives.
                sessionManager.setUserAccountId(user.getId());
                sessionManager.setUserName(user.getName());
                sessionManager.setUserAvatarUrl(user.getAvatarUrl());
            } else {
                // The fallback applies when the body carries no error text.
                requestError = data.getError();
                if (requestError == null) {
                    requestError = "Error retrieving mock user account.";
                }
                Log.e(TAG, responseEntity.getStatusCode() + " error retrieving user account.");
            }
        }
        // The listener may be null; the session update above happens regardless.
        if (listener != null) {
            listener.onLoadProfileCompleted(requestSuccessFlag, user, requestError);
        }
    }
}
