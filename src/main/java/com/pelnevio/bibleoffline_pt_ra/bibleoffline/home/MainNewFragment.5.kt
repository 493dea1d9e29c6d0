package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import bible.app.core.data.model.VerseItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.youtube.player.YouTubeIntents
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File

class MainNewFragment: Fragment() {

    private var isVideo: String = ""
    private var chance: Int = 0

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var clickListener: View.OnClickListener
    private var cursor: Cursor? = null
    private var mModelVerses: List<VerseItem>? = null
    var bookNames: Array<String>? = null
    private lateinit var tokens1anot: String
    private var bookIndex2: Int? = null
    private var verseCount = 0
    private var versionId: String? = "acf"
    private var dataVersion: Int? = null

    private var hasPremiumAccess: Boolean? = null
    private var isBookmarked: Boolean? = null

    private var chapterSel: Int? = null
    private var chapter = 1

    private lateinit var mainView: View

    private var verseCount2 = 0

    private var backupManager: BackupManager? = null

    private var backupDone = false
    private var bookAbbrev: String? = null

    private lateinit var audioBaseUrl: String
    private var playbackSpeed: Float? = null
    private var audioEnabled: Boolean? = null
    private var audioReady = false
    private lateinit var adView: AdView
    private var analytics: FirebaseAnalytics? = null

    companion object {
        // Request code for the storage permission request
        private val MAX_VALUE_INDEX = 0

        private val logTag2 = ""
    }

    /**
     * Runs once a chapter's audio has finished: the player is stopped and reset before the verses
     * are redrawn, and the move to the next chapter happens only while a display is on.
     */
    private fun advanceAfterAudioDownload() {
        if (activity != null) {
            Log.v("Media", "Entrei final 2")

            getAudioService().stop()
            getAudioService().reset()
            refreshVerses()

            if (isAnyDisplayOn(context)) {
                dataVersion = 1
                prefsEditor!!.putInt("ver", dataVersion!!)

                if (chapterSel != null) {
                    if (chapter == chapterSel) {
                        // At index 65 the reading wraps to book "01O", chapter 1; any other index
                        // moves to chapter 1 of the book code at the next index.
                        if (bookIndex2 == null || bookIndex2 != 65) {
                            prefsEditor!!.putString("livro", ResourceUtils.bookCodeForIndex(bookIndex2!! + 1))
                            prefsEditor!!.putInt("cap", 1)
                            // commit() writes synchronously, so the next screen reads the new book
                            // and chapter.
                            prefsEditor!!.commit()
                        } else {
                            prefsEditor!!.putInt("cap", 1)
                            prefsEditor!!.putString("livro", "01O")
                            prefsEditor!!.commit()
                        }
                    } else {
                        // Not yet at chapterSel, so stay in the same book and step the chapter,
                        // e.g. 4 -> 5.
                        prefsEditor!!.putInt("cap", chapter + 1)
                        prefsEditor!!.putString("livro", bookAbbrev)
                        prefsEditor!!.commit()
                    }

                    // Tells the backup service that the saved preferences changed.
                    backupManager!!.dataChanged()

                    Log.v("Media", "Entrei final 3")

                    val bundle = Bundle()
                    bundle.putBoolean("audiodownload", true)
                    // Marks this fragment's own arguments too, so it also sees that the move came
                    // from audio.
                    setArguments(bundle)

                    val bundle2 = Bundle()
                    bundle2.putBoolean("audiodownload", true)

                    NavHostFragment.findNavController(this).navigate(R.id.action_biblia_menu_to_biblia_menu_avancar, bundle2)
                }
            }
        }
    }

    private fun requestStoragePermission() {
        Log.i(logTag2, "STORAGE permission has NOT been granted. Requesting permission.")
        try {
            // When a rationale is due, an indefinite Snackbar asks first and its button asks
            // again; otherwise the permission is requested directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
                Log.i(logTag2, "Displaying Storage permission rationale to provide additional context.")

                Snackbar.make(
                    mainView.findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                    R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE
                )
                    .g0(Color.WHITE)
                    .setAction(R.string.changelog_ok_button) { retryStoragePermission(this, it) }
                    .R()
            } else {
                // Storage permission has not been granted yet. Request permission directly.
                requestPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE"), MAX_VALUE_INDEX)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Speeds step 0.75 -> 0.9 -> 1.0 -> 1.25 -> 1.5 and wrap back to 0.75; a stored value outside
     * these five is left as it is and applied again unchanged.
     */
    private fun cyclePlaybackSpeed(fragmentInstance: MainNewFragment, view: View) {
        // Cycle through speeds: 0.75x -> 0.9x -> 1.0x -> 1.25x -> 1.5x -> 0.75x ...
        if (fragmentInstance.playbackSpeed == 1.0f) {
            fragmentInstance.playbackSpeed = 1.25f
        } else if (fragmentInstance.playbackSpeed == 0.75f) {
            fragmentInstance.playbackSpeed = 0.9f
        } else if (fragmentInstance.playbackSpeed == 0.9f) {
            fragmentInstance.playbackSpeed = 1.0f
        } else if (fragmentInstance.playbackSpeed == 1.25f) {
            fragmentInstance.playbackSpeed = 1.5f
        } else if (fragmentInstance.playbackSpeed == 1.5f) {
            fragmentInstance.playbackSpeed = 0.75f
        }
        val audioService = fragmentInstance.getAudioService()
        audioService.setSpeed(fragmentInstance.playbackSpeed!!)
        // Saved under "speed_tipo" so the chosen speed is kept for later sessions.
        fragmentInstance.prefsEditor!!.putFloat("speed_tipo", fragmentInstance.playbackSpeed!!)
        fragmentInstance.prefsEditor!!.commit()
        val speedButton = fragmentInstance.mainView.findViewById<Button>(R.id.speedButton)
        speedButton.setText(fragmentInstance.formatSpeedLabel(fragmentInstance.playbackSpeed!!))
    }

    /**
     * Same book and chapter step as the end-of-audio path, but without touching the player; a
     * failed navigation is ignored.
     */
    private fun advanceToNextChapter() {
        dataVersion = 1
        prefsEditor!!.putInt("ver", dataVersion!!)

        if (chapterSel != null) {
            if (chapter == chapterSel) {
                if (bookIndex2 == null || bookIndex2 != 65) {
                    prefsEditor!!.putString("livro", ResourceUtils.bookCodeForIndex(bookIndex2!! + 1))
                    prefsEditor!!.putInt("cap", 1)
                    prefsEditor!!.commit()
                } else {
                    prefsEditor!!.putInt("cap", 1)
                    prefsEditor!!.putString("livro", "01O")
                    prefsEditor!!.commit()
                }
            } else {
                prefsEditor!!.putInt("cap", chapter + 1)
                prefsEditor!!.putString("livro", bookAbbrev)
                prefsEditor!!.commit()
            }

            backupManager!!.dataChanged()
            try {
                NavHostFragment.findNavController(this).navigate(R.id.action_biblia_menu_to_biblia_menu_avancar)
            } catch (ignored: Exception) {}
        }
    }

    private fun loadBannerAd() {
        try {
            // The container is made visible before the ad loads; any failure leaves the rest of
            // the screen working.
            mainView.findViewById<FrameLayout>(R.id.adContainer).visibility = FrameLayout.VISIBLE

            adView.adUnitId = getString(R.string.banner_principal)
            adView.setAdSize(createBannerAdSize())

            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        } catch (ignored: Exception) {}
    }

    /**
     * Builds the range label from the selected verses: selecting 2, 3 and 7 gives "2-7", from the
     * first selected to the last, gaps not shown. ver3 and tokens1anot end up holding the text and
     * first word of the last selected verse.
     */
    private fun openNotesEditor() {
        var ver = ""
        var ver2 = ""
        var ver3 = ""
        tokens1anot = ""
        if (verseCount > 0) {
            var first = true
            for (x in 0 until verseCount) {
                if (getRadif()[x] == 1) {
                    if (first) {
                        ver = (x + 1).toString() + ""
                        ver2 = (x + 1).toString() + ""
                        first = false
                    } else {
                        // Range from the first selected verse to the current one
                        ver = ver2 + "-" + (x + 1)
                    }
                    val result = Html.fromHtml(mModelVerses!![x].noti)
                    ver3 = result.trim().toString()
                    // Trailing empty pieces are dropped after the trim, so words[0] is the first
                    // word of the verse.
                    val words = ver3.split(
                        (" ").toRegex()
                    ).dropLastWhile { it.isEmpty() }.toTypedArray()
                    tokens1anot = words[0]
                    try {
                        val bundle = Bundle()
                        bundle.putString("item_id", "$bookAbbrev" + "_" + chapter + "_" + "$tokens1anot")
                        bundle.putString("versionsid", versionId)
                        analytics!!.logEvent("notes", bundle)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        // Saved notes are keyed as "anotacoes_<book index>_<chapter>_<first word>"; the stored
        // text goes to the editor as "shareText3".
        val sharedPreferences = prefs!!.getString("anotacoes_" + ResourceUtils.bookIndexFor(bookAbbrev) + "_" + chapter + "_" + tokens1anot, "")
        Log.v("Tomas", tokens1anot)

        hideContent()

        refreshVerses()

        val intent = Intent(activity, AnotacoesNew::class.java)
        intent.putExtra("livrod", bookAbbrev)
        intent.putExtra("capd", chapter)
        intent.putExtra("verd", tokens1anot)
        intent.putExtra("shareText", ver3)
        intent.putExtra("shareText1", ver)
        intent.putExtra("shareText3", sharedPreferences)

        startActivity(intent)
    }

    /**
     * Seeks only while playing; the SeekBar progress is passed to the player unchanged.
     */
    private fun seekToProgress(view: View) {
        if (getAudioService().isPlaying()) {
            val scrubber = view as SeekBar
            getAudioService().seekTo(scrubber.progress)
        }
    }

    private fun updateFabVisibility(hseekBarHasMore: Boolean) {
        // The video button can only be shown when a video id is set.
        if (isVideo.length > 1) {
            if (hseekBarHasMore) {
                mainView.findViewById<FloatingActionButton>(R.id.videoFab).t()
            } else {
                mainView.findViewById<FloatingActionButton>(R.id.videoFab).l()
            }
        } else {
            mainView.findViewById<FloatingActionButton>(R.id.videoFab).l()
        }
    }

    /**
     * When isEmpty is true and audio is already playing, the call only shows or hides the audio
     * panel and returns, so no analytics event is logged and nothing is reloaded.
     */
    private fun playAudio(isEmpty: Boolean) {
        try {
            if (isEmpty) {
                if (getAudioService() != null) {
                    if (getAudioService().isPlaying()) {
                        if (mainView.findViewById<LinearLayout>(R.id.audioPanel).visibility == LinearLayout.VISIBLE) {
                            hideAudioAnimation()
                        } else {
                            Log.v("Tomas", "Entrei aqui no true")
                            showAudioAnimation()
                        }
                        return
                    }
                }
            }
        } catch (e: Exception) {
            print("Tomas " + e.localizedMessage)
        }

        try {
            val bundle = Bundle()
            bundle.putString("item_id", "$bookAbbrev" + "_" + chapter)
            bundle.putString("versionsid", versionId)
            analytics!!.logEvent("audioverse", bundle)
        } catch (e: Exception) {
        }
        var ver = ""

        // Joins the text of every verse, each with a leading space, for loadChapterAudio when no
        // local file exists.
        if (isEmpty) {
            try {
                if (verseCount > 0) {
                    for (x in 0 until verseCount) {
                        ver = ver + " " + mModelVerses!![x].noti
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        // The runtime check applies only from API 23; on older releases playback goes ahead.
        if (ContextCompat.checkSelfPermission(requireActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
            && Build.VERSION.SDK_INT >= 23) {
            // The Storage permission has not been granted.
            requestStoragePermission()
        } else {
            Log.i(logTag2, "STORAGE permission has already been granted. Displaying Storage preview.")
            Log.i(logTag2, "$versionId $bookAbbrev $isBookmarked")
            // For "niv" outside books "01O" and "40N" the purchase dialog is shown instead of
            // audio. Only an explicit false for isBookmarked shows it; null lets playback go on.
            if (versionId!!.contentEquals("niv") && (!bookAbbrev!!.contentEquals("01O")) && (!bookAbbrev!!.contentEquals("40N")) && isBookmarked == false) {
                val builderSingle = AlertDialog.Builder(requireActivity())
                builderSingle.j(getString(R.string.nivbuydialogtext))
                builderSingle.w(getString(R.string.nivbuydialogtitle))
                builderSingle.d(true)
                builderSingle.s(getString(R.string.nivbuydialogviewprice)) { dialog, which ->
                    openNivLiveBuy(this, dialog, which)
                }
                builderSingle.m(getString(R.string.cancel)) { dialog, which ->
                    dialog.dismiss()
                }
                builderSingle.y()

                hideContent()
                refreshVerses()
                return
            } else {
                Log.i(logTag2, "Audio comprado")

                val dirx = requireActivity().getExternalFilesDir(null)
                // Path example: <external files dir>/<package>/acf/mp3/01O_3.mp3 for book "01O",
                // chapter 3.
                val fileName = requireActivity().packageName + "/" + versionId + "/mp3/" + bookAbbrev + "_" + chapter + ".mp3"
                val audiofile = File(dirx, "/$fileName")

                // A file already on disk plays at once; otherwise loadChapterAudio gets the
                // version and the joined verse text.
                if (audiofile.exists()) {
                    showAudioPromo()
                    startAudioPlayback()
                } else {
                    loadChapterAudio(versionId, ver)
                }
            }
        }

        hideContent()
        refreshVerses()
    }

    /**
     * Without an app to handle the YouTube intent, a short web link to the video is shared
     * instead, titled with the book name and chapter.
     */
    private fun openVideo() {
        val intent = YouTubeIntents.createPlayVideoIntent(activity, isVideo)
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            val string = "https://youtu.be/" + isVideo
            ResourceUtils.shareLink(activity, string, getBooks()[ResourceUtils.bookIndexFor(bookAbbrev)] + " " + chapter)
        }
    }

    private fun openNivLiveBuy(fragmentInstance: MainNewFragment, dialog: DialogInterface, which: Int) {
        if ("ru_synodal_1876" == "huaapp") {
            val cls = Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
            fragmentInstance.startActivity(Intent(fragmentInstance.activity, cls))
        } else {
            fragmentInstance.startActivity(Intent(fragmentInstance.activity, NivLiveBuyActivity::class.java))
        }
    }

    /**
     * Uses the same request code as the first request, so either path reaches the same result
     * handler.
     */
    private fun retryStoragePermission(fragmentInstance: MainNewFragment, view: View) {
        try {
            fragmentInstance.requestPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE"), MAX_VALUE_INDEX)
        } catch (ignored: Exception) {
        }
    }

}
