/*
 * Callback delivering a success flag and the response data of a printer details request.
 */
package com.briverel.gcprint.listeners.requests;

import com.briverel.gcprint.model.responses.GetPrinterDetailsResponseData;

public interface OnGetPrinterDetailsListener {
    public void onGetPrinterDetailsCompleted(boolean success, GetPrinterDetailsResponseData printerDetails);
}
