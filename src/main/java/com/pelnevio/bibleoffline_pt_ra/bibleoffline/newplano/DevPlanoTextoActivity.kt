/*
 * Finds the plan item to show, either in the passed item list or in a built-in plan's text array.
 * It then fills the text and the optional link button and records completion. onCreate sets the
 * shared item before showItem reads it, so a subclass that overrides showItem sees the same item.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * A "texto" item of a plan day: item EXTRA_TAB_VER of the day's items (EXTRA_MODEL), or a built-in
 * plan's text day, shows its title and text, and its button (titulobtn) opens linkbtn. "Concluído" marks the item done,
 * "<plan>_<day>_<item>" (EXTRA_PLANO, EXTRA_TAB), and closes the screen.
 */
open class DevPlanoTextoActivity : AppCompatActivity() {
    protected var item: PlanoItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev_plano_texto)
        val plan = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        val day = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
        val position = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
        // A missing list or an out-of-range position falls back to dayText, which is how
        // PlanoTextoFragment's text days arrive.
        item = intent.getParcelableArrayListExtra<PlanoItem>(ReflexaoTextoActivityAnimation.EXTRA_MODEL)?.getOrNull(position)
            ?: dayText(plan, day)
        title = item?.name
        showItem(findViewById(R.id.planoTexto), findViewById(R.id.planoLink))
        findViewById<Button>(R.id.planoConcluir).setOnClickListener {
            // The done key for plan "x", day 2, position 0 is "x_2_0", the same tag
            // PlanoTextoFragment reads for that box.
            getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putBoolean(plan + "_" + day + "_" + position, true).apply()
            finish()
        }
    }

    /** A built-in plan's text day (its overview hands no items): row [day] of the array named by the plan, under the plan's title. */
    private fun dayText(plan: String?, day: Int): PlanoItem? {
        // getIdentifier returns 0 when no array has that name, so an unknown plan yields no item.
        val days = resources.getIdentifier(plan, "array", packageName)
        if (days == 0) return null
        return PlanoItem().apply {
            // The title comes from string_titulo at the plan's index in string_cod. A plan that is
            // not listed there gives index -1 and a null name.
            name = resources.getStringArray(R.array.string_titulo).getOrNull(resources.getStringArray(R.array.string_cod).indexOf(plan))
            nota = resources.getStringArray(days).getOrNull(day)
        }
    }

    /** Fills the text and the link button of the item. */
    protected open fun showItem(text: TextView, link: Button) {
        text.text = HtmlCompat.fromHtml(item?.nota ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        val url = item?.linkbtn
        // When the link is empty or "Devocional", the button stays as the layout defines it.
        if (!url.isNullOrEmpty() && url != "Devocional") {
            link.visibility = View.VISIBLE
            link.text = item?.titulobtn
            link.setOnClickListener { ResourceUtils.openUrl(this, url, item?.titulobtn) }
        }
    }
}
