/*
 * Callback reporting only whether a ping succeeded, with no message or payload.
 */
package com.briverel.gcprint.listeners.requests;

public interface OnPingCompletedListener {
    void onPingCompletedListener(boolean success);
}
