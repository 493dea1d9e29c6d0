// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served here). There is no server
// to fetch from, so every value is the default set for it, and a key with no default is empty ("", false, 0). The
// app sets no defaults; setDefaultsAsync is how a test sets a value.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.ProcessState;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final ProcessState<FirebaseRemoteConfig> INSTANCE = new ProcessState<>(FirebaseRemoteConfig::new);

    private final Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE.get();
    }

    /**
     * Merges into earlier defaults; Firebase replaces them.
     */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    public synchronized String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        // Only "true" (in any case) and "1" count as true; Firebase also takes t, yes, y and on.
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException notANumber) {
            return 0L;
        }
    }
}
