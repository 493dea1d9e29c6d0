/*
 * Base class for the plan card lists. It binds icon, title and subtitle, and opens a screen on
 * tap. Three hooks (describe, layout and target) let subclasses change the subtitle, the card
 * layout and the screen opened; MyPlansAdapter overrides describe, and PlanAdapter overrides
 * layout and target.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** Plan cards of the plans hub; a tap opens the plan's overview. */
open class PlansAdapter(protected var plans: List<PlanItem>, protected val activity: Activity) :
    RecyclerView.Adapter<PlansAdapter.Holder>() {

    /**
     * Views are looked up once per holder, so every layout used here must contain planIcon,
     * planTitle and planDescription.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.planIcon)
        val title: TextView = view.findViewById(R.id.planTitle)
        val description: TextView = view.findViewById(R.id.planDescription)
    }

    fun updateList(list: List<PlanItem>) {
        // The list is kept as given, not copied, so changes to it show at the next bind.
        plans = list
        notifyDataSetChanged()
    }

    /** The line under the title. */
    protected open fun describe(plan: PlanItem): String? = plan.description

    /** The card's layout. */
    protected open val layout: Int = R.layout.item_plano

    /** The screen that shows [plan]. */
    protected open fun target(plan: PlanItem): Class<*> = ReflexaoTextoActivityAnimation::class.java

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val plan = plans[position]
        holder.icon.setImageDrawable(plan.icon)
        holder.title.text = plan.title
        holder.description.text = describe(plan)
        holder.itemView.setOnClickListener {
            // The plan code goes both as EXTRA_PLANO and as EXTRA_IMAGE. The class opened comes
            // from target, so each subclass reaches its own screen.
            activity.startActivity(Intent(activity, target(plan))
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, plan.code)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, plan.title)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, plan.code))
        }
    }

    override fun getItemCount(): Int = plans.size

    /**
     * Ids are the positions, so they follow the row rather than the plan.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
