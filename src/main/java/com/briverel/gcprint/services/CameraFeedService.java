/*
 * Polls a printer's camera feed on the service's worker thread and rebroadcasts each result
 * locally under FEED_IMG_ACTION. onHandleIntent loops: it starts one feed request, real or mock as
 * chosen from settings on each call, then sleeps for pollingInterval. Each request reports back
 * through onGetCameraFeedRetrieved. The first successful answer fixes the ETag and polling
 * interval for the rest of the run, and a failed answer is broadcast and stops the service. The
 * loop runs until onDestroy clears isRetrievingImages or an exception escapes.
 */
package com.briverel.gcprint.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briverel.gcprint.listeners.requests.OnGetCameraFeedCompletedListener;
import com.briverel.gcprint.managers.SessionManager;
import com.briverel.gcprint.managers.SettingsManager;
import com.briverel.gcprint.requests.briverel.GetCameraFeedRequest;
import com.briverel.gcprint.requests.briverel.mock.MockGetCameraFeedRequest;

public class CameraFeedService extends IntentService implements OnGetCameraFeedCompletedListener {

    private static final String TAG = CameraFeedService.class.getSimpleName();

    private final static int DEFAULT_POLLING_INTERVAL_MS = 1000;

    public static final String FEED_IMG_ACTION = "com.briverel.gcprint.FEED_IMG";

    public static final String LATEST_IMAGE_KEY = "latestImage";
    public static final String ERROR_KEY = "imageError";
    public static final String ETAG_KEY = "eTag";
    public static final String PRINTER_KEY = "printerId";

    /**
     * eTag is set from the first successful response only, then sent with every later image.
     */
    private String eTag = null, printerId;

    private Long accountId;

    /**
     * Milliseconds between request starts; it is written by the callback and read by the polling
     * loop.
     */
    private volatile Integer pollingInterval = DEFAULT_POLLING_INTERVAL_MS;

    /**
     * onDestroy clears this flag to stop the polling loop, which runs on the service worker
     * thread; volatile, so that thread sees the change.
     */
    private volatile Boolean isRetrievingImages = true, isFirstImage = true;

    private Bitmap currentImage = null;

    private SessionManager sessionManager;
    private SettingsManager settingsManager;

    private LocalBroadcastManager broadcaster;

    public CameraFeedService() {
        super("CameraFeedService");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        isRetrievingImages = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        sessionManager = SessionManager.getInstance(getApplicationContext());
        settingsManager = SettingsManager.getInstance(getApplicationContext());
        // Here, not in the constructor, where the service has no context yet.
        broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());

        accountId = SessionManager.getInstance(getApplicationContext()).getCompanyAccountId();
        printerId = intent.getStringExtra(PRINTER_KEY);

        // Without an account or a non-empty printer id, the intent is handled without any polling.
        if(accountId != null && printerId != null && !printerId.isEmpty()) {

            try {

                while(isRetrievingImages) {
                    requestImage();
                    // Requests run asynchronously, so this sleep spaces out their starts, not
                    // their completions. An interruption here ends the loop through the catch
                    // below.
                    Thread.sleep(pollingInterval);
                }

            } catch (Exception e) {
                Log.e(TAG, "Problem retrieving the camera feed: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void onGetCameraFeedRetrieved(boolean requestSuccessFlag, String imageEtag, Integer imagePollingInterval,
                                         Bitmap image, String imageError) {

        Intent intent;

        if (requestSuccessFlag) {

            if(isFirstImage){
                if(imageEtag != null) {
                    // Keeps only the part before the first slash, e.g. "abc/42" becomes "abc".
                    eTag = imageEtag.contains("/") ? imageEtag.split("/")[0] : imageEtag;
                }
                // The server interval is in seconds, so 5 becomes 5000 ms; a missing value keeps
                // 1000 ms.
                pollingInterval = imagePollingInterval != null ? imagePollingInterval * 1000 : DEFAULT_POLLING_INTERVAL_MS;
                isFirstImage = false;
            }

            currentImage = image;

            intent = new Intent(FEED_IMG_ACTION);
            intent.putExtra(LATEST_IMAGE_KEY, image);
            intent.putExtra(ETAG_KEY, eTag);
            intent.putExtra(ERROR_KEY, imageError);
            broadcaster.sendBroadcast(intent);

        }else{

            intent = new Intent(FEED_IMG_ACTION);
            intent.putExtra(ETAG_KEY, imageEtag);
            intent.putExtra(ERROR_KEY, imageError);
            broadcaster.sendBroadcast(intent);

            // Ends the feed on the first failure; onDestroy then clears the loop flag.
            stopSelf();

        }
    }

    private void requestImage() {

        // The mock is used only when debug settings and the camera-feed mock switch are both on.
        if(settingsManager.getDebugSettingsEnabled() && settingsManager.getMockEndpointGetPrinterDetailsCameraFeedEnabled()) {
            new MockGetCameraFeedRequest(getApplicationContext(), this).execute();
        }else{
            new GetCameraFeedRequest(getApplicationContext(), this, accountId, printerId,  sessionManager.getApiToken()).execute();
        }
    }
}
