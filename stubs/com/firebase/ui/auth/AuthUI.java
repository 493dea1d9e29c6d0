// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth needs firebase-auth, which is not served here). A
// sign-in service is not rebuilt: the sign-in intent opens the stand-in screen SignInActivity, which comes back
// cancelled unless a test has signed a user in (FirebaseAuth.signInForTest). The intent carries the providers and the
// terms and privacy links it was given.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    public static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.providers";
    public static final String EXTRA_TOS_URL = "com.firebase.ui.auth.tos_url";
    public static final String EXTRA_PRIVACY_POLICY_URL = "com.firebase.ui.auth.privacy_policy_url";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        // Signs out of Firebase only and returns a finished task; FirebaseUI also signs out of
        // Google and Facebook and completes later.
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static final class IdpConfig {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static final class GoogleBuilder {
            public GoogleBuilder setScopes(List<String> scopes) {
                // Ignored here; FirebaseUI asks Google for these scopes.
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static final class FacebookBuilder {
            public FacebookBuilder setPermissions(List<String> permissions) {
                // Ignored here; FirebaseUI asks Facebook for these permissions.
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }

        public static final class EmailBuilder {
            public EmailBuilder setRequireName(boolean requireName) {
                // Ignored, as is setAllowNewAccounts; FirebaseUI's email sign-in follows both.
                return this;
            }

            public EmailBuilder setAllowNewAccounts(boolean allowNewAccounts) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }

    /** Theme, logo and Smart Lock only change how the real sign-in screen looks; the stand-in shows none. */
    public static final class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();
        private String tosUrl;
        private String privacyPolicyUrl;

        SignInIntentBuilder() {
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            // A provider given twice is kept here, where FirebaseUI throws.
            for (IdpConfig config : idpConfigs) providers.add(config.providerId);
            return this;
        }

        public SignInIntentBuilder setTosUrl(String tosUrl) {
            this.tosUrl = tosUrl;
            return this;
        }

        public SignInIntentBuilder setPrivacyPolicyUrl(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean credentials, boolean hints) {
            return this;
        }

        public Intent build() {
            return new Intent(ActivityThread.currentApplication(), SignInActivity.class)
                    .putStringArrayListExtra(EXTRA_PROVIDERS, providers)
                    .putExtra(EXTRA_TOS_URL, tosUrl)
                    .putExtra(EXTRA_PRIVACY_POLICY_URL, privacyPolicyUrl);
        }
    }
}
