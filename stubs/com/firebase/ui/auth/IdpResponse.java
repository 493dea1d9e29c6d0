// Stand-in for FirebaseUI Auth's IdpResponse (not served here): the result of the stand-in sign-in screen, which
// never fails, so getError() is always null.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA = "com.firebase.ui.auth.IdpResponse";

    private IdpResponse() {
    }

    /** Null when the screen came back without a response (the user backed out). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        // Carries none of the sign-in details FirebaseUI reads from the intent.
        return resultIntent != null && resultIntent.hasExtra(EXTRA) ? new IdpResponse() : null;
    }

    public FirebaseUiException getError() {
        return null;
    }
}
