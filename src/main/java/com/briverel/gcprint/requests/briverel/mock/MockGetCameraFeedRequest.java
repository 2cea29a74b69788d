/*
 * Fetches the mock printer camera image as a raw Resource, decodes it into a Bitmap and passes it
 * to the listener with its ETag and a max-age derived from Cache-Control. Status 200 is success;
 * other statuses set a fixed error message. A failed call that returns null reports failure with
 * no image. The max-age rule is shared with GetCameraFeedRequest.
 */
package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetCameraFeedCompletedListener;
import com.briverel.gcprint.requests.briverel.GetCameraFeedRequest;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class MockGetCameraFeedRequest extends MockBaseRequest<String, ResponseEntity<Resource>> {
    private final String TAG = MockGetCameraFeedRequest.class.getSimpleName();
    private OnGetCameraFeedCompletedListener listener;

    public MockGetCameraFeedRequest(Context context, OnGetCameraFeedCompletedListener listener) {
        super(context, context.getString(R.string.mock_endpoint_get_printer_camera));
        this.listener = listener;
    }

    @Override
    protected ResponseEntity<Resource> doInBackground(String... params) {
        ResponseEntity<Resource> entity = null;
        try {
            // Reading as Resource keeps the body as raw bytes instead of sending it through the
            // JSON converter.
            entity = restTemplate.getForEntity(url, Resource.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        logCall();
        return entity;
    }

    @Override
    protected void onPostExecute(ResponseEntity<Resource> responseEntity) {
        Bitmap image = null;
        String cameraFeedEtag = null;
        String cameraFeedCacheControl = null;
        Integer maxAge = null;
        if (responseEntity != null) {
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                try {
                    // The flag is set before decoding, so a stream read that throws still reports
                    // success, with whatever was read before the exception; decodeStream itself
                    // returns null for data it cannot decode.
                    requestSuccessFlag = true;
                    image = BitmapFactory.decodeStream(responseEntity.getBody().getInputStream());
                    // getFirst gives null for a missing header.
                    cameraFeedEtag = responseEntity.getHeaders().getFirst("ETag");
                    cameraFeedCacheControl = responseEntity.getHeaders().getFirst("Cache-Control");

                } catch (IOException e) {
                    Log.e(TAG, "Error retrieving camera feed at " + url);
                }
            } else {
                requestError = "Failed to load printer image.";
            }
        }

        // The same max-age rule as the real request.
        maxAge = GetCameraFeedRequest.maxAgeSeconds(cameraFeedCacheControl);

        // Every path reaches the listener; on failure the ETag passed on is null and max-age is
        // derived from a null Cache-Control.
        listener.onGetCameraFeedRetrieved(requestSuccessFlag, cameraFeedEtag, maxAge, image, requestError);
    }
}
