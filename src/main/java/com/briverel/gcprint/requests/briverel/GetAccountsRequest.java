/*
 * Fetches the account list for the API token with a GET. It keeps the body as a raw string so it
 * can parse it one of two ways by status. On 200 the body is read as an Account array, and success
 * is reported only if that parse works. On any other status it is read as an error object to get
 * the message. The listener is always called and gets a null list on failure.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetAccountsCompletedListener;
import com.briverel.gcprint.model.data.Account;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class GetAccountsRequest extends BaseRequest<String, ResponseEntity<String>> {

    private final String TAG = GetAccountsRequest.class.getSimpleName();
    private OnGetAccountsCompletedListener listener;
    private String token;

    public GetAccountsRequest(Context context, OnGetAccountsCompletedListener listener, String token) {
        super(context, context.getString(R.string.url_get_accounts));
        this.listener = listener;
        this.token = token;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... strings) {

        HttpHeaders headers = new HttpHeaders();
        // Content-Type is set to JSON even though the GET has no body.
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(HttpHeaders.USER_AGENT, USER_AGENT);
        headers.add(context.getString(R.string.header_api_token), this.token);

        HttpEntity<?> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<String> response = null;
        try {
            // Asking for String rather than a typed class leaves onPostExecute free to choose how
            // to parse the body after checking the status.
            response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> response) {

        ArrayList<Account> accountsList = null;

        if (response != null) {
            // Success is set after parsing, so a body that fails to parse reports failure.
            if (response.getStatusCode() == HttpStatus.OK) {
                try {
                    Account[] accountsArray = objectMapper.readValue(response.getBody(), Account[].class);
                    requestSuccessFlag = true;
                    // An empty array still counts as success but leaves the list null. For example
                    // "[]" gives (true, null, null), so the listener must handle a null list on
                    // success.
                    if (accountsArray.length > 0) accountsList = new ArrayList<>(Arrays.asList(accountsArray));
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } else {
                try {
                    // If this parse fails, requestError stays null and only the status code is
                    // logged below.
                    BaseResponseData errorData = objectMapper.readValue(response.getBody(), BaseResponseData.class);
                    requestError = errorData.getError();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                Log.e(TAG, response.getStatusCode() + " error retrieving list of accounts.");
            }
        }

        // Not null-checked; the listener must be set.
        listener.onLoadAccountsCompleted(requestSuccessFlag, accountsList, requestError);
    }
}
