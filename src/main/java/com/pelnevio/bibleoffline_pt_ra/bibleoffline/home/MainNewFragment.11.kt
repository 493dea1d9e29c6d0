package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy
import com.pelnevio.bibleoffline_pt_ra.android.resources.RatingDialog
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import bible.offline.app.data.media.audio.AudioController
import bible.offline.app.data.model.VerseItem
import bible.offline.app.data.model.VideoList
import com.facebook.CallbackManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import org.json.JSONArray

/**
 * Reading screen for one book and chapter. Its state is restored from the "Options" preferences on
 * every onCreateView.
 */
class MainNewFragment : Fragment() {

    private var bookAbbrev: String? = null
    private var bookIndex2: Int? = null

    private var fontIndex: Int = 1
    private var verseCount2: Int = 0

    private var linguaBan: String = "acf"

    private var mContext: Context? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null

    private var backupManager: BackupManager? = null
    private var adView: AdView? = null
    private var viewHolder: RecyclerView.SmoothScroller? = null
    private var mModelVerses: MutableList<VerseItem>? = null
    private var adContainer: ViewGroup? = null

    private lateinit var mainView: View

    private var currentTab: Int = 0
    private var selectedVerse: Int? = null

    private var deepLink: Boolean? = null
    lateinit var contentLayout: LinearLayout
    private var bibleDb: AudioController? = null

    private var adsDisabled: Boolean = false
    private var saveAds: Boolean = false

    private var pendingQuery: String? = null
    private var audioEnabled: Boolean? = null

    private var bookmarked: Boolean? = null

    private var cached: Boolean? = null

    private var isActive: Boolean = false
    private var chapter: Int = 1
    /**
     * The order is fixed: the stored "fonte_tipo" index picks from this array.
     */
    private val typefaces = arrayOf(
        Typeface.DEFAULT, Typeface.MONOSPACE,
        Typeface.SANS_SERIF, Typeface.SERIF
    )


    private var enabled: Boolean = false

    private var bannerRect: Boolean = false

    private var autoPlay: Boolean = false

    private var analytics: FirebaseAnalytics? = null


    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    private val handler = Handler()

    private var audioReady: Boolean = false

    private var news800Flag: Int? = null

    private var displayMode: Int? = null

    private lateinit var scrollnotas: ScrollView
    private lateinit var textnotas: TextView

    private var chapterNumber2: Int? = null
    private var isBookmarked: Boolean? = null

    private var optionalIndex: Int? = null
    private var bookIndex: Int? = null
    private var historyJson: String? = null
    private var pageIndex: Int = 0
    private var endVerse: Int? = null

    private var powerKeepScreen: Int? = null


    private var fontSize: Float? = null
    private var chance: Int = 0


    private var language: String? = null

    private var chapterNumber: Int = 0

    private var playbackSpeed: Float? = null
    private var cursor: Cursor? = null

    lateinit var bookNames: Array<String>
    lateinit var chapterCounts: Array<Int>

    private val clickListener: View.OnClickListener = ApostolicaClickListener()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        val callbackManager = CallbackManager.Factory.create()
        setAdListener2(callbackManager)
        setShareDialog(com.facebook.share.d.a(this))
        adContainer = container
        this.mContext = activity

        backupManager = BackupManager(mContext)

        prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        // Every read from prefs falls back to its default when the key is absent.
        saveAds = prefs?.getBoolean("salvarads", false) ?: false
        bookAbbrev = prefs?.getString("livro", "01O")
        chapter = prefs?.getInt("cap", 1) ?: 1
        fontIndex = prefs?.getInt("ver", 1) ?: 1
        Log.v(logTag2, "VER 1 $fontIndex")


        fontSize = prefs?.getFloat("fonte", 18.0f)
        endVerse = prefs?.getInt("espac", 0)

        // This value indexes typefaces below, so it must stay within 0..3.
        chapterNumber = prefs?.getInt("fonte_tipo", 0) ?: 0
        displayMode = prefs?.getInt("modo", 0)
        powerKeepScreen = prefs?.getInt("power", 0)

        optionalIndex = prefs?.getInt("rtitulos", 0)
        news800Flag = prefs?.getInt("news2_800", 0)

        cached = prefs?.getBoolean("config_first", false)
        linguaBan = prefs?.getString("versaob", getString(R.string.versaob)).toString()

        deepLink = prefs?.getBoolean("deep_link", false)
        bookIndex = prefs?.getInt("full", 0)
        historyJson =
            prefs?.getString(
                "history",
                "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"
            )

        // Derived from the stored book abbreviation, which defaults to "01O".
        bookIndex2 = ResourceUtils.getBookIndex(bookAbbrev)
        pageIndex = 0


        chapterNumber2 = prefs?.getInt("rinvite", 0)
        isBookmarked = prefs?.getBoolean("compra_niv", false)

        playbackSpeed = prefs?.getFloat("speed_tipo", 1.0f)


        // Per-chapter read flag key, for example "read_01O_1" for book 01O chapter 1. The per-book
        // total key is "readtotal_01O".
        setReadKey("read_$bookAbbrev" + "_" + chapter)
        setReadTotalKey("readtotal_${bookAbbrev!!}")
        enabled = prefs?.getBoolean(getReadKey(), false) ?: false
        audioEnabled = prefs?.getBoolean("jesus_red", true)

        bookmarked = prefs?.getBoolean("compra_apostolica", false)

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        bannerRect = mFirebaseRemoteConfig.getBoolean("bannerrect")
        // A non-numeric "ninterstitial" throws here and skips the whole video lookup below, so
        // pendingQuery stays null and chance keeps its earlier value.
        try {
            if (!mFirebaseRemoteConfig.getString("ninterstitial").isEmpty()) {
                chance = mFirebaseRemoteConfig.getString("ninterstitial").toInt()
            }
            var remoteLivro = ""
            if (ResourceUtils.isPortugueseVersion(linguaBan)) {
                remoteLivro = "livro_$bookAbbrev"

            }
            // This check runs after the Portuguese one, so if both match, the English key wins.
            // For any other version remoteLivro stays empty and no lookup is done.
            if (ResourceUtils.isEnglishVersion(
                    linguaBan
                )
            ) {

                remoteLivro = "livro_en_$bookAbbrev"

            }
            if (remoteLivro.contains("livro")) {
                // "{}" is parsed when the remote key is missing or empty. Whatever exception that
                // path raises is swallowed by the catch.
                var lista = "{}"
                if (!mFirebaseRemoteConfig.getString(remoteLivro).isEmpty()) {
                    lista = mFirebaseRemoteConfig.getString(remoteLivro)
                }
                val videoArray = Gson().fromJson(lista, VideoList::class.java)
                if (videoArray != null) {
                    // chapter is 1-based and the list is 0-based. Chapter 3 needs at least 3
                    // entries and reads index 2. A list that is too short leaves pendingQuery
                    // null.
                    if (videoArray.getVideo().size >= chapter) {
                        pendingQuery = videoArray.getVideo()[chapter - 1]
                    }
                }
            }
        } catch (e: Exception) {
        }


        val bibleLangsNew = resources.getStringArray(R.array.pref_lang_new).toMutableList()

        // Entries are split on ';'. Field 0 is matched against linguaBan and field 2 becomes
        // language, so every entry needs at least three fields. If several entries match, the last
        // one wins. If none match, language stays null.
        for (str in bibleLangsNew.toTypedArray()) {
            val ab = str.split(";")
            if (ab[0].contentEquals(linguaBan)) {
                language = ab[2]
            }
        }

        // Each creation appends one backstack entry and one fragment-name entry at index size,
        // then bumps the count. Nothing here ever removes entries, so both counts only grow.
        val backstack_key_size = prefs!!.getInt("backstackkey_size", 0)
        val tfragment_size = prefs!!.getInt("tfragment_size", 0)
        // Key format is book;chapter;fontIndex, for example "01O;1;1" with the defaults.
        val backstack_key =
            bookAbbrev + ";" + chapter + ";" + fontIndex

        prefsEditor!!.putString("backstackkey_$backstack_key_size", backstack_key)
        prefsEditor!!.putInt("backstackkey_size", backstack_key_size + 1)
        prefsEditor!!.putString(
            "tfragment_$tfragment_size",
            MainNewFragment::class.java.simpleName
        )
        prefsEditor!!.putInt("tfragment_size", tfragment_size + 1)

        // A history value that is not valid JSON throws here. The stored history is then left as
        // it was, but the backstack entries below are still applied.
        try {
            // The timestamp is in whole seconds since the epoch, not milliseconds.
            val ts = (System.currentTimeMillis() / 1000).toString()
            val temp2 = JSONArray(historyJson)
            // Each element comes from JSONArray.join, so earlier entries keep their JSON quotes.
            // Trailing empty pieces are dropped before the shift.
            val j = temp2.join(",").split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

            // Shifts every entry one slot later and puts the current reading at index 0, so the
            // array keeps its stored length and the oldest entry falls off. Example: [A, B, C]
            // becomes [book@chapter@fontIndex@ts, A, B]. An empty stored array stays empty,
            // because the loop never runs.
            for (i in j.size - 1 downTo 0) {
                if (i > 0) {
                    j[i] = j[i - 1]
                } else {
                    j[i] =
                        "$bookAbbrev@$chapter@$fontIndex@$ts"
                }
            }

            // Arrays.toString writes the "[a, b, c]" form that JSONArray parses again the next
            // time this view is created.
            val history = java.util.Arrays.toString(j)

            prefsEditor!!.putString("history", history)
        } catch (ignored: Exception) {
        }
        // A single apply writes the backstack, fragment and history edits together, off the main
        // thread.
        prefsEditor!!.apply()


        if ("ru_synodal_1876" == "pt_ra_paid" || "ru_synodal_1876" == "pt_ra_paid_bemobi") {
            adsDisabled = prefs!!.getBoolean("compra_noads", true)
        } else {
            adsDisabled = prefs!!.getBoolean("compra_noads", false)
        }



        selectedVerse = 0
        currentTab = 0

        // A stored "full" value of 1 means fullscreen. Any other value clears the flag, which
        // undoes a fullscreen left by an earlier screen.
        if (bookIndex == 1) {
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

        addSectionButtons()
        clearActivityTitle()

        /**
         * Initialization of the RecyclerView items to display in the list.
         * A GridLayoutManager sets a vertical orientation and a list with one verse per row.
         */
        val inner = mainView.findViewById<ConstraintLayout>(R.id.InnerRelativeLayoutAD)

        // One span makes the grid behave as a single-column list.
        val gridLayoutManager = GridLayoutManager(activity, 1)
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL)
        val recyclerView = mainView.findViewById<RecyclerView>(R.id.rvItems)
        recyclerView.setLayoutManager(gridLayoutManager)

        // The scroll listener exists only when ads are enabled and remote config turns on
        // "bannerrect". Otherwise the FABs are not driven by scrolling.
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
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) scrollIdle = false
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) scrollIdle = false
                        }


                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                            super.onScrolled(recyclerView, dx, dy)

                            try {

                                val layoutManager = recyclerView.layoutManager as GridLayoutManager

                                // FAB visibility is managed only while both the colour panel and
                                // the audio player are hidden.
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
                                                // Within 6 rows of the end counts as near the end.
                                                // With 30 items, the FABs show once the last visible
                                                // position reaches 24.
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
                                                        setAudioEnabled(true)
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
                                                        setAudioEnabled(false)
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
                                                setAudioEnabled(true)
                                            }
                                        }
                                    }
                                }
                                if (!isAdsDisabled()) {
                                    // Code to execute for AdView updates during scroll
                                    val lastVisibleItem =
                                        layoutManager.findLastVisibleItemPosition()
                                    val firstVisibleItem =
                                        layoutManager.findFirstVisibleItemPosition()

                                    setLoading(false)

                                    // With no visible rows, both positions are -1 and indexing
                                    // throws. The surrounding catch absorbs that.
                                    for (pi in firstVisibleItem..lastVisibleItem) {
                                        // For an ad row: once the service reports loaded, the row
                                        // is marked and redrawn. Otherwise the banner frame is
                                        // made INVISIBLE and the AdView is paused.
                                        if (mModelVerses!![pi].publicidade) {
                                            if (getAudioService().isLoaded()) {
                                                mModelVerses!![pi].estudos = true
                                                adapter!!.notifyDataSetChanged()
                                            } else {
                                                setLoading(true)
                                                if (adView != null) {
                                                    mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD).visibility =
                                                        View.INVISIBLE
                                                    adView!!.pause()
                                                }

                                            }
                                        }
                                    }
                                    // Resumes only a banner that the branch above made INVISIBLE,
                                    // so pause and resume stay paired.
                                    if (!isBackupDone()) {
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
        mModelVerses = ArrayList()

        viewHolder = VersesHolder(activity)
        setupAdapter()


        val progressBar = mainView.findViewById<View>(R.id.progressBar) as ProgressBar
        setProgressBar(progressBar)

        // The keep-screen-on flag is only added here, never cleared, and only when "power" is
        // exactly 1.
        if (powerKeepScreen != null) {
            if (powerKeepScreen == 1) {
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }


        analytics = FirebaseAnalytics.getInstance(requireActivity())


        setCoresLayout(mainView.findViewById<View>(R.id.hscrollcores) as LinearLayout)

        scrollnotas = mainView.findViewById<View>(R.id.scrollnotas) as ScrollView

        textnotas = mainView.findViewById<View>(R.id.textnotas) as TextView


        // Notes text is two units smaller than the verse text. With the default 18 it is 16.
        textnotas.textSize = fontSize!! - 2
        textnotas.typeface = typefaces[chapterNumber]

        val fabcopiar = mainView.findViewById<View>(R.id.fabcopiarnota) as FloatingActionButton
        fabcopiar.setOnClickListener { onPanelClick(this, it) }
        val fabshare = mainView.findViewById<View>(R.id.fabsharenota) as FloatingActionButton
        fabshare.setOnClickListener { onSpeedClick(this, it) }
        val fabbuy = mainView.findViewById<View>(R.id.fabbuy) as FloatingActionButton
        fabbuy.setOnClickListener { onStopClick(this, it) }

        when {
            // Exactly one of two states is shown: the copy and share note buttons, or the buy
            // button.
            ResourceUtils.canShowNotes(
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


        if (linguaBan.contentEquals("apostolica")) {
            // Locale.US with a fixed pattern keeps the string comparable day to day whatever the
            // device locale.
            val today =
                SimpleDateFormat("yyyy/MM/dd", Locale.US).format(
                    Date()
                )
            val lastDate = prefs!!.getString("lastday", "2016/01/01")
            // The subscription check runs at most once per calendar day. commit writes the date
            // synchronously before checkSubscription is called.
            if (!today.contentEquals(lastDate!!)) {
                prefsEditor!!.putString("lastday", today)
                prefsEditor!!.commit()
                checkSubscription()
            }
            // This replaces the panel colour set above for this version only.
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
            linguaBan, (mContext)!!
        )


        setBooks(books)
        showChapterNumber()


        //Repeticao
        mainView.findViewById<ImageButton>(R.id.btnrepeticao)
            .setOnClickListener { onRepeatClick(this, it) }

        mainView.findViewById<ImageButton>(R.id.btnnotas)
            .setOnClickListener { onNotesClick(this, it) }
        mainView.findViewById<ImageButton>(R.id.btnfechanotas)
            .setOnClickListener { onHideButtonClick(this, it) }


        mainView.findViewById<ImageButton>(R.id.btnredetamanho)
            .setOnClickListener { onAudioButtonClick(this, it) }
        mainView.findViewById<ImageButton>(R.id.btnhidebox)
            .setOnClickListener { onAudioPlayClick(this, it) }

        if (linguaBan.contentEquals("apostolica")) {
            setupApostolicaViews()
        }

        //AVA
        val fabPlay = mainView.findViewById<View>(R.id.fabava) as FloatingActionButton
        // Each FAB is raised after its listener is set, so it draws above the verse list.
        setFabPlay(fabPlay)
        getFabAva().setOnClickListener { onPauseAudioClick(this, it) }
        getFabAva().bringToFront()
        //Vol
        val fabPause = mainView.findViewById<View>(R.id.fabvol) as FloatingActionButton
        setFabPause(fabPause)
        getFabVol().setOnClickListener { onPlayerControlClick(this, it) }
        getFabVol().bringToFront()
        //Video
        val fabNext = mainView.findViewById<View>(R.id.fabvideo) as FloatingActionButton
        setFabNext(fabNext)
        getFabVideo().setOnClickListener { onBookmarkClick(this, it) }
        getFabVideo().bringToFront()

        updateFabVisibility(true)

        // Raised after the FABs so the audio coordinator ends up on top among its siblings.
        mainView.findViewById<CoordinatorLayout>(R.id.coordinatorLayoutAudio).bringToFront()
        Log.v(logTag2, "onCreateView 1 Antes AD")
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

                // A global layout listener fires on every layout pass of this frame, not just the
                // first, so runFirstStart can be called repeatedly.
                mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD).viewTreeObserver
                    .addOnGlobalLayoutListener {
                        runFirstStart(
                            this
                        )
                    }
            } catch (ignored: Exception) {
            }

            // The purchase check is skipped when the view was opened from a deep link.
            if (deepLink == false && !adsDisabled) {
                AppBuy.checkPurchases(requireActivity())
            }

        } else {
            mainView.findViewById<FrameLayout>(R.id.RelativeLayoutAD).visibility = View.GONE
        }




        // Push topics are subscribed only while "news2_800" is 0. Storing 1 and notifying
        // BackupManager makes this a one-time step that is also included in backups.
        if (news800Flag != null) {
            if (news800Flag == 0) {
                subscribePushTopics()
                prefsEditor!!.putInt("news2_800", 1)
                prefsEditor!!.apply()
                backupManager!!.dataChanged()
            }
        }


        // The rating dialog is shown only on a normal open. After a deep-link open, the flag is
        // reset instead, so the next normal open can show it.
        if (deepLink == false) {
            if ("ru_synodal_1876" != "pt_ra_paid_bemobi") {

                RatingDialog.Builder(requireActivity())
                    .threshold(4.0f)
                    .session(2)
                    .onFormSubmit { feedback ->
                        sendFeedback(
                            this,
                            feedback
                        )
                    }
                    .build()
                    .show()

            }
        } else {
            // The deep-link flag is one-shot: it is cleared as soon as it has been consumed.
            prefsEditor!!.putBoolean("deep_link", false)
            prefsEditor!!.apply()
            backupManager!!.dataChanged()
        }

        mainView.findViewById<ImageButton>(R.id.selectbarbtn)
            .setOnClickListener { onSelectBarClick(this, it) }

        // Started last, once the adapter, views and ad container above exist.
        BackgroundLoadTask().execute()

        return mainView
    }

    /**
     * Opens the subscription screen using the clicked view's own context, so it needs no reference
     * to the fragment's activity.
     */
    inner class ApostolicaClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val intent = Intent(view.context, SubApostolicaActivity::class.java)
            view.context.startActivity(intent)
        }
    }
}
