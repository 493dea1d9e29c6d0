package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.database.Cursor
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import bible.app.core.lib.base.api.AudioController
import bible.app.core.lib.base.api.ColorPresetList
import bible.app.core.lib.model.ColorButton
import bible.app.core.lib.model.PlanoItem
import bible.app.core.lib.model.VerseItem
import com.android.vending.billing.IInAppBillingService
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VerseAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.facebook.CallbackManager
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.ArrayList
import java.util.Calendar

class NewPlanoTexto : AppCompatActivity() {

    private var isSaved: Boolean? = null
    var selectedVerse: Int? = null
    lateinit var fabava: FloatingActionButton
    lateinit var fabvol: FloatingActionButton
    lateinit var fabvideo: FloatingActionButton
    var highlightColor: Int? = null
    private lateinit var textnotas: TextView
    private var audioRetryCount: Int = 0
    lateinit var mService: AudioPlaybackService
    var marker: Int? = null
    var audioVisible: Boolean = false
    private var paused = false
    var newReload: Boolean = false
    lateinit var audioBasePath: String
    lateinit var cantorId: String
    private var billingService: IInAppBillingService? = null
    var hasCustomColors: Boolean? = null
    lateinit var mServiceConn: ServiceConnection
    var percent: Float? = null
    lateinit var callbackManager: CallbackManager
    lateinit var shareDialog: com.facebook.share.d.a_2
    lateinit var hscrollcores: LinearLayout
    lateinit var noti: Array<String>
    lateinit var note: Array<String>
    lateinit var aponote: Array<String>
    private var audioReady = false
    lateinit var notc: Array<Int>
    var adsRemoved: Boolean = false
    lateinit var verseStatusArray: IntArray
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var verses: List<VerseItem>? = null
    private var adapter: VerseAdapter? = null
    var highlightRed: Boolean = false
    var bookKey: String? = null
    private var selectionStart: Int = 0
    var audioMode: Int = 0
    private var endPoint: Int = 0
    private var workPoint: Int = 0
    lateinit var livroP: Array<String>
    var audioController: AudioController? = null
    lateinit var capP: Array<Int>
    var colorPresets: ColorPresetList? = null
    lateinit var verP: Array<Int>
    lateinit var livros: Array<String>
    lateinit var verfP: Array<Int>
    private var adView: AdView? = null
    private var shouldAnimate: Boolean = false
    private var context: Context? = null
    var accentColor: Int = 0
    private var planoItems: ArrayList<PlanoItem>? = null
    private var lang: String? = null
    var chapter: Int? = null
    var versions: ArrayList<String>? = null
    lateinit var modeMenuItem: MenuItem
    var verseCount: Int = 0
    lateinit var pDialog: ProgressBar
    private var bookIndex: Int? = null
    var cursorA: Cursor? = null
    var pageCount: Int = 0
    var cursorB: Cursor? = null
    private var fonts = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    var bookCode: String = "01O"
    var versionId: String = "acf"
    var chapterValue: Int = 1
    private var editedVerse: Int = 1
    var fontType = 1
    /**
     * A Handler made without a looper binds to the thread that creates the activity, so posted
     * runnables run on the UI thread.
     */
    private val handler = Handler()
    private val defaultCode: String
    private var version: String
    private var version2: String
    private var articlePurchased: Boolean?
    private var colorButtons: ArrayList<ColorButton>

    private fun shareVerse(bn: String?, cc: String, vv: String, chosen: String, verse: String, svver: String, dialog: DialogInterface, which: Int) {
        val bundle = Bundle()
        // For example, bn "Gen", cc "3" and vv "16" give "Gen_3_16". A null bn becomes the text
        // "null".
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, bn + "_" + cc + "_" + vv)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "versiculomain")
        bundle.putString("versionsid", versionId)

        // which is the picked list index: 0 Facebook, 1 WhatsApp, 2 image, 3 any app. Any other
        // value logs the event with no "method" key.
        if (which == 0) {
            Log.i("Facebook", "Entrei no log do Facebook")
            bundle.putString("method", "Facebook")

            if (com.facebook.share.d.a_2.p(com.facebook.share.c.f_2::class.java)) {
                Log.i("Facebook", "Entrei no log do Facebook 2")
                ShareFacebookTask().execute(chosen)
            }
        }
        if (which == 1) {
            bundle.putString("method", "WhatsApp")
            val whatsapp = Intent()
            whatsapp.action = Intent.ACTION_SEND
            whatsapp.putExtra(Intent.EXTRA_TEXT, verse + "\n https://verses.example/app/" + versionId + "/" + bn + "/" + cc + "/" + vv)
            whatsapp.type = "text/plain"
            // Setting the package sends the text only to WhatsApp. If it is not installed,
            // startActivity throws and the error is ignored.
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

        // The share event is logged whichever branch ran, even when starting the target failed.
        // This throws if analytics was never set.
        firebaseAnalytics!!.logEvent("share", bundle)
        refreshVerses()
    }

    fun loadAccentColor() {
        // Requires context to be set first, or this throws.
        accentColor = ResourceUtils.getAttrColor(context!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent)
    }

    fun shareExplanation() {
        val plano = textnotas.text.toString()
        val app = getString(R.string.apo_biblia_menu)
        // The book name is looked up by the position of bookCode in livros. The speech-balloon
        // marker is removed from the note text before sharing.
        val shareBody = "Explicação da passagem " + livros[ResourceUtils.getBookPosition(bookCode)] + " " + chapterValue + ":" + plano.replace("💬", "") + " - " + app
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody)
        try {
            this.startActivity(Intent.createChooser(i, getString(R.string.share)))
        } catch (ex: Exception) {
        }

    }


    val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // This also counts a network that is still connecting as available.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }

    fun showBuyDialog() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.apobuydialogtext))
                .setTitle(getString(R.string.apobuydialogtitle))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.nivbuydialogviewprice), ({ dialog, id -> onBuyConfirm(dialog, id) }))
                .setNegativeButton(getString(R.string.cancel), ({ dialog, id -> onBuyCancel(dialog, id) }))
                .show()
    }

    // Polls the playback position every 50 ms and stops the audio shortly before the track ends
    fun trackAudioPosition(timesa: Array<String>) {
        try {
            // Positions come from the service in milliseconds and are scaled to seconds; with a
            // 180000 ms track, playback is stopped once the position reaches 179600 ms.
            val position = mService.getCurrentPosition()
            val current = position * 0.001
            if (current < mService.getDuration() * 0.001 - 0.4) {
                if (mService.isPlaying()) {
                    val runnable = Runnable { updateAudioProgress(timesa, position) }
                    // A "naotem" first entry stands for a track without verse timings, so no verse
                    // is highlighted and only the progress update is posted.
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
                mService.finishPlayback()
                refreshVerses()
            }
        } catch (ex: Exception) {
        }
    }

    // Retries once a second, at most ten times, until the audio service is playing
    fun waitForPlayback(timeverses: String) {
        if (!mService.isPlaying() && audioRetryCount <= 10) {
            val runnable = Runnable { setTimeVersesStatic(timeverses) }
            audioRetryCount++
            handler.postDelayed(runnable, 1000L)
            return
        }
        audioRetryCount = 0
        showCustom(timeverses)
    }

    protected fun cancelPlanNotification(cod_Plano: String, titPlano: String?, imgPlano: String?, enabled: Boolean) {
        Calendar.getInstance()
        val intent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        intent.putExtra("notId", cod_Plano.hashCode())
        intent.putExtra("titPlano", titPlano)
        intent.putExtra("imgPlano", imgPlano)
        // AlarmManager.cancel only removes an alarm whose PendingIntent matches this one: the same
        // request code and the same receiver component. Extras are not part of that match, so the
        // title and image values do not affect which alarm is cancelled.
        val broadcast = PendingIntent.getBroadcast(applicationContext, cod_Plano.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(broadcast)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            Log.v("Vou apagar", "Entrei Result")
            if (requestCode == REQUEST_EDIT_VERSE && resultCode == RESULT_OK) {
                if (audioMode == 0) {
                    fabvol.l()
                }
                // Falls back to verse 1 when the result carries no data or no "veredit" extra.
                editedVerse = data?.getIntExtra("veredit", 1) ?: 1
                PlanLoadTask().execute()
            } else {
                // Any other result is passed to the Facebook callback manager so that share dialog
                // results reach it.
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        } catch (ex: Exception) {
        }
    }

}
