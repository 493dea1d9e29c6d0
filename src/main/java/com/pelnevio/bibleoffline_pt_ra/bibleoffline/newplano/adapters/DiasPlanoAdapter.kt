/*
 * Keeps the caller's list and changes its elements in place. A toggle sets the item's
 * checkboxClick as well as the stored flag, so the list already holds the new state when the
 * caller reads it again, without rereading the preferences.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The items of a plan day, each with its done box: the box stores its state under the item's
 * checkboxTAG (file "Options"); a tap on the row hands the item to [onClick].
 */
class DiasPlanoAdapter(
    private val items: MutableList<PlanoItem>,
    private val context: Context,
    private val onClick: (PlanoItem?, Int) -> Unit
) : RecyclerView.Adapter<DiasPlanoAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val done: CheckBox = view.findViewById(R.id.checkDone)
        val title: TextView = view.findViewById(R.id.planTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_dias_plano, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.name
        // Cleared first because rows are recycled: setting isChecked with the old listener
        // attached would fire it and store this state under the previous item's key.
        holder.done.setOnCheckedChangeListener(null)
        // A null checkboxClick shows as unchecked.
        holder.done.isChecked = item.checkboxClick == true
        holder.done.setOnCheckedChangeListener { _, checked ->
            item.checkboxClick = checked
            // apply() saves in the background, so the tap does not block on disk.
            context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putBoolean(item.checkboxTAG, checked).apply()
        }
        holder.itemView.setOnClickListener { onClick(item, holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}
