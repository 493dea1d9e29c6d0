/*
 * Exercises the profile tab of the home screen: its header while signed out, signed in and after
 * logout, the reading progress bar and the eight-entry menu list. host() starts the home and
 * switches the bottom bar to the profile tab. finishSignIn() completes the sign-in round trip that
 * the header or a guarded entry started, and read() pulls a record back from the database. Sign-in
 * succeeds when FirebaseAuth.signInForTest has been called before finishSignIn; otherwise the
 * sign-in screen comes back as cancelled. Every step that posts work is followed by idle(), so its
 * effects are visible to the next assertion.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceActivity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.squareup.picasso.PicassoProvider
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PerfilFragmentTest {

    /**
     * The Options preferences file the app reads; tests write it before host(), so the profile
     * sees the values as it starts.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)

    private fun idle() = HomeTestSupport.idle()

    /** The home started as the launcher does, its profile tab chosen. */
    private fun host(): Activity {
        // start() launches the home the way the launcher would. The tab switch then shows the
        // profile fragment, and idle() lets the navigation finish before any view is looked up.
        val home = HomeTestSupport.start()
        home.findViewById<BottomNavigationView>(R.id.navBottomView).selectedItemId = R.id.perfil_menu
        idle()
        return home
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The sign-in screen the profile started, run to its end, its result handed back. */
    private fun finishSignIn(activity: Activity) {
        // The profile must have started the sign-in screen for a result. This takes that request
        // off the queue, so each call consumes exactly one start.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(SignInActivity::class.java.name, request.component?.className)
        // Running the sign-in screen through setup() lets it set its result. That result code and
        // intent are then handed back to the profile as its activity result.
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request).setup().get()
        shadowOf(activity).receiveResult(request, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        idle()
    }

    /**
     * Reads the value at [path] through a single-value listener and returns it. The result is null
     * if the listener was cancelled or never fired.
     */
    private fun read(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.getValue(Any::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        })
        // The listener fires from posted work, so value is only set once the looper is idled;
        // returning before that would give null.
        idle()
        return value
    }

    @Test
    fun signedOutTheHeaderStartsSignInAndCancellingKeepsTheUserOut() {
        val activity = host()
        // The action bar title carries two leading spaces before the profile string, so an exact
        // match needs them.
        assertEquals("  " + activity.getString(R.string.profile), (activity as AppCompatActivity).supportActionBar!!.title)
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.login_title))
        assertEquals(activity.getString(R.string.header_title), text(activity, R.id.login_email))

        // Signed out, the header click must start sign-in for a result. Since no test user was
        // signed in, the round trip ends as a cancellation.
        activity.findViewById<android.view.View>(R.id.login_layout).performClick()
        finishSignIn(activity)

        // After cancelling, no user exists, the header still shows the app name and the
        // sign_in_cancelled snackbar is shown.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.login_title))
        val snackbar = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.sign_in_cancelled), snackbar.text.toString())
    }

    @Test
    fun signingInShowsTheUserAndSavesTheirDetailsAndPurchase() {
        // The stored purchase JSON must be in prefs before sign-in, because its fields are copied
        // into the apostolica record checked below. acf is the version expected in the user
        // record.
        prefs.edit().putString("versaob", "acf").putString("purchaseData",
            """{"orderId":"GPA.1","packageName":"com.example","productId":"apostolica_mensal","purchaseTime":1700000000000,
               "purchaseState":0,"purchaseToken":"tok-1","autoRenewing":true}""").commit()
        // The account's photo, 10 x 6 px.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "maria.png")
        // A blank 10 x 6 image is written so that its size, not its content, shows how the avatar
        // is cropped.
        ImageIO.write(BufferedImage(10, 6, BufferedImage.TYPE_INT_RGB), "png", photo)
        // Picasso reaches its context through this content provider, which Robolectric does not
        // start on its own.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = host()
        activity.findViewById<android.view.View>(R.id.login_layout).performClick()
        // Signing the test user in before the result is delivered makes the sign-in round trip
        // succeed, with the photo file as the account's image.
        FirebaseAuth.signInForTest("u1", "Maria", "maria@example.com", Uri.fromFile(photo))
        finishSignIn(activity)

        assertEquals("Maria", text(activity, R.id.login_title))
        // The avatar is the photo's square centre (6 x 6), cut round.
        val avatar = activity.findViewById<ImageView>(R.id.login_img_avatar)
        // Picasso decodes off the main thread, so the loop polls for up to 10 s. Each pass sleeps
        // 20 ms for the worker, then advances the main looper by 250 ms to deliver results.
        val deadline = System.currentTimeMillis() + 10000
        while (avatar.drawable !is BitmapDrawable && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) // Picasso hands results over in batches
        }
        val shown = (avatar.drawable as BitmapDrawable).bitmap
        // Cropping the 10 x 6 image to its shorter side gives 6 x 6; no crop, or a different one,
        // fails here.
        assertEquals(6 to 6, shown.width to shown.height)
        // Signed in, the second header line switches from header_title to the edit label.
        assertEquals(activity.getString(R.string.eanotacoes_editar), text(activity, R.id.login_email))
        @Suppress("UNCHECKED_CAST")
        val user = read("users/u1") as Map<String, Any?>
        assertEquals("Maria", user["username"])
        assertEquals("maria@example.com", user["email"])
        assertEquals("acf", user["version"])
        // versions maps each version code to the string "true", not to a boolean.
        assertEquals(mapOf("acf" to "true"), user["versions"])
        assertEquals("android", user["os"])
        // tokenid is generated, so it is read back here. It must then be the single key of
        // notificationTokens and also the token of the purchase record.
        val token = user["tokenid"] as String
        assertEquals(mapOf(token to "true"), user["notificationTokens"])
        @Suppress("UNCHECKED_CAST")
        val purchase = read("apostolica/u1") as Map<String, Any?>
        assertEquals("GPA.1", purchase["orderId"])
        assertEquals("apostolica_mensal", purchase["productId"])
        // purchaseTime comes back as a Long, so the expected value needs the L suffix to compare
        // equal.
        assertEquals(1700000000000L, purchase["purchaseTime"])
        assertEquals("tok-1", purchase["purchaseToken"])
        assertEquals("android", purchase["tipo"])
        assertEquals(true, purchase["ativado"])
        assertEquals(token, purchase["token"])

        // A signed-in user's header opens the profile screen instead.
        activity.findViewById<android.view.View>(R.id.login_layout).performClick()
        assertEquals(LoginProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun readingProgressIsTheChaptersReadOverAllChapters() {
        val activity = host()
        // With nothing read, the label is 0% padded by one space on each side.
        assertEquals(" 0% ", text(activity, R.id.tv1Progresso))

        // Genesis read whole: 50 of the Bible's 1189 chapters.
        prefs.edit().putInt("readtotal_01O", 50).commit()
        // Progress is picked up again on resume, so pausing and resuming the home's controller
        // brings in the new total.
        HomeTestSupport.controller.pause().resume()
        // 50 × 100 / 1189 is about 4.2, shown as 4 in both the label and the bar.
        assertEquals(" 4% ", text(activity, R.id.tv1Progresso))
        assertEquals(4, activity.findViewById<android.widget.ProgressBar>(R.id.pb1Progresso).progress)
    }

    @Test
    fun logoutSignsTheUserOut() {
        // Signed in before the home starts, so the header already shows the user when the profile
        // first binds.
        FirebaseAuth.signInForTest("u1", "Maria", "maria@example.com")
        val activity = host()
        assertEquals("Maria", text(activity, R.id.login_title))

        // clickMenuItem reports whether the menu handled the item. The logout then waits on a
        // confirmation dialog.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.logout))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.profile_logout_msg), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // idle() lets the header refresh to the signed-out state after the positive button is
        // pressed.
        idle()

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.login_title))
    }

    @Test
    fun theMenuListOpensEachScreen() {
        val activity = host()
        // The profile's view rebuilt, as on coming back from the back stack: each entry is listed once.
        val nav = (activity as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val profile = nav.childFragmentManager.primaryNavigationFragment!!
        // commitNow() applies each step before the next line runs, so the list looked up below
        // belongs to the recreated view.
        nav.childFragmentManager.beginTransaction().detach(profile).commitNow()
        nav.childFragmentManager.beginTransaction().attach(profile).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.livroRecView8)
        // Scrolling and idling first lets the RecyclerView lay out a holder for [position];
        // without that, later rows may have no holder and the !! would throw.
        fun click(position: Int) {
            list.scrollToPosition(position)
            idle()
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        // Returns the start the click caused, taken off the shadow's queue.
        fun open(position: Int): Intent {
            click(position)
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals(ProgressActivity::class.java.name, open(0).component?.className)
        assertEquals(InboxMainActivity::class.java.name, open(1).component?.className)
        val downloads = open(2)
        assertEquals(LangNewActivity::class.java.name, downloads.component?.className)
        // The downloads entry opens the language screen on tab 1.
        assertEquals(1, downloads.getIntExtra("tabselect", 0))
        val settings = open(3)
        // Settings opens straight into the general preferences fragment, with the header list
        // hidden.
        assertEquals(SettingsActivity.GeneralPreferenceFragment::class.java.name,
            settings.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT))
        assertTrue(settings.getBooleanExtra(PreferenceActivity.EXTRA_NO_HEADERS, false))
        // Starting the settings screen from that intent checks that the fragment extra is one it
        // will launch.
        Robolectric.buildActivity(SettingsActivity::class.java, settings).setup()

        // Backup needs a signed-in user: signed out it asks for sign-in first, then opens.
        click(4)
        // Signing in while the sign-in request is pending makes the guarded entry go on to the
        // backup screen once the result returns.
        FirebaseAuth.signInForTest("u1", "Maria", "maria@example.com")
        finishSignIn(activity)
        assertEquals(BackupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // A second click, now signed in, opens backup directly with no sign-in request.
        assertEquals(BackupActivity::class.java.name, open(4).component?.className)

        // Notes and bookmarks pass the interstitial gate (no ad is ever served) and open.
        assertEquals(CardNote::class.java.name, open(5).component?.className)
        assertEquals(CardBookmark::class.java.name, open(6).component?.className)
        // Entries 6 and 7 open the same bookmark screen but store different posicao values first,
        // 0 and 1.
        assertEquals(0, prefs.getInt("posicao", -1))
        assertEquals(CardBookmark::class.java.name, open(7).component?.className)
        assertEquals(1, prefs.getInt("posicao", -1))
    }
}
