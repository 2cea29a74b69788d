/*
 * Shows a single image in a bare ImageView, chosen by the type int in the fragment arguments. The
 * stock-printer and tray-preview types load the drawable_url image through GetImageRequest. The
 * camera-feed type starts GetCameraFeedRequest for printerId and also listens for FEED_IMG local
 * broadcasts, keeping only images whose eTag matches printerId. Every result reaches the screen
 * through getImageView, which is null when no view exists, so the callbacks check it. The camera
 * receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package com.briverel.gcprint.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briverel.gcprint.activities.TrayPreviewActivity;
import com.briverel.gcprint.listeners.requests.OnGetCameraFeedCompletedListener;
import com.briverel.gcprint.listeners.requests.OnGetImageCompletedListener;
import com.briverel.gcprint.managers.SessionManager;
import com.briverel.gcprint.requests.briverel.GetCameraFeedRequest;
import com.briverel.gcprint.requests.briverel.GetImageRequest;

public class ImageFragment extends Fragment implements OnGetCameraFeedCompletedListener {

    /**
     * Values stored under IMAGEFRAGMENT_TYPE_KEY. A missing key reads as 0, which matches none of
     * them, so no image is requested and the view stays empty.
     */
    public final static int IMAGEFRAGMENT_TYPE_STOCK_PRINTER = 1;
    public final static int IMAGEFRAGMENT_TYPE_CAMERA_FEED = 2;
    public final static int IMAGEFRAGMENT_TYPE_TRAY_PREVIEW = 3;
    public final static String IMAGEFRAGMENT_TYPE_KEY = "imageFragmentType";

    /**
     * Set in onCreateView; the receiver compares each broadcast's eTag with it.
     */
    private String printerId;
    private CameraFeedResponseReceiver cameraReceiver;

    /**
     * A tap on a tray preview opens TrayPreviewActivity and passes the same drawable_url value
     * under the image_url key.
     */
    private View.OnClickListener onTrayPreviewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String imageUrlString = getArguments().getString("drawable_url");

            Intent intent = new Intent(getActivity(), TrayPreviewActivity.class);
            intent.putExtra("image_url", imageUrlString);
            ImageFragment.this.startActivity(intent);
        }
    };

    public ImageFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created, so getImageView returns null and the loading
        // callbacks skip drawing.
        if (container == null) {
            return null;
        }

        // This ImageView is the whole fragment view, which is why getImageView can cast getView()
        // to it.
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        printerId = getArguments().getString("printerId");
        int imageFragmentType = getArguments().getInt(IMAGEFRAGMENT_TYPE_KEY);

        String apiToken = SessionManager.getInstance(getContext()).getApiToken();

        // Camera images arrive both through this request's callback and through FEED_IMG
        // broadcasts handled by CameraFeedResponseReceiver.
        if (imageFragmentType == IMAGEFRAGMENT_TYPE_CAMERA_FEED) {
            Long accountId = SessionManager.getInstance(getContext()).getCompanyAccountId();
            GetCameraFeedRequest request = new GetCameraFeedRequest(getContext(), this, accountId, printerId, apiToken);
            request.execute();

            cameraReceiver = new CameraFeedResponseReceiver();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(cameraReceiver, new IntentFilter("com.briverel.gcprint.FEED_IMG"));
        } else {
            String imageUrl = getArguments().getString("drawable_url");

            if (imageFragmentType == IMAGEFRAGMENT_TYPE_TRAY_PREVIEW) {
                new GetImageRequest(getContext(), imageUrl, getImageCompleteListener).execute();
                imageView.setOnClickListener(onTrayPreviewClick);
            } else if (imageFragmentType == IMAGEFRAGMENT_TYPE_STOCK_PRINTER) {
                new GetImageRequest(getContext(), imageUrl, getImageCompleteListener).execute();
            }
        }

        return imageView;
    }

    OnGetImageCompletedListener getImageCompleteListener = new OnGetImageCompletedListener() {
        @Override
        public void onGetImageCompleted(GetImageRequest request, boolean success, Bitmap bitmap, String error) {
            // Failures are ignored, so the view keeps whatever image it had.
            if (success) {
                if (getImageView() != null && bitmap != null) {
                    getImageView().setImageBitmap(bitmap);
                }
            }
        }
    };

    @Override
    public void onGetCameraFeedRetrieved(boolean success, String eTag, Integer skipFrames, Bitmap latestImage, String errorString) {
        if (success && getImageView() != null) {
            getImageView().setImageBitmap(latestImage);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the camera-feed type registers a receiver, so the other types skip unregistering.
        if (cameraReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(cameraReceiver);
        }
    }

    public ImageView getImageView() { return (ImageView) getView(); }

    public class CameraFeedResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String eTag = intent.getStringExtra("eTag");
            final Bitmap latestImage = (Bitmap) intent.getParcelableExtra("latestImage");
            String imageError = intent.getStringExtra("imageError");

            // Local broadcasts reach every registered fragment, so a frame carrying another
            // printer's eTag is ignored here.
            boolean success = eTag != null && eTag.equals(printerId) && latestImage != null;

            if (success) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getImageView().setImageBitmap(latestImage);
                    }
                });
            } else if (printerId.equals(eTag)) {
                // A frame for this printer that has no image clears the current picture.
                getImageView().setImageBitmap(null);
            }
        }
    }
}
