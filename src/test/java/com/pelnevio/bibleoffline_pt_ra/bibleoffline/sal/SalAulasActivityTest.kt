/*
 * Checks that picking a lesson in the lesson list opens its question pages with the right extras,
 * including how many questions that lesson holds.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SalAulasActivityTest {

    @Test
    fun aLessonOpensItsPagesWithItsQuestionCount() {
        // A chosen Bible version is stored before the screen opens.
        options().edit().putString("versaob", "acf").commit()
        // Three questions under aula02, so the count passed on should be 3.
        seed(LESSONS_DB, "gep/aulas/aula02/perguntas", mapOf("pergunta-01" to mapOf("comentario" to "a"),
            "pergunta-02" to mapOf("comentario" to "b"), "pergunta-03" to mapOf("comentario" to "c")))
        val activity = Robolectric.buildActivity(SalAulasActivity::class.java, Intent().putExtra("tipo", "Professor"))
            .setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The list has 14 rows, whatever the seeded data.
        assertEquals(14, list.adapter!!.itemCount)
        // Row 1 is the lesson with key aula02.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.main_item_layout).performClick()
        // Lets the question count load before the next activity is started.
        idle()
        val pages = shadowOf(activity).nextStartedActivity
        assertEquals(SalPerguntasActivity::class.java.name, pages.component!!.className)
        assertEquals("Quem é Deus", pages.getStringExtra(SalPerguntasActivity.EXTRA_SAL_TITLE))
        assertEquals("aula02", pages.getStringExtra(SalPerguntasActivity.EXTRA_SAL_ITEM))
        assertEquals("Professor", pages.getStringExtra(SalPerguntasActivity.EXTRA_SAL_TIPO))
        // The count of seeded question children.
        assertEquals(3, pages.getIntExtra(SalPerguntasActivity.EXTRA_SAL_PER, 0))
    }
}
