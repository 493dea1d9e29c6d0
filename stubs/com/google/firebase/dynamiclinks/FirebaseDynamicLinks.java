// Stand-in for Firebase Dynamic Links (the served 18.0.0 needs Google Play services and a Firebase project, and fails
// here): links are built on the device; see DynamicLink.Builder.buildShortDynamicLink.
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    /**
     * Works with no FirebaseApp, unlike Firebase, which then throws.
     */
    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
