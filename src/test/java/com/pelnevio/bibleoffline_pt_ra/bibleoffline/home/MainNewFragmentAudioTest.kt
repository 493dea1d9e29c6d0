/*
 * Checks chapter audio from start to finish against a local HttpServer. The server records each
 * requested path and answers every request with a fixed 4096-byte body. The bibleoffline.baseUrl
 * system property points the app at that server; it is set before each test and cleared after it.
 * knowTheFile registers a duration and the album tag for a chapter's file with the media shadows,
 * since the body is never decoded. The test then follows the download, the play intent that is
 * handed to the bound service by hand, the player bar and verse highlight as the clock moves, the
 * speed button and the move to the next chapter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.app
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.audio
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.idle
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.prefs
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.reading
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport.start
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

/** Chapter audio: downloaded from the server (a local one here) when missing, played, followed verse by verse. */
@RunWith(RobolectricTestRunner::class)
class MainNewFragmentAudioTest {

    private lateinit var server: HttpServer
    /**
     * Filled on the server's handler thread, in the order requests arrive.
     */
    private val asked = mutableListOf<String>()

    @Before
    fun serveTheAudio() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            asked += exchange.requestURI.path
            val body = ByteArray(4096) { it.toByte() }
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("bibleoffline.baseUrl", "http://127.0.0.1:" + server.address.port)
        // Granted so that a storage permission check passes without a prompt.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
    }

    @After
    fun stop() {
        System.clearProperty("bibleoffline.baseUrl")
        server.stop(0)
    }

    /** What Android's media framework reads from the downloaded file: its length and the verse timings tag. */
    private fun knowTheFile(chapter: Int) {
        // The path under getExternalFilesDir where the download is expected to land. The shadows
        // match on it, so it must agree with the app's save path.
        val file = File(app.getExternalFilesDir(null), "/" + app.packageName + "/ru_synodal_1876/mp3/01O_$chapter.mp3")
        // A 10,000 ms duration with no preparation delay, so playback starts as soon as it is
        // prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(10_000, 0))
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)),
            MediaMetadataRetriever.METADATA_KEY_ALBUM, "2,4,6,8,10")
    }

    @Test
    fun theChapterAudioIsDownloadedPlayedFollowedAndGoesOnToTheNextChapter() {
        prefs.edit().putString("livro", "01O").putInt("cap", 1).commit()
        // Chapter 2 is registered before start too, because playback moves into it at the end.
        knowTheFile(1)
        knowTheFile(2)
        val home = start()
        reading(home).onOptionsItemSelected(RoboMenuItem(R.id.imageaudio))
        idle()
        // Only chapter 1's file has been fetched. toSet lets a repeated request of the same path
        // pass as well.
        assertEquals(setOf("/audio/ru_synodal_1876/16/01O_1.mp3"), asked.toSet())

        // Pops started services until it finds this service with an action; intents without one
        // are skipped. first() throws if none matches before the queue ends.
        val play = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == AudioPlaybackService::class.java.name && it.action != null }
        assertEquals("action_play", play.action)
        // The extras are keyed by their own values: key "01O" holds "01O" and key "1" holds 1.
        assertEquals("01O", play.getStringExtra("01O"))
        assertEquals(1, play.getIntExtra("1", 0))
        // Robolectric does not deliver started-service intents on its own, so the play command is
        // passed in directly with startId 1.
        audio.onStartCommand(play, 0, 1)
        assertTrue(audio.isPlaying())

        // Once playing, the player bar shows the chapter and follows the verse being read.
        ShadowLooper.idleMainLooper(1_100, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.playeraudio).visibility)
        assertTrue(home.findViewById<TextView>(R.id.tvv_cb_vers).text.contains(" 1 - "))
        // About 3,100 ms in, indexOfFirst finds mark 4 (4,000 > 3,100) at index 1. Row 1 shows its
        // audio bar and row 2 does not.
        ShadowLooper.idleMainLooper(2_000, TimeUnit.MILLISECONDS)
        val rows = HomeTestSupport.list(home)
        val bar = { position: Int -> rows.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(R.id.rowAudioBar)?.visibility }
        val playing = listOf(2, 4, 6, 8, 10).indexOfFirst { it * 1000 > audio.getCurrentPosition() }
        assertTrue(playing > 0)
        assertEquals(View.VISIBLE, bar(playing))
        assertEquals(View.GONE, bar(playing + 1))

        // Speed steps 1.0 -> 1.25 and is kept.
        home.findViewById<Button>(R.id.btnSpeed).performClick()
        // The chosen speed is stored as speed_tipo.
        assertEquals(1.25f, prefs.getFloat("speed_tipo", 0f))
        assertEquals("1.25x", home.findViewById<Button>(R.id.btnSpeed).text.toString())

        // At the end of the chapter the next one is loaded and its audio fetched.
        ShadowLooper.idleMainLooper(12_000, TimeUnit.MILLISECONDS)
        // 12 s goes past the 10 s file even at 1.25x. idle then lets the chapter 2 download run,
        // so cap becomes 2 and the last request is chapter 2's file.
        idle()
        assertEquals(2, prefs.getInt("cap", 0))
        assertEquals("/audio/ru_synodal_1876/16/01O_2.mp3", asked.last())
    }
}
