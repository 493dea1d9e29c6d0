package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.Dialog
import android.app.backup.BackupManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import bible.core.app.model.verse.VerseItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File

// Bookmark, copy, verse refresh and audio playback code of MainNewFragment.
// Members declared elsewhere in the class and used here:
//   private fun hideContent()
//   private fun updateFabVisibility(visible: Boolean)
//   private fun cancelDialog(di: DialogInterface, which: Int)
//   fun getRadif(): IntArray
//   fun isNetworkAvailable(): Boolean
//   fun getChapter(): Int
//   fun getFabAva(): FloatingActionButton
//   fun getFabVol(): FloatingActionButton
//   fun getCoresLayout(): LinearLayout
//   fun getBookId(): String
//   fun getBooks(): Array<String>
//   fun getAudioService(): AudioPlaybackService
//   fun getNoteCounts(): Array<Int?>
//   fun getNotifications(): Array<String?>
//   fun waitForPlaybackStart(timeverses: String)
//   fun getChapterCount(): Int
//   inner class BackgroundLoadTask : AsyncTask<Void, Void, String>
//   inner class AudioDownloadTask : AsyncTask<String, String, String>
class MainNewFragment : Fragment() {

    private var cursor: Cursor? = null
    private var backupManager: BackupManager? = null
    private var bookAbbrev: String? = null
    lateinit var chapterCounts: Array<Int>
    private var verseCount = 0
    private var firstOpen = false
    private var notesEnabled: Boolean? = null
    private var verses: List<VerseItem>? = null
    private var adapter: VerseAdapter? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Chapters are 1-based.
     */
    private var chapter = 1 // Default to first chapter
    private var coresText: String? = null
    private var analytics: FirebaseAnalytics? = null
    lateinit var bookNames: Array<String>
    private var versionId: String? = "acf"
    private lateinit var scrollnotas: ScrollView
    private lateinit var mainView: View
    private var displayMode: Int? = null
    private val handler = Handler()
    private var chance = 0
    private var lastPosition = 0
    private var audioStarted = false
    private var audioBaseUrl: String? = null
    private var context: Context? = null
    private var playbackSpeed: Float? = null

    private fun saveBookmarks() {

        // This records which verses this call saved, so the undo action removes those keys and no
        // others. It is sized from the selection array, not from verseCount.
        val readVerse = IntArray(getRadif().size)

        for (i in 0 until verseCount) {

            readVerse[i] = 0
            if (getRadif()[i] == 1) {

                val texto = Html.fromHtml(verses!![i].noti).toString()
                val description: String = texto.trim()
                // The verse number comes from the note text itself: the first space-separated
                // token, cut at the first hyphen. For example, "12-13 And he said" gives "12", and
                // "7 Then" gives "7".
                val parts1 = description.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                val description1: String = parts1[0].trim()
                val Apartes2 = description1.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                val numversic: String = Apartes2[0]
                val archive = getBooks()[ResourceUtils.getBookIndex(bookAbbrev)] + " " + chapter + ": " + texto
                // The key is "bookmark_" + book index + "_" + chapter + "_" + verse number, so
                // saving the same verse again overwrites its earlier entry instead of adding a
                // duplicate.
                prefsEditor!!.putString("bookmark_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + numversic, archive)
                // commit() writes synchronously, so the entry is already stored before
                // BackupManager is told data changed.
                prefsEditor!!.commit()

                // Notify BackupManager that data has changed
                backupManager!!.dataChanged()
                readVerse[i] = 1

                // An analytics failure is ignored so the remaining selected verses are still
                // saved.
                try {
                    val bundle = Bundle()
                    val item = "" + bookAbbrev + "_" + chapter + "_" + numversic
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item)
                    bundle.putString("versionsid", versionId)
                    analytics?.logEvent("bookmark", bundle)
                } catch (ignored: Exception) {
                }
            }
        }
        val snag = getString(R.string.bookmarkm)
        Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.coordinator), snag, Snackbar.LENGTH_LONG)
                .g0(Color.WHITE)
                .setAction(getString(R.string.undo))
                { mainView: View? ->

                    for (i in 0 until getChapterCount()) {
                        // The key is rebuilt by parsing the leading verse number out of the note
                        // text the same way the save loop did.
                        if (readVerse[i] == 1) {
                            val texto = Html.fromHtml(verses!![i].noti).toString()
                            val description: String = texto.trim()
                            val parts1 = description.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            val description1: String = parts1[0].trim()
                            val Apartes2 = description1.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            prefsEditor!!.remove("bookmark_" + ResourceUtils.getBookIndex(getBookId()) + "_" + getChapter() + "_" + Apartes2[0])
                            prefsEditor!!.commit()
                            backupManager!!.dataChanged()
                            readVerse[i] = 0
                        }
                    }
                }.R()

        // Hide the content
        hideContent()
        // Update the UI
        refreshVerses()
    }

    // Function to show the audio Bible promo
    private fun showAudioPromo() {
        // The promo is shown only for the "ara" version.
        if (versionId!!.contentEquals("ara")) {
            try {
                Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.coordinator), R.string.audio_biblia_falada, Snackbar.LENGTH_LONG)
                        .g0(Color.WHITE)
                        .setAction(R.string.conhecer) { v ->
                            try {
                                val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://audio-shop.example"))
                                startActivity(myIntent)
                            } catch (ignored: Exception) {
                            }
                        }
                        .R()
            } catch (ignored: Exception) {
            }
        }
    }

    // Opens the book list
    private val clickListener: View.OnClickListener = View.OnClickListener { view -> openBookList(this, view) }

    private fun openBookList(fragment: MainNewFragment, view: View) {
        // "tabcapo" is set to 1 and committed before the book list activity starts.
        fragment.prefsEditor!!.putInt("tabcapo", 1)
        fragment.prefsEditor!!.commit()
        try {
            // Audio for the current chapter is stopped and released, and the verse list refreshed,
            // before the book list opens.
            if (fragment.getAudioService().isPlaying()) {
                fragment.getAudioService().stopPlayback()
                fragment.getAudioService().releasePlayer()
                fragment.refreshVerses()
            }
            val intent = Intent(fragment.i(), LivroActivity::class.java)
            // Request code 500 identifies this launch when the result returns.
            fragment.startActivityForResult(intent, 500)
            fragment.Y1().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)

        } catch (e: Exception) {
        }
    }

    private fun playAudio(audioUrl: String, urlBiblia: String) {
        if (isNetworkAvailable()) {
            val baseUrl = ResourceUtils.getBaseUrl() + "/audio/"
            this.audioBaseUrl = baseUrl

            // The download URL has the form base + "/audio/" + versionId + "/16/" + bookAbbrev +
            // "_" + chapter + ".mp3".
            val fileUrl = baseUrl + versionId + "/16/" + bookAbbrev + "_" + chapter + ".mp3"

            Log.d("Pergunta:", fileUrl)

            AudioDownloadTask().execute(fileUrl)
        } else {
            Log.d("Pergunta", "11")

            // Alert message use builder to show AlertDialog
            val alert = AlertDialog.Builder(context!!)
            alert.j(getString(R.string.isdownload)).d(false).m(getString(R.string.close), { dialog, which -> dialog.cancel() })
            val alertDialog: Dialog = alert.create()
            alertDialog.show()

        }
    }

    private fun refreshVerses() {
        try {
            if (verseCount > 0) {
                for (i in 0 until verseCount) {
                    // Check if it has been clicked
                    if (getRadif()[i] == 1) {

                        // For "niv", the note text is restored from the stored notifications, but
                        // only for verses whose note count is above zero.
                        if (versionId!!.contentEquals("niv")) {
                            val qtdNotas = getNoteCounts()[i]!!
                            if (qtdNotas > 0) {
                                verses!![i].noti = getNotifications()[i]
                                verses!![i].notiHTML = HtmlCompat.fromHtml(getNotifications()[i].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                            }
                        }

                        // Colour keys use the 1-based verse number (i + 1), while the list and
                        // selection array are 0-based.
                        coresText = prefs!!.getString("cores_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + (i + 1), "")
                        verses!![i].cores = coresText
                        verses!![i].getBookmarkBack = ResourceUtils.getBookmarkBackground(verses!![i].cores, context)

                        verses!![i].getTextColor = ResourceUtils.getTextColor(verses!![i].cores, context, displayMode)

                        verses!![i].audiobar = View.GONE

                        //atualizado o click para mostrar
                        getRadif()[i] = 0
                    }
                }
            }
            // The adapter is notified once after all verses are updated, and also when nothing was
            // selected.
            this.adapter?.notifyDataSetChanged()
        } catch (ignored: Exception) {
        }
        try {
            if (getCoresLayout().visibility == View.VISIBLE) {
                getCoresLayout().visibility = View.GONE

                if (versionId!!.contentEquals("apostolica")) {
                    scrollnotas.visibility = View.GONE
                }
            }

            // This runs after the block above, so it also applies when that block has just hidden
            // the colour panel.
            if (getCoresLayout().visibility == View.GONE) {

                // The FABs come back only when the menu layout is also hidden.
                if (mainView.findViewById<LinearLayout>(R.id.menuLayout).visibility == View.GONE) {
                    if (getFabVol().visibility == View.GONE) {
                        getFabVol().t()
                        getFabVol().isClickable = true
                    }

                    if (getFabAva().visibility == View.GONE) {
                        getFabAva().t()
                        getFabAva().isClickable = true
                    }

                    // Updates the visibility of FABs
                    updateFabVisibility(true)
                }
            }

            // Rebuilds the options menu so it reflects the cleared selection.
            Y1().invalidateOptionsMenu()
        } catch (ignored: Exception) {
        }
    }

    private fun copyVerses() {
        try {
            var create = ""
            val context = i()
            val cacheDir = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // When no verse is selected, the link still points at verse 1 of the chapter.
            var firstverse: String? = "1"
            if (verseCount > 0) {
                var alfirst = true
                for (i in 0 until verseCount) {
                    // Check if it has been clicked
                    if (getRadif()[i] == 1) {
                        // Each selected verse is appended with a leading space. The final trim
                        // removes the space before the first verse.
                        create = "$create " + Html.fromHtml(verses!![i].noti).toString().trim()
                        if (alfirst) {
                            firstverse = "" + (i + 1)
                            alfirst = false
                        }
                        if (versionId!!.contentEquals("niv")) {
                            val qtdNotas = getNoteCounts()[i]!!
                            if (qtdNotas > 0) {
                                // The brace text is stripped from the whole accumulated copy, not
                                // only the current verse. For example, "a {x} b" becomes "a {} b",
                                // then "a  b", then "a b".
                                val removeall: String = create.replace("(?<=\\{).*?(?=\\})".toRegex(), "")
                                var removeall2: String = removeall.replace("\\{\\}".toRegex(), "")
                                removeall2 = removeall2.replace("  ".toRegex(), " ")

                                create = removeall2
                            }
                        }
                        try {
                            val bundle = Bundle()
                            val item = "" + bookAbbrev + "_" + chapter + "_" + (i + 1)
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item)
                            bundle.putString("versionsid", versionId)
                            analytics?.logEvent("copyverse", bundle)
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }

            val nameapp = getString(R.string.app_name)
            val sitebiblia = "https://verses.example/app/"
            if (versionId!!.contentEquals("kja")) {
                sitebiblia
            } else if (versionId!!.contentEquals("apostolica")) {
                getString(R.string.apo_biblia_menu)
            } else {
            }
            // The copied text has the form book name, chapter, ':', the joined verses, then a link
            // ending in versionId/bookAbbrev/chapter/firstverse.
            val text = "" + getBooks()[ResourceUtils.getBookIndex(bookAbbrev)] + " " + chapter + ':' + create.replace("\uD83D\uDCAC", "").trim() + "\n " + sitebiblia + "" + versionId + "/" + bookAbbrev + "/" + chapter + "/" + firstverse
            val clipData = ClipData.newPlainText(getString(R.string.versiculo), text)
            cacheDir.setPrimaryClip(clipData)

            Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.copiarm), Snackbar.LENGTH_LONG).R()

            // Hide the bar
            hideContent()
            // Update the UI
            refreshVerses()
        } catch (ignored: Exception) {
        }
    }

    private fun startAudioPlayback() {
        try {
            // Check if the audio service is already playing
            if (this.getAudioService().isPlaying()) {
                // Any current playback is stopped and released before the new file is started, so
                // two chapters never play at once.
                this.getAudioService().stopPlayback()
                this.getAudioService().releasePlayer()
                this.refreshVerses()
            }

            // Get the audio file
            val audioFile = File(Y1().getExternalFilesDir(null), "/" + Y1().packageName + "/" + versionId + "/mp3/" + bookAbbrev + "_" + chapter + ".mp3")
            if (audioFile.exists()) {
                // Start the playback service
                val serviceIntent = Intent(context, AudioPlaybackService::class.java)
                // This is the same relative path used for the existence check above, passed
                // without the external files directory prefix.
                serviceIntent.putExtra("audio_url", "/" + Y1().packageName + "/" + versionId + "/mp3/" + bookAbbrev + "_" + chapter + ".mp3")
                serviceIntent.putExtra("title_url", getBooks()[ResourceUtils.getBookIndex(bookAbbrev)] + " - " + chapter)
                serviceIntent.putExtra("01O", bookAbbrev)
                serviceIntent.putExtra("1", chapter)
                serviceIntent.putExtra("speed", playbackSpeed)
                serviceIntent.action = "action_play"
                Y1().startService(serviceIntent)

                val mmr = MediaMetadataRetriever()
                mmr.setDataSource(i(), Uri.fromFile(audioFile))
                // The album metadata tag carries the verse timing string. Without it, playback
                // still starts, but no timings are passed on.
                val durveraudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)

                // Pass the verse timings stored in the album tag
                if (durveraudio != null) {
                    waitForPlaybackStart(durveraudio)
                }
            } else {
                // Show an error message if the audio file is not found
                val alert = AlertDialog.Builder((context!!))
                alert.j(getString(R.string.audio_error)).d(true).m(getString(R.string.close), { dialog, which -> cancelDialog(dialog, which) })
                val alertDialog: Dialog = alert.create()
                alertDialog.show()
            }
        } catch (ignored: Exception) {
        }
    }
}
