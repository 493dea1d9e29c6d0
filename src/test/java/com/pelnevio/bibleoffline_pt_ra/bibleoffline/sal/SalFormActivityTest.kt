/*
 * Drives the SAL teacher questionnaire, a preference fragment, through its branches and then
 * checks what gets stored. answer() mimics a preference dialog, and fillForm() completes every
 * field, including the birth date set through the date dialog. Sending the form writes the answers
 * and a qualification code under the gep path and sets local options. It then routes a qualified
 * teacher to the SAL menu and a new believer to the lead screen, whose professor toggle can still
 * register the user as a teacher. A blank name keeps the form open.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SalFormActivityTest {

    /**
     * Lazy, so the test user is signed in before the activity is built; each test first touches
     * activity as a bare statement to fix that order.
     */
    private val activity by lazy {
        FirebaseAuth.signInForTest("u1", "Ana", "ana@example.com")
        Robolectric.buildActivity(SalFormActivity::class.java).setup().get()
    }
    /**
     * The form fragment hosted in R.id.settings inside that activity.
     */
    private val form by lazy { activity.supportFragmentManager.findFragmentById(R.id.settings) as SalFormActivity.SalFormFragment }

    // What the preference's own dialog does with the user's choice.
    private fun answer(key: String, value: Any) {
        val preference = form.findPreference<Preference>(key)!!
        // Fails if the form's branching has not made this question visible yet, which is why
        // fillForm answers in order.
        assertTrue(preference.isVisible)
        // callChangeListener only asks the listener whether to accept the value; the when below is
        // what stores it on the preference.
        assertTrue(preference.callChangeListener(value))
        when (preference) {
            is ListPreference -> preference.value = value as String
            is EditTextPreference -> preference.text = value as String
            is SwitchPreferenceCompat -> preference.isChecked = value as Boolean
        }
    }

    /**
     * Depth-first search that collects the root and every descendant of the given type.
     */
    private fun <T : View> find(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), type) } } ?: emptyList())

    /** A member of a church who teaches the Bible, in the faith for [time] (list value; "1" or less: a new believer). */
    private fun fillForm(time: String = "3") {
        answer("sal_termos_switch", true)
        answer("sal_formulario_1", "0")
        answer("sal_formulario_2", time)
        answer("sal_formulario_4", "0")
        answer("sal_formulario_E5", "0")
        answer("sal_formulario_E52", "Igreja da Paz")
        answer("sal_formulario_E6", "0")
        answer("sal_formulario_P9", "5511999990000")
        // Clicking P10 opens the date dialog fragment, and idle() commits its transaction so the
        // fragment can be found by its tag.
        form.findPreference<Preference>("sal_formulario_P10")!!.performClick()
        idle()
        val dialog = (form.parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceDialogFragmentCompat")
            as DatePreferenceFragment).dialog as AlertDialog
        // DatePicker months start at 0, so 4 is May and the summary becomes 20-05-1990.
        find(dialog.window!!.decorView, DatePicker::class.java).single().updateDate(1990, 4, 20)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun qualifiedTeacherIsRecordedAndOpensTheMenu() {
        activity
        fillForm()
        assertEquals("20-05-1990", form.findPreference<PreferencesDate>("sal_formulario_P10")!!.summary)
        form.findPreference<Preference>("sal_enviar_button")!!.performClick()
        idle()

        assertEquals(true, read(FORM_DB, "gep/users/u1/professor", Boolean::class.java))
        assertEquals("qualificado", read(FORM_DB, "gep/users/u1/codigo", String::class.java))
        assertEquals("Ana", read(FORM_DB, "gep/users/u1/questionario/nome", String::class.java))
        assertEquals("Igreja da Paz", read(FORM_DB, "gep/users/u1/questionario/igrejanome", String::class.java))
        // nascimento is stored in epoch seconds: the parsed millis in the default time zone,
        // divided by 1000.
        assertEquals(SimpleDateFormat("dd-MM-yyyy").parse("20-05-1990")!!.time / 1000,
            read(FORM_DB, "gep/users/u1/questionario/nascimento", Long::class.java))
        // The professor flag is also written outside the gep path, with null selecting the other
        // database.
        assertEquals(true, read(null, "users/u1/professor", Boolean::class.java))
        // salqualificado is 0 for a qualified teacher and 1 for a new believer, as the two tests
        // show.
        assertEquals(0, options().getInt("salqualificado", -1))
        assertEquals("u1", options().getString("sal_professor_key", null))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SalMainActivity::class.java.name, next.component!!.className)
        assertEquals("Professor", next.getStringExtra("tipo"))
    }

    @Test
    fun aNewBelieverIsRecordedAsNotQualifiedAndTheLeadScreenCanStillMakeATeacher() {
        activity
        // A time of "1" counts as a new believer: the code becomes naoqualificado, temporel is 1,
        // and the lead screen opens with tipo evan.
        fillForm(time = "1")
        form.findPreference<Preference>("sal_enviar_button")!!.performClick()
        idle()

        assertEquals(false, read(FORM_DB, "gep/users/u1/professor", Boolean::class.java))
        assertEquals("naoqualificado", read(FORM_DB, "gep/users/u1/codigo", String::class.java))
        assertEquals(1, read(FORM_DB, "gep/users/u1/questionario/temporel", Int::class.java))
        assertEquals(1, options().getInt("salqualificado", -1))
        val lead = shadowOf(activity).nextStartedActivity
        assertEquals(LeadNEvanActivity::class.java.name, lead.component!!.className)
        assertEquals("evan", lead.getStringExtra("tipo"))

        // The lead screen's "professor" toggle registers the teacher in both databases.
        val leadScreen = Robolectric.buildActivity(LeadNEvanActivity::class.java, lead).setup().get()
        leadScreen.findViewById<ToggleButton>(R.id.professor).performClick()
        val button = leadScreen.findViewById<Button>(R.id.botaolead)
        // Turning the toggle on switches the button to its teacher label.
        assertEquals(leadScreen.getString(R.string.sal_lead_botao_pro), button.text)
        button.performClick()
        idle()
        assertEquals(true, read(LESSONS_DB, "gep/users/u1/professor", Boolean::class.java))
        assertEquals("qualificado", read(LESSONS_DB, "gep/users/u1/codigo", String::class.java))
        assertEquals(true, read(null, "users/u1/professor", Boolean::class.java))
        assertEquals(true, options().getBoolean("sal_professor", false))
        assertEquals("u1", options().getString("sal_professor_key", null))
        val menu = shadowOf(leadScreen).nextStartedActivity
        assertEquals(SalMainActivity::class.java.name, menu.component!!.className)
        assertEquals("Professor", menu.getStringExtra("tipo"))
    }

    @Test
    fun anEmptyNameKeepsTheFormOpenAndSendsNothing() {
        activity
        fillForm()
        // Blanks the name after an otherwise complete form.
        answer("sal_formulario_P7", "")
        form.findPreference<Preference>("sal_enviar_button")!!.performClick()
        idle()

        // Nothing at all exists under the user's node, and no screen is opened.
        assertNull(read(FORM_DB, "gep/users/u1", Map::class.java))
        assertNull(shadowOf(activity).nextStartedActivity)
        // The incompleteness message is found as text anywhere in the window.
        assertTrue(find(activity.window.decorView, TextView::class.java).any { it.text == activity.getString(R.string.sal_incompletos) })
    }
}
