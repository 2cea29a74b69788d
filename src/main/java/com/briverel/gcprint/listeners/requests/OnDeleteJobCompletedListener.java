/*
 * Callback reporting whether deleting a job succeeded, with a message.
 */
package com.briverel.gcprint.listeners.requests;

public interface OnDeleteJobCompletedListener {
    public void onDeleteJobCompleted(boolean success, String message);
}
