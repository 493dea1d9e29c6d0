// Stand-in for Firebase Authentication's FirebaseUser (not served here): the signed-in user; see FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String displayName;
    private final String email;
    private final String providerId;
    private final Uri photoUrl;
    private final List<UserInfo> providerData;

    FirebaseUser(String uid, String displayName, String email, String providerId, Uri photoUrl,
            List<UserInfo> providerData) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.providerId = providerId;
        this.photoUrl = photoUrl;
        this.providerData = providerData;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    /** The profile photo the account was signed in with, if any. */
    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
