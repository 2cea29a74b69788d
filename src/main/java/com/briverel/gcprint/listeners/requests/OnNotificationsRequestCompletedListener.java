/*
 * Callback reporting whether a notifications request succeeded, with an error message.
 */
package com.briverel.gcprint.listeners.requests;

public interface OnNotificationsRequestCompletedListener {
    public void onNotificationskRequestCompleted(boolean success, String errorMessage);
}
