package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.Dialog
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.Display
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareIconAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.facebook.CallbackManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Collections

class MainNewFragment : Fragment() {

    private var backupManager: BackupManager? = null

    private var prefs: SharedPreferences? = null
    private var linguaBan: String = "acf"
    var chapter: Int = 1
    private var bookAbbrev: String? = null

    private var dataVersion: Int? = null
    lateinit var callbackManager: CallbackManager
    lateinit var fabava: FloatingActionButton
    lateinit var fabvideo: FloatingActionButton
    lateinit var fabvol: FloatingActionButton
    var autoPlay: Boolean? = null
    private var isActive: Boolean = false

    var backupDone: Boolean = false

    private lateinit var modeMenuItem2: MenuItem
    private lateinit var modeMenuItem3: MenuItem
    private lateinit var clickListener: View.OnClickListener
    private lateinit var chapterClickListener: View.OnClickListener
    private lateinit var langClickListener: View.OnClickListener

    private var chance = 0
    var counter = 0

    private var backupVersion: Boolean = false

    private var hasPremiumAccess: Boolean? = null

    lateinit var tup: LinearLayout
    private var currentTab: Int = 0
    private lateinit var titlivro: String
    var adsDisabled: Boolean = false

    var audioReady: Boolean = false

    private var pleaseUpdate: Boolean = false

    var typefaces: Array<Typeface> = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    /**
     * Index 1 of typefaces selects Typeface.MONOSPACE.
     */
    var fontIndex: Int = 1
    private lateinit var textnotas: TextView

    private lateinit var logTag: String
    var verseCount: Int? = null
    var verseCount2: Int? = null

    private var modo: Int? = null
    private var language: String? = null

    var hasUnreadNews: Boolean = false
    private var mContext: Context? = null

    lateinit var bookList: Array<String>
    lateinit var aponote: Array<String>

    var history: ArrayList<String>? = null

    private var chapterSel: Int? = null

    private var adsEnabled: Boolean = false

    private var interstitialAd: InterstitialAd? = null

    // Id of the menu item whose action waits for the interstitial to close
    private var selectedItemId: Int = 0

    fun showInterstitial() {
        // When ads are disabled nothing here runs, including openSearchIfSelected.
        if (!adsDisabled) {
            try {
                if (interstitialAd != null) {
                    // The callback is set before show() so that both closing and failing to show
                    // still reach the pending search; each clears the field because a shown
                    // interstitial is used up.
                    interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(TAG, "Ad was dismissed.")
                            interstitialAd = null
                            // Only the dismissed path loads a new ad; after a failure to show, the
                            // field stays null until loadInterstitial runs again.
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
                    // With no ad loaded, the search opens at once so the tap is not lost.
                    openSearchIfSelected()
                }
            } catch (e: Exception) {
                // Any exception while showing still runs the pending search.
                openSearchIfSelected()
            }
        }
    }

    protected fun loadInterstitial() {
        if (!adsDisabled) {
            try {
                // The volume is set first and then muted, so ads start muted.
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
                        // The callback parameter has the same name as the field, so the qualifier
                        // is what stores the loaded ad on the fragment.
                        this@MainNewFragment.interstitialAd = interstitialAd
                        canShowAd = false
                    }
                })
            } catch (ignored: Exception) { }
        }
        // This log line runs whether or not ads are disabled or the load threw.
        Log.v(logTag, "onCreate: 5 " + System.currentTimeMillis())
    }

    protected fun openSearchIfSelected() {
        // Only the search item defers its action until the interstitial closes.
        if (selectedItemId == R.id.imagebusca) {
            startActivity(Intent(activity, NewBuscaActivity::class.java))
        }
    }

    fun showShareDialog(msg: String, book: String?, cap: Int, ver: Int, svver: String, msg2: String, asImage: Boolean) {
        val cccap = cap.toString()
        // The verse index arrives zero-based and is shown one-based; ver 0 becomes "1".
        val vver = (ver + 1).toString()
        val sendIntent = Intent("android.intent.action.SEND")
        sendIntent.type = "text/plain"
        Collections.reverse(requireActivity().packageManager.queryIntentActivities(sendIntent, 0))
        // Items and icons are parallel arrays; the adapter position "which" indexes both in this
        // order.
        val items = arrayOf("Facebook", "WhatsApp", getString(R.string.shareimagetext), getString(R.string.shareimageapps))
        val icons = arrayOf(R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more)
        val adapter = ShareIconAdapter(activity, items, icons)
        // Image sharing skips the chooser dialog and opens ShareImageActivity directly.
        if (asImage) {
            val bundle = Bundle()
            bundle.putString("item_id", book + "_" + cccap + "_" + vver)
            bundle.putString("content_type", "versiculomain")
            bundle.putString("versionsid", linguaBan)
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
                .setAdapter(adapter) { di, which -> shareVerse(book, cccap, vver, this, msg, msg2, svver, di, which) }
                .show()
        dialog.setOnCancelListener { di -> onShareDismiss(this, di) }
        // Cancelling a dialog also dismisses it, so after a cancel both listeners run, cancel
        // first.
        dialog.setOnDismissListener { di -> onSettingsDismiss(this, di) }
    }

    fun isNetworkAvailable(): Boolean {
        val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = cm.activeNetworkInfo
        // A network that is still connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true)
    }

    /**
     * Checks to see whether the screen is on.
     */
    fun isAnyDisplayOn(context: Context): Boolean {
        // On API 20 and later, any display not in STATE_OFF counts as on; with no displays the
        // result is false.
        if (Build.VERSION.SDK_INT >= 20) {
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
        try {
            // If callbackManager was never initialised, the access throws and is swallowed with
            // everything else here.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        } catch (ignored: Exception) { }
    }

    fun shareAsText() {
        val dezrez = textnotas.text.toString()
        val msgAppName = getString(R.string.apo_biblia_menu)
        // Every occurrence of that character sequence is removed from the note text before
        // sharing.
        val msg = "Explicação da passagem " + bookNames[ResourceUtils.bookIndex(bookAbbrev)] + " " + chapter + ":" + dezrez.replace("\uD83D\uDCAC", "") + " - " + msgAppName
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg)
        try {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
        } catch (ignored: Exception) { }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            // Clearing first keeps repeated calls from stacking duplicate items.
            menu.clear()
            val activity = activity
            // A null activity makes this cast throw; the outer catch then skips the whole menu
            // setup.
            val toolbar = activity?.findViewById<View>(R.id.toolbar) as Toolbar
            inflater.inflate(R.menu.new_menu_bible, menu)
            // overflow
            var hasDarkBackground = ResourceUtils.lightTema(modo!!)
            if (hasDarkBackground) {
                val overflowItems = menu.size()
                if (overflowItems > 0) {
                    var i = 0
                    while (i < overflowItems) {
                        val item = menu.getItem(i++)
                        val drawable = item.icon
                        if (drawable != null) {
                            // mutate() gives this item its own drawable state, so the white tint
                            // does not reach other users of the same drawable.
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
                prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE)
                // Without saved values, the book is "01O" and the chapter is 1.
                bookAbbrev = prefs!!.getString("livro", "01O")
                chapter = prefs!!.getInt("cap", 1)
                bookNames = ResourceUtils.langlivros(linguaBan, mContext!!)
            }

            modeMenuItem = menu.findItem(R.id.bible_livros)
            // Each mode item's button lives inside its action view, not on the menu item itself.
            var abutton = MenuItemCompat.getActionView(modeMenuItem).findViewById<View>(R.id.bible_mode_livro) as Button
            if (bookAbbrev != null) {
                titlivro = bookNames[ResourceUtils.bookIndex(bookAbbrev)]
                abutton.text = titlivro
            }
            abutton.setOnClickListener(clickListener)

            modeMenuItem2 = menu.findItem(R.id.bible_cap)
            val bbutton = MenuItemCompat.getActionView(modeMenuItem2).findViewById<View>(R.id.bible_mode_cap) as Button
            bbutton.text = chapter.toString()
            bbutton.setOnClickListener(chapterClickListener)

            modeMenuItem3 = menu.findItem(R.id.bible_lang)
            val versionbutton = MenuItemCompat.getActionView(modeMenuItem3).findViewById<View>(R.id.bible_mode_cap) as Button
            // A set language label replaces the version name derived from linguaBan.
            if (language != null) {
                versionbutton.text = language
            } else {
                versionbutton.text = ResourceUtils.versionName(linguaBan)
            }
            versionbutton.setOnClickListener(langClickListener)

            hasDarkBackground = ResourceUtils.lightTema(modo!!)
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

            // Both flags are reset every time the menu is rebuilt.
            isActive = false
            hasPremiumAccess = false

            // The search item is shown only when isMainActivity() is true.
            menu.findItem(R.id.imagebusca).isVisible = isMainActivity()
        } catch (ignored: Exception) { }

    }
}
