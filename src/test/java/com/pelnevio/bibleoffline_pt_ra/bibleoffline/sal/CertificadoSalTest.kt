/*
 * Tests the baptism certificate opened by a signed-in teacher for one of their students. Setup
 * signs in prof1 and launches the certificate with the student's name and key as extras. Each test
 * starts from the name dialog that the screen shows first. One test confirms the dialog and checks
 * the certificate text and the baptism record; the other checks the share intent and the PNG
 * written for it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import java.io.File
import org.junit.Assert.assertEquals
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
class CertificadoSalTest {
    private lateinit var activity: CertificadoSal

    @Before
    fun openTheTeachersCertificateForCaio() {
        offlineImages()
        FirebaseAuth.signInForTest("prof1", "Ana Lima", "ana@example.com")
        // tipo false together with nomeAluno and userkey: the dialog is prefilled from nomeAluno,
        // and userkey selects the record that gets the baptism flag.
        activity = Robolectric.buildActivity(CertificadoSal::class.java, Intent().putExtra("tipo", false)
            .putExtra("nomeAluno", "Caio").putExtra("userkey", "aluno1")).setup().get()
        idle()
    }

    @Test
    fun theNameDialogFillsTheCertificateAndRecordsTheBaptism() {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val student = dialog.findViewById<EditText>(R.id.input)!!
        assertEquals("Caio", student.text.toString())
        // The teacher field comes from the signed-in user's display name.
        assertEquals("Ana Lima", dialog.findViewById<EditText>(R.id.input2)!!.text.toString())
        student.setText("Caio Souza")
        // Toggling the switch is what makes the confirm write batizado = true.
        dialog.findViewById<Switch>(R.id.switchbatizmo)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Caio Souza", activity.findViewById<TextView>(R.id.nome).text)
        assertEquals("Ana Lima", activity.findViewById<TextView>(R.id.professor).text)
        // Only the prefix is checked, because the date part changes with the day the test runs.
        assertTrue(activity.findViewById<TextView>(R.id.data).text.startsWith("Emitido em "))
        // The flag is written under the teacher's student list, keyed by the userkey extra.
        assertEquals(true, read(LESSONS_DB, "gep/users/prof1/listaalunos/aluno1/batizado", Boolean::class.java))
    }

    @Test
    fun theCertificateIsSharedAsAnImage() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The selection is called directly with a RoboMenuItem, bypassing the options menu.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_item_share))
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser wraps the real send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", send.type)
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image goes out through the app's content provider URI, and the PNG behind it exists
        // and is non-empty.
        assertEquals("com.pelnevio.bibleoffline_ru_synodal_1876.provider", image.authority)
        assertTrue(File(activity.externalCacheDir, "toshare.png").length() > 0)
    }
}
