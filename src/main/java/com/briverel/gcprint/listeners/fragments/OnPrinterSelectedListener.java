/*
 * Callback contract that hands over a list of printers together with the index of the chosen one.
 */
package com.briverel.gcprint.listeners.fragments;

import com.briverel.gcprint.model.data.Printer;

import java.util.ArrayList;

public interface OnPrinterSelectedListener {
    public void printerSelected(ArrayList<Printer> printers, int printerIndex);
}
