/*
 * Callback delivering the loaded User with a success flag and a message.
 */
package com.briverel.gcprint.listeners.requests;

import com.briverel.gcprint.model.data.User;

public interface OnGetProfileCompletedListener {
    public void onLoadProfileCompleted(boolean success, User user, String message);
}
