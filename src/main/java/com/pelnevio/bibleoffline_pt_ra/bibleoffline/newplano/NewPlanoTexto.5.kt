package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.Manifest
import android.app.backup.BackupManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import bible.app.core.data.model.ColorButton
import bible.app.core.data.model.PlanoItem
import bible.app.core.data.model.VerseItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File

class NewPlanoTexto : AppCompatActivity() {
    companion object {
        private val TAG = NewPlanoTexto::class.java.name
        private val TAG2 = NewPlanoTexto::class.java.name
        private val requestCode = 1
    }

    private var pageTitle = ""
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var context: Context? = null
    var chapter = 1
    private var chapter2: Int? = null
    var bookCode: String? = "01O"
    private var book = ""
    private var bookKey = ""
    private var defaultVersion: String? = "acf"
    private var verses: List<VerseItem>? = null
    var verseCount = 0
    private var verseAdapter: VerseAdapter? = null
    private var audioItems: ArrayList<PlanoItem>? = null
    private var audioMode = 0
    private var analytics: FirebaseAnalytics? = null
    private var audioReady = false
    private var nivBought: Boolean? = null
    private var audioEnabled: Boolean? = null
    private val handler = Handler()
    private var hasCustomColors: Boolean? = null
    private var cursorA: Int? = null
    private var chapterIndex2 = 0
    private var chapterIndex = 0
    private var backupManager: BackupManager? = null
    private var coresText: String? = null
    private var adList: ArrayList<ColorButton>? = null
    lateinit var colorValues: Array<Int?>
    lateinit var verseColorsBoxed: Array<Int?>
    lateinit var notColors: Array<Int?>
    lateinit var books: Array<String>
    lateinit var facebookManager: com.facebook.e

    private lateinit var scrollnotas: ScrollView
    private var adLoaded = false
    lateinit var audioButton: FloatingActionButton
    lateinit var audioBarLayout: LinearLayout
    private var audioVisible = false

    // Opens the book picker on its chapter tab
    private val clickListener = View.OnClickListener {
        // commit() writes synchronously, so the picker reads tabcapo=1 once it starts.
        prefsEditor!!.putInt("tabcapo", 1)
        prefsEditor!!.commit()
        try {
            // The result comes back under code 500. A failed launch is swallowed and the tap does
            // nothing.
            startActivityForResult(Intent(this, LivroActivity::class.java), 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (e: Exception) {
        }
    }
    private val clickListener2 = View.OnClickListener { playAudio(true) }

    private var audioStart = 1
    private var audioEnd = 1

    private fun playAudio(shortPress: Boolean) {
        try {
            // A short press while audio is playing only toggles the audio bar and returns, with no
            // analytics and no restart. Any exception here falls through to a fresh playback.
            if (shortPress && audioService != null && audioService!!.isPlaying) {
                if (findViewById<LinearLayout>(R.id.audioBar).getVisibility() == View.VISIBLE) {
                    hideAudioAnimation()
                } else {
                    Log.v("Renato", "Entrei aqui no true")
                    setupPlayer()
                }
                return
            }
        } catch (e: Exception) {
        }

        try {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter)
            params.putString("versionsid", defaultVersion)
            analytics!!.logEvent("audioverse", params)
        } catch (e: Exception) {
        }

        var v = ""

        if (shortPress) {
            try {
                // Each verse text is appended with a leading space, so v starts with " " when
                // verses exist.
                if (verseCount > 0) for (i in 0 until verseCount) {
                    v = v + " " + verses!![i].noti
                }
            } catch (e: Exception) {
            }
        }

        // The runtime request applies only from M upward. Older versions grant storage at install.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission()
        } else {
            Log.i(TAG, "STORAGE permission has already been granted. Displaying Storage preview.")
            Log.i(TAG, defaultVersion + " " + bookCode + " " + nivBought)
            // NIV audio outside books 01O and 40N needs a purchase. Only an explicit false blocks
            // it, so a null nivBought lets playback go on.
            if (defaultVersion!!.contentEquals("niv") && !bookCode!!.contentEquals("01O") && !bookCode!!.contentEquals("40N") && nivBought == false) {
                val activity = this
                AlertDialog.Builder(this)
                        .setMessage(getString(R.string.nivbuydialogtext))
                        .setTitle(getString(R.string.nivbuydialogtitle))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.nivbuydialogviewprice)) { dialog, id ->
                            if ("ru_synodal_1876" == "huaapp") {
                                val myintent = Intent(activity, Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp"))
                                startActivity(myintent)
                            } else {
                                val myintent = Intent(activity, NivLiveBuyActivity::class.java)
                                startActivity(myintent)
                            }
                        }
                        .setNegativeButton(getString(R.string.cancel)) { dialog, id -> }.show()
                // A purchase prompt still clears the selection and returns without playing.
                hidePanels()
                refreshVerses()
                return
            }
            Log.i(TAG, "Audio comprado")

            val audioFilePath = getExternalFilesDir(null)

            // With the default values this resolves to
            // <externalFilesDir>/<packageName>/acf/mp3/01O_1.mp3.
            val verses = File(audioFilePath, "/" + packageName + "/" + defaultVersion + "/mp3/" + bookCode + "_" + chapter + ".mp3")

            val fileExist = verses.exists()
            // A local mp3 plays directly. Otherwise the overload gets the joined verse text, which
            // is empty on a long press.
            if (fileExist) {
                showAudioSnackbar()
                playAudioFile()

            } else {
                playAudio(defaultVersion, v)
            }
        }
        hidePanels()
        refreshVerses()
    }



    private fun addBookmarks() {
        // undoV is sized from verseStates but indexed up to verseCount, so verseCount must not
        // exceed verseStates.size.
        val undoV = IntArray(verseStates.size)
        if (verseCount > 0) for (i in 0 until verseCount) {
            undoV[i] = 0
            if (verseStates[i] == 1) {
                val fromHtml = Html.fromHtml(verses!![i].noti)
                val not = fromHtml.toString()
                // The verse number is the first word of the text, up to any '-'
                val a = not.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val n = a[0].trim().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val bStr = books[ResourceUtils.getBookNumber(bookCode)] + " " + chapter + ": " + not
                // For the text "3-4 In the beginning" in book 0, chapter 1, the key is
                // "bookmark_0_1_3". The value repeats the book name and chapter before the text.
                prefsEditor!!.putString("bookmark_" + ResourceUtils.getBookNumber(bookCode) + "_" + chapter + "_" + n[0], bStr)
                prefsEditor!!.commit()
                // Tells Android's backup service that the preferences changed, so a backup can be
                // scheduled.
                backupManager!!.dataChanged()
                // Only verses stored by this call are marked, so undo removes just these
                // bookmarks.
                undoV[i] = 1
                try {
                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter + "_" + n[0])
                    params.putString("versionsid", defaultVersion)
                    analytics!!.logEvent("bookmark", params)
                } catch (e: Exception) {
                }
            }

        }

        // A duration of -1 keeps the snackbar until it is dismissed or its action is used. Undo
        // rebuilds the keys from bookCode, chapter and verses as they are when it is tapped.
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.bookmarkm), Snackbar.LENGTH_LONG).setDuration(-1).setAction(getString(R.string.undo)) { view ->
            if (verseCount > 0) for (i in 0 until verseCount) {
                if (undoV[i] == 1) {
                    val fromHtml = Html.fromHtml(verses!![i].noti)
                    val not = fromHtml.toString()
                    val a = not.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val n = a[0].trim().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    prefsEditor!!.remove("bookmark_" + ResourceUtils.getBookNumber(bookCode) + "_" + chapter + "_" + n[0])
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                    undoV[i] = 0
                }

            }
        }.show()

        hidePanels()
        refreshVerses()
    }

    private fun refreshVerses() {
        try {
            if (verseCount > 0) for (i in 0 until verseCount) {
                if (verseStates[i] == 1) {
                    if (defaultVersion!!.contentEquals("niv")) {
                        // A coloured NIV verse gets back its text from notifications before the
                        // colours are reapplied.
                        if (notColors[i]!! > 0) {
                            verses!![i].noti = notifications[i]
                            verses!![i].notiHTML = HtmlCompat.fromHtml(notifications[i].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                        }
                    }

                    // The colour key uses i+1 as the verse number, not the number parsed from the
                    // text as bookmarks do.
                    coresText = prefs!!.getString("cores_" + ResourceUtils.getBookNumber(bookCode) + "_" + chapter + "_" + (i + 1), "")
                    verses!![i].cores = coresText
                    verses!![i].getBookmarkBack = ResourceUtils.getBookmarkBackground(verses!![i].cores, context)
                    verses!![i].getTextColor = ResourceUtils.getCoresTextColor(verses!![i].cores, context, chapter2)


                    // Verse i is 0-based while audioStart and audioEnd are 1-based and inclusive.
                    // For example, audioStart=3 and audioEnd=5 mark i=2..4, which are verses 3 to
                    // 5.
                    if (i < audioEnd && audioStart - 1 <= i) {
                        verses!![i].audiobar = View.VISIBLE
                    } else {
                        verses!![i].audiobar = View.INVISIBLE
                    }

                    // Resetting the state here is what clears the selection. An exception stops
                    // the loop, so later verses stay selected and the adapter is not notified.
                    verseStates[i] = 0

                }
            }
            verseAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
        }


        try {
            if (audioBarLayout.getVisibility() == View.VISIBLE) {
                audioBarLayout.setVisibility(View.GONE)
                if (defaultVersion!!.contentEquals("apostolica")) {
                    scrollnotas.setVisibility(View.GONE)
                }

            }

            // The floating buttons come back only when both audio bars are gone.
            if (audioBarLayout.getVisibility() == View.GONE && findViewById<LinearLayout>(R.id.audioBar).getVisibility() == View.GONE) {
                if (fabVol.visibility == View.GONE) {
                    fabVol.show()
                    fabVol.isClickable = true
                }
                if (audioButton.visibility == View.GONE) {
                    audioButton.show()
                    audioButton.isClickable = true
                }
                updateControls(true)
            }

            // This overrides the show above, so fabVol stays hidden in mode 0.
            if (audioMode == 0) {
                fabVol.hide()
            }
            // Rebuilds the menu so its items match the cleared selection.
            invalidateOptionsMenu()
        } catch (e: Exception) {

        }
    }

    private fun copyVerses() {
        val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var not = ""
        var id = "1"
        var init = true
        if (verseCount > 0) for (i in 0 until verseCount) {
            if (verseStates[i] == 1) {
                not = not + " " + Html.fromHtml(verses!![i].noti).toString().trim()
                if (init) {
                    // id is the 1-based number of the first selected verse and goes at the end of
                    // the shared link.
                    id = "" + (i + 1)
                    init = false
                }
                if (defaultVersion!!.contentEquals("niv") && notColors[i]!! > 0) {
                    // "a {x} b" first loses the text inside the braces, then the empty braces,
                    // then the double space, giving "a b". This runs on the whole string built so
                    // far, each time a coloured NIV verse is added.
                    not = not.replace("(?<=\\{).*?(?=\\})".toRegex(), "")
                    not = not.replace("\\{\\}".toRegex(), "")
                    not = not.replace("  ".toRegex(), " ")
                }
                try {
                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter + "_" + (i + 1))
                    params.putString("versionsid", defaultVersion)
                    analytics!!.logEvent("copyverse", params)
                } catch (e: Exception) {
                }
            }
        }

        var version = getString(R.string.app_name)
        defaultVersion!!.contentEquals("kja")
        if (defaultVersion!!.contentEquals("apostolica")) {
            version = getString(R.string.apo_biblia_menu)
        }

        // The message is book name, chapter, the joined text with that character removed, and a
        // link built from version, book code, chapter and id.
        val msg = books[ResourceUtils.getBookNumber(bookCode)] + " " + chapter + ":" + not.replace("\uD83D\uDCAC", "").trim() + "\n https://verse-links.example/app/" + defaultVersion + "/" + bookCode + "/" + chapter + "/" + id


        val clip = ClipData.newPlainText(getString(R.string.versiculo), msg)
        clipboard.setPrimaryClip(clip)
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()

        hidePanels()
        refreshVerses()
    }

}
