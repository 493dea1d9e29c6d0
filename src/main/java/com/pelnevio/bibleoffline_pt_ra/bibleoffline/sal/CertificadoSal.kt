/*
 * Shows a certificate built from Firebase data and lets the user share it as an image. onCreate
 * reads the intent extras. When "tipo" is true it first resolves a name through two chained
 * single-value Realtime Database reads; otherwise it goes straight to drawCertificate.
 * drawCertificate reveals the text views, stamps today's date and loads the background image, then
 * opens a dialog whose edited names are copied onto the certificate. The share menu item renders
 * the certificate layout to a PNG in the external cache and hands it to a send chooser.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CertificadoSal : AppCompatActivity() {

    private lateinit var prefs: SharedPreferences
    private lateinit var prefsEditor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager
    private var themeMode: Int = 0

    private lateinit var imageCertificado: ImageView
    private lateinit var dataView: TextView
    private lateinit var nomeView: TextView
    private lateinit var professorView: TextView

    private lateinit var textoSubView: TextView
    private lateinit var textoTitView: TextView

    private var language: String? = null

    private lateinit var referredBy: String
    private lateinit var nomeProfessor: String

    private lateinit var idAluno: String

    /**
     * With tipo true, the first field gets the signed-in user's display name, the second gets the
     * passed name, and the baptism switch is hidden. With tipo false the two names swap places and
     * the switch is shown. Only OK copies the fields onto nomeView and professorView; cancel
     * leaves them unchanged.
     */
    private fun showNameDialog(tipo: Boolean, nomeProfessor: String) {
        val viewParent = findViewById<View>(android.R.id.content) as ViewGroup
        val viewGroup = viewParent.getChildAt(0) as ViewGroup
        val mBuilder = AlertDialog.Builder(this)
        val inflate = LayoutInflater.from(this).inflate(R.layout.name_input, viewGroup, false)
        val nomeAluno = inflate.findViewById(R.id.input) as EditText
        val nomeProf = inflate.findViewById(R.id.input2) as EditText
        val textoAluno = inflate.findViewById(R.id.nomebatizmo) as TextView
        val switchAluno = inflate.findViewById(R.id.switchbatizmo) as Switch
        // Each toggle writes at once to gep/users/<current uid>/listaalunos/<idAluno>/batizado, so
        // the value is stored even if the dialog is later cancelled. idAluno must already hold the
        // "userkey" extra.
        switchAluno.setOnCheckedChangeListener { _, isChecked ->
            val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
            val referencia = database.getReference("")
            val users = referencia.child("gep").child("users")
            val professorReference = users.child(
                    FirebaseAuth.getInstance().currentUser?.uid.toString()).child("listaalunos")
            professorReference.child(idAluno).child("batizado").setValue(isChecked)
        }
        val userFirebase = FirebaseAuth.getInstance().currentUser
        if (tipo) {
            nomeAluno.setText(userFirebase?.displayName)
            nomeProf.setText(nomeProfessor);
            textoAluno.visibility = View.GONE
            switchAluno.visibility = View.GONE
        } else {
            nomeAluno.setText(nomeProfessor)
            nomeProf.setText(userFirebase?.displayName)
            textoAluno.visibility = View.VISIBLE
            switchAluno.visibility = View.VISIBLE
        }
        mBuilder.setView(inflate)
        mBuilder.setPositiveButton(android.R.string.ok) { di: DialogInterface, _: Int ->
            di.dismiss()
            nomeView.text = nomeAluno.text.toString()
            professorView.text = nomeProf.text.toString()
        }
        mBuilder.setNegativeButton(android.R.string.cancel) { di: DialogInterface, _: Int -> di.cancel() }
        mBuilder.show()
    }

    // Looks up who referred the current user, then that teacher's name, before drawing the certificate
    private fun loadReferredBy(tipo: Boolean, nomeProfessor: String) {
        // The nomeProfessor argument is not used here. The name read from the database replaces
        // it, and the second read is nested because its path depends on the first result.
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar1)
        progressBar.visibility = View.VISIBLE
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
        val referencia = database.getReference("")
        val users = referencia.child("gep").child("users")
        val userReferenceReferBy = users.child(
                FirebaseAuth.getInstance().currentUser?.uid.toString()).child("referred_by")
        userReferenceReferBy.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing referred_by value becomes an empty string, which is then used as the
                // user key for the name lookup.
                referredBy = dataSnapshot.getValue(String::class.java) ?: ""
                val nomeReference = users.child(
                        referredBy).child("questionario").child("nome")
                nomeReference.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // The qualified name is needed because the nomeProfessor parameter shadows
                        // the field. A missing name is stored as an empty string.
                        this@CertificadoSal.nomeProfessor = dataSnapshot.getValue(String::class.java) ?: ""
                        // Drawing waits until both reads have finished, so the name dialog opens
                        // already filled with the looked-up name.
                        drawCertificate(tipo, this@CertificadoSal.nomeProfessor)
                        val progressBarNome = findViewById<ProgressBar>(R.id.progress_bar1)
                        progressBarNome.visibility = View.GONE
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })
            }
            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

    private fun drawCertificate(tipo: Boolean, nomeProfessor: String) {
        // These views are only made visible here, so the certificate text appears only once
        // drawing starts.
        dataView.visibility = View.VISIBLE
        nomeView.visibility = View.VISIBLE
        textoSubView.visibility = View.VISIBLE
        textoTitView.visibility = View.VISIBLE
        professorView.visibility = View.VISIBLE
        showNameDialog(tipo, nomeProfessor)
        // The pattern prints the day number, the full month name and the four-digit year, using
        // the locale of the current resource configuration.
        val dateFormat = SimpleDateFormat("d MMMM yyyy", resources.configuration.locale)
        val date = dateFormat.format(Calendar.getInstance().time)
        // The certificate_date resource acts as a format string, and the formatted date is
        // substituted into it.
        val full = String.format(getString(R.string.certificate_date), date)
        dataView.text = full
        val fileUrl = ResourceUtils.getBaseUrl() + "/gep/certificado/certificado.png"
        // Picasso loads asynchronously, so the image can arrive after the dialog has already
        // opened.
        Picasso.get().load(fileUrl).into(imageCertificado)
    }

    // Renders the certificate layout into a bitmap and shares it through the FileProvider
    protected fun shareCertificate() {
        // Any failure while rendering, writing or sharing is only printed, so the user sees
        // nothing happen.
        try {
            val viewShare = findViewById<View>(R.id.shareImage)
            viewShare.isDrawingCacheEnabled = true
            val layout = findViewById<View>(R.id.shareImage) as ConstraintLayout
            val height = layout.getChildAt(0).height
            // The view is forced to a size taken from its first child, with 100 extra pixels of
            // width, before the drawing cache is built. That size decides the bitmap's dimensions.
            viewShare.layout(0, 0, (layout.getChildAt(0).width + 100), height)
            viewShare.buildDrawingCache(true)
            val bitmap = Bitmap
                    .createBitmap(viewShare.drawingCache)
            // The bitmap is created before caching is switched off, so the captured pixels are
            // already held.
            viewShare.isDrawingCacheEnabled = false
            // The fixed file name means each share overwrites the previous image.
            val mPath = File(applicationContext.externalCacheDir, "toshare.png")
            // The authority is the package name plus ".provider", so a FileProvider with exactly
            // that authority must cover the external cache directory.
            val fileUri = FileProvider.getUriForFile(applicationContext, applicationContext.packageName + ".provider", mPath)
            val fOut = FileOutputStream(mPath)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.flush()
            fOut.close()

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            // Without this grant, the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, getString(R.string.share)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()
        themeMode = prefs.getInt("modo", 0)
        // Mode 0 keeps the default theme. The theme must be set before setContentView to affect
        // the inflated views.
        if (themeMode >= 1) {
            setTheme(ResourceUtils.themeForMode(themeMode, true))
        }
        setContentView(R.layout.activity_certificado)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }

        imageCertificado = findViewById(R.id.imageCertificado)

        dataView = findViewById(R.id.data)
        nomeView = findViewById(R.id.nome)
        professorView = findViewById(R.id.professor)

        textoSubView = findViewById(R.id.textosub)
        textoTitView = findViewById(R.id.textotit)
        textoSubView.text = getString(R.string.certificate_aulas)

        // Defaults to "en" and switches to "pt" for any Portuguese locale, including regional
        // variants.
        language = "en"
        try {
            val lang = Locale.getDefault().language
            if (lang != null && lang.startsWith("pt")) {
                language = "pt"
            }
        } catch (e: Exception) {
        }

        // With no extras, nothing is drawn and idAluno is never assigned.
        if (intent.extras != null) {
            val tipoProfessor = intent.extras!!.getBoolean("tipo", false)
            var nomeAluno =  intent.extras!!.getString("nomeAluno", "")
            idAluno = intent.extras?.getString("userkey", "") ?: ""

            // When tipo is true, the referred-by lookup runs first and the nomeAluno extra is
            // ignored.
            if (tipoProfessor) {
                loadReferredBy(tipoProfessor, nomeAluno)
            } else {
                drawCertificate(tipoProfessor, nomeAluno)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_share, menu)
        // For light theme modes, icons are tinted white. mutate keeps the tint from changing the
        // shared drawable state that other users of the same resource see.
        if (ResourceUtils.lightTema(themeMode)) {
            val size = menu.size()
            val colorFilter = ContextCompat.getColor(this, R.color.white)
            for (i in 0 until size) {
                val item = menu.getItem(i)
                val drawable = item.icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.menu_item_share -> {
                shareCertificate()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
