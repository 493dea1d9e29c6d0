/*
 * Tests the teacher's student list and UserListAdapter's avatar handling. The first test seeds one
 * active and one cancelled student, checks that only the active one is listed and opens his
 * lessons, and checks that the invite shares a link carrying the teacher's uid. The second test
 * rebinds one holder across students with and without photos while Picasso loads them in the
 * background. It checks that a photo replaces the tinted default avatar and that a late photo
 * never lands on a row that has none.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.net.Uri
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.UserNote
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SalListaAlunosActivityTest {

    @Test
    fun theTeacherSeesTheStudentsButNotTheCancelledOnesAndInvitesMore() {
        offlineImages()
        FirebaseAuth.signInForTest("prof1", "Ana", "ana@example.com")
        seed(STUDENTS_DB, "gep/users/prof1/listaalunos", mapOf(
            "aluno1" to mapOf("displayName" to "Caio"),
            "aluno2" to mapOf("displayName" to "Duda", "cancelado" to true)))
        val activity = Robolectric.buildActivity(SalListaAlunosActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // With one visible student, the empty-list card stays hidden.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyCard).visibility)
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Caio", card.findViewById<TextView>(R.id.name).text)
        card.findViewById<View>(R.id.card).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SalListaAlunosAulasActivity::class.java.name, next.component!!.className)
        assertEquals("aluno1", next.getStringExtra("userkey"))
        // The card passes both the key and the display name on to the lessons screen.
        assertEquals("Caio", next.getStringExtra("nomealuno"))

        // The list's own invite: a link carrying the teacher's uid, shared as text.
        activity.findViewById<View>(R.id.inviteButton).performClick()
        idle()
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The link is percent-encoded inside the shared text, so ':' and '/' appear as %3A and
        // %2F.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(Uri.encode("https://invite.example/?invitedby=prof1")))
    }

    @Test
    fun aRecycledCardShowsOnlyItsOwnStudentsAvatar() {
        offlineImages()
        // The activity only provides a context for the adapter and for Picasso.
        val activity = Robolectric.buildActivity(SalUsarctivity::class.java).setup().get()
        fun student(photo: String?) = UserNote().apply { photoURL = photo }
        val students = arrayListOf<UserNote?>(student(null), student("http://photos.example/caio.png"), student("http://photos.example/duda.png"))
        val adapter = UserListAdapter(students, activity) { _, _ -> }
        // A single holder is reused for every binding, as a recycled card would be.
        val holder = adapter.createViewHolder(FrameLayout(activity), 0)
        val avatar = holder.itemView.findViewById<ImageView>(R.id.avatar)
        // Real time must pass for Picasso's background fetch, and the main looper must run to hand
        // the bitmap to the view; the loop ends early once until() is true.
        fun waitForPhotos(millis: Long, until: () -> Boolean) {
            val deadline = System.currentTimeMillis() + millis
            while (!until() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) // Picasso hands results over in batches
            }
        }
        // From the tinted default avatar to a student with a photo: the photo, untinted.
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        waitForPhotos(10000) { avatar.drawable is BitmapDrawable }
        assertTrue(avatar.drawable is BitmapDrawable)
        // Binding a photo clears the tint that the default avatar carried.
        assertNull(avatar.colorFilter)
        // Rebound to a student without a photo while another's still loads: the default avatar stays.
        adapter.bindViewHolder(holder, 2)
        // Duda's photo is still in flight when the holder is rebound to the student without a
        // photo.
        adapter.bindViewHolder(holder, 0)
        waitForPhotos(3000) { false } // long enough for a photo still on its way to arrive
        // After the full wait, the late result for Duda has not replaced the default avatar.
        assertFalse(avatar.drawable is BitmapDrawable)
    }
}
