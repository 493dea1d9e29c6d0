package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.os.Handler
import android.os.IBinder
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import common.bible.app.data.store.core.AudioController
import common.bible.app.data.store.core.ColorPresetList
import common.bible.app.data.model.ColorButton
import common.bible.app.data.model.PlanoItem
import common.bible.app.data.model.VerseItem
import com.android.vending.billing.IInAppBillingService
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.facebook.e_2
import com.facebook.share.d.a_2
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelnevio.bibleoffline_ru_synodal_1876.R

class NewPlanoTexto : AppCompatActivity() {

    companion object {
        private const val optionsTag = "Options"
        private const val TAG = "MyActivity"
        private const val TAG2 = "TEXT_FRAGMENT"
        private const val DEFAULT_BOOK = 200
        val BOOK_INDEX = 0
    }

    /**
     * An index into this array picks the typeface (0 default, 1 monospace, 2 sans serif, 3 serif).
     * Reordering it changes which face every index selects.
     */
    private var fonts              = arrayOf<Typeface>(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var bookCode           = "01O"
    private var defaultVersion     = "acf"
    private var chapter            = 1
    private var audioStart         = 1
    private var audioEnd           = 1
    /**
     * The no-argument Handler binds to the looper of the constructing thread. Field initializers
     * run while the activity is built on the main thread, so posted work runs there.
     */
    private val handler = Handler()
    private var hasCustomColors    : Boolean? = false
    private val mainTag            = "maintag"
    private var videoId             = ""
    private var audioBasePath      = "https://audio-cdn.example/audio/"
    private var deepLink           : Boolean? = false
    private val colorButtons = ArrayList<ColorButton>()
    /**
     * These listeners are built once per activity, so one instance can be shared by many views.
     */
    private val clickListener      = View.OnClickListener { view -> onLanguageButtonClick(view) }
    private val onNextClick        = View.OnClickListener { view -> onBookButtonClick(view) }
    private val clickListener2     = View.OnClickListener { v -> openBookList(v) }

    /**
     * Binding callbacks run on the main thread. setService must run before setPaused so the
     * service reference is in place by the time the paused state is set.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast works only when the binder comes from AudioPlaybackService in this same
            // process; any other binder type throws ClassCastException here.
            val binder = service as AudioPlaybackService.LocalBinder
            setService(binder.service)
            setPaused(true)
        }

        // Android calls this only when the service's process dies unexpectedly, not on
        // unbindService, so this reset is not reached by a normal unbind.
        override fun onServiceDisconnected(arg0: ComponentName) { setPaused(false) }
    }

    lateinit var fab                : FloatingActionButton
    lateinit var nextButton         : FloatingActionButton
    lateinit var fabPrevious        : FloatingActionButton
    lateinit var audioPlaybackService : AudioPlaybackService
    lateinit var bookKey            : String
    lateinit var coresText          : String
    lateinit var billingConnection  : ServiceConnection
    lateinit var callbackManager    : e_2
    lateinit var shareButtonHelper  : a_2
    lateinit var contentLayout      : LinearLayout
    lateinit var bookNames          : Array<String>
    lateinit var bookAbbrevs        : Array<String>
    lateinit var bookIds            : Array<String>
    lateinit var colorValues        : Array<Int>
    lateinit var verseStatusArray   : IntArray
    lateinit var markerNames        : Array<String>
    lateinit var markerColors       : Array<Int>
    lateinit var noteCounts         : Array<Int>
    lateinit var notes              : Array<String>
    lateinit var verseColorsBoxed   : Array<Int>
    lateinit var menuItemFirst      : MenuItem
    lateinit var progressBar        : ProgressBar

    private var fontSize           : Int?  = null
    private var backgroundColor    : Int?  = null
    private var showTitles         : Int?  = null
    private var keepScreenOn       : Int?  = null
    private var highlightedVerse   : Int?  = null
    private var selectedVerse      : Int? = null
    private var backgroundImage    : Int?  = null
    private var selectionEnd       : Int?  = null
    private var chapter2           : Int?  = null
    private var fullScreenMode     : Int?  = null
    private var paragraphCount     : Int? = null
    private var chapterShown       : Int?  = null
    private var verseNum2          : Int?  = null

    private var audioEnabled       : Boolean? = null
    private var nivBought          : Boolean? = null
    private var isSaved            : Boolean? = null
    private var apoPurchased       : Boolean? = null
    private var initializationFlag : Boolean? = null

    private var verseToken         : String?  = null
    private var categoryName       : String? = null
    private var bibleVersion       : String?  = null
    private var book               : String?  = null
    private var bookName           : String?  = null
    private var livroName          : String?  = null

    private var notesScroll        : ScrollView? = null
    private var notesText          : TextView? = null

    private var currentIndex       = 0
    private var chapterIndex       = 0
    private var chapterIndex2      = 0
    private var chapterIndex3      = 0
    private var verseCount         = 0
    private var markerCount        = 0
    private var audioMode          = 0
    private var fontType           = 0

    private var audioReady         = false
    private var isPlaying          = false
    private var firstLoad          = false
    private var readMarked         = false
    private var autoPlay           = false
    private var adLoaded           = false
    private var adsRemoved         = false
    private var audioVisible       = false

    private var billingService     : IInAppBillingService? = null
    private var playbackSpeed      : Float?= null
    private var adSizeWidth        : Float?= null
    private var analytics          : FirebaseAnalytics? = null
    private var verses             : List<VerseItem>? = null
    private var verseAdapter       : VerseAdapter? = null
    private var audioController    : AudioController? = null
    private var colorPresetList    : ColorPresetList? = null
    private var bookNames2         : Array<String>?  = null
    private var adView             : AdView? = null
    private var context            : Context? = null
    private var audioItems         : ArrayList<PlanoItem>? = null
    private var prefs              : SharedPreferences? = null
    private var prefsEditor        : SharedPreferences.Editor? = null
    private var backupManager      : BackupManager? = null
    private var planVerses         : List<String>? = null
    private var historyList        : ArrayList<String>?  = null
    private var copyMenuItem       : MenuItem? = null
    private var buyMenuItem        : MenuItem? = null
    private var cursor             : Cursor? = null
    private var cursorB            : Cursor? = null

    // Builds the verse adapter, registers its item listener and attaches it to the list.
    private fun setUpAdapter() {
        // The adapter gets the list that verses references right now. Assigning a new list to
        // verses later does not reach this adapter.
        verseAdapter = VerseAdapter(verses, this)
        // Non-null here because it was assigned on the line above.
        verseAdapter!!.setOnItemClickListener(object : VerseAdapter.OnItemClickListener {
            override fun onStartPressed(v: View, position: Int) {
            }
        })
        // The layout holding R.id.verseList must already be the content view. Otherwise the
        // lookup returns null and this assignment throws.
        findViewById<RecyclerView>(R.id.verseList).adapter = verseAdapter
    }

    /**
     * The view argument is ignored. The signature matches View.OnClickListener so this can back a
     * click listener.
     */
    private fun onHidePanelsClick(view: View) {
        hidePanels()
    }

    /**
     * The dialog argument is ignored. The signature fits dialog callbacks that pass the
     * DialogInterface.
     */
    private fun refreshVersesAfterDialog(dialog: DialogInterface) {
        refreshVerses()
    }

    /**
     * The view argument is ignored. Only the click itself matters.
     */
    private fun onShowBuyDialogClick(view: View) {
        showBuyDialog()
    }

    /**
     * Same as refreshVersesAfterDialog, kept separate so each dialog can register its own
     * callback.
     */
    private fun refreshVersesAfterOtherDialog(dialog: DialogInterface) {
        refreshVerses()
    }
}
