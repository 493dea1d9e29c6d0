package com.pelnevio.hinario.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A pager adapter that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class HinarioPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Instantiates the fragment for the given page.
        return HinarioTabFragment.newInstance(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.resources.getString(TabTitles.titleResIds[position])
    }

    /**
     * Must match TabTitles.titleResIds and the two sections HinarioTabFragment handles. A larger
     * count would index past the titles array.
     */
    override fun getCount(): Int {
        // Show 2 total pages.
        return 2
    }
}
