package com.pelnevio.bibleoffline_pt_ra.android.resources

import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** Shared helpers of the app's screens. */
object ResourceUtils {

    /**
     * Theme of colour mode [mode] (pref "modo"): modes 1 and 15 are the dark ones, every other
     * mode the light one. Screens that install their own Toolbar ask for the NoActionBar variant.
     */
    fun themeFor(mode: Int, withActionBar: Boolean): Int = if (mode == 1 || mode == 15) {
        if (withActionBar) R.style.AppThemeDark else R.style.AppThemeDark_NoActionBar
    } else {
        if (withActionBar) R.style.AppTheme else R.style.AppTheme_NoActionBar
    }
}
