// Stand-in for Firebase Authentication's UserInfo (not served here): one sign-in provider's view of a user.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getProviderId();

    Uri getPhotoUrl();
}
