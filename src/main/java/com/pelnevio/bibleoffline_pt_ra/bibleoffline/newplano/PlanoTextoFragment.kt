/*
 * Lists one day of a built-in plan, rebuilding the rows in onResume from the plan's array resource
 * and the done flags in prefs. A text day becomes a single row; a reading day gets one row per
 * entry. DiasPlanoAdapter shows the rows, and a tap starts the matching reader with the plan, the
 * day and the row. onResume requires the arguments that newInstance sets.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.adapters.DiasPlanoAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * One day of a built-in plan: the readings of row [day] of the array named by the plan code
 * (";"-separated "book_chapter[_verse[_lastVerse]]"), each with its done box "<plan>_<day>_<reading>".
 * A tap opens the reading in NewPlanoTexto (a text day in DevPlanoTextoActivity).
 */
class PlanoTextoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_dias_list_boasnovas, container, false)

    /**
     * Rebuilt on every resume, so boxes marked done in the opened reader show as done on return.
     */
    override fun onResume() {
        super.onResume()
        val plan = requireArguments().getString(ARG_PLANO)
        val day = requireArguments().getInt(ARG_DIA)
        val prefs = requireContext().getSharedPreferences("Options", Context.MODE_PRIVATE)
        val books = ResourceUtils.langlivros(prefs.getString("versaob", getString(R.string.versaob)), context)
        val days = resources.obtainTypedArray(resources.getIdentifier(plan, "array", requireContext().packageName))
        // A day row such as "01O_1;01O_2_3" splits into two readings.
        val readings = days.getString(day)!!.split(";")
        days.recycle()
        // A day that the plan gives as a text (ResourceUtils.checkPlano/checkPlano1) is one item, read in DevPlanoTextoActivity.
        val text = ResourceUtils.checkPlano(plan) || (ResourceUtils.checkPlano1(plan) && day == 0)
        // A text day ignores the readings and shows one row. Its tag "<plan>_<day>_0" matches the
        // key DevPlanoTextoActivity writes for position 0.
        val items = if (text) mutableListOf(PlanoItem().apply {
            name = getString(R.string.plano_texto_dia)
            namecod = "texto"
            checkboxTAG = plan + "_" + day + "_0"
            checkboxClick = prefs.getBoolean(checkboxTAG, false)
        }) else readings.mapIndexed { k, entry ->
            val parts = entry.split("_")
            PlanoItem().apply {
                // Entry "01O_3_16_18" gives "<book> 3:16-18"; "01O_3" gives "<book> 3" with no
                // verse part.
                name = books[ResourceUtils.getBookIndex(parts[0])] + " " + parts[1] +
                    (if (parts.size > 2) ":" + parts.subList(2, parts.size).joinToString("-") else "")
                namecod = "versiculo"
                nota = entry
                checkboxTAG = plan + "_" + day + "_" + k
                checkboxClick = prefs.getBoolean(checkboxTAG, false)
            }
        }.toMutableList()
        val list = requireView().findViewById<RecyclerView>(R.id.myList)
        list.layoutManager = LinearLayoutManager(context)
        // k is the tapped row's position and reaches the reader as EXTRA_TAB_VER. No item list is
        // passed, so DevPlanoTextoActivity falls back to its own dayText.
        list.adapter = DiasPlanoAdapter(items, requireContext()) { _, k ->
            startActivity(Intent(activity, if (text) DevPlanoTextoActivity::class.java else NewPlanoTexto::class.java)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, plan)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, day)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, k)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))
        }
        // The layout's progress bar is hidden once the list is ready.
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

    companion object {
        /**
         * Argument keys that newInstance writes and onResume reads.
         */
        private const val ARG_PLANO = "cod_plano"
        private const val ARG_DIA = "dia_plano"

        fun newInstance(plan: String?, day: Int): Fragment = PlanoTextoFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PLANO, plan)
                putInt(ARG_DIA, day)
            }
        }
    }
}
