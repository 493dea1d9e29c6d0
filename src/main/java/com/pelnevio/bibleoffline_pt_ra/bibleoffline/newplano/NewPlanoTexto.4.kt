package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.ActivityOptions
import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import core.bible.app.shared.ui.helpers.AudioController
import core.bible.app.shared.ui.helpers.ColorPresetList
import core.bible.app.shared.model.ColorButton
import core.bible.app.shared.model.PlanoItem
import core.bible.app.shared.model.VerseItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.youtube.player.YouTubeIntents
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

class NewPlanoTexto : AppCompatActivity() {

    private var bookKey: String? = null
    lateinit var markerNames: Array<String>
    lateinit var markerColors: Array<Int?>
    private var verseCount: Int = 0

    private var audioItems: ArrayList<PlanoItem>? = null

    private var audioMode: Int = 0
    private var chapterIndex3: Int = 0
    private var chapterIndex2: Int = 0

    private var context: Context? = null
    private var defaultVersion: String = "acf"
    private var bookCode: String = "01O"
    private var chapter: Int = 1
    private var audioBasePath: String? = null

    private var videoId: String

    private lateinit var notesScroll: ScrollView

    private var firstLoad: Boolean = false
    private var playbackSpeed: Float? = null
    private var audioVisible: Boolean = false

    private var chapterIndex: Int = 0
    lateinit var audioLayout: LinearLayout
    lateinit var audioButton: FloatingActionButton
    lateinit var fabVideo: FloatingActionButton
    lateinit var fabVol: FloatingActionButton
    private lateinit var adView: AdView
    private var adSizeWidth: Float? = null

    private var analytics: FirebaseAnalytics? = null
    lateinit var facebookHandler: com.facebook.e_2
    lateinit var shareButtonHelper: com.facebook.share.d.a_2
    private lateinit var verseAdapter: VerseAdapter

    private var adList: ArrayList<ColorButton>? = null
    private var verses: List<VerseItem>? = null
    private lateinit var verseToken: String

    private val pageTitle: String

    private var fullScreenMode: Int? = null
    private var backupManager: BackupManager? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null

    private var adLoader: AudioController? = null
    private var rewardedAdLoader: ColorPresetList? = null

    lateinit var verseColorsBoxed: Array<Int?>
    private lateinit var bookIds: Array<String>
    lateinit var bookNames: Array<String>
    lateinit var apoNotes: Array<String>
    lateinit var books: Array<String>
    lateinit var verseStates: IntArray

    /**
     * Font choices are indexed in this order: default, monospace, sans-serif, serif.
     */
    private var fonts = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)

    private val clickListener: View.OnClickListener
    private val clickListener2: View.OnClickListener

    private fun loadAdBanner() {

        val adContainer = findViewById<FrameLayout>(R.id.adContainer)
        adContainer.visibility = View.VISIBLE

        adView.adUnitId = getString(R.string.banner_principal)
        adView.adSize = adSize

        Log.v("Ads AdSize", adSize.toString())

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

    }

    private fun updateControls(force: Boolean) {
        // The video button can appear only when videoId is longer than one character. Otherwise it
        // is always hidden, whatever force says.
        if (videoId.length > 1) {
            if (force) { fabVideo.show() } else { fabVideo.hide() }
        } else {
            fabVideo.hide()
        }
    }

    private fun playVideo() {
        val player =
            YouTubeIntents.createPlayVideoIntent(this@NewPlanoTexto, videoId)
        try {
            startActivity(player)
        } catch (e: ActivityNotFoundException) {
            ResourceUtils.openUrl(
                this, "https://youtu.be/" + videoId,
                books[ResourceUtils.bookIndexOf(bookCode)] + " " + chapter)
        }
    }

    private fun showAudioSnackbar() {

        // This promotion is offered only for the "ara" version. Failures to build or show it are
        // silently ignored.
        if(defaultVersion == "ara") {

            try {
                Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), R.string.audio_biblia_falada, Snackbar.LENGTH_LONG)
                    .setActionTextColor(Color.WHITE)
                    .setAction(R.string.conhecer) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse("https://spoken-edition.example")
                            startActivity(intent)
                        } catch (e: Exception) {
                        }
                    }.show()
            } catch (e: Exception) {
            }

        }

    }

    private fun playAudio(book: String, chap: String) {
        // Downloading needs a connection. Offline, only a non-cancelable dialog is shown. With the
        // defaults, the URL ends in "/audio/acf/16/01O_1.mp3".
        if (isNetworkAvailable) {

            audioBasePath = ResourceUtils.basePath() + "/audio/"
            val url = audioBasePath + defaultVersion + "/16/" + bookCode + "_" + chapter + ".mp3"
            Log.d("Pergunta:", url)
            Mp3DownloadTask().execute(url)
        } else {
            Log.d("Pergunta", "11")
            val builder = AlertDialog.Builder(context!!)
            val alert = builder
                .setMessage(getString(R.string.isdownload))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.close)) { dialog, id ->
                    dialog.cancel()
                }.create()
            alert.show()
        }
    }

    private fun playAudioFile() {
        try {
            // Stops and releases any current playback before a new file starts, so two chapters
            // never play at once.
            if (audioService.isPlaying) {
                audioService.stop()
                audioService.release()
                refreshVerses()
            }
            // The file lives under the app's external files directory. The service is given the
            // same path relative to that directory.
            val file = File(getExternalFilesDir(null),
                "/" + packageName + "/"
                    + defaultVersion + "/mp3/" + bookCode + "_" + chapter + ".mp3")
            if (file.exists()) {
                val svc = Intent(context, AudioPlaybackService::class.java)
                svc.putExtra("audio_url", "/" + packageName + "/"
                    + defaultVersion + "/mp3/" + bookCode + "_" + chapter + ".mp3"
                )
                svc.putExtra("title_url",
                    books[ResourceUtils.bookIndexOf(bookCode)] + " - " + chapter
                )
                svc.putExtra("01O", bookCode)
                svc.putExtra("1", chapter)
                svc.putExtra("speed", playbackSpeed)
                svc.action = "action_play"

                startService(svc)

                val metadataRetriever = MediaMetadataRetriever()
                metadataRetriever.setDataSource(this, Uri.fromFile(file))
                // The album metadata tag is what gets passed on as the time value. Waiting on the
                // service happens only when that tag is present.
                val duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                if (duration != null) {
                    waitForService(duration)
                }

            } else {
                val builder = AlertDialog.Builder(context!!)
                val alertDialog = builder
                    .setMessage(getString(R.string.audio_error))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.close)) { dialog, _id -> dialog.cancel() }
                    .create()
                alertDialog.show()
            }
        } catch (e: Exception) {
        }
    }

    private fun showVerseControls(verse: Int) {
        if (audioLayout.visibility == View.GONE) {
            audioLayout.visibility = View.VISIBLE
            if ("apostolica" == defaultVersion) {
                // Verse notes exist only for the "apostolica" version and are looked up by verse
                // index.
                if(apoNotes[verse] != null) {
                    notesScroll.visibility = View.VISIBLE
                }
            }
        }
        if (fabVol.visibility == View.VISIBLE) {
            // Hidden buttons are also made unclickable so they ignore taps while hiding.
            fabVol.hide()
            fabVol.isClickable = false
        }
        if (audioButton.visibility == View.VISIBLE) {
            audioButton.hide()
            audioButton.isClickable = false
        }
        // Passing false always hides the video button here.
        updateControls(false);
    }

    private fun goToPreviousVerse() {
        // Decrements first, so from the first item the index drops below 0 and nothing opens.
        audioMode--
        if (audioMode >= 0) {
            var i = Intent(this, NewPlanoTexto::class.java)
            if (audioItems != null) {
                when (audioItems?.get(audioMode)?.namecod) {
                    "texto" -> i = Intent(this, DevPlanoTextoActivity::class.java)
                    "versiculo" -> i = Intent(this, NewPlanoTexto::class.java)
                    "video" -> i = Intent(this, VideoPlanoActivity::class.java)
                    "imagem" -> i = Intent(this, ImagemPlanoActivity::class.java)
                }
                i.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, audioItems)
            } else {
                i = Intent(this, NewPlanoTexto::class.java)
            }
            i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, bookKey)
            i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, chapterIndex)
            i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, audioMode)

            // Opens the item without the default transition and finishes this screen, so items
            // replace each other instead of stacking.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(i)
            finish()
        }
    }

    private fun showAudioAnimation() {
        Log.v("Devon", "audioBIGAnimation")

        findViewById<LinearLayout>(R.id.audioExpandedLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.audioBarLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioTitleText).visibility = View.VISIBLE
        findViewById<Button>(R.id.audioActionButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioCurrentTime).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.miniPlayButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.miniPauseButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.miniCloseButton).visibility = View.GONE

        if (audioButton.visibility == View.VISIBLE) { audioButton.hide() }
        if (fabVol.visibility == View.VISIBLE) { fabVol.hide() }
        updateControls(false)

    }

    private fun hideAudioAnimation() {
        Log.v("Devon", "audioCLOSEAnimation")

        Log.v("Devon", findViewById<LinearLayout>(R.id.audioExpandedLayout).visibility.toString())

        findViewById<LinearLayout>(R.id.audioExpandedLayout).visibility = View.GONE

        Log.v("Devon", "audioCLOSEAnimation GONE")
        Log.v("Devon", findViewById<LinearLayout>(R.id.audioExpandedLayout).visibility.toString())

        findViewById<LinearLayout>(R.id.audioBarLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioTitleText).visibility = View.VISIBLE
        findViewById<Button>(R.id.audioActionButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioCurrentTime).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.miniPlayButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.miniPauseButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.miniCloseButton).visibility = View.GONE

        if (audioButton.visibility == View.VISIBLE) { audioButton.show() }
        if (fabVol.visibility == View.VISIBLE) { fabVol.show() }
        // Passing true shows the video button again, but only when a video id is set.
        updateControls(true);
    }

    private fun goToNextVerse() {
        // gravar dados plano visualizado
        Log.v("Plano: Salvar ", "$bookKey" + "_" + chapterIndex + "_" + audioMode)
        // Marks the current item as seen under the key "<bookKey>_<chapterIndex>_<audioMode>". For
        // example, plan "p", day 3, item 2 gives "p_3_2". commit() writes synchronously, so the
        // flag is stored before audioMode changes and the activity finishes.
        prefsEditor!!.putBoolean(bookKey + "_" + chapterIndex + "_" + audioMode, true)
        prefsEditor!!.commit()
        // gravar dados plano visualizado
        audioMode++
        if (audioMode < chapterIndex2) {
            var i: Intent

                i = Intent(this, NewPlanoTexto::class.java)
                if (audioItems!=null) {
                    // The next screen type comes from the item's namecod. Any other value keeps
                    // the NewPlanoTexto intent set above.
                    when (audioItems?.get(audioMode)?.namecod) {
                        "texto" -> i = Intent(this, DevPlanoTextoActivity::class.java)
                        "versiculo" -> i = Intent(this, NewPlanoTexto::class.java)
                        "video" -> i = Intent(this, VideoPlanoActivity::class.java)
                        "imagem" -> i = Intent(this, ImagemPlanoActivity::class.java)
                    }
                    // The item list is forwarded so the next screen can keep stepping through the
                    // same day.
                    i.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, audioItems)
                } else {
                    i = Intent(this, NewPlanoTexto::class.java)
                }
                i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, bookKey)
                i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, chapterIndex)
                i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, audioMode)
                i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, chapterIndex3)

                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(
                    i, ActivityOptions.makeCustomAnimation(
                        context,
                        R.anim.anim_slide_in_left,
                        R.anim.anim_slide_out_left
                    ).toBundle()
                )

            finish()
        } else {
            if (audioItems!=null) {
                chapterIndex3 = chapterIndex3
            } else {
                // Without an item list, the number of days is read from the array resource named
                // by bookKey. length() − 1 turns it into the last index, so 30 entries give 29,
                // which is comparable with chapterIndex.
                val planIds = resources.obtainTypedArray(resources.getIdentifier(bookKey, "array", packageName))
                chapterIndex3 = planIds.length() - 1

            }
            Log.v("Plano: Total ", "$chapterIndex3 Tab:Position: $chapterIndex")

            // The plan notification is cancelled only when the last day is completed.
            if (chapterIndex == chapterIndex3) {
                bookKey?.let { cancelPlanNotification(it, "", "", false) }
            }

            // Undoes the increment, because no further item was opened.
            audioMode--
            finish()
        }
    }

    private fun shareNotes() {
        var shareText: String
        var shareText1: String
        var shareText2: String
        val shareText3: String?
        var shareVer = 0
        // Reset so a token from an earlier share is not reused when nothing is selected.
        verseToken = ""
        shareText = ""
        shareText1 = ""
        shareText2 = ""
        // Builds the verse label from the selected verses, which are those whose verseStates entry
        // is 1. The first selection sets the start, and each later one rewrites the end. For
        // example, verses 3, 4 and 7 give "3-7".
        if (verseCount > 0) {
            for (i in 0 until verseCount) {
                if (verseStates[i] == 1) {
                    ++shareVer
                    if (shareVer == 1) {
                        shareText2 = "" + (i + 1)
                        shareText = "" + (i + 1)
                    } else {
                        shareText = shareText2 + "-" + (i + 1)
                    }
                    // Markup is stripped before splitting, so the first word taken below is plain
                    // text.
                    shareText1 = Html.fromHtml(verses!![i].noti).trim().toString()
                    val tokens = shareText1.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // verseToken ends up as the first word of the last selected verse. It becomes
                    // part of the note key read below and of the analytics item id.
                    verseToken = tokens[0]
                    // An analytics failure is ignored so that opening the note editor still goes
                    // ahead.
                    try {
                        val b1 = Bundle()
                        b1.putString(FirebaseAnalytics.Param.ITEM_ID, "" + bookCode + '_' + chapter + '_' + verseToken)
                        b1.putString("versionsid", defaultVersion)
                        analytics!!.logEvent("notes", b1)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        // The stored note key is "anotacoes_<book index>_<chapter>_<verseToken>". It uses the
        // numeric book index rather than bookCode.
        shareText3 = prefs!!.getString("anotacoes_" + ResourceUtils.bookIndexOf(bookCode) + '_'
                + chapter + '_' + verseToken, "")
        Log.v("Devon", verseToken)
        //-- fechar edicao anotacoes --
        hidePanels()
        refreshVerses()
        //-------------fechar edicao anotacoes
        val intent = Intent(this, AnotacoesNew::class.java)
        intent.putExtra("livrod", bookCode)
        intent.putExtra("capd", chapter)
        intent.putExtra("verd", verseToken)
        intent.putExtra("shareText", shareText1)
        intent.putExtra("shareText1", shareText)
        intent.putExtra("shareText3", shareText3)
        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, bookKey)
        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, chapterIndex)
        intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, audioMode)
        startActivityForResult(intent, DEFAULT_BOOK)
    }

    companion object {

        private val TAG = ""
        private val TAG2 = ""
        private val requestCode = 0
        private val DEFAULT_BOOK = 0

        /**
         * Static entry points let code holding an activity instance push timing and progress
         * updates into it.
         */
        fun setTimeVersesStatic(mContext: NewPlanoTexto, totaltime: String) {
            mContext.waitForService(totaltime)
        }

        fun updateAudioProgress(mContext: NewPlanoTexto, times: Array<String>, progress: Int) {
            /**
             * 1. Update tempo (total da música)
             * 2. Update progresso (corrente da música)
             */
            mContext.playPlaylist(times)

             mContext.findViewById<SeekBar>(R.id.audioSeekBar).progress = progress
             // Formats milliseconds as mm:ss. For example, 125000 ms gives 2 minutes, then 125 −
             // 120 = 5 seconds, so "02:05". Minutes are only padded, not capped, so 100 minutes or
             // more shows three digits. Locale.ENGLISH keeps the digits ASCII.
             mContext.findViewById<TextView>(R.id.audioCurrentTime).text = String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(progress.toLong()),
                TimeUnit.MILLISECONDS.toSeconds(progress.toLong()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress.toLong()))
            )
        }
    }

}
