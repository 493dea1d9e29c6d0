package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation

/** The Apostolica plans; a tap opens the plan. */
class PlanAdapter(plans: List<PlanItem>, activity: Activity) : PlansAdapter(plans, activity) {
    override fun target(plan: PlanItem): Class<*> = PlanosApoActivityAnimation::class.java
}
