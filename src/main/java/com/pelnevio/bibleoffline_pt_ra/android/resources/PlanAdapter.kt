package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The plan cards of a plan list (icon, title, description over the plan's colours); updateList shows another list.
 * A tap opens the plan, as the online plan list opens an Apostolica plan.
 */
class PlanAdapter(private var plans: List<PlanItem>, private val activity: Activity) :
    RecyclerView.Adapter<PlanAdapter.PlanHolder>() {

    class PlanHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.planIcon)
        val title: TextView = view.findViewById(R.id.planTitle)
        val description: TextView = view.findViewById(R.id.planDescription)
    }

    fun updateList(list: List<PlanItem>) {
        plans = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlanHolder(LayoutInflater.from(activity).inflate(R.layout.apo_plan_item, parent, false))

    override fun onBindViewHolder(holder: PlanHolder, position: Int) {
        val plan = plans[position]
        holder.itemView.background = LayerDrawable(arrayOf(ColorDrawable(Color.parseColor(plan.background)), plan.gradient))
        holder.icon.setImageDrawable(plan.icon)
        holder.title.text = plan.title
        holder.description.text = plan.description
        holder.itemView.setOnClickListener {
            val intent = Intent(activity, PlanosApoActivityAnimation::class.java)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, plan.code)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, plan.title)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, plan.code)
            activity.startActivity(intent)
        }
    }

    override fun getItemCount() = plans.size
}
