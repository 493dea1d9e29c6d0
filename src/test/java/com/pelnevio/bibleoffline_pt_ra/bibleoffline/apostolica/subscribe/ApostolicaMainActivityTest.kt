/*
 * Drives the Apostólica hub screen under Robolectric. It checks that the screen lists three cards
 * in a fixed order, each with its own title, and that clicking a card starts the matching screen.
 * The activity is built through setup(), so its RecyclerView is already laid out and a holder
 * exists for every position.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApostolicaMainActivityTest {

    @Test
    fun eachCardOpensItsScreen() {
        val activity = Robolectric.buildActivity(ApostolicaMainActivity::class.java).setup().get()
        assertEquals("Bíblia Apostólica", activity.title)
        val list = activity.findViewById<RecyclerView>(R.id.cardList)
        val expected = listOf(
            "Planos de leitura" to PlanosApoActivity::class.java,
            "Oração" to OracaoAPOActivity::class.java,
            "Assinatura" to SubApostolicaActivity::class.java
        )
        // The adapter count must equal the expected list, so an extra or missing card fails here
        // before any click.
        assertEquals(expected.size, list.adapter!!.itemCount)
        expected.forEachIndexed { i, (title, screen) ->
            val card = list.findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals(title, card.findViewById<TextView>(R.id.mainCardTitle).text.toString())
            card.performClick()
            // nextStartedActivity takes the oldest queued start off the shadow's queue, so each
            // pass sees only the start its own click caused.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component?.className)
        }
    }
}
