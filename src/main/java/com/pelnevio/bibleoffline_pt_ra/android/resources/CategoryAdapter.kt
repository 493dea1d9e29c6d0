/*
 * Reuses PlansAdapter.Holder and the item_plano layout, so categories look like plan cards. Unlike
 * PlansAdapter it starts no screen itself and leaves the tap to the listener set through
 * setOnCategorySelectedListener.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** The plan categories (icon, title, colour in position); a tap hands the category to the listener. */
class CategoryAdapter(private val categories: List<PlanItem>, private val activity: Activity) :
    RecyclerView.Adapter<PlansAdapter.Holder>() {

    interface OnCategorySelectedListener {
        fun onCategorySelected(position: Int)
    }

    private var listener: OnCategorySelectedListener? = null

    fun setOnCategorySelectedListener(listener: OnCategorySelectedListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlansAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_plano, parent, false))

    override fun onBindViewHolder(holder: PlansAdapter.Holder, position: Int) {
        val category = categories[position]
        holder.icon.setImageDrawable(category.icon)
        holder.title.text = category.title
        // position is passed as a colour resource id; the value 1 keeps the layout's own
        // background.
        if (category.position != 1) holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, category.position))
        // Taps before a listener is set are ignored; the position passed is the one at tap time.
        holder.itemView.setOnClickListener { listener?.onCategorySelected(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = categories.size
}
