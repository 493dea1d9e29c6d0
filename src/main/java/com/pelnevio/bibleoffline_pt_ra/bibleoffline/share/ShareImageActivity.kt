/*
 * onCreate works out which verses to draw from the extras and reads their texts from the Bible
 * database. It renders those texts, with a reference line, onto a square bitmap and keeps the
 * result in image. share later writes image to a cache file and hands it to a chooser through a
 * FileProvider URI. image is assigned before the share button gets its listener, so share always
 * finds it set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.BibleDatabaseHelper
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import java.io.File
import java.io.FileOutputStream

/**
 * Draws the verse it is given as an image and shares it. Extras: livrod (book code), capd
 * (chapter), verd (the verse, or a range such as "3-5"), sver (the selected verses, "2;3", which win
 * over verd when given). The texts come from the Bible asset; the
 * image is shown, and the share button sends it as a PNG through the system chooser.
 */
class ShareImageActivity : AppCompatActivity() {

    /**
     * Assigned once in onCreate and read by share. The private setter keeps other classes from
     * replacing it.
     */
    lateinit var image: Bitmap
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        val modo = prefs.getInt("modo", 0)
        if (modo >= 1) setTheme(ResourceUtils.themeForMode(modo, true))
        setContentView(R.layout.share_image)

        val book = intent.getStringExtra("livrod") ?: prefs.getString("livro", "01O")
        // The extra is read as any type through toString, so both an int and a string chapter
        // work. Anything that does not parse becomes chapter 1.
        val chapter = intent.extras?.get("capd")?.toString()?.toIntOrNull() ?: 1
        // Every run of digits in verd becomes a number: "3-5" gives [3, 5], and "7" gives [7].
        // Only the first and last numbers are used below.
        val numbers = Regex("\\d+").findAll(intent.extras?.get("verd")?.toString() ?: "").map { it.value.toInt() }.toList()
        val first = numbers.firstOrNull() ?: 1
        // Entries are trimmed, non-numbers are dropped, and duplicates are removed before sorting,
        // so "5;2;2;x" becomes [2, 5].
        val selected = intent.getStringExtra("sver")?.split(";")?.mapNotNull { it.trim().toIntOrNull() }?.distinct()?.sorted()
        // Without a usable selection, the verses run from the first to the last number of verd:
        // "3-5" gives 3, 4, 5, a lone "7" gives 7, and a missing verd gives verse 1.
        val verses = if (selected.isNullOrEmpty()) (first..(numbers.lastOrNull() ?: first)).toList() else selected
        // Book names come from the version stored in versaob and are indexed by the book's
        // position from getBookIndex.
        val bookName = ResourceUtils.langlivros(prefs.getString("versaob", getString(R.string.versaob)), this)[ResourceUtils.getBookIndex(book)]
        image = draw(verseTexts(book, chapter, verses), "$bookName $chapter:" + reference(verses))
        findViewById<ImageView>(R.id.shareImageView).setImageBitmap(image)
        findViewById<Button>(R.id.shareImageSend).setOnClickListener { share() }
    }

    /** The verse numbers as a reference: runs of consecutive verses as ranges, "2-4,7". */
    private fun reference(verses: List<Int>): String {
        val runs = ArrayList<String>()
        // Reads verses[0] before the loop, so the list needs at least one verse. For [2, 3, 4, 7],
        // the run that starts at 2 closes at 4 because 7 follows, then 7 closes alone, which gives
        // "2-4,7".
        var start = verses[0]
        for ((i, verse) in verses.withIndex()) {
            val next = verses.getOrNull(i + 1)
            // A verse followed by the next number only extends the current run.
            if (next == verse + 1) continue
            runs.add(if (verse > start) "$start-$verse" else "$start")
            // After a run closes, the following verse starts a new run. At the end of the list
            // next is null, and nothing more is started.
            if (next != null) start = next
        }
        return runs.joinToString(",")
    }

    /** The texts of the given verses, cleaned as the other screens clean them. */
    private fun verseTexts(book: String?, chapter: Int, verses: List<Int>): String {
        val helper = BibleDatabaseHelper(this)
        helper.createDataBase()
        helper.openDataBase()
        // One placeholder per verse keeps the values bound rather than spliced into the SQL. The
        // arguments are the book, the chapter, then each verse. Rows come back ordered by
        // versiculo, so the order of the selection does not matter.
        val cursor = helper.writableDatabase.query("bible", arrayOf("texto"),
            "livro = ? and capitulo = ? and versiculo in (" + verses.joinToString(",") { "?" } + ")",
            arrayOf(book, chapter.toString()) + verses.map { it.toString() }, null, null, "versiculo")
        val texts = ArrayList<String>()
        while (cursor.moveToNext()) {
            // Removes the {~} markers and every <n>…</n> span before the HTML is parsed. The
            // non-greedy match removes each span on its own instead of everything between the
            // first <n> and the last </n>.
            val text = cursor.getString(0).replace("\uFFFD", "à").replace("{~}", "")
                .replace(Regex("<n>.*?</n>"), "")
            // Html.fromHtml turns the remaining markup and entities into plain text.
            texts.add(Html.fromHtml(text).toString().trim())
        }
        cursor.close()
        helper.close()
        // Verses missing from the table are left out, and the texts found are joined with single
        // spaces.
        return texts.joinToString(" ")
    }

    private fun draw(text: String, reference: String): Bitmap {
        // A square of 1080 pixels. The text wraps at 920 pixels wide, which leaves 80 pixels on
        // each side; the later translate by 80 matches that margin.
        val size = 1080
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(38, 50, 56))
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.textSize = 56f
        // The reference follows the text after a blank line, in the same paint and centred
        // alignment, with a line spacing of 1.2 times the text size.
        val body = StaticLayout("$text\n\n$reference", paint, size - 160, Layout.Alignment.ALIGN_CENTER, 1.2f, 0f, false)
        // Centres the block vertically: a layout 600 pixels high starts at (1080 - 600) / 2 = 240.
        // A layout taller than the image starts at 40, and whatever falls below the bitmap is
        // clipped.
        canvas.translate(80f, ((size - body.height) / 2).coerceAtLeast(40).toFloat())
        body.draw(canvas)
        return bitmap
    }

    private fun share() {
        val dir = File(cacheDir, "images")
        dir.mkdirs()
        val file = File(dir, "versiculo.png")
        // Each share overwrites the same file. PNG is lossless, so the quality value of 100 has no
        // effect.
        FileOutputStream(file).use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The authority must match a provider declared as packageName plus ".provider". The read
        // grant lets the receiving app open the content URI.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, getString(R.string.share)))
    }
}
