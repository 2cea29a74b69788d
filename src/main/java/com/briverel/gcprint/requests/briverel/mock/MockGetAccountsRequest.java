/*
 * Loads the mock list of accounts and hands the success flag, the accounts and any error to the
 * listener. On status 200 the body is read as a JSON array of Account; other statuses are parsed
 * as BaseResponseData for an error message with a fixed fallback. A failed call, which returns
 * null, reports failure with a null list and a null error.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetAccountsCompletedListener;
import com.briverel.gcprint.model.data.Account;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MockGetAccountsRequest extends MockBaseRequest<String, ResponseEntity<String>> {
    private final String TAG = MockGetAccountsRequest.class.getSimpleName();
    private OnGetAccountsCompletedListener listener;

    public MockGetAccountsRequest(Context context, OnGetAccountsCompletedListener listener) {
        super(context, context.getString(R.string.mock_endpoint_get_accounts));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... params) {
        ResponseEntity<String> entity = null;
        try {
            // The body is fetched as a raw String so that onPostExecute can choose how to parse it
            // by status.
            entity = restTemplate.getForEntity(url, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall();
        return entity;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> responseEntity) {
        ArrayList<Account> accounts = null;
        if (responseEntity != null) {
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                // Success is set after parsing, so a body that fails to parse reports failure.
                try {
                    Account[] accountsArray = objectMapper.readValue(responseEntity.getBody(), Account[].class);
                    requestSuccessFlag = true;
                    // An empty array still counts as success but passes a null list, not an empty
                    // one; for example, body [] gives success with accounts null.
                    if (accountsArray.length > 0) {
                        accounts = new ArrayList<>(Arrays.asList(accountsArray));
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } else {
                try {
                    BaseResponseData data = objectMapper.readValue(responseEntity.getBody(), BaseResponseData.class);
                    requestError = data.getError();
                    if (requestError == null) {
                        requestError = "Error retrieving mock list of accounts.";
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                Log.e(TAG, responseEntity.getStatusCode() + " error retrieving list of accounts.");
            }
        }
        // This call has no null check, so a listener is required; accounts stays null on every
        // failure path.
        listener.onLoadAccountsCompleted(requestSuccessFlag, accounts, requestError);
    }
}
