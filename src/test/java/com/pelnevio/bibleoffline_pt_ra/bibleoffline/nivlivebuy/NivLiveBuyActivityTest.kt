/*
 * Runs the NIV purchase screen end to end under Robolectric against a real HTTP server on the
 * loopback address. Before each test, a one-verse SQLite Bible is built, gzipped in memory and
 * served at /versions/niv.jpg; the system property bibleoffline.baseUrl is pointed at that server,
 * and After clears it again. The tests then drive restore, purchase, the permission grant, the
 * download and the error and fallback cases. While background work finishes they poll the main
 * looper, then read the outcome from the "Options" preferences, the installed biblia.db and the
 * next started activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import androidx.appcompat.app.AlertDialog
import android.widget.Button
import android.widget.TextView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.PurchaseTesting.lastSnackbar
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.PurchaseTesting.reportPurchase
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.database.BibleDatabaseHelper
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class NivLiveBuyActivityTest {
    /**
     * A new server is created in every setup and stopped in stop(), so no test sees another's
     * server.
     */
    private lateinit var server: HttpServer
    /**
     * Every path the handler receives goes in here, 404s included, so the tests can prove that
     * nothing was fetched before the grant and that only the NIV file was fetched after it.
     */
    private val requested = ArrayList<String>()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read goes to the same "Options" file that the screen writes the purchase
     * flag and chosen version to.
     */
    private val prefs get() = app.getSharedPreferences("Options", Context.MODE_PRIVATE)

    @Before
    fun serveTheVersions() {
        // niv.jpg: a gzip-compressed SQLite Bible, as the server holds it.
        val db = File(app.cacheDir, "niv.db")
        // use closes the database before readBytes below, so the gzip holds the complete file with
        // its table and row.
        SQLiteDatabase.openOrCreateDatabase(db, null).use {
            // The columns match what is later queried from biblia.db: livro selects the verse and
            // texto holds it.
            it.execSQL("CREATE TABLE bible (livro TEXT, capitulo INTEGER, versiculo INTEGER, texto TEXT, rver TEXT)")
            it.execSQL("INSERT INTO bible VALUES ('01O', 1, 1, 'In the beginning God created the heavens and the earth.', '')")
        }
        // GZIPOutputStream.use closes the gzip stream, which writes its trailer into out before
        // toByteArray runs; also hands back out itself, not the gzip stream.
        val gz = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(db.readBytes()) } }.toByteArray()
        // Port 0 lets the OS pick a free port, and a backlog of 0 means the default; the real port
        // is read back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requested.add(exchange.requestURI.path)
            val body = if (exchange.requestURI.path == "/versions/niv.jpg") gz else ByteArray(0)
            // A length of -1 sends a 404 with no body at all, while a 200 carries the exact byte
            // count of the gzip.
            exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // Set after start(), so the port in the URL is the one actually bound.
        System.setProperty("bibleoffline.baseUrl", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stop() {
        // Cleared so that no later test class inherits a URL for a stopped server.
        System.clearProperty("bibleoffline.baseUrl")
        server.stop(0)
    }

    /**
     * setup() drives the activity through create, start and resume, so its views and listeners
     * exist when get() returns it.
     */
    private fun launch() = Robolectric.buildActivity(NivLiveBuyActivity::class.java).setup().get()

    @Test
    fun aReportedPurchaseDownloadsTheNivOverTheBibleDatabase() {
        BibleDatabaseHelper(app).createDataBase() // the reading screen has opened the bundled Bible
        val activity = launch()
        // With no product price loaded, the label keeps its fallback text.
        assertEquals("Preço indisponível", activity.findViewById<TextView>(R.id.priceLabel).text.toString())
        activity.findViewById<Button>(R.id.buyButton).performClick()
        activity.findViewById<android.view.View>(R.id.buyCard).performClick()
        // Neither the button nor the card may start another activity on its own.
        assertNull(shadowOf(activity).nextStartedActivity)
        // Restore asks the store only, which has nothing.
        ShadowLooper.idleMainLooper()
        activity.findViewById<android.view.View>(R.id.restore_mode_niv).performClick()
        // A restore that finds nothing shows this text and leaves the purchase flag unset.
        assertEquals("Nenhuma compra encontrada para restaurar.", lastSnackbar(activity))
        assertFalse(prefs.getBoolean("compra_niv", false))

        reportPurchase(activity, 7, null)
        // The flag is stored at once, before the permission is even answered.
        assertTrue(prefs.getBoolean("compra_niv", false))
        // The storage permission is asked first; the download starts once the user grants it.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // Nothing has reached the server yet: the download waits for the grant.
        assertTrue(requested.isEmpty())
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand with the request code that was recorded.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The download runs off the main thread. The test waits up to 20 s, idling the main looper
        // every 20 ms so that posted completion work can run, and stops as soon as versaob becomes
        // "niv".
        val deadline = System.currentTimeMillis() + 20000
        while (prefs.getString("versaob", null) != "niv" && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // toSet drops repeats, so this proves that no path other than the NIV file was asked for.
        assertEquals(setOf("/versions/niv.jpg"), requested.toSet())
        assertEquals("niv", prefs.getString("versaob", null))
        assertEquals(0, prefs.getInt("niv", -1))
        // The downloaded Bible now sits in biblia.db: the served verse is read back from it.
        SQLiteDatabase.openDatabase(app.getDatabasePath("biblia.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT texto FROM bible WHERE livro = '01O'", null).use {
                assertTrue(it.moveToFirst())
                assertEquals("In the beginning God created the heavens and the earth.", it.getString(0))
            }
        }
        // escolheumenu unset: the drawer home opens with the new version.
        assertEquals(YourAppMainActivityDrawer::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Bought: the screen now hands on to the downloads list.
        val again = launch()
        // With compra_niv already true, a fresh launch forwards to the downloads list and
        // finishes.
        assertEquals(NivLiveListDownload::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun aDamagedDownloadFallsBackToTheBundledBibleUnderItsOwnName() {
        // Granted before launch, so no permission request interrupts the purchase.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        BibleDatabaseHelper(app).createDataBase()
        // A file that is not gzip is placed where the download is kept.
        val file = File(app.getExternalFilesDir(null), "${app.packageName}/versions/niv.jpg")
        file.parentFile!!.mkdirs()
        file.writeText("not a gzip file")
        val activity = launch()
        reportPurchase(activity, 7, null)
        // The assertions follow reportPurchase without any idling, so the damaged file is deleted,
        // and versaob is set to the bundled version's own name, before that call returns.
        assertFalse(file.exists())
        assertEquals(app.getString(R.string.versaob), prefs.getString("versaob", null))
        assertEquals(YourAppMainActivityDrawer::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aDownloadThatCannotConnectSaysSoAndKeepsTheVersion() {
        // Nothing listens at the versions' address.
        System.setProperty("bibleoffline.baseUrl", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = launch()
        reportPurchase(activity, 7, null)
        val deadline = System.currentTimeMillis() + 20000
        // Polls until an AlertDialog is actually showing, or until 20 s have passed.
        while ((ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing != true && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.errodown), error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The version stays unset, and no screen is opened.
        assertNull(prefs.getString("versaob", null))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theSampleChapterPlaysFromTheServerAndStops() {
        // Points at the same server, but the player shadow answers from its own media table
        // instead of the network.
        val url = "http://127.0.0.1:${server.address.port}/audio/niv/16/43N_3.mp3"
        // The stream takes 3 s to buffer: the tap does not wait for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60000, 3000))
        val activity = launch()
        val test = activity.findViewById<Button>(R.id.testButton)
        val tapped = SystemClock.uptimeMillis()
        test.performClick()
        // Robolectric's clock moves only when the looper is idled, so an unchanged uptime shows
        // that the click neither blocked nor waited for preparation.
        assertEquals(tapped, SystemClock.uptimeMillis())
        assertEquals("Parar", test.text.toString())
        // Runs past the 3 s preparation, so the second tap stops a prepared player.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        test.performClick()
        assertEquals("Ouvir uma amostra", test.text.toString())
    }
}
