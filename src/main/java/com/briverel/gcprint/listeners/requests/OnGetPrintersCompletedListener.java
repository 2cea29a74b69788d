/*
 * Callback delivering a list of printers with a success flag, a message, a printer count and the
 * URL of the next page.
 */
package com.briverel.gcprint.listeners.requests;

import com.briverel.gcprint.model.data.Printer;

import java.util.ArrayList;

public interface OnGetPrintersCompletedListener {
    public void onLoadPrintersCompleted(boolean success, ArrayList<Printer> printers, String message,  int printerCount, String nextPagingPageUrl);
}
