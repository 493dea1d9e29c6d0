package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.bible.app.data.model.VerseItem
import com.android.vending.billing.IInAppBillingService
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MainNewFragment : Fragment() {

    private lateinit var mainView: View
    private lateinit var timeVerses: Array<String>

    private var audioBaseUrl: String? = null
    private var language: String? = null

    private var adLoaded: Boolean = false
    private var audioEnabled: Boolean? = null
    private var canShowAd: Boolean = false
    private var isActive: Boolean = false

    private var chapter: Int = 1
    private var chance: Int = 0
    private var verseCount: Int = 0
    private var verseCount2: Int = 0

    private var fontSize: Float? = null
    private var playbackSpeed: Float? = null
    private var hasPremiumAccess: Boolean? = null

    private var adapter: VerseAdapter? = null
    private var verses: List<VerseItem>? = null

    private var versionId: String = "acf"
    private var bookAbbrev: String? = null

    var chapterCounts: Array<Int>? = null
    var bookNames: Array<String>? = null

    private var analytics: FirebaseAnalytics? = null
    private var cursor: Cursor? = null
    private var prefs: SharedPreferences? = null
    private var billingService: IInAppBillingService? = null

    private val clickListener = ApostolicaClickListener()

    private var interstitialAd: InterstitialAd? = null

    companion object {

        private val logTag2 = ""

        /**
         * These companion accessors let code outside the class read and set the fragment's private
         * state.
         */
        fun getPreferences(f: MainNewFragment): SharedPreferences? {
            return f.prefs
        }

        fun setCanShowAd(f: MainNewFragment, value: Boolean) {
            f.canShowAd = value
        }

        fun getVerseItems(f: MainNewFragment): List<VerseItem>? {
            return f.verses
        }

        fun getVerseAdapter(f: MainNewFragment): VerseAdapter? {
            return f.adapter
        }

        fun setInterstitialAd(f: MainNewFragment, ad: InterstitialAd?) {
            f.interstitialAd = ad
        }

        fun getLogTag(): String {
            return logTag2
        }

        fun getMainView(f: MainNewFragment): View {
            return f.mainView
        }

        /**
         * Delegates to setVerseColor with the same arguments.
         */
        fun setPlaybackPosition(f: MainNewFragment, newVid: String, p2: Int) {
            f.setVerseColor(newVid, p2)
        }

        fun setAudioEnabled(f: MainNewFragment, value: Boolean) {
            f.updateFabVisibility(value)
        }
    }

    inner class ApostolicaClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            val buyIntent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(buyIntent)
        }
    }

    private fun onNextClick(view: View) {
        shareAsText()
    }

    private fun onCloseAudioClick(view: View) {
        // Audio is stopped before the UI work, so a failure in hiding or refreshing still leaves
        // playback stopped.
        getAudioService().stopAudio()
        try {
            hideAudioAnimation()
            refreshVerses()
        } catch (e: Exception) {
            //nothing
        }
    }

    private fun showVerseView(versesText: String?) {
        try {
            val lang: String
            if (language != null) {
                lang = language as String
            } else {
                // With no explicit language, the title falls back to a value derived from
                // versionId.
                lang = ResourceUtils.convertSQL(versionId)
            }

            val title =
                (mainView.findViewById(R.id.tvv_cb_vers) as TextView)
            title.text =
                String.format(
                    "%s %d - %s",
                    getBooks()[ResourceUtils.bookIndex(bookAbbrev)],
                    chapter,
                    lang
                )
            Log.v("Devon", "Entrei aqui no showCustom")

            showAudioAnimation()
            (mainView.findViewById(R.id.btnCloseAudio) as ImageButton).setOnClickListener {
                hideReadingControls(it)
            }
            (mainView.findViewById(R.id.btncancelaudio) as ImageButton).setOnClickListener {
                onCloseAudioClick(
                    it
                )
            }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
            return
        }
        // Runs even if the first block logged an error. It uses the fragment's own view, which may
        // be null, and any failure here leaves the seek bar without duration or touch handling.
        try {
            (view?.findViewById<View>(R.id.seekBar) as SeekBar).max = getAudioService().getDuration()
            (view?.findViewById<View>(R.id.tempoTotal) as TextView).text =
                getAudioService().getTotalTime()
            (view?.findViewById<View>(R.id.seekBar) as SeekBar).setOnTouchListener { v, event ->
                onVerseTouch(v, event)
            }

        } catch (e: Exception) {

        }
        try {
            if (versesText != null) {
                // Trailing empty pieces are dropped, so "1.5,3.2," gives two cues, not three.
                timeVerses =
                    versesText.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
            } else {
                timeVerses = arrayOf("naotem")
            }
            try {
                syncAudioPlayback(timeVerses)
            } catch (se: IllegalStateException) {
            }
            (mainView.findViewById(R.id.btnPlayVerses) as ImageButton).setImageResource(
                R.drawable.ic_pause_black_24dp
            )
            (mainView.findViewById(R.id.btnPlayVerses) as ImageButton).setOnClickListener {
                onPlayVersesClick(
                    it
                )
            }
            (mainView.findViewById(R.id.btnRepeatVerses) as ImageButton).setImageResource(
                R.drawable.ic_pause_black_24dp
            )
            (mainView.findViewById(R.id.btnRepeatVerses) as ImageButton).setOnClickListener {
                onRepeatVersesClick(
                    it
                )
            }
            (mainView.findViewById(R.id.btnShuffle) as ImageButton).setOnClickListener {
                onShuffleVersesClick(
                    it
                )
            }
            (mainView.findViewById(R.id.btnStopAudio) as ImageButton).setOnClickListener {
                onStopAudioClick(it)
            }

            (mainView.findViewById(R.id.btnDownloadVerses) as ImageButton).setOnClickListener {
                onSpeakVersesClick(
                    it
                )
            }
            (mainView.findViewById(R.id.btnReadVerses) as ImageButton).setOnClickListener {
                onReadVersesClick(
                    it
                )
            }

            (mainView.findViewById(R.id.btnSpeed) as Button).text = formatSpeedLabel(playbackSpeed!!)
            (mainView.findViewById(R.id.btnSpeed) as Button).setOnClickListener { cyclePlaybackSpeed(it) }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
        }
    }

    /**
     * Hides the player bar, total time, speed and video label, and brings back the other audio
     * buttons.
     */
    private fun hideReadingControls(view: View) {
        (mainView.findViewById(R.id.rlAudio) as LinearLayout).visibility = View.GONE
        (mainView.findViewById(R.id.tempoTotal) as TextView).visibility = View.GONE
        (mainView.findViewById(R.id.btnSpeed) as Button).visibility = View.GONE
        (mainView.findViewById(R.id.tvVideoPlay) as TextView).visibility = View.GONE
        (mainView.findViewById(R.id.btncancelaudio) as ImageButton).visibility = View.VISIBLE
        (mainView.findViewById(R.id.btnStopAudio) as ImageButton).visibility = View.VISIBLE
        (mainView.findViewById(R.id.btnRepeatVerses) as ImageButton).visibility = View.VISIBLE
        (mainView.findViewById(R.id.btnReadVerses) as ImageButton).visibility = View.VISIBLE
    }

    private fun onNotesClick(view: View) {
        copyVerses()
    }

    private fun onStopClick(view: View) {
        showBuyDialog()
    }

    private fun onOptionsClick(view: View) {
        showOptionsMenu()
    }

    private fun createBannerAdSize(): AdSize {
        val display = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density

        var layoutWidth =
            (mainView.findViewById(R.id.parentView) as FrameLayout).width.toFloat()
        // Before layout the container width is 0, so the full screen width is used instead.
        if (layoutWidth == 0f) {
            layoutWidth = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp for the adaptive banner: 1080 px at density 2.625 gives 411 dp.
        val adWidth = (layoutWidth / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    private fun shareVerse(
        book: String,
        chap: String,
        verse: String,
        shareText: String,
        plainShare: String,
        audioPathText: String,
        view: DialogInterface,
        which: Int
    ) {
        val share_params = Bundle()

        // Item id joins the reference, e.g. book "gn", chapter "1", verse "3" gives "gn_1_3".
        share_params.putString(
            FirebaseAnalytics.Param.ITEM_ID,
            "${book}_${chap}_${verse}"
        )
        share_params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "versiculomain")
        share_params.putString("versionsid", getVersionId())

        // The which index picks the channel: 0 Facebook, 1 WhatsApp, 2 image, 3 system chooser.
        // Any other value logs the share with no method.
        if (which == 0) {
            Log.i("Facebook", "Entrei no log do Facebook")

            share_params.putString("method", "Facebook")
            if (com.facebook.share.d.a_2.p(com.facebook.share.c.f_2::class.java)) {

                Log.i("Facebook", "Entrei no log do Facebook 2")
                val task = ShareTask()
                task.execute(shareText)
            }
        }

        if (which == 1) {

            share_params.putString("method", "WhatsApp")

            val whatsappIntent = Intent()
            whatsappIntent.action = Intent.ACTION_SEND
            whatsappIntent.putExtra(
                Intent.EXTRA_TEXT,
                "$plainShare" + "\n https://verses.example/app/${getVersionId()}/$book/$chap/$verse"
            )
            whatsappIntent.type = "text/plain"
            // Restricted to one package. If it is not installed, startActivity throws and the
            // catch ignores it.
            whatsappIntent.setPackage("com.whatsapp")
            try {
                startActivity(whatsappIntent)
            } catch (ex: Exception) {
            }
        }

        if (which == 2) {

            share_params.putString("method", "Image")

            val i = Intent(activity, ShareImageActivity::class.java)
            i.putExtra("livrod", book)
            i.putExtra("capd", chap)
            i.putExtra("verd", verse)
            i.putExtra("sver", audioPathText)
            startActivity(i)
        }

        if (which == 3) {

            share_params.putString("method", "Other")

            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            try {
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)))
            } catch (ex: Exception) {
            }
        }
        // The share event is logged even when starting the target activity failed. A null
        // analytics throws here, and then refreshVerses is skipped.
        analytics!!.logEvent(FirebaseAnalytics.Event.SHARE, share_params)

        refreshVerses()
    }

    private fun sendFeedbackEmail(body: String) {
        val recipients = arrayOf("contact@verses.example")
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Android - Feedback")
        emailIntent.putExtra(Intent.EXTRA_TEXT, body)
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)))
        } catch (e: ActivityNotFoundException) {
            Snackbar.make(
                mainView.findViewById(R.id.coordinatorLayout) as CoordinatorLayout,
                getString(R.string.send_email_fail),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    private fun onSettingsDismiss(view: DialogInterface) {
        refreshVerses()
    }

    private fun onShareDismiss(view: DialogInterface) {
        refreshVerses()
    }

    // Marks the verse being played at timeMs, shows its audio bar and scrolls to it when hidden
    private fun syncVerseHighlight(times: Array<String>, timeMs: Int) {
        try {
            // Cue times are in seconds, so the position in ms is scaled down first: 20000 ms
            // becomes 20.0.
            val resultTime = timeMs.toDouble() * 0.001

            // The playing verse is the first cue time later than the position. With cues
            // "0,12.5,30" and 20.0 s the scan stops at index 2. A position past the last cue marks
            // nothing, and an empty array skips the scan.
            run {
                var posi = 0
                val length: Int = times.size - 1
                if (length >= 0) {
                    while (true) {
                        // A non-numeric cue throws here. The outer catch logs it, so nothing is
                        // marked.
                        val currentTime = times[posi].toDouble()

                        if (resultTime < currentTime) {
                            if (posi < times.size) {
                                getRadif()[posi] = 1

                                // Index posi is used for both the cue array and verses, so the two
                                // must line up one-to-one.
                                if (verses!![posi].visibilidade != View.GONE) {
                                    if (verseCount > 0) {
                                        // Walks the first verseCount verses: the playing one gets
                                        // audiobar 0 and every other one gets 4. verseCount must
                                        // not exceed verses.size.
                                        var vfor = 1
                                        do {
                                            val ft = vfor - 1
                                            if (ft != posi) {
                                                verses!![ft].audiobar = 4
                                            } else {
                                                verses!![ft].audiobar = 0
                                            }
                                            if (vfor == verseCount) {
                                                break
                                            }
                                            ++vfor
                                        } while (true)

                                    }
                                    adapter!!.notifyDataSetChanged()

                                    // Scrolls only when the marked verse is not already fully
                                    // shown. The scroll is posted back to the UI thread instead of
                                    // running inline.
                                    if (!isItemVisible(posi)) {
                                        doAsync {
                                            uiThread {
                                                it.mainView.findViewById<RecyclerView>(R.id.rvVerses)
                                                    .smoothScrollToPosition(posi)
                                            }
                                        }
                                    }
                                    break

                                } else {
                                    break
                                }
                            } else {
                                break
                            }
                        } else {
                            if (posi < length) {
                                posi++

                            } else {
                                break
                            }

                        }

                    }
                }
            }
        } catch (e: Exception) {
            Log.v("audioscroll", e.localizedMessage)
        }
    }

    private fun isItemVisible(position: Int): Boolean {
        try {
            val manager = mainView.findViewById<RecyclerView>(R.id.rvVerses).layoutManager as GridLayoutManager
            val firstVisibleItemPosition = manager.Y1()
            val lastVisibleItemPosition = manager.a2()
            var focusedView = manager.C(position)
            val focusedViewBelow = manager.C(firstVisibleItemPosition)

            // When a view is not laid out, these fallbacks keep top below the first visible view's
            // top, so the check fails and the caller scrolls.
            val top = focusedView?.top ?: -100
            val bottom = focusedView?.bottom ?: -50
            var guideline_TitleBelow = focusedViewBelow?.top ?: 0
            var guideline_TitleTop = (mainView.findViewById(R.id.linbartext) as LinearLayout).top

            if (top >= guideline_TitleBelow && bottom <= guideline_TitleTop) return true

        } catch (e: Exception) {

        }


        // Any failure while measuring also counts as not visible.
        return false
    }

    private fun onPlayerControlClick(v: View) {
        saveReadingPositionAndGoBack()
    }

    private fun onBookmarkClick(view: View) {
        hideContent()
    }

    private fun onSpeedLongClick(view: View) {
        openVideo()
    }

    // Loads the ads only once
    private fun runFirstStart() {
        // The flag is set before loading, so a repeated call never requests the ads twice.
        if (!adLoaded) {
            adLoaded = true

            loadBannerAd()
            loadInterstitialAd()
        }
    }
}
