/*
 * Configured through Builder, then shown with show(); the call itself counts the opening. The
 * dialog is built in code: a five-star RatingBar centred in a LinearLayout. Its send button leads
 * either to the store page or to a second dialog, whose EditText text goes to the formSubmit
 * callback.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * Asks for a rating once, at the [session]-th opening (counted in pref "rating_session", file "Options"). A rating
 * of [threshold] stars or more opens the app's store page; a lower one asks for a few words, handed to
 * onFormSubmit. Either way it is not asked again (pref "rating_done").
 */
class RatingDialog private constructor(private val builder: Builder) {

    class Builder(val activity: Activity) {
        var threshold = 4.0f
        var session = 1
        var formSubmit: (String) -> Unit = {}

        fun threshold(stars: Float) = apply { threshold = stars }
        fun session(count: Int) = apply { session = count }
        fun onFormSubmit(listener: (String) -> Unit) = apply { formSubmit = listener }
        fun build() = RatingDialog(this)
    }

    fun show() {
        val activity = builder.activity
        val prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE)
        // Counted on every call, even after the dialog is done.
        val count = prefs.getInt("rating_session", 0) + 1
        prefs.edit().putInt("rating_session", count).apply()
        // The dialog shows only at exactly the session-th call. With session 3, calls 1 and 2
        // return, call 3 shows it, and calls 4 onwards never match, so a cancelled dialog is not
        // offered again either.
        if (prefs.getBoolean("rating_done", false) || count != builder.session) return
        val bar = RatingBar(activity).apply { numStars = 5; stepSize = 1f }
        val box = LinearLayout(activity).apply {
            gravity = android.view.Gravity.CENTER
            addView(bar, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        AlertDialog.Builder(activity).setTitle(R.string.rating_title).setView(box)
            .setPositiveButton(R.string.rating_send) { _, _ ->
                prefs.edit().putBoolean("rating_done", true).apply()
                // Ratings are whole stars: with threshold 4, a rating of 4 or 5 goes to the store
                // and 0 to 3 goes to the feedback form.
                if (bar.rating >= builder.threshold) {
                    try {
                        // If no app handles the market: link, startActivity throws; the catch ends
                        // the tap there.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                    } catch (e: Exception) {
                    }
                } else askFeedback(activity)
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    private fun askFeedback(activity: Activity) {
        val text = EditText(activity).apply { setHint(R.string.rating_feedback_hint) }
        AlertDialog.Builder(activity).setTitle(R.string.rating_feedback_title).setView(text)
            .setPositiveButton(R.string.rating_send) { _, _ -> builder.formSubmit(text.text.toString()) }
            .setNegativeButton(R.string.cancel, null).show()
    }
}
