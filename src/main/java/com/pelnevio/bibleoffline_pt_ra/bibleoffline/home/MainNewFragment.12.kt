package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import android.app.backup.BackupManager
import com.android.vending.billing.IInAppBillingService
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import core.bible.offline.data.db.helper.AudioController
import core.bible.offline.data.db.helper.ColorPresetList
import core.bible.offline.data.model.VerseItem
import java.util.ArrayList
import java.util.Random

// This file holds part of the MainNewFragment class: menu and permission handling,
// lifecycle callbacks, ad and billing cleanup, and the audio playback sync logic.
// The members below are declared in other parts of the class and are used here:
//   fun getGridSpanCount(): Int
//   fun highlightVerseAt(verses: Array<String>, index: Int)
//   fun showVerseView(text: String)
//   fun onBackKeyPressed(fragment: MainNewFragment, view: View, keyCode: Int, event: KeyEvent): Boolean
//   fun advanceAfterAudioDownload()
//   fun playAudio(enabled: Boolean)
//   fun refreshVerses()
//   fun updateAudioProgress(fragment: MainNewFragment, timesa: Array<String>, position: Int)
//   fun runVerseTimeUpdate(fragment: MainNewFragment, timeverses: String)
//   fun showInterstitialAd()
//   fun openSearchScreen()
//   class PositionScroller(duration: Int, context: Context?)

/**
 * Fragment that displays Bible content and toolbar overflow options.
 */
class MainNewFragment : Fragment() {

    lateinit var hscrollcores: LinearLayout
    private lateinit var mainView: View
    private lateinit var adView: AdView
    lateinit var pDialog: ProgressBar
    lateinit var modeMenuItem: MenuItem
    private var analytics: FirebaseAnalytics? = null
    private var context: Context? = null

    companion object {
        private val MAX_VALUE_INDEX = 0
        private val logTag2 = ""
    }
    private val handler = Handler()
    var bookAbbrev: String? = null
    private var chapter = 1
    private var isLoadingAudio = false
    lateinit var livros: Array<String>
    private var pageIndex = 0
    lateinit var mService: AudioPlaybackService
    var audioEnabled: Boolean? = null
    private var verseCount2 = 0
    var bookIndex2: Int? = null
    var autoPlay = false
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var rootContainer: ViewGroup? = null
    var billingService: IInAppBillingService? = null
    lateinit var mServiceConn: ServiceConnection
    lateinit var facebookManager: com.facebook.e

    override fun onDestroy() {
        if (::adView.isInitialized) {
            adView.a()
        }
        if (bibleDb != null) {
            bibleDb!!.close()
        }
        if (notesDb != null) {
            notesDb!!.close()
        }
        // Unbinding a connection that is not bound throws in Android, so the flag guards the call.
        // It is set only once onServiceConnected has run.
        if (isAudioBound) {
            activity?.unbindService(audioConnection)
            isAudioBound = false
        }
        // The billing connection is unbound only while billingService is non-null.
        if (billingService != null) {
            activity?.unbindService(mServiceConn)
        }
        Log.v(logTag2, "Entrei e Destroy o app")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.changeVer -> {
                try {
                    val params = Bundle()
                    params.putString("content_type", "main")
                    params.putString("versionsid", versionId)
                    // analytics may be null. The resulting exception is caught so the dialog still
                    // opens.
                    analytics!!.logEvent("changeSplit", params)
                } catch (e: Exception) {}
                val intent = Intent(activity, LangSplitDialogActivity::class.java)
                startActivity(intent)
                true
            }

            R.id.imagebusca -> {
                verseCount2 = R.id.imagebusca
                // Unless ads were bought, a random share of searches shows an interstitial first
                if (adsDisabled) {
                    openSearchScreen()
                } else {
                    // This gives 1..10, so chance is the number of tenths of searches that show an
                    // interstitial. A chance of 3 means about 30%, and 0 means never.
                    val number = Random().nextInt(10) + 1
                    if (number <= chance) {
                        showInterstitialAd()
                    } else {
                        openSearchScreen()
                    }
                }
                true
            }

            R.id.imageaudio -> {
                playAudio(true)
                true
            }

            R.id.changeFont -> {
                try {
                    val params = Bundle()
                    params.putString("content_type", "main")
                    params.putString("versionsid", versionId)
                    analytics!!.logEvent("changeFont", params)
                } catch (e: Exception) {}
                val intent = Intent(activity, FontMainActivity::class.java)
                startActivity(intent)
                true
            }

            R.id.imageclear -> {
                refreshVerses()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
    var fontSize: Float? = null
    var displayMode: Int? = null
    private var verses: List<VerseItem>? = null
    private var hasVerseExtra = false
    var dataSource: Int? = null
    private var cursor: Cursor? = null
    var bibleDb: AudioController? = null
    var notesDb: ColorPresetList? = null
    lateinit var noti: Array<String>
    lateinit var note: Array<String>
    lateinit var notc: Array<Int>
    var verseCount = 0
    private var cached: Boolean? = null
    private var fontIndex = 1
    private var dataVersion: Int? = null

    override fun onPause() {
        super.onPause()
        Log.v(logTag2, "Entrei final Pause")
        if (::adView.isInitialized) {
            adView.c()
        }
        // A null prefsEditor or any other failure here is swallowed, so pausing never throws.
        try {
            if (dataVersion == 0) {
                // The saved verse is the grid span count plus one, clamped to 1..verseCount. A
                // span of 4 gives 5, which becomes 3 when verseCount is 3. A verseCount of 0 still
                // ends at 1.
                fontIndex = getGridSpanCount() + 1
                if (fontIndex > verseCount) fontIndex = verseCount
                if (fontIndex < 1) fontIndex = 1
                // When hasVerseExtra is set, this pause skips saving once and clears the flag, so
                // the next pause saves again. onStart reads "ver" back.
                if (!hasVerseExtra) {
                    prefsEditor!!.putInt("ver", fontIndex)
                    prefsEditor!!.commit()
                } else {
                    hasVerseExtra = false
                }
            }
        } catch (e: Exception) {}
    }
    private var history: ArrayList<String>? = null
    var chapterNumber = 0
    var audioReady = false
    var versionId = "acf"
    var currentTab = 0
    var adsEnabled = false
    var isAudioBound = false

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            Log.i(logTag2, "Entrei no onRequestPermissionsResult. $requestCode")
            // Only the storage request code is handled here. A single granted result retries
            // playAudio, and any other request goes to the superclass.
            if (requestCode == MAX_VALUE_INDEX) {
                Log.i(logTag2, "Received response for Storage permission request.")
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(logTag2, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.mainCoordinator), R.string.permision_available_storage, Snackbar.LENGTH_SHORT).R()
                    playAudio(true)
                } else {
                    Log.i(logTag2, "Storage permission was NOT granted.")
                    Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.mainCoordinator), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).R()
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } catch (e: Exception) {}
    }
    private var adDisplayActive = false
    private var adsDisabled = false

    override fun onResume() {
        super.onResume()
        Log.v("Media", "Entrei final Resume")
        // The root view must hold focus so the key listener receives the back key.
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { v, keyCode, event ->
            onBackKeyPressed(this, v, keyCode, event)
        }
        Log.v(logTag2, "RESUME")
        currentTab = 1

        try {
            if (::adView.isInitialized) {
                // A stored "compra_noads" purchase empties the banner instead of resuming it.
                // adsDisabled is also read when choosing whether searches may show an
                // interstitial.
                adsDisabled = prefs?.getBoolean("compra_noads", false) ?: false
                if (adsDisabled) {
                    adView.removeAllViews()
                } else {
                    adView.d()
                }
            }
        } catch (e: Exception) {}
    }

    override fun onStart() {
        super.onStart()
        Log.v(logTag2, "START")
        bookAbbrev = prefs!!.getString("livro", "01O")
        chapter = prefs!!.getInt("cap", 1)
        fontIndex = prefs!!.getInt("ver", 1)
        isLoadingAudio = prefs!!.getBoolean("split", false)

        try {
            val audioIntent = Intent(activity, AudioPlaybackService::class.java)
            // Binding happens on every start. isAudioBound only becomes true when the service
            // connects, so mService must not be used before then.
            Y1().bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {}
    }
    fun waitForPlaybackStart(timeverses: String) {
        Log.v("Media", "Inicei o Progresas: " + mService.isPlaying())
        // Playback is polled once a second through runVerseTimeUpdate. After 11 failed checks,
        // roughly 11 s, the verse view is shown anyway. The counter is reset so the next wait
        // starts from zero.
        if (mService.isPlaying() || pageIndex > 10) {
            pageIndex = 0
            showVerseView(timeverses)
        } else {
            handler.postDelayed(Runnable { runVerseTimeUpdate(this, timeverses) }, 1000L).also {
                pageIndex++
            }
        }
    }
    private var chance = 0

    override fun onStop() {
        super.onStop()
        Log.v(logTag2, "Entrei final Stop")
        Log.v(logTag2, "STOP")
    }

    fun RecyclerView.smoothScrollTo(position: Int, duraction: Int) {
        val scroller = PositionScroller(duraction, this.context)
        scroller.p(position)
        // Without a layout manager, no scroll happens.
        layoutManager?.startSmoothScroll(scroller)
    }

    /**
     * Matching uses exact float equality. Any speed not listed, such as 2.0f, is labelled "1.00x".
     */
    fun formatSpeedLabel(speed: Float): String = when (speed) {
        1.0f -> "1.00x"
        0.75f -> "0.75x"
        0.9f -> "0.90x"
        1.25f -> "1.25x"
        1.5f -> "1.50x"
        else -> "1.00x"
    }
    lateinit var fabFavorite: FloatingActionButton
    lateinit var fabAudio: FloatingActionButton
    lateinit var fabOptions: FloatingActionButton
    lateinit var chapterSubtitles: Array<String>

    inner class BackgroundLoadTask : AsyncTask<Void, Void, String>() {

    }
    private val audioConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
            mService = (binder as AudioPlaybackService.LocalBinder).service
            isAudioBound = true
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Only the flag is cleared. mService keeps its last reference.
            isAudioBound = false
        }
    }

    // Called repeatedly every 50 ms while the audio plays, to follow the verse being read
    fun syncAudioPlayback(timesa: Array<String>) {
        val position = try {
            mService.getCurrentPosition()
        } catch (e: Exception) {
            return
        }
        // Position and duration come in milliseconds and are compared in seconds: 12345 ms becomes
        // 12.345 s. If the service call throws, including while mService is not yet set, the
        // method returns without reposting, so the 50 ms loop stops.
        val audiocorrentint = position.toDouble() * 0.001
        val duration = try {
            mService.getDuration()
        } catch (e: Exception) {
            return
        }
        val audioduracaoint = duration.toDouble() * 0.001
        try {
            if (audiocorrentint < audioduracaoint) {
                if (mService.isPlaying()) {
                    var timevalue: Runnable? = null
                    timevalue = Runnable {
                        updateAudioProgress(this, timesa, position)
                    }
                    if (timesa.size >= 1 && timesa[0] !== "naotem") {
                        highlightVerseAt(timesa, position)
                    }
                    // Each tick hands the sampled position to updateAudioProgress 50 ms later. The
                    // loop only goes on while the service reports playing and the end is not
                    // reached.
                    handler.postDelayed(timevalue, 50L)
                } else {
                    Log.v("Media 1", "$audiocorrentint - $audioduracaoint")
                    // A pause more than 0.6 s before the end is treated as a user pause, so verses
                    // are refreshed. A stop closer to the end counts as the chapter finishing and
                    // advances. With a 60.0 s track, stopping at 59.5 s advances and stopping at
                    // 59.3 s pauses.
                    if (audiocorrentint < audioduracaoint - 0.6) {
                        Log.v("Media Pause", "Pause")
                        mService.pause()
                        refreshVerses()
                    } else {
                        Log.v("Media Play", "Play")
                        advanceAfterAudioDownload()
                    }
                }
            } else {
                Log.v("Media", "Entrei final ")
                advanceAfterAudioDownload()
            }
        } catch (e: Exception) {}
    }
}
