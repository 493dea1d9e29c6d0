/*
 * Checks the custom colour screen. An existing custom colour "123456" is stored first, and verses
 * 3 and 4 of a chapter are selected. The test picks the second option, names it and saves. It then
 * expects the colour's code added to the "coresCustom" set, the name stored under
 * "namemarker_<code>" and each selected verse marked under "cores_<book>_<chapter>_<verse>", where
 * book "01O" appears as 0.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoresNewTest {

    @Test
    fun theChosenColourIsNamedAndMarksTheGivenVerses() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefs.edit().putStringSet("coresCustom", setOf("123456")).commit()
        // The reading screen's "more" colour button with verses 3 and 4 of Genesis 2 selected.
        val intent = Intent(app, CoresNew::class.java).putExtra("radif", intArrayOf(0, 0, 1, 1, 0))
            .putExtra("livrod", "01O").putExtra("capd", 2)
            .putExtra("versiculoArray", arrayOf("3", "4")).putExtra("textoArray", arrayOf("Texto 3", "Texto 4"))
        val activity = Robolectric.buildActivity(CoresNew::class.java, intent).setup().get()

        // Child 1 of the options row should carry the colour at index 1 of R.array.cores_custom,
        // which is read back below instead of being written into the test.
        activity.findViewById<LinearLayout>(R.id.coresOpcoes).getChildAt(1).performClick()
        activity.findViewById<EditText>(R.id.coresNome).setText("Promessas")
        activity.findViewById<TextView>(R.id.coresSalvar).performClick()

        val code = app.resources.getStringArray(R.array.cores_custom)[1]
        // The colour stored before stays in the set and the new code is added beside it.
        assertEquals(setOf("123456", code), prefs.getStringSet("coresCustom", null))
        assertEquals("Promessas", prefs.getString("namemarker_$code", null))
        assertEquals(code, prefs.getString("cores_0_2_3", null))
        assertEquals(code, prefs.getString("cores_0_2_4", null))
    }
}
