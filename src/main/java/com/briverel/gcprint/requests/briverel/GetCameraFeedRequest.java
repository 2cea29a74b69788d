/*
 * Downloads a printer's camera image, with account and printer ids filled into a URL template. On
 * 200 it decodes the body into a Bitmap and reads the ETag and Cache-Control response headers. It
 * passes the bitmap, the ETag and the max-age seconds to the listener. A non-200 status gives a
 * fixed error message. A failed call gives a null response, reported as failure with no message.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetCameraFeedCompletedListener;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class GetCameraFeedRequest extends BaseRequest<String, ResponseEntity<Resource>> {

    private final String TAG = GetCameraFeedRequest.class.getSimpleName();
    /**
     * Captures the digits after "max-age="; compiled once and shared by all instances.
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");
    private String accountId;
    private String printerId;
    private OnGetCameraFeedCompletedListener listener;
    private String token;
    private String eTag;

    public GetCameraFeedRequest(Context context, OnGetCameraFeedCompletedListener listener, long accountId, String printerId, String token) {
        super(context, context.getString(R.string.url_get_camera_feed)
                .replace(":accountId", Long.toString(accountId))
                .replace(":printerId", printerId));
        this.listener = listener;
        this.token = token;
        this.accountId = Long.toString(accountId);
        this.printerId = printerId;
    }

    @Override
    protected ResponseEntity<Resource> doInBackground(String... strings) {

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.USER_AGENT, USER_AGENT);
        headers.add(context.getString(R.string.header_api_token), this.token);
        // When the field holds a value, it is sent back as an ETag request header.
        if (this.eTag != null) {
            headers.add("ETag", this.eTag);
        }

        HttpEntity<?> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<Resource> response = null;
        try {
            // Requesting Resource.class routes the body through the ResourceHttpMessageConverter
            // set up in BaseRequest.
            response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, Resource.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        logCall(response);

        return response;
    }

    @Override
    protected void onPostExecute(ResponseEntity<Resource> response) {

        Bitmap bmp = null;
        // This local shadows the field, so the ETag from this response goes only to the listener
        // and is not stored on the request.
        String eTag = null;
        String cacheControl = null;

        if (response != null) {
            if (response.getStatusCode() == HttpStatus.OK) {
                // Set before decoding, so an IOException while reading still reports success, with
                // a null bitmap and null headers.
                requestSuccessFlag = true;

                try {
                    // getFirst gives null for a missing header.
                    bmp = BitmapFactory.decodeStream(response.getBody().getInputStream());
                    eTag = response.getHeaders().getFirst("ETag");
                    cacheControl = response.getHeaders().getFirst("Cache-Control");
                } catch (IOException e) {
                    Log.e(TAG, "Error retrieving camera feed at " + url);
                }
            } else {
                // A null response skips both branches, leaving success false and the error null.
                requestError = "Failed to load printer image.";
            }
        }

        // With no Cache-Control header, maxAgeSeconds receives null and passes null on.
        listener.onGetCameraFeedRetrieved(requestSuccessFlag, (eTag != null) ? eTag : null,
                maxAgeSeconds(cacheControl), bmp, requestError);
    }

    /**
     * Only the max-age directive of a Cache-Control value is read, e.g. "max-age=5,
     * must-revalidate" gives 5; a missing header or one without it gives null.
     */
    public static Integer maxAgeSeconds(String cacheControl) {
        // A null header becomes "" so the matcher always has input. find() takes the first match
        // anywhere, e.g. "public, max-age=30" gives 30.
        Matcher matcher = MAX_AGE.matcher(cacheControl != null ? cacheControl : "");
        // Digits beyond the int range, above 2147483647, make parseInt throw
        // NumberFormatException.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : null;
    }
}
