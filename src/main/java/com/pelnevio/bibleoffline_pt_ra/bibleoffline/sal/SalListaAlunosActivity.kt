/*
 * Shows the signed-in user's students, read from Firebase Realtime Database, and lets the user
 * share an invite link. onCreate reads display preferences, sets the theme and a grid layout,
 * shows the progress bar and calls loadStudents. loadStudents attaches a lasting listener whose
 * every callback rebuilds the adapter, toggles the empty card and hides the progress bar. Tapping
 * a student opens SalListaAlunosAulasActivity with that student's key and display name. Both
 * invite controls call createInviteLink, whose asynchronous success callback stores the short link
 * in inviteUri before calling shareInvite, so shareInvite relies on inviteUri being set first.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.UserNote
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.ShortDynamicLink

class SalListaAlunosActivity : AppCompatActivity()
{
    private var preferencesEditor: SharedPreferences.Editor? = null

    private var preferences: SharedPreferences? = null
    /**
     * Read from the "compra_noads" preference in onCreate, defaulting to false.
     */
    private var removeAds: Boolean? = null
    private var backupManager: BackupManager? = null
    private var bibleVersion: String? = null
    /**
     * Theme mode from the "modo" preference; a value of 1 or more switches the theme in onCreate.
     */
    private var mode = 0
    /**
     * Set only by onInviteLinkCreated and read by shareInvite, which formats it into both message
     * bodies.
     */
    private var inviteUri: Uri? = null

    /**
     * Success path of createInviteLink: it stores the generated short link and then opens the
     * share chooser at once.
     */
    private fun onInviteLinkCreated(shortLink: ShortDynamicLink)
    {
        inviteUri = shortLink.shortLink
        shareInvite()
    }

    /**
     * Both click handlers ignore the view passed in and start the same link creation.
     */
    private fun onInviteButtonClick(view: View)
    {
        createInviteLink()
    }

    private fun onInviteLayoutClick(view: View)
    {
        createInviteLink()
    }

    /**
     * Listens on gep/users/<uid>/listaalunos. The listener stays registered, so each later change
     * to that node runs onDataChange again and replaces the adapter. With no signed-in user no
     * listener is added, and the progress bar shown by onCreate stays visible.
     */
    fun loadStudents()
    {
        val database: FirebaseDatabase
        var mDatabase: DatabaseReference? = null
        database = FirebaseDatabase.getInstance("https://sample-db.example/")
        mDatabase = database.getReference("")

        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        if (user != null)
        {
            mDatabase
                    .child("gep")
                    .child("users")
                    .child(user.uid)
                    .child("listaalunos")
                    .addValueEventListener(object : ValueEventListener
                    {
                        // Hides the progress bar but leaves the list and the empty card as they
                        // were.
                        override fun onCancelled(databaseError: DatabaseError)
                        {
                            // handle cancelled
                            findViewById<View>(R.id.progressBar).visibility = View.GONE
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot)
                        {
                            // The list is built from scratch on each callback, so it always
                            // mirrors the node's current children.
                            val items = ArrayList<UserNote?>()
                            Log.v("Entrei", "3")
                            for (snapshot in dataSnapshot.children)
                            {
                                val item = snapshot.getValue(UserNote::class.java)
                                // The child's key is copied onto the note because it is later
                                // passed on as the userkey extra.
                                item?.key = snapshot.key
                                // A missing cancelado value counts as false, so only children
                                // whose cancelado is true are left out. For example, children with
                                // cancelado true, absent and false give a list of two. A child
                                // that maps to null is still added, as a null entry.
                                var cancelado = false
                                if (item?.cancelado != null)
                                {
                                    cancelado = item.cancelado
                                }
                                if(!cancelado)
                                {
                                    items.add(item)
                                }
                            }
                            // The empty card shows exactly when no child got past the filter.
                            if(items.isEmpty())
                            {
                                findViewById<View>(R.id.emptyCard).visibility = View.VISIBLE
                            }
                            else
                            {
                                findViewById<View>(R.id.emptyCard).visibility = View.GONE
                            }
                            val activity = this@SalListaAlunosActivity
                            // The click lambda gets the note and its position. The note's key and
                            // displayName become the userkey and nomealuno extras that
                            // SalListaAlunosAulasActivity reads.
                            findViewById<RecyclerView>(R.id.recyclerView).adapter = UserListAdapter(items,this@SalListaAlunosActivity,{userNote, i ->
                                Log.e("MyActivity", "Clicked on item  " + userNote?.displayName + " at position " + i)
                                val intent = Intent(activity, SalListaAlunosAulasActivity::class.java)
                                intent.putExtra("userkey",userNote?.key)
                                intent.putExtra("nomealuno", userNote?.displayName)
                                activity.startActivity(intent)

                            })
                            findViewById<View>(R.id.progressBar).visibility = View.GONE
                        }
                    }
                    )
        }
    }


    /**
     * Builds a Firebase Dynamic Link whose deep link carries the current user's uid in the
     * invitedby query parameter. It sets an Android minimum version of 752 and an iOS minimum of
     * 6.5.5, then asks asynchronously for a short link. Only a success listener is attached.
     * Without a signed-in user no request is made.
     */
    fun createInviteLink()
    {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        if (user != null)
        {
            val link = "https://invite.example/?invitedby=" + user.uid
            com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(Uri.parse(link))
                    .setDomainUriPrefix("https://links.example")
                    .setAndroidParameters(com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.example.app")
                            .setMinimumVersion(752)
                            .build()
                    )
                    .setIosParameters(com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder("com.example.iosapp")
                            .setAppStoreId("APP_STORE_ID")
                            .setMinimumVersion("6.5.5")
                            .build())
                    .buildShortDynamicLink().addOnSuccessListener { shortLink -> onInviteLinkCreated(shortLink) }
        }
    }

    /**
     * Fills three string resources through String.format: the subject with the user's display
     * name, and the plain and HTML bodies with the short link. It sends them through an
     * ACTION_SEND chooser typed text/plain, with the HTML body as an extra.
     */
    fun shareInvite()
    {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val sal_convida_subject = getString(R.string.sal_convida_subject)
        val subject = String.format(sal_convida_subject, user?.displayName)
        val sal_convida_corpo = getString(R.string.sal_convida_corpo)
        val message = String.format(sal_convida_corpo, inviteUri?.toString())
        val sal_convida_corpo_html = getString(R.string.sal_convida_corpo_html)
        val messageHtml = String.format(sal_convida_corpo_html, inviteUri?.toString())
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.putExtra(Intent.EXTRA_HTML_TEXT, messageHtml)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent,getString(R.string.sal_convite)));

    }

    /**
     * The theme has to be applied before setContentView, or the inflated views would not use it.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()

        removeAds = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)!!
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))
        if (mode >= 1)
        {
            setTheme(ResourceUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.sal_lista_alunos)
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerView.setHasFixedSize(true)
        var mLayoutManager: LinearLayoutManager? = null
        val orientation = getResources().configuration.orientation
        // Two columns in landscape and one in portrait, based on the orientation at creation time.
        mLayoutManager = if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            GridLayoutManager(this,2)
        }
        else
        {
            GridLayoutManager(this,1)
        }
        // GridLayoutManager extends LinearLayoutManager, so the variable can hold either case, and
        // the list scrolls vertically.
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = mLayoutManager
        // Stays visible until the listener's first callback hides it.
        findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        loadStudents()


        if (removeAds == false)
        {

        }
        // The ad view is hidden whatever removeAds holds.
        findViewById<View>(R.id.adView).visibility = View.GONE
        // The invite area's background is the theme's colorAccent, resolved through the material
        // progress bar library's attribute id.
        findViewById<FrameLayout>(R.id.inviteLayout).setBackgroundColor(ResourceUtils.getColorFromAttr(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
        findViewById<View>(R.id.inviteLayout).setOnClickListener { view: View -> onInviteLayoutClick(view) }
        findViewById<View>(R.id.inviteButton).setOnClickListener { view: View -> onInviteButtonClick(view) }
    }

    override fun onDestroy()
    {
        super.onDestroy()
    }


    override fun onPause()
    {
        super.onPause()
    }

    override fun onResume()
    {
        super.onResume()
    }
}
