/*
 * Only the subtitle changes: describe formats plan.progress into plano_progresso, so a progress of
 * 40 fills its placeholder with 40.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** The started plans, each with the percent of its days done. */
class MyPlansAdapter(plans: List<PlanItem>, activity: Activity) : PlansAdapter(plans, activity) {
    override fun describe(plan: PlanItem): String = activity.getString(R.string.plano_progresso, plan.progress)
}
