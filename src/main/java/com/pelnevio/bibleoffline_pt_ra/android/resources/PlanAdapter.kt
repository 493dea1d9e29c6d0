/*
 * Overrides PlansAdapter's layout and target hooks. It then repaints each card's background after
 * the base binding has set the icon, title, description and tap.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The Apostolica plan cards: the plans hub's cards, drawn over each plan's colours; a tap opens the plan, as the
 * online plan list opens an Apostolica plan.
 */
class PlanAdapter(plans: List<PlanItem>, activity: Activity) : PlansAdapter(plans, activity) {

    override val layout: Int = R.layout.apo_plan_item

    override fun target(plan: PlanItem): Class<*> = PlanosApoActivityAnimation::class.java

    override fun onBindViewHolder(holder: Holder, position: Int) {
        super.onBindViewHolder(holder, position)
        val plan = plans[position]
        // The plan's colour sits below its gradient. background must parse as a "#RRGGBB" colour,
        // or parseColor throws.
        holder.itemView.background = LayerDrawable(arrayOf(ColorDrawable(Color.parseColor(plan.background)), plan.gradient))
    }
}
