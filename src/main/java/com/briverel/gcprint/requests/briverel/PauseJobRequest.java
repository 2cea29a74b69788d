/*
 * Pauses one print job by POSTing an empty body to a URL built from the account, printer and job
 * ids, authenticated by the API token. The constructor fills in the URL template; doInBackground
 * sends the request and returns the response, or null on an exception. onPostExecute reports
 * success only on an exact 200. Otherwise it takes the error text from the JSON body, falling back
 * to a message that names the job and printer, and hands the flag and message to the listener if
 * one is set.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnPauseJobCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class PauseJobRequest extends BaseRequest<String, ResponseEntity<String>> {
    private final String TAG = PauseJobRequest.class.getSimpleName();

    private OnPauseJobCompletedListener listener;
    private String accountId;
    private String printerId;
    private String jobId;
    private String token;

    public PauseJobRequest(Context context, OnPauseJobCompletedListener listener, long accountId, String printerId, String jobId, String token) {
        // String.replace swaps every occurrence of each placeholder; for example, with accountId
        // 42 each ":accountId" becomes "42". A null printerId or jobId makes replace throw a
        // NullPointerException.
        super(context, context.getString(R.string.url_pause_job).replace(":accountId", Long.toString(accountId))
                .replace(":printerId", printerId).replace(":jobId", jobId));

        this.accountId = Long.toString(accountId);
        this.printerId = printerId;
        this.jobId = jobId;
        this.listener = listener;
        this.token = token;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... args) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set(HttpHeaders.USER_AGENT, "GCPrintAndroid/2.0");
        httpHeaders.add(context.getString(R.string.header_api_token), token);

        ResponseEntity<String> response = null;
        // The pause is signalled by the URL alone, so the entity carries only headers.
        HttpEntity<?> entity = new HttpEntity<Object>(null, httpHeaders);

        try {
            // Any exception from the exchange is caught and logged, so onPostExecute sees null.
            response = restTemplate.exchange(url, HttpMethod.POST, entity, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> response) {
        if (response != null) {
            if (response.getStatusCode() == HttpStatus.OK) {
                requestSuccessFlag = true;
            } else {
                BaseResponseData error;
                try {
                    error = objectMapper.readValue(response.getBody(), BaseResponseData.class);
                    requestError = error.getError();
                    // This covers a body that parses but has no error field.
                    if (requestError == null) {
                        requestError = "Unable to pause job " + jobId + " for printer " + printerId;
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                Log.e(TAG, "Problem pausing job " + requestError);
            }
        }

        // A null response skips all branches, leaving the flag and error as they were before the
        // callback.
        if (listener != null)
            listener.onPauseJobCompleted(requestSuccessFlag, requestError);
    }
}
