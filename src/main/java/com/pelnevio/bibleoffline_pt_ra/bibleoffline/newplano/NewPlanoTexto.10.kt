package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Typeface
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.android.vending.billing.IInAppBillingService
import com.pelnevio.bibleoffline_pt_ra.android.resources.BibleLinkBuilder
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import core.bible.app.data.db.helper.AudioController
import core.bible.app.data.db.helper.ColorPresetList
import core.bible.app.data.model.AudioItem
import core.bible.app.data.model.PlanoItem
import java.io.IOException

class NewPlanoTexto : AppCompatActivity() {

    var fab: FloatingActionButton? = null
    private var textView: TextView? = null
    private var billingService: IInAppBillingService? = null
    var layout: LinearLayout? = null
    var bookNamesList: Array<String>? = null
    var bookAbbrevs: Array<String>? = null
    private var analytics: FirebaseAnalytics? = null
    private var modelVerses: MutableList<PlanoItem>? = null
    private var verseAdapter: VerseAdapter? = null
    private var bookKey: String? = null
    private var chapterIndex2: Int = 0
    private var chapterIndex3: Int = 0
    private var firstLoad: Boolean = false
    var verseColorsBoxed: Array<Int?>? = null
    var bookNames2: Array<String>? = null
    var noteCounts: Array<Int?>? = null
    private var adView: AdView? = null
    private var audioItems: ArrayList<AudioItem> = arrayListOf()
    private var bibleVersion: String? = "acf"
    private var planVerses: List<String>? = null
    private var book: String? = null
    private var chapter2: Int? = null
    private var verseCount: Int = 0
    private var startPosition: Int = 1
    private var fontList: Array<Typeface> = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)

    // Opens the database of the selected version and fills the list with the chapter's verses,
    // their titles and the closing items.
    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String {
            Log.v(audioKey, "CarregaBanco doInBackground")
            try {
                Log.v(audioKey, "onCreateView 1 Antes DB")
                // For "apostolica", failures to create or open the database are ignored. For every
                // other version they are rethrown.
                if (version!!.contentEquals("apostolica")) {
                    billingClient = ColorPresetList(context)
                    try {
                        billingClient!!.createDataBase()
                    } catch (e: IOException) {
                    }
                    try {
                        billingClient!!.openDataBase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    billingHelper = AudioController(context)
                    try {
                        billingHelper!!.createDataBase()
                    } catch (e: IOException) {
                        throw Error("Unable to create database")
                    }
                    try {
                        billingHelper!!.openDataBase()
                    } catch (sqle: SQLException) {
                        throw sqle
                    }
                }

                // The helper opened above was picked by the value version had on entry. From here
                // on, the stored "versaob" preference, defaulting to R.string.versaob, decides
                // which table layout and branches apply.
                version = preferences?.getString("versaob", getString(R.string.versaob)).toString()
                Log.v(audioKey, "lingua: " + version!!)
                try {
                    val db: SQLiteDatabase
                    db = if (version!!.contentEquals("apostolica")) {
                        billingClient!!.writableDatabase
                    } else {
                        billingHelper!!.writableDatabase
                    }
                    // Only these two versions have the extra "rver" column, which is read at index
                    // 4 further down.
                    if (version!!.contentEquals("ntlh") || version!!.contentEquals("msgpt")) {
                        cursorA = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto", "rver"), "livro = ? and capitulo = ?", arrayOf(getCodeString().toString(), selectedIndex.toString()), null, null, null)
                    } else {
                        cursorA = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? and capitulo = ?", arrayOf(getCodeString().toString(), selectedIndex.toString()), null, null, null)
                    }

                    // Putting "group by capitulo" inside the selection yields one row per chapter,
                    // so count is the number of chapters. A 50-chapter book gives 50. This count
                    // uses the book name at versionId - 1, while the next one uses
                    // getCodeString().
                    val cursorT = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(ResourceUtils.getBookName(versionId!! - 1).toString()), null, null, null)
                    chapterCount = cursorT.count
                    val cursorBook = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(getCodeString().toString()), null, null, null)
                    currentChapterCount = cursorBook.count
                    cursorT.close()
                    cursorBook.close()

                    titlesAvailable = false
                    // titlesAvailable becomes true only when a "titulos" table exists in this
                    // database.
                    val c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'", null)
                    if (c != null) {
                        if (c.count > 0) {
                            c.close()
                            titlesAvailable = true
                        }
                        c.close()
                    }

                    if (titlesAvailable!!) {
                        cursorB = db.query("titulos", arrayOf("livro", "capitulo", "versiculo", "texto", "textoadd"), "livro = ? and capitulo = ?", arrayOf(getCodeString().toString(), selectedIndex.toString()), null, null, null)
                    } else {
                        // Without a titulos table, titles for these versions come from
                        // BibleLinkBuilder, keyed as "<code>@<chapter>@".
                        val other = (version!!.contentEquals("acf")
                                || version!!.contentEquals("portuguese")
                                || version!!.contentEquals("kja")
                                || version!!.contentEquals("ptrecebida")
                                || version!!.contentEquals("ptantiga")
                                || version!!.contains("sqlite")
                                || version!!.contains("ntlh")
                                || version!!.contains("nvipt")
                                || version!!.contains("nvt")
                                || version!!.contains("arc"))
                        if (other) {
                            extraText = BibleLinkBuilder.build(context!!, "${getCodeString()}@$selectedIndex@", "3")
                        }
                    }
                } catch (e: SQLException) {
                    try {
                        if (version!!.contentEquals("apostolica")) {
                            billingClient!!.copyDatabase()
                        } else {
                            billingHelper!!.copyDatabase()
                        }
                    } catch (e: IOException) { }
                    throw e
                }

                // If the requested verse is outside 1..count, it is reset to 1. For example, 40 in
                // a 25-verse chapter becomes 1.
                if (getVerseIndex() < 1 || getVerseIndex() > cursorA!!.count) {
                    verseIndex = 1
                }
                // These arrays are sized to the chapter's verse count and indexed by cursor
                // position, not by verse number.
                notes = arrayOfNulls(cursorA!!.count)
                notifications = arrayOfNulls(cursorA!!.count)
                notColors = arrayOfNulls(cursorA!!.count)
                verseColors = IntArray(cursorA!!.count)
                updateVerseAdapter()

            } catch (e: Exception) {
                Log.v(audioKey, "VER 34 " + e.localizedMessage)
            }

            try {
                var caixaApo = ""
                if (version!!.contentEquals("niv")) {
                    for (indexNiv in 0 until cursorA!!.count) {
                        cursorA!!.moveToPosition(indexNiv)
                        // This is a NIV pre-pass. Splitting on "<n>" gives one more piece than
                        // there are notes, so "a<n>x</n>b<n>y</n>" splits into 3 pieces and counts
                        // 2.
                        val texto = cursorA!!.getString(3).split(Regex("<n>")).toTypedArray()
                        notColors[indexNiv] = texto.size - 1
                    }
                }
                for (index in 0 until cursorA!!.count) {
                    val m = PlanoItem()
                    verseColors[index] = 0
                    cursorA!!.moveToPosition(index)
                    m.versiculo = cursorA!!.getString(2)
                    m.texto = cursorA!!.getString(3)
                    m.textoHTML = HtmlCompat.fromHtml(m.texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    m.tyfontes = typefaces[pageIndex]
                    m.modo = tIndex
                    // The audio bar is 0 only for positions below pageCount that are at or after
                    // the current verse. Everything else gets 4. With verseIndex 3 and pageCount
                    // 10, positions 2 to 9 get 0.
                    m.audiobar = if (index < pageCount && verseIndex - 1 <= index) 0 else 4
                    m.fonte = percent
                    m.cap = selectedIndex
                    m.livro = getCodeString()
                    m.linguaBan = version
                    m.visibilidade = 0
                    // Per-verse colour and note preferences use keys of the form
                    // "cores_<bookNumber>_<chapter>_<verse>". They default to an empty string.
                    m.cores = preferences!!.getString("cores_" + ResourceUtils.getBookNumber(getCodeString()) + "_" + selectedIndex + "_" + cursorA!!.getString(2), "")
                    m.anotacoes = preferences!!.getString("anotacoes_" + ResourceUtils.getBookNumber(getCodeString()) + "_" + selectedIndex + "_" + cursorA!!.getString(2) , "")
                    if (version!!.contentEquals("niv")) {
                        val texto = cursorA!!.getString(3).split(Regex("<n>")).toTypedArray()
                        notColors[index] = texto.size - 1
                        m.notc = notColors[index]
                        // The Unicode replacement character is turned into "à", and "{~}" markers
                        // are removed.
                        notes[index] = "<b>" + cursorA!!.getString(2).toString() + ".</b> " + cursorA!!.getString(3).replace("\uFFFD", "à").replace("{~}", "").replace(Regex("<n>"), "<b>{ ").replace(Regex("</n>"), " }</b>")
                        // The lazy lookaround regex empties each note's content separately but
                        // keeps the <n> tags, then puts the marker entity in its place. notes[]
                        // instead keeps the note text inline, in bold braces.
                        notifications[index] = "<b>" + cursorA!!.getString(2).toString() + ".</b> " + cursorA!!.getString(3).replace("\uFFFD", "à").replace("{~}", "").replace(Regex("(?<=<n>).*?(?=</n>)"), "&#128172;")
                    }
                    m.rver = cursorA!!.getString(2)
                    if (version!!.contentEquals("ntlh") || version!!.contentEquals("msgpt")) {
                        m.rver = cursorA!!.getString(4)
                    }
                    // NIV verses without notes fall through to the generic rendering below, like
                    // any other version.
                    if (version!!.contentEquals("niv") && notColors[index]!! > 0) {
                        m.noti = notifications[index]
                        m.notiHTML = HtmlCompat.fromHtml(m.noti, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else {
                        if (version!!.contentEquals("apostolica")) {
                            // apoNotes is indexed by position. A non-null entry appends the note
                            // marker to the verse.
                            if (apoNotes[index] != null) {
                                caixaApo = "&#128172;"
                            } else {
                                caixaApo = ""
                            }
                            var texto = "<b>" + m.rver.toString() + ".</b> " + cursorA!!.getString(3).replace("\uFFFD", "à").replace("{~}", "").replace(Regex("(?<=<n>).*?(?=</n>)"), "") + caixaApo
                            if (isRedLetter!!)
                                // With red letter on, <J> spans are wrapped in a font colour,
                                // since HtmlCompat understands that tag.
                                texto = texto.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                            m.noti = texto
                            m.notiHTML = HtmlCompat.fromHtml(texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        } else {
                            // The four non-breaking spaces indent the verse. The verse number is
                            // shown small and bold.
                            var texto = "&nbsp&nbsp&nbsp&nbsp" + "<small><b>" + m.rver.toString() + "</b></small> " + cursorA!!.getString(3).replace("\uFFFD", "à").replace("{~}", "").replace(Regex("(?<=<n>).*?(?=</n>)"), "")
                            if (isRedLetter!!)
                                texto = texto.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                            if (version!!.contentEquals("ntlh") || version!!.contentEquals("msgpt")) {
                                // Newlines become <br /> because HTML parsing would otherwise
                                // collapse them. A verse whose text is empty is hidden with GONE.
                                m.noti = texto.replace("\n", "<br />")
                                m.notiHTML = HtmlCompat.fromHtml(m.noti, HtmlCompat.FROM_HTML_MODE_LEGACY)
                                if (cursorA!!.getString(3).isEmpty()) {
                                    m.visibilidade = View.GONE
                                }
                            } else {
                                m.noti = texto
                                m.notiHTML = HtmlCompat.fromHtml(texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                            }
                        }
                    }
                    var titulo = ""
                    Log.v("Titulos", "${titlesAvailable!!} ")
                    // Titles are looked up only when getTitleIndex() is 0. In every other case,
                    // titulo stays empty.
                    if (getTitleIndex() != null && getTitleIndex() == 0) {
                        if (titlesAvailable!!) {
                            try {
                                if (cursorB!!.count > 0) {
                                    for (indexB in 0 until cursorB!!.count) {
                                        cursorB!!.moveToPosition(indexB)
                                        // Verse numbers are compared as integers, so "07" matches
                                        // "7". If several rows match, the last one wins. A
                                        // non-numeric value ends the scan through the catch below,
                                        // and titulo keeps what it had.
                                        if (Integer.parseInt(cursorB!!.getString(2)) == Integer.parseInt(cursorA!!.getString(2))) {
                                            if (cursorB!!.getString(4).length > 0) {
                                                // This removes the literal "\sc" marker. When
                                                // textoadd is non-empty, it is added after a line
                                                // break.
                                                titulo = "<b>" + cursorB!!.getString(3).replace("\\sc", "") + "</b>" + "<br />" + cursorB!!.getString(4)
                                            } else {
                                                titulo = "<b>" + cursorB!!.getString(3).replace("\\sc", "") + "</b>"
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                //Just do nothing
                            }
                        } else {
                            if (tagList != null) {
                                for (pos in tagList!!.indices) {
                                    try {
                                        // Fields are separated by '@': index 2 is the verse, 3 and 4 the title text
                                        val valores = tagList!![pos].split(Regex("@")).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        if (Integer.parseInt(valores[2]) == Integer.parseInt(cursorA!!.getString(2))) {
                                            if (valores.size > 4)
                                                titulo = "<b>" + valores[3] + "</b>" + "<br />" + valores[4]
                                            else
                                                titulo = "<b>" + valores[3] + "</b>"
                                        }
                                    } catch (e: NullPointerException) {
                                        //nothing
                                    }
                                }

                            }
                        }
                    } else {
                        titulo = ""
                    }
                    Log.v("Titulos 2", "$titulo ")
                    m.titulo = titulo
                    m.copyright = false
                    m.read = false
                    m.nvt = false
                    m.publicidade = false
                    m.audiocopy = false
                    m.corAccent = accentColor
                    m.getBookmarkBack = ResourceUtils.getBookmarkColor(m.cores, context)
                    m.getTextColor = ResourceUtils.getTextColorFor(m.cores, context, tIndex)
                    modelVerses!!.add(m)
                }
                // The read marker always follows the last verse and carries the read keys and
                // chapter.
                val m2 = PlanoItem()
                m2.read = true
                m2.copyright = false
                m2.audiocopy = false
                m2.cap = selectedIndex
                m2.livro = getCodeString()
                m2.linguaBan = version
                m2.readkey = readKey
                m2.readtotalkey = readTotalKey
                m2.readchapter = readChapter
                m2.nvt = false
                m2.publicidade = false
                modelVerses!!.add(m2)

                if (version!!.contentEquals("nvt")) {
                    val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    var texto = "Adquira a versão física da NVT"
                    var link = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=AFFILIATE_TAG"
                    // Remote config values replace the defaults only when they are non-empty. The
                    // link is passed through readkey.
                    if (mFirebaseRemoteConfig.getString("nvttext").isNotEmpty()) {
                        texto = mFirebaseRemoteConfig.getString("nvttext")
                    }
                    if (mFirebaseRemoteConfig.getString("nvtlink").isNotEmpty()) {
                        link = mFirebaseRemoteConfig.getString("nvtlink")
                    }
                    // nvtTextSize is read as a Long and used as the item's font size.
                    val textSize = mFirebaseRemoteConfig.getLong("nvtTextSize")
                    val m3 = PlanoItem()
                    m3.read = false
                    m3.audiocopy = false
                    m3.copyright = false
                    m3.texto = texto
                    m3.textoHTML = HtmlCompat.fromHtml(texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    m3.fonte = textSize.toFloat()
                    m3.titulo = texto
                    m3.readkey = link
                    m3.nvt = true
                    m3.publicidade = false
                    modelVerses!!.add(m3)
                }

                // The ad item is added only while not loading and while syncing.
                if (!isLoading && isSyncing) {
                    val m3 = PlanoItem()
                    m3.read = false
                    m3.audiocopy = false
                    m3.copyright = false
                    m3.nvt = false
                    m3.publicidade = true
                    m3.cap = selectedIndex
                    m3.livro = getCodeString()
                    m3.linguaBan = version
                    m3.readkey = readKey
                    m3.readtotalkey = readTotalKey
                    m3.readchapter = readChapter
                    modelVerses!!.add(m3)
                }

                if (version!!.contentEquals("ara")) {
                    val m4 = PlanoItem()
                    m4.copyright = false
                    m4.audiocopy = true
                    m4.read = false
                    m4.nvt = false
                    m4.linguaBan = version
                    m4.publicidade = false
                    m4.texto = ResourceUtils.getArabicText(version!!, context)
                    m4.textoHTML = HtmlCompat.fromHtml(m4.texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    modelVerses!!.add(m4)
                }

                val m5 = PlanoItem()
                m5.copyright = true
                m5.audiocopy = false
                m5.read = false
                m5.nvt = false
                m5.linguaBan = version
                m5.publicidade = false
                m5.texto = ResourceUtils.getTextForLanguage(version!!, context)
                m5.textoHTML = HtmlCompat.fromHtml(m5.texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                modelVerses!!.add(m5)

            } catch (e: Exception) {
                Log.v(audioKey, "VER 33 " + e.localizedMessage)
            }
            // "Done!" is returned even after a failure. Problems show only in the log and in a
            // shorter modelVerses.
            return "Done!"
        }
    }

}
