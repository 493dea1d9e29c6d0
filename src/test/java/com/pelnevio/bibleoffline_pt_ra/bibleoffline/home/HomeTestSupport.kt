/*
 * Starts a host activity the way a device would and lets its work settle, for the home tests to
 * share. start prepares what Android itself provides: the Facebook SDK init provider, AsyncTasks
 * that run inline, a fresh single-thread Anko background executor, a bound audio service,
 * install-time network permissions and a billing bind that is refused. It then builds the activity
 * through setup().visible() and calls idle. idle alternates between draining the main looper and
 * waiting for the background executor. audio and controller are replaced on every start, so they
 * always refer to the newest host.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.internal.FacebookInitProvider
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.jetbrains.anko.BackgroundExecutor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.concurrent.Executors

/** Starts the home the way the launcher does and hands back its reading screen, loaded. */
object HomeTestSupport {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * The "Options" preferences that the tests write before start and read afterwards.
     */
    val prefs get() = app.getSharedPreferences("Options", Context.MODE_PRIVATE)

    /** The chapter audio service as Android binds it; the play intents are delivered to it by [deliverStarts]. */
    lateinit var audio: AudioPlaybackService

    /** The home's lifecycle, to leave it as Android does. */
    lateinit var controller: ActivityController<AppCompatActivity>

    fun start(intent: Intent = Intent(app, YourAppMainActivity::class.java)): AppCompatActivity {
        // Android starts the Facebook SDK's init provider (declared in the manifest) with the app; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // AsyncTasks run synchronously on the thread that executes them, so their results are
        // ready once the looper is drained.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Only one thread, so an empty task submitted later finishes only after all earlier tasks;
        // idle relies on this.
        BackgroundExecutor.executor = Executors.newSingleThreadExecutor()
        // One service instance per start. Its binder is returned for every bindService call to
        // this intent, so the app and the tests share the same player.
        audio = Robolectric.setupService(AudioPlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, AudioPlaybackService::class.java), ComponentName(app, AudioPlaybackService::class.java), audio.onBind(null))
        // Normal permissions are granted at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE)
        // bindService for the billing action returns false, so the billing client fails at once
        // instead of waiting for a connection.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        // visible() attaches the window so views are measured and laid out. Without it,
        // findViewHolderForAdapterPosition would find no rows.
        controller = Robolectric.buildActivity(type, intent).setup().visible()
        val activity = controller.get()
        idle()
        return activity
    }

    fun idle() {
        // Each round covers one hop, where main-thread work hands a task to the background thread
        // and its result is posted back. Three rounds allow up to three hops; work still chained
        // beyond that stays queued.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            BackgroundExecutor.executor.submit {}.get()
        }
        // A last drain for whatever the final background task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Throws ClassCastException when the nav host shows any destination other than
     * MainNewFragment.
     */
    fun reading(activity: Activity): MainNewFragment =
        ((activity as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as MainNewFragment

    fun list(activity: Activity): RecyclerView = activity.findViewById(R.id.rvItems)
}
