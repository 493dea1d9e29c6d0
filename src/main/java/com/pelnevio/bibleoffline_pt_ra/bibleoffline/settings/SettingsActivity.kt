package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import android.preference.PreferenceActivity
import android.preference.PreferenceFragment

/**
 * The settings. PerfilFragment opens it on GeneralPreferenceFragment through EXTRA_SHOW_FRAGMENT,
 * with no headers. For now the page holds no preferences; the title is the manifest's label.
 */
@Suppress("DEPRECATION")
class SettingsActivity : PreferenceActivity() {

    override fun isValidFragment(fragmentName: String?): Boolean =
        GeneralPreferenceFragment::class.java.name == fragmentName

    class GeneralPreferenceFragment : PreferenceFragment()
}
