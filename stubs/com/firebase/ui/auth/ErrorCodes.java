// Stand-in for FirebaseUI Auth's ErrorCodes (not served here): the codes of FirebaseUiException.
package com.firebase.ui.auth;

public final class ErrorCodes {
    /**
     * Only this code is defined here; FirebaseUI's ErrorCodes has more.
     */
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
