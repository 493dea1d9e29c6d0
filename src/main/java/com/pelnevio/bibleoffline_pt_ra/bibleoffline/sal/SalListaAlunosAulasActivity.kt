/*
 * Lists the lessons of one student and lets the signed-in user remove that student. The student
 * comes from SalListaAlunosActivity through the userkey and nomealuno extras. onCreate reads the
 * extras and display preferences, sets up a grid and calls loadLessons. loadLessons reads
 * gep/tarefas/<userKey> once and builds one LessonNote per child, plus an extra certificate entry
 * right after aula14. Tapping an entry below position 14 opens SalRepostasAlunosActivity for that
 * lesson, and any later position opens CertificadoSal. The menu's erasehistory item asks for
 * confirmation, writes two changes to the database and leaves the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.LessonItem
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.LessonNote
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class SalListaAlunosAulasActivity : AppCompatActivity()
{
    /**
     * Filled only by loadLessons and handed to the adapter by reference. Nothing in this class
     * clears it.
     */
    private val items = ArrayList<LessonNote>()
    /**
     * Set by loadLessons and read back through getFirebaseUser when a student is removed.
     */
    private var user: FirebaseUser? = null
    private var backupManager: BackupManager? = null
    private var mode = 0
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var preferences: SharedPreferences? = null
    private var removeAds: Boolean? = null
    private var bibleVersion: String? = null
    /**
     * Student key from the userkey extra. It stays empty when the activity starts without extras,
     * and every database path in this class is built from it.
     */
    private var userKey: String = ""
    private var studentName: String = ""

    /**
     * Unlike the student list, this is a single-value read, so later changes to the node do not
     * refresh the screen.
     */
    fun loadLessons()
    {
        val database: FirebaseDatabase
        var mDatabase: DatabaseReference? = null
        database = FirebaseDatabase.getInstance("https://sample-db.example/")
        mDatabase = database.getReference("")

        val auth = FirebaseAuth.getInstance()
        user = auth.currentUser

        val baseUrl: String? = ResourceUtils.getBaseUrl()
        if (user != null) {
            // Titles are picked by child position, so the array needs an entry for each child
            // read.
            val titles = resources.getStringArray(R.array.sal_titulos)

            mDatabase.child("gep")
                    .child("tarefas")
                    .child(userKey)
                    .addListenerForSingleValueEvent(object : ValueEventListener {

                        override fun onCancelled(databaseError: DatabaseError) {
                            // handle cancelled
                            findViewById<View>(R.id.progressBar).visibility = View.GONE
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {

                            Log.v("Entrei", "3")
                            // i counts the children read so far. The prefix ++i in the image URL
                            // runs after titles[i] is read, so it both gives the 1-based image
                            // number and advances the title index. For example, the first child
                            // gets titles[0] and image 1.jpg, and the second gets titles[1] and
                            // 2.jpg.
                            var i = 0
                            for (snapshot in dataSnapshot.children) {
                                val item = snapshot.getValue(LessonItem::class.java)
                                items.add(LessonNote(snapshot.key,userKey
                                        , titles[i], snapshot.key, baseUrl.toString() + "/gep/aulas/" + ++i + ".jpg"
                                        , item?.getAtivo()!!))

                                // Right after the child keyed aula14, a certificate entry keyed
                                // aula15 is inserted, always with image 15.jpg whatever i is. Its
                                // active flag is the aula14 item's getCertificado value, or false
                                // when that value is absent.
                                if(snapshot.key?.contentEquals("aula14")!!) {
                                    if (item?.getCertificado() != null) {
                                        items.add(LessonNote("aula15", userKey, getString(R.string.sal_certificado), "aula15", baseUrl.toString() + "/gep/aulas/15.jpg", item.getCertificado()!!))
                                    }
                                    else
                                    {
                                        items.add(LessonNote("aula15", userKey, getString(R.string.sal_certificado), "aula15", baseUrl.toString() + "/gep/aulas/15.jpg", false))

                                    }
                                }
                            }
                            val activity = this@SalListaAlunosAulasActivity
                            // Positions 0 to 13 open the answers screen, passing the entry's
                            // getCommentLabel and getVideoID as userkey and aulakey. From 14 on,
                            // which covers the certificate entry when aula14 is the fourteenth
                            // child, CertificadoSal opens with tipo false, the student's name and
                            // the comment label.
                            findViewById<RecyclerView>(R.id.recyclerView).adapter = StudentLessonAdapter(items,this@SalListaAlunosAulasActivity,{lessonNote, i ->
                                Log.e("MyActivity", "Clicked on item  " + lessonNote.getVideoID() + " at position " + i)
                                if(i<14)
                                {
                                    val intent = Intent(activity, SalRepostasAlunosActivity::class.java)
                                    intent.putExtra("userkey",lessonNote.getCommentLabel())
                                    intent.putExtra("aulakey",lessonNote.getVideoID())
                                    activity.startActivity(intent)
                                }
                                else
                                {
                                    val intent = Intent(activity, CertificadoSal::class.java)
                                    intent.putExtra("tipo",false)
                                    intent.putExtra("nomeAluno", activity.getStudentName())
                                    intent.putExtra("userkey",lessonNote.getCommentLabel())
                                    activity.startActivity(intent)

                                }

                            })
                            // Hidden only after the adapter is set; onCancelled hides it without
                            // setting an adapter.
                            findViewById<View>(R.id.progressBar).visibility = View.GONE
                        }
                    })
        }
    }

    /**
     * These getters let the dialog's click handler read the activity's state.
     */
    fun getStudentName(): String {
        return studentName
    }

    fun getItems(): ArrayList<LessonNote>? {
        return items
    }

    fun getFirebaseUser(): FirebaseUser? {
        return user
    }

    fun gettUserKey(): String {
        return userKey
    }

    /**
     * The extras must be read before loadLessons runs, because the query path and every entry use
     * userKey. The theme is set before setContentView so the layout picks it up.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()

        removeAds = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)!!
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))
        if (mode >= 1) {
            setTheme(ResourceUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_profetizando_main)
        val extras = intent.extras
        if (extras != null) {
            // Extras that lack a key fall back to an empty string.
            userKey = extras!!.getString("userkey", "")
            studentName = extras!!.getString("nomealuno", "")
        }
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView.setHasFixedSize(true)
        var mLayoutManager: LinearLayoutManager? = null
        val orientation = getResources().getConfiguration().orientation
        // Two columns in landscape and one in portrait, using the same setup as the student list.
        mLayoutManager = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager(this, 2)
        } else {
            GridLayoutManager(this, 1)
        }
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.setLayoutManager(mLayoutManager)
        findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        loadLessons()
    }

    /**
     * For modes that ResourceUtils.lightTema accepts, every menu icon is tinted white. mutate() is
     * called first so the color filter does not change other users of the same drawable.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.history, menu)
        if (ResourceUtils.lightTema(mode)) {
            val numItems = menu.size()
            for (i in 0 until numItems) {
                val item = menu.getItem(i)
                val drawable = item.getIcon()
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Only erasehistory is handled here; every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == R.id.erasehistory) {
            val bible_confirmation_message_resource = getString(R.string.sal_remover_alun_message)
            val bible_confirmation_message_string = String.format(bible_confirmation_message_resource, studentName)
            // The confirmation message is formatted with the student's name taken from the
            // nomealuno extra.
            AlertDialog.Builder(this).setTitle(getString(R.string.sal_remover_alun_title))
                    .setMessage(bible_confirmation_message_string)
                    .setPositiveButton(getString(R.string.sal_remover)) { dialog, id ->
                        val database: FirebaseDatabase
                        var mDatabase: DatabaseReference? = null
                        database = FirebaseDatabase.getInstance("https://sample-db.example/")
                        mDatabase = database.getReference("")

                        // The user was set by loadLessons during onCreate.
                        val user = getFirebaseUser()
                        if (user != null) {
                            val uuid = user.uid
                            if (uuid != null) {
                                // Sets cancelado to true on this student's entry under the current
                                // user's listaalunos. SalListaAlunosActivity's lasting listener
                                // then drops the student on its next data change.
                                mDatabase
                                        .child("gep")
                                        .child("users")
                                        .child(uuid)
                                        .child("listaalunos")
                                        .child(gettUserKey())
                                        .child("cancelado")
                                        .setValue(true)

                                // Removes referred_by from the student's own node under gep/users.
                                mDatabase.child("gep")
                                        .child("users")
                                        .child(gettUserKey())
                                        .child("referred_by")
                                        .removeValue()


                            }
                        }
                        // Runs even when no user is signed in, and does not wait for either
                        // asynchronous write to finish.
                        onBackPressed()
                    }
                    .setNegativeButton(getString(android.R.string.cancel)) { dialog, id ->
                        // User cancelled the dialog
                    }
                    .show()
            // Returns true so the click counts as handled while the dialog is open.
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }


}
