package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Intent
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.pelnevio.bibleoffline_pt_ra.android.resources.BibleLinkBuilder
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import common.bible.app.base.db.helper.ApostolicaDatabaseHelper
import common.bible.app.base.db.helper.BibleDatabaseHelper
import common.bible.app.base.model.VerseItem
import java.io.IOException

class MainNewFragment : Fragment() {
    private var adLoaded = false
    private var hasCopyright = false
    private var audioEnabled: Boolean? = null
    private var verseItems: MutableList<VerseItem>? = null
    private var fontSize: Float? = null
    lateinit var notes: Array<String?>
    lateinit var noteCounts: Array<Int?>
    private var musicBound = false
    private var backupManager: BackupManager? = null
    private var mainView: View? = null
    private val mainHandler = Handler()
    private var audioSubtitle = 0
    private var verseCount = 0
    private val clickListener: View.OnClickListener = SubscribeClickListener()

    /** Opens the Apostolica subscription screen. */
    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(intent)
        }
    }

    /** Opens the chapter in the database and builds the verse list items. */
    @SuppressLint("StaticFieldLeak")
    inner class BackgroundLoadTask : AsyncTask<Void?, Void?, String?>() {
        /**
         * This runs off the main thread and writes fragment fields directly. It returns "Done!" on
         * every path.
         */
        protected override fun doInBackground(
            vararg params: Void?,
        ): String? {
            Log.v(logTag, "CarregaBanco doInBackground")

            try {
                Log.v(logTag, "onCreateView 1 Antes DB")

                when (language!!.contentEquals("apostolica")) {
                    true -> {
                        notesDb = ApostolicaDatabaseHelper(context)
                        try {
                            notesDb!!.createDataBase()
                        } catch (e: IOException) {
                        }
                        try {
                            notesDb!!.openDataBase()
                        } catch (sqle: SQLException) {
                        }
                    }
                    else -> {
                        bibleDb = BibleDatabaseHelper(context)
                        try {
                            bibleDb!!.createDataBase()
                        } catch (ioe: IOException) {
                            // IOException becomes an Error, which is not an Exception, so the
                            // catch blocks below never stop it and it leaves doInBackground.
                            // Apostolica instead ignores create and open failures and keeps going.
                            throw Error("Unable to create database")
                        }
                        try {
                            bibleDb!!.openDataBase()
                        } catch (sqle: SQLException) {
                            // SQLException is a RuntimeException, so the outer catch swallows it.
                            // The later block then fails on a null firstCursor and is swallowed
                            // too, which leaves verseItems unchanged.
                            throw sqle
                        }
                    }
                }
                // versionId is read from the "versaob" preference, falling back to the
                // R.string.versaob resource.
                versionId =
                    preferences!!.getString("versaob", getString(R.string.versaob)).toString()
                Log.v(logTag, "lingua: " + language!!)
                try {
                    val db: SQLiteDatabase = when (language!!.contentEquals("apostolica")) {
                        true -> notesDb!!.writableDatabase
                        else -> bibleDb!!.writableDatabase
                    }
                    /**
                     * NTLH and MSG also read the "rver" column
                     */
                    firstCursor = if (language!!.contentEquals("ntlh") ||
                        language!!.contentEquals("msgpt")
                    ) {
                        // The orderBy argument is null, so "order by versiculo" is appended to the
                        // WHERE text. Cursor position i must follow verse order, because notes,
                        // keys, radif and noteCounts are indexed by that position.
                        db.query(
                            "bible", arrayOf(
                                "livro", "capitulo", "versiculo", "texto", "rver"
                            ), "livro = ? and capitulo = ? order by versiculo",
                            arrayOf(bookId.toString(), chapter.toString()), null, null, null
                        )
                    } else {
                        db.query(
                            "bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                            "livro = ? and capitulo = ? order by versiculo",
                            arrayOf(bookId.toString(), chapter.toString()), null, null, null
                        )
                    }
                    // The "group by capitulo" in the selection returns one row per chapter, so
                    // count is the number of chapters of the book. For example, a book with 50
                    // chapters gives 50.
                    val c =
                        db.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto"),
                            "livro = ? group by capitulo",
                            arrayOf(ResourceUtils.bookNameAt(chapterStart!! - 1).toString()),
                            null, null, null
                        )
                    // This counts the chapters of the book at position chapterStart - 1, so
                    // chapterStart is 1-based.
                    chapterSel = c.count
                    val cv = db.query(
                        "bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = ? group by capitulo", arrayOf(bookId.toString()), null, null, null
                    )
                    // This holds the chapter count of the current bookId, not a verse count.
                    verseSel = cv.count
                    c.close()
                    cv.close()
                    /**
                     * Checks whether this version has a "titulos" table
                     */
                    premium = false
                    val c2: Cursor? = db
                        .rawQuery(
                            "select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'",
                            null
                        )
                    // premium is true only when a "titulos" table exists. It picks the title
                    // source below: that table, or BibleLinkBuilder entries for the listed
                    // languages. Other languages get no titles.
                    if (null != c2) {
                        if (c2.count > 0) {
                            c2.close()
                            premium = true
                        }
                        c2.close()
                    }

                    if (premium!!) {
                        secondCursor = db
                            .query(
                                "titulos", arrayOf(
                                    "livro",
                                    "capitulo", "versiculo", "texto", "textoadd"
                                ),
                                "livro = ? and capitulo = ?",
                                arrayOf(bookId.toString(), chapter.toString()), null, null, null
                            )
                    } else {
                        // The first five names must match exactly. The rest only need to appear as
                        // substrings, so any language name containing "arc", "nvt" and so on also
                        // matches.
                        if (language!!.contentEquals("acf") ||
                            language!!.contentEquals("portuguese") ||
                            language!!.contentEquals("kja") ||
                            language!!.contentEquals("ptrecebida") ||
                            language!!.contentEquals("ptantiga") ||
                            language!!.contains("sqlite") ||
                            language!!.contains("ntlh") ||
                            language!!.contains("nvipt") ||
                            language!!.contains("nvt") ||
                            language!!.contains("arc")
                        ) {
                            recentItems = BibleLinkBuilder.build(
                                context!!, bookId + "@" + chapter + "@", "3"
                            )
                        }
                    }
                } catch (sqle: SQLException) {
                    // The database is closed before the rethrow, so a failed query does not leave
                    // it open.
                    val isApostolica = language!!.contentEquals("apostolica")
                    try {
                        if (isApostolica) {
                            notesDb!!.closeDataBase()
                        } else {
                            bibleDb!!.closeDataBase()
                        }
                    } catch (e: IOException) {
                    }
                    throw sqle
                }
                // verseIndex is kept within 1..count. For example, verse 40 in a 31-verse chapter
                // resets to 1. An empty chapter (count 0) always resets it to 1.
                if (verseIndex < 1 || verseIndex > firstCursor!!.count) {
                    verseIndex = 1
                }
                // These arrays are sized to the verse count and are filled by cursor position in
                // the loop below.
                notes = arrayOfNulls(firstCursor!!.count)
                keys = arrayOfNulls(firstCursor!!.count)
                radif = IntArray(firstCursor!!.count)
                noteCounts = arrayOfNulls(firstCursor!!.count)
                reloadItems()
            } catch (e: Exception) {
            }

            try {
                // NIV marks its footnotes with <n>; count them per verse
                if (language!!.contentEquals("niv")) {
                    for (i in 0 until firstCursor!!.count) {
                        firstCursor!!.moveToPosition(i)
                        val txt = firstCursor!!.getString(3)
                        // Kotlin split with limit 0 keeps trailing empty parts, so parts minus one
                        // equals the number of <n> markers. For example, "a<n>x</n>b<n>y</n>"
                        // splits into 3 parts, giving 2.
                        val noteCount: Int = "<n>".toRegex().split(txt, 0).toTypedArray().size - 1
                        noteCounts[i] = noteCount
                    }
                }
                val charNewNote = "&#128172;"
                val count = firstCursor!!.count
                for (i in 0 until count) {
                    try {
                        radif[i] = 0
                        firstCursor!!.moveToPosition(i)
                        val copyVerseItems = VerseItem()
                        copyVerseItems.versiculo = firstCursor!!.getString(2)
                        copyVerseItems.texto = firstCursor!!.getString(3)
                        copyVerseItems.textoHTML = HtmlCompat.fromHtml(copyVerseItems.texto, 0)
                        copyVerseItems.tyfontes = typefaces[fontIndex]
                        copyVerseItems.modo = playing
                        copyVerseItems.audiobar = 4
                        copyVerseItems.fonte = textSize
                        copyVerseItems.cap = chapter
                        copyVerseItems.livro = bookId
                        copyVerseItems.linguaBan = language
                        copyVerseItems.visibilidade = 0

                        // Only the first apostolica item carries characters, studies, permission
                        // and tupLayout.
                        if (language!!.contentEquals("apostolica") && i == 0) {
                            copyVerseItems.personagens = characters
                            copyVerseItems.estudos = studies
                            copyVerseItems.ofertas = hasPermission
                            copyVerseItems.tup = tupLayout
                        }
                        // Highlight colors and notes are stored per verse under "cores_" /
                        // "anotacoes_" + book number + "_" + chapter + "_" + verse. For example,
                        // chapter 3 verse 16 gives a key ending in "_3_16". A missing key gives
                        // "".
                        copyVerseItems.cores =
                            preferences!!.getString(
                                "cores_" + ResourceUtils.bookNumber(bookId) + "_" + chapter + "_" + firstCursor!!.getString(
                                    2
                                ), ""
                            )
                        copyVerseItems.anotacoes =
                            preferences!!.getString(
                                "anotacoes_" + ResourceUtils.bookNumber(bookId) + "_" + chapter + "_" + firstCursor!!.getString(
                                    2
                                ), ""
                            )

                        if (language!!.contentEquals("niv")) {
                            val noteCount: Int =
                                "<n>".toRegex().split(firstCursor!!.getString(3), 0).toTypedArray().size - 1
                            noteCounts[i] = noteCount
                            copyVerseItems.notc = noteCounts[i]
                            // Each <n>…</n> becomes "<b>{ … }</b>". The replacement character
                            // U+FFFD is rewritten as "à" and "{~}" is removed.
                            notes[i] =
                                "&nbsp&nbsp&nbsp&nbsp<small><b>" + firstCursor!!.getString(2).toString() + "</b></small> " +
                                        "</n>".toRegex().replace(
                                            "<n>".toRegex().replace(
                                                firstCursor!!.getString(3)
                                                    .replace("\uFFFD", "à")
                                                    .replace("{~}", ""), "<b>{ "
                                            ), " }</b>"
                                        )
                            // The note body inside each <n></n> pair is replaced by the
                            // charNewNote marker. The full note text is kept separately in
                            // notes[i].
                            notifications[i] =
                                ("&nbsp&nbsp&nbsp&nbsp<small><b>"
                                        + firstCursor!!.getString(2).toString() + "</b></small> "
                                        + "(?<=<n>).*?(?=</n>)".toRegex().replace(
                                    firstCursor!!.getString(3)
                                        .replace("\uFFFD", "à")
                                        .replace("{~}", ""), charNewNote
                                ))
                        }

                        /**
                         * Verse Numbering
                         */
                        copyVerseItems.rver = firstCursor!!.getString(2)

                        if (language!!.contentEquals("ntlh") || language!!.contentEquals("msgpt")) {
                            copyVerseItems.rver = firstCursor!!.getString(4)
                        }

                        // For niv, noteCounts[i] was set a few lines above, so the !! holds. For
                        // other languages the && stops before the null entry is read.
                        if (language!!.contentEquals("niv") &&
                            noteCounts[i]!! > 0
                        ) {
                            copyVerseItems.noti = notifications[i]
                            copyVerseItems.notiHTML = HtmlCompat.fromHtml(copyVerseItems.noti, 0)
                        } else if (language!!.contentEquals("apostolica")) {
                            var callpers = ""
                            // A non-null bookList entry at the same position appends the note
                            // marker to the verse line.
                            if (bookList[i] != null) {
                                callpers = charNewNote
                            }
                            val cu = "<J>"
                            val cu2 = "</J>"
                            val cu3 = "<font color=\"#901f32\">"
                            val cu4 = "</font>"
                            // The lookbehind/lookahead removes only the note body and keeps the
                            // <n></n> tags. For example, "a<n>x</n>b" becomes "a<n></n>b".
                            var noti = "&nbsp&nbsp&nbsp&nbsp<small><b>" + copyVerseItems.rver.toString() + "</b></small> " + "(?<=<n>).*?(?=</n>)".toRegex()
                                .replace(
                                    firstCursor!!.getString(3).replace(
                                        "\uFFFD", "à"
                                    ).replace("{~}", ""), ""
                                ) + callpers
                            // words of Jesus in red
                            if (speed!!) {
                                noti = noti.replace(cu, cu3).replace(cu2, cu4)
                            }
                            copyVerseItems.noti = noti
                            copyVerseItems.notiHTML = HtmlCompat.fromHtml(noti, 0)
                        } else {
                            var noti = "&nbsp&nbsp&nbsp&nbsp<small><b>" + copyVerseItems.rver.toString() + "</b></small> " + "(?<=<n>).*?(?=</n>)".toRegex()
                                .replace(
                                    firstCursor!!.getString(3).replace(
                                        "\uFFFD", "à"
                                    ).replace("{~}", ""), ""
                                )
                            val cu = "<J>"
                            val cu2 = "</J>"
                            val cu3 = "<font color=\"#901f32\">"
                            val cu4 = "</font>"
                            // words of Jesus in red
                            if (speed!!) {
                                noti = noti.replace(cu, cu3).replace(cu2, cu4)
                            }
                            // For ntlh/msgpt, line breaks become <br /> because HTML rendering
                            // ignores "\n". A verse with empty text is hidden with GONE instead of
                            // showing just its number.
                            if (language!!.contentEquals("ntlh") || language!!.contentEquals("msgpt")) {
                                copyVerseItems.noti = noti.replace("\n", "<br />")
                                copyVerseItems.notiHTML = HtmlCompat.fromHtml(copyVerseItems.noti, 0)
                                val testTxt = firstCursor!!.getString(3)
                                if (testTxt.isEmpty()) {
                                    copyVerseItems.visibilidade = View.GONE
                                }
                            } else {
                                copyVerseItems.noti = noti
                                copyVerseItems.notiHTML = HtmlCompat.fromHtml(noti, 0)
                            }
                        }

                        Log.v("Titulos", premium!!.toString() + " ")
                        var commandString = ""
                        // Titles are built only when optionalIndex is 0. Otherwise every verse
                        // gets an empty title.
                        if (optionalIndex == 0) {
                            if (premium == false) {
                                // titles come from the "@"-separated entries: book@chapter@verse@title[@text]
                                if (recentItems != null) {
                                    val endIndex = recentItems!!.size - 1
                                    for (i1 in 0..endIndex) {
                                        try {
                                            val getRecentItemsData: Array<String> =
                                                "@".toRegex().split(recentItems!![i1], 0)
                                                    .dropLastWhile { it.isEmpty() }
                                                    .toTypedArray()
                                            // Entries look like book@chapter@verse@title[@text],
                                            // and trailing empty fields are dropped. An entry with
                                            // fewer than 4 fields, or a non-numeric verse, throws
                                            // something other than NullPointerException. That
                                            // reaches the per-verse catch and ends the whole
                                            // build. When several entries match a verse, the last
                                            // one wins.
                                            if (getRecentItemsData[2].toInt() == firstCursor!!.getString(2)
                                                    .toInt()
                                            ) {
                                                commandString = if (getRecentItemsData.size > 4) {
                                                    "<b>" + getRecentItemsData[3] + "</b>" + "<br />" + getRecentItemsData[4]
                                                } else {
                                                    "<b>" + getRecentItemsData[3] + "</b>"
                                                }
                                            }
                                        } catch (npe: NullPointerException) {
                                        }
                                    }
                                }
                            } else {
                                // titles come from the "titulos" table
                                try {
                                    for (j in 0 until secondCursor!!.count) {
                                        secondCursor!!.moveToPosition(j)
                                        // Titles are matched by numeric verse, so "016" and "16"
                                        // are equal. "\\sc" is removed as plain text, not as a
                                        // regex. Any failure here leaves the title empty but keeps
                                        // the verse.
                                        if (Integer.parseInt(secondCursor!!.getString(2)) == Integer.parseInt(
                                                firstCursor!!.getString(2)
                                            )
                                        ) {
                                            if (secondCursor!!.getString(4).length > 0) {
                                                commandString = "<b>" + secondCursor!!.getString(3)
                                                    .replace(
                                                        "\\sc", ""
                                                    ) + "</b>" + "<br />" + secondCursor!!.getString(4)
                                            } else commandString =
                                                "<b>" + secondCursor!!.getString(3)
                                                    .replace("\\sc", "") + "</b>"
                                        }
                                    }
                                } catch (se: Exception) {
                                }
                            }
                        }
                        Log.v("Titulos 2", "$commandString ")
                        copyVerseItems.titulo = commandString
                        copyVerseItems.copyright = false
                        copyVerseItems.read = false
                        copyVerseItems.nvt = false
                        copyVerseItems.publicidade = false
                        copyVerseItems.audiocopy = false
                        copyVerseItems.corAccent = accentColor
                        copyVerseItems.getBookmarkBack = ResourceUtils.bookmarkBackground(copyVerseItems.cores, context)
                        copyVerseItems.getTextColor = ResourceUtils.textColor(
                            copyVerseItems.cores,
                            context,
                            playing
                        )

                        verseItems!!.add(copyVerseItems)
                    } catch (se: Exception) {
                        return "Done!"
                    }
                }

                try {
                    val read = VerseItem()
                    read.read = true
                    read.copyright = false
                    read.audiocopy = false
                    read.cap = chapter
                    read.livro = bookId
                    read.linguaBan = language
                    read.readkey = readKey
                    read.readtotalkey = readTotalKey
                    read.readchapter = readChapter
                    read.nvt = false
                    read.publicidade = false
                    verseItems!!.add(read)
                    /**
                     * Link to the printed NVT, text and link from Remote Config
                     */
                    if (language!!.contentEquals("nvt")) {
                        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                        var textVersao = "Adquira a versão física da NVT"
                        var textVersaoLink = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=YOUR_AFFILIATE_TAG"
                        // Each Remote Config value replaces its default only when it is non-empty.
                        // A missing "nvtTextSize" reads as 0.
                        val menuitem12w = mFirebaseRemoteConfig.getString("nvttext")
                        if (menuitem12w.isNotEmpty()) {
                            textVersao = mFirebaseRemoteConfig.getString("nvttext")
                        }
                        val menuitem12wlink = mFirebaseRemoteConfig.getString("nvtlink")
                        if (menuitem12wlink.isNotEmpty()) {
                            textVersaoLink = mFirebaseRemoteConfig.getString("nvtlink")
                        }
                        val getNvtTextSize = mFirebaseRemoteConfig.getLong("nvtTextSize")
                        val textViewVersao = VerseItem()
                        textViewVersao.read = false
                        textViewVersao.audiocopy = false
                        textViewVersao.copyright = false
                        textViewVersao.texto = textVersao
                        textViewVersao.textoHTML = HtmlCompat.fromHtml(textVersao, 0)
                        textViewVersao.fonte = getNvtTextSize.toFloat()
                        textViewVersao.titulo = textVersao
                        // readkey carries the link for this item instead of a reading key.
                        textViewVersao.readkey = textVersaoLink
                        textViewVersao.nvt = true
                        textViewVersao.publicidade = false
                        verseItems!!.add(textViewVersao)
                    }

                    /**
                     * Ad banner item
                     */
                    if (!isAdsDisabled() && isInFullscreen()) {
                        val adsBanner = VerseItem()
                        adsBanner.read = false
                        adsBanner.audiocopy = false
                        adsBanner.copyright = false
                        adsBanner.nvt = false
                        adsBanner.publicidade = true
                        adsBanner.cap = chapter
                        adsBanner.livro = bookId
                        adsBanner.linguaBan = language
                        adsBanner.readkey = readKey
                        adsBanner.readtotalkey = readTotalKey
                        adsBanner.readchapter = readChapter
                        adsBanner.estudos = false
                        verseItems!!.add(adsBanner)
                    }
                    if (language!!.contentEquals("ara")) {
                        val textView = VerseItem()
                        textView.copyright = false
                        textView.audiocopy = true
                        textView.read = false
                        textView.nvt = false
                        textView.linguaBan = language
                        textView.publicidade = false
                        textView.texto = ResourceUtils.audioCopyrightText(language, context)
                        textView.textoHTML = HtmlCompat.fromHtml(textView.texto, 0)
                        verseItems!!.add(textView)
                    }
                    run {
                        val textView = VerseItem()
                        textView.copyright = true
                        textView.audiocopy = false
                        textView.read = false
                        textView.nvt = false
                        textView.linguaBan = language
                        textView.publicidade = false
                        textView.texto = ResourceUtils.copyrightText(language, context)
                        textView.textoHTML = HtmlCompat.fromHtml(textView.texto, 0)
                        verseItems!!.add(textView)
                    }
                } catch (e: Exception) {
                }
            } catch (se: Exception) {
            }
            return "Done!"
        }
    }

    companion object
}
