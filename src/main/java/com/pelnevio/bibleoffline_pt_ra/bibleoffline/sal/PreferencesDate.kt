/*
 * The value setter persists the date and sets the summary in one step, so the shown text is always
 * the stored text.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference

/**
 * A date of the teacher questionnaire (the birth date), kept as "dd-MM-yyyy" under its key and shown as its
 * summary, which is what the form checks and parses. DatePreferenceFragment is its dialog.
 */
class PreferencesDate(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {
    private var initialValue: Any? = null

    /** The date, "dd-MM-yyyy", or empty when none was chosen. */
    var value: String? = ""
        set(date) {
            field = date
            persistString(date)
            summary = date
        }

    /** The default value the preference screen gives, if any. */
    val defaultValue: Any?
        get() = initialValue

    override fun onSetInitialValue(defaultValue: Any?) {
        initialValue = defaultValue
        // Takes the stored string, falling back to the screen's default, and passes it through the
        // value setter, which writes it back and updates the summary.
        value = getPersistedString(defaultValue as String?)
    }
}
