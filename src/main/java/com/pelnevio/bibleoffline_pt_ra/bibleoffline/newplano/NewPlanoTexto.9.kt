package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.Cursor
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.android.vending.billing.IInAppBillingService
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.pelnevio.bibleoffline_pt_ra.android.resources.ShareOptionsAdapter
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import core.bible.app.data.store.db.AudioController
import core.bible.app.data.store.db.ColorPresetList
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.ArrayList
import java.util.Collections

/**
 * Screen that shows a plan reading with book and chapter buttons in the toolbar. It shares verses
 * as text or image and binds to AudioPlaybackService between onStart and onDestroy.
 */
class NewPlanoTexto : AppCompatActivity() {

    private var menuState: Boolean? = null
    private var resumeState: Int? = null
    lateinit var titlivro: String
    var tabs: Int? = null
    var hasCustomTab: Int? = null
    var hasCustomColors: Int? = null
    private var mServiceBound = false
    var audioActive = false
    lateinit var readkey: String
    lateinit var readtotalkey: String
    private var billingService: IInAppBillingService? = null
    lateinit var shareDialog: com.facebook.share.d.a_2
    lateinit var content: LinearLayout
    lateinit var livros: Array<String>
    lateinit var radif: IntArray
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var fontName: String? = null
    var fontSize = 0
    private var colorScheme = 0
    private var menuToggled = false
    private var audioController: AudioController? = null
    private var colorPresetList: ColorPresetList? = null
    lateinit var verseColors: Array<Int>
    lateinit var markArray: Array<Int>
    private lateinit var adView: AdView
    private var mContext: Context? = null
    private var langLabel: String? = null
    private var modo: Int? = null
    var historyList: ArrayList<String>? = null
    private lateinit var modeMenuItem2: MenuItem
    private lateinit var modeMenuItem3: MenuItem
    var cursor: Cursor? = null
    val typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    /**
     * Starting values used until other ones are assigned.
     */
    internal var book_code: String? = "01O"
    internal var linguaBan = "acf"
    internal var chapter = 1
    var start = 1
    var isToday: Boolean? = null
    private val langClickListener = View.OnClickListener { }
    private val audioServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Read by onDestroy to decide whether to unbind.
            mServiceBound = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mServiceBound = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            // Clear before inflating so rebuilding the menu does not add the items twice.
            menu.clear()
            menuInflater.inflate(R.menu.new_menu_bible, menu)
            // Light themes get white toolbar icons
            if (ResourceUtils.lightTema(modo!!)) {
                val size = menu.size()
                for (i in 0 until size) {
                    val icon: Drawable? = menu.getItem(i).icon
                    if (icon != null) {
                        // mutate() gives this icon its own drawable state, so the white filter
                        // does not tint other users of the same drawable resource.
                        icon.mutate()
                        icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
            // mContext must be set before the menu is built, or the !! throws.
            livros = ResourceUtils.langlivros(linguaBan, mContext!!)
            val item: MenuItem = menu.findItem(R.id.bible_livros)
            modeMenuItem = item
            val button = MenuItemCompat.getActionView(modeMenuItem).findViewById<View>(R.id.bible_mode_livro) as Button
            if (book_code != null) {
                // bookIndex(book_code) must fall inside livros. When book_code is null, titlivro
                // stays uninitialized and the button keeps its layout text.
                titlivro = livros[ResourceUtils.bookIndex(book_code)]
                button.text = titlivro
            }
            modeMenuItem2 = menu.findItem(R.id.bible_cap)
            val button1 = MenuItemCompat.getActionView(modeMenuItem2).findViewById<View>(R.id.bible_mode_cap) as Button
            button1.text = chapter.toString()
            // Search and version switching are hidden on this screen.
            menu.findItem(R.id.imagebusca).isVisible = false
            menu.findItem(R.id.changeVer).isVisible = false
            modeMenuItem3 = menu.findItem(R.id.bible_lang)
            // The language entry is hidden both as a menu item and as a view, so neither shows.
            modeMenuItem3.isVisible = false
            val button2 = MenuItemCompat.getActionView(modeMenuItem3).findViewById<View>(R.id.bible_mode_cap) as Button
            val label = langLabel
            if (label != null) {
                button2.text = label.toString()
            } else {
                button2.text = ResourceUtils.languageName(linguaBan)
            }
            button2.setOnClickListener(langClickListener)
            button2.visibility = View.GONE
            if (ResourceUtils.lightTema(modo!!)) {
                // -1 is opaque white (0xFFFFFFFF), matching the white icons of light themes.
                button1.setTextColor(-1)
                button.setTextColor(-1)
                button2.setTextColor(-1)
            } else {
                // -16777216 is opaque black (0xFF000000).
                button1.setTextColor(-16777216)
                button.setTextColor(-16777216)
                button2.setTextColor(-16777216)
            }
            button1.setBackgroundResource(0)
            button.setBackgroundResource(0)
            button2.setBackgroundResource(0)
            // Every menu rebuild resets both toggle flags to false.
            menuToggled = false
            menuState = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // adView is lateinit, and reading it before assignment throws, so each lifecycle call
        // checks isInitialized first.
        if (this::adView.isInitialized) {
            adView.destroy()
        }
        if (audioController != null) {
            audioController!!.close()
        }
        if (colorPresetList != null) {
            colorPresetList!!.close()
        }
        // Unbind only while bound, since unbinding a connection that is not bound throws; the flag
        // is cleared so a second pass cannot unbind again.
        if (mServiceBound) {
            unbindService(audioServiceConnection)
            mServiceBound = false
        }
        if (billingService != null) {
            unbindService(billingServiceConnection)
        }
        Log.v(TAG, "Entrei e Destroy o app")
        super.onDestroy()
    }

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
                    bundle.putString("versionsid", linguaBan)
                    // Analytics errors, including a null mFirebaseAnalytics, are swallowed so the
                    // font screen still opens.
                    mFirebaseAnalytics!!.logEvent("changeFont", bundle)
                } catch (e: Exception) {
                }
                val intent = Intent(this, FontMainActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.KEY_FONT_NAME, fontName)
                intent.putExtra(ReflexaoTextoActivityAnimation.KEY_FONT_SIZE, fontSize)
                intent.putExtra(ReflexaoTextoActivityAnimation.KEY_COLOR_SCHEME, colorScheme)
                // The font screen opens without a transition animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                return true
            }
            R.id.changeVer -> {
                try {
                    val bundle = Bundle()
                    bundle.putString("content_type", "main")
                    bundle.putString("versionsid", linguaBan)
                    // Analytics errors are swallowed so the split dialog still opens.
                    mFirebaseAnalytics!!.logEvent("changeSplit", bundle)
                } catch (e: Exception) {
                }
                startActivity(Intent(this, LangSplitDialogActivity::class.java))
                return true
            }
            R.id.imageaudio -> {
                h0(true)
                return true
            }
            R.id.imagebusca -> {
                startActivity(Intent(this, NewBuscaActivity::class.java))
                return true
            }
            R.id.imageclear -> {
                n0()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        Log.v(TAG, "Entrei final Pause")
        if (this::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            val tag = TAG
            Log.i(tag, "Entrei no onRequestPermissionsResult. " + requestCode)
            // Only this request code is handled here; any other goes to super.
            if (requestCode == REQUEST_EXTERNAL_STORAGE) {
                Log.i(tag, "Received response for Storage permission request.")
                // Exactly one result is expected, and 0 is PackageManager.PERMISSION_GRANTED. An
                // empty array, as from a cancelled request, takes the not-granted branch.
                if (grantResults.size == 1 && grantResults[0] == 0) {
                    Log.i(tag, "Storage permission has now been granted. Showing preview.")
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator),
                            R.string.permision_available_storage, -1).show()
                    h0(true)
                } else {
                    Log.i(tag, "Storage permission was NOT granted.")
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator),
                            R.string.permissions_not_granted, -1).show()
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

    override fun onStart() {
        super.onStart()
        Log.v(TAG, "START")
        try {
            // BIND_AUTO_CREATE starts the service if needed. mServiceBound becomes true only in
            // onServiceConnected, so onDestroy unbinds only after a connection was made. Bind
            // failures are ignored and the screen runs without audio.
            bindService(Intent(this, AudioPlaybackService::class.java), audioServiceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
        }
    }

    fun showSharePickerDialog(msg: String, livro: String?, cap: Int, ver: Int, svver: String, msg2: String, asImage: Boolean) {
        val cccap = cap.toString()
        // ver is zero-based and the label is one-based, so ver 0 gives "1".
        val vvver = (ver + 1).toString()
        val intent = Intent("android.intent.action.SEND")
        intent.type = "text/plain"
        Collections.reverse(packageManager.queryIntentActivities(intent, 0))
        val options = arrayOf("Facebook", "WhatsApp",
                getString(R.string.shareimagetext), getString(R.string.shareimageapps))
        val icons = arrayOf(R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more)
        val adapter = ShareOptionsAdapter(this, options, icons)
        if (asImage) {
            val bundle = Bundle()
            // Example: livro "X", cap 3, ver 0 gives "X_3_1".
            bundle.putString("item_id", "${livro}_${cccap}_$vvver")
            bundle.putString("content_type", "versiculomain")
            bundle.putString("versionsid", linguaBan)
            bundle.putString("method", "Image")
            val imageIntent = Intent(this, ShareImageActivity::class.java)
            imageIntent.putExtra("livrod", livro)
            imageIntent.putExtra("capd", cccap)
            imageIntent.putExtra("verd", vvver)
            imageIntent.putExtra("sver", svver)
            startActivity(imageIntent)
            // The image path returns here, so no picker dialog is built.
            return
        }
        val dialog: Dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.share))
                .setAdapter(adapter) { _, which ->
                    if (which == 2) {
                        val imageIntent = Intent(this, ShareImageActivity::class.java)
                        imageIntent.putExtra("livrod", livro)
                        imageIntent.putExtra("capd", cccap)
                        imageIntent.putExtra("verd", vvver)
                        imageIntent.putExtra("sver", svver)
                        startActivity(imageIntent)
                    } else {
                        val sendIntent = Intent(Intent.ACTION_SEND)
                        sendIntent.type = "text/plain"
                        // Option 0 sends msg2; every other text option sends msg.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, if (which == 0) msg2 else msg)
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
                    }
                }
                .show()
        dialog.setOnCancelListener { }
        dialog.setOnDismissListener { }
    }

    // Label shown for the audio playback speed
    fun speedLabel(speed: Float): String {
        var label = "1.00x"
        // Exact float comparison: only 0.75, 0.9, 1.25 and 1.5 get their own label, and any other
        // speed, such as 2.0f, shows "1.00x".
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

    companion object {

        private val REQUEST_EXTERNAL_STORAGE = 0

        private val TAG = "Main"
    }
}
