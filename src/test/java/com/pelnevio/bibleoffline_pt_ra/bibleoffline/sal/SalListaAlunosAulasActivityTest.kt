/*
 * Drives, under Robolectric, the teacher's screen that lists one student's lessons. Setup seeds a
 * task tree of fourteen lessons in which only the first is active. open() builds the activity from
 * the extras the student list sends. It then drains the main looper so database callbacks fill the
 * adapter, and lays the RecyclerView out tall enough that every card has a view holder. The tests
 * click cards and switches, then read the next started activity or the stored tree. They also
 * reopen the screen to check that stored state comes back.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SalListaAlunosAulasActivityTest {
    private lateinit var activity: SalListaAlunosAulasActivity
    private lateinit var list: RecyclerView

    @Before
    fun openCaiosLessons() {
        offlineImages()
        FirebaseAuth.signInForTest("prof1", "Ana", "ana@example.com")
        // Keys run aula01 to aula14, zero padded by %02d, and it == 1 makes only aula01 active.
        // Every other lesson starts with its switch off.
        seed(STUDENTS_DB, "gep/tarefas/aluno1", (1..14).associate { String.format("aula%02d", it) to mapOf("ativo" to (it == 1)) })
        open()
    }

    /** The teacher's list of Caio's lessons, as the student list opens it. */
    private fun open() {
        activity = Robolectric.buildActivity(SalListaAlunosAulasActivity::class.java,
            Intent().putExtra("userkey", "aluno1").putExtra("nomealuno", "Caio")).setup().get()
        idle()
        list = activity.findViewById(R.id.recyclerView)
        // measure(0, 0) followed by a 20000-pixel layout makes RecyclerView bind all fifteen cards
        // at once. Without it, findViewHolderForAdapterPosition returns null for positions outside
        // the laid-out area, and card() throws.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 20000)
    }

    /**
     * The !! holds only after a layout pass that bound position i, so call open() or relayout
     * first.
     */
    private fun card(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun theLessonsEndWithTheCertificate() {
        // Fourteen seeded lessons plus the certificate card give 15 items. The certificate is the
        // last card, at position 14.
        assertEquals(15, list.adapter!!.itemCount)
        assertEquals("A Bíblia, a Palavra de Deus", card(0).findViewById<TextView>(R.id.name).text)
        assertEquals(activity.getString(R.string.sal_certificado), card(14).findViewById<TextView>(R.id.name).text)
        card(14).findViewById<View>(R.id.card).performClick()
        val certificate = shadowOf(activity).nextStartedActivity
        assertEquals(CertificadoSal::class.java.name, certificate.component!!.className)
        assertEquals("Caio", certificate.getStringExtra("nomeAluno"))
        // Position 2 is the third lesson, so its key comes out zero padded as aula03, matching the
        // keys seeded in setup.
        card(2).findViewById<View>(R.id.card).performClick()
        val answers = shadowOf(activity).nextStartedActivity
        assertEquals(SalRepostasAlunosActivity::class.java.name, answers.component!!.className)
        assertEquals("aula03", answers.getStringExtra("aulakey"))
    }

    @Test
    fun theSwitchUnlocksALessonAndKeepsItsState() {
        val switch = card(1).findViewById<Switch>(R.id.switch2)
        assertFalse(switch.isChecked)
        switch.performClick()
        card(14).findViewById<Switch>(R.id.switch2).performClick()
        idle()
        // notifyItemChanged rebinds card 1 from the adapter's data. The assert therefore checks
        // what the adapter holds after the write, not just the widget's own toggled state.
        list.adapter!!.notifyItemChanged(1)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 20000)
        assertTrue(card(1).findViewById<Switch>(R.id.switch2).isChecked)
        // Opened again, the list shows what was stored: lesson 2 unlocked, the certificate issued.
        open()
        assertTrue(card(1).findViewById<Switch>(R.id.switch2).isChecked)
        assertFalse(card(2).findViewById<Switch>(R.id.switch2).isChecked)
        assertTrue(card(14).findViewById<Switch>(R.id.switch2).isChecked)
    }

    @Test
    fun removingTheStudentCancelsHimAndEndsTheReferral() {
        // The referral is seeded after setup, so the removal has a referred_by value to delete and
        // the null read below means something.
        seed(STUDENTS_DB, "gep/users/aluno1/referred_by", "prof1")
        // The database writes happen only after the dialog's positive button is pressed. idle()
        // then delivers them before the two reads.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.erasehistory))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(true, read(STUDENTS_DB, "gep/users/prof1/listaalunos/aluno1/cancelado", Boolean::class.java))
        assertNull(read(STUDENTS_DB, "gep/users/aluno1/referred_by", String::class.java))
        assertTrue(activity.isFinishing)
    }
}
