/*
 * Callback reporting whether pausing a job succeeded, with a message.
 */
package com.briverel.gcprint.listeners.requests;

public interface OnPauseJobCompletedListener {
    public void onPauseJobCompleted(boolean success, String message);

}
