/*
 * Callback delivering an image Bitmap with the GetImageRequest that produced it, so one listener
 * can serve several requests.
 */
package com.briverel.gcprint.listeners.requests;

import android.graphics.Bitmap;

import com.briverel.gcprint.requests.briverel.GetImageRequest;

public interface OnGetImageCompletedListener {
    public void onGetImageCompleted(GetImageRequest source, boolean success, Bitmap imageBitmap, String message);
}
