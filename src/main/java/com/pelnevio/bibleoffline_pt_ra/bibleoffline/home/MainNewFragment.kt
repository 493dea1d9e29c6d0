package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.os.Handler
import android.os.IBinder
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import common.core.base.data.db.access.AudioController
import common.core.base.data.db.access.ColorPresetList
import common.core.base.data.model.ColorButton
import common.core.base.data.model.VerseItem
import com.android.vending.billing.IInAppBillingService
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Holds the reading state, view references, service connections and per-chapter extras for the
 * main reading screen. Most fields stay null or unset until the lifecycle code fills them.
 */
class MainNewFragment : Fragment() {

    companion object {
        private val DEFAULT_VALUE: Int = 0
        private val OPTIONS: String = "Options"
        private val TAG: String = "MyActivity"
        private val TEXT_FRAGMENT: String = "TEXT_FRAGMENT"
    }

    // ── Data ─────────────────────────────────────────────────────────────────
    private var typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    lateinit var bookNames: Array<String>
    private var chapterSubtitles: Array<String>? = null
    private var cursor: Cursor? = null
    private var verseCursor: Cursor? = null
    private var adsRemoved: Boolean? = null
    private var subscribed: Boolean? = null
    private var bookAbbrev: String? = null
    private var bookTitle: String? = null
    private var versionId: String = "acf"
    private var bookName: String? = null
    private var bookId: String? = null
    private var language: String? = null
    private var chapter: Int = 1
    private var verse: Int = 1
    private var themeIndex: Int? = null
    private var fontIndex: Int? = null
    private var chapterNumber: Int = 0
    private var verseCount: Int = 0
    private var chapterSelection: Int? = null
    private var bookSelection: Int? = null
    private var bookIndex: Int? = null
    private var selectedPosition: Int = 0
    private var currentTab: Int? = null
    private var dataVersion: Int? = null
    private var bookIndex2: Int? = null
    private var chapterNumber2: Int? = null
    private var endVerse: Int? = null
    private var pageIndex: Int = 0
    private var savedChapter: Int? = null
    private var chapterNumberLimit: Int? = null
    private var firstLaunch: Boolean = false
    private var bookmarked: Boolean? = null
    private var cached: Boolean? = null
    private var audioEnabled: Boolean? = null
    private var fontSize: Float? = null
    private var lineSpacing: Float? = null
    private var notesText: TextView? = null
    private var notesScroll: ScrollView? = null
    private var fullScreen: Boolean = false
    private var authMode: String? = null

    // ── Views ────────────────────────────────────────────────────────────────
    lateinit var fabTts: FloatingActionButton
    lateinit var fabBack: FloatingActionButton
    lateinit var fabNext: FloatingActionButton
    lateinit var apostolicaRow: LinearLayout
    lateinit var contentLayout: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var langMenuItem: MenuItem
    private var chapterMenuItem: MenuItem? = null
    private var favoriteMenuItem: MenuItem? = null
    private var mainView: View? = null
    private var adContainer: ViewGroup? = null
    private var viewHolderState: RecyclerView.a0? = null

    // ── Audio service ────────────────────────────────────────────────────────
    lateinit var audioService: AudioPlaybackService
    var audioBound: Boolean = false
    private var audioReady: Boolean = false
    private var autoPlay: Boolean = false
    lateinit var audioFileName: String
    lateinit var audioUrl: String
    private val audioBaseUrl: String = "https://cdn.example/audio/"

    // ── In-app billing ───────────────────────────────────────────────────────
    private var billingService: IInAppBillingService? = null
    lateinit var billingConnection: ServiceConnection
    private var billingReady: Boolean = false

    // ── Sharing ──────────────────────────────────────────────────────────────
    lateinit var callbackManager: com.facebook.e_2
    lateinit var shareDialog: com.facebook.share.d.a_2

    // ── Apostolic content buttons ────────────────────────────────────────────
    private var hasPersonagem: Boolean = false
    private var hasOferta: Boolean = false
    private var hasEstudo: Boolean = false

    // ── Ads / analytics ──────────────────────────────────────────────────────
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null
    private var adsEnabled: Boolean = false
    private var adLoaded: Boolean = false
    private var adShown: Boolean = false
    private var adsDisabled: Boolean = false
    private var interstitialShown: Boolean = false

    // ── Lists / adapter ──────────────────────────────────────────────────────
    private var verses: List<VerseItem>? = null
    private var adapter: VerseAdapter? = null
    lateinit var verseTexts: Array<String>
    lateinit var verseNumbers: Array<String>
    lateinit var verseTitles: Array<String>
    lateinit var chapterCounts: Array<Int>
    lateinit var chapterIndexes: IntArray
    private var verseList: ArrayList<String>? = null
    private var colorButtons: ArrayList<ColorButton> = ArrayList()
    private var audioController: AudioController? = null
    private var colorPresets: ColorPresetList? = null

    // ── Preferences / misc ───────────────────────────────────────────────────
    private var ctx: Context? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * posted work runs on that thread.
     */
    private val handler = Handler()
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var requestCode: Int = 0
    private var multiMode: Boolean = false
    private var isActive: Boolean = false
    private var notesVisible: Boolean = false
    private var restored: Boolean = false
    private var showTitles: Boolean? = false
    private val logTag: String = "maintag"
    private var pendingQuery: String = ""
    private var fetchMode: Int = 6
    private var searchIconId: Int = R.id.imagebusca
    private var scrollPending: Boolean? = false

    private val clickListener = View.OnClickListener { view -> handleClick(view) }
    private val chapterClickListener = View.OnClickListener { view -> handleChapterClick(view) }
    private val langClickListener = View.OnClickListener { view -> handleLanguageClick(view) }

    /**
     * Binding is asynchronous. audioService is only assigned once onServiceConnected runs, so
     * callers must check audioBound before touching it.
     */
    private val audioConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast only succeeds when the service runs in this process and returns its
            // LocalBinder. A binder from another process would throw ClassCastException here.
            val binder = service as AudioPlaybackService.LocalBinder
            this@MainNewFragment.audioService = binder.service
            this@MainNewFragment.audioBound = true
        }

        // Only the flag is cleared. audioService keeps pointing at the last bound instance, so
        // audioBound is the only reliable signal.
        override fun onServiceDisconnected(arg0: ComponentName) {
            this@MainNewFragment.audioBound = false
        }
    }

    /**
     * Adds a button for each apostolic character, offering and study entry that is linked
     * to the current book and chapter.
     */
    private fun addApostolicaButtons() {
        // The wrapper gives every button created below the button style. Buttons built from the
        // plain activity context would not get it.
        var wrapper = ContextThemeWrapper(activity, R.style.AppCompatButtonStyle)
        if (themeIndex == 1 && themeIndex == 15) {
            wrapper = ContextThemeWrapper(activity, R.style.AppCompatButtonStyle2)
        }
        val outpersonagenssig: Array<String> = resources.getStringArray(R.array.apo_personagens_sig)
        val outpersonagens: Array<String> = resources.getStringArray(R.array.apo_personagens)
        val outofertassig: Array<String> = resources.getStringArray(R.array.apo_ofertas_sig)
        val outofertas: Array<String> = resources.getStringArray(R.array.apo_ofertas)
        val outestudossig: Array<String> = resources.getStringArray(R.array.estudos_apostolicos_sigla)
        val outestudos: Array<String> = resources.getStringArray(R.array.estudos_apostolicos)
        // A fresh row is built on every call, and this method never attaches it to a parent.
        // Earlier rows are not reused.
        apostolicaRow = LinearLayout(activity)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The row fills the width and wraps its
        // height.
        val params = LinearLayout.LayoutParams(-1, -2)
        params.gravity = 17
        // Converts 10dp to pixels, rounding to nearest. For example, density 2.0 gives 20.5, which
        // becomes 20px, and density 1.5 gives 15.5, which becomes 15px.
        val margin = (10 * resources.displayMetrics.density + 0.5f).toInt()
        // Only the side margins are density-scaled. The vertical 7 is raw pixels.
        params.setMargins(margin, 7, margin, 7)
        apostolicaRow.layoutParams = params
        // Weight 1 with wrap width lets the up to three buttons share the row's width.
        val buttonParams = LinearLayout.LayoutParams(-2, -1)
        buttonParams.gravity = 17
        buttonParams.weight = 1.0f

        // If several entries match the current book and chapter, the loop keeps going and the last
        // match wins.
        var personagemIndex = 0
        for (pi in outpersonagenssig.indices) {
            // Entries are "title|book|chapter"
            val buffer = outpersonagenssig[pi].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Trailing empty fields are dropped before the size check. "a|b|" yields two fields
            // and is skipped, just like an entry with no chapter.
            if (buffer.size >= 3) {
                val bookSig = buffer[1]
                // The third field must be an integer. Any other text throws NumberFormatException
                // and aborts the whole method.
                val chapterNum = Integer.valueOf(buffer[2])
                // bookAbbrev must be set before this runs, or the !! throws. The book match is
                // exact and case-sensitive.
                if (bookSig.contentEquals(bookAbbrev!!) && chapterNum == chapter) {
                    hasPersonagem = true
                    personagemIndex = pi
                }
            }
        }
        if (hasPersonagem) {
            val button = Button(wrapper)
            button.text = outpersonagens[personagemIndex]
            // The tag stores a 1-based position. Entry index 0 is sent as item "1", so the opened
            // screen must count from one.
            button.setTag(R.string.versiculo, personagemIndex + 1)
            button.textSize = 12.0f
            button.layoutParams = buttonParams
            if (themeIndex == 1 && themeIndex == 15) {
                button.setTextColor(-1)
            } else {
                button.setTextColor(ResourceUtils.getAttrColor(ctx!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            // Access is checked on each click rather than when the button is built. A purchase
            // made after the row appears takes effect without rebuilding it.
            button.setOnClickListener { view ->
                if (ResourceUtils.hasAccess(purchaseToken(), isPremium())) {
                    val intent = Intent(view.context, PersonagensInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    intent.flags = 268435456
                    view.context.startActivity(intent)
                } else {
                    showSubscribeDialog()
                }
            }
            // Buttons are added in a fixed order: character, then offering, then study.
            apostolicaRow.addView(button)
        }

        var selectedIndex = 0
        // As with characters, the last entry matching the current book and chapter is used for the
        // offering button.
        for (pi in outofertassig.indices) {
            val buffer = outofertassig[pi].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (buffer.size >= 3) {
                val bookSig = buffer[1]
                val chapterNum = Integer.valueOf(buffer[2])
                if (bookSig.contentEquals(bookAbbrev!!) && chapterNum == chapter) {
                    hasOferta = true
                    selectedIndex = pi
                }
            }
        }
        if (hasOferta) {
            val button = Button(wrapper)
            button.text = outofertas[selectedIndex]
            button.setTag(R.string.versiculo, selectedIndex + 1)
            button.textSize = 12.0f
            button.layoutParams = buttonParams
            if (themeIndex == 1 && themeIndex == 15) {
                button.setTextColor(-1)
            } else {
                button.setTextColor(ResourceUtils.getAttrColor(ctx!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            button.setOnClickListener { view ->
                if (ResourceUtils.hasAccess(purchaseToken(), isPremium())) {
                    val intent = Intent(view.context, OfertasInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    intent.flags = 268435456
                    view.context.startActivity(intent)
                } else {
                    showSubscribeDialog()
                }
            }
            apostolicaRow.addView(button)
        }

        // Same "title|book|chapter" matching as the two loops above, applied to the study list.
        for (pi in outestudossig.indices) {
            val buffer = outestudossig[pi].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (buffer.size >= 3) {
                val bookSig = buffer[1]
                val chapterNum = Integer.valueOf(buffer[2])
                if (bookSig.contentEquals(bookAbbrev!!) && chapterNum == chapter) {
                    hasEstudo = true
                    selectedIndex = pi
                }
            }
        }
        if (hasEstudo) {
            val button = Button(wrapper)
            button.text = outestudos[selectedIndex]
            button.setTag(R.string.versiculo, selectedIndex + 1)
            button.textSize = 12.0f
            button.layoutParams = buttonParams
            if (themeIndex == 1 && themeIndex == 15) {
                button.setTextColor(-1)
            } else {
                button.setTextColor(ResourceUtils.getAttrColor(ctx!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            button.setOnClickListener { view ->
                if (ResourceUtils.hasAccess(purchaseToken(), isPremium())) {
                    val intent = Intent(view.context, EstudosInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    intent.flags = 268435456
                    view.context.startActivity(intent)
                } else {
                    showSubscribeDialog()
                }
            }
            apostolicaRow.addView(button)
        }
    }

    /**
     * The signature matches DialogInterface.OnClickListener, so this can be passed as a method
     * reference. Both parameters are ignored, and any button opens the subscription screen.
     */
    private fun onSubscribeClick(dialog: DialogInterface, which: Int) {
        startActivity(Intent(activity, SubApostolicaActivity::class.java))
    }
}
