/*
 * Callback delivering a camera image as a Bitmap with its camera index, printer name, success flag
 * and message.
 */
package com.briverel.gcprint.listeners.requests;

import android.graphics.Bitmap;

public interface OnGetCameraFeedCompletedListener {
    public void onGetCameraFeedRetrieved(boolean success, String message, Integer cameraIndex, Bitmap imageBitmap, String printerName);
}
