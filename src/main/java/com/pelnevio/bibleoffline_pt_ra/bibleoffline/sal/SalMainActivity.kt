/*
 * Builds the lesson hub screen: a one-column list made from three parallel resource arrays, where
 * each tap is routed by its position to another screen, plus two invite controls that share a link
 * carrying the signed-in user's uid. The invite path runs createInviteLink, then the asynchronous
 * success callback onInviteLinkReady, then shareInviteText, with shareLink as the only state
 * passed between them. The top-level acceptInvite is the receiving side of that link and writes
 * the teacher–student relation in one database update. Settings from the "Options" preferences are
 * read in onCreate, and the theme has to be applied before the layout is inflated. The options
 * menu offers a confirmed removal of the stored teacher keys, after which the app restarts at one
 * of two home screens picked by "escolheumenu".
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.MainMenuNote

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink

import kotlinx.android.synthetic.main.activity_sal_main.*

/**
 * An invite link (…?invitedby=<teacher uid>) that opened the app makes the signed-in user that teacher's student where
 * the teacher's screens read it (the student list, referred_by, the 14 lessons, locked until the teacher unlocks
 * them) and in pref "sal_aluno"; with no user, like the other lesson actions, nothing happens.
 */
fun acceptInvite(context: Context, link: Uri?) {
    // getQueryParameter gives null when the link is null or has no invitedby parameter, and the
    // guard below then returns.
    val teacher = link?.getQueryParameter("invitedby")
    val user = FirebaseAuth.getInstance().currentUser
    val prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
    // Matching the teacher already stored in "sal_aluno" makes a repeated open of the same invite
    // a no-op, so it does not reset the student's lesson flags to false a second time.
    if (teacher == null || user == null || teacher == prefs.getString("sal_aluno", null)) return
    // Every key is a path relative to the "gep" node and all of them go into a single
    // updateChildren call, so the referral, the roster entry and the lesson flags are written as
    // one multi-path update.
    val updates = hashMapOf<String, Any?>("users/${user.uid}/referred_by" to teacher,
        "users/$teacher/listaalunos/${user.uid}" to mapOf("displayName" to user.displayName, "photoURL" to user.photoUrl?.toString()))
    // The %02d pads the number, so i = 3 gives "aula03" and i = 14 gives "aula14", the same form
    // as the "aula01" lesson id that SalPerguntasActivity uses by default.
    for (i in 1..14) updates[String.format("tarefas/%s/aula%02d/ativo", user.uid, i)] = false
    // updateChildren runs asynchronously, and the preference is stored on the next line without
    // waiting for it, so the guard above already matches on the next call.
    FirebaseDatabase.getInstance("https://sample-db.example/").getReference("").child("gep").updateChildren(updates)
    prefs.edit().putString("sal_aluno", teacher).apply()
}

/**
 * Hosts the menu and the invite flow; its fields are filled once in onCreate and read later by
 * click and menu callbacks.
 */
class SalMainActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Value of "modo": 0 keeps the default theme, 1 or more picks ResourceUtils.themeForMode, and
     * lightTema decides whether menu icons are tinted.
     */
    private var themeMode: Int = 0
    private var adsRemoved: Boolean? = null
    private var versaoBiblia: String? = null
    /**
     * Stays null when the intent has no extras; then the "Aluno" check keeps the invite controls
     * visible and SalAulasActivity receives a null "tipo".
     */
    private var userType: String? = null
    private val menuItems = ArrayList<MainMenuNote>()
    /**
     * Set by onInviteLinkReady just before shareInviteText reads it.
     */
    private var shareLink: Uri? = null

    /**
     * With no signed-in user nothing happens. Only a success listener is attached, so if link
     * creation fails no share sheet appears. The uid travels in the invitedby query parameter that
     * acceptInvite reads.
     */
    fun createInviteLink() {
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            val uid = user.uid
            val inviteLink = "https://bible-app.example/?invitedby=$uid"
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(inviteLink))
                .setDomainUriPrefix("https://bible-app-links.example")
                .setAndroidParameters(
                    DynamicLink.AndroidParameters.Builder("com.example.bibleapp")
                        .setMinimumVersion(752)
                        .build()
                )
                .setIosParameters(
                    DynamicLink.IosParameters.Builder("com.example.bibleapp.ios")
                        .setAppStoreId("APP_STORE_ID")
                        .setMinimumVersion("6.5.5")
                        .build()
                )
                .buildShortDynamicLink()
                .addOnSuccessListener { result -> onInviteLinkReady(result) }
        }
    }

    /**
     * Runs as the success callback of buildShortDynamicLink, after the short link is ready.
     */
    private fun onInviteLinkReady(result: ShortDynamicLink) {
        shareLink = result.shortLink
        shareInviteText()
    }

    /**
     * Plain and HTML bodies are both attached, so a receiving app can use either one, while the
     * MIME type stays text/plain. createChooser shows the picker every time instead of a
     * remembered default.
     */
    fun shareInviteText() {
        val user = FirebaseAuth.getInstance().currentUser
        val username = user?.displayName
        val subject = String.format(getString(R.string.sal_convida_subject), username)
        val text = String.format(getString(R.string.sal_convida_corpo), shareLink.toString())
        val html = String.format(getString(R.string.sal_convida_corpo_html), shareLink.toString())
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, html)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, getString(R.string.sal_convite)))
    }

    /**
     * Order matters: preferences are read first, the theme is set, and only then is the layout
     * inflated and the list and invite controls wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        adsRemoved = prefs?.getBoolean("compra_noads", false)
        // The !! cannot fail here because prefs was assigned two lines above.
        themeMode = prefs?.getInt("modo", 0)!!
        versaoBiblia = prefs?.getString("versaob", getString(R.string.versaob))
        if (themeMode >= 1) {
            setTheme(
                ResourceUtils.themeForMode(themeMode, true)
            )
        }   // mudar tema antes de definir a View
        setContentView(R.layout.activity_sal_main)
        // userType is set only when extras exist; if the "tipo" key is missing it falls back to
        // "Professor".
        val extras = intent.extras
        if (extras != null) {
            userType = extras.getString("tipo", "Professor")
        }
        recyclerView.setHasFixedSize(true)
        // A GridLayoutManager with a span count of 1 lays out as a plain vertical list.
        val layoutManager = GridLayoutManager(this, 1)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(this, layoutManager.orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)
        val titles =
            resources.getStringArray(R.array.sal_menu_titulos)
        val mensagens =
            resources.getStringArray(R.array.sal_menu_desctitulos)
        val imagens = resources.obtainTypedArray(R.array.sal_menu_imagens)
        // One entry per title; the description and image arrays are indexed with the same i, so
        // all three must have at least as many items as the titles. getResourceId returns -1 when
        // an image entry has no resource.
        for (i in 0..titles.size - 1) {
            val model = MainMenuNote(
                imagens.getResourceId(i, -1),
                titles[i],
                mensagens[i]
            )
            menuItems.add(model) //colocar no Arraylist
        }
        //clique em vários itens
        val adapter = MainMenuAdapter(menuItems, this,
            object : Function2<MainMenuNote, Int, Unit> {
                override fun invoke(itemDto: MainMenuNote, position: Int) {
                    Log.e(
                        "MyActivity",
                        "Clicked on item  " + itemDto.getTitleLabel() + " at position " + position
                    )
                    // Positions follow the order of sal_menu_titulos. Positions 0 and 1 open the
                    // same screen and differ only by the tipoID extra. Position 2 opens the
                    // lessons of userType.
                    if (position == 0) {
                        val intent = Intent(
                            this@SalMainActivity,
                            SalUsarctivity::class.java
                        )
                        intent.putExtra("tipoID", position)
                        startActivity((intent))
                    }
                    if (position == 1) {
                        val intent = Intent(
                            this@SalMainActivity,
                            SalUsarctivity::class.java
                        )
                        intent.putExtra("tipoID", position)
                        startActivity((intent))
                    }
                    if (position == 2) {
                        val intent = Intent(
                            this@SalMainActivity,
                            SalAulasActivity::class.java
                        )
                        intent.putExtra("tipo", userType)
                        startActivity((intent))
                    }
                    if (position == 3) {
                        val intent = Intent(
                            this@SalMainActivity,
                            SalListaAlunosActivity::class.java
                        )
                        startActivity((intent))
                    }
                    if (position == 4) {
                        // ACTION_VIEW hands the web address to whatever app handles it, outside
                        // this app.
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data =
                            Uri.parse("https://m.me/000000000000000")
                        startActivity(intent)
                    }
                }
            })
        recyclerView.setAdapter(adapter)


        // The invite area takes its color from the theme's colorAccent attribute, so it follows
        // the theme set above.
        frameLayout.setBackgroundColor(
            ResourceUtils.getColorFromAttr(
                this,
                R.attr.colorAccent
            )
        )
        // The area and the button both start the same invite flow.
        frameLayout.setOnClickListener { onInviteLayoutClick(it) }
        button.setOnClickListener { onInviteButtonClick(it) }
        // Students get no way to invite, so both invite controls are removed from the layout.
        if (userType == "Aluno") {
            frameLayout.visibility = View.GONE
            button.visibility = View.GONE
        }
        if (adsRemoved == false) {
        } else {
        }
    }

    private fun onInviteLayoutClick(view: View) {
        createInviteLink()
    }

    private fun onInviteButtonClick(view: View) {
        createInviteLink()
    }

    /**
     * On themes that lightTema accepts, each menu icon is tinted white; mutate() gives the icon
     * its own state, so the tint does not reach other users of the same drawable.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.history, menu)
        if (ResourceUtils.lightTema(themeMode)) {
            var i = 0
            val size = menu.size()
            while (i < size) {
                val item = menu.getItem(i)
                val drawable = item.icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
                i++
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Home acts as back. The erase item asks first and changes nothing until onEraseConfirmed
     * runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var retorno = false

        when (item!!.itemId) {
            android.R.id.home -> {
                onBackPressed()
                retorno = true
            }

            R.id.erasehistory -> {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.sal_remover_prof_title))
                    .setMessage(getString(R.string.sal_remover_prof_message))
                    .setPositiveButton(
                        getString(R.string.sal_remover),
                        DialogInterface.OnClickListener { dialogInterface, i -> onEraseConfirmed(dialogInterface, i) })
                    .setNegativeButton(
                        getString(android.R.string.cancel),
                        DialogInterface.OnClickListener { dialogInterface, i -> onEraseCancelled(dialogInterface, i) })
                    .show()
                retorno = true
            }

            else -> retorno = super.onOptionsItemSelected(item)
        }
        return retorno
    }

    /**
     * Removes both teacher keys, commits them asynchronously with apply() and tells BackupManager
     * that backed-up data changed. A missing "escolheumenu" counts as 1 and opens the drawer home;
     * any other value opens the plain home.
     */
    private fun onEraseConfirmed(dialogInterface: DialogInterface?, i: Int) {
        prefsEditor?.remove("sal_professor")
        prefsEditor?.remove("sal_professor_key")
        prefsEditor?.apply()
        backupManager?.dataChanged()
        val escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1
        val intent: Intent
        if (escolheumenu == 1) {
            intent = Intent(applicationContext, YourAppMainActivityDrawer::class.java)
            // The activity is started from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            intent = Intent(applicationContext, YourAppMainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * Cancel only closes the dialog, which dismisses itself.
     */
    private fun onEraseCancelled(dialogInterface: DialogInterface?, i: Int) {}

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
