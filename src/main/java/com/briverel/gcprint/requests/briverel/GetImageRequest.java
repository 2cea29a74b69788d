/*
 * Downloads an image from a given URL, absolute or relative to the server base, and decodes it
 * into a Bitmap. The token comes from the session, not from the caller. The request passes itself
 * to the listener along with the success flag, the bitmap and any error.
 */
package com.briverel.gcprint.requests.briverel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.briverel.gcprint.R;
import com.briverel.gcprint.listeners.requests.OnGetImageCompletedListener;
import com.briverel.gcprint.managers.SessionManager;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class GetImageRequest extends BaseRequest<String, ResponseEntity<Resource>> {

    private final String TAG = GetImageRequest.class.getSimpleName();

    private OnGetImageCompletedListener listener;
    private String token;

    public GetImageRequest(Context context, String url, OnGetImageCompletedListener listener) {
        super(context, url);
        this.listener = listener;
        // The token is read once here, so a later change to the session token does not affect this
        // request.
        this.token = SessionManager.getInstance(context).getApiToken();
    }

    @Override
    protected ResponseEntity<Resource> doInBackground(String... strings) {

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.USER_AGENT, USER_AGENT);
        // Without a session token the header is left out entirely and the GET is sent with only
        // the User-Agent.
        if (this.token != null) headers.add(context.getString(R.string.header_api_token), this.token);

        HttpEntity<?> requestEntity = new HttpEntity<>(null, headers);

        ResponseEntity<Resource> response = null;
        try {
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

        if (response != null) {
            if (response.getStatusCode() == HttpStatus.OK) {
                try {
                    // Success is set after reading, so a stream that fails to read is a failure;
                    // decodeStream returns null for data it cannot decode.
                    bmp = BitmapFactory.decodeStream(response.getBody().getInputStream());
                    requestSuccessFlag = true;
                } catch (IOException e) {
                    Log.e(TAG, "Error retrieving image at " + url);
                }
            } else {
                // A null response skips both branches, giving failure with a null error.
                requestError = "Image retrieval error.";
                Log.e(TAG, "Error retrieving image at " + url);
            }
        }

        // Passes this instance as the first argument and is always called, so the listener must be
        // non-null.
        listener.onGetImageCompleted(this, requestSuccessFlag, bmp, requestError);
    }
}
