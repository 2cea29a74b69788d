/*
 * Callback delivering the result of loading accounts: a success flag, the accounts and a message.
 */
package com.briverel.gcprint.listeners.requests;

import com.briverel.gcprint.model.data.Account;

import java.util.ArrayList;

public interface OnGetAccountsCompletedListener {
    public void onLoadAccountsCompleted(boolean success, ArrayList<Account> accounts, String message);
}
