/*
 * Pairs each request error constant with the status string kept for it; getStatus returns null for
 * an error that has no entry.
 */
package com.briverel.gcprint.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum RequestError {
    NoAgentsConnectedToAccount;

    private static Map<RequestError, String> statusMap = new HashMap<>();

    static {
        statusMap.put(RequestError.NoAgentsConnectedToAccount, "NO_AGENTS_CONNECTED_TO_ACCOUNT");
    }

    public static String getStatus(RequestError error) {
        return statusMap.get(error);
    }
}
