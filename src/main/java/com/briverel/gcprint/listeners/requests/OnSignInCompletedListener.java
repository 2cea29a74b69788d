/*
 * Callback reporting a sign-in result with a Spring HttpStatus code and a message.
 */
package com.briverel.gcprint.listeners.requests;

import org.springframework.http.HttpStatus;

public interface OnSignInCompletedListener {
    public void onSignInCompleted(boolean success, HttpStatus statusCode, String message);
}
