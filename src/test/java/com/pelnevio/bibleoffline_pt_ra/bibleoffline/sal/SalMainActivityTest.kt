/*
 * Checks the main menu of the lesson area for the two roles carried by the tipo extra, Professor
 * and Aluno. Each test builds the screen, clicks a menu row, the invite button or the options
 * item, and then takes the intent Robolectric recorded as the next started activity. For the
 * teacher the test follows rows to their target screens. For the student it checks that the invite
 * button is gone and that the role is forwarded. The last test checks that leaving the teacher
 * role wipes its prefs keys.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class SalMainActivityTest {

    /**
     * Every launch passes tipo = Professor, the role whose menu has the invite button and the
     * student-list row.
     */
    private fun launch() = Robolectric.buildActivity(
        SalMainActivity::class.java,
        Intent().putExtra("tipo", "Professor")
    ).setup().get()

    @Test
    fun menuRowsOpenTheirScreens() {
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A teacher sees five rows; row 0 is never clicked here.
        assertEquals(5, list.adapter!!.itemCount)
        // Clicks one row's main_item_layout and returns the intent it started. nextStartedActivity
        // pops from Robolectric's queue, so each call sees only the intent of that row.
        val row = { i: Int ->
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<android.view.View>(R.id.main_item_layout).performClick()
            shadowOf(activity).nextStartedActivity
        }
        row(1).let {
            assertEquals(SalUsarctivity::class.java.name, it.component!!.className)
            assertEquals(1, it.getIntExtra("tipoID", -1))
            // Building the target from the same intent checks that tipoID 1 gives the title the
            // row leads to.
            assertEquals("Como ensinar", Robolectric.buildActivity(SalUsarctivity::class.java, it).setup().get().title)
        }
        row(2).let {
            assertEquals(SalAulasActivity::class.java.name, it.component!!.className)
            assertEquals("Professor", it.getStringExtra("tipo"))
        }
        assertEquals(SalListaAlunosActivity::class.java.name, row(3).component!!.className)
        // The last row starts an intent by URI rather than by class, so only its data is compared.
        assertEquals(Uri.parse("https://m.me/000000000000000"), row(4).data)
    }

    @Test
    fun aStudentsMenuHasNoInviteAndItsLessonsRowOpensTheStudentsLessons() {
        val activity = Robolectric.buildActivity(SalMainActivity::class.java, Intent().putExtra("tipo", "Aluno")).setup().get()
        // For a student the invite button is GONE, so it takes no space in the layout.
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.button).visibility)
        activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(2)!!.itemView
            .findViewById<android.view.View>(R.id.main_item_layout).performClick()
        // Row 2 forwards the role unchanged, so the lessons screen opens in its student form.
        assertEquals("Aluno", shadowOf(activity).nextStartedActivity.getStringExtra("tipo"))
    }

    @Test
    fun inviteSharesALinkCarryingTheTeachersUid() {
        FirebaseAuth.signInForTest("prof1", "Ana", "ana@example.com")
        val activity = launch()
        activity.findViewById<android.view.View>(R.id.button).performClick()
        // The chooser is read only after idle(), so any work the click posted to the main looper
        // has run.
        idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        // The invite link sits URI-encoded inside the shared text. The test encodes the expected
        // link the same way and checks containment, not equality.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(Uri.encode("https://bible-app.example/?invitedby=prof1")))
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("Ana"))
    }

    @Test
    fun stopBeingTeacherForgetsTheRoleAndGoesHome() {
        val prefs = options()
        // commit() writes synchronously, so the keys are in place before the activity reads them.
        prefs.edit().putBoolean("sal_professor", true).putString("sal_professor_key", "prof1").commit()
        val activity = launch()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.erasehistory))
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Both keys are removed rather than set to false or empty, which is why contains() is the
        // check.
        assertFalse(prefs.contains("sal_professor"))
        assertFalse(prefs.contains("sal_professor_key"))
        assertEquals(YourAppMainActivityDrawer::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
