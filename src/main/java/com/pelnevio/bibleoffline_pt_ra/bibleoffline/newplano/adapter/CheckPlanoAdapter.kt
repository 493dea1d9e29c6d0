/*
 * Binds each DayItem to a shared PlansAdapter.Holder row, with the label as title and the date as
 * description. The list is read on every call and not copied, so a caller that changes it must
 * notify the adapter before the rows match.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlansAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.DayItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** The missed days of a plan (label and date); a tap hands the day to [onClick]. */
class CheckPlanoAdapter(
    private val days: ArrayList<DayItem>,
    private val activity: Activity,
    private val onClick: (DayItem?, Int) -> Unit
) : RecyclerView.Adapter<PlansAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlansAdapter.Holder(LayoutInflater.from(activity).inflate(R.layout.item_plano, parent, false))

    override fun onBindViewHolder(holder: PlansAdapter.Holder, position: Int) {
        val day = days[position]
        holder.title.text = day.dayLabel
        holder.description.text = day.dateText
        // The position is read at tap time, so it follows moved rows; during a removal it can be
        // RecyclerView.NO_POSITION, which is -1.
        holder.itemView.setOnClickListener { onClick(day, holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = days.size
}
