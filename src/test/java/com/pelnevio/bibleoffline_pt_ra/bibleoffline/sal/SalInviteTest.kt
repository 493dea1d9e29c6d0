/*
 * Follows an invite link from a teacher to a student, across several screens. The link resolves to
 * the version chooser, which passes it on to the home screen while the student is signed in. The
 * home's more menu then leads to the student's lessons. After switching the signed-in user to the
 * teacher, the student shows up in the teacher's student list with his lesson list, and the
 * referrer is recorded.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.EscolherVersaoActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SalInviteTest {

    @Test
    fun theInviteLinkMakesTheSignedInUserTheTeachersStudent() {
        offlineImages()
        // The link the teacher shared opens the launcher, which hands it on to the home.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://bible-app.example/?invitedby=prof1"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Asks the package manager, so the manifest's intent filter is what is being tested.
        val launcher = HomeTestSupport.app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(EscolherVersaoActivity::class.java.name, launcher.name)
        // The student is signed in before the link is handled, so the invite is tied to aluno1.
        FirebaseAuth.signInForTest("aluno1", "Caio", "caio@example.com")
        val chooser = Robolectric.buildActivity(EscolherVersaoActivity::class.java, link).setup().get()
        chooser.findViewById<View>(R.id.imageMenuHome).performClick()
        chooser.findViewById<View>(R.id.confirmButton).performClick()
        // The home is started from the intent the chooser fires after a version is picked and
        // confirmed.
        val home = HomeTestSupport.start(shadowOf(chooser).nextStartedActivity)

        // The student's lessons entry opens the student's lessons screen.
        home.findViewById<BottomNavigationView>(R.id.navBottomView).selectedItemId = R.id.more_menu
        // Lets the more menu's list lay out before row 2 is looked up.
        HomeTestSupport.idle()
        home.findViewById<RecyclerView>(R.id.mainLayout).findViewHolderForAdapterPosition(2)!!.itemView
            .findViewById<View>(R.id.noteItem).performClick()
        val lessons = shadowOf(home).nextStartedActivity
        assertEquals(SalMainActivity::class.java.name, lessons.component!!.className)
        assertEquals("Aluno", lessons.getStringExtra("tipo"))

        // The teacher finds him among the students, with his 14 lessons and the certificate.
        FirebaseAuth.signInForTest("prof1", "Ana", "ana@example.com")
        val students = Robolectric.buildActivity(SalListaAlunosActivity::class.java).setup().get()
        idle()
        val card = students.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Caio", card.findViewById<TextView>(R.id.name).text)
        card.findViewById<View>(R.id.card).performClick()
        val aulas = Robolectric.buildActivity(SalListaAlunosAulasActivity::class.java, shadowOf(students).nextStartedActivity)
            .setup().get()
        idle()
        // 15 rows: the 14 lessons plus the certificate row.
        assertEquals(15, aulas.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // The inviting teacher's uid is stored as the student's referrer.
        assertEquals("prof1", read(STUDENTS_DB, "gep/users/aluno1/referred_by", String::class.java))
    }
}
