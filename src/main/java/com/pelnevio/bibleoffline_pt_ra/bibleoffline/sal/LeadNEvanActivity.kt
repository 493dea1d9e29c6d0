/*
 * Presents a sign-up screen whose text and button behaviour depend on the "tipo" extra, which
 * defaults to "naoevan". For "naoevan" the button opens an external link. For any other value a
 * toggle is shown. When the toggle is checked, the button marks the current user as professor in
 * two database trees, logs an analytics event, saves flags to the "Options" preferences and opens
 * SalMainActivity. When it is unchecked, the button opens a different link.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class LeadNEvanActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var themeMode: Int = 0

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private var noAds: Boolean? = null
    private var versao: String? = null
    private var tipo: String = "naoevan"

    /**
     * The click listener calls this because its local tipo shadows the field.
     */
    fun tipoAluno(): String {
        return tipo
    }

    fun formatHtml(html: String): Spanned {
        // API 24 and later need an explicit mode; older releases only offer the single-argument
        // form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        themeMode = prefs!!.getInt("modo", 0)
        versao = prefs?.getString("versaob", getString(R.string.versaob))
        // Only modes of 1 or above change the theme, and the change happens before the layout is
        // inflated.
        if (themeMode >= 1) {
            setTheme(ResourceUtils.themeForMode(themeMode, true))
        }
        setContentView(R.layout.activity_lead_nevan)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val extras = intent.extras
        findViewById<Button>(R.id.botaolead).text = getString(R.string.sal_lead_botao)

        if (extras != null) {
            // A missing key yields "naoevan". Without extras at all, the field keeps "naoevan",
            // while the toggle's visibility is left as the layout sets it.
            tipo = extras.getString("tipo", "naoevan")
            if (tipo.contentEquals("naoevan")) {
                findViewById<TextView>(R.id.textoseria).text = formatHtml(getString(R.string.sal_lead_text_orel))
                findViewById<TextView>(R.id.textoMenos).visibility = View.GONE
                findViewById<ToggleButton>(R.id.professor).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.textoseria).text =
                        formatHtml(getString(R.string.sal_lead_text_evangelicos))
                findViewById<TextView>(R.id.textoMenos).visibility = View.VISIBLE
                findViewById<ToggleButton>(R.id.professor).visibility = View.VISIBLE
            }
        }

        // The button label only mirrors the toggle; the click handler reads isChecked again
        // itself.
        findViewById<ToggleButton>(R.id.professor).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<Button>(R.id.botaolead).text = getString(R.string.sal_lead_botao_pro)
            } else {
                findViewById<Button>(R.id.botaolead).text = getString(R.string.sal_lead_botao)
            }
        }

        findViewById<Button>(R.id.botaolead).setOnClickListener {
            val tipo = tipoAluno()
            if (tipo.contentEquals("naoevan")) {
                val openURL = Intent(Intent.ACTION_VIEW)
                openURL.data = Uri.parse("https://m.me/000000000000001")
                startActivity(openURL)
            } else {
                if (findViewById<ToggleButton>(R.id.professor).isChecked) {
                    // Register the current user as a teacher in both database trees
                    val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
                    val referencia = database.getReference("")
                    val users = referencia.child("gep").child("users")
                    val userReference = users.child(
                            FirebaseAuth.getInstance().currentUser?.uid ?: ""
                    )
                    // updateChildren merges just these two keys and leaves the user's other
                    // children untouched.
                    val updates = HashMap<String, Any>()
                    updates["professor"] = true
                    updates["codigo"] = "qualificado"
                    userReference.updateChildren(updates)
                    val salBundle = Bundle()
                    salBundle.putString("codigo", "qualificado")
                    salBundle.putInt("religiao", 0)
                    salBundle.putInt("temporel", 0)
                    firebaseAnalytics.logEvent("salentra", salBundle)
                    // The second write goes to the users node of the default database instance and
                    // sets only the professor flag.
                    val databaseAluno = FirebaseDatabase.getInstance().reference
                    val userReferenceAluno = databaseAluno.child("users").child(
                            FirebaseAuth.getInstance().currentUser?.uid ?: ""
                    )
                    val updatesAluno = HashMap<String, Any>()
                    updatesAluno["professor"] = true
                    userReferenceAluno.updateChildren(updatesAluno)
                    // Each apply commits asynchronously through the same editor, so all three
                    // values end up saved.
                    prefsEditor!!.putInt("salqualificado", 0).apply()
                    prefsEditor!!.putBoolean("sal_professor", true).apply()
                    prefsEditor!!.putString("sal_professor_key",
                        FirebaseAuth.getInstance().currentUser?.uid).apply()
                    // This schedules a backup so the new teacher flags can be restored on another
                    // install.
                    backupManager!!.dataChanged()
                    val main = Intent(this, SalMainActivity::class.java)
                    main.putExtra("tipo", "Professor")
                    startActivity(main)
                    // Finishing this activity keeps the back button from returning to the sign-up
                    // screen.
                    finish()
                } else {
                    val openURL = Intent(Intent.ACTION_VIEW)
                    openURL.data = Uri.parse("https://m.me/000000000000002")
                    startActivity(openURL)
                }
            }
        }

    }
}
