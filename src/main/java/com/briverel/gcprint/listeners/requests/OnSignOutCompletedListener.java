/*
 * Callback reporting whether signing out succeeded, with a message.
 */
package com.briverel.gcprint.listeners.requests;

public interface OnSignOutCompletedListener {
    public void onSignOutCompleted(boolean success, String message);
}
