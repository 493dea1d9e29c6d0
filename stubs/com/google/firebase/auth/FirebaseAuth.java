// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here). A sign-in service is
// not rebuilt: no user is signed in, and the stand-in sign-in screen (com.firebase.ui.auth.SignInActivity) comes back
// cancelled, unless a test signs a user in with signInForTest.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.firebase.standin.ProcessState;
import java.util.Collections;

public class FirebaseAuth {
    private static final ProcessState<FirebaseAuth> INSTANCE = new ProcessState<>(FirebaseAuth::new);

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE.get();
    }

    public synchronized FirebaseUser getCurrentUser() {
        // Null unless signInForTest ran; nothing else signs a user in.
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Test-only: signs in a user of the e-mail provider. Nothing in the app calls it. */
    public static FirebaseUser signInForTest(String uid, String displayName, String email) {
        return signInForTest(uid, displayName, email, null);
    }

    /** Test-only: as above, for an account with a profile photo. */
    public static FirebaseUser signInForTest(String uid, String displayName, String email, Uri photoUrl) {
        FirebaseUser emailAccount = new FirebaseUser(uid, displayName, email, "password", photoUrl,
                Collections.emptyList());
        FirebaseAuth auth = getInstance();
        synchronized (auth) {
            auth.currentUser = new FirebaseUser(uid, displayName, email, "firebase", photoUrl,
                    Collections.singletonList(emailAccount));
            return auth.currentUser;
        }
    }
}
