/*
 * Stateless helpers shared by the screens: book-code arithmetic over a fixed table of chapter
 * counts, name and language lookups in string arrays, and colour and theme choice by colour mode.
 * It also covers date arithmetic in the device's time zone and the daily alarm for the verse of
 * the day. Members take a nullable Context and fall back through ctx to the running application,
 * so they also work where no Context is at hand. Codes turn into indexes through getBookIndex,
 * which feeds CHAPTERS, and indexes turn back into codes through bookCodeFromNumber.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.format.DateUtils
import android.util.TypedValue
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact.WebViewHelperActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import java.util.Calendar
import java.util.Date

/**
 * Shared helpers of the app's screens. A book code is "NNx": the book number over the whole Bible
 * (01-66), then "O" for the Old Testament or "N" for the New one. A mode is the pref "modo".
 */
object ResourceUtils {

    /** [context], or else the running application (for the members that are handed no Context). */
    private fun ctx(context: Context?): Context = context
        ?: Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    /** Chapters per book, in Bible order (index = book index). */
    private val CHAPTERS = intArrayOf(
        50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31, 12, 8, 66, 52, 5, 48,
        12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4, 28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3, 6, 4, 3, 1,
        13, 5, 5, 3, 5, 1, 1, 1, 22
    )

    /** "01O" gives 0 and "66N" gives 65. */
    fun getBookIndex(code: String?): Int = code!!.substring(0, 2).toInt() - 1

    /** 0 gives "01O", 39 gives "40N" (the first book of the New Testament), 65 gives "66N". */
    fun bookCodeFromNumber(index: Int): String = String.format("%02d", index + 1) + if (index < 39) "O" else "N"

    /**
     * "19O" gives index 18 and 150 chapters; "40N" gives 39 and 28. A number outside 01-66 falls
     * outside the table and throws.
     */
    fun getChapterCount(code: String?): Int = CHAPTERS[getBookIndex(code)]

    /** A push's book ("livrow"): a code stays, a book name in any language gives its code. */
    fun toBookCode(name: String?): String {
        // A null name throws here; spaces around the name are ignored.
        val s = name!!.trim()
        // A string that is already a code, such as "43N", is returned unchanged.
        if (s.matches(Regex("\\d\\d[ON]"))) return s
        val res = ctx(null).resources
        // Portuguese names are tried first, then English, then Russian, and the first match wins.
        // Its position in the 66-name list is the book index.
        for (array in intArrayOf(R.array.livros_pt, R.array.livros_en, R.array.livros_ru)) {
            val index = res.getStringArray(array).indexOfFirst { it.equals(s, ignoreCase = true) }
            if (index >= 0) return bookCodeFromNumber(index)
        }
        // An unknown name comes back trimmed but otherwise unchanged, so the result is not always
        // a code.
        return s
    }

    /** The language of a Bible version: "en", "ru" or, for every other version, "pt". */
    private fun language(version: String?): String = when (version) {
        "niv" -> "en"
        "ru_synodal_1876" -> "ru"
        else -> "pt"
    }

    /** The 66 book names in the language of [version]. */
    fun langlivros(version: String?, context: Context?): Array<String> = ctx(context).resources.getStringArray(
        when (language(version)) {
            "en" -> R.array.livros_en
            "ru" -> R.array.livros_ru
            else -> R.array.livros_pt
        }
    )

    /** With "pt", "en" or "ru": whether [version] is in that language; otherwise whether it is that version. */
    fun checkLingua(version: String?, group: String): Boolean =
        if (group == "pt" || group == "en" || group == "ru") language(version) == group else version == group

    /** The lessons collection: [base] for Portuguese, else [base] with the language ("aulas_en"). */
    fun checkLinguaGEP(version: String?, language: String?, base: String): String =
        if (checkLingua(version, "pt") || language == "pt") base else base + "_" + language

    /** The version's label when the version list has none: "nvt.sqlite" gives "NVT". */
    fun convertSQL(version: String?): String = version.toString().substringBefore('.').uppercase()

    fun copyrightText(version: String?, context: Context?): String =
        ctx(context).getString(R.string.copyright_texto, convertSQL(version))

    fun audioCopyrightText(version: String?, context: Context?): String =
        ctx(context).getString(R.string.copyright_audio, convertSQL(version))

    /** The Apostolica content is open only once it is bought (pref "compra_apostolica"). */
    fun hasAccess(bookCode: String?, purchased: Boolean?): Boolean = purchased == true

    /** A plan whose day list (the array named by its code) is not in the app cannot be opened. */
    @JvmStatic
    fun isExcluded(planCode: String?): Boolean {
        val c = ctx(null)
        // getIdentifier returns 0 when no array of that name exists, so a plan counts as excluded
        // exactly when its day array is missing.
        return c.resources.getIdentifier(planCode, "array", c.packageName) == 0
    }

    /** Plans whose days are read as text (DevPlanoTextoActivity). */
    fun checkPlano(planCode: String?): Boolean = ctx(null).resources.getStringArray(R.array.planos_texto).contains(planCode)

    /** Plans whose first day is read as text. */
    fun checkPlano1(planCode: String?): Boolean =
        ctx(null).resources.getStringArray(R.array.planos_texto_dia0).contains(planCode)

    /**
     * The single definition of a dark mode: themeForMode and the colour getters here go through
     * it, while the adapters repeat the 1 and 15 check themselves.
     */
    fun isDark(mode: Int?): Boolean = mode == 1 || mode == 15

    /**
     * Theme of colour mode [mode]: modes 1 and 15 are the dark ones, every other mode the light one.
     * Screens that install their own Toolbar ask for the NoActionBar variant.
     */
    @JvmStatic
    fun themeForMode(mode: Int?, withActionBar: Boolean): Int = if (isDark(mode)) {
        if (withActionBar) R.style.AppThemeDark else R.style.AppThemeDark_NoActionBar
    } else {
        if (withActionBar) R.style.AppTheme else R.style.AppTheme_NoActionBar
    }

    /** Whether the toolbar of the mode's theme is dark or coloured, so its icons are tinted white: both themes' are. */
    fun lightTema(mode: Int?): Boolean = true

    fun initialize() {
        // A process-wide AppCompat switch that affects vector drawables loaded after it is set, so
        // it has to run before those views are inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /** The colour that the theme of [context] gives attribute [attr] (e.g. colorAccent). */
    fun getColorFromAttr(context: Context?, attr: Int): Int {
        val value = TypedValue()
        ctx(context).theme.resolveAttribute(attr, value, true)
        // An attribute pointing at a resource gives its id, which is read through ContextCompat;
        // one holding a literal colour gives the colour in data directly.
        return if (value.resourceId != 0) ContextCompat.getColor(ctx(context), value.resourceId) else value.data
    }

    /**
     * Every colour getter below resolves through ctx, so a null context uses the application's
     * resources.
     */
    private fun color(context: Context?, id: Int): Int = ContextCompat.getColor(ctx(context), id)

    fun getSecondaryTextColor(context: Context?, mode: Int?): Int =
        color(context, if (isDark(mode)) R.color.texto_escuro else R.color.texto_claro)

    fun getBackgroundColor(context: Context?, mode: Int?): Int =
        color(context, if (isDark(mode)) R.color.fundo_escuro else R.color.fundo_claro)

    /**
     * Goes through getBackgroundResource, so the panel's resource id and its colour come from the
     * same choice.
     */
    fun getPanelBackgroundColor(context: Context?, mode: Int?): Int =
        color(context, getBackgroundResource(context, mode))

    fun getBackgroundResource(context: Context?, mode: Int?): Int =
        if (isDark(mode)) R.color.painel_escuro else R.color.painel_claro

    /** A verse's highlight: none, a named marker colour, or a custom "RRGGBB" code. */
    fun getBookmarkColor(cores: String?, context: Context?): Int = when (cores) {
        // Named colours map to app colour resources. Anything else is read as hex after a "#":
        // "FF8800" gives the opaque colour 0xFFFF8800, and text that is not a valid colour makes
        // parseColor throw.
        null, "", "transparent" -> color(context, R.color.anotacoes_bible_offline_transparent)
        "amarelo" -> color(context, R.color.anotacoes_bible_offline_amarelo)
        "vermelho" -> color(context, R.color.anotacoes_bible_offline_vermelho)
        "verde" -> color(context, R.color.anotacoes_bible_offline_verde)
        "azul" -> color(context, R.color.anotacoes_bible_offline_azul)
        "laranja" -> color(context, R.color.anotacoes_bible_offline_laranja)
        "rosa" -> color(context, R.color.anotacoes_bible_offline_rosa)
        "roxo" -> color(context, R.color.anotacoes_bible_offline_roxo)
        "cinza" -> color(context, R.color.anotacoes_bible_offline_cinza)
        else -> Color.parseColor("#$cores")
    }

    /** Black on a highlighted verse, else the mode's text colour. */
    fun getTextColor(cores: String?, context: Context?, mode: Int?): Int =
        if (cores.isNullOrEmpty() || cores == "transparent") getSecondaryTextColor(context, mode)
        else color(context, R.color.black)

    /** The server, a setting: system property "bibleoffline.baseUrl". */
    fun getBaseUrl(): String = System.getProperty("bibleoffline.baseUrl", "https://cdn.example")

    /**
     * Built from getBaseUrl on each call, so a later change to the system property changes the
     * result.
     */
    fun getTermsUrl(): String = getBaseUrl() + "/termos.html"

    fun getPrivacyUrl(): String = getBaseUrl() + "/privacidade.html"

    /** Opens [url] inside the app, titled [title]. */
    fun openUrl(context: Context?, url: String?, title: String?) {
        // A null context opens nothing.
        context?.startActivity(Intent(context, WebViewHelperActivity::class.java).putExtra("url", url).putExtra("title", title))
    }

    /**
     * A null date throws; the arithmetic uses the default time zone.
     */
    fun addDays(date: Date?, days: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = date!!
        // Calendar rolls over months and years: the last day of a month plus 1 gives the first day
        // of the next month, and a negative count goes back.
        cal.add(Calendar.DAY_OF_MONTH, days)
        return cal.time
    }

    /** Whole days from [start] to [end], both taken at the start of their day. */
    fun daysBetween(start: Date?, end: Date?): Int =
        Math.round((toDayStart(end).time - toDayStart(start).time) / DateUtils.DAY_IN_MILLIS.toDouble()).toInt()

    /**
     * Gives midnight in the device's time zone, so two times on one day compare equal. daysBetween
     * divides the gap between two such midnights by 24 hours and rounds, so a 23-hour day across a
     * clock change still counts as 1, because 0.958 rounds to 1.
     */
    fun toDayStart(date: Date?): Date {
        val cal = Calendar.getInstance()
        cal.time = date!!
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.time
    }

    @JvmStatic
    fun isSameMonth(a: Date?, b: Date?): Boolean {
        // Compared in the default time zone; a null date throws.
        val ca = Calendar.getInstance().apply { time = a!! }
        val cb = Calendar.getInstance().apply { time = b!! }
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.MONTH) == cb.get(Calendar.MONTH)
    }

    /**
     * The two midnights must be the same instant; the month check before that only rules out the
     * common case early.
     */
    @JvmStatic
    fun isSameDay(a: Date?, b: Date?): Boolean =
        isSameMonth(a, b) && toDayStart(a) == toDayStart(b)

    /** The next time at hour [index] (pref "NEW_verseday_times": 0-23). */
    fun verseDayTime(index: Int): Long {
        val cal = Calendar.getInstance()
        // Today, on the hour given by index, with minutes, seconds and milliseconds zeroed.
        cal.set(Calendar.HOUR_OF_DAY, index)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // A time already reached, even this same millisecond, moves to tomorrow. At 9:00, asking
        // for 7 gives 7:00 the next day; at 6:00 it gives 7:00 today.
        if (cal.timeInMillis <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_MONTH, 1)
        return cal.timeInMillis
    }

    private fun verseDayIntent(): PendingIntent {
        val c = ctx(null)
        // The same context, request code 0 and receiver intent are used on every call, so each
        // call yields an equal PendingIntent and cancel matches what scheduleVerseDay set.
        // FLAG_IMMUTABLE is required from Android 12 on.
        return PendingIntent.getBroadcast(
            c, 0, Intent(c, VerseDayReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /** The daily verse notification, from [triggerAtMillis] on. */
    fun scheduleVerseDay(triggerAtMillis: Long) {
        val alarms = ctx(null).getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // An alarm set with an equal PendingIntent replaces the earlier one, so rescheduling never
        // doubles the notification. Repeating alarms are inexact on current Android, so delivery
        // may come somewhat late.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, verseDayIntent())
    }

    fun resetVerseDaySchedule() {
        val alarms = ctx(null).getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancels by that same PendingIntent, so it stops exactly the alarm that scheduleVerseDay
        // set.
        alarms.cancel(verseDayIntent())
    }
}
