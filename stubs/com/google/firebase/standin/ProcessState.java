// Stand-in helper, not part of Firebase: the Firebase stand-ins in stubs/ (Firebase Realtime Database, Firestore,
// Remote Config, Auth and Messaging are not served here) keep their state once per process, as the real SDK does.
// Under Robolectric every test runs with a new Application, so the state is tied to the Application it was made for.
package com.google.firebase.standin;

import android.app.ActivityThread;
import android.app.Application;
import java.util.function.Supplier;

public final class ProcessState<T> {
    private final Supplier<T> factory;
    private Application application;
    private T value;

    public ProcessState(Supplier<T> factory) {
        this.factory = factory;
    }

    public synchronized T get() {
        Application current = ActivityThread.currentApplication();
        if (value == null || current != application) {
            application = current;
            value = factory.get();
        }
        return value;
    }
}
