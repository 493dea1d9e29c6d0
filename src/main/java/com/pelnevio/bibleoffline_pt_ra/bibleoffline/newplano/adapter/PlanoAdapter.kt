/*
 * Binds each PlanoItem to a shared item_plano row, with the title from title and the description
 * from titulobtn. The list starts as passed and is swapped whole through updateList, and binding
 * always reads the current list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlansAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** The online plans (title and description); a tap hands the plan to [onClick]. */
class PlanoAdapter(
    private var plans: List<PlanoItem>,
    private val activity: Activity,
    private val onClick: (PlanoItem?, Int) -> Unit
) : RecyclerView.Adapter<PlansAdapter.Holder>() {

    /**
     * There is no diffing here: every row is rebound, even when most plans are unchanged.
     */
    fun updateList(list: List<PlanoItem>) {
        plans = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlansAdapter.Holder(LayoutInflater.from(activity).inflate(R.layout.item_plano, parent, false))

    override fun onBindViewHolder(holder: PlansAdapter.Holder, position: Int) {
        val plan = plans[position]
        holder.title.text = plan.title
        holder.description.text = plan.titulobtn
        // Read at tap time, so the position matches the list in place after updateList.
        holder.itemView.setOnClickListener { onClick(plan, holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = plans.size
}
