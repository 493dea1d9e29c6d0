/*
 * Tests the journey map screen. The "mapa" preference, from 0 to 3, picks a route, and
 * MapaActivity draws that route's string-array points as markers joined by one polyline. The menu
 * arrows and the spinner change "mapa" and restart the activity, and they wrap around at both
 * ends. A marker's dialog opens the reader at the book, chapter and verse of that point.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MapaActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Options", Context.MODE_PRIVATE)

    private fun open(route: Int): Pair<MapaActivity, GoogleMap> {
        // The route is stored before the build because the activity reads it when it is created.
        prefs.edit().putInt("mapa", route).commit()
        val activity = Robolectric.buildActivity(MapaActivity::class.java).setup().get()
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.mapview) as SupportMapFragment).getMapAsync { map = it }
        // The map only arrives through getMapAsync after idling; the !! below fails the test if it
        // never does.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to map!!
    }

    @Test
    fun drawsTheChosenJourneyAsNumberedMarkersAndALine() {
        val (_, map) = open(1)
        val points = app.resources.getStringArray(R.array.Paulo2)
        assertEquals(points.size, map.markers.size)
        assertEquals("Trôade", map.markers[3].title)
        // The snippet is ";"-separated: a text, then the book code, chapter and verse used when
        // the reader is opened.
        assertEquals("A visão do homem macedônio.;44N;16;8", map.markers[3].snippet)
        // The line has one point per marker, in the same order.
        assertEquals(points.size, map.polylines[0].points.size)
        assertEquals(Color.parseColor("#ff57ce73"), map.polylines[0].color)
        assertEquals(38.0, map.cameraPosition.target.latitude, 0.001)
        assertEquals(5f, map.cameraPosition.zoom)
    }

    @Test
    fun nextAndPreviousWrapAroundAndTheSpinnerPicksARoute() {
        val (last, _) = open(3)
        // Advancing from the last route, 3, wraps to 0, and going back from 0 below wraps to 3.
        shadowOf(last).clickMenuItem(R.id.mapa_avancar)
        assertEquals(0, prefs.getInt("mapa", -1))
        assertEquals(MapaActivity::class.java.name, shadowOf(last).nextStartedActivity.component?.className)

        val (first, _) = open(0)
        shadowOf(first).clickMenuItem(R.id.mapa_voltar)
        assertEquals(3, prefs.getInt("mapa", -1))

        val (activity, _) = open(0)
        val spinner = shadowOf(activity).optionsMenu.findItem(R.id.mapa_viagem).actionView!!.findViewById<Spinner>(R.id.mapa_mode_spinner)
        // Spinner index 2 is stored as route 2 directly, and idling lets the selection listener
        // run.
        spinner.setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, prefs.getInt("mapa", -1))
        assertEquals(MapaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aMarkersDialogOpensTheReaderAtItsVerse() {
        val (activity, map) = open(0)
        map.clickMarker(map.markers[7])
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Paulo é apedrejado.", shadowOf(dialog).let { (dialog.findViewById<android.widget.TextView>(android.R.id.message))!!.text.toString() })
        // The negative button is the one that opens the reader at the verse in the marker's
        // snippet.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("44N", prefs.getString("livro", null))
        assertEquals(14, prefs.getInt("cap", 0))
        assertEquals(6, prefs.getInt("ver", 0))
        assertEquals(YourAppMainActivityDrawer::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
