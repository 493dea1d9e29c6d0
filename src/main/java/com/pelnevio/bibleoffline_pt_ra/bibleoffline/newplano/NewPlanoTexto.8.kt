package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.Context
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.bible.core.data.media.player.AudioController
import app.bible.core.data.media.player.ColorPresetList
import app.bible.core.data.model.BookVideos
import app.bible.core.data.model.PlanoItem
import app.bible.core.data.model.VerseItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.facebook.CallbackManager
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

class NewPlanoTexto : AppCompatActivity() {

    companion object {
        private val TAG: String = NewPlanoTexto::class.java.simpleName
    }

    private var power: Int? = null
    private var playing: Boolean? = null
    private var clickCount: Int? = null
    private var compraApostolica: Boolean? = null
    private var scrollCount: Int? = null
    private var selectedText: String? = null
    private var full: Int? = null
    private var rtitulos: Int? = null
    private var lastPosition: Int? = null
    private var firstPosition: Int? = null
    private lateinit var scrollnotas: ScrollView
    private var livroNumero: Int? = null
    private lateinit var textnotas: TextView
    private var selectedVerse = 0
    private var rinvite: Int? = null
    private var lido = false
    private var compraNoads = false
    private var configFirst: Boolean? = null
    lateinit var shareText: String
    private var compraNiv: Boolean? = null
    private var jesusRed: Boolean? = null
    lateinit var serviceConnection: ServiceConnection
    private var fonte: Float? = null
    lateinit var callbackManager: CallbackManager
    private var speedTipo: Float? = null
    lateinit var shareDialog: ShareDialog
    lateinit var hscrollcores: LinearLayout
    lateinit var livros: Array<String>
    private var salvarAds = false
    private var bannerRect = false
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var mModelVerses: List<VerseItem>? = null
    private var textoCarregado = false
    private var planCode: String? = null
    private var planDay = 0
    private var currentIndex = 0
    private var totalItems = 0
    private var planProgress = 0
    private var primeiraVez = false
    private var audioController: AudioController? = null
    private var colorPresetList: ColorPresetList? = null
    lateinit var planBooks: Array<String?>
    lateinit var planChapters: Array<Int?>
    private var versions: Array<String>? = null
    private lateinit var adView: AdView
    private var adLoaded = false
    private var mContext: Context? = null
    private var planItems: ArrayList<PlanoItem>? = null
    private var versionLabel: String? = null
    private var sharedPreferences: SharedPreferences? = null
    private var planEntries: MutableList<String>? = null
    private var editor: SharedPreferences.Editor? = null
    private var history: String? = null
    private var backupManager: BackupManager? = null
    private var modo: Int? = null
    private var selectedVerses: ArrayList<String>? = null
    private var news: Int? = null
    lateinit var buyMenuItem: MenuItem
    private var versesCount = 0
    private var playMenuItem: MenuItem? = null
    private var fontMenuItem: MenuItem? = null
    private var espacamento: Int? = null
    private var cursor: Cursor? = null
    private var fonteTipo = 0
    private var fontes = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var livro: String? = "01O"
    private var linguaBan: String = "acf"
    private var cap = 1
    private var ver = 1
    private var verFim = 1
    private var deepLink: Boolean? = null
    private var videoId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        mContext = this
        backupManager = BackupManager(mContext)
        sharedPreferences = getSharedPreferences("Options", 0)
        editor = sharedPreferences!!.edit()
        salvarAds = sharedPreferences!!.getBoolean("salvarads", false)
        livro = sharedPreferences?.getString("livro", "01O") ?: "01O"
        cap = sharedPreferences?.getInt("cap", 1) ?: 1
        ver = sharedPreferences?.getInt("ver", 1) ?: 1
        Log.v(TAG, "CAP $cap")
        Log.v(TAG, "VER $ver")
        fonte = sharedPreferences!!.getFloat("fonte", 18.0f)
        espacamento = sharedPreferences!!.getInt("espac", 0)
        fonteTipo = sharedPreferences!!.getInt("fonte_tipo", 0)
        modo = sharedPreferences!!.getInt("modo", 0)
        power = sharedPreferences!!.getInt("power", 0)
        rtitulos = sharedPreferences!!.getInt("rtitulos", 0)
        news = sharedPreferences!!.getInt("news2_762", 0)
        configFirst = sharedPreferences!!.getBoolean("config_first", false)
        // The version defaults to the versaob string resource. toString() turns a null result into
        // the text "null" rather than failing.
        linguaBan = sharedPreferences?.getString("versaob", getString(R.string.versaob)).toString()
        deepLink = sharedPreferences!!.getBoolean("deep_link", false)
        full = sharedPreferences!!.getInt("full", 0)
        // The default history holds twenty identical "@"-separated entries, so it has the same
        // size as a filled history.
        history = sharedPreferences!!.getString(
            "history",
            "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"
        )
        livroNumero = ResourceUtils.bookNumber(livro)
        selectedVerse = 0
        rinvite = sharedPreferences!!.getInt("rinvite", 0)
        compraNiv = sharedPreferences!!.getBoolean("compra_niv", false)
        speedTipo = sharedPreferences!!.getFloat("speed_tipo", 1.0f)
        readKey = "read_" + livro + "_" + cap
        readTotal = "readtotal_" + livro!!
        lido = sharedPreferences!!.getBoolean(readKey, false)
        jesusRed = sharedPreferences!!.getBoolean("jesus_red", true)
        compraApostolica = sharedPreferences!!.getBoolean("compra_apostolica", false)
        compraNoads = sharedPreferences!!.getBoolean("compra_noads", false)
        // The theme has to be set before setContentView inflates the layout, otherwise the views
        // keep the default theme.
        if (modo!! >= 1) {
            setTheme(ResourceUtils.themeFor(modo, true))
        }
        setupToolbar()
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        bannerRect = mFirebaseRemoteConfig.getBoolean("bannerrect")
        val intent = intent
        planDay = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_POSITION, 0)
        planCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CODE)
        currentIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_INDEX, 0)
        planProgress = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PROGRESS, 0)
        planItems = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEMS)
        // Crashes are tagged with the plan code, or "vazio" when no code was passed.
        FirebaseCrashlytics.getInstance().setCustomKey("cod_plano", planCode ?: "vazio")
        // Plan items passed in the intent take priority. Every item adds exactly one entry so
        // planEntries stays index-aligned with planItems. Items that are not "versiculo" get the
        // "01O_1_1" placeholder.
        if (planItems != null) {
            planEntries = ArrayList()
            val count = planItems?.size ?: 0
            totalItems = count
            for (index in 0 until count) {
                val item = planItems?.get(index)
                val namecod = item?.namecod ?: "zerado"
                if (namecod.contentEquals("versiculo")) {
                    // A "versiculo" item without a nota falls back to the same placeholder entry.
                    val nota = planItems?.get(index)?.nota ?: "01O_1_1"
                    planEntries?.add(index, nota)
                } else {
                    planEntries?.add(index, "01O_1_1")
                }
            }
        } else {
            // Fallback: the plan is an array resource named by planCode. Row planDay holds
            // ';'-separated entries. Any failure here is swallowed, which leaves planEntries null
            // and totalItems 0, so the per-item arrays below are empty.
            try {
                val res = resources
                val resourceId = res.getIdentifier(planCode, "array", packageName)
                val array = res.obtainTypedArray(resourceId)
                val list = array.getString(planDay)?.split(";")?.toMutableList()
                planEntries = list
                totalItems = list?.size ?: 0
            } catch (e: Exception) {
            }
        }
        // These four arrays are sized to totalItems and always read with the same index as
        // planEntries.
        planBooks = arrayOfNulls(totalItems)
        planChapters = arrayOfNulls(totalItems)
        planVerseStarts = arrayOfNulls(totalItems)
        planVerseEnds = arrayOfNulls(totalItems)
        // Each entry reads "book_chapter[_verseStart[_verseEnd]]"
        val total = totalItems
        for (index in 0 until total) {
            val entry = planEntries?.get(index)
            val parts = entry?.split("_")?.toTypedArray()
            planBooks[index] = parts?.get(0)
            planChapters[index] = parts?.get(1)?.toInt()
            planVerseStarts[index] = 1
            planVerseEnds[index] = 1
            // Worked examples: "01O_3" gives verses 1 to 200, which covers the whole chapter.
            // "01O_3_5" gives verse 5 only. "01O_3_5_9" gives verses 5 to 9.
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
        // Only negative indices are clamped here. Indices that are too large are absorbed by the
        // try below.
        if (currentIndex < 0) {
            currentIndex = 0
        }
        // A currentIndex past the end of the plan throws here, and the exception is swallowed.
        // livro, cap and ver then keep the values read from preferences, and verFim stays 1.
        try {
            livro = planBooks[currentIndex] ?: "01O"
            cap = planChapters[currentIndex] ?: 1
            ver = planVerseStarts[currentIndex] ?: 1
            verFim = planVerseEnds[currentIndex] ?: ver
        } catch (e: Exception) {
        }
        Log.v("NewPlanoTexto", "$ver - $verFim")
        // readKey and readTotal were first built from the saved book and chapter. They are rebuilt
        // here because the plan may have replaced livro and cap, so lido must follow the plan's
        // chapter.
        readKey = "read_" + livro + "_" + cap
        readTotal = "readtotal_$livro"
        lido = sharedPreferences!!.getBoolean(readKey, false)
        val stringArray = resources.getStringArray(R.array.pref_lang_new)
        val langList = ArrayList(listOf(*stringArray))
        val languages = arrayOfNulls<String>(langList.size)
        langList.toArray(languages)
        // Each language entry is ';'-separated. The first field is compared with linguaBan and the
        // third field becomes the version label. If more than one entry matches, the last one
        // wins.
        for (index in 0 until languages.size) {
            val entry = languages[index]
            val fields = entry?.split(";")
            val matches = fields?.get(0)?.contentEquals(linguaBan)
            if (matches!!) {
                versionLabel = fields!![2]
            }
        }
        clickCount = 0
        scrollCount = 0
        // full == 1 swaps which of the two window flags is added and which is cleared, so exactly
        // one of the pair is set.
        if (full != 1) {
            window.clearFlags(1024)
            window.addFlags(2048)
        } else {
            window.clearFlags(2048)
            window.addFlags(1024)
        }
        setContentView(R.layout.mainnew_fragment_new2)
        val group: ViewGroup = findViewById<ConstraintLayout>(R.id.InnerRelativeLayoutAD)
        setTitle("")
        val manager: LinearLayoutManager = GridLayoutManager(this, 1)
        manager.z2(1)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        if (!compraNoads) {
            Log.v("ads", "Entrei Scroll -1")
            if (bannerRect) {
                Log.v("ads", "Entrei Scroll 0")
                findViewById<RecyclerView>(R.id.recyclerView).k(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        Log.v("ads", "Entrei Scroll 1")
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        try {
                            // Skipped while verses are being loaded, because mModelVerses may not
                            // match what the list is showing yet.
                            if (!loadingVerses) {
                                val layoutManager: LinearLayoutManager = recyclerView.layoutManager as GridLayoutManager
                                val last = layoutManager.a2()
                                var pi = layoutManager.Y1()
                                nativeAdVisible = false
                                // Pause the banner while an ad item is on screen
                                if (pi <= last) {
                                    // Checks every position from pi through last, inclusive. Any
                                    // position flagged publicidade hides the banner container. An
                                    // index outside mModelVerses throws, and the catch below drops
                                    // the whole pass.
                                    while (true) {
                                        val publicidade = mModelVerses!![pi].publicidade
                                        if (publicidade) {
                                            nativeAdVisible = true
                                            // adView exists only when there is no no-ads purchase
                                            // and its construction below succeeded. This check
                                            // avoids touching an uninitialized lateinit property.
                                            if (this@NewPlanoTexto::adView.isInitialized) {
                                                findViewById<FrameLayout>(R.id.adContainer).visibility = View.INVISIBLE
                                                adView.c()
                                            }
                                        }
                                        if (pi == last) {
                                            break
                                        }
                                        pi++
                                    }
                                }
                                // The banner is restored only when it is currently INVISIBLE.
                                // Scrolls with no ad item in view then do not repeat the restore
                                // call each time.
                                if (!nativeAdVisible && this@NewPlanoTexto::adView.isInitialized) {
                                    if (findViewById<FrameLayout>(R.id.adContainer).visibility == View.INVISIBLE) {
                                        findViewById<FrameLayout>(R.id.adContainer).visibility = View.VISIBLE
                                        adView.d()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
            }
        }
        // mModelVerses starts as an empty list so the adapter and the scroll listener have a list
        // to read before LoadTask fills it.
        mModelVerses = ArrayList()
        setupAdapter()
        progressBar = findViewById<View>(R.id.progressBar) as ProgressBar
        // The extra window flag is added only when the saved power setting is exactly 1.
        if (power == 1) {
            window.addFlags(128)
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        hscrollcores = findViewById<View>(R.id.hscrollcores) as LinearLayout
        scrollnotas = findViewById<View>(R.id.scrollnotas) as ScrollView
        textnotas = findViewById<View>(R.id.textnotas) as TextView
        // Notes are drawn 2 points smaller than the verse font; the default 18 gives 16.
        textnotas.textSize = fonte!! - 2
        textnotas.typeface = fontes[fonteTipo]
        val fabCopiarNota = findViewById<View>(R.id.fabcopiarnota) as FloatingActionButton
        fabCopiarNota.setOnClickListener { view -> onCopyNoteClick(this, view) }
        val fabShareNota = findViewById<View>(R.id.fabsharenota) as FloatingActionButton
        fabShareNota.setOnClickListener { view -> onShareNoteClick(this, view) }
        val fabBuy = findViewById<View>(R.id.fabbuy) as FloatingActionButton
        fabBuy.setOnClickListener { view -> onBuyClick(this, view) }
        // When the book has notes available, the copy and share note buttons are used and the buy
        // button is not. Otherwise the three buttons are handled the opposite way.
        if (ResourceUtils.hasNotes(livro, compraApostolica)) {
            fabCopiarNota.t()
            fabShareNota.t()
            fabBuy.l()
        } else {
            fabCopiarNota.l()
            fabShareNota.l()
            fabBuy.t()
        }
        textnotas.setTextColor(ResourceUtils.textColor(this, modo))
        group.setBackgroundColor(ResourceUtils.backgroundColor(this, modo))
        hscrollcores.setBackgroundColor(ResourceUtils.panelColor(this, modo))
        findViewById<RecyclerView>(R.id.recyclerCores).setBackgroundColor(ResourceUtils.panelColor(this, modo))
        findViewById<LinearLayout>(R.id.layoutNotas).setBackgroundColor(ResourceUtils.panelColor(this, modo))
        findViewById<ImageButton>(R.id.iconBack)
            .setColorFilter(ResourceUtils.textColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconFavorite)
            .setColorFilter(ResourceUtils.textColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconShare)
            .setColorFilter(ResourceUtils.textColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconClear)
            .setColorFilter(ResourceUtils.textColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconCopy)
            .setColorFilter(ResourceUtils.textColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconMark)
            .setColorFilter(ResourceUtils.textColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        findViewById<ImageButton>(R.id.iconNote)
            .setColorFilter(ResourceUtils.textColor(this, modo), PorterDuff.Mode.SRC_ATOP)
        // For the "apostolica" version the colour panel uses the page background, and the notes
        // area gets a background resource instead of a flat colour.
        if (linguaBan.contentEquals("apostolica")) {
            hscrollcores.setBackgroundColor(ResourceUtils.backgroundColor(this, modo))
            findViewById<RecyclerView>(R.id.recyclerCores).setBackgroundColor(ResourceUtils.panelColor(this, modo))
            scrollnotas.setBackgroundResource(ResourceUtils.backgroundResource(this, modo))
        }
        livros = ResourceUtils.langlivros(linguaBan, mContext!!)
        setupBooks()
        findViewById<ImageButton>(R.id.optionCopy).setOnClickListener { view -> onCopyClick(this, view) }
        findViewById<ImageButton>(R.id.optionShare).setOnClickListener { view -> onShareClick(this, view) }
        findViewById<ImageButton>(R.id.optionNote).setOnClickListener { view -> onNoteClick(this, view) }
        findViewById<ImageButton>(R.id.optionFavorite).setOnClickListener { view -> onFavoriteClick(this, view) }
        findViewById<ImageButton>(R.id.optionMark).setOnClickListener { view -> onMarkClick(this, view) }
        fabAvancar = findViewById<View>(R.id.fabava) as FloatingActionButton
        fabAvancar.backgroundTintList = ColorStateList.valueOf(
            ResourceUtils.colorFromAttr(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent)
        )
        var drawable: Drawable? = VectorDrawableCompat.create(resources, R.drawable.ic_chevron_right_black_24dp, theme)
        // The last item of the plan shows a check mark instead of the next arrow
        if (currentIndex == totalItems - 1) {
            drawable = VectorDrawableCompat.create(resources, R.drawable.ic_check_black_24dp, theme)
        }
        drawable!!.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        fabAvancar.setImageDrawable(drawable)
        fabAvancar.setOnClickListener { view -> onNextClick(this, view) }
        fabAvancar.bringToFront()
        fabVoltar = findViewById<View>(R.id.fabvol) as FloatingActionButton
        fabVoltar.setOnClickListener { view -> onPreviousClick(this, view) }
        fabVoltar.bringToFront()
        fabVideo = findViewById<View>(R.id.fabvideo) as FloatingActionButton
        fabVideo.setOnClickListener { view -> onVideoClick(this, view) }
        fabVideo.bringToFront()
        findViewById<CoordinatorLayout>(R.id.coordinatorFab).bringToFront()
        var remoteLivro = ""
        try {
            // When a language matches both checks, the English key wins because it is assigned
            // second. remoteLivro stays empty when neither matches, and the video lookup is
            // skipped.
            if (ResourceUtils.usesLocalVideos(linguaBan)) {
                remoteLivro = "livro_$livro"
            }
            if (ResourceUtils.usesEnglishVideos(linguaBan)) {
                remoteLivro = "livro_en_$livro"
            }
            if (remoteLivro.contains("livro")) {
                var json = "{}"
                // An empty remote value falls back to "{}", so Gson still produces an object
                // rather than failing on empty input.
                if (mFirebaseRemoteConfig.getString(remoteLivro).isNotEmpty()) {
                    json = mFirebaseRemoteConfig.getString(remoteLivro)
                }
                val videoArray = Gson().fromJson(json, BookVideos::class.java)
                if (videoArray != null) {
                    // Chapters count from 1 and the list counts from 0. For example, cap 3 reads
                    // video index 2, and only when the book has at least 3 entries. Otherwise
                    // videoId stays null.
                    if (videoArray.video.size >= cap) {
                        val id = cap - 1
                        videoId = videoArray.video.get(id)
                    }
                }
            }
        } catch (e: Exception) {
        }
        updateNavigation(true)
        // The first plan item has no previous item, so the back button is handled differently
        // there.
        if (currentIndex == 0) {
            fabVoltar.l()
        }
        Log.v(TAG, "onCreateView 1 Antes AD")
        if (!compraNoads) {
            try {
                // The banner is built only without the no-ads purchase. Any failure is swallowed,
                // which leaves adView uninitialized for the checks in the scroll listener.
                adView = AdView(this)
                adView.adListener = object : AdListener() {
                    override fun k() {
                        findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(-16777216)
                    }
                }
                val adContainer = findViewById<FrameLayout>(R.id.adContainer)
                adContainer.addView(adView)
                // onAdContainerLayout runs on every global layout pass of the container, not only
                // once.
                findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver
                    .addOnGlobalLayoutListener { onAdContainerLayout(this) }
            } catch (e: Exception) {
            }
        } else {
            // With the no-ads purchase the container is GONE, so it takes no space in the layout.
            findViewById<FrameLayout>(R.id.adContainer).visibility = View.GONE
        }
        findViewById<ImageButton>(R.id.buttonTopo).setOnClickListener { view -> onTopClick(this, view) }
        // Loading starts only after every view, listener and plan field above is set, since the
        // task works with them.
        LoadTask().execute()
        supportActionBar!!.r(true)
    }
}
