package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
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
        FirebaseAuth.signInForTest("prof1", "Ana", "ana@example.com")
        seed(STUDENTS_DB, "gep/users/prof1/listaalunos", mapOf(
            "aluno1" to mapOf("displayName" to "Caio"),
            "aluno2" to mapOf("displayName" to "Duda", "cancelado" to true)))
        val activity = Robolectric.buildActivity(SalListaAlunosActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyCard).visibility)
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Caio", card.findViewById<TextView>(R.id.name).text)
        card.findViewById<View>(R.id.card).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SalListaAlunosAulasActivity::class.java.name, next.component!!.className)
        assertEquals("aluno1", next.getStringExtra("userkey"))
        assertEquals("Caio", next.getStringExtra("nomealuno"))

        // The list's own invite: a link carrying the teacher's uid, shared as text.
        activity.findViewById<View>(R.id.inviteButton).performClick()
        idle()
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(Uri.encode("https://invite.example/?invitedby=prof1")))
    }
}
