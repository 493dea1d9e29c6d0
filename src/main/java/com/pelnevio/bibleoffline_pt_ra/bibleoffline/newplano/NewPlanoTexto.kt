package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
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
import android.content.res.ColorStateList
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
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
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.android.vending.billing.IInAppBillingService
import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.youtube.player.YouTubeIntents
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.resources.BibleLinkBuilder
import com.pelnevio.bibleoffline_pt_ra.android.resources.BookVideos
import com.pelnevio.bibleoffline_pt_ra.android.resources.ColorButton
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareOptionsAdapter
import com.pelnevio.bibleoffline_pt_ra.android.resources.VerseItem
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.ApostolicaDatabaseHelper
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.BibleDatabaseHelper
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.ColorAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.ItemClickHelper
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONArray

class NewPlanoTexto : AppCompatActivity() {

    /**
     * Each helper here takes the activity as a parameter. The click lambdas in onCreate, the audio
     * runnables and the item click listener reach the private instance methods through them.
     */
    companion object {
        private const val optionsTag = "Options"
        private const val TAG = "MyActivity"
        private const val TAG2 = "TEXT_FRAGMENT"
        private val DEFAULT_BOOK = 0
        val BOOK_INDEX = 0

        /**
         * Zero serves as three request codes: the storage permission request, the colour screen
         * started with getBookIndex(), and the note editor started with DEFAULT_BOOK.
         * REQUEST_EXTERNAL_STORAGE and DEFAULT_BOOK are also zero, so onRequestPermissionsResult
         * recognises the permission answer, and onActivityResult sends both the colour result and
         * the note result into the same reload branch. Changing only one of these values splits
         * those paths.
         */
        private val requestCode = 0
        private val REQUEST_EXTERNAL_STORAGE = 0
        private val audioKey = "audioKey"
        private val REQUEST_READ_PHONE_STATE = 1

        /**
         * Returns requestCode, which is zero; it is the request code passed when the colour screen
         * is launched, and it does not look at the current book.
         */
        fun getBookIndex(): Int {
            return requestCode
        }

        /**
         * Bound to the share option of the verse options bar, so it shares the selected verses
         * through the picker dialog. The one-parameter onPlayClick further down, which plays the
         * chapter video, is a different overload.
         */
        private fun onPlayClick(texto: NewPlanoTexto, view: View) {
            texto.shareSelectedVerses()
        }

        private fun onCopyClick(texto: NewPlanoTexto, view: View) {
            texto.copyVerses()
        }

        private fun onBookmarkClick(texto: NewPlanoTexto, view: View) {
            texto.addBookmarks()
        }

        /**
         * Moves playback back to the start of the chapter through restartPlayer.
         */
        private fun onRestartClick(texto: NewPlanoTexto, view: View) {
            texto.restartPlayer()
        }

        /**
         * Same sharing path with asImage set to true, which sends the selection straight to
         * ShareImageActivity without showing the picker.
         */
        private fun onPauseClick(texto: NewPlanoTexto, view: View) {
            texto.shareSelectedVerses(true)
        }

        private fun onNextClick(texto: NewPlanoTexto, view: View) {
            texto.goToNextVerse()
        }

        private fun onPreviousClick(texto: NewPlanoTexto, view: View) {
            texto.goToPreviousVerse()
        }

        /**
         * Positive button of showBuyDialog; it opens the subscription screen without waiting for a
         * result.
         */
        private fun onSubscribeClick(texto: NewPlanoTexto, dialog: DialogInterface, which: Int) {
            val intent = Intent(texto, SubApostolicaActivity::class.java)
            texto.startActivity(intent)
        }

        /**
         * Target of the runnable that waitForPlayback posts while the service is not yet playing,
         * so each retry comes back into waitForPlayback with the same timing string.
         */
        fun setTimeVersesStatic(mContext: NewPlanoTexto, totaltime: String) {
            mContext.waitForPlayback(totaltime)
        }

        /**
         * Runs on the main thread from the runnable posted by trackAudioPosition. It calls
         * trackAudioPosition first, which posts the next runnable, and only then moves the seek
         * bar and the clock, so each tick schedules the one after it. progress is the position
         * captured when the runnable was built, 50 ms earlier. Example: 83500 ms gives 1 minute
         * and 83 - 60 = 23 seconds, shown as "01:23".
         */
        fun updateAudioProgress(mContext: NewPlanoTexto, times: Array<String>, progress: Int) {
            /**
             * 1. Update tempo (total da música)
             * 2. Update progresso (corrente da música)
             */
            mContext.trackAudioPosition(times)

             mContext.findViewById<SeekBar>(R.id.player_seekbar).progress = progress
             // Seconds are the total seconds minus the whole minutes. Locale.ENGLISH keeps ASCII
             // digits whatever the device language.
             mContext.findViewById<TextView>(R.id.audioCurrentTime).text = String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(progress.toLong()),
                TimeUnit.MILLISECONDS.toSeconds(progress.toLong()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress.toLong()))
            )
        }

        // Entry points for NewPlanoTextoItemClickListener, which holds the activity.
        fun getContext(texto: NewPlanoTexto): Context = texto

        /**
         * Used by the swipe gestures that setUpAdapter registers on the verse list.
         */
        fun goToNextVerseStatic(texto: NewPlanoTexto) {
            texto.goToNextVerse()
        }

        fun goToPreviousVerseStatic(texto: NewPlanoTexto) {
            texto.goToPreviousVerse()
        }

        // Scrolls the verse list back to its first row.
        private fun onTopClick(texto: NewPlanoTexto, view: View) {
            // Bound to the buttonTopo button in onCreate.
            texto.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
    }

    //===== Defaults
    private var version = "acf"
    /**
     * Book code and chapter start from settings in onCreate and are then replaced by the current
     * plan item. After onCreate they describe the passage on screen and feed every preference key,
     * audio path and share link.
     */
    private var bookCode = "01O"
    private var chapter = 1
    /**
     * One-based verse range of the plan item. Rows with index from audioStart - 1 up to audioEnd -
     * 1 get their audiobar visible; for audioStart 3 and audioEnd 5 that is rows 2, 3 and 4.
     */
    private var audioStart = 1
    private var audioEnd = 1
    /**
     * Position of the current item in the day's item list, read from EXTRA_TAB_VER. It indexes the
     * plan arrays and audioItems, and it is passed on, moved by one, when the next or previous
     * item opens. On item 0 the previous button is hidden.
     */
    private var audioMode: Int = 0
    /**
     * Day index read from EXTRA_TAB. It selects the day's entry in a resource plan and is part of
     * the per-item progress key.
     */
    private var chapterIndex: Int = 0
    /**
     * Number of items in the day, from the size of audioItems or of the split resource entry. It
     * sizes the four plan arrays and bounds goToNextVerse.
     */
    private var totalItems: Int = 0
    /**
     * Value of EXTRA_TAB_TOTAL, passed on unchanged from item to item; goToNextVerse turns it into
     * the index of the plan's last day.
     */
    private var chapterIndex3: Int = 0
    /**
     * Number of verse rows in the chapter, set in onPostExecute from the cursor count. Every loop
     * over verseStates is bounded by it, so until the first load ends it is 0 and the selection
     * actions find nothing to do.
     */
    private var verseCount: Int = 0
    private var bookKey: String? = null
    private var markerCount = 0
    private var fontType = 0
    private var modo: Int? = null
    private var fonte: Float? = null
    private var rtitulos: Int? = null
    private var jesusRed: Boolean? = null
    private var apoPurchased: Boolean? = null
    private var adsRemoved = false
    private var nivBought: Boolean? = null
    private var playbackSpeed: Float? = null
    /**
     * Index of the first selected verse row, set by shareSelectedVerses. ShareFacebookTask adds
     * one to it to get the verse number in the link.
     */
    var selectedVerse: Int? = null
    /**
     * One-based verse to scroll to after a reload, read from the "veredit" result extra with 1 as
     * default.
     */
    private var targetVerse: Int = 1
    /**
     * onActivityResult sets it to 1 to ask onPostExecute to scroll to targetVerse. onPostExecute
     * resets it to 0 so that later reloads do not scroll.
     */
    var highlightColor: Int? = null
    /**
     * Counts waitForPlayback retries. A retry is posted while the count is 0 through 10, so up to
     * eleven one-second retries run before the player panel is built anyway. The count goes back
     * to 0 at that point.
     */
    private var audioRetryCount: Int = 0
    var marker: Int? = null
    /**
     * Set by audioServiceConnection. onDestroy unbinds only when it is true, because unbinding a
     * connection that is not bound throws.
     */
    private var mServiceBound = false
    var newReload: Boolean = false
    private var pageTitle = ""
    private var firstLoad = false
    private var audioReady = false
    private var autoPlay = false
    private var adLoaded = false
    private var audioVisible = false
    private var playing = false
    private var premium: Boolean? = null
    private var bookIndex = 0
    private var categoryName: String? = null
    private var isSaved: Boolean? = null
    private var bibleVersion: String? = null
    private var book: String? = null
    private var livroName          : String?  = null
    private lateinit var verseToken: String
    private var coresText: String? = null
    /**
     * YouTube video id for the chapter, read from remote config in onCreate. updateControls shows
     * the video button only when the id has more than one character.
     */
    private var videoId             = ""
    /**
     * playAudio replaces this with the base URL from ResourceUtils before any download, so the
     * starting value is not what downloads use.
     */
    private var audioBasePath      = "https://audio-cdn.example/audio/"
    private var deepLink: Boolean? = null
    private var hasCustomColors: Boolean? = null
    private val mainTag            = "maintag"
    private var statusFlag = false
    private var audioEnabled: Boolean? = null
    private var backgroundColor: Int? = null
    private var fullScreenMode: Int? = null
    private var adSizeWidth: Float? = null
    private var keepScreenOn       : Int?  = null
    private var highlightedVerse   : Int?  = null
    private var backgroundImage    : Int?  = null
    private var selectionEnd       : Int?  = null
    private var paragraphCount     : Int? = null
    private var chapterShown       : Int?  = null
    private var verseNum2          : Int?  = null
    private var initializationFlag : Boolean? = null
    private var isPlaying          = false
    private var readMarked         = false
    private var chapterIndexCarregado: Int = 0
    private var selectionStart: Int = 0
    private var endPoint: Int = 0
    private var workPoint: Int = 0
    private var shouldAnimate: Boolean = false
    var accentColor: Int = 0
    private var lang: String? = null
    lateinit var cantorId: String
    private var power: Int? = null
    private var clickCount: Int? = null
    private var scrollCount: Int? = null
    private var selectedText: String? = null
    private var full: Int? = null
    private var lastPosition: Int? = null
    private var firstPosition: Int? = null
    private var livroNumero: Int? = null
    private var rinvite: Int? = null
    private var readChapter = false
    private var configFirst: Boolean? = null
    lateinit var shareText: String
    private var salvarAds = false
    private var bannerRect = false
    private var textoCarregado = false
    private var primeiraVez = false
    private var versionLabel: String? = null
    private var history: String? = null
    private var selectedVerses: ArrayList<String>? = null
    private var news: Int? = null
    private var espacamento: Int? = null
    private var menuState: Boolean? = null
    private var resumeState: Int? = null
    lateinit var titlivro: String
    var tabs: Int? = null
    var hasCustomTab: Int? = null
    var audioActive = false
    lateinit var readKey: String
    lateinit var readTotalKey: String
    private var menuToggled = false
    private var langLabel: String? = null
    var start = 1
    var isToday: Boolean? = null
    private var startPosition: Int = 1
    private var chapterCount = 0
    private var currentChapterCount = 0
    private var titlesAvailable: Boolean? = null
    /**
     * True from onPreExecute until onPostExecute of LoadBibleTask. The scroll listener skips its
     * ad check meanwhile, because the verses list is being cleared and refilled.
     */
    private var loadingVerses = false
    /**
     * Set by the scroll listener when an ad row in the list is on screen; while it is true the
     * bottom banner stays hidden and paused.
     */
    private var nativeAdVisible = false

    //==== Data structures
    private var settings: SharedPreferences? = null
    /**
     * settings is the "Options" preferences file holding the reading position, marker names, verse
     * colours, bookmarks, notes and plan progress. prefsEditor is one editor kept for the
     * activity's whole life, and the code calls commit after each change, which writes
     * synchronously before the next step reads the value.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var analytics: FirebaseAnalytics? = null
    private var billingService: IInAppBillingService? = null
    /**
     * Assigned in onServiceConnected after bindService in onStart. Until then any read throws
     * UninitializedPropertyAccessException, which is why most audio paths run inside try blocks.
     */
    lateinit var mService: AudioPlaybackService
    lateinit var billingConnection: ServiceConnection
    lateinit var callbackManager: CallbackManager
    lateinit var shareDialog: ShareDialog
    private var bibleDb: BibleDatabaseHelper? = null
    private var apostolicaDb: ApostolicaDatabaseHelper? = null
    private var context: Context? = null
    /**
     * cursorA holds the chapter's verse rows, with columns livro, capitulo, versiculo, texto and,
     * for two versions, rver. Its count sizes notes, notifications, notColors, verseStates and
     * apoNotes. cursorB holds the title rows. onPostExecute closes both.
     */
    private var cursorA: Cursor? = null
    private var cursorB: Cursor? = null
    /**
     * Plan items passed as a parcelable list. It is null when the plan is read from a string-array
     * resource, and several methods branch on that.
     */
    private var audioItems: ArrayList<PlanoItem>? = null
    private var verses: MutableList<VerseItem>? = null
    private var verseAdapter: VerseAdapter? = null
    /**
     * One string per item, in item order, of the form book_chapter, book_chapter_start or
     * book_chapter_start_end.
     */
    private var planEntries: MutableList<String>? = null
    /**
     * Parallel arrays indexed by item position, filled from planEntries in onCreate; audioMode
     * picks one slot of each.
     */
    lateinit var planBooks: Array<String?>
    lateinit var planChapters: Array<Int?>
    lateinit var planVerseStarts: Array<Int?>
    lateinit var planVerseEnds: Array<Int?>
    /**
     * Book names in the current version's language, indexed by the number
     * ResourceUtils.getBookIndex gives for bookCode. Titles, bookmarks and copied text use them.
     */
    private lateinit var books: Array<String>
    lateinit var bookAbbrevs        : Array<String>
    private lateinit var bookIds: Array<String>
    lateinit var bookNames2: Array<String>
    lateinit var markerNames: Array<String>
    lateinit var markerColors: Array<Int>
    lateinit var colorValues: Array<Int>
    lateinit var noteCounts         : Array<Int>
    lateinit var verseColorsBoxed: Array<Int?>
    lateinit var verseColorsCopy: Array<Int>
    /**
     * For niv, notes holds each verse with its note text inside bold braces, shown while the verse
     * is selected. notifications holds the same verse with the note content replaced by an icon
     * entity, shown otherwise.
     */
    lateinit var notes: Array<String?>
    lateinit var notifications: Array<String?>
    /**
     * Number of note blocks per niv verse. Splitting the text on "<n>" gives one more part than
     * there are notes, so "a<n>x</n>b<n>y</n>c" yields 3 parts and a count of 2. Only verses with
     * a count above 0 switch between notes and notifications.
     */
    lateinit var notColors: Array<Int?>
    /**
     * Explanation text per verse for the apostolica version, index 0 for verse 1, null where there
     * is none. loadNotesFromFile fills it.
     */
    private lateinit var apoNotes: Array<String?>
    /**
     * Selection flag per verse row: 1 when selected, 0 otherwise. highlightVerseAt also sets it
     * for the verse being read.
     */
    private lateinit var verseStates: IntArray
    lateinit var verseColors: Array<Int>
    lateinit var markArray: Array<Int>
    lateinit var noteMarkers: Array<Int?>
    lateinit var verseMarkers: Array<Int?>
    lateinit var colorMarkers: Array<Int?>
    /**
     * Verse end times of the audio being played, in seconds as strings. It holds the single entry
     * "naotem" when no timing came with the file. The seek buttons and the highlighting read it.
     */
    private lateinit var timeversesarray: Array<String>
    /**
     * Marker buttons of the colour strip, in display order: custom colours, the seven fixed
     * colours, then "more".
     */
    private var adList: ArrayList<ColorButton> = ArrayList()
    var historyList: ArrayList<String>? = null
    private var versions: Array<String>? = null
    private val dataObserver = DataObserver()
    var bookNamesList: Array<String>? = null
    private var tagList: List<String>? = null
    /**
     * Indexed by the saved font type, so the stored value must stay within 0 to 3.
     */
    private var fonts = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    /**
     * The no-argument Handler binds to the looper of the constructing thread. Field initializers
     * run while the activity is built on the main thread, so posted work runs there.
     * A Handler made without a looper binds to the thread that creates the activity, so posted
     * runnables run on the UI thread.
     */
    private val handler = Handler()

    //==== UI components
    private lateinit var textnotas: TextView
    private lateinit var scrollnotas: ScrollView
    lateinit var hscrollcores: LinearLayout
    /**
     * Holds the view with id menuLayout, the options bar for selected verses. The player code
     * separately refers to the view whose id is audioBarLayout.
     */
    lateinit var audioBarLayout: LinearLayout
    lateinit var audioButton: FloatingActionButton
    lateinit var fabVol: FloatingActionButton
    lateinit var fabVideo: FloatingActionButton
    lateinit var fab: FloatingActionButton
    private lateinit var adView: AdView
    lateinit var progressBar: ProgressBar
    lateinit var controlsLayout: LinearLayout
    lateinit var contentLayout      : LinearLayout
    lateinit var content: LinearLayout
    private var textView: TextView? = null
    var layout: LinearLayout? = null
    lateinit var menuItemFirst: MenuItem
    private lateinit var menuItemCopy: MenuItem
    private lateinit var menuItemBookmark: MenuItem
    private var copyMenuItem       : MenuItem? = null
    lateinit var buyMenuItem: MenuItem
    private var playMenuItem: MenuItem? = null
    private var fontMenuItem: MenuItem? = null
    lateinit var modeMenuItem: MenuItem
    private lateinit var modeMenuItem2: MenuItem
    private lateinit var modeMenuItem3: MenuItem
    lateinit var copy: MenuItem
    private lateinit var buy: MenuItem
    private val langClickListener = View.OnClickListener { }

    /**
     * Binding callbacks run on the main thread. The service reference is stored before the bound
     * flag is set, so whoever reads the flag finds the service in place.
     */
    private val audioServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast works because the service runs in this process and returns its LocalBinder.
            val binder = service as AudioPlaybackService.LocalBinder
            mService = binder.service
            mServiceBound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName) { mServiceBound = false }
    }

    // Builds the verse adapter, registers its item listener and attaches it to the list.
    private fun setUpAdapter() {
        // The adapter keeps a reference to the same verses list that LoadBibleTask clears and
        // refills, so notifyDataSetChanged is enough after each reload. Replacing the list object
        // would leave the adapter showing the old one.
        verseAdapter = VerseAdapter(verses, this)
        verseAdapter!!.setOnItemClickListener(object : VerseAdapter.OnItemClickListener {
            override fun onStartPressed(v: View, position: Int) {
            }
        })
        // The layout holding R.id.recyclerView must already be the content view. Otherwise the
        // lookup returns null and this assignment throws.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = verseAdapter
        // Taps select a verse; left and right swipes move to the next or previous plan item.
        ItemClickHelper.addTo(findViewById(R.id.recyclerView), NewPlanoTextoItemClickListener(this))
    }

    private fun onHidePanelsClick(view: View) {
        hidePanels()
    }

    private fun refreshVersesAfterDialog(dialog: DialogInterface) {
        refreshVerses()
    }

    private fun onShowBuyDialogClick(view: View) {
        showBuyDialog()
    }

    private fun refreshVersesAfterOtherDialog(dialog: DialogInterface) {
        refreshVerses()
    }

// Marker colours of the reading screen: builds the colour list and handles
// a colour click on the selected verses, with a dialog to rename the marker.

    private val hideMarkerListener = View.OnClickListener {
        if (hscrollcores.visibility != View.GONE) {
            hscrollcores.visibility = View.GONE
        }
    }

    /**
     * Attached to the mark option in onCreate; it opens the colour strip for the selected verses.
     */
    private val showMarkerListener = View.OnClickListener {
        hscrollcores.visibility = View.VISIBLE
    }

    private val colorsObserver = object : RecyclerView.AdapterDataObserver() {}

    /**
     * Fills adList once, from onCreate. Custom colours come first, from the "coresCustom" string
     * set, then the seven fixed colours under names the user may have changed, then a "more"
     * entry. The set is copied into a list for indexed access, so custom colours appear in the
     * set's iteration order, which nothing sorts. The finished list goes to a ColorAdapter with
     * MarkerClickHandler as the click callback.
     */
    private fun loadColorItems() {
        // Each fixed marker's label is its saved rename under Marker plus the colour when one
        // exists, otherwise the localized default string.
        val amarelo = settings!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        val vermelho = settings!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val verde = settings!!.getString("MarkerVerde", getString(R.string.verde))
        val azul = settings!!.getString("MarkerAzul", getString(R.string.azul))
        val laranja = settings!!.getString("MarkerLaranja", getString(R.string.laranja))
        val rosa = settings!!.getString("MarkerRosa", getString(R.string.rosa))
        val roxo = settings!!.getString("MarkerRoxo", getString(R.string.roxo))
        val cores = settings!!.getStringSet("coresCustom", HashSet())
        val coresCustomArray = ArrayList(cores!!)
        // Custom colours are stored as hex codes; invalid ones are skipped
        for (i in coresCustomArray.indices) {
            // A custom colour's name is stored under namemarker_ plus its hex code and falls back
            // to the code itself.
            val nomeCor = settings!!.getString("namemarker_" + coresCustomArray[i], coresCustomArray[i])
            try {
                // A code such as "ff8800" becomes "#ff8800". Color.parseColor throws
                // IllegalArgumentException for anything it cannot read, and the catch leaves that
                // entry out of the strip.
                adList.add(ColorButton(coresCustomArray[i], Color.parseColor("#" +
                        coresCustomArray[i]), nomeCor, false, false))
            } catch (e: IllegalArgumentException) {
            }

        }
        adList.add(ColorButton("amarelo", resources.getColor(
                R.color.anotacoes_bible_offline_amarelo), amarelo, false, false))
        adList.add(ColorButton("vermelho", resources.getColor(
                R.color.anotacoes_bible_offline_vermelho), vermelho, false, false))
        adList.add(ColorButton("verde", resources.getColor(
                R.color.anotacoes_bible_offline_verde), verde, false, false))
        adList.add(ColorButton("azul", resources.getColor(
                R.color.anotacoes_bible_offline_azul), azul, false, false))
        adList.add(ColorButton("laranja", resources.getColor(
                R.color.anotacoes_bible_offline_laranja), laranja, false, false))
        adList.add(ColorButton("rosa", resources.getColor(
                R.color.anotacoes_bible_offline_rosa), rosa, false, false))
        adList.add(ColorButton("roxo", resources.getColor(
                R.color.anotacoes_bible_offline_roxo), roxo, false, false))
        // The fourth constructor argument is true only for this entry, which opens the full colour
        // screen instead of applying a colour.
        val more = getString(R.string.more)
        adList.add(ColorButton("more", resources.getColor(
                R.color.white), more, true, false))
        val recylclerView = findViewById<RecyclerView>(R.id.recyclerCores)
        recylclerView.adapter = ColorAdapter(adList,
                this, MarkerClickHandler())
    }

    /**
     * Click callback of the colour strip, called with the tapped ColorButton and its position. For
     * each selected verse it stores the colour, or collects the verse for the "more" screen. It
     * then clears the selection, closes the panels and refreshes the rows. When a colour was
     * applied, a snackbar offers to rename that marker.
     */
    private inner class MarkerClickHandler : Function2<ColorButton?, Int, Unit> {

        override operator fun invoke(b: ColorButton?, i: Int) {
            try {
                var marcado = false
                var editString = ""
                var corCode = ""
                val versiculoarrylist = arrayListOf<String>()
                val textoarrylist = arrayListOf<String>()
                // A do-while body runs at least once, so the size check keeps an empty chapter out
                // of the loop.
                val size = verseCount
                if (size > 0) {
                    var arrIndex = 0
                    var j = 0
                    do {
                        if (verseStates[j] == 1) {
                            when {
                                // Names are compared with contentEquals against the seven built-in
                                // codes. Each branch stores the colour through openVerse and
                                // remembers the marker's label and preference key for the rename
                                // dialog.
                                b?.nomeCor!!.contentEquals("amarelo") -> {
                                    openVerse("amarelo", j)
                                    editString = settings!!.getString("MarkerAmarelo",
                                            getString(R.string.amarelo)).toString()
                                    corCode = "MarkerAmarelo"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("azul") -> {
                                    openVerse("azul", j)
                                    editString = settings!!.getString("MarkerAzul",
                                            getString(R.string.azul)).toString()
                                    corCode = "MarkerAzul"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("verde") -> {
                                    openVerse("verde", j)
                                    editString = settings!!.getString("MarkerVerde",
                                            getString(R.string.verde)).toString()
                                    corCode = "MarkerVerde"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("vermelho") -> {
                                    openVerse("vermelho", j)
                                    editString = settings!!.getString("MarkerVermelho",
                                            getString(R.string.vermelho)).toString()
                                    corCode = "MarkerVermelho"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("laranja") -> {
                                    openVerse("laranja", j)
                                    editString = settings!!.getString("MarkerLaranja",
                                            getString(R.string.laranja)).toString()
                                    corCode = "MarkerLaranja"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("rosa") -> {
                                    openVerse("rosa", j)
                                    editString = settings!!.getString("MarkerRosa", getString(R.string.rosa)).toString()
                                    corCode = "MarkerRosa"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("roxo") -> {
                                    openVerse("roxo", j)
                                    editString = settings!!.getString("MarkerRoxo",
                                            getString(R.string.roxo)).toString()
                                    corCode = "MarkerRoxo"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("more") -> {
                                    // Collect the selected verses for the colour screen
                                    versiculoarrylist.add(arrIndex, verses!![j].versiculo)
                                    // The two lists are filled in row order and handed to CoresNew
                                    // as arrays; this branch stores no colour.
                                    textoarrylist.add(arrIndex, verses!![j].texto)
                                    println("Tomas Entrei More 2")
                                    arrIndex++
                                    marcado = false
                                }
                                else -> {
                                    // Custom colours reach this branch with their hex code as
                                    // name, so their label key is namemarker_ plus the code.
                                    openVerse(b?.nomeCor.toString(), j)
                                    editString = settings!!.getString("namemarker_" + b?.nomeCor, b?.nomeCor).toString()
                                    corCode = "namemarker_" + b?.nomeCor
                                    marcado = true
                                }
                            }

                            // toggleVerse sets selButton on the button whose colour matches the
                            // verse's saved colour. Tapping the colour a verse already has
                            // therefore writes it and then replaces it with transparent, which
                            // deletes the stored colour. Example: a verse saved as "azul" is
                            // selected, the azul button is marked, and a tap on azul clears the
                            // verse's colour.
                            if (b!!.selButton) {
                                openVerse("transparent", j)
                                marcado = false
                            }
                        }

                        j++
                    } while (j < size)

                }

                // The intent carries the selection flags, the passage and the plan position, and
                // it is started before the flags are reset below. Its result comes back with
                // request code 0, and onActivityResult reloads the chapter.
                if (b?.nomeCor!!.contentEquals("more")) {
                    println("Tomas Entrei More 3")
                    val intent = Intent(this@NewPlanoTexto, CoresNew::class.java)
                    intent.putExtra("radif", verseStates)
                    intent.putExtra("livrod", bookCode)
                    intent.putExtra("capd", chapter)
                    intent.putExtra("versiculoArray", versiculoarrylist.toTypedArray())
                    intent.putExtra("textoArray", textoarrylist.toTypedArray())
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, bookKey)
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, chapterIndex)
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, audioMode)
                    startActivityForResult(intent, getBookIndex())
                    println("Tomas Entrei More 4")
                    marcado = false
                }
                verseAdapter!!.notifyDataSetChanged()
                val count = verseCount
                // Clears every selection flag now that the action is done.
                if (count > 0) {
                    var k = 0
                    do {
                        verseStates[k] = 0
                        k++
                    } while (k < count)
                }

                hidePanels()

                refreshVerses()

                // Tells the backup service that preferences changed, so the new colour can go into
                // the next backup.
                backupManager!!.dataChanged()
                // editString and corCode come from the last selected verse the loop handled. Every
                // selected verse got the same colour, so they describe the marker just used.
                if (marcado) {
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.snack), String.format(getString(
                            R.string.snackmarkertext), editString), Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                            .setAction(getString(R.string.eanotacoes_editar)) {
                                val builder = AlertDialog.Builder(this@NewPlanoTexto)
                                builder.setTitle(getString(R.string.editmarker))
                                val dialogView = layoutInflater.inflate(R.layout.coresnewdialog, null)
                                val categoryEditText = dialogView.findViewById<View>(R.id.categoryEditText) as EditText
                                builder.setView(dialogView)
                                categoryEditText.setText(editString)
                                // A blank name is refused: the field shows an error, a snackbar
                                // repeats the message, and the dialog closes without saving.
                                builder.setPositiveButton(getString(R.string.save)) { dialog, _ ->
                                    val newCategory = categoryEditText.text
                                    var isValid = true
                                    if (newCategory.isBlank()) {
                                        categoryEditText.error = getString(R.string.new_macador_color)
                                        isValid = false
                                    }
                                    if (isValid) {
                                        // Custom colours keep their names under "namemarker_<code>"
                                        if (corCode.contains("namemarker_")) {
                                            // For a custom colour, the name is saved only if its
                                            // code is still in the coresCustom set; the loop
                                            // compares each stored code with the key built
                                            // earlier.
                                            val cores = settings!!.getStringSet(
                                                    "coresCustom", HashSet())
                                            val coresCustomArray =
                                                    ArrayList(cores!!)
                                            for (y in coresCustomArray.indices) {
                                                if (corCode.contentEquals("namemarker_" + coresCustomArray[y])) {
                                                    prefsEditor!!
                                                            .putString("namemarker_" + coresCustomArray[y], newCategory.toString())
                                                }
                                            }
                                        } else {
                                            prefsEditor!!
                                                    .putString(corCode, newCategory.toString())
                                        }
                                        // commit writes synchronously, so the new label is already
                                        // in the preferences when loadColorItems or this handler
                                        // read it again.
                                        prefsEditor!!.commit()
                                        dialog.dismiss()
                                    } else {
                                        Snackbar.make(findViewById<CoordinatorLayout>(R.id.snack), getString(R.string.new_macador_color), Snackbar.LENGTH_LONG).show()
                                        dialog.dismiss()
                                    }
                                }

                                builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                                    dialog.cancel()
                                }
                                builder.show()
                            }
                            .show()
                }
            } catch (e: Exception) {
                println("Tomas " + e.localizedMessage)
            }

        }

    }

    /**
     * Width of an adaptive anchored banner in density-independent pixels. It uses the container's
     * measured width, or the full screen width while the container is not yet laid out and reports
     * 0. Example: 1080 px at density 2.625 gives 411 dp.
     */
    private val adSize: AdSize get() {
        val display = windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Closes the options bar, the colour strip and, for apostolica, the notes panel. It brings
     * back the previous and next buttons if they were hidden and shows the video button when there
     * is a video. It then calls refreshVerses, which restores the selected rows and clears their
     * flags.
     */
    private fun hidePanels() {
        audioBarLayout.visibility = View.GONE
        hscrollcores.visibility = View.GONE
        if (version.contentEquals("apostolica")) {
            scrollnotas.visibility = View.GONE
        }

        if (fabVol.getVisibility() == View.GONE) {
            fabVol.show()
            fabVol.setClickable(true)
        }

        if (audioButton.getVisibility() == View.GONE) {
            audioButton.show()
            audioButton.setClickable(true)
        }
        updateControls(true)
        refreshVerses()
    }

    /**
     * Called from waitForPlayback once the service plays, with the timing string read from the
     * audio file. It shows the expanded player titled with book, chapter and version, and wires
     * the collapse, close, seek, play and speed controls. It splits the timing string into
     * timeversesarray and starts the tracking loop through trackAudioPosition.
     */
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    private fun showCustom(bookId2: String?) {
        try {
            var nome: String? = null // Book name
            var nome2 = bibleVersion // Version name
            if (nome2 == null) {
                // When there is no stored version label, ResourceUtils.convertSQL turns the
                // version code into the text shown.
                nome2 = ResourceUtils.convertSQL(version)
            }
            run {
                val bookNumber = ResourceUtils.getBookIndex(bookCode)
                nome = this.getBooks()[bookNumber] // Get name in the current language
                val mtv = findViewById<TextView>(R.id.player_title)
                // Example: book name "Genesis", chapter 3 and version text "ARA" give "Genesis 3 -
                // ARA".
                mtv.text = String.format("%s %d - %s", nome, chapter, nome2)
            }
            Log.v("Nadir", "Entrei aqui no showCustom")

            showAudioAnimation()

        // Collapse the player to its small controls
        findViewById<ImageButton>(R.id.player_collapse).setOnClickListener { view ->
            findViewById<LinearLayout>(R.id.player_panel).visibility = View.GONE
            // Collapsing hides the full panel, the clock, the speed button and the duration, and
            // shows the small rewind, play and forward buttons plus the close button.
            findViewById<TextView>(R.id.player_time).visibility = View.GONE
            findViewById<Button>(R.id.player_speed).visibility = View.GONE
            findViewById<TextView>(R.id.player_duration).visibility = View.GONE
            findViewById<ImageButton>(R.id.resInfoLayout).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.player_seek_back_mini).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.player_play_pause_mini).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.player_copy_mini).visibility = View.VISIBLE
        }
            // Close stops the service and collapses the expanded player; refreshVerses then
            // restores the buttons the player had hidden.
            findViewById<ImageButton>(R.id.resInfoLayout).setOnClickListener { view ->
            getAudioService().stop()
            try {
                // animação de sumir fica aqui
                hideAudioAnimation()
                refreshVerses()
            } catch (_: Exception) {
            }
        }

            // The seek bar works in milliseconds: its maximum is the track duration, and the
            // tracking ticks set its progress to the current position.
            findViewById<SeekBar>(R.id.player_seekbar).max = getAudioService().getDuration()
            findViewById<TextView>(R.id.player_time).text = getAudioService().getTotalTime()
            // Returning false lets the SeekBar still handle the touch. Each touch event seeks the
            // service to the bar's progress at that moment, but only while it is playing.
            findViewById<SeekBar>(R.id.player_seekbar).setOnTouchListener { v, event ->
                onSeekProgress(v)
                false
            }
            // Example: "4.2,9.8,15.1," splits into "4.2", "9.8" and "15.1"; dropLastWhile removes
            // the empty piece after the trailing comma. A null string gives the single entry
            // "naotem", which trackAudioPosition treats as no timing.
            this.timeversesarray = if (bookId2 != null) {
                bookId2.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            } else {
                arrayOf<String>("naotem")
            }
            // An IllegalStateException from the service here is ignored, and the player stays on
            // screen without the tracking loop.
            try {
                trackAudioPosition(this.timeversesarray)
            } catch (e3: IllegalStateException) {
            }

        // The service is playing when this runs, so both play buttons start with the pause icon.
        findViewById<ImageButton>(R.id.player_play_pause).setImageResource(R.drawable.ic_pause_black_24dp)
        findViewById<ImageButton>(R.id.player_play_pause).setOnClickListener { view -> togglePlaybackState(timeversesarray) }
        findViewById<ImageButton>(R.id.player_play_pause_mini).setImageResource(R.drawable.ic_pause_black_24dp)
        findViewById<ImageButton>(R.id.player_play_pause_mini).setOnClickListener { view -> togglePlaybackState(timeversesarray) }
        findViewById<ImageButton>(R.id.player_seek_back).setOnClickListener { view -> seekToPreviousTime(timeversesarray) }
        findViewById<ImageButton>(R.id.player_seek_back_mini).setOnClickListener { view -> seekToPreviousTime(timeversesarray) }
        findViewById<ImageButton>(R.id.player_copy).setOnClickListener { view -> seekForwardToVerse(timeversesarray) }
        findViewById<ImageButton>(R.id.player_copy_mini).setOnClickListener { view -> seekForwardToVerse(timeversesarray) }
        // onCreate read playbackSpeed from preferences with 1.0 as default, so it is not null
        // here.
        findViewById<Button>(R.id.player_speed).text = speedLabel(this.playbackSpeed!!)
        // Cycles the speed 1.0 -> 1.25 -> 1.5 -> 0.75 -> 0.9 -> 1.0
        findViewById<Button>(R.id.player_speed).setOnClickListener { view ->
            if (this@NewPlanoTexto.playbackSpeed == 1.0f) {
                // A saved speed outside these five values matches no branch, stays as it is, and
                // speedLabel shows it as "1.00x".
                this@NewPlanoTexto.playbackSpeed = 1.25f
            } else if (this@NewPlanoTexto.playbackSpeed == 0.75f) {
                this@NewPlanoTexto.playbackSpeed = 0.9f
            } else if (this@NewPlanoTexto.playbackSpeed == 0.9f) {
                this@NewPlanoTexto.playbackSpeed = 1.0f
            } else if (this@NewPlanoTexto.playbackSpeed == 1.25f) {
                this@NewPlanoTexto.playbackSpeed = 1.5f
            } else if (this@NewPlanoTexto.playbackSpeed == 1.5f) {
                this@NewPlanoTexto.playbackSpeed = 0.75f
            }

            this@NewPlanoTexto.getAudioService().setSpeed(playbackSpeed!!)
            // The new speed is stored under speed_tipo, which onCreate reads and playAudioFile
            // passes to the service.
            prefsEditor!!.putFloat("speed_tipo", playbackSpeed!!)
            prefsEditor!!.commit()
            findViewById<Button>(R.id.player_speed).text = speedLabel(
                playbackSpeed!!
            )
        }
        } catch (e: NullPointerException) {
            Log.v(
                "score error",
                e.toString()
            )
        }
    }

    @SuppressLint("Range", "ClickableViewAccessibility")
    private fun onSeekProgress(view: View) {
        // Seeking happens only while the service is playing; on a paused player a touch moves the
        // bar but not the audio.
        if (getAudioService().isPlaying()) {
            val sb = view as SeekBar
            getAudioService().seekTo(sb.progress)
        }
    }

   /**
    * Finds the verse being read and highlights it. The timings are cumulative end times, so the
    * first entry greater than the current second is the current verse, and entry i belongs to
    * verse row i. Example: times 4.2, 9.8 and 15.1 at position 6000 ms give 6.0 s, which is not
    * below 4.2 but is below 9.8, so row 1 is marked. The row's flag becomes 1, only its audiobar
    * stays visible, and the list scrolls when the row is out of view. Flags set on earlier rows
    * stay at 1 until refreshVerses clears them.
    */
   private fun highlightVerseAt(times: Array<String>, currentTimeMS: Int) {
        try {

            val time = currentTimeMS * 0.001
            val n = times.size - 1
            for (i in 0..n) {
                val t = times[i].toDouble()
                if (time < t && i < times.size) {
                    getVerseStates()[i] = 1
                    val verse = verses!![i]
                    // Rows hidden because their text is empty get no highlight and no scroll, but
                    // the search still stops at them.
                    if (verse.visibilidade != View.GONE) {
                        if (verseCount > 0) {
                            for (j in 0 until verseCount) {
                                if (j == i) {
                                    verses!![j].audiobar = View.VISIBLE
                                } else {
                                    verses!![j].audiobar = View.INVISIBLE
                                }
                            }
                        }
                        verseAdapter!!.notifyDataSetChanged()

                        // The scroll starts only when the row lies outside the window
                        // isVerseVisible accepts, so the list moves in steps rather than on every
                        // tick.
                        if (!isVerseVisible(i)) {
                            val smoothScroller = NewPlanoTextoLayoutManager(this@NewPlanoTexto)
                            smoothScroller.targetPosition = i
                            findViewById<RecyclerView>(R.id.recyclerView).layoutManager!!
                                .startSmoothScroll(smoothScroller)
                        }
                    }
                    return // Stop searching after a match is found
                }
            }
        } catch (_: Exception) {}
    }
    // Method to check if the verse is visible
    private fun isVerseVisible(position: Int): Boolean {
        // Reports whether a row lies in the visible range, with five rows cut off at the bottom,
        // so a verse among the last five visible rows counts as hidden and triggers a scroll
        // early. Example: first visible 10 and last visible 20 accept rows 10 to 15. Any
        // exception, such as a layout manager of another type, gives false.
        try {

            val layoutManager =
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager as GridLayoutManager?
            val firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() - 5
            return firstVisibleItemPosition <= position && lastVisibleItemPosition >= position
        } catch (_: Exception) {}
        return false
    }

    /**
     * Applies a marker to one verse row, in memory and in preferences. The key is cores_ with the
     * book index, the chapter and the row's versiculo value. "transparent" removes the key; any
     * other name stores it and logs a highlightverse analytics event. refreshVerses and
     * toggleVerse read the same key with the row index plus one, so the two agree when row i holds
     * verse i + 1.
     */
    private fun openVerse(
        bookColor: String,
        verseIndex: Int
    ) {

        val verse = this@NewPlanoTexto.verses!![verseIndex]
        if (bookColor.contentEquals("transparent")) {
            verse.cores = "transparent"
            // Background and text colour are recomputed from the new name at once, so the next
            // notify shows the change.
            verse.getBookmarkBack = ResourceUtils.getBookmarkColor(verse.cores, this@NewPlanoTexto.context)
            verse.getTextColor = ResourceUtils.getTextColor(verse.cores, this@NewPlanoTexto.context, this@NewPlanoTexto.modo)
            val bookNumber = ResourceUtils.getBookIndex(bookCode)
            val verseNumber = chapter
            this@NewPlanoTexto.prefsEditor!!.remove("cores_" + bookNumber + "_" + verseNumber + "_" + verse.versiculo)
            this@NewPlanoTexto.prefsEditor!!.commit()
        } else {
            verse.cores = bookColor
            verse.getBookmarkBack = ResourceUtils.getBookmarkColor(verse.cores, this@NewPlanoTexto.context)
            verse.getTextColor = ResourceUtils.getTextColor(verse.cores, this@NewPlanoTexto.context, this@NewPlanoTexto.modo)
            val bookNumber2 = ResourceUtils.getBookIndex(bookCode)
            val verseNumber2 = chapter
            this@NewPlanoTexto.prefsEditor!!.putString("cores_" + bookNumber2 + "_" + verseNumber2 + "_" + verse.versiculo, bookColor)
            this@NewPlanoTexto.prefsEditor!!.commit()

            try {
                val bookNumber3 = bookCode
                val verseNumber3 = chapter
                val params = Bundle()
                params.putString("color", bookColor)
                params.putString("item_id", bookNumber3 + "_" + verseNumber3 + "_" + verse.versiculo)
                params.putString("versionsid", version)
                analytics!!.logEvent("highlightverse", params)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE. If the user refused before, an indefinite snackbar explains
     * why and asks from its button; otherwise the request goes out at once. The request code is
     * zero, the value onRequestPermissionsResult checks before starting playback again.
     */
    private fun requestStoragePermission() {
        Log.i(TAG, "STORAGE permission has NOT been granted. Requesting permission.")

        // Show a rationale first if the user denied the permission before.
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i(TAG,
                    "Displaying Storage permission rationale to provide additional context."
                )
                Snackbar.make(
                    findViewById<CoordinatorLayout>(R.id.coordinator_layout),
                    R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE
                )
                    .setActionTextColor(Color.WHITE)
                    .setAction(
                        R.string.changelog_ok_button
                    ) {
                        // Request the permission
                        try {
                            // requestPermissions exists from API 23 on, hence the version check in
                            // both paths.
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(
                                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                    NewPlanoTexto.requestCode
                                )
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                    .show()
            } else if (Build.VERSION.SDK_INT >= 23) {
                // Request the permission.
                requestPermissions(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    NewPlanoTexto.requestCode
                )
            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * Sets the ad unit and the adaptive size, then loads a banner. It runs through loadAdOnce from
     * a global layout listener, so the container has its final width when adSize reads it.
     */
    private fun loadAdBanner() {

        val adContainer = findViewById<FrameLayout>(R.id.adContainer)
        adContainer.visibility = View.VISIBLE

        adView.adUnitId = getString(R.string.banner_principal)
        // The adSize getter recomputes on each read; here it is read twice, once to set the size
        // and once to log it.
        adView.adSize = adSize

        Log.v("Ads AdSize", adSize.toString())

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

    }

    /**
     * The video button shows only when a video id exists and force is true. Callers pass false
     * while an options bar or the player covers the screen.
     */
    private fun updateControls(force: Boolean) {
        if (videoId.length > 1) {
            if (force) { fabVideo.show() } else { fabVideo.hide() }
        } else {
            fabVideo.hide()
        }
    }

    /**
     * Opens the chapter video in the YouTube app. When no app handles the intent,
     * ActivityNotFoundException leads to ResourceUtils.openUrl with a short video link and a title
     * made of book name and chapter.
     */
    private fun playVideo() {
        val player =
            YouTubeIntents.createPlayVideoIntent(this@NewPlanoTexto, videoId)
        try {
            startActivity(player)
        } catch (e: ActivityNotFoundException) {
            ResourceUtils.openUrl(
                this, "https://youtu.be/" + videoId,
                books[ResourceUtils.getBookIndex(bookCode)] + " " + chapter)
        }
    }

    /**
     * Only for the "ara" version, it shows a snackbar whose action opens an external page in the
     * browser; failures to open it are ignored.
     */
    private fun showAudioSnackbar() {

        if(version == "ara") {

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

    /**
     * Downloads the chapter audio and then plays it. The URL is built from fields, not from the
     * two parameters: base URL, "/audio/", version, "/16/", then book_chapter.mp3. Example:
     * version "ara", book "01O", chapter 3 end in "/audio/ara/16/01O_3.mp3". Without a network, a
     * dialog says that a download is needed.
     */
    private fun playAudio(book: String, chap: String) {
        // A connecting network counts as available; a download that fails later ends in
        // playAudioFile's missing-file dialog.
        if (isNetworkAvailable) {

            audioBasePath = ResourceUtils.getBaseUrl() + "/audio/"
            val url = audioBasePath + version + "/16/" + bookCode + "_" + chapter + ".mp3"
            Log.d("Pergunta:", url)
            AudioDownloadTask().execute(url)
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

    /**
     * Plays the downloaded chapter file through AudioPlaybackService. Audio already playing is
     * stopped and released first. The file lives in the app's external files folder under
     * packageName/version/mp3/book_chapter.mp3. The service gets that relative path, a title, the
     * book, the chapter and the speed, with action "action_play". If the file is missing, a dialog
     * says so, and any exception is swallowed.
     */
    private fun playAudioFile() {
        try {
            if (mService.isPlaying) {
                mService.stop()
                mService.releasePlayer()
                refreshVerses()
            }
            val file = File(getExternalFilesDir(null),
                "/" + packageName + "/"
                    + version + "/mp3/" + bookCode + "_" + chapter + ".mp3")
            if (file.exists()) {
                val svc = Intent(context, AudioPlaybackService::class.java)
                svc.putExtra("audio_url", "/" + packageName + "/"
                    + version + "/mp3/" + bookCode + "_" + chapter + ".mp3"
                )
                svc.putExtra("title_url",
                    books[ResourceUtils.getBookIndex(bookCode)] + " - " + chapter
                )
                // The extras keys "01O" and "1" carry the book code and the chapter.
                svc.putExtra("01O", bookCode)
                svc.putExtra("1", chapter)
                svc.putExtra("speed", playbackSpeed)
                svc.action = "action_play"

                startService(svc)

                val metadataRetriever = MediaMetadataRetriever()
                metadataRetriever.setDataSource(this, Uri.fromFile(file))
                // The album metadata tag is read as the comma-separated verse timing string that
                // waitForPlayback hands to showCustom. A file without that tag still plays, but
                // this path does not build the player panel.
                val duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                if (duration != null) {
                    waitForPlayback(duration)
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

    /**
     * Opens the options bar for a selected verse. For apostolica, the notes panel opens only if
     * that verse has an explanation. The previous and next buttons are hidden and made
     * unclickable, and the video button is hidden, so no floating button covers the bar.
     */
    private fun showVerseControls(verse: Int) {
        // The bar opens only once. Selecting more verses leaves it as it is, so the first selected
        // verse decides whether the apostolica notes panel shows here.
        if (audioBarLayout.visibility == View.GONE) {
            audioBarLayout.visibility = View.VISIBLE
            if ("apostolica" == version) {
                if(apoNotes[verse] != null) {
                    scrollnotas.visibility = View.VISIBLE
                }
            }
        }
        if (fabVol.visibility == View.VISIBLE) {
            fabVol.hide()
            fabVol.isClickable = false
        }
        if (audioButton.visibility == View.VISIBLE) {
            audioButton.hide()
            audioButton.isClickable = false
        }
        updateControls(false);
    }

    /**
     * Opens the item before this one. The activity class follows the item's namecod:
     * DevPlanoTextoActivity for "texto", this class for "versiculo", VideoPlanoActivity for
     * "video" and ImagemPlanoActivity for "imagem". Any other value, and every plan read from
     * resources, reopens this class. The new activity gets the same plan, day and total with the
     * lowered audioMode, and this one finishes.
     */
    private fun goToPreviousVerse() {
        // On the first item the decrement takes audioMode below zero and nothing starts; the
        // previous button is hidden on that item.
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
                // The whole item list travels with every step, so each screen can tell the type of
                // its own neighbours.
                i.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, audioItems)
            } else {
                i = Intent(this, NewPlanoTexto::class.java)
            }
            i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, bookKey)
            i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, chapterIndex)
            i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, audioMode)
            i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, chapterIndex3)

            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(i)
            finish()
        }
    }

    /**
     * Expands the player: full panel, title, speed button and clock become visible, the three mini
     * buttons are hidden, and the next, previous and video buttons are hidden so they do not cover
     * it.
     */
    private fun showAudioAnimation() {
        Log.v("Devon", "audioBIGAnimation")

        findViewById<LinearLayout>(R.id.audioExpandedLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.audioBarLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioTitleText).visibility = View.VISIBLE
        findViewById<Button>(R.id.player_speed).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioCurrentTime).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.miniPlayButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.miniPauseButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.miniCloseButton).visibility = View.GONE

        if (audioButton.visibility == View.VISIBLE) { audioButton.hide() }
        if (fabVol.visibility == View.VISIBLE) { fabVol.hide() }
        updateControls(false)

    }

    /**
     * Collapses the player back to its bar by hiding the expanded layout; the log lines around it
     * record that layout's visibility before and after. refreshVerses, run afterwards, brings back
     * the navigation buttons once both bars are gone.
     */
    private fun hideAudioAnimation() {
        Log.v("Devon", "audioCLOSEAnimation")

        Log.v("Devon", findViewById<LinearLayout>(R.id.audioExpandedLayout).visibility.toString())

        findViewById<LinearLayout>(R.id.audioExpandedLayout).visibility = View.GONE

        Log.v("Devon", "audioCLOSEAnimation GONE")
        Log.v("Devon", findViewById<LinearLayout>(R.id.audioExpandedLayout).visibility.toString())

        findViewById<LinearLayout>(R.id.audioBarLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioTitleText).visibility = View.VISIBLE
        findViewById<Button>(R.id.player_speed).visibility = View.VISIBLE
        findViewById<TextView>(R.id.audioCurrentTime).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.miniPlayButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.miniPauseButton).visibility = View.GONE
        findViewById<ImageButton>(R.id.miniCloseButton).visibility = View.GONE

        if (audioButton.visibility == View.VISIBLE) { audioButton.show() }
        if (fabVol.visibility == View.VISIBLE) { fabVol.show() }
        updateControls(true);
    }

    /**
     * Marks the current item as read and opens the next one. The progress key joins plan code, day
     * index and item index with underscores and is set to true; example: plan "p1", day 2, item 0
     * give "p1_2_0". When a next item exists it opens with a slide animation. After the day's last
     * item the method works out the plan's last day, cancels the plan reminder when this is that
     * day, and finishes.
     */
    private fun goToNextVerse() {
        // gravar dados plano visualizado
        Log.v("Plano: Salvar ", "$bookKey" + "_" + chapterIndex + "_" + audioMode)
        // Written and committed before audioMode moves, so the key names the item just finished.
        prefsEditor!!.putBoolean(bookKey + "_" + chapterIndex + "_" + audioMode, true)
        prefsEditor!!.commit()
        // gravar dados plano visualizado
        audioMode++
        if (audioMode < totalItems) {
            var i: Intent

                i = Intent(this, NewPlanoTexto::class.java)
                if (audioItems!=null) {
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
                // EXTRA_TAB_TOTAL holds the number of days, so the last day is one less.
                chapterIndex3 = chapterIndex3 - 1
            } else {
                // For resource plans, the string array named after the plan has one entry per day,
                // so its length minus one is the last day index; 30 entries give 29.
                val planIds = resources.obtainTypedArray(resources.getIdentifier(bookKey, "array", packageName))
                chapterIndex3 = planIds.length() - 1

            }
            Log.v("Plano: Total ", "$chapterIndex3 Tab:Position: $chapterIndex")

            // Only on the last day does finishing the last item cancel the reminder alarm; on
            // other days the screen just closes.
            if (chapterIndex == chapterIndex3) {
                bookKey?.let { cancelPlanNotification(it, "", "", false) }
            }

            // Moves audioMode back to the last item before finishing, undoing the increment above.
            audioMode--
            finish()
        }
    }

    /**
     * Opens the note editor for the selected verses. It walks the selection in row order and
     * builds a label from the first to the latest selected row, the plain text of the last
     * selected verse, and that verse's first word as token; rows 2, 3 and 5 give the label "3-6".
     * The saved note is read under anotacoes_ with book index, chapter and token, the panels
     * close, and AnotacoesNew starts with request code DEFAULT_BOOK, so its result reloads the
     * chapter.
     */
    private fun shareNotes() {
        var shareText: String
        var shareText1: String
        var shareText2: String
        val shareText3: String?
        var shareVer = 0
        verseToken = ""
        shareText = ""
        shareText1 = ""
        shareText2 = ""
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
                    shareText1 = Html.fromHtml(verses!![i].noti).trim().toString()
                    val tokens = shareText1.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // The verse text starts with the verse number, so the first space-separated
                    // word is taken as token; an analytics "notes" event is logged for each
                    // selected verse.
                    verseToken = tokens[0]
                    try {
                        val b1 = Bundle()
                        b1.putString(FirebaseAnalytics.Param.ITEM_ID, "" + bookCode + '_' + chapter + '_' + verseToken)
                        b1.putString("versionsid", version)
                        analytics!!.logEvent("notes", b1)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        shareText3 = settings!!.getString("anotacoes_" + ResourceUtils.getBookIndex(bookCode) + '_'
                + chapter + '_' + verseToken, "")
        Log.v("Devon", verseToken)
        //-- fechar edicao anotacoes --
        hidePanels()
        // The selection was read above, before this point, because hidePanels and refreshVerses
        // reset every selection flag.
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

    // Opens the book picker on its chapter tab
    private val chapterClickListener = View.OnClickListener {
        // commit runs before the picker starts, so the picker reads the new tab value.
        prefsEditor!!.putInt("tabcapo", 1)
        prefsEditor!!.commit()
        try {
            startActivityForResult(Intent(this, LivroActivity::class.java), 500)
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
        } catch (e: Exception) {
        }
    }

    /**
     * Menu and permission entry point for audio. With shortPress set and audio already playing, it
     * only expands or collapses the player. Otherwise it logs an audioverse event, checks the
     * storage permission, applies the niv purchase check, and plays the local file or downloads
     * it. Every path that does not return early closes the panels at the end.
     */
    private fun playAudio(shortPress: Boolean) {
        try {
            // Before the service connects, reading mService throws; the catch lets the method go
            // on and start playback the normal way.
            if (shortPress && mService != null && mService!!.isPlaying) {
                // audioBar is the player's bar: when it is visible the expanded player closes,
                // otherwise it opens.
                if (findViewById<LinearLayout>(R.id.audioBar).getVisibility() == View.VISIBLE) {
                    hideAudioAnimation()
                } else {
                    Log.v("Renato", "Entrei aqui no true")
                    showAudioAnimation()
                }
                return
            }
        } catch (e: Exception) {
        }

        try {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter)
            params.putString("versionsid", version)
            analytics!!.logEvent("audioverse", params)
        } catch (e: Exception) {
        }

        var v = ""

        if (shortPress) {
            try {
                if (verseCount > 0) for (i in 0 until verseCount) {
                    v = v + " " + verses!![i].noti
                }
            } catch (e: Exception) {
            }
        }

        // On API 23 and later without READ_EXTERNAL_STORAGE, the permission is requested and
        // playback waits for onRequestPermissionsResult, which calls this method again on a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission()
        } else {
            Log.i(TAG, "STORAGE permission has already been granted. Displaying Storage preview.")
            Log.i(TAG, version + " " + bookCode + " " + nivBought)
            // For niv, audio of books other than those coded "01O" and "40N" needs the niv
            // purchase. Without it, a dialog offers the purchase screen and nothing plays.
            if (version!!.contentEquals("niv") && !bookCode!!.contentEquals("01O") && !bookCode!!.contentEquals("40N") && nivBought == false) {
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
                hidePanels()
                refreshVerses()
                return
            }
            Log.i(TAG, "Audio comprado")

            val audioFilePath = getExternalFilesDir(null)

            val audioFile = File(audioFilePath, "/" + packageName + "/" + version + "/mp3/" + bookCode + "_" + chapter + ".mp3")

            val fileExist = audioFile.exists()
            // A file already downloaded plays at once; otherwise playAudio downloads it first and
            // AudioDownloadTask plays it when done.
            if (fileExist) {
                showAudioSnackbar()
                playAudioFile()

            } else {
                playAudio(version, v)
            }
        }
        hidePanels()
        refreshVerses()
    }

    /**
     * Bookmarks every selected verse. The key is bookmark_ with book index, chapter and the verse
     * number, taken as the first word of the verse text up to any hyphen; the value is "Book
     * chapter: text". Example: text "12-13 And ..." gives number "12". undoV remembers which rows
     * were written, so the snackbar's undo removes exactly those keys, recomputed from the same
     * row texts.
     */
    private fun addBookmarks() {
        val undoV = IntArray(verseStates.size)
        if (verseCount > 0) for (i in 0 until verseCount) {
            undoV[i] = 0
            if (verseStates[i] == 1) {
                val fromHtml = Html.fromHtml(verses!![i].noti)
                val not = fromHtml.toString()
                // The verse number is the first word of the text, up to any '-'
                val a = not.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val n = a[0].trim().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val bStr = books[ResourceUtils.getBookIndex(bookCode)] + " " + chapter + ": " + not
                prefsEditor!!.putString("bookmark_" + ResourceUtils.getBookIndex(bookCode) + "_" + chapter + "_" + n[0], bStr)
                prefsEditor!!.commit()
                // Each change is reported to the backup service.
                backupManager!!.dataChanged()
                undoV[i] = 1
                try {
                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter + "_" + n[0])
                    params.putString("versionsid", version)
                    analytics!!.logEvent("bookmark", params)
                } catch (e: Exception) {
                }
            }

        }

        // The undo lambda captures undoV and resets each entry after removing its key, so a second
        // tap removes nothing more.
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.bookmarkm), Snackbar.LENGTH_LONG).setDuration(-1).setAction(getString(R.string.undo)) { view ->
            if (verseCount > 0) for (i in 0 until verseCount) {
                if (undoV[i] == 1) {
                    val fromHtml = Html.fromHtml(verses!![i].noti)
                    val not = fromHtml.toString()
                    val a = not.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val n = a[0].trim().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    prefsEditor!!.remove("bookmark_" + ResourceUtils.getBookIndex(bookCode) + "_" + chapter + "_" + n[0])
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                    undoV[i] = 0
                }

            }
        }.show()

        hidePanels()
        refreshVerses()
    }

    /**
     * Restores each selected row to its normal look and clears its flag. It then closes the
     * options bar and the notes panel, brings back the floating buttons when no bar is open, hides
     * the previous button on the first item, and rebuilds the menu. Any failure inside is
     * swallowed.
     */
    private fun refreshVerses() {
        try {
            if (verseCount > 0) for (i in 0 until verseCount) {
                if (verseStates[i] == 1) {
                    // For niv verses with notes, the selected text with inline notes goes back to
                    // the icon version.
                    if (version!!.contentEquals("niv")) {
                        if (notColors[i]!! > 0) {
                            verses!![i].noti = notifications[i]
                            verses!![i].notiHTML = HtmlCompat.fromHtml(notifications[i].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                        }
                    }

                    // The colour key uses the row index plus one as verse number; the empty
                    // default means no marker.
                    coresText = settings!!.getString("cores_" + ResourceUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "")
                    verses!![i].cores = coresText
                    verses!![i].getBookmarkBack = ResourceUtils.getBookmarkColor(verses!![i].cores, context)
                    verses!![i].getTextColor = ResourceUtils.getTextColor(verses!![i].cores, context, modo)

                    // Rows inside the plan item's verse range get their audiobar back. This also
                    // removes the single-row highlight that highlightVerseAt set on a selected
                    // row.
                    if (i < audioEnd && audioStart - 1 <= i) {
                        verses!![i].audiobar = View.VISIBLE
                    } else {
                        verses!![i].audiobar = View.INVISIBLE
                    }

                    verseStates[i] = 0

                }
            }
            verseAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
        }

        try {
            if (audioBarLayout.getVisibility() == View.VISIBLE) {
                audioBarLayout.setVisibility(View.GONE)
                if (version!!.contentEquals("apostolica")) {
                    scrollnotas.setVisibility(View.GONE)
                }

            }

            // The buttons come back only when both the options bar and the player bar are gone, so
            // they do not overlap an open panel.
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

            if (audioMode == 0) {
                fabVol.hide()
            }
            // Rebuilds the menu through onCreateOptionsMenu, which reads the book name and chapter
            // again.
            invalidateOptionsMenu()
        } catch (e: Exception) {

        }
    }

    /**
     * Copies the selected verses to the clipboard as one message. The message holds book name and
     * chapter, the verses' plain text joined with spaces, and a link ending in version, book,
     * chapter and the first selected verse number. For niv verses with notes the note text is
     * stripped. The panels then close.
     */
    private fun copyVerses() {
        val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var not = ""
        var id = "1"
        // init makes id the number of the first selected row only; id stays "1" when nothing is
        // selected.
        var init = true
        if (verseCount > 0) for (i in 0 until verseCount) {
            if (verseStates[i] == 1) {
                not = not + " " + Html.fromHtml(verses!![i].noti).toString().trim()
                if (init) {
                    id = "" + (i + 1)
                    init = false
                }
                if (version!!.contentEquals("niv") && notColors[i]!! > 0) {
                    // Example: "a {note} b" loses the text between the braces and becomes "a {}
                    // b", then the empty braces go, and the double space left becomes one, giving
                    // "a b".
                    not = not.replace("(?<=\\{).*?(?=\\})".toRegex(), "")
                    not = not.replace("\\{\\}".toRegex(), "")
                    not = not.replace("  ".toRegex(), " ")
                }
                try {
                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter + "_" + (i + 1))
                    params.putString("versionsid", version)
                    analytics!!.logEvent("copyverse", params)
                } catch (e: Exception) {
                }
            }
        }

        var version = getString(R.string.app_name)
        this.version.contentEquals("kja")
        if (this.version.contentEquals("apostolica")) {
            version = getString(R.string.apo_biblia_menu)
        }

        // this.version is the field, because the local named version shadows it here. A marker
        // character is removed from the text before it is trimmed.
        val msg = books[ResourceUtils.getBookIndex(bookCode)] + " " + chapter + ":" + not.replace("\uD83D\uDCAC", "").trim() + "\n https://verse-links.example/app/" + this.version + "/" + bookCode + "/" + chapter + "/" + id

        val clip = ClipData.newPlainText(getString(R.string.versiculo), msg)
        clipboard.setPrimaryClip(clip)
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()

        hidePanels()
        refreshVerses()
    }

    /**
     * These listeners are built once per activity, so one instance can be shared by many views.
     */
    //===== Clickers
    private val clickListener = View.OnClickListener {
        try {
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

    /**
     * Copies the open explanation with a Portuguese header, book name, chapter and the version
     * name, then closes the panels.
     */
    private fun copyNotesToClipboard() {
        //use notes text as explantion
        val noteText = textnotas.text.toString();
        val cm =  getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val versionName = getString(R.string.apo_biblia_menu)
        val explanationHeader = "Explicação da passagem "
        val fullNote = "$explanationHeader${getBooks()[ResourceUtils.getBookIndex(bookCode)]} ${chapter}:${noteText.replace("💬","")} - $versionName"

        val clip: ClipData = ClipData.newPlainText( getString(R.string.apo_biblia_menu), fullNote )
        cm.setPrimaryClip(clip)
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()

        hidePanels()

        refreshVerses()
    }

    /**
     * Shares the selected verses. It gathers their plain text, a semicolon list of verse numbers
     * and the first selected row, and strips niv notes as copyVerses does. It builds two texts:
     * fullNote ends with the version name, notesText does not. The panels close, which clears the
     * selection, and then the picker or the image screen opens. Example: rows 0 and 2 selected
     * give verse numbers "1;3" and selectedVerse 0.
     */
    private fun shareSelectedVerses(asImage: Boolean = false) {
        var book = ""
        var notesText = ""
        // Reset to 0 so the first selected row found below sets it; with no selection it stays 0,
        // and links point to verse 1.
        selectedVerse = 0
        var chapterNotes = ""
        var verseNumbers = ""
        var verseCount2 = 0
        var pos = 0
        if(verseCount>0) {
            val size = verseCount - 1
            for(i in 0..size) {
                if(getVerseStates()[i] ==1 ) {
                    chapterNotes = "$chapterNotes ${Html.fromHtml(verses!![i].noti).toString().trim()}"
                    verseCount2 = i + 1
                    if(verseNumbers=="") {
                        verseNumbers = "$verseCount2"
                    } else {
                        verseNumbers = "$verseNumbers;$verseCount2"
                    }
                    if(version=="niv") {
                        if(notColors.get(i)!! >0) {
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
        // The name appended to fullNote is the app name, a fixed label for kja, or the apostolica
        // name.
        var versionName = getString(R.string.app_name)
        if(version=="kja") {
            versionName = "Bíblia KJA Offline"
        }
        if(version=="apostolica") {
            versionName = getString(R.string.apo_biblia_menu)
        }
        book = "${getBooks()[ResourceUtils.getBookIndex(bookCode)]} ${chapter}"
        notesText = book + ":" + chapterNotes.replace("💬","")
        var fullNote =  getBooks()[ResourceUtils.getBookIndex(bookCode)]+" "+chapter + ":" + chapterNotes.replace("💬","")+ " - "+ versionName
        hidePanels()
        invalidateOptionsMenu()
        // selectedVerse is not null, because this method set it at its start.
        showSharePickerDialog(fullNote, bookCode, chapter, selectedVerse!!, verseNumbers, notesText, asImage)
    }

    /**
     * Seeks to the start of the previous verse. The first end time above the current second gives
     * the current verse number. In the first verse nothing happens; in the second, playback goes
     * to 0; later, it goes to the end time two entries back, which is where the previous verse
     * begins. Example: times 4.2, 9.8 and 15.1 at 12 s give number 2, so the seek goes to 4200 ms.
     * Entries that are not numbers, such as "naotem", throw, and the exception is ignored.
     */
    private  fun seekToPreviousTime(timesa: Array<String>) {
        val currentTime = getAudioService().getCurrentPosition() * 0.001
        var i = 0
        try {
            val max = timesa.size - 1
            if(max<0) return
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

    /**
     * Seeks to the start of the next verse, which is the end time of the current one: the first
     * end time above the current second. Entries marked "naotem" are skipped, and in the last
     * verse nothing happens. Example: times 4.2, 9.8 and 15.1 at 6 s pick entry 1, so the seek
     * goes to 9800 ms.
     */
    private fun seekForwardToVerse(timesa: Array<String>) {
        val currentTime = getAudioService().getCurrentPosition() * 0.001
        try {
            val max = timesa.size - 1
            if(max<0) return
            for (number in 0..max) {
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

    /**
     * Pauses or resumes and swaps the icons of both play buttons. Resuming calls
     * trackAudioPosition again, because the tracking loop stops posting once it sees the service
     * not playing. If play throws IllegalStateException, the service is paused.
     */
    private fun togglePlaybackState(timesa: Array<String>) {
        getAudioService().getCurrentPosition()
        if (getAudioService().isPlaying()) {
            findViewById<ImageButton>(R.id.player_play_pause)
                .setImageResource(R.drawable.ic_play_arrow_black_24dp)
            findViewById<ImageButton>(R.id.player_play_pause_mini)
                .setImageResource(R.drawable.ic_play_arrow_black_24dp)
            getAudioService().pause()
        } else {
            findViewById<ImageButton>(R.id.player_play_pause)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            findViewById<ImageButton>(R.id.player_play_pause_mini)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            try {
                getAudioService().play()
                trackAudioPosition(timesa)
            } catch (e: IllegalStateException) {
                getAudioService().pause()
            }

        }
    }

    private fun onCopyNotesClick(view: View) {
        copyNotesToClipboard()
    }

    /**
     * Loads the chapter's explanations into apoNotes. The file notas/<bookCode>.json, under
     * unzipFolder/files in the app's files folder, is read whole and parsed as an array of objects
     * with cap, veri, verf and texto; entries whose cap equals the chapter are kept. Each verse an
     * entry covers gets "5 : text" for a single verse or "5-7 : text" for a range, and a later
     * entry goes above earlier ones. Without the file the exception is logged and every verse
     * stays null.
     */
    private fun loadNotesFromFile() {
        val notasveri = ArrayList<Int>()
        val notasverf = ArrayList<Int>()
        val times3 = ArrayList<String>()
        var json: String? = null
        try {
            var checkFile = getFilesDir().toString() + "/unzipFolder/" +"files" + "/notas/"   + bookCode + ".json"
            val inputStream = FileInputStream(File(checkFile))

            // available() is taken as the file size, and one read fills the buffer.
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

        // Sized to the verse row count, so entries past the last row are dropped.
        setApoNotes(arrayOfNulls(cursorA!!.count))
        var i = 0
        // i runs from 1 to the row count as a verse number, and its explanation goes to index i -
        // 1.
        if(cursorA!!.count>0) {
            do {
                i = i + 1
                if(json!=null) {
                    for (apoi in 0..notasveri.size - 1) {
                        if(notasverf[apoi]==notasveri[apoi]) {
                            if(i==notasveri[apoi]) {
                                if(getApoNotes()[i-1]==null) {
                                    getApoNotes()[i-1] = notasveri[apoi].toString() + " : " +times3[apoi]
                                } else {
                                    // The new text comes first, with a newline before what was
                                    // already there. Example: entries (5,5,"A") then (4,6,"B")
                                    // leave verse 5 with "4-6 : B" above "5 : A".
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
            }while(i < cursorA!!.count)

        }

    }

    private fun onShareClick(view: View) {
        shareExplanation()
    }

    /**
     * Selects or deselects verse row i; the item click listener calls it. Deselecting restores the
     * row's saved colour and, for niv, the icon text. Selecting sets the flag, shows niv inline
     * notes, loads the apostolica explanation or the purchase hint, opens the options bar, marks
     * the colour button matching the verse's saved colour, and paints the row grey. When no flag
     * is left set, the panels close.
     */
    fun toggleVerse(i: Int) {
        Log.d("Pergunta","Cheguei no inicio 0")
        try {
            Log.d("Pergunta","Cheguei no inicio")
            invalidateOptionsMenu()
            // Rows from verseCount on are the closing rows. Index verseCount passes this check but
            // fails on the array access, and the catch below takes the exception, so those rows
            // never change the selection.
            if ( i <= verseCount) {
                if (getVerseStates().get(i) ==1) {
                    if(version=="niv") {
                        if(notColors.get(i)!! >0) {
                            verses!!.get(i).noti = notifications.get(i)
                            verses!!.get(i).notiHTML = HtmlCompat.fromHtml(notifications.get(i).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                        }
                    }
                    coresText = settings!!.getString("cores_" + ResourceUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "")

                    verses!!.get(i).cores = coresText
                    verses!!.get(i).getBookmarkBack = ResourceUtils.getBookmarkColor(coresText, context)
                    verses!!.get(i).getTextColor = ResourceUtils.getTextColor(coresText, context, modo)

                    getVerseStates()[i] = 0

                } else {
                    getVerseStates()[i]  = 1
                    if(version=="niv") {
                        if(notColors.get(i)!! >0) {
                            verses!!.get(i).noti = notes.get(i)
                            verses!!.get(i).notiHTML = HtmlCompat.fromHtml(notes.get(i).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                        }
                    }
                    if(version=="apostolica") {
                        // Without access to the apostolica explanations for this book, the panel
                        // shows the purchase text instead.
                        if(ResourceUtils.hasAccess(bookCode, apoPurchased)) {
                            textnotas.setText(getApoNotes()[i])
                        } else {
                            textnotas.setText(getString(R.string.apobuydialogtext)+"\n")
                        }
                        scrollnotas.scrollTo(0,0)
                        // A verse without an explanation hides the notes panel while keeping its
                        // space.
                        if(getApoNotes()[i]==null) {
                            scrollnotas.visibility = View.INVISIBLE
                        }

                    }
                    showVerseControls(i)

                    coresText = settings!!.getString("cores_" + ResourceUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "")
                    // The loop's i shadows the verse index only inside the loop; after it, i is
                    // again the tapped row. A button is marked when its colour equals the colour
                    // ResourceUtils.getBookmarkColor returns for the saved name.
                    for(i in  0..adList.size-1) {
                        adList[i]?.setSelButton(adList[i]?.intCor == ResourceUtils.getBookmarkColor(coresText, this))
                    }
                    (findViewById(R.id.recyclerCores) as RecyclerView).adapter?.notifyDataSetChanged()

                    // "cinza" is the temporary look of a selected row; deselecting or
                    // refreshVerses replaces it with the stored colour.
                    verses!!.get(i).cores = "cinza"
                    verses!!.get(i).getBookmarkBack = ResourceUtils.getBookmarkColor(verses!!.get(i).cores, context)
                    verses!!.get(i).getTextColor = ResourceUtils.getTextColor(verses!!.get(i).cores, context, modo)
                }

            }
            verseAdapter!!.notifyDataSetChanged()
            // vap ends as 1 when any flag is still set; otherwise this deselection closes the
            // panels.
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

    /**
     * Opens the chapter video; bound to the video floating button.
     */
    private fun onPlayClick(view: View) {
        playVideo()
    }

    // Loads the banner only the first time this runs
    private fun loadAdOnce() {
        // A global layout listener fires on every layout pass, and the flag keeps the banner from
        // loading more than once.
        if (!adLoaded) {
            adLoaded = true
            loadAdBanner()
        }
    }

    /**
     * Runs the share option picked in showSharePickerDialog, where which follows the option order.
     * 0 opens the Facebook share dialog with chosen as the quote. 1 sends verse plus a link as
     * plain text to the messaging app's package. 2 opens ShareImageActivity with the verse list. 3
     * opens the system chooser with chosen. The method name goes into the analytics bundle, which
     * is logged as a share event before the rows refresh.
     */
    private fun shareVerse(bn: String?, cc: String, vv: String, chosen: String, verse: String, svver: String, dialog: DialogInterface, which: Int) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, bn + "_" + cc + "_" + vv)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "versiculomain")
        bundle.putString("versionsid", version)

        if (which == 0) {
            Log.i("Facebook", "Entrei no log do Facebook")
            bundle.putString("method", "Facebook")

            // Runs only when the Facebook share dialog can show link content; ShareFacebookTask
            // builds the link.
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                Log.i("Facebook", "Entrei no log do Facebook 2")
                ShareFacebookTask().execute(chosen)
            }
        }
        if (which == 1) {
            bundle.putString("method", "WhatsApp")
            val whatsapp = Intent()
            whatsapp.action = Intent.ACTION_SEND
            whatsapp.putExtra(Intent.EXTRA_TEXT, verse + "\n https://verses.example/app/" + version + "/" + bn + "/" + cc + "/" + vv)
            whatsapp.type = "text/plain"
            // Setting the package sends the intent to that one app. If the app is not installed,
            // startActivity throws and the catch drops the share.
            whatsapp.`package` = "com.whatsapp"
            try {
                startActivity(whatsapp)
            } catch (ex: Exception) {
            }

        }
        if (which == 2) {
            bundle.putString("method", "Image")
            val share = Intent(this, ShareImageActivity::class.java)
            share.putExtra("livrod", bn)
            share.putExtra("capd", cc)
            share.putExtra("verd", vv)
            share.putExtra("sver", svver)
            startActivity(share)
        }

        if (which == 3) {
            bundle.putString("method", "Other")
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(android.content.Intent.EXTRA_TEXT, chosen)
            try {
                startActivity(Intent.createChooser(i, getString(R.string.share)))
            } catch (ex: Exception) {
            }

        }

        analytics!!.logEvent("share", bundle)
        refreshVerses()
    }

    /**
     * Must run before LoadBibleTask, because each verse row copies accentColor when it is built.
     */
    fun loadAccentColor() {
        accentColor = ResourceUtils.getColorFromAttr(context!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent)
    }

    /**
     * Shares the open explanation through the system chooser, with the same header, book, chapter
     * and version name as the copied text.
     */
    fun shareExplanation() {
        val plano = textnotas.text.toString()
        val app = getString(R.string.apo_biblia_menu)
        val shareBody = "Explicação da passagem " + books[ResourceUtils.getBookIndex(bookCode)] + " " + chapter + ":" + plano.replace("💬", "") + " - " + app
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody)
        try {
            this.startActivity(Intent.createChooser(i, getString(R.string.share)))
        } catch (ex: Exception) {
        }

    }

    /**
     * Uses the active network's state; a network that is still connecting counts as available.
     */
    val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }

    /**
     * Purchase prompt for the apostolica explanations: the positive button opens the subscription
     * screen, the negative one closes the dialog.
     */
    fun showBuyDialog() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.apobuydialogtext))
                .setTitle(getString(R.string.apobuydialogtitle))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.nivbuydialogviewprice), ({ dialog, id -> onSubscribeClick(this, dialog, id) }))
                .setNegativeButton(getString(R.string.cancel), ({ dialog, id -> onBuyCancel(dialog, id) }))
                .show()
    }

    // Polls the playback position every 50 ms and stops the audio shortly before the track ends
    fun trackAudioPosition(timesa: Array<String>) {
        // One tick of the tracking loop. It reads the position once, highlights the verse when
        // real timings exist, and posts updateAudioProgress 50 ms later, which calls back here.
        // When the service is not playing, or the position reaches 0.4 s before the end, it stops
        // the service and refreshes the rows, which ends the chain. Example: a 120000 ms track
        // stops at 119.6 s.
        try {
            val position = mService.getCurrentPosition()
            val current = position * 0.001
            if (current < mService.getDuration() * 0.001 - 0.4) {
                if (mService.isPlaying()) {
                    // The runnable captures position, so updateAudioProgress shows the position
                    // read at this tick.
                    val runnable = Runnable { updateAudioProgress(this, timesa, position) }
                    if (timesa.size >= 1 && timesa[0] !== "naotem") {
                        highlightVerseAt(timesa, position)
                    }
                    handler.postDelayed(runnable, 50L)
                } else {
                    mService.stopPlayback()
                    refreshVerses()
                }
            } else {
                Log.v("Media", "Entrei final ")
                Log.v("Media", "Entrei final 2")
                mService.stopPlayback()
                mService.releasePlayer()
                refreshVerses()
            }
        } catch (ex: Exception) {
        }
    }

    // Retries once a second, at most ten times, until the audio service is playing
    fun waitForPlayback(timeverses: String) {
        // Example: if the first call comes before the service plays, it posts a retry and the
        // count becomes 1. If the service plays by the second call, the check fails, the count
        // returns to 0, and showCustom runs.
        if (!mService.isPlaying() && audioRetryCount <= 10) {
            val runnable = Runnable { setTimeVersesStatic(this, timeverses) }
            audioRetryCount++
            handler.postDelayed(runnable, 1000L)
            return
        }
        audioRetryCount = 0
        showCustom(timeverses)
    }

    /**
     * Cancels the plan's reminder alarm. The PendingIntent is rebuilt with the same receiver class
     * and with the plan code's hash code as request code. AlarmManager.cancel matches on those and
     * ignores extras, so the title and image values do not change which alarm is removed.
     */
    protected fun cancelPlanNotification(cod_Plano: String, titPlano: String?, imgPlano: String?, enabled: Boolean) {
        Calendar.getInstance()
        val intent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        intent.putExtra("notId", cod_Plano.hashCode())
        intent.putExtra("titPlano", titPlano)
        intent.putExtra("imgPlano", imgPlano)
        val broadcast = PendingIntent.getBroadcast(applicationContext, cod_Plano.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(broadcast)
    }

    /**
     * Request code 0 with RESULT_OK comes from the colour screen or the note editor: the chapter
     * reloads and, since highlightColor is 1, scrolls to the verse in "veredit". The font screen's
     * result recreates the activity. Every other result, including code 500 from the book and
     * language pickers, goes to the Facebook callback manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            Log.v("Vou apagar", "Entrei Result")
            if (requestCode == DEFAULT_BOOK && resultCode == RESULT_OK) {
                if (audioMode == 0) {
                    fabVol.hide()
                }
                targetVerse = data?.getIntExtra("veredit", 1) ?: 1
                // The reloaded list scrolls to the edited verse.
                highlightColor = 1
                LoadBibleTask().execute()
            } else if (requestCode == FontMainActivity.REQUEST_FONT && resultCode == RESULT_OK) {
                // A new size, typeface or mode from the font screen: the screen is built anew with them.
                recreate()
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Order matters here. Settings are read before the theme is set, and the theme is set before
     * setContentView. The plan item replaces the saved book and chapter before any key or view
     * uses them. setUpAdapter, loadColorItems and loadAccentColor run after setContentView and
     * before LoadBibleTask starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        context = this
        backupManager = BackupManager(context)
        settings = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = settings!!.edit()
        salvarAds = settings!!.getBoolean("salvarads", false)
        // Last reading position. The plan item overwrites it a little later; it remains only when
        // reading the plan arrays throws.
        bookCode = settings?.getString("livro", "01O") ?: "01O"
        chapter = settings?.getInt("cap", 1) ?: 1
        audioStart = settings?.getInt("ver", 1) ?: 1
        Log.v(TAG, "CAP $chapter")
        Log.v(TAG, "VER $audioStart")
        fonte = settings!!.getFloat("fonte", 18.0f)
        espacamento = settings!!.getInt("espac", 0)
        fontType = settings!!.getInt("fonte_tipo", 0)
        modo = settings!!.getInt("modo", 0)
        power = settings!!.getInt("power", 0)
        rtitulos = settings!!.getInt("rtitulos", 0)
        news = settings!!.getInt("news2_762", 0)
        configFirst = settings!!.getBoolean("config_first", false)
        // Version code of the Bible text. It chooses the database, the formatting rules, the audio
        // path and the closing rows.
        version = settings?.getString("versaob", getString(R.string.versaob)).toString()
        deepLink = settings!!.getBoolean("deep_link", false)
        full = settings!!.getInt("full", 0)
        history = settings!!.getString(
            "history",
            "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"
        )
        livroNumero = ResourceUtils.getBookIndex(bookCode)
        selectedVerse = 0
        rinvite = settings!!.getInt("rinvite", 0)
        nivBought = settings!!.getBoolean("compra_niv", false)
        // speed_tipo is the key the player's speed button writes.
        playbackSpeed = settings!!.getFloat("speed_tipo", 1.0f)
        readKey = "read_" + bookCode + "_" + chapter
        readTotalKey = "readtotal_" + bookCode!!
        readChapter = settings!!.getBoolean(readKey, false)
        jesusRed = settings!!.getBoolean("jesus_red", true)
        apoPurchased = settings!!.getBoolean("compra_apostolica", false)
        adsRemoved = settings!!.getBoolean("compra_noads", false)
        // setTheme must come before setContentView inflates the views, or they would keep the
        // default theme.
        if (modo!! >= 1) {
            setTheme(ResourceUtils.themeForMode(modo, true))
        }
        setupToolbar()
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Remote config flag. Together with the no-ads purchase it decides whether the scroll
        // listener and the ad row are added.
        bannerRect = mFirebaseRemoteConfig.getBoolean("bannerrect")
        chapterIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
        bookKey = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        audioMode = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
        chapterIndex3 = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0)
        // The list arrives as a parcelable extra; null means the plan comes from a resource array.
        audioItems = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL)
        FirebaseCrashlytics.getInstance().setCustomKey("cod_plano", bookKey ?: "vazio")
        // Items that are not verse passages still take a slot, with the placeholder "01O_1_1", so
        // index k of planEntries stays item k of audioItems.
        if (audioItems != null) {
            planEntries = ArrayList()
            val count = audioItems?.size ?: 0
            totalItems = count
            for (index in 0 until count) {
                val item = audioItems?.get(index)
                val namecod = item?.namecod ?: "zerado"
                if (namecod.contentEquals("versiculo")) {
                    val nota = audioItems?.get(index)?.nota ?: "01O_1_1"
                    planEntries?.add(index, nota)
                } else {
                    planEntries?.add(index, "01O_1_1")
                }
            }
        } else {
            // The string array named after the plan code has one entry per day, and the entry for
            // chapterIndex is split on ';' into that day's items. Example: "43N_1_1_18;43N_2"
            // gives two items. A missing array or day leaves planEntries null and totalItems at 0.
            try {
                val res = resources
                val resourceId = res.getIdentifier(bookKey, "array", packageName)
                val array = res.obtainTypedArray(resourceId)
                val list = array.getString(chapterIndex)?.split(";")?.toMutableList()
                planEntries = list
                totalItems = list?.size ?: 0
            } catch (e: Exception) {
            }
        }
        planBooks = arrayOfNulls(totalItems)
        planChapters = arrayOfNulls(totalItems)
        planVerseStarts = arrayOfNulls(totalItems)
        planVerseEnds = arrayOfNulls(totalItems)
        // Each entry reads "book_chapter[_verseStart[_verseEnd]]"
        val total = totalItems
        // Examples: "43N_3_16" gives verses 16 to 16, "43N_3_16_21" gives 16 to 21, and "43N_3"
        // gives 1 to 200, enough to cover a whole chapter.
        for (index in 0 until total) {
            val entry = planEntries?.get(index)
            val parts = entry?.split("_")?.toTypedArray()
            planBooks[index] = parts?.get(0)
            planChapters[index] = parts?.get(1)?.toInt()
            planVerseStarts[index] = 1
            planVerseEnds[index] = 1
            if ((parts?.size ?: 0) >= 3) {
                planVerseStarts[index] = parts?.get(2)?.toInt()
                if ((parts?.size ?: 0) >= 4) {
                    planVerseEnds[index] = parts?.get(3)?.toInt()
                } else {
                    planVerseEnds[index] = planVerseStarts[index]
                }
            } else {
                planVerseStarts[index] = 1
                planVerseEnds[index] = 200
            }
        }
        // A negative index from the intent is clamped to the first item.
        if (audioMode < 0) {
            audioMode = 0
        }
        // An index outside the arrays keeps the values read from settings.
        try {
            bookCode = planBooks[audioMode] ?: "01O"
            chapter = planChapters[audioMode] ?: 1
            audioStart = planVerseStarts[audioMode] ?: 1
            audioEnd = planVerseEnds[audioMode] ?: audioStart
        } catch (e: Exception) {
        }
        Log.v("NewPlanoTexto", "$audioStart - $audioEnd")
        // The read keys are rebuilt after the plan item replaced book and chapter, so the closing
        // row tracks the passage on screen.
        readKey = "read_" + bookCode + "_" + chapter
        readTotalKey = "readtotal_$bookCode"
        readChapter = settings!!.getBoolean(readKey, false)
        val stringArray = resources.getStringArray(R.array.pref_lang_new)
        val langList = ArrayList(listOf(*stringArray))
        val languages = arrayOfNulls<String>(langList.size)
        langList.toArray(languages)
        // Each entry of pref_lang_new is split on ';'; when field 0 equals the version code, field
        // 2 becomes versionLabel.
        for (index in 0 until languages.size) {
            val entry = languages[index]
            val fields = entry?.split(";")
            val matches = fields?.get(0)?.contentEquals(version)
            if (matches!!) {
                versionLabel = fields!![2]
            }
        }
        clickCount = 0
        scrollCount = 0
        // full equal to 1 turns on full-screen mode; any other value turns it off.
        if (full != 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        setContentView(R.layout.mainnew_fragment_new2)
        val group: ViewGroup = findViewById<ConstraintLayout>(R.id.InnerRelativeLayoutAD)
        setTitle("")
        // A one-column GridLayoutManager. isVerseVisible and the scroll listener cast to
        // GridLayoutManager, so another manager type makes those casts fail into their catch
        // blocks.
        val manager: LinearLayoutManager = GridLayoutManager(this, 1)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        if (!adsRemoved) {
            Log.v("ads", "Entrei Scroll -1")
            if (bannerRect) {
                Log.v("ads", "Entrei Scroll 0")
                // While an ad row in the list is visible, the bottom banner is hidden and paused;
                // it comes back when no such row is on screen.
                findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        Log.v("ads", "Entrei Scroll 1")
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        try {
                            if (!loadingVerses) {
                                val layoutManager: LinearLayoutManager = recyclerView.layoutManager as GridLayoutManager
                                val last = layoutManager.findLastVisibleItemPosition()
                                var pi = layoutManager.findFirstVisibleItemPosition()
                                nativeAdVisible = false
                                // Pause the banner while an ad item is on screen
                                if (pi <= last) {
                                    // Walks the visible rows from first to last. With an empty
                                    // list the first position is -1, and the lookup throws into
                                    // the catch.
                                    while (true) {
                                        val publicidade = verses!![pi].publicidade
                                        if (publicidade) {
                                            nativeAdVisible = true
                                            if (this@NewPlanoTexto::adView.isInitialized) {
                                                findViewById<FrameLayout>(R.id.adContainer).visibility = View.INVISIBLE
                                                adView.pause()
                                            }
                                        }
                                        if (pi == last) {
                                            break
                                        }
                                        pi++
                                    }
                                }
                                if (!nativeAdVisible && this@NewPlanoTexto::adView.isInitialized) {
                                    if (findViewById<FrameLayout>(R.id.adContainer).visibility == View.INVISIBLE) {
                                        findViewById<FrameLayout>(R.id.adContainer).visibility = View.VISIBLE
                                        adView.resume()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
            }
        }
        // A new empty list is made before setUpAdapter hands it to the adapter, and LoadBibleTask
        // fills this same list.
        verses = ArrayList()
        setUpAdapter()
        progressBar = findViewById<View>(R.id.progressBar) as ProgressBar
        if (power == 1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        analytics = FirebaseAnalytics.getInstance(this)
        hscrollcores = findViewById<View>(R.id.hscrollcores) as LinearLayout
        audioBarLayout = findViewById(R.id.menuLayout)
        // The reading screen's own options row shares the colour strip; this screen has its options in menuLayout.
        findViewById<View>(R.id.optionsBar).visibility = View.GONE
        scrollnotas = findViewById<View>(R.id.scrollnotas) as ScrollView
        textnotas = findViewById<View>(R.id.textnotas) as TextView
        // Explanation text is two points smaller than the verse font.
        textnotas.textSize = fonte!! - 2
        textnotas.typeface = fonts[fontType]
        val fabCopiarNota = findViewById<View>(R.id.fabcopiarnota) as FloatingActionButton
        fabCopiarNota.setOnClickListener { view -> onCopyNotesClick(view) }
        val fabShareNota = findViewById<View>(R.id.fabsharenota) as FloatingActionButton
        fabShareNota.setOnClickListener { view -> onShareClick(view) }
        val fabBuy = findViewById<View>(R.id.fabbuy) as FloatingActionButton
        fabBuy.setOnClickListener { view -> onShowBuyDialogClick(view) }
        // The copy and share buttons for explanations show only with access; otherwise the buy
        // button shows.
        if (ResourceUtils.hasAccess(bookCode, apoPurchased)) {
            fabCopiarNota.show()
            fabShareNota.show()
            fabBuy.hide()
        } else {
            fabCopiarNota.hide()
            fabShareNota.hide()
            fabBuy.show()
        }
        textnotas.setTextColor(ResourceUtils.getSecondaryTextColor(this, modo))
        group.setBackgroundColor(ResourceUtils.getBackgroundColor(this, modo))
        hscrollcores.setBackgroundColor(ResourceUtils.getPanelBackgroundColor(this, modo))
        findViewById<RecyclerView>(R.id.recyclerCores).setBackgroundColor(ResourceUtils.getPanelBackgroundColor(this, modo))
        findViewById<LinearLayout>(R.id.layoutNotas).setBackgroundColor(ResourceUtils.getPanelBackgroundColor(this, modo))
        findViewById<ImageButton>(R.id.iconBack)
            .setColorFilter(ResourceUtils.getSecondaryTextColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconFavorite)
            .setColorFilter(ResourceUtils.getSecondaryTextColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconShare)
            .setColorFilter(ResourceUtils.getSecondaryTextColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconClear)
            .setColorFilter(ResourceUtils.getSecondaryTextColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconCopy)
            .setColorFilter(ResourceUtils.getSecondaryTextColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconMark)
            .setColorFilter(ResourceUtils.getSecondaryTextColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconNote)
            .setColorFilter(ResourceUtils.getSecondaryTextColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        // The apostolica version gets its own backgrounds for the colour strip and the notes
        // panel.
        if (version.contentEquals("apostolica")) {
            hscrollcores.setBackgroundColor(ResourceUtils.getBackgroundColor(this, modo))
            findViewById<RecyclerView>(R.id.recyclerCores).setBackgroundColor(ResourceUtils.getPanelBackgroundColor(this, modo))
            scrollnotas.setBackgroundResource(ResourceUtils.getBackgroundResource(this, modo))
        }
        // Book names in the version's language, which copy, share, bookmark and the menu need.
        books = ResourceUtils.langlivros(version, context!!)
        loadColorItems()
        loadAccentColor()
        // Option buttons: copy, share through the picker, note editor, bookmark, and the colour
        // strip.
        findViewById<ImageButton>(R.id.optionCopy).setOnClickListener { view -> onCopyClick(this, view) }
        findViewById<ImageButton>(R.id.optionShare).setOnClickListener { view -> onPlayClick(this, view) }
        findViewById<ImageButton>(R.id.optionNote).setOnClickListener { view -> shareNotes() }
        findViewById<ImageButton>(R.id.optionFavorite).setOnClickListener { view -> onBookmarkClick(this, view) }
        findViewById<ImageButton>(R.id.optionMark).setOnClickListener(showMarkerListener)
        audioButton = findViewById<View>(R.id.fabava) as FloatingActionButton
        audioButton.backgroundTintList = ColorStateList.valueOf(
            ResourceUtils.getColorFromAttr(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent)
        )
        var drawable: Drawable? = VectorDrawableCompat.create(resources, R.drawable.ic_chevron_right_black_24dp, theme)
        // The last item of the plan shows a check mark instead of the next arrow
        if (audioMode == totalItems - 1) {
            drawable = VectorDrawableCompat.create(resources, R.drawable.ic_check_black_24dp, theme)
        }
        // The drawable is tinted white before use; the check icon marks the day's last item.
        drawable!!.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        audioButton.setImageDrawable(drawable)
        // audioButton opens the next item and fabVol the previous one.
        audioButton.setOnClickListener { view -> onNextClick(this, view) }
        audioButton.bringToFront()
        fabVol = findViewById<View>(R.id.fabvol) as FloatingActionButton
        fabVol.setOnClickListener { view -> onPreviousClick(this, view) }
        fabVol.bringToFront()
        fabVideo = findViewById<View>(R.id.fabvideo) as FloatingActionButton
        fabVideo.setOnClickListener { view -> onPlayClick(view) }
        fabVideo.bringToFront()
        // Brings the floating-button layer above the list.
        findViewById<CoordinatorLayout>(R.id.coordinatorFab).bringToFront()
        var remoteLivro = ""
        try {
            // Remote config key per book: livro_ plus the code for Portuguese versions, livro_en_
            // plus the code for English ones. Other languages get no video.
            if (ResourceUtils.checkLingua(version, "pt")) {
                remoteLivro = "livro_$bookCode"
            }
            if (ResourceUtils.checkLingua(version, "en")) {
                remoteLivro = "livro_en_$bookCode"
            }
            if (remoteLivro.contains("livro")) {
                var json = "{}"
                if (mFirebaseRemoteConfig.getString(remoteLivro).isNotEmpty()) {
                    json = mFirebaseRemoteConfig.getString(remoteLivro)
                }
                // Example: chapter 3 with five video ids uses index 2; a list shorter than the
                // chapter leaves no video.
                val videoArray = Gson().fromJson(json, BookVideos::class.java)
                if (videoArray != null) {
                    if (videoArray.video.size >= chapter) {
                        val id = chapter - 1
                        videoId = videoArray.video.get(id)
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Shows the video button if a video id was found.
        updateControls(true)
        if (audioMode == 0) {
            fabVol.hide()
        }
        Log.v(TAG, "onCreateView 1 Antes AD")
        if (!adsRemoved) {
            try {
                // The AdView is added now but loaded only on the first layout, when the container
                // has a width. onAdLoaded paints the container black.
                adView = AdView(this)
                adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                    }
                }
                val adContainer = findViewById<FrameLayout>(R.id.adContainer)
                adContainer.addView(adView)
                findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver
                    .addOnGlobalLayoutListener { loadAdOnce() }
            } catch (e: Exception) {
            }
        } else {
            // With the no-ads purchase the container is removed from the layout.
            findViewById<FrameLayout>(R.id.adContainer).visibility = View.GONE
        }
        findViewById<ImageButton>(R.id.buttonTopo).setOnClickListener { view -> onTopClick(this, view) }
        // Starts loading the verses; the list stays empty, with the progress bar showing, until
        // onPostExecute.
        LoadBibleTask().execute()
        // The !! throws if the activity has no action bar at this point.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Rebuilt on every invalidateOptionsMenu, which refreshVerses and toggleVerse call. The book
     * and chapter buttons in the action views show the current passage, while search, split view
     * and language stay hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            menu.clear()
            menuInflater.inflate(R.menu.new_menu_bible, menu)
            // Light themes get white toolbar icons
            if (ResourceUtils.lightTema(modo!!)) {
                val size = menu.size()
                for (i in 0 until size) {
                    val icon: Drawable? = menu.getItem(i).icon
                    if (icon != null) {
                        icon.mutate()
                        icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
            // Book names are loaded again so the title follows the current version.
            books = ResourceUtils.langlivros(version, context!!)
            val item: MenuItem = menu.findItem(R.id.bible_livros)
            modeMenuItem = item
            val button = MenuItemCompat.getActionView(modeMenuItem).findViewById<View>(R.id.bible_mode_livro) as Button
            if (bookCode != null) {
                titlivro = books[ResourceUtils.getBookIndex(bookCode)]
                button.text = titlivro
            }
            modeMenuItem2 = menu.findItem(R.id.bible_cap)
            val button1 = MenuItemCompat.getActionView(modeMenuItem2).findViewById<View>(R.id.bible_mode_cap) as Button
            button1.text = chapter.toString()
            menu.findItem(R.id.imagebusca).isVisible = false
            menu.findItem(R.id.changeVer).isVisible = false
            modeMenuItem3 = menu.findItem(R.id.bible_lang)
            modeMenuItem3.isVisible = false
            val button2 = MenuItemCompat.getActionView(modeMenuItem3).findViewById<View>(R.id.bible_mode_cap) as Button
            val label = langLabel
            if (label != null) {
                button2.text = label.toString()
            } else {
                button2.text = ResourceUtils.convertSQL(version)
            }
            button2.setOnClickListener(langClickListener)
            button2.visibility = View.GONE
            // Text colours follow the same light-theme test as the icon tint.
            if (ResourceUtils.lightTema(modo!!)) {
                button1.setTextColor(-1)
                button.setTextColor(-1)
                button2.setTextColor(-1)
            } else {
                button1.setTextColor(-16777216)
                button.setTextColor(-16777216)
                button2.setTextColor(-16777216)
            }
            button1.setBackgroundResource(0)
            button.setBackgroundResource(0)
            button2.setBackgroundResource(0)
            menuToggled = false
            menuState = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Releases the banner, both database helpers, the audio service binding and the billing
     * connection; the audio service is unbound only while bound.
     */
    override fun onDestroy() {
        if (this::adView.isInitialized) {
            adView.destroy()
        }
        if (bibleDb != null) {
            bibleDb!!.close()
        }
        if (apostolicaDb != null) {
            apostolicaDb!!.close()
        }
        if (mServiceBound) {
            unbindService(audioServiceConnection)
            mServiceBound = false
        }
        if (billingService != null) {
            unbindService(billingConnection)
        }
        Log.v(TAG, "Entrei e Destroy o app")
        super.onDestroy()
    }

    /**
     * Handles the menu. Up goes back; font opens FontMainActivity, whose result recreates the
     * screen; imageaudio starts audio; imageclear closes the panels.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.changeFont -> {
                try {
                    val bundle = Bundle()
                    bundle.putString("content_type", "main")
                    bundle.putString("versionsid", version)
                    analytics!!.logEvent("changeFont", bundle)
                } catch (e: Exception) {
                }
                // The font screen receives the current typeface index, size and colour mode.
                val intent = Intent(this, FontMainActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.KEY_FONT_NAME, fontType)
                intent.putExtra(ReflexaoTextoActivityAnimation.KEY_FONT_SIZE, fonte!!)
                intent.putExtra(ReflexaoTextoActivityAnimation.KEY_COLOR_SCHEME, modo!!)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivityForResult(intent, FontMainActivity.REQUEST_FONT)
                return true
            }
            R.id.changeVer -> {
                try {
                    val bundle = Bundle()
                    bundle.putString("content_type", "main")
                    bundle.putString("versionsid", version)
                    analytics!!.logEvent("changeSplit", bundle)
                } catch (e: Exception) {
                }
                startActivity(Intent(this, LangSplitDialogActivity::class.java))
                return true
            }
            R.id.imageaudio -> {
                playAudio(true)
                return true
            }
            R.id.imagebusca -> {
                startActivity(Intent(this, NewBuscaActivity::class.java))
                return true
            }
            R.id.imageclear -> {
                hidePanels()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The banner's pause and resume follow the activity's lifecycle.
     */
    override fun onPause() {
        super.onPause()
        Log.v(TAG, "Entrei final Pause")
        if (this::adView.isInitialized) {
            adView.pause()
        }
    }

    /**
     * Answer to the storage permission request, which used code 0. On a grant, playAudio(true)
     * runs again to carry on with what the user asked for; a denial shows a snackbar.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            val tag = TAG
            Log.i(tag, "Entrei no onRequestPermissionsResult. " + requestCode)
            if (requestCode == REQUEST_EXTERNAL_STORAGE) {
                Log.i(tag, "Received response for Storage permission request.")
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(tag, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator),
                            R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show()
                    playAudio(true)
                } else {
                    Log.i(tag, "Storage permission was NOT granted.")
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator),
                            R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show()
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        resumeState = 1
        if (this::adView.isInitialized) {
            adView.resume()
        }
    }

    /**
     * bindService returns before onServiceConnected runs, so mService becomes usable only later.
     * BIND_AUTO_CREATE creates the service when it is not running.
     */
    override fun onStart() {
        super.onStart()
        Log.v(TAG, "START")
        try {
            bindService(Intent(this, AudioPlaybackService::class.java), audioServiceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
        }
    }

    /**
     * Shares text through a picker, or goes straight to the image screen. ver is a zero-based row
     * index, so the verse number is ver + 1; ver 4 gives "5". The options and icons arrays must
     * keep the order that shareVerse's which index expects.
     */
    fun showSharePickerDialog(msg: String, livro: String?, cap: Int, ver: Int, svver: String, msg2: String, asImage: Boolean) {
        val cccap = cap.toString()
        val vvver = (ver + 1).toString()
        val intent = Intent("android.intent.action.SEND")
        intent.type = "text/plain"
        Collections.reverse(packageManager.queryIntentActivities(intent, 0))
        val options = arrayOf("Facebook", "WhatsApp",
                getString(R.string.shareimagetext), getString(R.string.shareimageapps))
        val icons = arrayOf(R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more)
        val adapter = ShareOptionsAdapter(this, options, icons)
        // asImage skips the picker and opens ShareImageActivity with book, chapter, first verse
        // and the verse list.
        if (asImage) {
            val bundle = Bundle()
            bundle.putString("item_id", "${livro}_${cccap}_$vvver")
            bundle.putString("content_type", "versiculomain")
            bundle.putString("versionsid", version)
            bundle.putString("method", "Image")
            val imageIntent = Intent(this, ShareImageActivity::class.java)
            imageIntent.putExtra("livrod", livro)
            imageIntent.putExtra("capd", cccap)
            imageIntent.putExtra("verd", vvver)
            imageIntent.putExtra("sver", svver)
            startActivity(imageIntent)
            return
        }
        val dialog: Dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.share))
                .setAdapter(adapter) { dialogInterface, which ->
                    shareVerse(livro, cccap, vvver, msg, msg2, svver, dialogInterface, which)
                }
                .show()
        dialog.setOnCancelListener { }
        dialog.setOnDismissListener { }
    }

    // Label shown for the audio playback speed
    fun speedLabel(speed: Float): String {
        // Speeds are compared exactly. The speed button writes only the five values it also tests
        // here, and any other value shows "1.00x".
        var label = "1.00x"
        if (speed != 1.0f) {
            if (speed == 0.75f) {
                label = "0.75x"
            } else if (speed == 0.9f) {
                label = "0.90x"
            } else if (speed == 1.25f) {
                label = "1.25x"
            } else if (speed == 1.5f) {
                label = "1.50x"
            }
        }
        return label
    }

    inner class AsyncPagerAdapti : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String? = null
    }

    /**
     * Tarefa Assíncrona Carrega Versiculos de Capitulo da Tabela Versículos no Background
     **/
    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {
        // Before the tasks execution
        override fun onPreExecute() {
            // Runs on the main thread before doInBackground: it shows the progress bar, empties
            // the shared list and sets loadingVerses.
            super.onPreExecute()
            progressBar.visibility = View.VISIBLE
            Log.v(audioKey, "CarregaBanco onPreExecute")
            verses!!.clear()
            loadingVerses = true

        }

        // The tasks execution. Note that Void is the type of the arguments
        // If you decide to change, you might want to change that too
    // Opens the database of the selected version and fills the list with the chapter's verses,
    // their titles and the closing items.
        override fun doInBackground(vararg params: Void?): String {
            // Runs off the main thread and writes to the shared fields that onPostExecute and the
            // rest of the activity read afterwards.
            Log.v(audioKey, "CarregaBanco doInBackground")
            try {
                Log.v(audioKey, "onCreateView 1 Antes DB")
                // apostolica uses its own database helper; every other version uses the Bible
                // helper. createDataBase and openDataBase run before writableDatabase is read.
                if (version!!.contentEquals("apostolica")) {
                    apostolicaDb = ApostolicaDatabaseHelper(context)
                    try {
                        apostolicaDb!!.createDataBase()
                    } catch (e: IOException) {
                    }
                    try {
                        apostolicaDb!!.openDataBase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    bibleDb = BibleDatabaseHelper(context)
                    try {
                        bibleDb!!.createDataBase()
                    } catch (e: IOException) {
                        throw Error("Unable to create database")
                    }
                    try {
                        bibleDb!!.openDataBase()
                    } catch (sqle: SQLException) {
                        throw sqle
                    }
                }

                // The version is read again from preferences before the queries.
                version = settings?.getString("versaob", getString(R.string.versaob)).toString()
                Log.v(audioKey, "lingua: " + version!!)
                try {
                    val db: SQLiteDatabase
                    db = if (version!!.contentEquals("apostolica")) {
                        apostolicaDb!!.writableDatabase
                    } else {
                        bibleDb!!.writableDatabase
                    }
                    // ntlh and msgpt also read rver, the label each row shows instead of the verse
                    // number.
                    if (version!!.contentEquals("ntlh") || version!!.contentEquals("msgpt")) {
                        cursorA = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto", "rver"), "livro = ? and capitulo = ?", arrayOf(getCodeString().toString(), chapter.toString()), null, null, null)
                    } else {
                        cursorA = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? and capitulo = ?", arrayOf(getCodeString().toString(), chapter.toString()), null, null, null)
                    }

                    // The group by gives one row per chapter, so the counts are the chapter totals
                    // of the book numbered livroNumero - 1 and of the current book.
                    val cursorT = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(ResourceUtils.bookCodeFromNumber(livroNumero!! - 1).toString()), null, null, null)
                    chapterCount = cursorT.count
                    val cursorBook = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(getCodeString().toString()), null, null, null)
                    currentChapterCount = cursorBook.count
                    cursorT.close()
                    cursorBook.close()

                    titlesAvailable = false
                    // Titles come from a titulos table when the database has one.
                    val c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'", null)
                    if (c != null) {
                        if (c.count > 0) {
                            c.close()
                            titlesAvailable = true
                        }
                        c.close()
                    }

                    if (titlesAvailable!!) {
                        cursorB = db.query("titulos", arrayOf("livro", "capitulo", "versiculo", "texto", "textoadd"), "livro = ? and capitulo = ?", arrayOf(getCodeString().toString(), chapter.toString()), null, null, null)
                    } else {
                        // Versions without that table but in this list build titles with
                        // BibleLinkBuilder from a "book@chapter@" key.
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
                            tagList = BibleLinkBuilder.build(context!!, "${getCodeString()}@$chapter@", "3")
                        }
                    }
                } catch (e: SQLException) {
                    // On a database error the database is copied again, and the error is rethrown
                    // to the outer catch, which logs it.
                    try {
                        if (version!!.contentEquals("apostolica")) {
                            apostolicaDb!!.copyDatabase()
                        } else {
                            bibleDb!!.copyDatabase()
                        }
                    } catch (e: IOException) { }
                    throw e
                }

                // A start verse outside the chapter falls back to 1; example: 40 in a 31-verse
                // chapter.
                if (audioStart < 1 || audioStart > cursorA!!.count) {
                    audioStart = 1
                }
                // The per-verse arrays are sized to the row count. verseStates starts all zero, so
                // a reload drops any selection.
                notes = arrayOfNulls(cursorA!!.count)
                notifications = arrayOfNulls(cursorA!!.count)
                notColors = arrayOfNulls(cursorA!!.count)
                verseStates = IntArray(cursorA!!.count)
                // Runs after cursorA is set, because it sizes apoNotes from it.
                loadNotesFromFile()

            } catch (e: Exception) {
                Log.v(audioKey, "VER 34 " + e.localizedMessage)
            }

            try {
                var caixaApo = ""
                if (version!!.contentEquals("niv")) {
                    for (indexNiv in 0 until cursorA!!.count) {
                        cursorA!!.moveToPosition(indexNiv)
                        val texto = cursorA!!.getString(3).split(Regex("<n>")).toTypedArray()
                        notColors[indexNiv] = texto.size - 1
                    }
                }
                // One VerseItem per row, built from column 2 (versiculo) and column 3 (texto) plus
                // font, mode, colour, note and range settings. These rows fill positions 0 to
                // count - 1, matching the per-verse arrays.
                for (index in 0 until cursorA!!.count) {
                    val m = VerseItem()
                    verseStates[index] = 0
                    cursorA!!.moveToPosition(index)
                    m.versiculo = cursorA!!.getString(2)
                    m.texto = cursorA!!.getString(3)
                    m.textoHTML = HtmlCompat.fromHtml(m.texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    m.tyfontes = fonts[fontType]
                    m.modo = modo
                    m.audiobar = if (index < audioEnd && audioStart - 1 <= index) View.VISIBLE else View.INVISIBLE
                    m.fonte = fonte
                    m.cap = chapter
                    m.livro = getCodeString()
                    m.linguaBan = version
                    m.visibilidade = View.VISIBLE
                    // The colour and note keys use the versiculo column as verse number.
                    m.cores = settings!!.getString("cores_" + ResourceUtils.getBookIndex(getCodeString()) + "_" + chapter + "_" + cursorA!!.getString(2), "")
                    m.anotacoes = settings!!.getString("anotacoes_" + ResourceUtils.getBookIndex(getCodeString()) + "_" + chapter + "_" + cursorA!!.getString(2) , "")
                    if (version!!.contentEquals("niv")) {
                        val texto = cursorA!!.getString(3).split(Regex("<n>")).toTypedArray()
                        notColors[index] = texto.size - 1
                        m.notc = notColors[index]
                        // notes turns each <n> block into bold braces for the selected view;
                        // notifications replaces the block's content with an icon entity for the
                        // normal view.
                        notes[index] = "<b>" + cursorA!!.getString(2).toString() + ".</b> " + cursorA!!.getString(3).replace("\uFFFD", "à").replace("{~}", "").replace(Regex("<n>"), "<b>{ ").replace(Regex("</n>"), " }</b>")
                        notifications[index] = "<b>" + cursorA!!.getString(2).toString() + ".</b> " + cursorA!!.getString(3).replace("\uFFFD", "à").replace("{~}", "").replace(Regex("(?<=<n>).*?(?=</n>)"), "&#128172;")
                    }
                    m.rver = cursorA!!.getString(2)
                    if (version!!.contentEquals("ntlh") || version!!.contentEquals("msgpt")) {
                        m.rver = cursorA!!.getString(4)
                    }
                    // Three renderings. niv verses with notes take the icon text. apostolica shows
                    // a bold number and the text without note blocks, plus an icon entity when the
                    // verse has an explanation. Other versions indent with non-breaking spaces and
                    // show the number small and bold.
                    if (version!!.contentEquals("niv") && notColors[index]!! > 0) {
                        m.noti = notifications[index]
                        m.notiHTML = HtmlCompat.fromHtml(m.noti, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else {
                        if (version!!.contentEquals("apostolica")) {
                            if (apoNotes[index] != null) {
                                caixaApo = "&#128172;"
                            } else {
                                caixaApo = ""
                            }
                            var texto = "<b>" + m.rver.toString() + ".</b> " + cursorA!!.getString(3).replace("\uFFFD", "à").replace("{~}", "").replace(Regex("(?<=<n>).*?(?=</n>)"), "") + caixaApo
                            // With jesus_red on, <J> spans become font tags in a fixed colour.
                            if (jesusRed!!)
                                texto = texto.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                            m.noti = texto
                            m.notiHTML = HtmlCompat.fromHtml(texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        } else {
                            var texto = "&nbsp&nbsp&nbsp&nbsp" + "<small><b>" + m.rver.toString() + "</b></small> " + cursorA!!.getString(3).replace("\uFFFD", "à").replace("{~}", "").replace(Regex("(?<=<n>).*?(?=</n>)"), "")
                            if (jesusRed!!)
                                texto = texto.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                            // ntlh and msgpt keep their line breaks as <br />, and rows with empty
                            // text are hidden.
                            if (version!!.contentEquals("ntlh") || version!!.contentEquals("msgpt")) {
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
                    // Titles show only when rtitulos is 0; when several title rows share the verse
                    // number, the last one wins.
                    if (rtitulos != null && rtitulos == 0) {
                        if (titlesAvailable!!) {
                            try {
                                if (cursorB!!.count > 0) {
                                    for (indexB in 0 until cursorB!!.count) {
                                        cursorB!!.moveToPosition(indexB)
                                        if (Integer.parseInt(cursorB!!.getString(2)) == Integer.parseInt(cursorA!!.getString(2))) {
                                            // Column 4 holds extra title text; when present, it
                                            // follows the bold title on a new line.
                                            if (cursorB!!.getString(4).length > 0) {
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
                    m.getTextColor = ResourceUtils.getTextColor(m.cores, context, modo)
                    verses!!.add(m)
                }
                val m2 = VerseItem()
                m2.read = true
                m2.copyright = false
                m2.audiocopy = false
                m2.cap = chapter
                m2.livro = getCodeString()
                m2.linguaBan = version
                m2.readkey = readKey
                m2.readtotalkey = readTotalKey
                m2.readchapter = readChapter
                m2.nvt = false
                m2.publicidade = false
                verses!!.add(m2)

                if (version!!.contentEquals("nvt")) {
                    val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    var texto = "Adquira a versão física da NVT"
                    var link = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=AFFILIATE_TAG"
                    if (mFirebaseRemoteConfig.getString("nvttext").isNotEmpty()) {
                        texto = mFirebaseRemoteConfig.getString("nvttext")
                    }
                    if (mFirebaseRemoteConfig.getString("nvtlink").isNotEmpty()) {
                        link = mFirebaseRemoteConfig.getString("nvtlink")
                    }
                    // The promotion's text size comes from remote config.
                    val textSize = mFirebaseRemoteConfig.getLong("nvtTextSize")
                    val m3 = VerseItem()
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
                    verses!!.add(m3)
                }

                // The ad row is added only without the no-ads purchase, while the remote banner setting is on.
                if (!adsRemoved && bannerRect) {
                    // The scroll listener looks for this row's publicidade flag.
                    val m3 = VerseItem()
                    m3.read = false
                    m3.audiocopy = false
                    m3.copyright = false
                    m3.nvt = false
                    m3.publicidade = true
                    m3.cap = chapter
                    m3.livro = getCodeString()
                    m3.linguaBan = version
                    m3.readkey = readKey
                    m3.readtotalkey = readTotalKey
                    m3.readchapter = readChapter
                    verses!!.add(m3)
                }

                if (version!!.contentEquals("ara")) {
                    val m4 = VerseItem()
                    m4.copyright = false
                    m4.audiocopy = true
                    m4.read = false
                    m4.nvt = false
                    m4.linguaBan = version
                    m4.publicidade = false
                    m4.texto = ResourceUtils.audioCopyrightText(version!!, context)
                    m4.textoHTML = HtmlCompat.fromHtml(m4.texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    verses!!.add(m4)
                }

                val m5 = VerseItem()
                m5.copyright = true
                m5.audiocopy = false
                m5.read = false
                m5.nvt = false
                m5.linguaBan = version
                m5.publicidade = false
                m5.texto = ResourceUtils.copyrightText(version!!, context)
                m5.textoHTML = HtmlCompat.fromHtml(m5.texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                verses!!.add(m5)

            } catch (e: Exception) {
                Log.v(audioKey, "VER 33 " + e.localizedMessage)
            }
            return "Done!"
        }

        // After executing the code in the thread
        override fun onPostExecute(result: String) {
            // Runs on the main thread. verseCount becomes the verse row count here, and only then
            // can the selection actions and loops do any work.
            super.onPostExecute(result)
            try {
                Log.v("planos", "1")
                if (cursorA != null) {
                    verseCount = cursorA!!.count
                    cursorA!!.close()
                } else {
                    verseCount = 0
                }

                // The cursors are closed only now, after the background step has read them.
                if (cursorB != null) cursorB!!.close()
                Log.v("planos", "2")
                verseAdapter!!.notifyDataSetChanged()
                try {
                    if (highlightColor == 1) {
                        Log.v("planos", targetVerse.toString())
                        // The scroll happens only for a verse inside the chapter. Example: veredit
                        // 7 scrolls to position 6, with its top at the top of the list.
                        if (targetVerse > 0 && targetVerse <= verseCount) {
                            // Scrolls the list so that the target verse comes into view
                            val linearSmoothScroller = object : LinearSmoothScroller(this@NewPlanoTexto) {
                                override fun getVerticalSnapPreference(): Int {
                                    return LinearSmoothScroller.SNAP_TO_START
                                }
                            }
                            Log.v("planos", targetVerse.toString())
                            linearSmoothScroller.targetPosition = targetVerse - 1
                            val mLayoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                            mLayoutManager!!.startSmoothScroll(linearSmoothScroller)
                        }
                    }
                    Log.v("planos", "5")
                    // Reset so that only a reload started from onActivityResult scrolls.
                    highlightColor = 0
                } catch (e: Exception) {
                }

                Log.v("planos", "3")
                progressBar.visibility = View.GONE
                // Lets the scroll listener check for ad rows again.
                loadingVerses = false
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Downloads the chapter audio to the path playAudioFile checks, with a horizontal progress
     * dialog, and then calls playAudioFile.
     */
    inner class AudioDownloadTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null
        private var tooSmall: Boolean = false
        private var progress: Int = 0

        @SuppressLint("WrongThread", "SdCardPath")
        override fun doInBackground(vararg aurl: String): String? {
            var count = 0
            try {
                val url = URL(aurl[0])

                val conexao = url.openConnection()
                conexao.connect()
                // contentLength is -1 when the server gives no length; any length below 1000 bytes
                // means nothing is saved.
                val lenghtOfFile = conexao.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $lenghtOfFile")
                if (lenghtOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if $lenghtOfFile")
                    val isStream = url.openStream()
                    val inputStream = BufferedInputStream(isStream)
                    // mkdirs creates any missing folders and does nothing when they exist.
                    val mp3DirPath = getExternalFilesDir(null)!!.path + "/" + packageName + "/" + version + "/mp3/"
                    val mp3Dir = File(mp3DirPath)
                    mp3Dir.mkdirs()
                    val dest = getExternalFilesDir(null)!!.path + "/" + packageName + "/" + version + "/mp3/" + bookCode + "_" + chapter + ".mp3"
                    val outputStream = FileOutputStream(dest)

                    val data = ByteArray(1024)
                    var total: Long = 0
                    // The lambda stores the result of read in count and returns it, so the loop
                    // ends at -1, the end of the stream.
                    while ({ count = inputStream.read(data); count }() != -1) {
                        total += count.toLong()
                        // Example: 512000 of 2048000 bytes gives 25.
                        val progress = (total * 100 / lenghtOfFile).toInt()
                        publishProgress("" + progress)
                        outputStream.write(data, 0, count)
                    }

                    outputStream.flush()
                    outputStream.close()
                    inputStream.close()
                } else {
                    tooSmall = true
                }
            } catch (e: Exception) {

            }
            return null
        }

        override fun onCancelled(fl: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }

        }

        @SuppressLint("WrongThread")
        override fun onPostExecute(unused: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }

            // Runs whether or not the download worked; playAudioFile shows its error dialog when
            // the file is missing.
            showAudioSnackbar()
            playAudioFile()
        }

        override fun onProgressUpdate(vararg progress: String) {
            Log.d("ANDRO_ASYNC", progress[0])
            try {
                progressDialog!!.progress = Integer.parseInt(progress[0])
            } catch (e: Exception) {
            }

        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@NewPlanoTexto)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            // The cancel listener does nothing, so cancelling closes the dialog while the download
            // goes on.
            progressDialog!!.setCancelable(true)
            progressDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            progressDialog!!.setMessage(this@NewPlanoTexto.getString(R.string.download))
            progress = 0
            if (progressDialog != null) {
                progressDialog!!.show()
            }

            progressDialog!!.setOnCancelListener { }
        }
    }

    @Suppress("DEPRECATION")
    inner class ShareFacebookTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null

        /**
         * Builds a link from version, book, chapter and selectedVerse + 1, with the shared text as
         * quote, and shows the Facebook share dialog. The progress dialog from onPreExecute closes
         * in onPostExecute.
         */
        override fun doInBackground(vararg params: String): String {
            val ind = selectedVerse!! + 1
            val content = ShareLinkContent.Builder()
                .setContentUrl( Uri.parse("https://scripture.example/app/$version/$bookCode/$chapter/$ind"))
                .setQuote( params[0])
                .build()
            shareDialog.show(content)

            return "Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            progressDialog!!.dismiss()
        }

        override fun onPreExecute() {
            super.onPreExecute()

            progressDialog = ProgressDialog(this@NewPlanoTexto)
            progressDialog!!.setMessage(this@NewPlanoTexto.getString(R.string.share_dialog))

            progressDialog!!.isIndeterminate = false
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }
    }

    // Java-style accessors for these properties.
    private fun getAudioService(): AudioPlaybackService = mService
    /**
     * Accessors used by the code above. getAudioService throws until the service connects.
     */
    private fun getVerseStates(): IntArray = verseStates
    private fun getBooks(): Array<String> = books
    private fun getCodeString(): String = bookCode
    private fun getApoNotes(): Array<String?> = apoNotes
    /**
     * Replaces the explanations array; loadNotesFromFile calls it before filling.
     */
    private fun setApoNotes(notes: Array<String?>) {
        apoNotes = notes
    }

    // The up arrow of the action bar goes back (onOptionsItemSelected handles android.R.id.home).
    private fun setupToolbar() {
        // setupToolbar runs before setContentView, and the ?. skips the call when there is no
        // action bar yet.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // Plays the chapter again from its start.
    private fun restartPlayer() {
        getAudioService().seekTo(0)
    }

    private fun onBuyCancel(dialog: DialogInterface, id: Int) {
        dialog.cancel()
    }

    private inner class DataObserver : RecyclerView.AdapterDataObserver()
}
