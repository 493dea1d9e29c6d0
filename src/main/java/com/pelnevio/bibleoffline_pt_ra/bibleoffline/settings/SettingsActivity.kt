/*
 * Hosts a single preference fragment. isValidFragment admits only GeneralPreferenceFragment's
 * class name, so any other fragment named in the launch intent is refused. The fragment loads its
 * items from pref_general and reschedules the daily verse whenever the hour changes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import android.os.Bundle
import android.preference.PreferenceActivity
import android.preference.PreferenceFragment
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The settings. PerfilFragment opens it on GeneralPreferenceFragment through EXTRA_SHOW_FRAGMENT,
 * with no headers; the title is the manifest's label.
 */
@Suppress("DEPRECATION")
class SettingsActivity : PreferenceActivity() {

    /**
     * PreferenceActivity asks this before it builds a fragment named in the intent. Answering
     * false for every other name stops that fragment from being created.
     */
    override fun isValidFragment(fragmentName: String?): Boolean =
        GeneralPreferenceFragment::class.java.name == fragmentName

    /** The daily verse hour, in the default prefs that the home reads ("NEW_verseday_times", "0".."23"). */
    class GeneralPreferenceFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.pref_general)
            // The home sets the daily verse alarm only on its first start: a new hour sets it anew.
            findPreference("NEW_verseday_times").setOnPreferenceChangeListener { _, hour ->
                ResourceUtils.resetVerseDaySchedule()
                // The new value arrives as the entry's string value, for example "7", and is
                // parsed to the int hour. Returning true lets the preference store it.
                ResourceUtils.scheduleVerseDay(ResourceUtils.verseDayTime(Integer.valueOf(hour as String)))
                true
            }
        }
    }
}
