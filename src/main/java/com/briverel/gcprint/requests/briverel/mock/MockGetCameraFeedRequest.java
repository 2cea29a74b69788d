package com.briverel.gcprint.requests.briverel.mock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetCameraFeedCompletedListener;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Fetches one camera image as a raw Resource, along with its ETag and max-age caching headers.
 */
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
                    requestSuccessFlag = true;
                    // A body that is not a decodable image gives a null bitmap while the request
                    // still counts as successful.
                    image = BitmapFactory.decodeStream(responseEntity.getBody().getInputStream());
                    // Both header lookups assume the header is present; get() returns null when it
                    // is missing.
                    cameraFeedEtag = responseEntity.getHeaders().get("ETag").get(0);
                    cameraFeedCacheControl = responseEntity.getHeaders().get("Cache-Control").get(0);

                } catch (IOException e) {
                    Log.e(TAG, "Error retrieving camera feed at " + url);
                }
            } else {
                requestError = "Failed to load printer image.";
            }
        }

        if (cameraFeedCacheControl != null) {
            // Takes the text after the first '=', e.g. "max-age=30" gives 30; a value with more
            // directives or no '=' does not parse.
            maxAge = Integer.parseInt(cameraFeedCacheControl.split("=")[1]);
        }

        listener.onGetCameraFeedRetrieved(requestSuccessFlag, cameraFeedEtag, maxAge, image, requestError);
    }
}
