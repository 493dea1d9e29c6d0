// Stand-in for FirebaseUI Auth's sign-in screen (not served here; see AuthUI). It shows nothing and finishes at once:
// RESULT_OK with an IdpResponse when a test has signed a user in (FirebaseAuth.signInForTest), else RESULT_CANCELED
// with no response, as when the user backs out.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            setResult(RESULT_OK, result.putExtra(IdpResponse.EXTRA, true));
        } else {
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
