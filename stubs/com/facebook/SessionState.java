// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here).
package com.facebook;

public enum SessionState {
    /**
     * Only three of the SDK's seven states.
     */
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }
}
