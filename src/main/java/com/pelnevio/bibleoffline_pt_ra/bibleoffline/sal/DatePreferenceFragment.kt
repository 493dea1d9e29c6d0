/*
 * Builds a bare DatePicker as the dialog view, seeded from the stored text, and turns the picked
 * date back into that text on OK. newInstance puts the preference key under "key", the argument
 * PreferenceDialogFragmentCompat reads to find its preference.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.preference.PreferenceDialogFragmentCompat

/** The date picker of a PreferencesDate: OK stores the picked day as "dd-MM-yyyy". */
class DatePreferenceFragment : PreferenceDialogFragmentCompat() {
    private lateinit var picker: DatePicker

    override fun onCreateDialogView(context: Context): View {
        picker = DatePicker(context)
        val date = (preference as PreferencesDate).value?.split("-")
        // For example, "05-03-1990" gives updateDate(1990, 2, 5), since DatePicker months start at
        // 0. An empty or otherwise shaped value keeps today's date.
        if (date?.size == 3) picker.updateDate(date[2].toInt(), date[1].toInt() - 1, date[0].toInt())
        return picker
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (!positiveResult) return
        val date = String.format("%02d-%02d-%04d", picker.dayOfMonth, picker.month + 1, picker.year)
        val preference = preference as PreferencesDate
        if (preference.callChangeListener(date)) preference.value = date
    }

    companion object {
        fun newInstance(preference: PreferencesDate): DatePreferenceFragment {
            val fragment = DatePreferenceFragment()
            fragment.arguments = Bundle().apply { putString("key", preference.key) }
            return fragment
        }
    }
}
