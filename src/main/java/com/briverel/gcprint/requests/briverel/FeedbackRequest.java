/*
 * POSTs a user feedback message as a form field named "message", with the API token in a header.
 * Success needs a 200 reply. Otherwise, when there is a response, the error text is read from its
 * JSON body. The listener is always called and must be non-null.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnFeedbackRequestCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class FeedbackRequest extends BaseRequest<String, ResponseEntity<String>> {

    private final String TAG = FeedbackRequest.class.getSimpleName();

    private OnFeedbackRequestCompletedListener listener;
    private String token;
    private String message;

    public FeedbackRequest(Context context, OnFeedbackRequestCompletedListener listener, String message, String token) {
        super(context, context.getString(R.string.url_wish_msg));
        this.listener = listener;
        this.message = message;
        this.token = token;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... pushToken) {

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.USER_AGENT, USER_AGENT);
        headers.add(context.getString(R.string.header_api_token), token);

        // A MultiValueMap body with no content type set is written by the FormHttpMessageConverter
        // added in BaseRequest as form-encoded data.
        MultiValueMap<String, String> map= new LinkedMultiValueMap<>();
        map.add("message", message);

        HttpEntity<?> requestEntity = new HttpEntity<Object>(map, headers);

        ResponseEntity<String> response;
        try {
            // Any exception here makes response null, which onPostExecute treats as a failure.
            response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            response = null;
        }

        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> response) {

        // A null response and a non-200 status both fail, but only a non-null response has a body
        // to parse. With a null response, requestError stays null and the log shows "null".
        if (response == null || response.getStatusCode() != HttpStatus.OK) {
            if (response != null) {
                try {
                    BaseResponseData errorData = objectMapper.readValue(response.getBody(), BaseResponseData.class);
                    requestError = errorData.getError();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            Log.e(TAG, "Error sending user feedback: " + requestError);
        } else {
            requestSuccessFlag = true;
        }

        // Called on every path; a null listener would throw here.
        listener.onFeedbackRequestCompleted(requestSuccessFlag, requestError);
    }
}
