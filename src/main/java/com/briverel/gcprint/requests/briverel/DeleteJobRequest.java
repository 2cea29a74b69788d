/*
 * Sends a DELETE for one job on one printer, with the account, printer and job ids filled into a
 * URL template and the API token in a header. Only a 200 response counts as success. For any other
 * status it tries to read an error message from the JSON body, falling back to a message naming
 * the job and printer. An exception during the call leaves a null response, reported as failure
 * with a null error. The listener is optional.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnDeleteJobCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class DeleteJobRequest extends BaseRequest<String, ResponseEntity<String>> {

    private final String TAG = DeleteJobRequest.class.getSimpleName();
    private String accountId;
    private String printerId;
    private String jobId;
    private OnDeleteJobCompletedListener listener;
    private String token;

    public DeleteJobRequest(Context context, OnDeleteJobCompletedListener listener, long accountId, String printerId, String jobId, String token) {
        // Each placeholder in the template is swapped for its value, e.g. accountId 42 turns
        // ":accountId" into "42". printerId and jobId must be non-null, since String.replace does
        // not accept null.
        super(context, context.getString(R.string.url_delete_job)
                .replace(":accountId", Long.toString(accountId))
                .replace(":printerId", printerId)
                .replace(":jobId", jobId));
        this.accountId = Long.toString(accountId);
        this.printerId = printerId;
        this.jobId = jobId;
        this.listener = listener;
        this.token = token;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... params) {

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.USER_AGENT, USER_AGENT);
        headers.add(context.getString(R.string.header_api_token), this.token);

        // The DELETE carries headers only, with no body.
        HttpEntity<?> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<String> response = null;
        try {
            // Any exception, from the network, a timeout or the error handler, is caught here and
            // leaves response null.
            response = restTemplate.exchange(url, HttpMethod.DELETE, requestEntity, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> response) {

        if (response != null) {
            // Exactly 200 is required, so a 204 No Content reply goes down the error branch.
            if (response.getStatusCode() == HttpStatus.OK) {
                requestSuccessFlag = true;
            } else {
                try {
                    // If the body does not parse, requestError stays null and the fallback on the
                    // next line is skipped. The fallback applies only when the body parses but has
                    // no error field.
                    BaseResponseData errorData = objectMapper.readValue(response.getBody(), BaseResponseData.class);
                    requestError = errorData.getError();
                    if (requestError == null) requestError = "Unable to delete job " + jobId + " for printer " + printerId;
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                Log.e(TAG, "Problem deleting job " + requestError);
            }
        }

        // With a null response the listener gets (false, null).
        if (listener != null) listener.onDeleteJobCompleted(requestSuccessFlag, requestError);
    }
}
