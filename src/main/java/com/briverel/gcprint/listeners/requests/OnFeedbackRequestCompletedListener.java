/*
 * Callback reporting whether a feedback request succeeded, with a message.
 */
package com.briverel.gcprint.listeners.requests;

public interface OnFeedbackRequestCompletedListener {
    void onFeedbackRequestCompleted(boolean success, String message);
}
