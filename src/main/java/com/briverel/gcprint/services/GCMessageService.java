package com.briverel.gcprint.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.briverel.gcprint.listeners.requests.OnNotificationsRequestCompletedListener;
import com.briverel.gcprint.managers.SessionManager;
import com.briverel.gcprint.requests.briverel.NotificationsRequest;

/**
 * An <code>Android Service</code> that receives FCM push notifications and logs them. It also sends
 * the device token to the GCPrint API for storage when updated for a user.
 *
 */
public class GCMessageService extends FirebaseMessagingService implements OnNotificationsRequestCompletedListener {

    private static final String TAG = "GCMessageService";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Called when the FCM push token is updated.
     */
    @Override
    public void onNewToken(String token) {

        Log.d(TAG, "Refreshed token received.");

        SessionManager sessionManager = SessionManager.getInstance(getApplicationContext());

        // The push token is stored even when it cannot be sent, so it is still kept locally before
        // sign-in.
        sessionManager.setFCMPushToken(token);

        // Sending needs both the push token and an API token.
        if(token != null && sessionManager.getApiToken() != null) {
            //Send to the Web API
            new NotificationsRequest(this, this, token, sessionManager.getApiToken()).execute();
        }

    }

    /**
     * The outcome of the token upload is ignored; a failed upload is not retried here.
     */
    @Override
    public void onNotificationskRequestCompleted(boolean requestSuccessFlag, String requestError) {
    }
}
