// Stand-in for FirebaseUI Auth's FirebaseUiException (not served here): a sign-in failure and its ErrorCodes value.
// The stand-in sign-in screen never fails, so none is made.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    FirebaseUiException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
