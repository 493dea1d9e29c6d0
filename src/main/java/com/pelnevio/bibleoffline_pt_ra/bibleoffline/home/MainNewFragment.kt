package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.hardware.display.DisplayManager
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.preference.PreferenceManager
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.vending.billing.IInAppBillingService
import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.youtube.player.YouTubeIntents
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.resources.BibleLinkBuilder
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookVideos
import com.pelnevio.bibleoffline_pt_ra.android.resources.ColorButton
import com.pelnevio.bibleoffline_pt_ra.android.resources.RatingDialog
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareOptionsAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.VerseItem
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.ApostolicaDatabaseHelper
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.BibleDatabaseHelper
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.ColorAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.MoreMenuSmoothScroller
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseClickListener
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

class MainNewFragment : Fragment() {


    /**
     * Static helpers that take the fragment as an argument and reach its private state.
     * openBookScreen and openLanguageScreen are wired as toolbar listeners, updateAudioProgress is
     * posted by syncAudioPlayback as each tick of the audio loop, and runVerseTimeUpdate is posted
     * by waitForPlaybackStart as its one-second retry.
     */
    companion object {
        private val DEFAULT_VALUE: Int = 0
        private val OPTIONS: String = "Options"
        /**
         * Log tag used by the interstitial load and show callbacks.
         */
        private val TAG: String = "MyActivity"
        private val TEXT_FRAGMENT: String = "TEXT_FRAGMENT"
        // Request code for the storage permission request
        private val REQUEST_STORAGE_PERMISSION = 0

        private val logTag2 = ""

        /**
         * Returns the "Options" preferences, which stay null until onCreateView or
         * onCreateOptionsMenu has assigned them.
         */
        fun getPreferences(f: MainNewFragment): SharedPreferences? {
            return f.prefs
        }

        /**
         * Writes canShowAd. The interstitial callbacks in loadInterstitial also set this flag, to
         * false, whether the ad loads or fails.
         */
        fun setCanShowAd(f: MainNewFragment, value: Boolean) {
            f.canShowAd = value
        }

        fun getVerseItems(f: MainNewFragment): List<VerseItem>? {
            return f.verses
        }

        /**
         * Null until setupAdapter has run from onCreateView.
         */
        fun getVerseAdapter(f: MainNewFragment): VerseAdapter? {
            return f.adapter
        }

        fun setInterstitialAd(f: MainNewFragment, ad: InterstitialAd?) {
            f.interstitialAd = ad
        }

        fun getLogTag(): String {
            return logTag2
        }

        /**
         * mainView is lateinit, so calling this before onCreateView has inflated the layout throws
         * UninitializedPropertyAccessException.
         */
        fun getMainView(f: MainNewFragment): View {
            return f.mainView
        }

        /**
         * Delegates to the instance method, which saves the colour under the row's verse number
         * and repaints the row.
         */
        fun setVerseColor(f: MainNewFragment, cores: String, index: Int) {
            f.setVerseColor(cores, index)
        }

        /**
         * Delegates to the instance method, which shows the video button only when this chapter
         * has a video id.
         */
        fun updateFabVisibility(f: MainNewFragment, visible: Boolean) {
            f.updateFabVisibility(visible)
        }


        /**
         * Language button of the toolbar. Any playing chapter audio is paused, stopped and its
         * verse highlight cleared before the language screen opens. Request code 500 is the one
         * onActivityResult answers by reloading the chapter.
         */
        @Suppress("unused", "UNUSED_PARAMETER")
        private fun openLanguageScreen(
            f: MainNewFragment,
            view: View
        ) {
            try {
                if (f.getAudioService().isPlaying()) {
                    f.getAudioService().pause()
                    f.getAudioService().stop()
                    f.refreshVerses()
                }

                // The transition override has to come right after the launch so that it applies to
                // this activity start and not to a later one.
                f.startActivityForResult(Intent(f.activity, LangNewActivity::class.java), 500)
                f.requireActivity().overridePendingTransition(com.pelnevio.bibleoffline_ru_synodal_1876.R.anim.bottom_up, com.pelnevio.bibleoffline_ru_synodal_1876.R.anim.bottom_down)
            } catch (e: Exception) { }
        }

        /**
         * Book button of the toolbar. It runs the same stop-then-open sequence as
         * openLanguageScreen, but for the book picker. openBookList, the chapter button, stops
         * audio with stopPlayback and releasePlayer instead.
         */
        @Suppress("unused", "UNUSED_PARAMETER")
        private fun openBookScreen(
            f: MainNewFragment,
            view: View
        ) {
            try {
                if (f.getAudioService().isPlaying()) {
                    f.getAudioService().pause()
                    f.getAudioService().stop()
                    f.refreshVerses()
                }

                f.startActivityForResult(Intent(f.activity, LivroActivity::class.java), 500)
                f.requireActivity().overridePendingTransition(com.pelnevio.bibleoffline_ru_synodal_1876.R.anim.bottom_up, com.pelnevio.bibleoffline_ru_synodal_1876.R.anim.bottom_down)
            } catch (e: Exception) { }
        }

        @Suppress("unused", "UNUSED_PARAMETER")
        private fun updateAudioProgress(
            f: MainNewFragment,
            timesa: Array<String>,
            progress: Int
        ) {
            // One tick of the playback loop, run on the main thread 50 ms after syncAudioPlayback
            // posted it.
            try {

                // This call posts the next tick, so the loop continues even when the view lookups
                // below throw because the view has been destroyed; those errors only end this
                // tick's UI update.
                f.syncAudioPlayback(timesa)
                f.view!!.findViewById<SeekBar>(R.id.seekBar).progress = progress
                // Formats progress as mm:ss. For example, 75000 ms is 1 whole minute, and 75 - 60
                // = 15 seconds remain, shown as "01:15".
                f.view!!.findViewById<TextView>(R.id.audioTimeText).text =
                    String.format(
                        Locale.ENGLISH, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(progress.toLong()),
                        TimeUnit.MILLISECONDS.toSeconds(progress.toLong()) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                progress.toLong()
                            )
                        )
                    )

            } catch (e: Exception) { }
        }

        @Suppress("unused", "UNUSED_PARAMETER")
        private fun runVerseTimeUpdate(f: MainNewFragment, timeverses: String) {
            // Re-enters the wait after the one-second delay. The count of tries is kept in
            // playbackWaitCount, not here.
            f.waitForPlaybackStart(timeverses)
        }



        /**
         * Negative-button handler shared by the purchase prompt and the missing-audio dialog.
         */
        private fun cancelDialog(di: DialogInterface, id: Int) {
            di.cancel()
        }
    }

    // ── Data ─────────────────────────────────────────────────────────────────
    private lateinit var bookNames: Array<String>
    private var chapterSubtitles: Array<String>? = null
    private var cursor: Cursor? = null
    private var verseCursor: Cursor? = null
    private var adsRemoved: Boolean? = null
    private var subscribed: Boolean? = null
    private var bookAbbrev: String? = null
    private var bookTitle: String? = null
    private var bookName: String? = null
    private var language: String? = null
    /**
     * Chapter being shown, 1-based. It is read from pref "cap" in onCreateView and again in
     * onStart. Push extras in handlePushIntent may overwrite it before the screen is rebuilt.
     */
    private var chapter: Int = 1
    private var verse: Int = 1
    private var typefaceIndex: Int = 0
    /**
     * Number of real verse rows, set in onPostExecute from the chapter cursor. Loops over radif
     * and verses stop here because the list holds extra trailing rows. It stays 0 until the first
     * load has finished.
     */
    private var verseCount: Int = 0
    private var chapterSelection: Int? = null
    private var bookSelection: Int? = null
    /**
     * Pref "full". A value of 1 sets FLAG_FULLSCREEN on the window in onCreateView and makes the
     * load add the in-list ad row.
     */
    private var fullScreenMode: Int? = null
    private var selectedPosition: Int = 0
    /**
     * 1 means the saved verse still has to be brought to the top: onPostExecute does that and then
     * sets the value to 0. Only at 0 does onPause record the top visible verse as "ver". Chapter
     * moves set it back to 1 before navigating.
     */
    private var dataVersion: Int? = 1
    /**
     * Index of bookAbbrev from ResourceUtils.getBookIndex, taken in onCreateView. The
     * chapter-stepping code wraps to "01O" when this is 65 and to "66N" when it is 0, and the load
     * uses index - 1 to count the previous book's chapters.
     */
    private var bookIndex2: Int? = null
    private var chapterNumber2: Int? = null
    private var endVerse: Int? = null
    /**
     * Delayed retries made by waitForPlaybackStart while the service is not yet playing. It goes
     * back to 0 when playback is seen or the wait gives up.
     */
    private var playbackWaitCount: Int = 0
    private var chapterNumberLimit: Int? = null
    private var firstLaunch: Boolean = false
    private var bookmarked: Boolean? = null
    private var cached: Boolean? = null
    private var redLetters: Boolean? = null
    /**
     * Pref "fonte", default 18. The apostolic notes text uses 2 less, so 18 gives 16, and each
     * verse row receives the full size.
     */
    private var fontSize: Float? = null
    private var lineSpacing: Float? = null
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
    private var adContainer: ViewGroup? = null

    // ── Audio service ────────────────────────────────────────────────────────
    private lateinit var audioService: AudioPlaybackService

    // The reading state as the code reads it back: the bound service, the selection flags, the panel and its FABs, the
    // book names and the per-verse notes.
    private fun getAudioService() = audioService
    private fun getRadif() = radif
    private fun getFabAva() = fabAva
    private fun getFabVol() = fabVol
    private fun getFabVideo() = fabVideo
    /**
     * hscrollcores is the colour panel that opens while verses are selected. It is assigned in
     * onCreateView before anything reads it.
     */
    private fun getCoresLayout() = hscrollcores
    private fun getBooks() = bookNames
    private fun getBookList() = bookList
    private fun getNotes() = notes
    private fun getNotifications() = notifications
    private fun getNoteCounts() = noteCounts

    /**
     * Set by audioConnection once the service connects. onDestroy unbinds only while this is true,
     * and clears it after unbinding.
     */
    var audioBound: Boolean = false
    private var audioReady: Boolean = false
    private var autoPlay: Boolean = false
    lateinit var audioFileName: String
    lateinit var audioUrl: String

    // ── In-app billing ───────────────────────────────────────────────────────
    private var billingService: IInAppBillingService? = null
    private var billingReady: Boolean = false

    // ── Sharing ──────────────────────────────────────────────────────────────

    // ── Apostolic content buttons ────────────────────────────────────────────
    private var hasPersonagem: Boolean = false
    private var hasOferta: Boolean = false
    private var hasEstudo: Boolean = false

    // ── Ads / analytics ──────────────────────────────────────────────────────
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Loaded interstitial waiting to be shown. Dismissal or a failure to show sets it back to null
     * so showInterstitial never shows the same ad twice.
     */
    private var interstitialAd: InterstitialAd? = null
    private var adsEnabled: Boolean = false
    /**
     * Guard for runFirstStart. The global layout listener that calls it fires on every layout
     * pass, and this flag limits the banner and interstitial loads to the first pass.
     */
    private var adLoaded: Boolean = false
    private var adShown: Boolean = false
    /**
     * From pref "compra_noads". The two paid build flavours default it to true. When it is true,
     * no banner, interstitial or in-list ad row is created, and onResume reads the preference
     * again.
     */
    private var adsDisabled: Boolean = false
    private var interstitialShown: Boolean = false

    // ── Lists / adapter ──────────────────────────────────────────────────────
    private var adapter: VerseAdapter? = null
    lateinit var verseTexts: Array<String>
    lateinit var verseNumbers: Array<String>
    lateinit var verseTitles: Array<String>
    lateinit var chapterCounts: Array<Int>
    lateinit var chapterIndexes: IntArray
    private var verseList: ArrayList<String>? = null
    /**
     * Marker buttons in display order: custom colours, the seven built-in colours and a final
     * "more". loadMarkers fills them once, and toggleVerse flags the button that matches a verse's
     * saved colour.
     */
    private var colorButtons: ArrayList<ColorButton> = ArrayList()

    // ── Preferences / misc ───────────────────────────────────────────────────
    private val handler = Handler()
    /**
     * The "Options" preferences, shared with other screens. The keys "livro", "cap" and "ver" hold
     * the reading position that any new copy of this screen loads from.
     */
    private var prefs: SharedPreferences? = null
    /**
     * One editor is kept for the whole fragment. Puts made by different methods accumulate in it,
     * and whichever commit or apply runs next writes them all.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var requestCode: Int = 0
    private var multiMode: Boolean = false
    private var isActive: Boolean = false
    private var notesVisible: Boolean = false
    private var restored: Boolean = false
    private var showTitles: Boolean? = false
    private val logTag: String = "maintag"
    private var fetchMode: Int = 6
    private var searchIconId: Int = R.id.imagebusca
    private var scrollPending: Boolean? = false

    /**
     * Toolbar action-view buttons set up in onCreateOptionsMenu: the book title opens the book
     * screen, the chapter number opens openBookList, and the version label opens the language
     * screen.
     */
    private val clickListener = View.OnClickListener { view -> openBookScreen(this, view) }
    private val chapterClickListener = View.OnClickListener { view -> openBookList(this, view) }
    private val langClickListener = View.OnClickListener { view -> openLanguageScreen(this, view) }

    /**
     * Binding made in onStart. The service returns a LocalBinder, and its service becomes
     * audioService.
     */
    private val audioConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioPlaybackService.LocalBinder
            this@MainNewFragment.audioService = binder.service
            this@MainNewFragment.audioBound = true
        }

        // Only the flag is cleared; audioService still holds the old service reference.
        override fun onServiceDisconnected(arg0: ComponentName) {
            this@MainNewFragment.audioBound = false
        }
    }

    /**
     * Adds a button for each apostolic character, offering and study entry that is linked
     * to the current book and chapter.
     */
    private fun addApostolicaButtons() {
        // The theme wrapper is chosen from displayMode. Modes 1 and 15 use the second button style
        // and get white text below; the others take the theme accent colour.
        var wrapper = ContextThemeWrapper(activity, R.style.AppCompatButtonStyle)
        if (displayMode == 1 || displayMode == 15) {
            wrapper = ContextThemeWrapper(activity, R.style.AppCompatButtonStyle2)
        }
        // Each *_sig array runs parallel to its title array: entry i of apo_personagens_sig
        // describes the button text at index i of apo_personagens, and likewise for the offerings
        // and studies arrays.
        val outpersonagenssig: Array<String> = resources.getStringArray(R.array.apo_personagens_sig)
        val outpersonagens: Array<String> = resources.getStringArray(R.array.apo_personagens)
        val outofertassig: Array<String> = resources.getStringArray(R.array.apo_ofertas_sig)
        val outofertas: Array<String> = resources.getStringArray(R.array.apo_ofertas)
        val outestudossig: Array<String> = resources.getStringArray(R.array.estudos_apostolicos_sigla)
        val outestudos: Array<String> = resources.getStringArray(R.array.estudos_apostolicos)
        // A new row replaces any earlier one. BackgroundLoadTask hands it to the first verse item
        // through copyVerseItems.tup.
        apostolicaRow = LinearLayout(activity)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and gravity 17 is Gravity.CENTER.
        val params = LinearLayout.LayoutParams(-1, -2)
        params.gravity = 17
        // Converts 10 dp to pixels with rounding: at density 3.0 that is 10 * 3 + 0.5 = 30.5,
        // truncated to 30. The vertical margins stay at 7 raw pixels.
        val margin = (10 * resources.displayMetrics.density + 0.5f).toInt()
        params.setMargins(margin, 7, margin, 7)
        apostolicaRow.layoutParams = params
        // With weight 1 on every button, the buttons split the row width equally, whether one, two
        // or three are added.
        val buttonParams = LinearLayout.LayoutParams(-2, -1)
        buttonParams.gravity = 17
        buttonParams.weight = 1.0f

        // The flags describe this chapter only: a view rebuilt for another chapter starts them afresh.
        hasPersonagem = false
        hasOferta = false
        hasEstudo = false
        var personagemIndex = 0
        for (pi in outpersonagenssig.indices) {
            // Entries are "title|book|chapter"
            val buffer = outpersonagenssig[pi].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (buffer.size >= 3) {
                val bookSig = buffer[1]
                val chapterNum = Integer.valueOf(buffer[2])
                // When several entries match the current book and chapter, the loop keeps going,
                // so the last match is the one shown.
                if (bookSig.contentEquals(bookAbbrev!!) && chapterNum == chapter) {
                    hasPersonagem = true
                    personagemIndex = pi
                }
            }
        }
        if (hasPersonagem) {
            val button = Button(wrapper)
            button.text = outpersonagens[personagemIndex]
            // The tag holds the 1-based entry index. It is sent as the "item" extra when the
            // button is pressed.
            button.setTag(R.string.versiculo, personagemIndex + 1)
            button.textSize = 12.0f
            button.layoutParams = buttonParams
            if (displayMode == 1 || displayMode == 15) {
                button.setTextColor(Color.WHITE)
            } else {
                button.setTextColor(ResourceUtils.getColorFromAttr(mContext, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            // ResourceUtils.hasAccess is asked with the book and the bookmarked purchase flag each
            // time the button is pressed. A refusal opens the purchase prompt instead of the
            // content screen.
            button.setOnClickListener { view ->
                if (ResourceUtils.hasAccess(bookAbbrev, bookmarked)) {
                    val intent = Intent(view.context, PersonagensInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    // FLAG_ACTIVITY_NEW_TASK allows the view's context to start the activity even
                    // when that context is not an Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }
            }
            apostolicaRow.addView(button)
        }

        // selectedIndex is shared by the offerings and studies loops. The studies loop overwrites
        // it only on a match, and without a match hasEstudo stays false, so the stale value is
        // never read.
        var selectedIndex = 0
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
            if (displayMode == 1 || displayMode == 15) {
                button.setTextColor(Color.WHITE)
            } else {
                button.setTextColor(ResourceUtils.getColorFromAttr(mContext, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            button.setOnClickListener { view ->
                if (ResourceUtils.hasAccess(bookAbbrev, bookmarked)) {
                    val intent = Intent(view.context, OfertasInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }
            }
            apostolicaRow.addView(button)
        }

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
            if (displayMode == 1 || displayMode == 15) {
                button.setTextColor(Color.WHITE)
            } else {
                button.setTextColor(ResourceUtils.getColorFromAttr(mContext, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            button.setOnClickListener { view ->
                if (ResourceUtils.hasAccess(bookAbbrev, bookmarked)) {
                    val intent = Intent(view.context, EstudosInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }
            }
            apostolicaRow.addView(button)
        }
    }

    /**
     * Positive button of showBuyDialog; it opens the subscription screen.
     */
    private fun onSubscribeClick(dialog: DialogInterface, which: Int) {
        startActivity(Intent(activity, SubApostolicaActivity::class.java))
    }
    // Fragment that shows the Bible verse list with its notes panel and routes push-notification extras.

    private var hasVerseExtra = false
    /**
     * Backing list of the adapter. onPreExecute clears it on the main thread, and doInBackground
     * refills it on a worker thread.
     */
    private var verses: MutableList<VerseItem>? = null
    /**
     * The 1-based verse to bring to the top of the list (pref "ver"). BackgroundLoadTask clamps it
     * to the chapter, onPostExecute scrolls to it, and onPause overwrites it with the top visible
     * verse.
     */
    private var fontIndex = 1
    /**
     * Colour mode from pref "modo". It is passed to ResourceUtils for every colour lookup, and
     * modes 1 and 15 switch the apostolic buttons to the white style.
     */
    private var displayMode: Int? = null
    private var pendingRefresh: Boolean? = null
    private lateinit var mainView: View
    /**
     * Interstitial odds out of ten, from remote config "ninterstitial". A search shows the ad when
     * a random 1..10 is at most this value, so 3 gives three searches in ten and 0 never shows the
     * ad.
     */
    private var chance = 0
    /**
     * Compared against "niv" and "apostolica" to choose how notes are shown when a verse is
     * toggled.
     * "acf" is the version used until another id is assigned.
     */
    private var versionId: String? = "acf"
    /**
     * Scratch holder for the colour name last read from a "cores_" key.
     */
    private var coresText: String? = null
    /**
     * Text of the apostolic notes panel. The copy and share actions send its content.
     */
    private lateinit var textnotas: TextView
    private lateinit var scrollnotas: ScrollView

    private fun handlePushIntent() {
        // Runs from onPostExecute after each chapter load. Every extra is removed from the
        // activity intent once read, so a rebuilt screen does not act on the same push twice.
        try {
            if (activity != null) {
                if (activity?.intent != null) {
                    val extras = activity?.intent?.extras
                    if (extras != null) {
                        Log.v("Push", extras.toString())
                        val stringPush = extras.getString("classw")
                        if (stringPush != null) {
                            Log.v("Push", stringPush)
                            var escolheuMenu: Int
                            // escolheumenu decides how plan pushes navigate: 1, which is also the
                            // value when no preferences exist, goes through the nav controller,
                            // and any other value selects the bottom navigation tab.
                            if (prefs == null) {
                                escolheuMenu = 1
                            } else {
                                escolheuMenu = prefs!!.getInt("escolheumenu", 1)
                            }
                            requireActivity().intent.removeExtra("classw")
                            if (stringPush.contentEquals("nivlivebuy")) {
                                if ("ru_synodal_1876" == "huaapp") {
                                    startActivity(Intent(activity, Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")))
                                } else {
                                    startActivity(Intent(activity, NivLiveBuyActivity::class.java))
                                }
                            } else if (stringPush.contentEquals("devocional")) {
                                startActivity(Intent(activity, DevocionaisActivity::class.java))
                            } else if (stringPush.contentEquals("mapa")) {
                                if ("ru_synodal_1876" == "huaapp") {
                                    startActivity(Intent(activity, Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaHuappActivity")))
                                } else {
                                    startActivity(Intent(activity, MapaActivity::class.java))
                                }
                            } else if (stringPush.contentEquals("plano")) {
                                if (escolheuMenu == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val navBottomView = activity?.findViewById<BottomNavigationView>(R.id.navBottomView)
                                    navBottomView?.selectedItemId = R.id.plano_menu
                                }
                            } else if (stringPush.contentEquals("newplano")) {
                                if (escolheuMenu == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val navBottomView = activity?.findViewById<BottomNavigationView>(R.id.navBottomView)
                                    navBottomView?.selectedItemId = R.id.plano_menu
                                }
                            } else if (stringPush.contentEquals("newplanoapo")) {
                                if (escolheuMenu == 1) {
                                    NavHostFragment.findNavController(this).navigate(R.id.plano_menu)
                                } else {
                                    val navBottomView = activity?.findViewById<BottomNavigationView>(R.id.navBottomView)
                                    navBottomView?.selectedItemId = R.id.plano_menu
                                }
                            } else if (stringPush.contentEquals("lang")) {
                                startActivity(Intent(activity, LangNewActivity::class.java))
                            } else if (stringPush.contentEquals("bookmark")) {
                                startActivity(Intent(activity, CardBookmark::class.java))
                            } else if (stringPush.contentEquals("busca")) {
                                startActivity(Intent(activity, NewBuscaActivity::class.java))
                            } else if (stringPush.contentEquals("dicionario")) {
                                startActivity(Intent(activity, DicionarioActivity::class.java))
                            } else if (stringPush.contentEquals("hinario")) {
                                // no screen to open
                            } else if (stringPush.contentEquals("notes")) {
                                startActivity(Intent(activity, CardNote::class.java))
                            } else if (stringPush.contentEquals("pesquisa")) {
                                // no screen to open
                            } else if (stringPush.contentEquals("splitscreen")) {
                                // no screen to open
                            } else if (stringPush.contentEquals("land")) {
                                startActivity(Intent(activity, SubApostolicaActivity::class.java))
                            } else if (stringPush.contentEquals("meusplanos")) {
                                // no screen to open
                            } else if (stringPush.contentEquals("oracaoapostolica")) {
                                startActivity(Intent(activity, OracaoAPOActivity::class.java))
                            } else if (stringPush.contentEquals("inbox")) {
                                startActivity(Intent(activity, InboxMainActivity::class.java))
                            } else if (stringPush.contentEquals("webview")) {
                                // Web pushes carry the address in "urlw" and a page title in
                                // "titlew"; without an address nothing opens.
                                val webuso = extras.getString("urlw")
                                val webtitulo = extras.getString("titlew")
                                if (webuso != null && activity != null) {
                                    // App-link addresses are handed back to the host activity: its
                                    // own intent gets the address as data, the three extras are
                                    // dropped, and the activity finishes and is started again with
                                    // that intent.
                                    if (webuso.contains("applinks.example")) {
                                        var intent = requireActivity().intent
                                        if (intent != null) intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        if (intent != null) intent!!.data = Uri.parse(webuso)
                                        requireActivity().intent.removeExtra("classw")
                                        requireActivity().intent.removeExtra("urlw")
                                        requireActivity().intent.removeExtra("titlew")
                                        activity?.finish()
                                        startActivity(intent)
                                    } else if (webuso.contains("youtu.be")) {
                                        // A short video link keeps its last path segment as the
                                        // video id, so a link ending in /abc123 plays abc123. If
                                        // no player can handle it, the address opens through
                                        // ResourceUtils.openUrl.
                                        val youtubeid = webuso.substringAfterLast("/")
                                        val intentyoutube = YouTubeIntents.createPlayVideoIntent(activity, youtubeid)
                                        try {
                                            startActivity(intentyoutube)
                                        } catch (anf: ActivityNotFoundException) {
                                            ResourceUtils.openUrl(activity, webuso, webtitulo)
                                        } catch (ex: Exception) {
                                            ResourceUtils.openUrl(activity, webuso, webtitulo)
                                        }
                                    } else {
                                        ResourceUtils.openUrl(activity, webuso, webtitulo)
                                    }
                                }
                            } else if (stringPush.contentEquals("games")) {
                                startActivity(Intent(activity, GameMainActivity::class.java))
                            } else if (stringPush.contentEquals("profetizando")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "profetizando")
                                startActivity(intent)
                            } else if (stringPush.contentEquals("talmidim")) {
                                startActivity(Intent(activity, TalmidimActivityAnimation::class.java))
                            }  else if (stringPush.contentEquals("miaf")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "miaf")
                                startActivity(intent)
                            } else if (stringPush.contentEquals("lumo")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "lumo")
                                startActivity(intent)
                            } else if (stringPush.contentEquals("nmm")) {
                                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                                intent.putExtra("tipo", "tab_devocionais_nmn_1")
                                startActivity(intent)
                            }

                        } else {
                            // Without "classw", the push may point at a reading position: the book
                            // in "livrow", the chapter in "capw" and the verse in "verw".
                            val chatPushMessageColle = extras.getString("livrow")
                            if (chatPushMessageColle != null) {
                                bookAbbrev = ResourceUtils.toBookCode(chatPushMessageColle)
                                requireActivity().intent.removeExtra("livrow")
                            }
                            val comentarioPushColle = extras.getString("capw")
                            if (comentarioPushColle != null) {
                                // Everything except digits and dots is dropped, so "cap 12" gives
                                // 12. A value left empty or holding a dot makes Integer.valueOf
                                // throw, and the outer catch ends the handling.
                                val tempcap = comentarioPushColle.replace("[^\\d.]".toRegex(), "")
                                chapter = Integer.valueOf(tempcap)
                                requireActivity().intent.removeExtra("capw")
                            }
                            val versiculoPushColle = extras.getString("verw")
                            if (versiculoPushColle != null) {
                                // Only a verse extra commits the position and navigates. A book or
                                // chapter alone just changes fields of this already loaded screen.
                                hasVerseExtra = true
                                val tempver = versiculoPushColle.replace("[^\\d.]".toRegex(), "")
                                fontIndex = Integer.valueOf(tempver)
                                requireActivity().intent.removeExtra("verw")
                                prefsEditor?.putInt("ver", fontIndex)
                                prefsEditor?.putInt("cap", chapter)
                                prefsEditor?.putString("livro", bookAbbrev)
                                prefsEditor?.commit()
                                backupManager?.dataChanged()
                                NavHostFragment.findNavController(this).navigate(R.id.biblia_menu)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Flips the selection of one verse row. Deselecting restores the row's saved colour from
     * "cores_<book index>_<chapter>_<row + 1>" (index 0, chapter 3, row 4 reads "cores_0_3_5")
     * and, for NIV, brings the footnote markers back. Selecting shows NIV footnote text inline or
     * the apostolic note in the panel, opens the colour panel, flags the matching colour button
     * and greys the row. When no row is left selected, hideContent closes the panel.
     */
    private fun toggleVerse(verseIndex: Int) {
        Log.d("Pergunta", "Cheguei no inicio 0");
        try {
            Log.d("Pergunta", "Cheguei no inicio");
            requireActivity().invalidateOptionsMenu()
            var isExpanded = 0

            if (verseIndex < verseCount) {

                if (getRadif()[verseIndex] == 1) {
                    if ((versionId!!.contentEquals("niv"))) {
                        // noteCounts is filled only for NIV, so the lookup stays inside the
                        // version check; for other versions its entries are null.
                        if (getNoteCounts()[verseIndex]!! > 0) {
                            verses!![verseIndex].noti = getNotifications()[verseIndex]
                            verses!![verseIndex].notiHTML = HtmlCompat.fromHtml(getNotifications()[verseIndex].toString(), 0)
                        }
                    }
                    coresText = prefs!!.getString("cores_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + (verseIndex + 1), "")
                    verses!![verseIndex].cores = coresText
                    verses!![verseIndex].getBookmarkBack = ResourceUtils.getBookmarkColor(coresText,context)
                    verses!![verseIndex].getTextColor = ResourceUtils.getTextColor(coresText,context,displayMode)

                    getRadif()[verseIndex] = 0

                } else {
                    getRadif()[verseIndex] = 1
                    if ((versionId!!.contentEquals("niv"))) {
                        if (getNoteCounts()[verseIndex]!! > 0) {
                            verses!![verseIndex].noti = getNotes()[verseIndex]
                            verses!![verseIndex].notiHTML = HtmlCompat.fromHtml(getNotes()[verseIndex].toString(), 0)
                        }
                    }

                    if ((versionId!!.contentEquals("apostolica"))) {
                        if (ResourceUtils.hasAccess(bookAbbrev,bookmarked)) {
                            textnotas.text = getBookList()[verseIndex]
                        } else {
                            // Without access, the panel shows the purchase prompt text instead of
                            // the note.
                            textnotas.text = getString(R.string.apobuydialogtext) + "\n"
                        }
                        scrollnotas.scrollTo(0, 0)
                        // A verse without a note hides the panel scroller. showNotesPanel below
                        // only makes it visible when a note exists.
                        if (getBookList()[verseIndex] == null) {
                            scrollnotas.visibility = View.INVISIBLE
                        }
                    }

                    showNotesPanel(verseIndex)
                    coresText = prefs!!.getString("cores_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + (verseIndex + 1), "")
                    // mark the color button that matches the verse's saved color
                    for (index in 0..colorButtons.size - 1) {
                        colorButtons[index]?.setSelButton(colorButtons[index]?.intCor == ResourceUtils.getBookmarkColor(coresText,activity))
                    }

                    // The colorList adapter wraps colorButtons, so it is refreshed once the
                    // selected flags have changed.
                    mainView.findViewById<RecyclerView>(R.id.colorList).adapter?.notifyDataSetChanged()
                    // "cinza" is the colour name used for the selected look. The real colour stays
                    // in preferences and returns on deselect or refreshVerses.
                    verses!![verseIndex].cores = "cinza"
                    verses!![verseIndex].getBookmarkBack = ResourceUtils.getBookmarkColor(verses!![verseIndex].cores,context)
                    verses!![verseIndex].getTextColor = ResourceUtils.getTextColor(verses!![verseIndex].cores,context,displayMode)

                }
            }
            adapter!!.notifyDataSetChanged()
            // Scans every row, so the panel stays open while any other verse is still selected.
            if (verseCount > 0) {
                for (i in 0 until verseCount) {
                    if (getRadif()[i] == 1) {
                        isExpanded = 1
                    }
                }
            }
            if (isExpanded == 0) {
                hideContent()
            }
            Log.d("Pergunta", "Cheguei no final");
        } catch (e: Exception) {

            Log.d("Pergunta", "Error pos = "+e.localizedMessage);
        }
    }

    /**
     * Taps and long presses both toggle the verse; the swipe callbacks do nothing.
     */
    private fun setupAdapter() {
        adapter = VerseAdapter(verses, activity)
        // clickable recyclerview item
        adapter?.setOnVerseClickListener(object :
            VerseClickListener {

            override fun onItemClickListener(position: Int) {
                // NO_POSITION arrives for a row that is being removed or is not yet bound, and is
                // ignored.
                if (position != RecyclerView.NO_POSITION) {
                    toggleVerse(position)
                }
            }

            override fun onItemLongClickListener(position: Int) {
                onItemClickListener(position)
            }

            override fun onSwipeRightListener(position: Int) {
            }

            override fun onSwipeLeftListener(position: Int) {
            }
        })

        mainView.findViewById<RecyclerView>(R.id.rvItems).adapter = adapter
    }

    /**
     * Closes the colour panel and the apostolic note scroller, brings the previous- and
     * next-chapter buttons and the video button back, and ends with refreshVerses, which clears
     * every selection and rebuilds the options menu.
     */
    private fun hideContent() {
        getCoresLayout().visibility = View.GONE
        if ((versionId!!.contentEquals("apostolica"))) {
            scrollnotas.visibility = View.GONE
        }
        // Shown only from GONE and made clickable again, undoing showNotesPanel, which hid these
        // buttons and turned clicking off.
        if (getFabVol().visibility == View.GONE) {
            fabVol.show()
            getFabVol().isClickable = true
        }
        if (getFabAva().visibility == View.GONE) {
            fabAva.show()
            getFabAva().isClickable = true
        }
        updateFabVisibility(true)
        refreshVerses()
    }

    // Reads a position from the verse list's GridLayoutManager; returns 0 on any failure
    private fun getGridSpanCount(): Int {
        try {
            val gridlayoutManager = mainView.findViewById<RecyclerView>(R.id.rvItems).layoutManager as GridLayoutManager
            // onPause adds 1 to this 0-based position to get the verse number it saves.
            return gridlayoutManager.findFirstVisibleItemPosition()
        } catch (r: Exception) {
            return 0
        }
    }



    private var canShowAd: Boolean = false
    private var analytics: FirebaseAnalytics? = null
    /**
     * Pref "speed_tipo", default 1.0. It holds one of 0.75, 0.9, 1.0, 1.25 or 1.5 as cycled by
     * cyclePlaybackSpeed, and is sent to the service with each play.
     */
    private var playbackSpeed: Float? = null

    /**
     * Share button of the notes panel, reached through onSpeedClick: shares the panel text.
     */
    private fun onNextClick(view: View) {
        shareAsText()
    }

    /**
     * Cancel button of the player. It stops the service audio, then closes the player and clears
     * the verse highlight.
     */
    private fun onCloseAudioClick(view: View) {
        getAudioService().stopAudio()
        try {
            hideAudioAnimation()
            refreshVerses()
        } catch (e: Exception) {
            //nothing
        }
    }

    /**
     * Opens the player panel once the service is playing. It titles the panel "<book> <chapter> -
     * <version label>", sizes the seek bar to the track, splits the verse times and starts the
     * follow loop, then wires the player buttons. A NullPointerException in the title step returns
     * early; the later blocks each catch their own failures.
     */
    private fun showVerseView(versesText: String?) {
        try {
            val lang: String
            // language comes from the pref_lang_new entry matching versionId. Without a match, the
            // label is derived from versionId by ResourceUtils.convertSQL.
            if (language != null) {
                lang = language as String
            } else {
                lang = ResourceUtils.convertSQL(versionId)
            }

            val title =
                (mainView.findViewById(R.id.tvv_cb_vers) as TextView)
            title.text =
                String.format(
                    "%s %d - %s",
                    bookNames[ResourceUtils.getBookIndex(bookAbbrev)],
                    chapter,
                    lang
                )
            Log.v("Devon", "Entrei aqui no showCustom")

            showAudioAnimation()
            (mainView.findViewById(R.id.btnCloseAudio) as ImageButton).setOnClickListener {
                hideReadingControls(it)
            }
            (mainView.findViewById(R.id.btncancelaudio) as ImageButton).setOnClickListener {
                onCloseAudioClick(
                    it
                )
            }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
            return
        }
        // The seek bar maximum is the duration in milliseconds, so bar progress is a position that
        // seekTo accepts directly. The touch listener returns false, so the bar still handles the
        // drag itself.
        try {
            (view?.findViewById<View>(R.id.seekBar) as SeekBar).max = getAudioService().getDuration()
            (view?.findViewById<View>(R.id.tempoTotal) as TextView).text =
                getAudioService().getTotalTime()
            (view?.findViewById<View>(R.id.seekBar) as SeekBar).setOnTouchListener { v, event ->
                onVerseTouch(this, v, event)
            }

        } catch (e: Exception) {

        }
        try {
            if (versesText != null) {
                timeversesarray =
                    versesText.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
            } else {
                timeversesarray = arrayOf("naotem")
            }
            try {
                // Starts the 50 ms follow loop at once. It keeps running only while the service
                // reports playing.
                syncAudioPlayback(timeversesarray)
            } catch (se: IllegalStateException) {
            }
            (mainView.findViewById(R.id.btnPlayVerses) as ImageButton).setImageResource(
                R.drawable.ic_pause_black_24dp
            )
            (mainView.findViewById(R.id.btnPlayVerses) as ImageButton).setOnClickListener {
                onPlayVersesClick(this,
                    it
                )
            }
            (mainView.findViewById(R.id.btnRepeatVerses) as ImageButton).setImageResource(
                R.drawable.ic_pause_black_24dp
            )
            (mainView.findViewById(R.id.btnRepeatVerses) as ImageButton).setOnClickListener {
                onRepeatVersesClick(this,
                    it
                )
            }
            (mainView.findViewById(R.id.btnShuffle) as ImageButton).setOnClickListener {
                onShuffleVersesClick(this,
                    it
                )
            }
            (mainView.findViewById(R.id.btnStopAudio) as ImageButton).setOnClickListener {
                onStopAudioClick(this, it)
            }

            (mainView.findViewById(R.id.btnDownloadVerses) as ImageButton).setOnClickListener {
                onSpeakVersesClick(this,
                    it
                )
            }
            (mainView.findViewById(R.id.btnReadVerses) as ImageButton).setOnClickListener {
                onReadVersesClick(this,
                    it
                )
            }

            (mainView.findViewById(R.id.btnSpeed) as Button).text = formatSpeedLabel(playbackSpeed!!)
            (mainView.findViewById(R.id.btnSpeed) as Button).setOnClickListener { cyclePlaybackSpeed(this, it) }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
        }
    }

    /**
     * Close button of the player title. It hides the bar, time and speed controls and shows the
     * cancel, stop, repeat and read buttons; the player panel itself stays open.
     */
    private fun hideReadingControls(view: View) {
        (mainView.findViewById(R.id.rlAudio) as LinearLayout).visibility = View.GONE
        (mainView.findViewById(R.id.tempoTotal) as TextView).visibility = View.GONE
        (mainView.findViewById(R.id.btnSpeed) as Button).visibility = View.GONE
        (mainView.findViewById(R.id.tvVideoPlay) as TextView).visibility = View.GONE
        (mainView.findViewById(R.id.btncancelaudio) as ImageButton).visibility = View.VISIBLE
        (mainView.findViewById(R.id.btnStopAudio) as ImageButton).visibility = View.VISIBLE
        (mainView.findViewById(R.id.btnRepeatVerses) as ImageButton).visibility = View.VISIBLE
        (mainView.findViewById(R.id.btnReadVerses) as ImageButton).visibility = View.VISIBLE
    }

    /**
     * Copy button of the verse panel.
     */
    private fun onNotesClick(view: View) {
        copyVerses()
    }

    /**
     * Buy button of the notes panel, shown by onCreateView when ResourceUtils.hasAccess refuses
     * the book.
     */
    private fun onStopClick(view: View) {
        showBuyDialog()
    }

    private fun onOptionsClick(view: View) {
        showOptionsMenu()
    }

    /**
     * Adaptive banner width in dp is the container width in pixels divided by density; for
     * example, 1080 px at density 2.625 gives 411 dp. A container not yet laid out reports width
     * 0, and then the screen width is used.
     */
    private fun createBannerAdSize(): AdSize {
        val display = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density

        var layoutWidth =
            (mainView.findViewById(R.id.parentView) as FrameLayout).width.toFloat()
        if (layoutWidth == 0f) {
            layoutWidth = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (layoutWidth / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    /**
     * Handles a pick from the share list, where which is the row index of items in
     * showShareDialog: 0 link post, 1 text to the com.whatsapp package, 2 image screen, 3 system
     * chooser. The analytics event records the method and "<book>_<chapter>_<verse>", and the
     * selection is cleared last.
     */
    private fun shareVerse(
        book: String,
        chap: String,
        verse: String,
        shareText: String,
        plainShare: String,
        audioPathText: String,
        view: DialogInterface,
        which: Int
    ) {
        val share_params = Bundle()

        share_params.putString(
            FirebaseAnalytics.Param.ITEM_ID,
            "${book}_${chap}_${verse}"
        )
        share_params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "versiculomain")
        share_params.putString("versionsid", versionId)

        if (which == 0) {
            Log.i("Facebook", "Entrei no log do Facebook")

            share_params.putString("method", "Facebook")
            // Posting needs the share dialog to support link content. If it cannot show, nothing
            // is posted but the event is still logged.
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {

                Log.i("Facebook", "Entrei no log do Facebook 2")
                val task = ShareTask()
                task.execute(shareText)
            }
        }

        if (which == 1) {

            share_params.putString("method", "WhatsApp")

            val whatsappIntent = Intent()
            whatsappIntent.action = Intent.ACTION_SEND
            whatsappIntent.putExtra(
                Intent.EXTRA_TEXT,
                "$plainShare" + "\n https://verses.example/app/${versionId}/$book/$chap/$verse"
            )
            whatsappIntent.type = "text/plain"
            whatsappIntent.setPackage("com.whatsapp")
            try {
                // A missing target app makes startActivity throw ActivityNotFoundException, which
                // is swallowed.
                startActivity(whatsappIntent)
            } catch (ex: Exception) {
            }
        }

        if (which == 2) {

            share_params.putString("method", "Image")

            val i = Intent(activity, ShareImageActivity::class.java)
            i.putExtra("livrod", book)
            i.putExtra("capd", chap)
            i.putExtra("verd", verse)
            // sver carries the ';'-separated verse numbers built by prepareNotesText, for example
            // "3;5".
            i.putExtra("sver", audioPathText)
            startActivity(i)
        }

        if (which == 3) {

            share_params.putString("method", "Other")

            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            try {
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)))
            } catch (ex: Exception) {
            }
        }
        analytics!!.logEvent(FirebaseAnalytics.Event.SHARE, share_params)

        refreshVerses()
    }

    /**
     * Receives the text from the rating dialog's form and offers it to mail apps. If no app can
     * send it, a snackbar says so.
     */
    private fun sendFeedbackEmail(body: String) {
        val recipients = arrayOf("contact@verses.example")
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Android - Feedback")
        emailIntent.putExtra(Intent.EXTRA_TEXT, body)
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)))
        } catch (e: ActivityNotFoundException) {
            Snackbar.make(
                mainView.findViewById(R.id.coordinatorLayout) as CoordinatorLayout,
                getString(R.string.send_email_fail),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Both dismiss and cancel of the share list call refreshVerses; with nothing selected it only
     * restores the panel and buttons.
     */
    private fun onSettingsDismiss(view: DialogInterface) {
        refreshVerses()
    }

    private fun onShareDismiss(view: DialogInterface) {
        refreshVerses()
    }

    // Marks the verse being played at timeMs, shows its audio bar and scrolls to it when hidden
    private fun syncVerseHighlight(times: Array<String>, timeMs: Int) {
        try {
            // times holds one value in seconds per verse row, and the row marked is the first
            // whose value is greater than the position. With times 3.2, 7.5, 12.0 and timeMs 5000
            // (5.0 s), row 0 is passed and row 1 is marked.
            val resultTime = timeMs.toDouble() * 0.001

            run {
                var posi = 0
                val length: Int = times.size - 1
                if (length >= 0) {
                    while (true) {
                        val currentTime = times[posi].toDouble()

                        if (resultTime < currentTime) {
                            if (posi < times.size) {
                                // Also sets the selection flag, so the playing row counts as
                                // selected for copy, share and refreshVerses until the selection
                                // is cleared.
                                getRadif()[posi] = 1

                                // Rows hidden as empty, as happens with NTLH and msgpt, stop the
                                // search without marking any bar.
                                if (verses!![posi].visibilidade != View.GONE) {
                                    if (verseCount > 0) {
                                        var vfor = 1
                                        do {
                                            val ft = vfor - 1
                                            if (ft != posi) {
                                                // audiobar 4 and 0 are View.INVISIBLE and
                                                // View.VISIBLE: only the current row shows its bar,
                                                // and the other rows keep the space.
                                                verses!![ft].audiobar = 4
                                            } else {
                                                verses!![ft].audiobar = 0
                                            }
                                            if (vfor == verseCount) {
                                                break
                                            }
                                            ++vfor
                                        } while (true)

                                    }
                                    adapter!!.notifyDataSetChanged()

                                    // Scrolls only when the row is not fully inside the visible
                                    // area above the bottom text bar, so the list does not move on
                                    // every 50 ms tick.
                                    if (!isItemVisible(posi)) {
                                        // The scroll is posted back through uiThread, so the
                                        // RecyclerView is touched on the main thread.
                                        doAsync {
                                            uiThread {
                                                it.mainView.findViewById<RecyclerView>(R.id.rvItems)
                                                    .smoothScrollToPosition(posi)
                                            }
                                        }
                                    }
                                    break

                                } else {
                                    break
                                }
                            } else {
                                break
                            }
                        } else {
                            // Past the last time the loop ends without marking anything, for
                            // example after the final verse time.
                            if (posi < length) {
                                posi++

                            } else {
                                break
                            }

                        }

                    }
                }
            }
        } catch (e: Exception) {
            Log.v("audioscroll", e.localizedMessage)
        }
    }

    /**
     * True when the row's view lies between the top of the first visible row and the top of the
     * linbartext bar. A row without a view gets top -100 and bottom -50, and any exception counts
     * as not visible.
     */
    private fun isItemVisible(position: Int): Boolean {
        try {
            val manager = mainView.findViewById<RecyclerView>(R.id.rvItems).layoutManager as GridLayoutManager
            val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
            var focusedView = manager.findViewByPosition(position)
            val focusedViewBelow = manager.findViewByPosition(firstVisibleItemPosition)

            val top = focusedView?.top ?: -100
            val bottom = focusedView?.bottom ?: -50
            var guideline_TitleBelow = focusedViewBelow?.top ?: 0
            var guideline_TitleTop = (mainView.findViewById(R.id.linbartext) as LinearLayout).top

            if (top >= guideline_TitleBelow && bottom <= guideline_TitleTop) return true

        } catch (e: Exception) {

        }


        return false
    }

    /**
     * Previous-chapter button (fabVol).
     */
    private fun onPlayerControlClick(v: View) {
        saveReadingPositionAndGoBack()
    }

    private fun onBookmarkClick(view: View) {
        hideContent()
    }

    /**
     * Video button (fabVideo).
     */
    private fun onSpeedLongClick(view: View) {
        openVideo()
    }

    // Loads the ads only once
    private fun runFirstStart() {
        if (!adLoaded) {
            adLoaded = true

            loadBannerAd()
            loadInterstitial()
        }
    }


    private var locale: String? = null
    /**
     * Verse times of the playing chapter. showVerseView sets it before it wires the player buttons
     * that read it.
     */
    private lateinit var timeversesarray: Array<String>
    private var lastReadPosition = 0


    /**
     * Opens the player panel and hides the copy, share and highlight buttons and the chapter
     * buttons. Any failure, such as an unset button field, is swallowed.
     */
    private fun showAudioAnimation() {
        try {
            Log.v("Marcel", "audioBIGAnimation")
            mainView.findViewById<LinearLayout>(R.id.playeraudio).visibility = View.VISIBLE
            mainView.findViewById<LinearLayout>(R.id.chapterHeader).visibility = View.VISIBLE
            mainView.findViewById<TextView>(R.id.chapterTitle).visibility = View.VISIBLE
            mainView.findViewById<Button>(R.id.btnSpeed).visibility = View.VISIBLE
            mainView.findViewById<TextView>(R.id.bookTitle).visibility = View.VISIBLE
            mainView.findViewById<ImageButton>(R.id.copyButton).visibility = View.GONE
            mainView.findViewById<ImageButton>(R.id.shareButton).visibility = View.GONE
            mainView.findViewById<ImageButton>(R.id.highlightButton).visibility = View.GONE

            run {
                // hide() is only called on visible buttons; updateFabVisibility(false) hides the
                // video button too.
                if (fabAva.visibility == View.VISIBLE) {
                    fabAva.hide()
                }
                if (fabVol.visibility == View.VISIBLE) {
                    fabVol.hide()
                }
                updateFabVisibility(false)
            }

        } catch (e: Exception) {
        }

    }

    /**
     * Paints one row and stores its colour under "cores_<book index>_<chapter>_<versiculo>". That
     * key uses the row's verse text, not the row index, so it matches the index + 1 keys of
     * toggleVerse and refreshVerses only while verses are numbered 1, 2, 3 without gaps.
     * "transparent" removes the key, so an unmarked verse reads back as "".
     */
    private fun setVerseColor(cores: String, i1: Int) {

        if (cores.contentEquals("transparent")) {
            verses!![i1].cores = "transparent"
            verses!![i1].getBookmarkBack = ResourceUtils.getBookmarkColor(verses!![i1].cores, context)
            verses!![i1].getTextColor = ResourceUtils.getTextColor(verses!![i1].cores, context, displayMode)
            prefsEditor!!.remove("cores_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + verses!![i1].versiculo)
            prefsEditor!!.commit()
        } else {
            verses!![i1].cores = cores
            verses!![i1].getBookmarkBack = ResourceUtils.getBookmarkColor(verses!![i1].cores, context)
            verses!![i1].getTextColor = ResourceUtils.getTextColor(verses!![i1].cores, context, displayMode)
            prefsEditor!!.putString("cores_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + verses!![i1].versiculo, cores)
            prefsEditor!!.commit()
            try {
                val params = Bundle()
                params.putString("color", cores)
                params.putString("item_id", bookAbbrev.toString() + "_" + chapter + "_" + verses!![i1].versiculo)
                params.putString("versionsid", versionId)
                // The analytics event is sent only for a real colour. If it fails, the saved
                // colour stays in place.
                analytics!!.logEvent("highlightverse", params)
            } catch (e: Exception) {
            }

        }

    }

    /**
     * Closes the player panel and brings the chapter buttons back. The copy, share and highlight
     * buttons stay hidden, as in showAudioAnimation.
     */
    private fun hideAudioAnimation() {
        Log.v("Marcel", "audioCLOSEAnimation")
        Log.v("Marcel", mainView.findViewById<LinearLayout>(R.id.playeraudio).visibility.toString())
        mainView.findViewById<LinearLayout>(R.id.playeraudio).visibility = View.GONE
        Log.v("Marcel", "audioCLOSEAnimation GONE")
        Log.v("Marcel", mainView.findViewById<LinearLayout>(R.id.playeraudio).visibility.toString())
        mainView.findViewById<LinearLayout>(R.id.chapterHeader).visibility = View.VISIBLE
        mainView.findViewById<TextView>(R.id.chapterTitle).visibility = View.VISIBLE
        mainView.findViewById<Button>(R.id.btnSpeed).visibility = View.VISIBLE
        mainView.findViewById<TextView>(R.id.bookTitle).visibility = View.VISIBLE


        mainView.findViewById<ImageButton>(R.id.copyButton).visibility = View.GONE
        mainView.findViewById<ImageButton>(R.id.shareButton).visibility = View.GONE
        mainView.findViewById<ImageButton>(R.id.highlightButton).visibility = View.GONE

        run {
            if (getFabAva().visibility == View.GONE) {
                fabAva.show()
            }
            if (getFabVol().visibility == View.GONE) {
                fabVol.show()
            }
            updateFabVisibility(true)
        }

    }

    /**
     * Called once, while pref "news2_800" is 0. Each push pref at 1, the default, subscribes to
     * the topic for the device language and unsubscribes from the other one. A language code
     * containing "pt" counts as pt and every other code as en. Apostolic purchasers also get that
     * topic, and "global" is always subscribed.
     */
    private fun subscribePushTopics() {
        val mPrefsPushDay = prefs!!.getInt("pushday", 1)
        val mPrefsPushDayF = prefs!!.getInt("pushdayF", 1)
        val mPrefsPlanoF = prefs!!.getInt("pushplanoF", 1)
        val mPrefsDataF = prefs!!.getInt("pushdataF", 1)
        val mPrefsDomingoF = prefs!!.getInt("pushdomingoF", 1)
        val mPrefsPushNewsF = prefs!!.getInt("pushnewsF", 1)
        val hasAp = prefs!!.getBoolean("compra_apostolica", false)

        var lang = ""

        try {
            if (Locale.getDefault().language != null) {
                lang = Locale.getDefault().language
                if (lang.contains("pt")) {
                    lang = "pt"
                } else {
                    lang = "en"
                }
            } else {
                lang = "pt"
            }
        } catch (e: Exception) {
            lang = "pt"
        }


        if (hasAp) {
            FirebaseMessaging.getInstance().subscribeToTopic("PTapostolica")
        }

        if (mPrefsDomingoF == 1) {
            if (lang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdomingo")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdomingo")
            }
        }
        if (mPrefsDataF == 1) {
            if (lang.contentEquals("pt")) {

                // Build flavour name compared with the "apostolica" flavour
                if ("ru_synodal_1876" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                }

            } else {

                if ("ru_synodal_1876" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                }


            }
        }
        if (mPrefsPlanoF == 1) {
            if (lang.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTplano")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENplano")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENplano")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTplano")
            }
        }
        if (mPrefsPushNewsF == 1) {
            if (lang.contentEquals("pt")) {
                if ("ru_synodal_1876" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                }
            } else {
                if ("ru_synodal_1876" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                }
            }
        }
        // Both daily-verse prefs reset and reschedule the same reminder from pref
        // "NEW_verseday_times", default "14". With both prefs on, the reset and reschedule run
        // twice.
        if (mPrefsPushDay == 1) {


            ResourceUtils.resetVerseDaySchedule()
            val indexS = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString("NEW_verseday_times", "14")

            ResourceUtils.scheduleVerseDay(ResourceUtils.verseDayTime(Integer.valueOf(indexS!!)))

        }


        if (mPrefsPushDayF == 1) {

            ResourceUtils.resetVerseDaySchedule()

            val indexS = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString("NEW_verseday_times", "14")

            ResourceUtils.scheduleVerseDay(ResourceUtils.verseDayTime(Integer.valueOf(indexS!!)))

        }
        FirebaseMessaging.getInstance().subscribeToTopic("global")

    }


    /**
     * Download button of the player: jumps forward one verse, like the read button.
     */
    private fun onSpeakVersesClick(fragment: MainNewFragment, view: View) {
        fragment.seekForwardToVerse(fragment.timeversesarray)
    }


    /**
     * Play button: toggles play and pause, like the shuffle button.
     */
    private fun onPlayVersesClick(fragment: MainNewFragment, view: View) {
        fragment.togglePlaybackState(fragment.timeversesarray)
    }


    private fun onReadVersesClick(fragment: MainNewFragment, view: View) {
        fragment.seekForwardToVerse(fragment.timeversesarray)
    }


    /**
     * Stop button: jumps back one verse, like the repeat button.
     */
    private fun onStopAudioClick(fragment: MainNewFragment, view: View) {
        fragment.seekBackToVerse(fragment.timeversesarray)
    }

    private fun onShuffleVersesClick(fragment: MainNewFragment, view: View) {
        fragment.togglePlaybackState(fragment.timeversesarray)
    }

    private fun onRepeatVersesClick(fragment: MainNewFragment, view: View) {
        fragment.seekBackToVerse(fragment.timeversesarray)
    }

    /**
     * btnredetamanho in the verse panel saves the selected verses as bookmarks.
     */
    private fun onAudioButtonClick(fragment: MainNewFragment, view: View) {
        fragment.saveBookmarks()
    }


    /**
     * btnhidebox in the verse panel opens the notes editor for the selection.
     */
    private fun onAudioPlayClick(fragment: MainNewFragment, view: View) {
        fragment.openNotesEditor()
    }

    private fun onPauseAudioClick(fragment: MainNewFragment, view: View) {
        fragment.prepareNotesText(true)
    }

    private fun onVerseTouch(fragment: MainNewFragment, view: View, event: MotionEvent): Boolean {
        fragment.seekToProgress(view)
        return false
    }

    /**
     * Back-key listener installed in onResume. Only the key-up of BACK does any work, and false is
     * returned every time, so normal back handling runs after the preferences have been rewound.
     */
    private fun onBackKeyPressed(fragment: MainNewFragment, view: View, keyCode: Int, event: KeyEvent): Boolean {

        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            /*
             * Pops the fragment history; when the popped entry was a reading screen,
             * the previous book, chapter and verse are restored from the back stack.
             */
            try {
                // The tfragment_<n> entries form a stack of screen names: each onCreateView pushes
                // one, and this code pops one.
                val size = fragment.prefs!!.getInt("tfragment_size", 0)
                if (size > 0) {
                    val fragmentSize = size - 1
                    fragment.prefsEditor!!.putInt("tfragment_size", fragmentSize)
                    fragment.prefsEditor!!.commit()


                    val fragmentString = fragment.prefs!!.getString("tfragment_" + fragmentSize, "Zero")!!
                    if (fragmentString.contains("MainNewFragment")) {

                        // onCreateView also pushed "book;chapter;verse" as backstackkey_<n>, so
                        // the entry two below the size is the screen before the current one. With
                        // size 3, entry 1 is restored and the size becomes 1.
                        val newSizeHistory = fragment.prefs!!.getInt("backstackkey_size", 0) - 2
                        val newSizeHistory1 = if (newSizeHistory > -1) newSizeHistory else 0
                        val backstackStringgo = fragment.prefs!!.getString("backstackkey_" + newSizeHistory1, "falhou")!!
                        // "falhou" is the default of the read, so a missing entry leaves the
                        // preferences unchanged.
                        if (backstackStringgo.contains("falhou")) {

                        } else {

                            if (newSizeHistory1 < 0) {

                            } else {
                                val muodeismo = backstackStringgo

                                val delim = ";"
                                val listOfmuodeismo =
                                        Regex(delim).split(muodeismo, 0).dropLastWhile({ it.isEmpty() })


                                val separated = listOfmuodeismo.toTypedArray()

                                // An entry with fewer than three parts or with non-numeric numbers
                                // throws here. The catch then leaves the already committed
                                // tfragment size in place.
                                val subfragment0book = separated[0]
                                val subfragment1chapter = separated[1].toInt()
                                val subfragment2verse = separated[2].toInt()




                                fragment.prefsEditor!!.putInt("ver", subfragment2verse)
                                fragment.prefsEditor!!.putInt("cap", subfragment1chapter)
                                fragment.prefsEditor!!.putString("livro", subfragment0book)
                                fragment.prefsEditor!!.putInt("backstackkey_size", newSizeHistory1)
                                fragment.prefsEditor!!.commit()


                            }


                        }


                    }


                }
            } catch (e: Exception) {
            }

        }
        return false
    }

    /**
     * Next-chapter button (fabAva).
     */
    private fun onPlayAudioClick(fragment: MainNewFragment, view: View) {
        fragment.advanceToNextChapter()
    }

    // The verse panel's and the notes' buttons: copy the passage note, share it, share the selected verses, close the
    // panel, and the options menu of the selection bar.
    private fun onPanelClick(fragment: MainNewFragment, view: View) {
        fragment.copyPassageText()
    }

    private fun onSpeedClick(fragment: MainNewFragment, view: View) {
        fragment.onNextClick(view)
    }

    private fun onRepeatClick(fragment: MainNewFragment, view: View) {
        fragment.prepareNotesText()
    }

    private fun onHideButtonClick(fragment: MainNewFragment, view: View) {
        fragment.refreshVerses()
    }

    private fun onSelectBarClick(fragment: MainNewFragment, view: View) {
        fragment.onOptionsClick(view)
    }

    private fun showOptionsMenu() {
        requireActivity().openOptionsMenu()
    }

    // The in-list ad row is offered only in fullscreen (pref "full" = 1), where no banner is shown above the list.
    private fun isInFullscreen(): Boolean = fullScreenMode == 1

    /**
     * Brings the saved verse (fontIndex) to the top of the list once the chapter is loaded; counter counts the tries
     * while the list has not laid its rows out yet (a few, 100 ms apart).
     */
    private fun scheduleChapterUpdate(counter: Ref.IntRef) {
        // The counter starts at 0 and each empty check increments it. After ten empty checks,
        // about one second, the scroll starts anyway. smoothScrollTo takes a 0-based row, so verse
        // 5 scrolls to row 4.
        handler.postDelayed({
            val list = mainView.findViewById<RecyclerView>(R.id.rvItems)
            if (list.childCount == 0 && counter.element++ < 10) {
                scheduleChapterUpdate(counter)
            } else {
                list.smoothScrollTo(fontIndex - 1, 300)
            }
        }, 100L)
    }



    /**
     * Video id for this chapter from remote config. With length 0 or 1, updateFabVisibility keeps
     * the video button hidden.
     */
    private var videoId: String = ""
    /**
     * First word of the last selected verse in openNotesEditor, used as the verse part of the
     * "anotacoes_" key.
     */
    private lateinit var tokens1anot: String
    /**
     * Created only when ads are on; onPause, onResume and onDestroy check isInitialized before
     * touching it.
     */
    private lateinit var adView: AdView

    /**
     * Runs when the chapter audio reaches its end. It stops and resets the player and, if any
     * screen is on, moves to the next chapter as advanceToNextChapter does. It also passes
     * "audiodownload" in the navigation arguments, so the new screen starts its audio at once
     * through onPostExecute's playAudio(false).
     */
    private fun advanceAfterAudioDownload() {
        if (activity != null) {
            Log.v("Media", "Entrei final 2")

            getAudioService().stop()
            getAudioService().reset()
            refreshVerses()

            // With every display off, the audio stops at the end of the chapter and the position
            // stays where it is.
            if (isAnyDisplayOn(context)) {
                dataVersion = 1
                prefsEditor!!.putInt("ver", dataVersion!!)

                if (chapterSel != null) {
                    if (chapter == chapterSel) {
                        if (bookIndex2 == null || bookIndex2 != 65) {
                            prefsEditor!!.putString("livro", ResourceUtils.bookCodeFromNumber(bookIndex2!! + 1))
                            prefsEditor!!.putInt("cap", 1)
                            prefsEditor!!.commit()
                        } else {
                            prefsEditor!!.putInt("cap", 1)
                            prefsEditor!!.putString("livro", "01O")
                            prefsEditor!!.commit()
                        }
                    } else {
                        prefsEditor!!.putInt("cap", chapter + 1)
                        prefsEditor!!.putString("livro", bookAbbrev)
                        prefsEditor!!.commit()
                    }

                    backupManager!!.dataChanged()

                    Log.v("Media", "Entrei final 3")

                    val bundle = Bundle()
                    bundle.putBoolean("audiodownload", true)
                    setArguments(bundle)

                    val bundle2 = Bundle()
                    bundle2.putBoolean("audiodownload", true)

                    NavHostFragment.findNavController(this).navigate(R.id.action_biblia_menu_to_biblia_menu_avancar, bundle2)
                }
            }
        }
    }

    /**
     * Shows the rationale snackbar with a retry action when the system asks for it; otherwise it
     * requests the permission directly. The answer arrives in onRequestPermissionsResult with
     * REQUEST_STORAGE_PERMISSION, where a grant runs playAudio(true) again.
     */
    private fun requestStoragePermission() {
        Log.i(logTag2, "STORAGE permission has NOT been granted. Requesting permission.")
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
                Log.i(logTag2, "Displaying Storage permission rationale to provide additional context.")

                Snackbar.make(
                    mainView.findViewById<CoordinatorLayout>(R.id.coordinatorLayout),
                    R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setActionTextColor(Color.WHITE)
                    .setAction(R.string.changelog_ok_button) { retryStoragePermission(this, it) }
                    .show()
            } else {
                // Storage permission has not been granted yet. Request permission directly.
                requestPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE"), REQUEST_STORAGE_PERMISSION)
            }
        } catch (e: Exception) {
        }
    }

    private fun cyclePlaybackSpeed(fragmentInstance: MainNewFragment, view: View) {
        // Cycle through speeds: 0.75x -> 0.9x -> 1.0x -> 1.25x -> 1.5x -> 0.75x ...
        if (fragmentInstance.playbackSpeed == 1.0f) {
            fragmentInstance.playbackSpeed = 1.25f
        } else if (fragmentInstance.playbackSpeed == 0.75f) {
            fragmentInstance.playbackSpeed = 0.9f
        } else if (fragmentInstance.playbackSpeed == 0.9f) {
            fragmentInstance.playbackSpeed = 1.0f
        } else if (fragmentInstance.playbackSpeed == 1.25f) {
            fragmentInstance.playbackSpeed = 1.5f
        } else if (fragmentInstance.playbackSpeed == 1.5f) {
            fragmentInstance.playbackSpeed = 0.75f
        }
        // A stored speed that matches no branch is sent again unchanged. The new value is applied
        // to the service, saved as "speed_tipo" and shown on the button.
        val audioService = fragmentInstance.getAudioService()
        audioService.setSpeed(fragmentInstance.playbackSpeed!!)
        fragmentInstance.prefsEditor!!.putFloat("speed_tipo", fragmentInstance.playbackSpeed!!)
        fragmentInstance.prefsEditor!!.commit()
        val speedButton = fragmentInstance.mainView.findViewById<Button>(R.id.btnSpeed)
        speedButton.setText(fragmentInstance.formatSpeedLabel(fragmentInstance.playbackSpeed!!))
    }

    /**
     * Writes the next reading position and navigates to a fresh copy of this screen, which loads
     * from the preferences. chapterSel is the book's chapter count: in chapter 5 of a 50-chapter
     * book "cap" becomes 6, and in chapter 50 the book code for bookIndex2 + 1 is used with
     * chapter 1. At bookIndex2 65 the position wraps to "01O" chapter 1.
     */
    private fun advanceToNextChapter() {
        dataVersion = 1
        prefsEditor!!.putInt("ver", dataVersion!!)

        if (chapterSel != null) {
            if (chapter == chapterSel) {
                if (bookIndex2 == null || bookIndex2 != 65) {
                    prefsEditor!!.putString("livro", ResourceUtils.bookCodeFromNumber(bookIndex2!! + 1))
                    prefsEditor!!.putInt("cap", 1)
                    prefsEditor!!.commit()
                } else {
                    prefsEditor!!.putInt("cap", 1)
                    prefsEditor!!.putString("livro", "01O")
                    prefsEditor!!.commit()
                }
            } else {
                prefsEditor!!.putInt("cap", chapter + 1)
                prefsEditor!!.putString("livro", bookAbbrev)
                prefsEditor!!.commit()
            }

            backupManager!!.dataChanged()
            try {
                NavHostFragment.findNavController(this).navigate(R.id.action_biblia_menu_to_biblia_menu_avancar)
            } catch (ignored: Exception) {}
        }
    }

    /**
     * Makes the ad frame visible and loads the banner. It has to run after layout so that
     * createBannerAdSize can read the frame width, which is why runFirstStart calls it from the
     * global layout listener.
     */
    private fun loadBannerAd() {
        try {
            mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD).visibility = FrameLayout.VISIBLE

            adView.adUnitId = getString(R.string.banner_principal)
            adView.setAdSize(createBannerAdSize())

            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        } catch (ignored: Exception) {}
    }

    /**
     * Builds the note screen's input from the selection: ver is the verse range ("3" for one
     * verse, "3-7" from the first to the last selected), ver3 is the plain text of the last
     * selected verse, and tokens1anot is its first word. The saved note is read from
     * "anotacoes_<book index>_<chapter>_<tokens1anot>", and the selection is cleared before
     * AnotacoesNew opens.
     */
    private fun openNotesEditor() {
        var ver = ""
        var ver2 = ""
        var ver3 = ""
        tokens1anot = ""
        if (verseCount > 0) {
            var first = true
            for (x in 0 until verseCount) {
                if (getRadif()[x] == 1) {
                    if (first) {
                        ver = (x + 1).toString() + ""
                        ver2 = (x + 1).toString() + ""
                        first = false
                    } else {
                        // Range from the first selected verse to the current one
                        ver = ver2 + "-" + (x + 1)
                    }
                    val result = Html.fromHtml(verses!![x].noti)
                    ver3 = result.trim().toString()
                    val words = ver3.split(
                        (" ").toRegex()
                    ).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Relies on the rendered text starting with the verse number, as the noti
                    // strings built in BackgroundLoadTask do. With nothing selected, tokens1anot
                    // stays empty.
                    tokens1anot = words[0]
                    try {
                        val bundle = Bundle()
                        bundle.putString("item_id", "$bookAbbrev" + "_" + chapter + "_" + "$tokens1anot")
                        bundle.putString("versionsid", versionId)
                        analytics!!.logEvent("notes", bundle)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        val savedNote = prefs!!.getString("anotacoes_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + tokens1anot, "")
        Log.v("Tomas", tokens1anot)

        hideContent()

        refreshVerses()

        val intent = Intent(activity, AnotacoesNew::class.java)
        intent.putExtra("livrod", bookAbbrev)
        intent.putExtra("capd", chapter)
        intent.putExtra("verd", tokens1anot)
        intent.putExtra("shareText", ver3)
        intent.putExtra("shareText1", ver)
        intent.putExtra("shareText3", savedNote)

        startActivity(intent)
    }

    /**
     * Moves the audio only while it is playing; a paused player ignores the bar.
     */
    private fun seekToProgress(view: View) {
        if (getAudioService().isPlaying()) {
            val scrubber = view as SeekBar
            getAudioService().seekTo(scrubber.progress)
        }
    }

    private fun updateFabVisibility(visible: Boolean) {
        // The video button can only be shown when a video id is set.
        if (videoId.length > 1) {
            if (visible) {
                mainView.findViewById<FloatingActionButton>(R.id.fabvideo).show()
            } else {
                mainView.findViewById<FloatingActionButton>(R.id.fabvideo).hide()
            }
        } else {
            mainView.findViewById<FloatingActionButton>(R.id.fabvideo).hide()
        }
    }

    /**
     * Called by the audio menu item and by a permission grant with true, and from onPostExecute
     * after an automatic chapter move with false. With true and audio already playing, it only
     * toggles the player panel. Otherwise it checks storage permission, blocks NIV books other
     * than "01O" and "40N" until "compra_niv" is bought, and then plays the local mp3 or downloads
     * it first.
     */
    private fun playAudio(isEmpty: Boolean) {
        try {
            if (isEmpty) {
                if (getAudioService() != null) {
                    if (getAudioService().isPlaying()) {
                        if (mainView.findViewById<LinearLayout>(R.id.playeraudio).visibility == LinearLayout.VISIBLE) {
                            hideAudioAnimation()
                        } else {
                            Log.v("Tomas", "Entrei aqui no true")
                            showAudioAnimation()
                        }
                        return
                    }
                }
            }
        } catch (e: Exception) {
            print("Tomas " + e.localizedMessage)
        }

        try {
            val bundle = Bundle()
            bundle.putString("item_id", "$bookAbbrev" + "_" + chapter)
            bundle.putString("versionsid", versionId)
            analytics!!.logEvent("audioverse", bundle)
        } catch (e: Exception) {
        }
        var ver = ""

        if (isEmpty) {
            try {
                if (verseCount > 0) {
                    for (x in 0 until verseCount) {
                        ver = ver + " " + verses!![x].noti
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        // Storage permission is asked only from API 23, where runtime permissions exist; older
        // versions go straight to playback.
        if (ContextCompat.checkSelfPermission(requireActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The Storage permission has not been granted.
            requestStoragePermission()
        } else {
            Log.i(logTag2, "STORAGE permission has already been granted. Displaying Storage preview.")
            Log.i(logTag2, "$versionId $bookAbbrev $isBookmarked")
            if (versionId!!.contentEquals("niv") && (!bookAbbrev!!.contentEquals("01O")) && (!bookAbbrev!!.contentEquals("40N")) && isBookmarked == false) {
                val builderSingle = AlertDialog.Builder(requireActivity())
                builderSingle.setMessage(getString(R.string.nivbuydialogtext))
                builderSingle.setTitle(getString(R.string.nivbuydialogtitle))
                builderSingle.setCancelable(true)
                builderSingle.setPositiveButton(getString(R.string.nivbuydialogviewprice)) { dialog, which ->
                    openNivLiveBuy(this, dialog, which)
                }
                builderSingle.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                    dialog.dismiss()
                }
                builderSingle.show()

                hideContent()
                refreshVerses()
                return
            } else {
                Log.i(logTag2, "Audio comprado")

                val dirx = requireActivity().getExternalFilesDir(null)
                // The local path is <external files
                // dir>/<package>/<version>/mp3/<book>_<chapter>.mp3. AudioDownloadTask writes that
                // same path and startAudioPlayback reads it.
                val fileName = requireActivity().packageName + "/" + versionId + "/mp3/" + bookAbbrev + "_" + chapter + ".mp3"
                val audiofile = File(dirx, "/$fileName")

                if (audiofile.exists()) {
                    showAudioPromo()
                    startAudioPlayback()
                } else {
                    loadChapterAudio(versionId, ver)
                }
            }
        }

        // Runs after the local path, the download path and a permission request alike, clearing
        // the selection. The player panel opens later, from showVerseView.
        hideContent()
        refreshVerses()
    }

    /**
     * Plays videoId in the YouTube app. Without the app, the short-link address opens through
     * ResourceUtils.openUrl with the book and chapter as the title.
     */
    private fun openVideo() {
        val intent = YouTubeIntents.createPlayVideoIntent(activity, videoId)
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            val string = "https://youtu.be/" + videoId
            ResourceUtils.openUrl(activity, string, bookNames[ResourceUtils.getBookIndex(bookAbbrev)] + " " + chapter)
        }
    }

    /**
     * Positive button of the NIV purchase prompt in playAudio; it opens the purchase screen.
     */
    private fun openNivLiveBuy(fragmentInstance: MainNewFragment, dialog: DialogInterface, which: Int) {
        if ("ru_synodal_1876" == "huaapp") {
            val cls = Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
            fragmentInstance.startActivity(Intent(fragmentInstance.activity, cls))
        } else {
            fragmentInstance.startActivity(Intent(fragmentInstance.activity, NivLiveBuyActivity::class.java))
        }
    }

    /**
     * Action of the rationale snackbar; it asks for the permission again.
     */
    private fun retryStoragePermission(fragmentInstance: MainNewFragment, view: View) {
        try {
            fragmentInstance.requestPermissions(arrayOf("android.permission.READ_EXTERNAL_STORAGE"), REQUEST_STORAGE_PERMISSION)
        } catch (ignored: Exception) {
        }
    }

// Bookmark, copy, verse refresh and audio playback code of MainNewFragment.
// Members declared elsewhere in the class and used here:
//   private fun hideContent()
//   private fun updateFabVisibility(visible: Boolean)
//   private fun cancelDialog(di: DialogInterface, which: Int)
//   fun getRadif(): IntArray
//   fun isNetworkAvailable(): Boolean
//   fun getFabAva(): FloatingActionButton
//   fun getFabVol(): FloatingActionButton
//   fun getCoresLayout(): LinearLayout
//   fun getBooks(): Array<String>
//   fun getAudioService(): AudioPlaybackService
//   fun getNoteCounts(): Array<Int?>
//   fun getNotifications(): Array<String?>
//   fun waitForPlaybackStart(timeverses: String)
//   inner class BackgroundLoadTask : AsyncTask<Void, Void, String>
//   inner class AudioDownloadTask : AsyncTask<String, String, String>

    private var firstOpen = false
    private var notesEnabled: Boolean? = null
    private var lastPosition = 0
    private var audioStarted = false
    private var audioBaseUrl: String? = null

    /**
     * Stores each selected verse under "bookmark_<book index>_<chapter>_<verse>" with the value
     * "<book> <chapter>: <text>", then offers undo. readVerse remembers the saved rows, because
     * hideContent below clears radif before undo can be pressed.
     */
    private fun saveBookmarks() {

        val readVerse = IntArray(getRadif().size)

        for (i in 0 until verseCount) {

            readVerse[i] = 0
            if (getRadif()[i] == 1) {

                val texto = Html.fromHtml(verses!![i].noti).toString()
                val description: String = texto.trim()
                val parts1 = description.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                // The verse number is the first word of the rendered text, cut at any "-": "12-13
                // text" gives 12.
                val description1: String = parts1[0].trim()
                val Apartes2 = description1.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                val numversic: String = Apartes2[0]
                val archive = getBooks()[ResourceUtils.getBookIndex(bookAbbrev)] + " " + chapter + ": " + texto
                prefsEditor!!.putString("bookmark_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + numversic, archive)
                prefsEditor!!.commit()

                // Notify BackupManager that data has changed
                backupManager!!.dataChanged()
                readVerse[i] = 1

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
        // The undo closure runs later. It rebuilds the keys from the same rows and removes them,
        // resetting each row so a second press removes nothing.
        Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.coordinator), snag, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.WHITE)
                .setAction(getString(R.string.undo))
                { _: View? ->

                    for (i in 0 until verseCount) {
                        if (readVerse[i] == 1) {
                            val texto = Html.fromHtml(verses!![i].noti).toString()
                            val description: String = texto.trim()
                            val parts1 = description.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            val description1: String = parts1[0].trim()
                            val Apartes2 = description1.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            prefsEditor!!.remove("bookmark_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + Apartes2[0])
                            prefsEditor!!.commit()
                            backupManager!!.dataChanged()
                            readVerse[i] = 0
                        }
                    }
                }.show()

        // Hide the content
        hideContent()
        // Update the UI
        refreshVerses()
    }

    // Function to show the audio Bible promo
    private fun showAudioPromo() {
        // Only the "ara" version offers this promo snackbar; its action opens an external page.
        if (versionId!!.contentEquals("ara")) {
            try {
                Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.coordinator), R.string.audio_biblia_falada, Snackbar.LENGTH_LONG)
                        .setActionTextColor(Color.WHITE)
                        .setAction(R.string.conhecer) { v ->
                            try {
                                val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://audio-shop.example"))
                                startActivity(myIntent)
                            } catch (ignored: Exception) {
                            }
                        }
                        .show()
            } catch (ignored: Exception) {
            }
        }
    }

    // Opens the book list

    private fun openBookList(fragment: MainNewFragment, view: View) {
        // Chapter button of the toolbar. It writes pref "tabcapo" = 1 first, then stops and
        // releases any playing audio before LivroActivity opens with request code 500.
        fragment.prefsEditor!!.putInt("tabcapo", 1)
        fragment.prefsEditor!!.commit()
        try {
            if (fragment.getAudioService().isPlaying()) {
                fragment.getAudioService().stopPlayback()
                fragment.getAudioService().releasePlayer()
                fragment.refreshVerses()
            }
            val intent = Intent(fragment.activity, LivroActivity::class.java)
            fragment.startActivityForResult(intent, 500)
            fragment.requireActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)

        } catch (e: Exception) {
        }
    }

    /**
     * Downloads the chapter mp3 from <base URL>/audio/<version>/16/<book>_<chapter>.mp3 when a
     * network is up. Offline, it shows a dialog that only its close button dismisses. The
     * versesText argument is not part of the address.
     */
    private fun loadChapterAudio(version: String?, versesText: String) {
        if (isNetworkAvailable()) {
            val baseUrl = ResourceUtils.getBaseUrl() + "/audio/"
            this.audioBaseUrl = baseUrl

            val fileUrl = baseUrl + versionId + "/16/" + bookAbbrev + "_" + chapter + ".mp3"

            Log.d("Pergunta:", fileUrl)

            AudioDownloadTask().execute(fileUrl)
        } else {
            Log.d("Pergunta", "11")

            // Alert message use builder to show AlertDialog
            val alert = AlertDialog.Builder(context!!)
            alert.setMessage(getString(R.string.isdownload)).setCancelable(false).setNegativeButton(getString(R.string.close), { dialog, which -> dialog.cancel() })
            val alertDialog: Dialog = alert.create()
            alertDialog.show()

        }
    }

    /**
     * Clears every selection: each selected row gets its saved colour back, NIV footnote markers
     * return and the row's audio bar is hidden. Then the colour panel closes, the buttons return
     * unless the menu layout is open, and the options menu is rebuilt. Both halves swallow
     * failures, for example when called before the first load has set radif.
     */
    private fun refreshVerses() {
        try {
            if (verseCount > 0) {
                for (i in 0 until verseCount) {
                    // Check if it has been clicked
                    if (getRadif()[i] == 1) {

                        if (versionId!!.contentEquals("niv")) {
                            val qtdNotas = getNoteCounts()[i]!!
                            if (qtdNotas > 0) {
                                verses!![i].noti = getNotifications()[i]
                                verses!![i].notiHTML = HtmlCompat.fromHtml(getNotifications()[i].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                            }
                        }

                        coresText = prefs!!.getString("cores_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + (i + 1), "")
                        verses!![i].cores = coresText
                        verses!![i].getBookmarkBack = ResourceUtils.getBookmarkColor(verses!![i].cores, context)

                        verses!![i].getTextColor = ResourceUtils.getTextColor(verses!![i].cores, context, displayMode)

                        // GONE (8) hides the audio bar, but only on selected rows;
                        // syncVerseHighlight leaves the others at 4 or 0.
                        verses!![i].audiobar = View.GONE

                        //atualizado o click para mostrar
                        getRadif()[i] = 0
                    }
                }
            }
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

            // Checked after the block above, so a panel closed a moment earlier also brings the
            // buttons back.
            if (getCoresLayout().visibility == View.GONE) {

                if (mainView.findViewById<LinearLayout>(R.id.menuLayout).visibility == View.GONE) {
                    if (getFabVol().visibility == View.GONE) {
                        fabVol.show()
                        getFabVol().isClickable = true
                    }

                    if (getFabAva().visibility == View.GONE) {
                        fabAva.show()
                        getFabAva().isClickable = true
                    }

                    // Updates the visibility of FABs
                    updateFabVisibility(true)
                }
            }

            requireActivity().invalidateOptionsMenu()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Copies the selected verses as "<book> <chapter>: <texts>", followed by a link built from
     * version, book, chapter and the first selected verse; verse 3 is used when rows 3 and 4 are
     * picked. For NIV, the text inside braces is emptied across everything gathered so far.
     */
    private fun copyVerses() {
        try {
            var create = ""
            val context = activity
            // A null activity makes this cast throw, and the outer catch ends the copy.
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var firstverse: String? = "1"
            if (verseCount > 0) {
                var alfirst = true
                for (i in 0 until verseCount) {
                    // Check if it has been clicked
                    if (getRadif()[i] == 1) {
                        create = "$create " + Html.fromHtml(verses!![i].noti).toString().trim()
                        if (alfirst) {
                            firstverse = "" + (i + 1)
                            alfirst = false
                        }
                        if (versionId!!.contentEquals("niv")) {
                            val qtdNotas = getNoteCounts()[i]!!
                            if (qtdNotas > 0) {
                                // Lookbehind and lookahead keep the braces themselves: "a {x} b"
                                // becomes "a {} b", then "a  b", then "a b".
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
            val text = "" + getBooks()[ResourceUtils.getBookIndex(bookAbbrev)] + " " + chapter + ':' + create.replace("\uD83D\uDCAC", "").trim() + "\n " + sitebiblia + "" + versionId + "/" + bookAbbrev + "/" + chapter + "/" + firstverse
            val clipData = ClipData.newPlainText(getString(R.string.versiculo), text)
            clipboard.setPrimaryClip(clipData)

            Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()

            // Hide the bar
            hideContent()
            // Update the UI
            refreshVerses()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Restarts playback of the local chapter file through AudioPlaybackService. The mp3's album
     * tag carries the comma-separated verse times, and when it is present waitForPlaybackStart
     * waits for the service and then opens the player. Without the tag the player panel is not
     * opened, and a missing file shows an error dialog.
     */
    private fun startAudioPlayback() {
        try {
            // Check if the audio service is already playing
            if (this.getAudioService().isPlaying()) {
                this.getAudioService().stopPlayback()
                this.getAudioService().releasePlayer()
                this.refreshVerses()
            }

            // Get the audio file
            val audioFile = File(requireActivity().getExternalFilesDir(null), "/" + requireActivity().packageName + "/" + versionId + "/mp3/" + bookAbbrev + "_" + chapter + ".mp3")
            if (audioFile.exists()) {
                // Start the playback service
                val serviceIntent = Intent(context, AudioPlaybackService::class.java)
                // The service gets the path relative to the external files dir, plus title, book,
                // chapter and speed, and is started with action "action_play".
                serviceIntent.putExtra("audio_url", "/" + requireActivity().packageName + "/" + versionId + "/mp3/" + bookAbbrev + "_" + chapter + ".mp3")
                serviceIntent.putExtra("title_url", getBooks()[ResourceUtils.getBookIndex(bookAbbrev)] + " - " + chapter)
                serviceIntent.putExtra("01O", bookAbbrev)
                serviceIntent.putExtra("1", chapter)
                serviceIntent.putExtra("speed", playbackSpeed)
                serviceIntent.action = "action_play"
                requireActivity().startService(serviceIntent)

                val mmr = MediaMetadataRetriever()
                mmr.setDataSource(activity, Uri.fromFile(audioFile))
                val durveraudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)

                // Pass the verse timings stored in the album tag
                if (durveraudio != null) {
                    waitForPlaybackStart(durveraudio)
                }
            } else {
                // Show an error message if the audio file is not found
                val alert = AlertDialog.Builder((context!!))
                alert.setMessage(getString(R.string.audio_error)).setCancelable(true).setNegativeButton(getString(R.string.close), { dialog, which -> cancelDialog(dialog, which) })
                val alertDialog: Dialog = alert.create()
                alertDialog.show()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Chapter count of the previous book, set by the load. saveReadingPositionAndGoBack goes to
     * that chapter when stepping back from chapter 1, and does nothing while it is null.
     */
    private var  savedChapter : Int? = null
    /**
     * Cursor over the chapter's verses ordered by verse. doInBackground and loadNotesFromFile read
     * it, and onPostExecute closes it after taking verseCount.
     */
    private var firstCursor: Cursor? = null
    /**
     * Row index of the first selected verse, from prepareNotesText. ShareTask builds its link from
     * it, and showShareDialog turns it into the 1-based verse.
     */
    private var dataSource: Int? = null


    /**
     * Copies the apostolic notes panel text with the book, chapter and Bible name, then clears the
     * selection.
     */
    private fun copyPassageText() {
        try {
            val myshareresult: String = textnotas.text.toString()
            val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val bibliaNome = getString(R.string.apo_biblia_menu)
            val livNum = chapter
            val livNome = getBooks()[ResourceUtils.getBookIndex(bookAbbrev)]
            val clip = ClipData.newPlainText(
                getString(R.string.apo_biblia_menu),
                "Explicação da passagem $livNome $livNum:${myshareresult.replace("💬", "")} - $bibliaNome"
            )
            clipboard.setPrimaryClip(clip)
            val textmssg: String = getString(R.string.copiarm)
            val copyshort =
                Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.coordinator), textmssg, Snackbar.LENGTH_LONG)
            copyshort.show()
            hideContent()
            refreshVerses()
        } catch (e: Exception) {
        }
    }


    /**
     * Gathers the selected verses for sharing. versiculos is the joined rendered text,
     * numerosVersiculos holds the verse numbers joined by ';' (rows 2 and 4 give "3;5"), and
     * dataSource is the first selected row. It then clears the selection and opens the share list;
     * with annotationSearch true it goes straight to the image screen.
     */
    private fun prepareNotesText(annotationSearch: Boolean = false) {
        var versiculo : Int
        var versiculos :String
        var numerosVersiculos = ""
        versiculos =""
        dataSource = 0

        if(verseCount>0){
            // versiculo stays one ahead of x, so it is the 1-based number of row x; the break ends
            // the loop after the last row.
            versiculo =1
            var noteindex = 0
            var a=verseCount
            for (x in 0..a-1) {
                if(getRadif()[x] ==1){
                    versiculos = "$versiculos ${Html.fromHtml(verses!![x].noti).toString().trim()}"
                    if(numerosVersiculos.contentEquals("") ){
                        numerosVersiculos = "$versiculo"
                    }else{
                        numerosVersiculos = "$numerosVersiculos;$versiculo"
                    }


                    if(versionId!!.contentEquals("niv")){

                        if(getNoteCounts()[x]!!>0){   // Exclui os {nomes} na frente de cada verso de algumas versões

                            val regex = "(?<=\\{).*?(?=\\})".toRegex()
                            val versiculosfiltrado = versiculos.replace(regex, "")
                            val prefixosair = "\\{\\}".toRegex()

                            versiculos = prefixosair.replace(versiculosfiltrado, "")
                            versiculos = versiculos.replace("  ", " ")
                        }


                    }


                    if(noteindex==0){  //pega o inidice do primeira versiculo com texto na tela para abrir na tela compartilhada
                        dataSource =x
                        noteindex = 1
                    }
                }
                if (versiculo ==a) {
                    break
                }
                versiculo = versiculo + 1

            }
        }



        var mynameis : String = getString(R.string.app_name)
        if(versionId!!.contentEquals("kja")) mynameis = "Bíblia KJA Offline"
        if(versionId!!.contentEquals("apostolica")) mynameis = getString(R.string.apo_biblia_menu)

        val nomelivro = getBooks()[ResourceUtils.getBookIndex(bookAbbrev)]
        val myversiculonumero: String = versiculos
        val myshareresult = "$nomelivro $chapter:${myversiculonumero.replace("\uD83D\uDCAC", "")}"

        val myshareresult2 = "$nomelivro $chapter:${myversiculonumero.replace("\uD83D\uDCAC", "")} - $mynameis"


        hideContent()
        requireActivity().invalidateOptionsMenu()
        showShareDialog(myshareresult2, bookAbbrev, chapter, dataSource!!, numerosVersiculos, myshareresult, annotationSearch)

    }


    /**
     * Opens the colour panel, and the apostolic note scroller when the verse has a note. It hides
     * the chapter buttons and the video button and turns their clicks off; hideContent and
     * refreshVerses undo this.
     */
    private fun showNotesPanel(index:Int){

        if (this.getCoresLayout().visibility ==View.GONE) {
            this.getCoresLayout().visibility = View.VISIBLE
            if(versionId!!.contentEquals("apostolica") && this.getBookList()[index]!=null){
                scrollnotas.visibility  = View.VISIBLE
            }

        }
        if (this.getFabVol().visibility == View.VISIBLE) {
            this.getFabVol().hide()
            this.getFabVol().isClickable = false
        }

        if (this.getFabAva().visibility == View.VISIBLE) {
            this.getFabAva().hide()
            this.getFabAva().isClickable = false
        }

        updateFabVisibility(false)
    }


    /**
     * Steps to the previous chapter and reloads. Chapter 4 goes to 3 in the same book. Chapter 1
     * goes to the last chapter (savedChapter) of the book for bookIndex2 - 1, and in the first
     * book (bookIndex2 0) it goes to "66N" chapter 22.
     */
    private fun saveReadingPositionAndGoBack() {
        // Atualiza o livro e capítulo no SharedPreferences
        prefsEditor!!.putInt("ver", 1)
        dataVersion = 1

        // savedChapter is set by the load, so a press before the load finishes does nothing. The
        // "ver" put above then waits in the shared editor until a later commit.
        if(savedChapter==null) return

        if (chapter == 1) {  // Se o capitulo for o primeiro
            if (bookIndex2 != 0) { // Se não for o primeiro livro volta para o livro anterior
                prefsEditor!!.putString("livro", ResourceUtils.bookCodeFromNumber(bookIndex2!!-1))
                prefsEditor!!.putInt("cap", savedChapter!!)
                prefsEditor!!.commit() // Salva as alterações no SharedPreferences
            }else{  // Se for o primeiro livro volta para o capítulo 22 do livro 66N
                prefsEditor!!.putInt("cap", 22)
                prefsEditor!!.putString("livro", "66N")
                prefsEditor!!.commit() // Salva as alterações no SharedPreferences
            }
        } else {
            prefsEditor!!.putInt("cap", chapter-1)
            prefsEditor!!.putString("livro", bookAbbrev)
            prefsEditor!!.commit() // Salva as alterações no SharedPreferences
        }

        backupManager!!.dataChanged()
        try {
            NavHostFragment.findNavController(this@MainNewFragment)
                .navigate(R.id.action_biblia_menu_to_biblia_menu_voltar)

        }catch (e:Exception){

        }
    }

    // =========================================================================
    // Função auxiliar: Volta o áudio para o versículo anterior
    // =========================================================================
    private fun seekBackToVerse(tempos: Array<String>) {
        // Jumps back by finding the first time still ahead of the position. At 8 s with times 3,
        // 7, 12 that is index 2, so it seeks to times[0], 3000 ms. At 5 s (index 1) it seeks to 0,
        // and before the first time (index 0) it does nothing. Times are in seconds and positions
        // in milliseconds.
        val currentTime = getAudioService().getCurrentPosition() * 0.001
        try {
        for (i in tempos.indices) {
            if (currentTime < tempos[i].toDouble()) {
                if (i < 1) return
                when (i) {
                    1 -> getAudioService().seekTo(0) // Vai para o início
                    else -> {
                        // Vai para o tempo do versículo anterior válido
                        val newPosition = (tempos[i - 2].toDouble() * 1000).toInt() // Converte segundos para ms
                        try {
                            getAudioService().seekTo(newPosition)
                        } catch (e: Exception) {
                        }
                    }
                }
                break
            }
        }
        } catch (e: Exception) {
        }
    }
// =========================================================================

    // =========================================================================
    // Função auxiliar: Avança o áudio para o próximo versículo válido
    // =========================================================================
    private fun seekForwardToVerse(tempos: Array<String>) {
        // Seeks to the first time still ahead: at 5 s with times 3, 7, 12 it goes to 7000 ms. When
        // that time is the last entry, as at 8 s (index 2), nothing happens. "naotem" entries are
        // skipped.
        val currentTime = getAudioService().getCurrentPosition() * 0.001
        try {
            for (i in tempos.indices) {
                if (tempos[i] == "naotem") {
                    continue
                }

                if (currentTime < tempos[i].toDouble()) {
                    if(i>= tempos.size-1) return
                    // Avança para o início do próximo versículo válido
                    val newPosition = (tempos[i].toDouble() * 1000).toInt() // Converte segundos para ms
                    try {
                        getAudioService().seekTo(newPosition)
                    } catch (e: Exception) {
                    }
                    break
                }
            }
        } catch (e: Exception) {
        }
    }
// =========================================================================

    // =========================================================================
    //  Linhas de manipulação do áudio (Play/Pause)
    // =========================================================================

    private fun togglePlaybackState(tempos:Array<String>) {
        // Swaps play and pause together with the icons of both play buttons. Resuming starts the
        // 50 ms follow loop again, because syncAudioPlayback stops posting once it sees the player
        // paused.
        getAudioService().getCurrentPosition()
        if (getAudioService().isPlaying()) {
            view!!.findViewById<ImageButton>(R.id.btnPlayVerses).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            view!!.findViewById<ImageButton>(R.id.btnShuffle).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            getAudioService().pause()
        } else {
            view!!.findViewById<ImageButton>(R.id.btnPlayVerses).setImageResource(R.drawable.ic_pause_black_24dp)
            view!!.findViewById<ImageButton>(R.id.btnShuffle).setImageResource(R.drawable.ic_pause_black_24dp)
            try {

                getAudioService().play()

                syncAudioPlayback(tempos)

            } catch (e: IllegalStateException) {
                // A player that is not ready to play throws IllegalStateException, and is paused
                // again.
                getAudioService().pause()
            }
        }
    }


    /**
     * Fills bookList, one entry per verse row, from <files
     * dir>/unzipFolder/files/notas/<book>.json: an array of objects with string fields cap, veri,
     * verf and texto. Only notes for the current chapter are kept. A missing or unreadable file
     * leaves every entry null, which hides the note marker and the panel.
     */
    private fun loadNotesFromFile() {
        var json: String? = null

        val numberList = ArrayList<Int>()
        val finalnumberList = ArrayList<Int>()
        val textList = ArrayList<String>()

      try {
            val dir: File = requireActivity().filesDir
            val path: File = File(dir.toString() + "/unzipFolder/files/notas")
            val file = File(path, bookAbbrev + ".json")
            val stream = FileInputStream(file)
            val size = stream.available()
            val buffer = ByteArray(size)
            stream.read(buffer)
            stream.close()
            json = String(buffer, Charsets.UTF_8)
            val dataArray = JSONArray(json)
                val lin = dataArray.length()
                if (lin > 0) {
                    var verse = 0
                    do {
                        val verseBoolValue = verse +1
                        if (dataArray.getJSONObject(verse).getString("cap").toInt() == chapter) {
                            numberList.add(dataArray.getJSONObject(verse).getString("veri").toInt())
                            finalnumberList.add(dataArray.getJSONObject(verse).getString("verf").toInt())
                            textList.add(dataArray.getJSONObject(verse).getString("texto"))

                        }
                        if (verseBoolValue >=lin) break
                        verse = verseBoolValue

                    } while (true)
                }



        } catch (e: Exception) {  Log.v("Pergunta Apo:", e.localizedMessage)  }


        // Needs firstCursor from the same load. It is sized to the verse count, so bookList
        // indexes line up with radif and the rows.
        bookList = arrayOfNulls(firstCursor!!.getCount())
        var b=0


        var count = firstCursor!!.getCount()



        if (count > 0) {
            do {
                val versbool = b  +1

                if (null != json) {
                    val lin2 = numberList.size-1
                    if (lin2 >= 0) {
                        var int = 0
                        do {
                            val book2boolValue = int +1
                            // A single-verse note (veri equal to verf) goes to that verse as "3 :
                            // text". A range note goes to every verse it covers, so veri 3 and
                            // verf 5 put "3-5 : text" on verses 3, 4 and 5. A later note for the
                            // same verse is placed above the earlier ones.
                            if (finalnumberList[int] == numberList[int]) {
                                if (versbool == numberList[int]) {
                                    if (null == getBookList()[b])  getBookList()[b] = "${numberList[int]} : ${textList[int]}"
                                    else getBookList()[b] = "${numberList[int]} : ${textList[int]}" + "\n" + getBookList()[b]

                                }
                            } else {
                                val book2boolcount = numberList[int]
                                val book2compare = finalnumberList[int]
                                // A note whose veri is greater than verf is skipped.
                                if (book2boolcount <= book2compare) {
                                    var book2boolcount = book2boolcount
                                    do {
                                        val book2boolBoolValue = book2boolcount +1
                                        if (versbool == book2boolcount) {
                                            if (null == getBookList()[b])  getBookList()[b] = "${numberList[int]}-${finalnumberList[int]} : ${textList[int]}"
                                            else getBookList()[b] = "${numberList[int]}-${finalnumberList[int]} : ${textList[int]}" + "\n" + getBookList()[b]
                                        }
                                        if (book2boolcount == book2compare) break
                                        book2boolcount = book2boolBoolValue

                                    } while (true)
                                }
                            }

                            if (book2boolValue >lin2) break
                            int = book2boolValue

                        } while (true)
                    }

                }



                if (versbool >=count) break
                b = versbool

            } while (true)
        }
    }


    /**
     * Empties the toolbar title of either host activity, matched by class name, and rebuilds its
     * options menu. Any other host is left alone.
     */
    private fun clearActivityTitle() {
        try {
            if (requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer") == true) {

                (activity as YourAppMainActivityDrawer?)!!.apply {
                    setToolbarTitle("")
                    refreshOptionsMenu()
                }

            } else if (requireActivity().localClassName.contains("home.YourAppMainActivity") == true) {

                (activity as YourAppMainActivity?)!!.apply {
                    setToolbarTitle("")
                    refreshOptionsMenu()
                }
            }
        } catch (e: Exception) { }
    }







    var isPremium: Boolean? = null

    private var accentColor: Int = 0

    /**
     * Cursor over this chapter's rows in the "titulos" table. It is opened only when that table
     * exists and is closed in onPostExecute.
     */
    var secondCursor: Cursor? = null
    var currentIndex: Int = 0
    var savedPosition: Int? = null

    private var loaded = false
    private var refreshed = false

    /**
     * False only when the host is the drawer activity; onCreateOptionsMenu shows the search item
     * from this.
     */
    private fun isMainActivity(): Boolean {
        var bRet = true
        try {
            var isDrawer = false
            if (requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                bRet = false
                isDrawer = true
            }
            if (!isDrawer) {
                if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                    bRet = true
                }
            }
        } catch (e: Exception) {
        }
        return bRet
    }

    /**
     * Runs at most once a day for the apostolic version (see the "lastday" check in onCreateView)
     * and turns the apostolic purchase off when it can no longer be confirmed. With
     * "compra_apostolica_ios" set, the user's node under "apostolica" in the realtime database
     * decides; otherwise the in-app billing service does. Turning it off clears the purchase flags
     * and "purchaseData", falls back to "acf" when the apostolic version was selected, and shows a
     * renew snackbar.
     */
    protected fun checkSubscription() {
        Log.v("Sub", "checkAssinatura")
        try {
            if (prefs!!.getBoolean("compra_apostolica_ios", false)) {
                val user = FirebaseAuth.getInstance().currentUser
                // With that flag set but nobody signed in, the purchase cannot be checked and is
                // turned off at once.
                if (user == null) {
                    Log.v("Sub", "Assinatura Desativada")
                    prefsEditor!!.putBoolean("compra_apostolica", false)
                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                    prefsEditor!!.putString("purchaseData", "")
                    if (versionId!!.contentEquals("apostolica")) {
                        prefsEditor!!.putString("versaob", "acf")
                    }
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                    val snackbar1 = Snackbar.make(
                        mainView.findViewById<CoordinatorLayout>(R.id.snack),
                        getString(R.string.apo_expired), Snackbar.LENGTH_LONG
                    )
                    val actionClickListener: View.OnClickListener =
                        ApostolicaClickListener()
                    snackbar1.setAction(R.string.apo_expired_renew, actionClickListener)
                    snackbar1.setActionTextColor(-1)
                    snackbar1.show()
                } else {
                    val mDatabase = FirebaseDatabase.getInstance().reference.child("apostolica")
                        .child(user.uid)
                    mDatabase.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(databaseError: DatabaseError) {
                            Log.v(logTag, "No IOS Signature")
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            try {
                                val user = dataSnapshot.getValue(
                                    UserApostolicaIOS::class.java
                                )
                                var isValid = false
                                if (user!!.tipo != null) {
                                    isValid = user!!.ativado
                                    if (isValid) {
                                        if (user!!.tipo!!.contentEquals("ios")) {
                                            // Whole days since expirationDateMs, truncated, so
                                            // 39.9 days counts as 39. Records of type "ios" stay
                                            // valid up to 39 days after it, and "campanhaAndroid"
                                            // ones only within the first day. Other types only
                                            // need ativado.
                                            val diffDays =
                                                (Date().time - user!!.expirationDateMs) / (24 * 60 * 60 * 1000)
                                            if (diffDays >= 40) {
                                                isValid = false
                                            }
                                        }
                                        if (user!!.tipo!!.contentEquals("campanhaAndroid")) {
                                            val diffDays =
                                                (Date().time - user!!.expirationDateMs) / (24 * 60 * 60 * 1000)
                                            if (diffDays >= 1) {
                                                isValid = false
                                            }
                                        }
                                    }
                                }
                                if (!isValid) {
                                    Log.v("Sub", "Assinatura Desativada")
                                    prefsEditor!!.putBoolean("compra_apostolica", false)
                                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                                    prefsEditor!!.putString("purchaseData", "")
                                    if (versionId!!.contentEquals("apostolica")) {
                                        prefsEditor!!.putString("versaob", "acf")
                                    }
                                    // The stored record's ativado is also set to false for the
                                    // signed-in user.
                                    val user_id =
                                        FirebaseAuth.getInstance().currentUser!!.uid
                                    val database = FirebaseDatabase.getInstance()
                                    val myRef = database.reference
                                    val childRef = myRef.child("apostolica")
                                        .child(user_id)
                                    childRef.child("ativado").setValue(false)
                                    prefsEditor!!.commit()
                                    backupManager!!.dataChanged()
                                    val snackbar = Snackbar.make(
                                        mainView.findViewById<CoordinatorLayout>(R.id.snack),
                                        getString(R.string.apo_expired),
                                        Snackbar.LENGTH_LONG
                                    )
                                    val actionClickListener: View.OnClickListener =
                                        ApostolicaClickListener()
                                    snackbar.setAction(R.string.apo_expired_renew, actionClickListener)
                                    snackbar.setActionTextColor(-1)
                                    snackbar.show()
                                }
                            } catch (e: Exception) {
                            }
                        } // end of OnDataChange
                    }) // end of Value Listener
                } // user = NOT NULL
            } else if (prefs!!.getBoolean("compra_apostolica", false)) {
/*Compra Android */
                mServiceConn = object : ServiceConnection {
                    override fun onServiceDisconnected(name: ComponentName) {
                        billingService = null
                    }

                    override fun onServiceConnected(
                        name: ComponentName,
                        service: IBinder
                    ) {
                        // getPurchases(3, package, "subs", null) asks the billing service for
                        // owned subscriptions. RESPONSE_CODE 0 means the returned lists are valid.
                        billingService = IInAppBillingService.Stub.asInterface(service)
                        try {
                            val ownedItems = billingService!!.getPurchases(
                                3, requireActivity().getPackageName(), "subs", null
                            )
                            val response = ownedItems.getInt("RESPONSE_CODE")
                            Log.v("Sub", "Response: $response")
                            var subPurchased: Boolean
                            if (response == 0) {
                                val ownedSkus =
                                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
                                val purchaseDataList =
                                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST")
                                var curSku: String
                                subPurchased = false
                                for (i in purchaseDataList!!.indices) {
                                    val curPurchaseData: String? = purchaseDataList[i]
                                    curSku = ownedSkus!![i]
                                    // Only this product id counts; owning it keeps the purchase
                                    // on.
                                    if (curSku.contentEquals("com.pelnevio.bibleoffline_ru_synodal_1876.item.apostolica")) {
                                        subPurchased = true
                                        Log.v("Sub", "purchaseData: $curPurchaseData")
                                        val purchaseData = prefs!!.getString("purchaseData", null)
                                        // The record is written again only when a purchase was
                                        // stored before and its orderId differs from the current
                                        // one. The new record, carrying the messaging token,
                                        // replaces the user's node and becomes the stored
                                        // "purchaseData".
                                        if (purchaseData != null) {
                                            if (curPurchaseData != "") {
                                                FirebaseMessaging.getInstance().token
                                                    .addOnCompleteListener { taskSend ->
                                                        try {
                                                            val token = taskSend.result as String
                                                            val obj1 = JSONObject(purchaseData)
                                                            val obj2 = JSONObject(curPurchaseData)
                                                            if (!obj1.getString("orderId").contentEquals(obj2.getString("orderId"))) {
                                                                val packageName =
                                                                    obj2.getString("packageName")
                                                                val productId =
                                                                    obj2.getString("productId")
                                                                val purchaseTime =
                                                                    obj2.getLong("purchaseTime")
                                                                val purchaseState =
                                                                    obj2.getInt("purchaseState")
                                                                val purchaseToken =
                                                                    obj2.getString("purchaseToken")
                                                                val autoRenewing =
                                                                    obj2.getBoolean("autoRenewing")
                                                                val platform = "android"
                                                                val ativado = true
                                                                val orderId =
                                                                    obj2.getString("orderId")
                                                                val user =
                                                                    UserApostolica(
                                                                        orderId, packageName,
                                                                        productId, purchaseTime,
                                                                        purchaseState, purchaseToken,
                                                                        autoRenewing, platform,
                                                                        ativado, token.toString()
                                                                    )
                                                                val currentUser = FirebaseAuth.getInstance().currentUser
                                                                if (currentUser != null) {
                                                                    val user_id = currentUser.uid
                                                                    val dbase = FirebaseDatabase.getInstance()
                                                                    val dbaseRef = dbase.reference
                                                                    val usersRef = dbaseRef.child("apostolica")
                                                                    usersRef.child(user_id)
                                                                        .setValue(user)
                                                                    prefsEditor!!
                                                                        .putString(
                                                                            "purchaseData",
                                                                            curPurchaseData
                                                                        )
                                                                    prefsEditor!!
                                                                        .commit()
                                                                    backupManager!!
                                                                        .dataChanged()
                                                                }
                                                            }
                                                        } catch (e: Exception) {
                                                        }
                                                    }
                                            }
                                        }
                                    }
                                }
                            } else {
                                subPurchased = false
                            }
                            if (!subPurchased) {
                                Log.v("Sub", "Assinatura Desativada")
                                prefsEditor!!.putBoolean(
                                    "compra_apostolica",
                                    false
                                )
                                prefsEditor!!.putString(
                                    "purchaseData",
                                    ""
                                )
                                if (versionId!!.contentEquals("apostolica")) {
                                    prefsEditor!!.putString(
                                        "versaob",
                                        "acf"
                                    )
                                }
                                val user = FirebaseAuth.getInstance().currentUser
                                if (user != null) {
                                    val user_id = user.uid
                                    val db = FirebaseDatabase.getInstance()
                                    val ref = db.reference
                                    ref.child("apostolica")
                                        .child(user_id)
                                        .child("ativado").setValue(false)
                                }
                                prefsEditor!!.commit()
                                backupManager!!.dataChanged()
                                val snackbar = Snackbar.make(
                                    mainView.findViewById<CoordinatorLayout>(
                                        R.id.snack
                                    ),
                                    getString(R.string.apo_expired), Snackbar.LENGTH_LONG
                                )
                                val actionClickListener: View.OnClickListener =
                                    ApostolicaClickListener()
                                snackbar.setAction(
                                    R.string.apo_expired_renew,
                                    actionClickListener
                                )
                                snackbar.setActionTextColor(-1)
                                snackbar.show()
                            } else {
                                Log.v("Sub", "Assinatura Ativa")
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                // The connection above runs the check once the service is bound; onDestroy unbinds
                // it once billingService has been set.
                val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                serviceIntent.setPackage("com.android.vending")
                requireActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)
                /*Compra Android */
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Purchase prompt for the apostolic content. The positive button opens the subscription
     * screen.
     */
    fun showBuyDialog() {
        val fragment = this
        AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.apobuydialogtext))
            .setTitle(getString(R.string.apobuydialogtitle))
            .setCancelable(true)
            .setPositiveButton(
                getString(R.string.nivbuydialogviewprice)
            ) { dialog, which -> onSubscribeClick(dialog, which) }
            .setNegativeButton(getString(R.string.cancel)) { dialog, which -> cancelDialog(dialog, which) }
            .show()
    }

    /**
     * Caches the theme accent colour for the verse rows. mContext must be set first, as
     * onCreateView does before calling this.
     */
    fun loadAccentColor() {
        val c: Context = mContext!!
        accentColor = ResourceUtils.getColorFromAttr(c, me.zhanghai.android.materialprogressbar.R.attr.colorAccent)
    }

    lateinit var shareDialog: ShareDialog
    lateinit var readkey: String
    lateinit var readtotalkey: String

    /**
     * Selection flags, one per verse row (1 selected, 0 not), sized by the load to the verse
     * count. Copy, share, bookmark, note and colour actions all take their rows from here.
     */
    private lateinit var radif: IntArray

    private var savedIndex: Int = 0

    /**
     * Builds the marker buttons and binds the colour list adapter. Custom colours come from the
     * "coresCustom" string set as hex codes and are named by "namemarker_<hex>". The seven
     * built-in colours are named by their "Marker..." prefs or default strings, and "more" comes
     * last. Buttons are added without clearing, so this runs once per view.
     */
    fun loadMarkers() {

        val amarelo = prefs!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        val vermelho = prefs!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val verde = prefs!!.getString("MarkerVerde", getString(R.string.verde))
        val azul = prefs!!.getString("MarkerAzul", getString(R.string.azul))
        val laranja = prefs!!.getString("MarkerLaranja", getString(R.string.laranja))
        val rosa = prefs!!.getString("MarkerRosa", getString(R.string.rosa))
        val roxo = prefs!!.getString("MarkerRoxo", getString(R.string.roxo))
        val coresCustom = prefs!!.getStringSet("coresCustom", HashSet())

        // A string set has no defined order, so the custom buttons can appear in any order.
        val listaCoresCusto = ArrayList<String>(coresCustom!!)
        val teste2 = listaCoresCusto.size

        for (i: Int in 0..(teste2 - 1)) {
            val contentDescription: String? = prefs!!.getString(
                "namemarker_" + listaCoresCusto[i],
                listaCoresCusto[i]
            )

            // Custom colours are stored as hex codes; invalid ones are skipped
            try {
                // A code such as "ff8800" becomes Color.parseColor("#ff8800"); a code that does
                // not parse is left out.
                colorButtons.add(
                    ColorButton(
                        listaCoresCusto[i],
                        Color.parseColor("#" + listaCoresCusto[i]),
                        contentDescription,
                        false,
                        false
                    )
                )
            } catch (e: Exception) {

            }

        }

        colorButtons.add(
            ColorButton(
                "amarelo",
                resources.getColor(R.color.anotacoes_bible_offline_amarelo), amarelo, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "vermelho",
                resources.getColor(R.color.anotacoes_bible_offline_vermelho), vermelho, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "verde", resources.getColor(R.color.anotacoes_bible_offline_verde),
                verde, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "azul", resources.getColor(R.color.anotacoes_bible_offline_azul), azul, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "laranja", resources.getColor(R.color.anotacoes_bible_offline_laranja),
                laranja, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "rosa", resources.getColor(R.color.anotacoes_bible_offline_rosa), rosa, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "roxo", resources.getColor(R.color.anotacoes_bible_offline_roxo), roxo, false, false
            )
        )
        val more = getString(R.string.more)
        colorButtons.add(
            ColorButton(
                "more", resources.getColor(R.color.white),
                more, true, false
            )
        )


        val recyclerView = mainView.findViewById<View>(R.id.colorList) as RecyclerView

        // Picks arrive in onMarkerSelected with the button and its position.
        recyclerView.adapter = ColorAdapter(colorButtons, requireContext(), this::onMarkerSelected)
    }

    /**
     * Applies the picked marker to every selected row. A built-in or custom colour is saved
     * through setVerseColor, and its display name is kept for the snackbar. Picking the button
     * already flagged as the verse's colour removes the colour. "more" collects verse numbers and
     * texts and opens CoresNew. Afterwards every flag is cleared and, if a colour was applied, a
     * snackbar offers to rename that marker.
     */
    private fun onMarkerSelected(b: ColorButton?, position: Int) {

        try {
            var encontrous = false
            val listaVersiculoArray = mutableListOf<String>()
            val listaTextoArray = mutableListOf<String>()

            var rN = ""
            var tN = ""
            var indiceMore = 0

            var i9 = 0
            var v = verseCount
            // Apply the chosen colour to every selected verse
            while (v > 0) {
                if (radif[i9] == 1) {
                    encontrous = true
                    when (b!!.nomeCor!!) {

                        "amarelo" -> {
                            setVerseColor("amarelo", i9)
                            rN = prefs?.getString("MarkerAmarelo", getString(R.string.amarelo)).toString()
                            tN = "MarkerAmarelo"
                        }
                        "azul" -> {
                            setVerseColor("azul", i9)
                            rN = prefs?.getString("MarkerAzul", getString(R.string.azul)).toString()
                            tN = "MarkerAzul"
                        }
                        "verde" -> {
                            setVerseColor("verde", i9)
                            rN = prefs?.getString("MarkerVerde", getString(R.string.verde)).toString()
                            tN = "MarkerVerde"
                        }
                        "vermelho" -> {
                            setVerseColor("vermelho", i9)
                            rN = prefs?.getString("MarkerVermelho", getString(R.string.vermelho)).toString()
                            tN = "MarkerVermelho"
                        }
                        "laranja" -> {
                            setVerseColor("laranja", i9)
                            rN = prefs?.getString("MarkerLaranja", getString(R.string.laranja)).toString()
                            tN = "MarkerLaranja"
                        }
                        "rosa" -> {
                            setVerseColor("rosa", i9)
                            rN = prefs?.getString("MarkerRosa", getString(R.string.rosa)).toString()
                            tN = "MarkerRosa"
                        }
                        "roxo" -> {
                            setVerseColor("roxo", i9)
                            rN = prefs?.getString("MarkerRoxo", getString(R.string.roxo)).toString()
                            tN = "MarkerRoxo"
                        }
                        "more" -> {
                            // Collect the selected verses for the colour picker screen
                            listaVersiculoArray.add(
                                indiceMore,
                                verses!![i9].versiculo
                            )
                            listaTextoArray.add(
                                indiceMore,
                                verses!![i9].texto
                            )
                            println("Fulano Entrei More 2")
                            indiceMore++
                            encontrous = false
                        }
                        else -> {
                            setVerseColor(b.nomeCor.toString(), i9)
                            rN = prefs?.getString("namemarker_" + b.nomeCor, b.nomeCor).toString()
                            tN = "namemarker_" + b.nomeCor
                        }


                    }
                    // toggleVerse set selButton on the button matching the verse's saved colour,
                    // so picking that button again turns the colour off.
                    if (b.selButton) {
                        setVerseColor("transparent", i9)
                        encontrous = false
                    }
                }
                i9++
                v--
            }

            // The lists were filled in the loop before refreshVerses clears the selection, so they
            // still describe the picked verses.
            if (b!!.nomeCor!! == "more") {
                println("Fulano Entrei More 3")
                hideContent()
                refreshVerses()


                val pretenderIntent = Intent(activity, CoresNew::class.java)
                pretenderIntent.putExtra("radif", radif)
                pretenderIntent.putExtra("livrod", bookAbbrev)
                pretenderIntent.putExtra("capd", chapter)

                pretenderIntent.putExtra(
                    "versiculoArray",
                    listaVersiculoArray.toTypedArray()
                )
                pretenderIntent.putExtra(
                    "textoArray",
                    listaTextoArray.toTypedArray()
                )

                startActivity(pretenderIntent)
                println("Fulano Entrei More 4")
                encontrous = false

            }

            adapter!!.notifyDataSetChanged()

            var i8 = 0
            var a8 = verseCount
            while (a8 > 0) {
                radif[i8] = 0
                i8++
                a8--

            }


            hideContent()
            refreshVerses()
            backupManager!!.dataChanged()
            // encontrous stays true only if the last selected row received a real colour; a
            // toggle-off or "more" turns it off.
            if (encontrous) {
                Snackbar.make(
                    mainView.findViewById<CoordinatorLayout>(R.id.snack),
                    String.format(
                        getString(R.string.snackmarkertext),
                        rN
                    ),
                    Snackbar.LENGTH_LONG
                )
                    .setActionTextColor(Color.WHITE)
                    .setAction(getString(R.string.eanotacoes_editar)) {
                        // Lets the user rename the marker that was just applied
                        val builder = AlertDialog.Builder(requireActivity())
                        builder.setTitle(getString(R.string.editmarker))
                        val view = layoutInflater.inflate(R.layout.coresnewdialog, null)
                        val categoryEditText = view.findViewById<View>(R.id.categoryEditText) as EditText
                        builder.setView(view)
                        categoryEditText.setText(rN)
                        builder.setPositiveButton(getString(R.string.save)) { dialog, _ ->
                            val newCategory = categoryEditText.text
                            var isValid = true
                            if (newCategory.isBlank()) {
                                categoryEditText.error = getString(R.string.new_macador_color)
                                isValid = false
                            }
                            if (isValid) {
                                // Custom marker names are saved under "namemarker_<hex>" only
                                // while that hex is still in "coresCustom"; built-in names go to
                                // their "Marker..." key.
                                if (tN.contains("namemarker_")) {
                                    val coresCustom12 = prefs!!.getStringSet("coresCustom", HashSet())
                                    val coresCustomArray12 = ArrayList<String>(coresCustom12!!)
                                    for (item in coresCustomArray12.indices) {
                                        if (tN.contentEquals("namemarker_" + coresCustomArray12[item])) {
                                            prefsEditor!!.putString(
                                                "namemarker_" + coresCustomArray12[item],
                                                newCategory.toString()
                                            )
                                        }
                                    }
                                } else {
                                    prefsEditor!!.putString(tN, newCategory.toString())
                                }
                                prefsEditor!!.commit()
                                dialog.dismiss()
                            } else {
                                val snackbar = Snackbar.make(
                                    mainView.findViewById<CoordinatorLayout>(R.id.snack),
                                    getString(R.string.new_macador_color),
                                    Snackbar.LENGTH_LONG
                                )
                                snackbar.show()
                                dialog.dismiss()
                            }
                        }
                        builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                            dialog.cancel()
                        }
                        builder.show()
                    }.show()
            }
        } catch (e: Exception) {
            println("Fulano " + e.localizedMessage)
        }
    }


    /**
     * Created in onCreateView; onActivityResult forwards share dialog results to it.
     */
    lateinit var callbackManager: CallbackManager
    /**
     * Next-chapter button.
     */
    private lateinit var fabAva: FloatingActionButton
    /**
     * Video button, shown only when videoId is set.
     */
    private lateinit var fabVideo: FloatingActionButton
    /**
     * Previous-chapter button.
     */
    private lateinit var fabVol: FloatingActionButton
    /**
     * Set by the scroll listener while an in-list ad row is on screen and not loaded. The banner
     * frame is then hidden and paused, and it comes back once no such row is visible.
     */
    var bannerPaused: Boolean = false

    private lateinit var modeMenuItem2: MenuItem
    private lateinit var modeMenuItem3: MenuItem

    var counter = 0

    private var backupVersion: Boolean = false

    private var hasPremiumAccess: Boolean? = null

    lateinit var tup: LinearLayout
    private lateinit var titlivro: String
    private var pleaseUpdate: Boolean = false

    var hasUnreadNews: Boolean = false
    /**
     * Apostolic notes per verse row, filled by loadNotesFromFile; null means the verse has no
     * note.
     */
    private lateinit var bookList: Array<String?>
    lateinit var aponote: Array<String>

    var history: ArrayList<String>? = null

    /**
     * Chapter count of the current book, set by the load. The next-chapter code treats a chapter
     * equal to it as the last chapter.
     */
    private var chapterSel: Int? = null

    // Id of the menu item whose action waits for the interstitial to close
    private var selectedItemId: Int = 0

    /**
     * Shows the loaded interstitial and opens search once it closes or fails to show. With no ad
     * loaded, or on any error, search opens at once. After a dismissal, the next ad is loaded.
     */
    fun showInterstitial() {
        if (!adsDisabled) {
            try {
                if (interstitialAd != null) {
                    interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.")
                            interstitialAd = null
                            loadInterstitial()
                            openSearchIfSelected()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(TAG, "Ad failed to show.")
                            interstitialAd = null
                            openSearchIfSelected()
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad showed fullscreen content.")
                        }
                    }
                    interstitialAd?.show(requireActivity())
                } else {
                    openSearchIfSelected()
                }
            } catch (e: Exception) {
                openSearchIfSelected()
            }
        }
    }

    /**
     * Loads the next interstitial into interstitialAd, first muting app ads and setting their
     * volume to one tenth. A failed load leaves the field null, so showInterstitial goes straight
     * to search.
     */
    protected fun loadInterstitial() {
        if (!adsDisabled) {
            try {
                MobileAds.setAppVolume(0.1f)
                MobileAds.setAppMuted(true)
                val adRequest = AdRequest.Builder().build()
                InterstitialAd.load(requireActivity(), getString(R.string.bannersinterstitial), adRequest,
                        object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(TAG, adError.message)
                        interstitialAd = null
                        canShowAd = false
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d(TAG, "Ad was loaded.")
                        this@MainNewFragment.interstitialAd = interstitialAd
                        canShowAd = false
                    }
                })
            } catch (ignored: Exception) { }
        }
        Log.v(logTag, "onCreate: 5 " + System.currentTimeMillis())
    }

    /**
     * selectedItemId is set by the search menu item; any other id opens nothing.
     */
    protected fun openSearchIfSelected() {
        if (selectedItemId == R.id.imagebusca) {
            startActivity(Intent(activity, NewBuscaActivity::class.java))
        }
    }

    /**
     * ver is the 0-based first selected row and becomes the 1-based verse, so row 2 gives "3".
     * With asImage true, the image screen opens directly. Otherwise a four-row list calls
     * shareVerse with the picked index, and closing the list either way clears the selection.
     */
    fun showShareDialog(msg: String, book: String?, cap: Int, ver: Int, svver: String, msg2: String, asImage: Boolean) {
        val cccap = cap.toString()
        val vver = (ver + 1).toString()
        val sendIntent = Intent("android.intent.action.SEND")
        sendIntent.type = "text/plain"
        Collections.reverse(requireActivity().packageManager.queryIntentActivities(sendIntent, 0))
        val items = arrayOf("Facebook", "WhatsApp", getString(R.string.shareimagetext), getString(R.string.shareimageapps))
        val icons = arrayOf(R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more)
        val adapter = ShareOptionsAdapter(requireActivity(), items, icons)
        if (asImage) {
            val bundle = Bundle()
            bundle.putString("item_id", book + "_" + cccap + "_" + vver)
            bundle.putString("content_type", "versiculomain")
            bundle.putString("versionsid", versionId)
            bundle.putString("method", "Image")
            val imageIntent = Intent(activity, ShareImageActivity::class.java)
            imageIntent.putExtra("livrod", book)
            imageIntent.putExtra("capd", cccap)
            imageIntent.putExtra("verd", vver)
            imageIntent.putExtra("sver", svver)
            startActivity(imageIntent)
            return
        }
        val dialog: Dialog = AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.share))
                .setAdapter(adapter) { di, which -> shareVerse(book!!, cccap, vver, msg, msg2, svver, di, which) }
                .show()
        dialog.setOnCancelListener { di -> onShareDismiss(di) }
        dialog.setOnDismissListener { di -> onSettingsDismiss(di) }
    }

    /**
     * Uses activeNetworkInfo; a network that is still connecting counts as available.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = cm.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * Lets this fragment contribute to the options menu, so onCreateOptionsMenu is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Checks to see whether the screen is on.
     */
    fun isAnyDisplayOn(context: Context?): Boolean {
        // From API 20 every display is checked, and any state other than STATE_OFF counts as on.
        // Older versions ask PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            val dm = requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            var screenOn = false
            for (display in dm.displays) {
                if (display.state != Display.STATE_OFF) {
                    screenOn = true
                }
            }
            return screenOn
        } else {
            val pm = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
            return pm.isScreenOn
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // LangNewActivity (request 500) answers RESULT_OK once pref "versaob" holds the version picked: the
        // chapter is read again in it (LivroActivity, the other 500, starts the home itself and answers nothing).
        if (requestCode == 500 && resultCode == android.app.Activity.RESULT_OK) {
            NavHostFragment.findNavController(this).navigate(R.id.action_biblia_menu_to_biblia_menu_voltar)
        }
        // FontMainActivity answers RESULT_OK once it stored a size, typeface or mode: the host is built anew with them.
        if (requestCode == FontMainActivity.REQUEST_FONT && resultCode == android.app.Activity.RESULT_OK) requireActivity().recreate()
        try {
            // Share dialog results go to the callback manager created in onCreateView.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        } catch (ignored: Exception) { }
    }

    /**
     * Sends the apostolic notes panel text, with book, chapter and Bible name, through the system
     * chooser.
     */
    fun shareAsText() {
        val noteText = textnotas.text.toString()
        val msgAppName = getString(R.string.apo_biblia_menu)
        val msg = "Explicação da passagem " + bookNames[ResourceUtils.getBookIndex(bookAbbrev)] + " " + chapter + ":" + noteText.replace("\uD83D\uDCAC", "") + " - " + msgAppName
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg)
        try {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
        } catch (ignored: Exception) { }

    }

    /**
     * Rebuilds the toolbar each time the menu is invalidated. The book, chapter and version
     * buttons are action views of three menu items, filled from preferences read again here. Icons
     * and button text are white when ResourceUtils.lightTema(displayMode) is true, and black
     * otherwise.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            menu.clear()
            val activity = activity
            val toolbar = activity?.findViewById<View>(R.id.toolbar) as Toolbar
            inflater.inflate(R.menu.new_menu_bible, menu)
            // overflow
            var hasDarkBackground = ResourceUtils.lightTema(displayMode!!)
            if (hasDarkBackground) {
                val overflowItems = menu.size()
                if (overflowItems > 0) {
                    var i = 0
                    while (i < overflowItems) {
                        val item = menu.getItem(i++)
                        val drawable = item.icon
                        if (drawable != null) {
                            drawable.mutate()
                            drawable.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
                        }
                    }
                }
                // overflow popup
                val overflow = toolbar.overflowIcon
                if (overflow != null) {
                    overflow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            } else {
                val homeIcon = toolbar.navigationIcon
                if (homeIcon != null) {
                    homeIcon.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                }
            }

            if (activity != null) {
                backupManager = BackupManager(activity)
                // Reads the position again, so the buttons match a change another screen made
                // after onCreateView.
                prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE)
                bookAbbrev = prefs!!.getString("livro", "01O")
                chapter = prefs!!.getInt("cap", 1)
                bookNames = ResourceUtils.langlivros(versionId, mContext!!)
            }

            modeMenuItem = menu.findItem(R.id.bible_livros)
            var abutton = MenuItemCompat.getActionView(modeMenuItem).findViewById<View>(R.id.bible_mode_livro) as Button
            if (bookAbbrev != null) {
                titlivro = bookNames[ResourceUtils.getBookIndex(bookAbbrev)]
                abutton.text = titlivro
            }
            abutton.setOnClickListener(clickListener)

            modeMenuItem2 = menu.findItem(R.id.bible_cap)
            val bbutton = MenuItemCompat.getActionView(modeMenuItem2).findViewById<View>(R.id.bible_mode_cap) as Button
            bbutton.text = chapter.toString()
            bbutton.setOnClickListener(chapterClickListener)

            modeMenuItem3 = menu.findItem(R.id.bible_lang)
            val versionbutton = MenuItemCompat.getActionView(modeMenuItem3).findViewById<View>(R.id.bible_mode_cap) as Button
            // A set language label replaces the version name derived from versionId.
            if (language != null) {
                versionbutton.text = language
            } else {
                versionbutton.text = ResourceUtils.convertSQL(versionId)
            }
            versionbutton.setOnClickListener(langClickListener)

            hasDarkBackground = ResourceUtils.lightTema(displayMode!!)
            if (hasDarkBackground) {
                bbutton.setTextColor(Color.WHITE)
                abutton.setTextColor(Color.WHITE)
                versionbutton.setTextColor(Color.WHITE)
                bbutton.setBackgroundResource(R.drawable.border_textview_white)
                abutton.setBackgroundResource(R.drawable.border_textview_white)
                versionbutton.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                bbutton.setTextColor(Color.BLACK)
                abutton.setTextColor(Color.BLACK)
                versionbutton.setTextColor(Color.BLACK)
                bbutton.setBackgroundResource(R.drawable.border_textview_black)
                abutton.setBackgroundResource(R.drawable.border_textview_black)
                versionbutton.setBackgroundResource(R.drawable.border_textview_black)
            }

            isActive = false
            hasPremiumAccess = false

            // Search shows only outside the drawer host.
            menu.findItem(R.id.imagebusca).isVisible = isMainActivity()
        } catch (ignored: Exception) { }

    }

    /**
     * Host activity captured in onCreateView; loadAccentColor and the book name lookups need it.
     */
    private var mContext: Context? = null
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    private var currentTab: Int = 0
    private var selectedVerse: Int? = null
    private var deepLink: Boolean? = null
    private var saveAds: Boolean = false
    /**
     * Indexed by pref "fonte_tipo": 0 default, 1 monospace, 2 sans serif, 3 serif.
     */
    private val typefaces = arrayOf(
        Typeface.DEFAULT, Typeface.MONOSPACE,
        Typeface.SANS_SERIF, Typeface.SERIF
    )


    private var chapterRead: Boolean = false

    private var bannerRect: Boolean = false
    private var news800Flag: Int? = null
    /**
     * Pref "compra_niv". playAudio needs it for NIV audio in books other than "01O" and "40N".
     */
    private var isBookmarked: Boolean? = null
    /**
     * Pref "rtitulos"; section titles are added to rows only when it is 0.
     */
    private var optionalIndex: Int? = null
    private var historyJson: String? = null
    /**
     * Pref "power"; 1 keeps the screen on while this screen is shown.
     */
    private var powerKeepScreen: Int? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        // Order matters below. Preferences are read before anything uses them, the view is
        // inflated before loadMarkers and setupAdapter look up views, and panel and button fields
        // are assigned before any hide or show. addApostolicaButtons and loadAccentColor run
        // before BackgroundLoadTask copies their results into the rows.
        val callbackManager = CallbackManager.Factory.create()
        this.callbackManager = callbackManager
        shareDialog = ShareDialog(this)
        adContainer = container
        this.mContext = activity

        backupManager = BackupManager(mContext)

        prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        saveAds = prefs?.getBoolean("salvarads", false) ?: false
        bookAbbrev = prefs?.getString("livro", "01O")
        chapter = prefs?.getInt("cap", 1) ?: 1
        fontIndex = prefs?.getInt("ver", 1) ?: 1
        Log.v(logTag2, "VER 1 $fontIndex")


        fontSize = prefs?.getFloat("fonte", 18.0f)
        endVerse = prefs?.getInt("espac", 0)

        typefaceIndex = prefs?.getInt("fonte_tipo", 0) ?: 0
        displayMode = prefs?.getInt("modo", 0)
        powerKeepScreen = prefs?.getInt("power", 0)

        optionalIndex = prefs?.getInt("rtitulos", 0)
        news800Flag = prefs?.getInt("news2_800", 0)

        cached = prefs?.getBoolean("config_first", false)
        // toString turns a missing preferences object into the text "null" rather than a null
        // value.
        versionId = prefs?.getString("versaob", getString(R.string.versaob)).toString()

        deepLink = prefs?.getBoolean("deep_link", false)
        fullScreenMode = prefs?.getInt("full", 0)
        historyJson =
            prefs?.getString(
                "history",
                "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"
            )

        bookIndex2 = ResourceUtils.getBookIndex(bookAbbrev)
        playbackWaitCount = 0


        chapterNumber2 = prefs?.getInt("rinvite", 0)
        isBookmarked = prefs?.getBoolean("compra_niv", false)

        playbackSpeed = prefs?.getFloat("speed_tipo", 1.0f)


        // Keys handed to the read row: "read_<book>_<chapter>" and "readtotal_<book>".
        readkey = "read_$bookAbbrev" + "_" + chapter
        readtotalkey = "readtotal_${bookAbbrev!!}"
        chapterRead = prefs?.getBoolean(readkey, false) ?: false
        redLetters = prefs?.getBoolean("jesus_red", true)

        bookmarked = prefs?.getBoolean("compra_apostolica", false)

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        bannerRect = mFirebaseRemoteConfig.getBoolean("bannerrect")
        try {
            // The chance and video lookups share one try, so a malformed remote value only leaves
            // the defaults in place.
            if (!mFirebaseRemoteConfig.getString("ninterstitial").isEmpty()) {
                chance = mFirebaseRemoteConfig.getString("ninterstitial").toInt()
            }
            var remoteLivro = ""
            if (ResourceUtils.checkLingua(versionId, "pt")) {
                remoteLivro = "livro_$bookAbbrev"

            }
            if (ResourceUtils.checkLingua(
                    versionId, "en"
                )
            ) {

                remoteLivro = "livro_en_$bookAbbrev"

            }
            if (remoteLivro.contains("livro")) {
                var lista = "{}"
                if (!mFirebaseRemoteConfig.getString(remoteLivro).isEmpty()) {
                    lista = mFirebaseRemoteConfig.getString(remoteLivro)
                }
                // The book's remote entry is JSON parsed into BookVideos. Chapter 3 takes index 2
                // and needs at least three entries; otherwise videoId stays empty.
                val videoArray = Gson().fromJson(lista, BookVideos::class.java)
                if (videoArray != null) {
                    if (videoArray.getVideo().size >= chapter) {
                        videoId = videoArray.getVideo()[chapter - 1]
                    }
                }
            }
        } catch (e: Exception) {
        }


        val bibleLangsNew = resources.getStringArray(R.array.pref_lang_new).toMutableList()

        // Entries are split on ';'. Field 0 is matched against versionId and field 2 becomes
        // language, so every entry needs at least three fields. If several entries match, the last
        // one wins. If none match, language stays null.
        for (str in bibleLangsNew.toTypedArray()) {
            val ab = str.split(";")
            if (ab[0].contentEquals(versionId)) {
                language = ab[2]
            }
        }

        // Every creation pushes the current position onto two preference stacks that
        // onBackKeyPressed pops: backstackkey_<n> = "book;chapter;verse" and tfragment_<n> = this
        // class name. With both sizes at 2, the new entries go to index 2 and the sizes become 3.
        val backstack_key_size = prefs!!.getInt("backstackkey_size", 0)
        val tfragment_size = prefs!!.getInt("tfragment_size", 0)
        val backstack_key =
            bookAbbrev + ";" + chapter + ";" + fontIndex

        prefsEditor!!.putString("backstackkey_$backstack_key_size", backstack_key)
        prefsEditor!!.putInt("backstackkey_size", backstack_key_size + 1)
        prefsEditor!!.putString(
            "tfragment_$tfragment_size",
            MainNewFragment::class.java.simpleName
        )
        prefsEditor!!.putInt("tfragment_size", tfragment_size + 1)

        // History keeps a fixed number of "book@chapter@verse@seconds" entries, newest first:
        // every entry moves down one place, the last one drops off and the current position goes
        // in front. The default holds twenty identical entries.
        try {
            val ts = (System.currentTimeMillis() / 1000).toString()
            val temp2 = JSONArray(historyJson)
            val j = temp2.join(",").split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

            for (i in j.size - 1 downTo 0) {
                if (i > 0) {
                    j[i] = j[i - 1]
                } else {
                    j[i] =
                        "$bookAbbrev@$chapter@$fontIndex@$ts"
                }
            }

            // Saved in Arrays.toString form, "[a, b, ...]". If parsing failed above, the old value
            // stays.
            val history = java.util.Arrays.toString(j)

            prefsEditor!!.putString("history", history)
        } catch (ignored: Exception) {
        }
        // apply writes in the background, while the commit calls elsewhere write at once.
        prefsEditor!!.apply()


        if ("ru_synodal_1876" == "pt_ra_paid" || "ru_synodal_1876" == "pt_ra_paid_bemobi") {
            adsDisabled = prefs!!.getBoolean("compra_noads", true)
        } else {
            adsDisabled = prefs!!.getBoolean("compra_noads", false)
        }



        selectedVerse = 0
        currentTab = 0

        if (fullScreenMode == 1) {
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        mainView = inflater.inflate(
            R.layout.mainnew_fragment_new2,
            container, false
        )

        loadMarkers()
        clearActivityTitle()

        /**
         * Initialization of the RecyclerView items to display in the list.
         * A GridLayoutManager sets a vertical orientation and a list with one verse per row.
         */
        val inner = mainView.findViewById<ConstraintLayout>(R.id.InnerRelativeLayoutAD)

        // One span makes the grid a plain vertical list with one verse per row. Other code casts
        // the layout manager to GridLayoutManager.
        val gridLayoutManager = GridLayoutManager(activity, 1)
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL)
        val recyclerView = mainView.findViewById<RecyclerView>(R.id.rvItems)
        recyclerView.setLayoutManager(gridLayoutManager)

        // The scroll listener is added only with ads on and remote config "bannerrect" true. It
        // also drives the button hiding, so without it the buttons stay as last set.
        if (!adsDisabled) {
            if (bannerRect) {
                mainView.findViewById<RecyclerView>(R.id.rvItems)
                    .addOnScrollListener(object :
                        RecyclerView.OnScrollListener() {
                        private var scrollIdle = true
                        override fun onScrollStateChanged(
                            recyclerView: RecyclerView,
                            newState: Int
                        ) {
                            super.onScrollStateChanged(recyclerView, newState)
                            // scrollIdle turns false on a finger drag, so buttons are only hidden
                            // or shown during user scrolls, not during scrolls started by code,
                            // such as the audio follow.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) scrollIdle = true
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) scrollIdle = false
                        }


                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                            super.onScrolled(recyclerView, dx, dy)

                            try {

                                val layoutManager = recyclerView.layoutManager as GridLayoutManager

                                // Nothing changes while the colour panel or the player is open.
                                if (mainView.findViewById<LinearLayout>(
                                        R.id.hscrollcores
                                    ).visibility != View.VISIBLE
                                ) {
                                    if (mainView.findViewById<LinearLayout>(R.id.playeraudio).visibility != View.VISIBLE
                                    ) {
                                        if (!scrollIdle) {
                                            if (dy > 0) {
                                                // Scrolling down; a missing button counts as shown
                                                val b =
                                                    (mainView.findViewById<FloatingActionButton>(
                                                        R.id.overdestaque2
                                                    )?.visibility ?: View.VISIBLE) == View.VISIBLE
                                                val b2 =
                                                    (mainView.findViewById<FloatingActionButton>(
                                                        R.id.floatButtonNextChapter
                                                    )?.visibility ?: View.VISIBLE) == View.VISIBLE
                                                val b3 =
                                                    (mainView.findViewById<FloatingActionButton>(

                                                        R.id.fabvol
                                                    )?.visibility ?: View.VISIBLE) == View.VISIBLE
                                                // Within the last six rows, for example row 34 or
                                                // later of 40 items, the buttons come back;
                                                // elsewhere, scrolling down hides them.
                                                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 6
                                                ) {
                                                    // Show FAB when at the last position and scrolling down
                                                    if (!b) {
                                                        mainView.findViewById<FloatingActionButton>(
                                                            R.id.overdestaque2
                                                        )?.show()
                                                    }
                                                    if (!b2) {
                                                        mainView.findViewById<FloatingActionButton>(
                                                            R.id.floatButtonNextChapter
                                                        )?.show()
                                                    }
                                                    if (!b3) {
                                                        updateFabVisibility(true)
                                                    }

                                                } else {
                                                    // Hide FAB when not near the last position
                                                    if (b) {
                                                        mainView.findViewById<FloatingActionButton>(
                                                            R.id.overdestaque2
                                                        )?.hide()
                                                    }
                                                    if (b2) {
                                                        mainView.findViewById<FloatingActionButton>(
                                                            R.id.floatButtonNextChapter
                                                        )
                                                            ?.hide()
                                                    }
                                                    if (b3) {
                                                        updateFabVisibility(false)
                                                    }
                                                }
                                            } else {
                                                // Not scrolling down: show the FABs
                                                mainView.findViewById<FloatingActionButton>(
                                                    R.id.overdestaque2
                                                )
                                                    ?.show()
                                                mainView.findViewById<FloatingActionButton>(
                                                    R.id.floatButtonNextChapter
                                                )?.show()
                                                updateFabVisibility(true)
                                            }
                                        }
                                    }
                                }
                                // For each visible in-list ad row: when
                                // getAudioService().isLoaded() is true the row is flagged to show
                                // (estudos = true); otherwise the banner frame is hidden and
                                // paused. Once no unloaded ad row is visible, a hidden banner is
                                // shown and resumed.
                                if (!adsDisabled) {
                                    // Code to execute for AdView updates during scroll
                                    val lastVisibleItem =
                                        layoutManager.findLastVisibleItemPosition()
                                    val firstVisibleItem =
                                        layoutManager.findFirstVisibleItemPosition()

                                    bannerPaused = false

                                    for (pi in firstVisibleItem..lastVisibleItem) {
                                        if (verses!![pi].publicidade) {
                                            if (getAudioService().isLoaded()) {
                                                verses!![pi].estudos = true
                                                adapter!!.notifyDataSetChanged()
                                            } else {
                                                bannerPaused = true
                                                if (adView != null) {
                                                    mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD).visibility =
                                                        View.INVISIBLE
                                                    adView!!.pause()
                                                }

                                            }
                                        }
                                    }
                                    if (!bannerPaused) {
                                        if (adView != null) {
                                            if (mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD).visibility == View.INVISIBLE) {
                                                mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD).setVisibility(
                                                    View.VISIBLE
                                                )
                                                adView!!.resume()
                                            }
                                        }
                                    }
                                }
                            } catch (ignored: java.lang.Exception) {
                            }
                        }
                    })
            }
        }

        /**
         * Start with an empty verse list, create the scroll helper and set up the adapter.
         */
        verses = ArrayList()

        smoothScroller = MoreMenuSmoothScroller(requireActivity())
        setupAdapter()


        val progressBar = mainView.findViewById<View>(R.id.progressBar) as ProgressBar
        this.progressBar = progressBar

        if (powerKeepScreen != null) {
            if (powerKeepScreen == 1) {
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }


        analytics = FirebaseAnalytics.getInstance(requireActivity())


        hscrollcores = mainView.findViewById<View>(R.id.hscrollcores) as LinearLayout

        scrollnotas = mainView.findViewById<View>(R.id.scrollnotas) as ScrollView

        textnotas = mainView.findViewById<View>(R.id.textnotas) as TextView


        textnotas.textSize = fontSize!! - 2
        textnotas.typeface = typefaces[typefaceIndex]

        val fabcopiar = mainView.findViewById<View>(R.id.fabcopiarnota) as FloatingActionButton
        fabcopiar.setOnClickListener { onPanelClick(this, it) }
        val fabshare = mainView.findViewById<View>(R.id.fabsharenota) as FloatingActionButton
        fabshare.setOnClickListener { onSpeedClick(this, it) }
        val fabbuy = mainView.findViewById<View>(R.id.fabbuy) as FloatingActionButton
        fabbuy.setOnClickListener { onStopClick(it) }

        when {
            // With access, the copy and share buttons of the notes panel show; without it, only
            // the buy button shows.
            ResourceUtils.hasAccess(
                bookAbbrev,
                bookmarked
            ) -> {
                fabcopiar.show()
                fabshare.show()
                fabbuy.hide()
            }

            else -> {
                fabcopiar.hide()
                fabshare.hide()
                fabbuy.show()
            }
        }


        textnotas.setTextColor(ResourceUtils.getSecondaryTextColor(activity, displayMode))
        inner.setBackgroundColor(ResourceUtils.getBackgroundColor(activity, displayMode))
        getCoresLayout().setBackgroundColor(ResourceUtils.getPanelBackgroundColor(activity, displayMode))
        mainView.findViewById<RecyclerView>(R.id.rvBackground)
            .setBackgroundColor(ResourceUtils.getPanelBackgroundColor(activity, displayMode))

        mainView.findViewById<LinearLayout>(R.id.playeraudio)
            .setBackgroundColor(ResourceUtils.getPanelBackgroundColor(activity, displayMode))

        mainView.findViewById<ImageButton>(R.id.imgrepeticao)
            .setColorFilter(
                ResourceUtils.getSecondaryTextColor(activity, displayMode),
                PorterDuff.Mode.SRC_ATOP
            )
        mainView.findViewById<ImageButton>(R.id.imgnotas)
            .setColorFilter(
                ResourceUtils.getSecondaryTextColor(activity, displayMode),
                PorterDuff.Mode.SRC_ATOP
            )
        mainView.findViewById<ImageButton>(R.id.bntsair)
            .setColorFilter(
                ResourceUtils.getSecondaryTextColor(activity, displayMode),
                PorterDuff.Mode.SRC_ATOP
            )
        mainView.findViewById<ImageButton>(R.id.imgfechanotas)
            .setColorFilter(
                ResourceUtils.getSecondaryTextColor(activity, displayMode),
                PorterDuff.Mode.SRC_ATOP
            )
        mainView.findViewById<ImageButton>(R.id.imgredetamanho)
            .setColorFilter(
                ResourceUtils.getSecondaryTextColor(activity, displayMode),
                PorterDuff.Mode.SRC_ATOP
            )
        mainView.findViewById<ImageButton>(R.id.imghidebox)
            .setColorFilter(
                ResourceUtils.getSecondaryTextColor(activity, displayMode),
                PorterDuff.Mode.SRC_ATOP
            )
        mainView.findViewById<ImageButton>(R.id.btnplayrep)
            .setColorFilter(
                ResourceUtils.getSecondaryTextColor(activity, displayMode),
                PorterDuff.Mode.SRC_ATOP
            )


        // versionId is a String? here, and contentEquals compares its text.
        if (versionId.contentEquals("apostolica")) {
            val today =
                SimpleDateFormat("yyyy/MM/dd", Locale.US).format(
                    Date()
                )
            // Dates are compared as yyyy/MM/dd text, so the subscription check runs on the first
            // open of each calendar day; the default date makes the very first open run it.
            val lastDate = prefs!!.getString("lastday", "2016/01/01")
            if (!today.contentEquals(lastDate!!)) {
                prefsEditor!!.putString("lastday", today)
                prefsEditor!!.commit()
                checkSubscription()
            }
            getCoresLayout().setBackgroundColor(ResourceUtils.getBackgroundColor(activity, displayMode))
            mainView.findViewById<RecyclerView>(R.id.rvBackground)
                .setBackgroundColor(ResourceUtils.getPanelBackgroundColor(activity, displayMode))
            scrollnotas.setBackgroundResource(
                ResourceUtils.getBackgroundResource(
                    activity,
                    displayMode
                )
            )
        }


        //Selecionar livro
        val books = ResourceUtils.langlivros(
            versionId, (mContext)!!
        )


        bookNames = books
        loadAccentColor()


        //Repeticao
        mainView.findViewById<ImageButton>(R.id.btnrepeticao)
            .setOnClickListener { onRepeatClick(this, it) }

        mainView.findViewById<ImageButton>(R.id.btnnotas)
            .setOnClickListener { onNotesClick(it) }
        mainView.findViewById<ImageButton>(R.id.btnfechanotas)
            .setOnClickListener { onHideButtonClick(this, it) }


        mainView.findViewById<ImageButton>(R.id.btnredetamanho)
            .setOnClickListener { onAudioButtonClick(this, it) }
        mainView.findViewById<ImageButton>(R.id.btnhidebox)
            .setOnClickListener { onAudioPlayClick(this, it) }

        if (versionId.contentEquals("apostolica")) {
            addApostolicaButtons()
        }

        //AVA
        fabAva = mainView.findViewById<View>(R.id.fabava) as FloatingActionButton
        fabAva.setOnClickListener { onPlayAudioClick(this, it) }
        getFabAva().bringToFront()
        //Vol
        fabVol = mainView.findViewById<View>(R.id.fabvol) as FloatingActionButton
        fabVol.setOnClickListener { onPlayerControlClick(it) }
        getFabVol().bringToFront()
        //Video
        fabVideo = mainView.findViewById<View>(R.id.fabvideo) as FloatingActionButton
        fabVideo.setOnClickListener { onSpeedLongClick(it) }
        getFabVideo().bringToFront()

        // Shows the video button only if remote config gave this chapter a video.
        updateFabVisibility(true)

        mainView.findViewById<CoordinatorLayout>(R.id.coordinatorLayoutAudio).bringToFront()
        Log.v(logTag2, "onCreateView 1 Antes AD")
        // The banner view is added now, but runFirstStart loads it on the first layout pass, once
        // the frame has a width.
        if (!adsDisabled) {

            try {
                adView = AdView(activity)
                adView!!.adListener = object : AdListener() {
                    override fun onAdLoaded() {

                        mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD)
                            .setBackgroundColor(
                                Color.BLACK
                            )
                    }
                }
                val layout = mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD)
                layout.addView(adView!!)

                mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD).viewTreeObserver
                    .addOnGlobalLayoutListener {
                        runFirstStart(
                        )
                    }
            } catch (ignored: Exception) {
            }

            // AppBuy.checkPurchases is skipped when the screen was opened from a deep link.
            if (deepLink == false && !adsDisabled) {
                AppBuy.checkPurchases(requireActivity())
            }

        } else {
            mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD).visibility = View.GONE
        }




        // news2_800 at 0 means the topics are not yet subscribed. After subscribing it is set to
        // 1, so this runs once until the preference is cleared.
        if (news800Flag != null) {
            if (news800Flag == 0) {
                subscribePushTopics()
                prefsEditor!!.putInt("news2_800", 1)
                prefsEditor!!.apply()
                backupManager!!.dataChanged()
            }
        }


        // A deep-link open skips the rating dialog and clears the flag, so the next normal open
        // shows it. The dialog is built with threshold 4.0 and session 2, and its form text goes
        // to sendFeedbackEmail.
        if (deepLink == false) {
            if ("ru_synodal_1876" != "pt_ra_paid_bemobi") {

                RatingDialog.Builder(requireActivity())
                    .threshold(4.0f)
                    .session(2)
                    .onFormSubmit { feedback ->
                        sendFeedbackEmail(
                            feedback
                        )
                    }
                    .build()
                    .show()

            }
        } else {
            prefsEditor!!.putBoolean("deep_link", false)
            prefsEditor!!.apply()
            backupManager!!.dataChanged()
        }

        mainView.findViewById<ImageButton>(R.id.selectbarbtn)
            .setOnClickListener { onSelectBarClick(this, it) }

        // The chapter load starts last, once everything it reads is in place; the view is returned
        // while the load runs.
        BackgroundLoadTask().execute()

        return mainView
    }

    /**
     * Renew action of the lapsed-purchase snackbars in checkSubscription.
     */
    inner class ApostolicaClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val intent = Intent(view.context, SubApostolicaActivity::class.java)
            view.context.startActivity(intent)
        }
    }

// This file holds part of the MainNewFragment class: menu and permission handling,
// lifecycle callbacks, ad and billing cleanup, and the audio playback sync logic.
// The members below are declared in other parts of the class and are used here:
//   fun getGridSpanCount(): Int
//   fun showVerseView(text: String)
//   fun onBackKeyPressed(fragment: MainNewFragment, view: View, keyCode: Int, event: KeyEvent): Boolean
//   fun advanceAfterAudioDownload()
//   fun playAudio(enabled: Boolean)
//   fun refreshVerses()
//   fun updateAudioProgress(fragment: MainNewFragment, timesa: Array<String>, position: Int)
//   fun runVerseTimeUpdate(fragment: MainNewFragment, timeverses: String)
//   class PositionScroller(duration: Int, context: Context?)

    /*
     * Fragment that displays Bible content and toolbar overflow options.
     */

    private lateinit var hscrollcores: LinearLayout
    lateinit var modeMenuItem: MenuItem
    private var isLoadingAudio = false
    private var rootContainer: ViewGroup? = null
    /**
     * Billing connection created in checkSubscription; it stays unset until that runs.
     */
    lateinit var mServiceConn: ServiceConnection

    /**
     * Releases what the fragment holds: the banner, the open database helpers and the two service
     * bindings.
     */
    override fun onDestroy() {
        if (::adView.isInitialized) {
            adView.destroy()
        }
        if (bibleDb != null) {
            bibleDb!!.close()
        }
        if (notesDb != null) {
            notesDb!!.close()
        }
        if (audioBound) {
            activity?.unbindService(audioConnection)
            audioBound = false
        }
        if (billingService != null) {
            activity?.unbindService(mServiceConn)
        }
        Log.v(logTag2, "Entrei e Destroy o app")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The search item may show an interstitial first, the audio item calls playAudio(true),
        // the font item waits for a result that recreates the host, and the clear item drops the
        // selection.
        return when (item.itemId) {
            R.id.changeVer -> {
                try {
                    val params = Bundle()
                    params.putString("content_type", "main")
                    params.putString("versionsid", versionId)
                    analytics!!.logEvent("changeSplit", params)
                } catch (e: Exception) {}
                val intent = Intent(activity, LangSplitDialogActivity::class.java)
                startActivity(intent)
                true
            }

            R.id.imagebusca -> {
                selectedItemId = R.id.imagebusca
                // Unless ads were bought, a random share of searches shows an interstitial first
                if (adsDisabled) {
                    openSearchIfSelected()
                } else {
                    // nextInt(10) + 1 gives 1..10, so with chance 3 the ad shows for 1, 2 or 3,
                    // three searches in ten.
                    val number = Random().nextInt(10) + 1
                    if (number <= chance) {
                        showInterstitial()
                    } else {
                        openSearchIfSelected()
                    }
                }
                true
            }

            R.id.imageaudio -> {
                playAudio(true)
                true
            }

            R.id.changeFont -> {
                try {
                    val params = Bundle()
                    params.putString("content_type", "main")
                    params.putString("versionsid", versionId)
                    analytics!!.logEvent("changeFont", params)
                } catch (e: Exception) {}
                val intent = Intent(activity, FontMainActivity::class.java)
                startActivityForResult(intent, FontMainActivity.REQUEST_FONT)
                true
            }

            R.id.imageclear -> {
                refreshVerses()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
    /**
     * Helper for non-apostolic versions. BackgroundLoadTask makes a new one on each load, and
     * onDestroy closes it.
     */
    var bibleDb: BibleDatabaseHelper? = null
    /**
     * Apostolic-version database helper, otherwise handled like bibleDb.
     */
    var notesDb: ApostolicaDatabaseHelper? = null
    /**
     * Per-row NIV text with footnote content replaced by the note marker; shown while the verse is
     * not selected.
     */
    private lateinit var notifications: Array<String?>
    lateinit var keys: Array<String?>

    /**
     * Saves the top visible verse as "ver" once the chapter has loaded (dataVersion 0): a first
     * visible row of 4 saves verse 5, clamped to 1..verseCount. A verse just set by a push is kept
     * once instead, and hasVerseExtra is then cleared.
     */
    override fun onPause() {
        super.onPause()
        Log.v(logTag2, "Entrei final Pause")
        if (::adView.isInitialized) {
            adView.pause()
        }
        try {
            if (dataVersion == 0) {
                fontIndex = getGridSpanCount() + 1
                if (fontIndex > verseCount) fontIndex = verseCount
                if (fontIndex < 1) fontIndex = 1
                if (!hasVerseExtra) {
                    prefsEditor!!.putInt("ver", fontIndex)
                    prefsEditor!!.commit()
                } else {
                    hasVerseExtra = false
                }
            }
        } catch (e: Exception) {}
    }

    /**
     * Only the storage request is handled here. A single granted result retries playAudio(true);
     * anything else shows the not-granted snackbar.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            Log.i(logTag2, "Entrei no onRequestPermissionsResult. $requestCode")
            if (requestCode == REQUEST_STORAGE_PERMISSION) {
                Log.i(logTag2, "Received response for Storage permission request.")
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(logTag2, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.mainCoordinator), R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show()
                    playAudio(true)
                } else {
                    Log.i(logTag2, "Storage permission was NOT granted.")
                    Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.mainCoordinator), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show()
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } catch (e: Exception) {}
    }
    private var adDisplayActive = false

    /**
     * Installs the back-key listener on the focused root view, because key events reach only the
     * focused view. If ads were bought meanwhile, the banner is emptied; otherwise it resumes.
     */
    override fun onResume() {
        super.onResume()
        Log.v("Media", "Entrei final Resume")
        requireView().isFocusableInTouchMode = true
        requireView().requestFocus()
        requireView().setOnKeyListener { v, keyCode, event ->
            onBackKeyPressed(this, v, keyCode, event)
        }
        Log.v(logTag2, "RESUME")
        currentTab = 1

        try {
            if (::adView.isInitialized) {
                adsDisabled = prefs?.getBoolean("compra_noads", false) ?: false
                if (adsDisabled) {
                    adView.removeAllViews()
                } else {
                    adView.resume()
                }
            }
        } catch (e: Exception) {}
    }

    /**
     * Reads the position again so a change written while stopped is seen, then binds the audio
     * service.
     */
    override fun onStart() {
        super.onStart()
        Log.v(logTag2, "START")
        bookAbbrev = prefs!!.getString("livro", "01O")
        chapter = prefs!!.getInt("cap", 1)
        fontIndex = prefs!!.getInt("ver", 1)
        isLoadingAudio = prefs!!.getBoolean("split", false)

        try {
            val audioIntent = Intent(activity, AudioPlaybackService::class.java)
            // Binding happens on every start. isAudioBound only becomes true when the service
            // connects, so audioService must not be used before then.
            requireActivity().bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {}
    }
    /**
     * Polls once a second until the service plays, then opens the player. Calls 1 to 11 repost and
     * raise the count to 11, and call 12 sees 11 > 10 and opens the player anyway, so the wait
     * lasts about eleven seconds at most.
     */
    fun waitForPlaybackStart(timeverses: String) {
        Log.v("Media", "Inicei o Progresas: " + audioService.isPlaying())
        if (audioService.isPlaying() || playbackWaitCount > 10) {
            playbackWaitCount = 0
            showVerseView(timeverses)
        } else {
            handler.postDelayed(Runnable { runVerseTimeUpdate(this, timeverses) }, 1000L).also {
                playbackWaitCount++
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Log.v(logTag2, "Entrei final Stop")
        Log.v(logTag2, "STOP")
    }

    /**
     * Used by scheduleChapterUpdate: scrolls the list to a row with a PositionScroller of the
     * given duration in ms.
     */
    fun RecyclerView.smoothScrollTo(position: Int, duraction: Int) {
        val scroller = PositionScroller(duraction, this.context)
        scroller.targetPosition = position
        layoutManager?.startSmoothScroll(scroller)
    }

    /**
     * Labels match exact float values only, so any other speed, such as 1.1, shows "1.00x".
     */
    fun formatSpeedLabel(speed: Float): String = when (speed) {
        1.0f -> "1.00x"
        0.75f -> "0.75x"
        0.9f -> "0.90x"
        1.25f -> "1.25x"
        1.5f -> "1.50x"
        else -> "1.00x"
    }
    lateinit var fabFavorite: FloatingActionButton
    lateinit var fabAudio: FloatingActionButton
    lateinit var fabOptions: FloatingActionButton
    // Called repeatedly every 50 ms while the audio plays, to follow the verse being read
    fun syncAudioPlayback(timesa: Array<String>) {
        val position = try {
            getAudioService().getCurrentPosition()
        } catch (e: Exception) {
            return
        }
        // Position and duration come in milliseconds and are compared in seconds: 12345 ms becomes
        // 12.345 s. If the service call throws, including while audioService is not yet set, the
        // method returns without reposting, so the 50 ms loop stops.
        val audiocorrentint = position.toDouble() * 0.001
        val duration = try {
            audioService.getDuration()
        } catch (e: Exception) {
            return
        }
        val audioduracaoint = duration.toDouble() * 0.001
        try {
            // While the position is before the end and the player plays, the next tick is posted.
            // A stop more than 0.6 s before the end counts as a pause and clears the selection; a
            // stop within the last 0.6 s, or reaching the end, moves on through
            // advanceAfterAudioDownload. With a 300 s track, stopping at 299.5 s moves on and
            // stopping at 120 s is a pause.
            if (audiocorrentint < audioduracaoint) {
                if (getAudioService().isPlaying()) {
                    var timevalue: Runnable? = null
                    timevalue = Runnable {
                        updateAudioProgress(this, timesa, position)
                    }
                    if (timesa.size >= 1 && timesa[0] !== "naotem") {
                        syncVerseHighlight(timesa, position)
                    }
                    handler.postDelayed(timevalue, 50L)
                } else {
                    Log.v("Media 1", "$audiocorrentint - $audioduracaoint")
                    if (audiocorrentint < audioduracaoint - 0.6) {
                        Log.v("Media Pause", "Pause")
                        getAudioService().pause()
                        refreshVerses()
                    } else {
                        Log.v("Media Play", "Play")
                        advanceAfterAudioDownload()
                    }
                }
            } else {
                Log.v("Media", "Entrei final ")
                advanceAfterAudioDownload()
            }
        } catch (e: Exception) {}
    }

    private var hasCopyright = false
    /**
     * Per-row NIV text with the footnotes shown inline in braces; shown while the verse is
     * selected.
     */
    private lateinit var notes: Array<String?>
    /**
     * Per-row count of NIV footnote tags. It stays null for other versions, so it is only read
     * under an NIV check.
     */
    private lateinit var noteCounts: Array<Int?>
    private var musicBound = false
    private var audioSubtitle = 0
    /**
     * True when the database has a "titulos" table; rows then take their titles from that table
     * instead of recentItems.
     */
    private var premium: Boolean? = null
    /**
     * Title entries from BibleLinkBuilder, read only for the versions listed in doInBackground and
     * only when no titulos table exists.
     */
    private var recentItems: List<String>? = null

    /** Opens the chapter in the database and builds the verse list items. */
    @SuppressLint("StaticFieldLeak")
    inner class BackgroundLoadTask : AsyncTask<Void, Void, String>() {
        /**
         * Runs on a worker thread. It copies fields into locals, opens the database, queries the
         * chapter and the chapter counts, allocates the per-row arrays, then builds one item per
         * verse plus the trailing rows. Items are appended to the adapter's list from this thread,
         * and onPostExecute notifies the adapter.
         */
        protected override fun doInBackground(
            vararg params: Void?,
        ): String? {
            Log.v(logTag, "CarregaBanco doInBackground")
            // The version being loaded (pref "versaob", read in onCreateView); "language" below.
            val language: String? = versionId
            // The rest of what this load reads, under the loader's own names: the book, the list it fills, the prefs,
            // the colour mode, red letters (pref jesus_red), the text size and the read keys.
            val bookId = bookAbbrev
            val verseItems = verses
            val preferences = prefs
            val mode = displayMode
            val wordsInRed = redLetters
            val textSize = fontSize
            val readKey = readkey
            val readTotalKey = readtotalkey
            val readChapter = chapterRead

            try {
                Log.v(logTag, "onCreateView 1 Antes DB")

                // The apostolic text has its own helper, and a failed create or open there is
                // ignored. The other helper turns an IOException on create into an Error, which
                // the Exception catches below do not take.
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
                            throw Error("Unable to create database")
                        }
                        try {
                            bibleDb!!.openDataBase()
                        } catch (sqle: SQLException) {
                            // SQLException is a RuntimeException, so the outer catch swallows it.
                            // The later block then fails on a null firstCursor and is swallowed
                            // too, which leaves verses unchanged.
                            throw sqle
                        }
                    }
                }
                // versionId is refreshed from preferences here, but the queries use the local
                // language captured above.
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
                    val c =
                        db.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto"),
                            "livro = ? group by capitulo",
                            arrayOf(ResourceUtils.bookCodeFromNumber(bookIndex2!! - 1).toString()),
                            null, null, null
                        )
                    // This counts the chapters of the book before the current one (index
                    // bookIndex2 - 1): going back from chapter 1 lands on its last chapter.
                    savedChapter = c.count
                    val cv = db.query(
                        "bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = ? group by capitulo", arrayOf(bookId.toString()), null, null, null
                    )
                    // This holds the chapter count of the current bookAbbrev, not a verse count.
                    chapterSel = cv.count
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
                    // Any row returned means the table exists; the cursor is closed on both paths.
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
                        // Versions whose titles come from BibleLinkBuilder, matched by exact name
                        // or by substring; other versions get no titles.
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
                    // Closes the database again and rethrows, and the outer catch swallows the
                    // error.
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
                // fontIndex is kept within 1..count. For example, verse 40 in a 31-verse chapter
                // resets to 1. An empty chapter (count 0) always resets it to 1.
                if (fontIndex < 1 || fontIndex > firstCursor!!.count) {
                    fontIndex = 1
                }
                // All per-row arrays share the cursor's count, so a row index means the same verse
                // in each of them.
                notes = arrayOfNulls(firstCursor!!.count)
                keys = arrayOfNulls(firstCursor!!.count)
                radif = IntArray(firstCursor!!.count)
                noteCounts = arrayOfNulls(firstCursor!!.count)
                notifications = arrayOfNulls(firstCursor!!.count)
                loadNotesFromFile()
            } catch (e: Exception) {
            }

            try {
                // NIV marks its footnotes with <n>; count them per verse
                if (language!!.contentEquals("niv")) {
                    for (i in 0 until firstCursor!!.count) {
                        firstCursor!!.moveToPosition(i)
                        val txt = firstCursor!!.getString(3)
                        // "a<n>x</n>b<n>y</n>" splits into three parts on <n>, giving 2 footnotes.
                        val noteCount: Int = "<n>".toRegex().split(txt, 0).toTypedArray().size - 1
                        noteCounts[i] = noteCount
                    }
                }
                val charNewNote = "&#128172;"
                val count = firstCursor!!.count
                // One item per verse. A failure on any row returns at once, keeping the rows built
                // so far and adding no trailing rows.
                for (i in 0 until count) {
                    try {
                        radif[i] = 0
                        firstCursor!!.moveToPosition(i)
                        val copyVerseItems = VerseItem()
                        copyVerseItems.versiculo = firstCursor!!.getString(2)
                        copyVerseItems.texto = firstCursor!!.getString(3)
                        copyVerseItems.textoHTML = HtmlCompat.fromHtml(copyVerseItems.texto, 0)
                        copyVerseItems.tyfontes = typefaces[typefaceIndex]
                        copyVerseItems.modo = mode
                        // Every audio bar starts hidden but keeps its space (4 is View.INVISIBLE).
                        copyVerseItems.audiobar = 4
                        copyVerseItems.fonte = textSize
                        copyVerseItems.cap = chapter
                        copyVerseItems.livro = bookId
                        copyVerseItems.linguaBan = language
                        // visibilidade 0 is View.VISIBLE; empty NTLH and msgpt verses are switched
                        // to GONE below.
                        copyVerseItems.visibilidade = 0

                        // Only the first apostolica item carries hasPersonagem, hasEstudo, permission
                        // and apostolicaRow.
                        if (language!!.contentEquals("apostolica") && i == 0) {
                            copyVerseItems.personagens = hasPersonagem
                            copyVerseItems.estudos = hasEstudo
                            copyVerseItems.ofertas = hasOferta
                            copyVerseItems.tup = apostolicaRow
                        }
                        // The saved-colour key uses the verse column, for example "cores_0_3_5"
                        // for book index 0, chapter 3, verse 5.
                        copyVerseItems.cores =
                            preferences!!.getString(
                                "cores_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + firstCursor!!.getString(
                                    2
                                ), ""
                            )
                        copyVerseItems.anotacoes =
                            preferences!!.getString(
                                "anotacoes_" + ResourceUtils.getBookIndex(bookAbbrev) + "_" + chapter + "_" + firstCursor!!.getString(
                                    2
                                ), ""
                            )

                        if (language!!.contentEquals("niv")) {
                            val noteCount: Int =
                                "<n>".toRegex().split(firstCursor!!.getString(3), 0).toTypedArray().size - 1
                            noteCounts[i] = noteCount
                            copyVerseItems.notc = noteCounts[i]
                            // notes[i] shows the footnote inline as "<b>{ ... }</b>".
                            // notifications[i] below replaces the footnote content with the marker
                            // entity and keeps the tags.
                            notes[i] =
                                "&nbsp&nbsp&nbsp&nbsp<small><b>" + firstCursor!!.getString(2).toString() + "</b></small> " +
                                        "</n>".toRegex().replace(
                                            "<n>".toRegex().replace(
                                                firstCursor!!.getString(3)
                                                    .replace("\uFFFD", "à")
                                                    .replace("{~}", ""), "<b>{ "
                                            ), " }</b>"
                                        )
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

                        // NIV verses with footnotes start collapsed, using the notifications text;
                        // NIV verses without footnotes fall through to the plain branch.
                        if (language!!.contentEquals("niv") &&
                            noteCounts[i]!! > 0
                        ) {
                            copyVerseItems.noti = notifications[i]
                            copyVerseItems.notiHTML = HtmlCompat.fromHtml(copyVerseItems.noti, 0)
                        } else if (language!!.contentEquals("apostolica")) {
                            var callpers = ""
                            // A verse with an apostolic note gets the note marker appended to its
                            // text.
                            if (bookList[i] != null) {
                                callpers = charNewNote
                            }
                            val cu = "<J>"
                            val cu2 = "</J>"
                            val cu3 = "<font color=\"#901f32\">"
                            val cu4 = "</font>"
                            var noti = "&nbsp&nbsp&nbsp&nbsp<small><b>" + copyVerseItems.rver.toString() + "</b></small> " + "(?<=<n>).*?(?=</n>)".toRegex()
                                .replace(
                                    firstCursor!!.getString(3).replace(
                                        "\uFFFD", "à"
                                    ).replace("{~}", ""), ""
                                ) + callpers
                            // words of Jesus in red
                            if (wordsInRed!!) {
                                noti = noti.replace(cu, cu3).replace(cu2, cu4)
                            }
                            copyVerseItems.noti = noti
                            copyVerseItems.notiHTML = HtmlCompat.fromHtml(noti, 0)
                        } else {
                            // Footnote content between <n> and </n> is dropped, so plain verses
                            // show no note text.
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
                            if (wordsInRed!!) {
                                noti = noti.replace(cu, cu3).replace(cu2, cu4)
                            }
                            if (language!!.contentEquals("ntlh") || language!!.contentEquals("msgpt")) {
                                // For these versions, line breaks in the text are kept as <br />.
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
                        // optionalIndex 0 (pref "rtitulos") turns titles on; any other value
                        // leaves titulo empty.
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
                                            // Entries are matched by verse number; when several
                                            // match the same verse, the last one wins.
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
                                        // Same matching against the titulos rows: "\sc" is removed
                                        // from the title, and a non-empty textoadd column is added
                                        // under it.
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
                        copyVerseItems.getBookmarkBack = ResourceUtils.getBookmarkColor(copyVerseItems.cores, context)
                        copyVerseItems.getTextColor = ResourceUtils.getTextColor(
                            copyVerseItems.cores,
                            context,
                            mode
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
                        val menuitem12w = mFirebaseRemoteConfig.getString("nvttext")
                        if (menuitem12w.isNotEmpty()) {
                            textVersao = mFirebaseRemoteConfig.getString("nvttext")
                        }
                        val menuitem12wlink = mFirebaseRemoteConfig.getString("nvtlink")
                        if (menuitem12wlink.isNotEmpty()) {
                            textVersaoLink = mFirebaseRemoteConfig.getString("nvtlink")
                        }
                        // The remote value nvtTextSize becomes the row's font size; when unset,
                        // the library returns 0.
                        val getNvtTextSize = mFirebaseRemoteConfig.getLong("nvtTextSize")
                        val textViewVersao = VerseItem()
                        textViewVersao.read = false
                        textViewVersao.audiocopy = false
                        textViewVersao.copyright = false
                        textViewVersao.texto = textVersao
                        textViewVersao.textoHTML = HtmlCompat.fromHtml(textVersao, 0)
                        textViewVersao.fonte = getNvtTextSize.toFloat()
                        textViewVersao.titulo = textVersao
                        textViewVersao.readkey = textVersaoLink
                        textViewVersao.nvt = true
                        textViewVersao.publicidade = false
                        verseItems!!.add(textViewVersao)
                    }

                    /**
                     * Ad banner item
                     */
                    if (!adsDisabled && isInFullscreen()) {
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


        /**
         * Back on the main thread: verseCount is taken from the cursor before it closes, the list
         * is refreshed, audio starts if the arguments ask for it, the saved verse is scrolled to
         * once, and push extras are handled last.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                // the chapter getter is evaluated here; its value is not used
                this@MainNewFragment.chapter
                if (this@MainNewFragment.firstCursor != null) {
                    val firstCursor = this@MainNewFragment.firstCursor
                    verseCount = firstCursor!!.count
                    this@MainNewFragment.firstCursor!!.close()
                } else {
                    // Without a cursor, for example after a failed open, the screen shows no verse
                    // rows and every verse loop is skipped.
                    verseCount = 0
                }

                if(secondCursor != null){
                    secondCursor!!.close()
                }

                val verseAdapter = adapter

                verseAdapter!!.notifyDataSetChanged()
                val bundle = this@MainNewFragment.arguments
                if (bundle != null) {
                    Log.v("Media", "Entrei final 5")
                    // "audiodownload" is removed after use, so coming back to this screen does not
                    // start the audio again.
                    if (bundle.getBoolean("audiodownload", false)) {
                        bundle.remove("audiodownload")
                        this@MainNewFragment.playAudio(false)

                    }
                }
            } catch (unused: Exception) {
            }

            Log.v(logTag, "VER 1 " + this@MainNewFragment.fontIndex)
            try {
                // Scrolls only on the first load after a chapter move, and only when the verse is
                // in range. Setting dataVersion to 0 afterwards lets onPause save the position.
                if (dataVersion == 1 && fontIndex > 0 && fontIndex <= this@MainNewFragment.verseCount) {
                    val counter = Ref.IntRef()
                    Log.v(logTag, "VER 2 " + this@MainNewFragment.fontIndex)

                    // doAsync runs scheduleChapterUpdate off the main thread, but it only posts to
                    // the main-looper handler, so the scroll itself runs on the main thread.
                    doAsync {
                        this@MainNewFragment.scheduleChapterUpdate(counter)
                    }
                }
                this@MainNewFragment.dataVersion = 0
            } catch (unused2: Exception) {
            }
            progressBar.setVisibility(View.GONE)
            handlePushIntent()
        }

        /**
         * Shows the spinner and empties the list before the worker refills it.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressBar.setVisibility(View.VISIBLE)
            Log.v(logTag, "CarregaBanco onPreExecute")
            this@MainNewFragment.verses!!.clear()


        }
    }



    /**
     * Downloads the chapter mp3 to the path that startAudioPlayback reads, showing a cancelable
     * progress dialog. onPostExecute tries playback whether or not the download worked.
     */
    inner class AudioDownloadTask : AsyncTask<String, kotlin.String, kotlin.String?>() {

        private var DIALOG = 0
        private var progressDialog: ProgressDialog? = null
        /**
         * Set when the server reports fewer than 1000 bytes or an unknown length (-1); nothing is
         * written in that case.
         */
        private var tooSmall = false

        public override fun doInBackground(vararg params: String): String? {
            var count = 0
            try {
                val url = URL(params[0])
                val connection: URLConnection = url.openConnection()
                connection.connect()
                val lengthOfFile = connection.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $lengthOfFile")
                if (lengthOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if $lengthOfFile")

                    val inputStream: InputStream = url.openStream()
                    val bufferedInputStream = BufferedInputStream(inputStream)
                    val absolutePath = requireActivity().getExternalFilesDir(null)!!.path + "/" + requireActivity().packageName + "/" + versionId + "/mp3/"

                    // Creates the version's mp3 folder under the external files dir; mkdirs does
                    // nothing when it already exists.
                    File(absolutePath).mkdirs()
                    val mp3file = requireActivity().getExternalFilesDir(null)!!.path + "/" + requireActivity().packageName + "/" + versionId + "/mp3/" + bookAbbrev+"_" + chapter+".mp3"
                    val fileOutputStream = FileOutputStream(mp3file)
                    val bArr = ByteArray(1024)
                    var total: Long = 0
                    // Reads 1 KB blocks until read returns -1. Progress is a percent of the
                    // reported length: 250000 of 1000000 bytes gives 25.
                    while ({ count = bufferedInputStream.read(bArr); count }() != -1) {
                        total += count.toLong()
                        publishProgress(((100 * total) / lengthOfFile).toInt().toString())
                        fileOutputStream.write(bArr, 0, count)
                    }
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    bufferedInputStream.close()
                } else {
                    tooSmall = true
                }
            } catch (e: Exception) {
            }
            // The result is always null, and onPostExecute does not use it.
            return null
        }

        /**
         * Dismisses the progress dialog if the task itself is cancelled.
         */
        public override fun onCancelled(result: kotlin.String?) {
            try {
                progressDialog!!.dismiss()
            } catch (unused: java.lang.Exception) {
            }
        }

        public override fun onPostExecute(result: kotlin.String?) {
            try {
                progressDialog!!.dismiss()

            } catch (unused: Exception) {
            }
            // startAudioPlayback shows the error dialog if the file is still missing.
            showAudioPromo()
            startAudioPlayback()
        }

        protected override fun onProgressUpdate(vararg progress: kotlin.String) {
            Log.d("ANDRO_ASYNC", progress[0])

            try {
                progressDialog!!.setProgress(progress[0].toInt())
            } catch (unused: java.lang.Exception) {
            }
        }

        /**
         * FLAG_KEEP_SCREEN_ON on the dialog window keeps the screen awake while the download
         * shows.
         */
        public override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(activity)

            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)

            val window = progressDialog!!.window
            window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            progressDialog!!.setMessage(this@MainNewFragment.getString(R.string.download))
            this.DIALOG = 0
            if (progressDialog != null) {
                progressDialog!!.show()
            }

            progressDialog!!.setOnCancelListener { dialog -> onDialogCancel(dialog) }
        }

        private fun onDialogCancel(dialog: DialogInterface) {
        }

    }

    /**
     * Posts the selected text as a link share, with a progress dialog shown around it.
     */
    inner class ShareTask : AsyncTask<String, String, String>() {

        private var progressDialog: ProgressDialog? = null

        public override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(this@MainNewFragment.getString(R.string.share_dialog))
            progressDialog!!.setIndeterminate(false)
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }

        public override fun doInBackground(vararg params: String): String? {
            // The link carries dataSource + 1, for example verse segment 5 when dataSource is 4.
            val number = dataSource!! + 1
            val link = ShareLinkContent
                .Builder()
                .setContentUrl(Uri.parse("https://scripture-share.example/app/" + versionId + "/"+ bookAbbrev + "/"+chapter+ "/"+number.toString()))
                .setQuote(params[0])
                .build()
            shareDialog.show(link)
            return "Done!"
        }

        /**
         * Dismisses the progress dialog once doInBackground has returned.
         */
        public override fun onPostExecute(string: String) {
            super.onPostExecute(string)
            progressDialog!!.dismiss()
        }
    }
}
