/*
 * Forwards a video id to the YouTube app, or to a browser page when no app can play it, then
 * closes at once so nothing of this activity stays on screen.
 */
package com.pelnevio.bibleoffline_pt_ra.android.youtube

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.youtube.player.YouTubeIntents

/** Plays the YouTube video of extra EXTRALINK (titled EXTRATITLE) in the YouTube app, else in the browser. */
class FullscreenDemoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("EXTRATITLE")
        // A missing extra becomes an empty id rather than failing here.
        val video = intent.getStringExtra("EXTRALINK") ?: ""
        try {
            startActivity(YouTubeIntents.createPlayVideoIntent(this, video))
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed app handles the YouTube play intent.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$video")))
        }
        // Finishing right after starting the player keeps this activity out of the back stack.
        finish()
    }
}
