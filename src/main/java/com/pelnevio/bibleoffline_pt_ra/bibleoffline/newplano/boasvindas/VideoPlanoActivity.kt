/*
 * Only showItem differs from DevPlanoTextoActivity: the text gets the item name, and the link
 * button is made visible as the video launcher.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.youtube.player.YouTubeIntents
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** A "video" item of a plan day: its nota is the video id, played by the button; the rest as DevPlanoTextoActivity. */
class VideoPlanoActivity : DevPlanoTextoActivity() {
    override fun showItem(text: TextView, link: Button) {
        text.text = item?.name
        link.visibility = View.VISIBLE
        link.setText(R.string.plano_video)
        link.setOnClickListener {
            try {
                // The YouTube app intent is tried first. When no activity can handle it, the catch
                // opens the same id as a youtu.be web address with ACTION_VIEW; for example, id
                // abc ends the address in /abc.
                startActivity(YouTubeIntents.createPlayVideoIntent(this, item?.nota))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/" + item?.nota)))
            }
        }
    }
}
