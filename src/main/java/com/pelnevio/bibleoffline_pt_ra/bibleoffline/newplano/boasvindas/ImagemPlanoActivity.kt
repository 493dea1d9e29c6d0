/*
 * Shows one image item of a reading-plan day and lets the user share it or move on to the next
 * item. onCreate reads the item list, day, item index and day count from the launching intent,
 * loads the item's image with Picasso and wires the two floating buttons. goToNextItem records the
 * current item as done in the "Options" preferences and starts the screen that matches the next
 * item's type, passing the same extras forward. Sharing goes through shareOrRequestPermission, and
 * onRequestPermissionsResult resumes the share once storage access is granted. A banner ad is
 * built only when the no-ads flag is false, and it follows the activity's pause, resume and
 * destroy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.Manifest
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat


import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Calendar

class ImagemPlanoActivity : AppCompatActivity() {

    /**
     * Opened in onCreate, and every method that reads it runs after that, so the lateinit access
     * does not throw.
     */
    private lateinit var preferences: SharedPreferences
    private lateinit var preferencesEditor: SharedPreferences.Editor
    private var backupManager: BackupManager? = null
    /**
     * Theme mode from "modo"; values of 1 or more switch the theme before the layout is inflated.
     */
    private var mode: Int = 0
    /**
     * Read from "compra_noads"; the ad is created only when this is false.
     */
    private var noAds: Boolean? = null
    private var bibleVersion: String? = null
    private var planItems: ArrayList<PlanoItem>? = null
    private var planId: String? = null
    /**
     * 0-based day of the plan, read from EXTRA_TAB.
     */
    private var planNumber: Int = 0
    /**
     * Position of the item this screen shows within planItems.
     */
    private var itemIndex: Int = 0
    /**
     * Size of planItems, or 0 when the intent carried no list.
     */
    private var itemCount: Int = 0
    private var lastPlanNumber: Int = 0
    private var permissionsToRequest: ArrayList<String>?=null
    private lateinit var adView: AdView
    /**
     * Set once so the layout listener, which fires on every layout pass, loads only one ad.
     */
    private var adLoaded: Boolean=false
    /**
     * Replaced in onCreate by the current item's nota when that is present.
     */
    private var imageUrl: String="J7sgH1qfZVY"
    /**
     * The two request codes tell the storage-share flow apart from the rationale re-request flow
     * in onRequestPermissionsResult.
     */
    private val storageRequestCode=23
    private val permissionRequestCode = 107
    /**
     * Filled in onRequestPermissionsResult and passed as a whole to requestPermissions when the
     * rationale dialog is confirmed.
     */
    private val deniedPermissions = ArrayList<String>()
    private val pendingPermissions = ArrayList<String>()

    /**
     * Marks the shown item done, then either opens the next item's screen or closes the day.
     */
    private fun goToNextItem() {
        // The key is built before the index moves, so it names the item just shown. For example,
        // plan "p1", day 2, item 0 gives "p1_2_0".
        preferencesEditor.putBoolean("${planId}_${planNumber}_${itemIndex}", true).commit()
        itemIndex++
        if (itemIndex < itemCount) {
            // NewPlanoTexto is the default, so a null or unrecognised namecod still opens that
            // screen.
            var intent: Intent
            intent = Intent(this, NewPlanoTexto::class.java)

            // The type string picks the screen: "texto" opens DevPlanoTextoActivity, "video" opens
            // VideoPlanoActivity and "imagem" opens this activity again.
            val itemType= planItems?.get(itemIndex)?.namecod
            itemType?.let {
                if ("texto".contentEquals(it))
                    intent = Intent(this,DevPlanoTextoActivity::class.java)
                if ("versiculo".contentEquals(it))
                    intent = Intent(this, NewPlanoTexto::class.java)
                if ("video".contentEquals(it))
                    intent = Intent(this, VideoPlanoActivity::class.java)
                if ("imagem".contentEquals(it))
                    intent = Intent(this, ImagemPlanoActivity::class.java)
            }
            // These are the same extras onCreate reads, with EXTRA_TAB_VER now holding the
            // advanced index, so the next screen shows item itemIndex.
            intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, this.planItems)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO,this.planId)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, this.planNumber)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, this.itemIndex)
            // The plan's day count is forwarded so later screens can detect the plan's final day.
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, this.lastPlanNumber)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent, ActivityOptions.makeCustomAnimation(this,R.anim.anim_slide_in_left,R.anim.anim_slide_out_left).toBundle())
            // Finishing here removes this screen from the back stack, so Back from the next item
            // does not return to it.
            finish()
        } else {
            // Finishing the last item of the last day cancels this plan's reminder alarm.
            // The day is 0-based and EXTRA_TAB_TOTAL is the plan's day count.
            if (this.planNumber == this.lastPlanNumber - 1) {
                this.planId?.let {
                    this.cancelPlanNotification(it,"","",false)
                }
            }
            // Steps the index back to the last valid item. For example, with 3 items an index of 2
            // goes to 3 and back to 2.
            itemIndex--
            finish()
        }
    }

    /**
     * True from API 23 upward, where permissions are granted at run time.
     */
    private fun supportsRuntimePermissions(): Boolean = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1

    private fun getAdSize(): AdSize {
        // Use the container width, or the screen width while the container has no width yet.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // This width is 0 until the container's first layout pass.
        var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()

        // Get the adaptive banner size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun hasPermission(permission: String?): Boolean {
        // Counts as granted below API 23; from API 23 on it asks the system.
        return !this.supportsRuntimePermissions() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.checkSelfPermission(permission!!) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Both READ and WRITE must be granted, and missing either one leads to a permission request
     * instead of a share.
     */
    private fun hasStoragePermissions():Boolean {
        val readPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
        val writePermission =  ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return readPermission == PackageManager.PERMISSION_GRANTED
                && writePermission == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Runs only from loadAdOnLayout, so getAdSize can read the container's real width.
     */
    private fun loadAd() {
        adView.setAdUnitId(getString(R.string.banner_versoes))
        adView.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * The image and the share button both lead to the same share flow.
     */
    private fun onImageClick(view: View) {
        shareOrRequestPermission()
    }

    private fun onNextClick(view: View) {
        this.goToNextItem()
    }

    private fun onShareClick(view: View) {
        shareOrRequestPermission()
    }

    /**
     * The global layout listener stays registered, and the flag turns its later calls into no-ops.
     */
    private fun loadAdOnLayout() {
        if (!adLoaded) {
            adLoaded = true
            loadAd()
        }
    }

    /**
     * Re-requests every denied permission under permissionRequestCode, which feeds back into
     * onRequestPermissionsResult.
     */
    private fun onPermissionDialogOk(dialog: DialogInterface, which: Int){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(deniedPermissions.toTypedArray(),permissionRequestCode)
        }
    }

    /**
     * The result arrives in onRequestPermissionsResult under storageRequestCode, which shares the
     * image once access is granted.
     */
    private fun requestStoragePermissions() {
        val permissions = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ActivityCompat.shouldShowRequestPermissionRationale(this,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        ActivityCompat.requestPermissions(this, permissions, storageRequestCode)
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private fun showPermissionDialog(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(getString(android.R.string.ok), okListener)
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create()
                .show()
    }

    /**
     * Logs the share event, stores the shown image in the media store and shares it through a chooser.
     */

    fun shareImage() {
        // The event is logged before the export, so it is recorded even when the share does not
        // complete.
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this@ImagemPlanoActivity)
        val bundle= Bundle()
        bundle.putString("planosid", this.planId)
        mFirebaseAnalytics.logEvent("planoImagem",bundle)
        try {
            val drawable = findViewById<ImageView>(R.id.imageView).drawable
            // Takes whatever the ImageView shows, which is the placeholder or error drawable until
            // Picasso delivers the image.
            val bitmap = drawable.toBitmap()

            // Store the image to get a shareable URI
            val imagePath = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "temp", "teste")
            // insertImage returns the stored image's content URI as a string, and that URI is what
            // the receiving app reads.
            val imageUri = Uri.parse(imagePath)

            // Build the share intent
            val shareIntent = Intent(Intent.ACTION_SEND)
            // The MIME type lets the chooser list only apps that accept images.
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        }catch (e: Exception) {

        }
    }

    /**
     * Rebuilds the PendingIntent used for the plan's alarm so AlarmManager can cancel it.
     * AlarmManager matches the request code (the plan id's hashCode) and the intent's target, not
     * its extras, so empty title and image still match.
     */
    protected fun cancelPlanNotification(cod_Plano:String,titPlano:String,imgPlano:String,startAlarm:Boolean) {
        val calendar = Calendar.getInstance()
        val alarmIntent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        alarmIntent.putExtra("notId",cod_Plano.hashCode())
        alarmIntent.putExtra("titPlano",titPlano)
        alarmIntent.putExtra("imgPlano",imgPlano)
        val pendingIntent = PendingIntent.getBroadcast(applicationContext, cod_Plano.hashCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Both share entry points go through here.
     */
    fun shareOrRequestPermission() {
        if (hasStoragePermissions()) shareImage() else requestStoragePermissions()
    }

    /**
     * The theme is applied before setContentView so the layout inflates with it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.backupManager = BackupManager(this@ImagemPlanoActivity)
        this.preferences = this.getSharedPreferences("Options", Context.MODE_PRIVATE)
        this.preferencesEditor = this.preferences.edit()
        this.noAds = this.preferences.getBoolean("compra_noads", false)
        this.mode = this.preferences.getInt("modo", 0)
        this.bibleVersion = this.preferences.getString("versaob", getString(R.string.versaob))
        if (this.mode >= 1) {
            this.setTheme(ResourceUtils.themeForMode(this.mode, true))
        }
        supportActionBar?.setDisplayShowHomeEnabled(true)
        setContentView(R.layout.activity_imagem_plano)

        val bundlePlanId = intent
        // Missing extras default to 0, so a missing EXTRA_TAB_TOTAL leaves lastPlanNumber at 0.
        this.planNumber = bundlePlanId.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
        this.planId = bundlePlanId.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        this.itemIndex = bundlePlanId.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
        this.lastPlanNumber = bundlePlanId.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0)
        this.planItems = bundlePlanId.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL)
        this.itemCount = this.planItems?.size ?: 0
        if (this.planItems!=null) {
            // itemIndex must fall inside the list. A null nota falls back to the default value.
            this.imageUrl = this.planItems!![this.itemIndex]?.nota ?: "J7sgH1qfZVY"
            val planSubTitle: String? = planItems!![this.itemIndex]?.name
            // The item's name becomes the action bar title.
            title = planSubTitle
            Picasso.get()
                    .load(this.imageUrl)
                    .placeholder(R.drawable.degrade_bgrey)
                    .error(R.drawable.degrade_bgrey)
                    .into(findViewById<ImageView>(R.id.imageView))
            // The share-on-tap listener is attached only when a list arrived.
            findViewById<ImageView>(R.id.imageView).setOnClickListener { v -> onImageClick(v) }
        }

        findViewById<FloatingActionButton>(R.id.fab).backgroundTintList =
                ColorStateList.valueOf(ResourceUtils.getColorFromAttr(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
        var icon = VectorDrawableCompat.create(resources, R.drawable.ic_chevron_right_black_24dp, theme)
        // The last item shows a check icon instead of a chevron. For example, with 3 items that
        // happens at index 2.
        if (this.itemIndex == this.itemCount - 1) icon = VectorDrawableCompat.create(resources, R.drawable.ic_check_black_24dp, theme)
        // SRC_ATOP paints the icon white over the accent-tinted button.
        icon?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        findViewById<FloatingActionButton>(R.id.fab).setImageDrawable(icon)
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { v -> onNextClick(v) }
        findViewById<FloatingActionButton>(R.id.fab).bringToFront()

        findViewById<FloatingActionButton>(R.id.fab2).backgroundTintList =
                ColorStateList.valueOf(ResourceUtils.getColorFromAttr(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
        icon = VectorDrawableCompat.create(resources, R.drawable.ic_share_black_48dp, theme)
        icon?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        findViewById<FloatingActionButton>(R.id.fab2).setImageDrawable(icon)
        findViewById<FloatingActionButton>(R.id.fab2).setOnClickListener { v -> onShareClick(v) }
        findViewById<FloatingActionButton>(R.id.fab2).bringToFront()

        // getBoolean with a default never returns null, so this branch runs exactly when the
        // purchase flag is unset or false.
        if (this.noAds == false) {
            this.adView = AdView(this).apply {
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        // The container turns black only once an ad has actually arrived.
                        this@ImagemPlanoActivity.findViewById<FrameLayout>(R.id.adViewContainer).setBackgroundColor(Color.BLACK)
                    }

                }
            }
            findViewById<FrameLayout>(R.id.adViewContainer).addView(adView)
            // Loading waits for layout so the container has a width for the adaptive size.
            findViewById<FrameLayout>(R.id.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener {
                loadAdOnLayout()
            }
        }
    }

    public override fun onDestroy() {
        // adView exists only when ads are enabled, so every lifecycle call checks isInitialized
        // first.
        if (::adView.isInitialized) adView.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) adView.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == storageRequestCode) {
            // Only the first result, READ, is checked before sharing.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintLayout),R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT).show()
                shareImage()
            } else
                Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintLayout),R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show()
        }
        // Rechecks each requested permission and collects the denied ones.
        if (requestCode == permissionRequestCode) {
            try {
                this.permissionsToRequest?.let {
                    (0 until it.size).forEach {
                        if (!hasPermission(permissionsToRequest!![it])) deniedPermissions.add(permissionsToRequest!![it])
                    }
                }
            }catch (ex: Exception) {

            }
            if (deniedPermissions.size > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The dialog appears only when the system still allows a rationale for the first
                // denied permission. After "don't ask again" nothing is shown.
                if (shouldShowRequestPermissionRationale(deniedPermissions[0])) {
                    val message = ("These permissions are mandatory for the application. Please allow access.")
                    showPermissionDialog(message) { dialog, which -> onPermissionDialogOk(dialog, which) }
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Resumes the ad paused in onPause.
        if (::adView.isInitialized) adView.resume()
    }
}
