/*
 * Callback reporting whether pausing a printer succeeded, with a message.
 */
package com.briverel.gcprint.listeners.requests;

public interface OnPausePrinterCompletedListener {
    public void onPausePrinterCompleted(boolean success, String message);
}
