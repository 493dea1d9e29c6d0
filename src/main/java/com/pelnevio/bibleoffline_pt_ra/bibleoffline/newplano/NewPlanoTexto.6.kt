package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.bible.core.data.model.ColorButton
import app.bible.core.data.model.PlanoItem
import app.bible.core.data.model.VerseItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceHelper
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileInputStream
import org.json.JSONArray

class NewPlanoTexto : AppCompatActivity() {


    //===== Defaults
    private var bookKey: String? = null
    private var playing = false
    private var selectedVerse: Int? =null

    //==== Data structures
    private var verses: List<VerseItem>? = null
    private var verseAdapter: VerseAdapter? = null
    private var sintButton = ArrayList<ColorButton?>()
    lateinit var noteMarkers: Array<Int?>
    lateinit var verseMarkers: Array<Int?>
    lateinit var colorMarkers: Array<Int?>
    private val dataObserver = DataObserver()
    private lateinit var audioItems: ArrayList<PlanoItem>
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var cursor: Cursor? = null
    private var context: Context? = null

    private var markerCount = 0
    private var bookCode = "01O"
    private var version = "acf"
    private var chapter = 1
    private var verseCount = 0
    private var apoPurchased: Boolean? = null
    private var premium: Boolean? = null
    private var chapter2: Int? = null
    private var chapterIndex = 0
    private var adLoaded = false
    private var coresText: String? = null
    private var bookIndex = 0

    //==== UI components

    lateinit var fabPrevious: FloatingActionButton
    lateinit var fab: FloatingActionButton
    private lateinit var adView: AdView
    private lateinit var scrollnotas: ScrollView
    private lateinit var textnotas: TextView
    lateinit var controlsLayout: LinearLayout
    lateinit var progressBar: ProgressBar

    //===== Clickers
    private val clickListener = View.OnClickListener {
        try {
            // Both screens use request code 500, so a result alone doesn't tell which one
            // returned. Launch failures are ignored.
            startActivityForResult(Intent(this, LangNewActivity::class.java), 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (e: Exception) {
        }
    }
    private val clickListener2 = View.OnClickListener {
        try {
            startActivityForResult(Intent(this, LivroActivity::class.java), 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (e: Exception) {
        }
    }
    lateinit var copy: MenuItem
    private lateinit var buy: MenuItem
    private lateinit var menuItemFirst: MenuItem



    private fun copyNotesToClipboard() {
        //use notes text as explantion
        val noteText = textnotas.text.toString();
        val rawNotes = noteText
        val cm =  getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val versionName = getString(R.string.apo_biblia_menu)
        val explanationHeader = "Explicação da passagem "
        // The clipboard text has the form "Explicação da passagem <book> <chapter>:<notes> -
        // <name>", with 💬 markers removed.
        val fullNote = "$explanationHeader${getBooks()[ResourceHelper.getBookIndex(bookCode)]} ${chapter}:${rawNotes.replace("💬","")} - $versionName"

        val clip: ClipData = ClipData.newPlainText( getString(R.string.apo_biblia_menu), fullNote )
        cm.setPrimaryClip(clip)
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()

        // Panels are hidden and verses refreshed only after the clip is set, so the copied text
        // comes from the notes shown when the copy was tapped.
        hidePanels()

        refreshVerses()
    }



    private fun setPaused2(bb: Boolean = false) {
        var book = ""
        var notesText = ""
        selectedVerse = 0
        var chapterNotes = ""
        var verseNumbers = ""
        var verseCount2 = 0
        var pos = 0
        if(verseCount>0) {
            val size = verseCount - 1
            for(i in 0..size) {
                // Collects the plain text of every selected verse in order. selectedVerse ends as
                // the first selected index, or 0 when nothing is selected.
                if(getVerseStates()[i] ==1 ) {
                    chapterNotes = "$chapterNotes ${Html.fromHtml(verses!![i].noti).toString().trim()}"
                    verseCount2 = i + 1
                    if(chapterNotes=="") {
                        verseNumbers = "$verseCount2"
                    } else {
                        verseNumbers = "$verseNumbers;$verseCount2"
                    }
                    if(version=="niv") {
                        if(getNotColors().get(i)!! >0) {
                            // The whole accumulated text is cleaned each time. For example "a {x}
                            // b" becomes "a {} b", then "a  b", then "a b".
                            chapterNotes = chapterNotes.replace("(?<=\\{).*?(?=\\})".toRegex(), "")
                            chapterNotes = chapterNotes.replace("\\{\\}".toRegex(), "")
                            chapterNotes = chapterNotes.replace("  ".toRegex(), " ")
                        }
                    }
                    if(pos==0) {
                        selectedVerse = i
                        pos = 1
                    }

                }
            }
        }
        // The app name is the default label. kja and apostolica replace it.
        var versionName = getString(R.string.app_name)
        if(version=="kja") {
            versionName = "Bíblia KJA Offline"
        }
        if(version=="apostolica") {
            versionName = getString(R.string.apo_biblia_menu)
        }
        book = "${getBooks()[ResourceHelper.getBookIndex(bookCode)]} ${chapter}"
        // The 💬 marker is stripped so it doesn't appear in copied text.
        notesText = book + ":" + chapterNotes.replace("💬","")
        var fullNote =  getBooks()[ResourceHelper.getBookIndex(bookCode)]+" "+chapter + ":" + chapterNotes.replace("💬","")+ " - "+ versionName
        hidePanels()
        invalidateOptionsMenu()
        updateSelection(fullNote, bookCode, chapter, selectedVerse!!, verseNumbers, notesText, bb)
    }


    private  fun seekToPreviousTime(timesa: Array<String>) {
        // Positions are in milliseconds and timesa holds seconds, so the value is scaled to
        // seconds here and back to milliseconds when seeking.
        val currentTime = getAudioService().getCurrentPosition() * 0.001
        var i = 0
        try {
            val max = timesa.size - 1
            if(max<0) return
            // Finds the first verse start that lies after the playback position, then jumps to the
            // verse before the current one. Times [0,5,12,20] at 13 s give number 3, so playback
            // seeks to 5 s (5000 ms). In the first verse it seeks to 0. Before the first time, or
            // past the last one, nothing changes.
            for (number in 0..max) {
                if (currentTime < java.lang.Double.valueOf(timesa[number].toString()) ) {
                    if (number !=0) {
                        val forwardTime :Double
                        if (number == 1) {
                            getAudioService().seekTo(0); break
                        }else{
                            i = number - 2
                            forwardTime = timesa[i].toDouble()
                            getAudioService().seekTo((forwardTime * 1000).toInt()); break
                        }
                    }
                    break
                }
            }
        } catch (e: Exception) {
        }

    }

    private fun copyVerses(timesa: Array<String>) {
        val currentTime = getAudioService().getCurrentPosition() * 0.001
        try {
            val max = timesa.size - 1
            if(max<0) return
            for (number in 0..max) {
                // Entries equal to "naotem" are skipped because they don't parse as numbers. The
                // seek goes to the next verse start unless that is the final entry. For example
                // [0,5,12,20] at 6 s seeks to 12 s.
                if (timesa[number] != "naotem") {
                    if( (currentTime < java.lang.Double.valueOf(timesa[number].toString()) ) ) {
                        if (number < timesa.size - 1) {
                            val forwardTime = timesa[number].toDouble()
                            getAudioService().seekTo((forwardTime * 1000).toInt())
                        }
                        break
                    }
                }
            }
        } catch (e: Exception) {
        }

    }




    private fun showNotes(timesa: Array<String>) {
        getAudioService().getCurrentPosition()
        // The icons show the action the button will take next, and both play/pause buttons are
        // kept in step.
        if (getAudioService().isPlaying()) {
            findViewById<ImageButton>(R.id.playPauseButton)
                .setImageResource(R.drawable.ic_play_arrow_black_24dp)
            findViewById<ImageButton>(R.id.playPauseButtonBar)
                .setImageResource(R.drawable.ic_play_arrow_black_24dp)
            getAudioService().pause()
        } else {
            findViewById<ImageButton>(R.id.playPauseButton)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.playPauseButtonBar)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            try {
                getAudioService().start()
                playPlaylist(timesa)
            } catch (e: IllegalStateException) {
                getAudioService().pause()
            }

        }
    }

    private fun onCopyNotesClick(view: View) {
        copyNotesToClipboard()
    }




    private fun hideProgress() {
        val notasveri = ArrayList<Int>()
        val notasverf = ArrayList<Int>()
        val times3 = ArrayList<String>()
        var json: String? = null
        try {
            // Reads the whole notes file for the book. Only entries whose "cap" equals the current
            // chapter are kept. If the file is missing or can't be read, json stays null and every
            // verse is left without a note.
            var checkFile = getFilesDir().toString() + "/unzipFolder/" +"files" + "/notas/"   + bookCode + ".json"
            val inputStream = FileInputStream(File(checkFile))

            val size = inputStream.available()

            val buffer = ByteArray(size)

            inputStream.read(buffer)

            inputStream.close()

            json = String(buffer, Charsets.UTF_8)
            val obj = JSONArray(json)
            var chapterNumber = 0
            var startVerse = 0
            var endVerse = 0
            val maxx = obj.length()
            if (maxx>0) {
                for (i in  0 until maxx) {
                    // "cap", "veri" and "verf" are stored as strings. A non-numeric value throws,
                    // and the rest of the file is then skipped.
                    chapterNumber = Integer.valueOf(obj.getJSONObject(i).getString("cap")).toInt()
                    if ( chapterNumber  == chapter) {
                        startVerse = Integer.valueOf(obj.getJSONObject(i).getString("veri")).toInt()
                        notasveri.add(startVerse)
                        endVerse = Integer.valueOf(obj.getJSONObject(i).getString("verf")).toInt()
                        notasverf.add(endVerse)
                        times3.add(obj.getJSONObject(i).getString("texto"))
                    }
                }
            }
        } catch (e: Exception) {
            Log.v("Pergunta Apo:", e.localizedMessage)

        }

        // One slot per cursor row. It is rebuilt on every call, so notes from an earlier chapter
        // never carry over. For example {cap:3, veri:5, verf:7} with chapter 3 fills slots 4, 5
        // and 6.
        setApoNotes(arrayOfNulls(cursor!!.count))
        var i = 0
        if(cursor!!.count>0) {
            do {
                i = i + 1
                if(json!=null) {
                    // Each entry applies to verse i (1-based, stored at i-1). A later entry for
                    // the same verse is put in front, so the last entry read shows first. Ranges
                    // are written "5-7 : text" on every verse they cover, single verses "5 :
                    // text".
                    for (apoi in 0..notasveri.size - 1) {
                        if(notasverf[apoi]==notasveri[apoi]) {
                            if(i==notasveri[apoi]) {
                                if(getApoNotes()[i-1]==null) {
                                    getApoNotes()[i-1] = notasveri[apoi].toString() + " : " +times3[apoi]
                                } else {
                                    getApoNotes()[i-1] = notasveri[apoi].toString() + " : " +times3[apoi] +"\n"+ getApoNotes()[i-1]
                                }

                            }
                        } else {

                            for(p in notasveri[apoi]..notasverf[apoi]) {
                                if(i==p) {
                                    if(getApoNotes()[i-1]==null) {
                                        getApoNotes()[i-1] = notasveri[apoi].toString() + "-" + notasverf[apoi].toString() + " : " +times3[apoi]
                                    } else {
                                        getApoNotes()[i-1] = notasveri[apoi].toString() + "-" + notasverf[apoi].toString() + " : " +times3[apoi] +"\n"+ getApoNotes()[i-1]
                                    }

                                }
                            }

                        }
                    }
                }
            }while(i < cursor!!.count)

        }


    }

    private fun onShareClick(view: View) {
        shareExplanation()
    }



    private fun selectSpeed(i: Int) {
        Log.d("Pergunta","Cheguei no inicio 0")
        try {
            Log.d("Pergunta","Cheguei no inicio")
            invalidateOptionsMenu()
            if ( i <= verseCount) {
                if (getVerseStates().get(i) ==1) {
                    if(version=="niv") {
                        if(getNotColors().get(i)!! >0) {
                            // In niv, selecting a verse swaps noti to the note text and
                            // deselecting restores the notification text. This only happens for
                            // verses with a note colour above 0.
                            verses!!.get(i).noti = getNotifications().get(i)
                            verses!!.get(i).notiHTML = HtmlCompat.fromHtml(getNotifications().get(i).toString(), 0)
                        }
                    }
                    // Prefs key format is "cores_<bookIndex>_<chapter>_<verse>", with the verse
                    // 1-based. For example, book index 0, chapter 3, i = 4 gives "cores_0_3_5".
                    coresText = prefs!!.getString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "")

                    verses!!.get(i).cores = coresText
                    verses!!.get(i).getBookmarkBack = ResourceHelper.getBookmarkColor(coresText, context)
                    verses!!.get(i).getTextColor = ResourceHelper.getTextColor(coresText, context, chapter2)

                    getVerseStates()[i] = 0


                } else {
                    getVerseStates()[i]  = 1
                    if(version=="niv") {
                        if(getNotColors().get(i)!! >0) {
                            verses!!.get(i).noti = getNotes().get(i)
                            verses!!.get(i).notiHTML = HtmlCompat.fromHtml(getNotes().get(i).toString(), 0)
                        }
                    }
                    if(version=="apostolica") {
                        if(ResourceHelper.hasAccess(bookCode, apoPurchased)) {
                            textnotas.setText(getApoNotes()[i])
                        } else {
                            textnotas.setText(getString(R.string.apobuydialogtext)+"\n")
                        }
                        scrollnotas.scrollTo(0,0)
                        // With no note for this verse, the notes panel is hidden rather than shown
                        // empty.
                        if(getApoNotes()[i]==null) {
                            scrollnotas.visibility = View.INVISIBLE
                        }

                    }
                    showVerseControls(i)

                    coresText = prefs!!.getString("cores_" + ResourceHelper.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "")
                    // This loop variable shadows the parameter i. After the loop, i is the verse
                    // index again.
                    for(i in  0..sintButton.size-1) {
                        sintButton[i]?.setSelButton(sintButton[i]?.intCor == ResourceHelper.getBookmarkColor(coresText, this))
                    }
                    (findViewById(R.id.colorList) as RecyclerView).adapter?.notifyDataSetChanged()

                    // The selected verse is painted "cinza". Its saved colour is read back from
                    // prefs only when the verse is deselected.
                    verses!!.get(i).cores = "cinza"
                    verses!!.get(i).getBookmarkBack = ResourceHelper.getBookmarkColor(verses!!.get(i).cores, context)
                    verses!!.get(i).getTextColor = ResourceHelper.getTextColor(verses!!.get(i).cores, context, chapter2)
                }

            }
            verseAdapter!!.notifyDataSetChanged()
            // Panels stay open while any verse is still selected.
            var vap = 0
            if(verseCount>0) {
                val size = verseCount - 1
                for(g in 0..size) {
                    if(getVerseStates()[g] ==1 ) {
                        vap = 1
                    }
                }
            }
            if(vap==0) {hidePanels()}
            Log.d("Pergunta","Cheguei no final")
        } catch(e:Exception) {
            Log.d("Pergunta","Error pos = "+e.localizedMessage)
        }


    }

    private fun onPlayClick(view: View) {
        playVideo()
    }

    // Loads the banner only the first time this runs
    private fun loadAdOnce() {
        if (!adLoaded) {
            adLoaded = true
            loadAdBanner()
        }
    }
}
