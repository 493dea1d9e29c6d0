/*
 * Its only work is the one availability call in onCreate, which runs as each test's application
 * starts, before any test code. The result of that call is discarded.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline

import android.app.Application
import com.google.android.gms.common.GoogleApiAvailability

/**
 * The tests' Application (robolectric.properties). Play services keep the app's
 * com.google.android.gms.version in a static, read once per sandbox; reading it here, against a
 * live app, keeps a later reader (Facebook's SDK, after a test has ended) from caching 0, which
 * would make every later Play services call throw.
 */
class TestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
    }
}
