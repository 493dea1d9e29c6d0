/*
 * Checks the version picker. Its ListView is the first child of the content view and lists only
 * versions that need no purchase. Tapping one stores its code in "versaob", sets RESULT_OK and
 * finishes the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang

import android.app.Activity
import android.content.Context
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LangNewActivityTest {

    @Test
    fun thePickedVersionIsStoredAndReturnedAndUnboughtOnesAreNotOffered() {
        val activity = Robolectric.buildActivity(LangNewActivity::class.java).setup().get()
        // The list is not found by id; it is the only child placed in the content view.
        val list = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
        assertTrue("Almeida Corrigida Fiel" in names)
        assertFalse("Bíblia Apostólica" in names)
        assertFalse("A Mensagem" in names)
        assertFalse("New International Version" in names)

        // No view and id 0 are passed; only the position chooses the version.
        list.performItemClick(null, names.indexOf("Almeida Corrigida Fiel"), 0)
        val prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE)
        // The shown name "Almeida Corrigida Fiel" is stored as the code "acf".
        assertEquals("acf", prefs.getString("versaob", null))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
