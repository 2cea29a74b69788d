/*
 * Registers this device for push notifications by POSTing the device value together with a fixed
 * service name of FCM, authenticated by the API token header. doInBackground returns the response,
 * or null if the exchange threw. onPostExecute maps null to a failure with a message naming the
 * URL, maps 200 to success, and for any other status parses the error text out of the raw string
 * body with objectMapper. The listener is then called unconditionally with the flag and the
 * message.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnNotificationsRequestCompletedListener;
import com.briverel.gcprint.model.responses.BaseResponseData;

import java.io.IOException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class NotificationsRequest extends BaseRequest<String, ResponseEntity<String>> {
    private final String TAG = NotificationsRequest.class.getSimpleName();

    private OnNotificationsRequestCompletedListener listener;
    private String device;
    private String token;

    public NotificationsRequest(Context context, OnNotificationsRequestCompletedListener listener, String device, String token) {
        super(context, context.getString(R.string.url_notifications));

        this.listener = listener;
        this.device = device;
        this.token = token;
    }

    @Override
    protected ResponseEntity<String> doInBackground(String... args) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set(HttpHeaders.USER_AGENT, "GCPrintAndroid/2.0");
        httpHeaders.add(context.getString(R.string.header_api_token), token);

        // LinkedMultiValueMap keeps insertion order, so device is added before service; the map
        // becomes the request body and the RestTemplate's message converters decide how it is
        // encoded.
        MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<String, Object>();
        multiValueMap.add("device", device);
        multiValueMap.add("service", "FCM");

        ResponseEntity<String> response = null;
        HttpEntity<?> entity = new HttpEntity<Object>(multiValueMap, httpHeaders);

        try {
            response = restTemplate.exchange(url, HttpMethod.POST, entity, String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<String> response) {
        // A null response sets the flag to false explicitly and builds a message containing the
        // URL, so the listener always gets a reason in this case.
        if (response == null) {
            requestSuccessFlag = false;
            requestError = "Unimplemented method or unknown error at " + url;
        } else {
            if (response.getStatusCode() == HttpStatus.OK) {
                requestSuccessFlag = true;
            } else {
                BaseResponseData error;
                try {
                    // The response type is a plain String, so the error JSON is parsed by hand
                    // here; when parsing fails, the exception message becomes the error instead.
                    error = objectMapper.readValue(response.getBody(), BaseResponseData.class);
                    requestError = error.getError();
                } catch (IOException e) {
                    requestError = e.getMessage();
                    Log.e(TAG, e.getMessage(), e);
                }
                Log.e(TAG, "Error sending device token to /notifications/: " + requestError);
            }
        }

        // There is no null check here, so a listener must be supplied to the constructor.
        listener.onNotificationskRequestCompleted(requestSuccessFlag, requestError);
    }
}
