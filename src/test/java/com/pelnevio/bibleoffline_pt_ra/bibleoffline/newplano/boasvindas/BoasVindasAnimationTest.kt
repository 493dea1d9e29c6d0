package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.firestore.FirebaseFirestore
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanoPagerAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An online plan's overview: its days come from Firestore, one page (DiasPlanoFragment) each. */
@RunWith(RobolectricTestRunner::class)
class BoasVindasAnimationTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun showsTheDaysItemsFromFirestoreAndOpensThem() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Day 000: a text, a line of an unknown kind (skipped) and a reading.
        FirebaseFirestore.getInstance().collection("planos").document("internet_boasvindas").collection("dias").document("000").set(mapOf(
            "linha00" to mapOf("cod" to "texto", "titulo" to mapOf("pt" to "Bem-vindo"), "texto" to mapOf("pt" to "Olá")),
            "linha01" to mapOf("cod" to "quiz"),
            "linha02" to mapOf("cod" to "versiculo", "livro" to "43N", "cap" to "3", "ver" to "16-18")))
        idle()
        // As SearchPlanoActivity opens it.
        val intent = Intent(app, BoasVindasAnimation::class.java)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "internet_boasvindas")
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, "Boas-vindas")
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRICAO, "Primeiros passos")
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, "internet_boasvindas")
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, "2")
        val activity = Robolectric.buildActivity(BoasVindasAnimation::class.java, intent).setup().visible().get()
        idle()
        assertEquals("Boas-vindas", activity.findViewById<TextView>(R.id.string_titulo).text.toString())
        val pager = activity.findViewById<ViewPager>(R.id.tabanim_viewpager)
        assertEquals(2, pager.adapter!!.count)

        val list = (pager.adapter as PlanoPagerAdapter).getItem(0).requireView().findViewById<RecyclerView>(R.id.myList)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals("Bem-vindo", rows[0].findViewById<TextView>(R.id.planTitle).text.toString())
        assertTrue(rows[1].findViewById<TextView>(R.id.planTitle).text.endsWith(" 3:16-18"))
        // The reading is item 1 of the day: its done box is the key the item screens mark.
        rows[1].findViewById<CheckBox>(R.id.checkDone).performClick()
        assertTrue(app.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("internet_boasvindas_0_1", false))

        rows[1].performClick()
        val reading = shadowOf(activity).nextStartedActivity
        assertEquals(NewPlanoTexto::class.java.name, reading.component?.className)
        assertEquals(1, reading.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, -1))
        assertEquals(2, reading.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, -1))
        assertEquals("43N_3_16_18", reading.getParcelableArrayListExtra<PlanoItem>(ReflexaoTextoActivityAnimation.EXTRA_MODEL)!![1].nota)

        // The button opens the day's first item, a text.
        activity.findViewById<android.view.View>(R.id.floatingActionButton).performClick()
        val first = shadowOf(activity).nextStartedActivity
        assertEquals(DevPlanoTextoActivity::class.java.name, first.component?.className)
        assertEquals("internet_boasvindas", first.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO))
        assertEquals(0, first.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, -1))
    }
}
