/*
 * Keeps two parallel lists, one fragment and one title per page, filled through addFragment and
 * read by index. Only the page on screen is resumed; the others stop at started.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** One page per plan day, titled by its tab label. */
class PlanoPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<Fragment>()
    /**
     * Kept the same length as fragments, because addFragment is the only place that adds to either
     * list.
     */
    private val titles = ArrayList<String>()

    /**
     * Pages added after the pager has read getCount need notifyDataSetChanged before they appear.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
