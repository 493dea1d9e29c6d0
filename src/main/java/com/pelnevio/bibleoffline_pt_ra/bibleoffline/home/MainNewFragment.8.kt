package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.vending.billing.IInAppBillingService
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.facebook.share.d.ShareDialog
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Date
import org.json.JSONObject

class MainNewFragment : Fragment() {

    private var chance: Int = 0

    var isPremium: Boolean? = null

    var versionId: String? = "acf"

    private val handler = Handler()

    private var mContext: Context? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private lateinit var mainView: View
    private var accentColor: Int = 0

    var cursor: Cursor? = null
    var secondCursor: Cursor? = null
    var currentIndex: Int = 0
    var savedPosition: Int? = null
    var smoothScroller: RecyclerView.a0? = null

    private var loaded = false
    private var refreshed = false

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

    inner class ApostolicaClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(intent)
        }
    }

    protected fun checkSubscription() {
        Log.v("Sub", "checkAssinatura")
        try {
            if (prefs!!.getBoolean("compra_apostolica_ios", false)) {
                val user = FirebaseAuth.getInstance().currentUser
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
                    snackbar1.g0(-1)
                    snackbar1.R()
                } else {
                    val mDatabase = FirebaseDatabase.getInstance().reference.child("apostolica")
                        .child(user.uid)
                    mDatabase.c(object : ValueEventListener {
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
                                    snackbar.g0(-1)
                                    snackbar.R()
                                }
                            } catch (e: Exception) {
                            }
                        } // end of OnDataChange
                    }) // end of Value Listener
                } // user = NOT NULL
            } else if (prefs!!.getBoolean("compra_apostolica", false)) {
/*Compra Android */
                serviceConnection = object : ServiceConnection {
                    override fun onServiceDisconnected(name: ComponentName) {
                        billingService = null
                    }

                    override fun onServiceConnected(
                        name: ComponentName,
                        service: IBinder
                    ) {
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
                                    if (curSku.contentEquals("com.pelnevio.bibleoffline_ru_synodal_1876.item.apostolica")) {
                                        subPurchased = true
                                        Log.v("Sub", "purchaseData: $curPurchaseData")
                                        val purchaseData = prefs!!.getString("purchaseData", null)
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
                                snackbar.g0(-1)
                                snackbar.R()
                            } else {
                                Log.v("Sub", "Assinatura Ativa")
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                serviceIntent.setPackage("com.android.vending")
                requireActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
                /*Compra Android */
            }
        } catch (e: Exception) {
        }
    }

    fun showBuyDialog() {
        val fragment = this
        AlertDialog.Builder(requireActivity())
            .j(getString(R.string.apobuydialogtext))
            .w(getString(R.string.apobuydialogtitle))
            .d(true)
            .s(
                getString(R.string.nivbuydialogviewprice)
            ) { dialog, which -> openSubscription(fragment, dialog, which) }
            .m(getString(R.string.cancel)) { dialog, which -> noOpDialogClick(dialog, which) }
            .y()
    }

    fun loadAccentColor() {
        val c: Context = mContext!!
        accentColor = ResourceUtils.resolveColor(c, me.zhanghai.android.materialprogressbar.R.attr.colorAccent)
    }

    lateinit var shareDialog: ShareDialog

    private val clickListener: View.OnClickListener

    var audioReady = false

    lateinit var bookNames: Array<String>
    lateinit var chapterCounts: Array<Int?>
    lateinit var readkey: String
    lateinit var readtotalkey: String

    lateinit var radif: IntArray

    lateinit var progressBar: ProgressBar

    var billingService: IInAppBillingService? = null
}
