package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.shared.base.data.model.ColorButton
import app.shared.base.data.model.PlanoItem
import app.shared.base.data.model.VerseItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.facebook.e_2
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

class NewPlanoTexto : AppCompatActivity() {
    private var adView: AdView? = null
    private var adsRemoved = false
    private var book: String? = null
    private var chapter = 1
    private var chapter2: Int? = null
    private var chapterIndex: Int = 0
    private var firstLoad = false
    lateinit var progressBar: ProgressBar
    private var verseCount: Int = 0
    private lateinit var pageTitle: String
private var bookCode = "01O"
private var defaultVersion = "acf"
    private var analytics: FirebaseAnalytics? = null


    private var cursor: Cursor? = null
    private var cursorB: Cursor? = null
    private var chapterIndex2: Int = 0
    private var chapterIndex3: Int = 0
    lateinit var notes: Array<String>
    private var audioItems: ArrayList<PlanoItem>? = null

    lateinit var callbackManager: e_2
    lateinit var audioBar: LinearLayout
    private var adLoaded = false
    private var bibleVersion: String? = null
    lateinit var nextButton: FloatingActionButton
    private var playbackSpeed: Float? = null


    private var isSaved: Boolean? = null

    private var backgroundColor: Int? = null

    private var nivBought: Boolean? = null
    private var autoPlay: Boolean = false
    lateinit var colorValues: Array<Int>

    private val clickListener: View.OnClickListener
    private val clickListener2: View.OnClickListener

    companion object {
        private val TAG: String
        private val TAG2: String
        /**
         * Companion handlers take the activity explicitly because they have no instance of their
         * own.
         */
        private fun onPlayClick(texto: NewPlanoTexto, view: View) {
            texto.setPaused2()
        }

        private val requestCode: Int
        private fun onCopyClick(texto: NewPlanoTexto, view: View) {
            texto.copyVerses()
        }

        private fun onBookmarkClick(texto: NewPlanoTexto, view: View) {
            texto.addBookmarks()
        }

        private fun onRestartClick(texto: NewPlanoTexto, view: View) {
            texto.restartPlayer()
        }

        private fun onPauseClick(texto: NewPlanoTexto, view: View) {
            texto.setPaused2(true)
        }

        private fun onNextClick(texto: NewPlanoTexto, view: View) {
            texto.goToNextVerse()
        }

        private fun onPreviousClick(texto: NewPlanoTexto, view: View) {
            texto.goToPreviousVerse()
        }

        private fun onSubscribeClick(texto: NewPlanoTexto, dialog: DialogInterface, which: Int) {
            val intent = Intent(texto, SubApostolicaActivity::class.java)
            texto.startActivity(intent)
        }
        private val DEFAULT_BOOK: Int

    }

    private var fontSize: Int? = null

    private var statusFlag = false
    private val label: String
    private var prefsEditor: SharedPreferences.Editor? = null
    private var context: Context? = null
    private lateinit var timeversesarray: Array<String>

    private var audioEnabled: Boolean? = null

    private var verses: List<VerseItem>? = null
    private var planVerses: List<String>? = null

    lateinit var menuItemFirst: MenuItem

    private var verseAdapter: VerseAdapter? = null
    lateinit var bookNames2: Array<String>

    private lateinit var scrollnotas: ScrollView

    lateinit var fabPrevious: FloatingActionButton

    private fun getAdSize(): AdSize {
        val display = windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.fl_adplaceholder).width.toFloat()
        // The placeholder has width 0 before layout, so the screen width is used instead. Dividing
        // by density gives dp: 1080 px at density 2.625 gives 411.
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private var deepLink: Boolean? = null




    private var chapterIndexCarregado: Int = 0
    lateinit var verseColorsCopy: Array<Int>
    private var adList: ArrayList<ColorButton>? = null

    private fun hidePanels() {
        getAudioBar().visibility = View.GONE
        // The notes panel is hidden only for the "apostolica" version.
        if (defaultVersion.contentEquals("apostolica")) {
            scrollnotas.visibility = View.GONE
        }

        // Only buttons that are currently GONE are made clickable again.
        if (getFabVol().getVisibility() == View.GONE) {
            getFabVol().t()
            getFabVol().setClickable(true)
        }

        if (getAudioButton().getVisibility() == View.GONE) {
            getAudioButton().t()
            getAudioButton().setClickable(true)
        }
        updateControls(true)
        refreshVerses()
    }


    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    private fun showCustom(bookId2: String?) {
        try {
            var nome: String? = null // Book name
            var nome2 = bibleVersion // Version name
            if (nome2 == null) {
                nome2 = ResourceUtils.convertSQL(defaultVersion)
            }
            run {
                val bookNumber = ResourceUtils.getBookNumber(bookCode)
                // Looks the name up by book number; an index outside getBooks() throws.
                nome = this.getBooks()[bookNumber] // Get name in the current language
                val mtv = findViewById<TextView>(R.id.player_title)
                // With name "João", chapter 3 and version V this shows "João 3 - V".
                mtv.text = String.format("%s %d - %s", nome, chapter, nome2)
            }
            Log.v("Nadir", "Entrei aqui no showCustom")

            setupPlayer()

        // Collapse the player to its small controls
        findViewById<ImageButton>(R.id.player_collapse).setOnClickListener { view ->
            findViewById<LinearLayout>(R.id.player_panel).visibility = View.GONE
            findViewById<TextView>(R.id.player_time).visibility = View.GONE
            findViewById<Button>(R.id.player_speed).visibility = View.GONE
            findViewById<TextView>(R.id.player_duration).visibility = View.GONE
            findViewById<ImageButton>(R.id.resInfoLayout).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.player_seek_back_mini).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.player_play_pause_mini).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.player_copy_mini).visibility = View.VISIBLE
        }
            findViewById<ImageButton>(R.id.resInfoLayout).setOnClickListener { view ->
            getAudioService().stop()
            try {
                // animação de sumir fica aqui
                hideAudioAnimation()
                refreshVerses()
            } catch (_: Exception) {
            }
        }

            // The seek bar range is the service duration, so progress is in the same units that
            // seekTo receives.
            findViewById<SeekBar>(R.id.player_seekbar).max = getAudioService().getDuration()
            findViewById<TextView>(R.id.player_time).text = getAudioService().getDurationText()
            // Returning false lets the SeekBar still handle the touch itself.
            findViewById<SeekBar>(R.id.player_seekbar).setOnTouchListener { v, event ->
                onSeekProgress(v)
                false
            }
            // Trailing empty pieces are dropped, so "1.5,3.2," gives two entries. Without times, a
            // one-element non-numeric placeholder is used, which makes the highlighting parse fail
            // and do nothing.
            this.timeversesarray = if (bookId2 != null) {
                bookId2.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            } else {
                arrayOf<String>("naotem")
            }
            // An IllegalStateException from starting playback is ignored, and the listeners below
            // are still wired.
            try {
                playPlaylist(this.timeversesarray)
            } catch (e3: IllegalStateException) {
            }

        findViewById<ImageButton>(R.id.player_play_pause).setImageResource(R.drawable.ic_pause_black_24dp)
        findViewById<ImageButton>(R.id.player_play_pause).setOnClickListener { view -> showNotes(timeversesarray) }
        findViewById<ImageButton>(R.id.player_play_pause_mini).setImageResource(R.drawable.ic_pause_black_24dp)
        findViewById<ImageButton>(R.id.player_play_pause_mini).setOnClickListener { view -> showNotes(timeversesarray) }
        findViewById<ImageButton>(R.id.player_seek_back).setOnClickListener { view -> seekToPreviousTime(timeversesarray) }
        findViewById<ImageButton>(R.id.player_seek_back_mini).setOnClickListener { view -> seekToPreviousTime(timeversesarray) }
        findViewById<ImageButton>(R.id.player_copy).setOnClickListener { view -> copyVerses(timeversesarray) }
        findViewById<ImageButton>(R.id.player_copy_mini).setOnClickListener { view -> copyVerses(timeversesarray) }
        findViewById<Button>(R.id.player_speed).text = formatSpeed(this.playbackSpeed!!)
        // Cycles the speed 1.0 -> 1.25 -> 1.5 -> 0.75 -> 0.9 -> 1.0
        findViewById<Button>(R.id.player_speed).setOnClickListener { view ->
            if (this@NewPlanoTexto.playbackSpeed == 1.0f) {
                this@NewPlanoTexto.playbackSpeed = 1.25f
            } else if (this@NewPlanoTexto.playbackSpeed == 0.75f) {
                this@NewPlanoTexto.playbackSpeed = 0.9f
            } else if (this@NewPlanoTexto.playbackSpeed == 0.9f) {
                this@NewPlanoTexto.playbackSpeed = 1.0f
            } else if (this@NewPlanoTexto.playbackSpeed == 1.25f) {
                this@NewPlanoTexto.playbackSpeed = 1.5f
            } else if (this@NewPlanoTexto.playbackSpeed == 1.5f) {
                this@NewPlanoTexto.playbackSpeed = 0.75f
            }

            this@NewPlanoTexto.getAudioService().setSpeed(playbackSpeed!!)
            prefsEditor!!.putFloat("speed_tipo", playbackSpeed!!)
            // commit writes synchronously, so the speed is on disk before the label updates.
            prefsEditor!!.commit()
            findViewById<Button>(R.id.player_speed).text = formatSpeed(
                playbackSpeed!!
            )
        }
        } catch (e: NullPointerException) {
            Log.v(
                "score error",
                e.toString()
            )
        }
    }

    private val handler = Handler()

    @SuppressLint("Range", "ClickableViewAccessibility")
    private fun onSeekProgress(view: View) {
        // Seeking is ignored while audio is not playing.
        if (getAudioService().isPlaying()) {
            val sb = view as SeekBar
            getAudioService().seekTo(sb.progress)
        }
    }

   /**
    * Converts the playback position to seconds and highlights the first verse whose time entry is
    * greater than it, so each entry acts as the end time of its verse. For example, 12500 ms gives
    * 12.5, and with times "4.2,9.8,15.1" index 2 is chosen. A non-numeric entry, or an index past
    * the end of verses, throws and is silently ignored by the outer catch.
    */
   private fun highlightVerseAt(times: Array<String>, currentTimeMS: Int) {
        try {

            val time = currentTimeMS * 0.001
            val n = times.size - 1
            for (i in 0..n) {
                val t = times[i].toDouble()
                if (time < t && i < times.size) {
                    // The state is set before the visibility check, so a verse with visibility
                    // GONE is still marked even though nothing is redrawn for it.
                    getVerseStates()[i] = 1
                    val verse = verses!![i]
                    if (verse.visibilidade != View.GONE) {
                        if (verseCount > 0) {
                            // Only indices below verseCount are touched; exactly one of them gets
                            // VISIBLE and all others INVISIBLE.
                            for (j in 0 until verseCount) {
                                if (j == i) {
                                    verses!![j].audiobar = View.VISIBLE
                                } else {
                                    verses!![j].audiobar = View.INVISIBLE
                                }
                            }
                        }
                        verseAdapter!!.notifyDataSetChanged()

                        // Scrolling happens only when the verse falls outside the range checked by
                        // isVerseVisible, so an already visible verse does not jump.
                        if (!isVerseVisible(i)) {
                            val smoothScroller = object : LinearSmoothScroller(
                                this@NewPlanoTexto
                            ) {
                                override fun B(): Int = -1
                            }
                            smoothScroller.p(i)
                            findViewById<RecyclerView>(R.id.simpleVerseList).layoutManager!!
                                .startSmoothScroll(smoothScroller)
                        }
                    }
                    // At most one verse is handled per call; later entries are never examined.
                    return // Stop searching after a match is found
                }
            }
        } catch (_: Exception) {}
    }
    // Method to check if the verse is visible
    private fun isVerseVisible(position: Int): Boolean {
        try {

            val layoutManager =
                findViewById<RecyclerView>(R.id.simpleVerseList).layoutManager as GridLayoutManager?
            val firstVisibleItemPosition = layoutManager!!.Y1()
            // The upper bound is reduced by 5, so the last five positions of the range count as
            // not visible and trigger a scroll early.
            val lastVisibleItemPosition = layoutManager.a2() - 5
            return firstVisibleItemPosition <= position && lastVisibleItemPosition >= position
        } catch (_: Exception) {}
        return false
    }


    private fun setVerseColor(
        bookColor: String,
        verseIndex: Int
    ) {

        // A null verses list or an out-of-range index throws here, and nothing in this method
        // catches it.
        val verse = this@NewPlanoTexto.verses!![verseIndex]
        if (bookColor.contentEquals("transparent")) {
            verse.cores = "transparent"
            verse.getBookmarkBack = ResourceUtils.getBookmarkBackground(verse.cores, this@NewPlanoTexto.context)
            verse.getTextColor = ResourceUtils.getTextColor(verse.cores, this@NewPlanoTexto.context, this@NewPlanoTexto.chapter2)
            val bookNumber = ResourceUtils.getBookNumber(bookCode)
            val verseNumber = chapter
            // The preference key is "cores_<book number>_<chapter>_<verse>"; verseNumber holds the
            // chapter. "transparent" removes the key instead of storing it, so absence means no
            // color.
            this@NewPlanoTexto.prefsEditor!!.remove("cores_" + bookNumber + "_" + verseNumber + "_" + verse.versiculo)
            this@NewPlanoTexto.prefsEditor!!.commit()
        } else {
            verse.cores = bookColor
            verse.getBookmarkBack = ResourceUtils.getBookmarkBackground(verse.cores, this@NewPlanoTexto.context)
            verse.getTextColor = ResourceUtils.getTextColor(verse.cores, this@NewPlanoTexto.context, this@NewPlanoTexto.chapter2)
            val bookNumber2 = ResourceUtils.getBookNumber(bookCode)
            val verseNumber2 = chapter
            // The same key format as the removal branch, so a later "transparent" clears this
            // entry.
            this@NewPlanoTexto.prefsEditor!!.putString("cores_" + bookNumber2 + "_" + verseNumber2 + "_" + verse.versiculo, bookColor)
            this@NewPlanoTexto.prefsEditor!!.commit()


            try {
                val bookNumber3 = bookCode
                val verseNumber3 = chapter
                val params = Bundle()
                params.putString("color", bookColor)
                // The analytics id uses bookCode, not the book number used in the preference key.
                // Analytics failures never affect the stored color.
                params.putString("item_id", bookNumber3 + "_" + verseNumber3 + "_" + verse.versiculo)
                params.putString("versionsid", defaultVersion)
                analytics!!.logEvent("highlightverse", params)
            } catch (ignored: Exception) {
            }
        }
    }



    private fun requestStoragePermission() {
        Log.i(TAG, "STORAGE permission has NOT been granted. Requesting permission.")

        // Show a rationale first if the user denied the permission before.
        try {
            // The rationale is shown only when the user has denied the permission before. The
            // snackbar stays up until its action requests the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i(TAG,
                    "Displaying Storage permission rationale to provide additional context."
                )
                Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.coordinator_layout),
                    R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE
                )
                    .g0(Color.WHITE)
                    .setAction(
                        R.string.changelog_ok_button
                    ) {
                        // Request the permission
                        try {
                            // Runtime permission requests exist only from API 23; below that
                            // nothing is requested.
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(
                                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                    NewPlanoTexto.requestCode
                                )
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                    .R()
            } else if (Build.VERSION.SDK_INT >= 23) {
                // Request the permission.
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    NewPlanoTexto.requestCode
                )
            }
        } catch (ignored: Exception) {
        }
    }

    private lateinit var menuItemCopy: MenuItem
    private lateinit var menuItemBookmark: MenuItem
}
