package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.widget.Button
import android.widget.ToggleButton
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LeadNEvanActivityTest {

    @Test
    fun theProfessorToggleRegistersTheTeacherInBothDatabases() {
        FirebaseAuth.signInForTest("u2", "Bia", "bia@example.com")
        val activity = Robolectric.buildActivity(LeadNEvanActivity::class.java, Intent().putExtra("tipo", "evan"))
            .setup().get()
        activity.findViewById<ToggleButton>(R.id.professor).performClick()
        val button = activity.findViewById<Button>(R.id.botaolead)
        assertEquals(activity.getString(R.string.sal_lead_botao_pro), button.text)
        button.performClick()
        idle()

        assertEquals(true, read(LESSONS_DB, "gep/users/u2/professor", Boolean::class.java))
        assertEquals("qualificado", read(LESSONS_DB, "gep/users/u2/codigo", String::class.java))
        assertEquals(true, read(null, "users/u2/professor", Boolean::class.java))
        assertEquals(true, options().getBoolean("sal_professor", false))
        assertEquals("u2", options().getString("sal_professor_key", null))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SalMainActivity::class.java.name, next.component!!.className)
        assertEquals("Professor", next.getStringExtra("tipo"))
    }
}
