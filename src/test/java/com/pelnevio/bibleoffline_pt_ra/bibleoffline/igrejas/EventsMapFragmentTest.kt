/*
 * Exercises the nearby-events screen, reached from the home's bottom "more" menu. seed writes a
 * location entry under "eventos/geofire/<key>" as an "l" pair and the event itself under
 * "eventos/<key>". After the map is panned, the reload button lists the nearby events as cards and
 * markers, leaving out one-time events that started more than twelve hours ago. The tests also
 * check the extras passed from a card to the event screen, that a quick second reload adds no
 * duplicates, the offline message and GeoUtils.distance. All waiting goes through
 * HomeTestSupport.idle.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.FirebaseDatabase
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeTestSupport
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.model.EventData
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class EventsMapFragmentTest {

    /**
     * One hour in milliseconds; every event time is an offset from now, taken once per test
     * instance.
     */
    private val hour = 60 * 60 * 1000L
    private val now = System.currentTimeMillis()
    private val church = LatLng(-23.55, -46.63)

    private fun idle() = HomeTestSupport.idle()

    private fun seed(key: String, at: LatLng, event: EventData) {
        val db = FirebaseDatabase.getInstance()
        db.getReference("eventos/geofire/$key").setValue(mapOf("l" to listOf(at.latitude, at.longitude)))
        db.getReference("eventos/$key").setValue(event)
    }

    /**
     * The end time is always the start plus two hours, which the "datafim" check relies on; freq
     * is 0 unless a test gives 1 for a weekly event.
     */
    private fun event(nome: String, dataini: Long, freq: Int = 0) =
        EventData(nome, "Descrição de $nome", "uid-1", "Rua A, 10", dataini, dataini + 2 * hour, "Igreja Central",
            "", "place-1", freq)

    private lateinit var activity: AppCompatActivity
    private lateinit var map: GoogleMap

    /**
     * Opens the events screen from the home's "more" list (location allowed, as the user granted it) and pans the
     * map to the church.
     */
    private fun open() {
        // Location is granted before the start so the screen may use it, though no fix is ever
        // delivered in these tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity = HomeTestSupport.start()
        activity.findViewById<BottomNavigationView>(R.id.navBottomView).selectedItemId = R.id.more_menu
        idle()
        // The first item of the "more" list is the events entry, and its noteItem view takes the
        // click.
        activity.findViewById<RecyclerView>(R.id.mainLayout).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.noteItem).performClick()
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The fragment the navigation host is showing is its primary navigation fragment.
        val fragment = host.childFragmentManager.primaryNavigationFragment as EventsMapFragment
        (fragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        idle()
        // Panning to the church gives the reload a place to search around, since no location fix
        // arrives.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(church, 12f))
        idle()
    }

    private fun refresh() {
        // btnRestaurant is the reload button on this screen.
        activity.findViewById<View>(R.id.btnRestaurant).performClick()
        idle()
    }

    private fun cards() = activity.findViewById<RecyclerView>(R.id.rv)

    /** The card at [position], scrolled into view as a user would. */
    private fun card(position: Int): View {
        cards().scrollToPosition(position)
        idle()
        return cards().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Each card is scrolled into view first, because the RecyclerView binds only holders that are
     * on screen.
     */
    private fun names() = (0 until cards().adapter!!.itemCount).map {
        card(it).findViewById<TextView>(R.id.event_nome).text.toString()
    }

    @Test
    fun nearbyEventsAreListedWithAMarkerAndACardOpensTheEvent() {
        seed("e1", church, event("Culto de jovens", now + 2 * hour))
        seed("e2", LatLng(-23.56, -46.64), event("Estudo bíblico", now + 26 * hour))
        // e3 lies hundreds of kilometres from the camera and must not be listed.
        seed("e3", LatLng(-22.90, -43.20), event("Longe daqui", now + 2 * hour))
        open()

        // No location fix ever comes here: nothing is listed until the user reloads.
        assertTrue(map.markers.isEmpty())
        assertNull(cards().adapter)

        refresh()
        assertEquals(listOf("Culto de jovens", "Estudo bíblico"), names())
        assertEquals(listOf("Culto de jovens", "Estudo bíblico"), map.markers.map { it.title })
        // nodata is hidden once the reload finds events.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.nodata).visibility)

        card(0).performClick()
        val show = shadowOf(activity).nextStartedActivity
        assertEquals(ShowEventActivity::class.java.name, show.component?.className)
        assertEquals("e1", show.getStringExtra("key"))
        assertEquals("Culto de jovens", show.getStringExtra("nome"))
        assertEquals("Descrição de Culto de jovens", show.getStringExtra("desc"))
        assertEquals("Rua A, 10", show.getStringExtra("endereco"))
        assertEquals("Igreja Central", show.getStringExtra("igreja"))
        assertEquals("", show.getStringExtra("url_image"))
        assertEquals("uid-1", show.getStringExtra("uid"))
        assertEquals("place-1", show.getStringExtra("place_id"))
        assertEquals(now + 2 * hour, show.getLongExtra("dataini", 0))
        assertEquals(now + 4 * hour, show.getLongExtra("datafim", 0))
        assertEquals(church.latitude, show.getDoubleExtra("latitude", 0.0), 1e-9)
        assertEquals(church.longitude, show.getDoubleExtra("longitude", 0.0), 1e-9)
        assertEquals(0, show.getIntExtra("freq", -1))
        // The captured intent is fed to ShowEventActivity to check that the screen shows what
        // these extras carry.
        val shown = Robolectric.buildActivity(ShowEventActivity::class.java, show).setup().get()
        assertEquals("Culto de jovens", shown.title)
        assertEquals("Igreja Central", shown.findViewById<TextView>(R.id.event_igreja).text.toString())
        assertEquals("Descrição de Culto de jovens", shown.findViewById<TextView>(R.id.event_desc).text.toString())

        // A new event shows up on the next reload.
        seed("e4", LatLng(-23.54, -46.62), event("Vigília", now + 50 * hour))
        refresh()
        assertEquals(listOf("Culto de jovens", "Estudo bíblico", "Vigília"), names())
        // Three markers after a second reload, so the earlier events are not drawn twice.
        assertEquals(3, map.markers.size)
    }

    @Test
    fun aQuickSecondReloadListsEachEventOnceAndAnEntryWithoutItsEventIsPassedOver() {
        seed("e1", church, event("Culto de jovens", now + 2 * hour))
        // Indexed, but the event itself was deleted.
        FirebaseDatabase.getInstance().getReference("eventos/geofire/e2").setValue(mapOf("l" to listOf(church.latitude, church.longitude)))
        open()
        // Two reloads with no idle in between; the events must still be listed only once.
        activity.findViewById<View>(R.id.btnRestaurant).performClick()
        refresh()
        assertEquals(listOf("Culto de jovens"), names())
        // e2 has a location entry but no event, so it gets neither a card nor a marker.
        assertEquals(1, map.markers.size)
    }

    @Test
    fun oneTimeEventsOlderThanTwelveHoursAreLeftOutAndWeeklyOnesStay() {
        val lastYear = now - 365 * 24 * hour
        seed("e1", church, event("Culto semanal", lastYear, freq = 1))
        seed("e2", church, event("Começou há 11 horas", now - 11 * hour))
        seed("e3", church, event("Começou há 13 horas", now - 13 * hour))
        open()
        refresh()

        // 11 hours past is kept and 13 hours past is dropped; the year-old weekly event stays
        // regardless of its age.
        assertEquals(listOf("Culto semanal", "Começou há 11 horas"), names())
        // The weekly card shows its next date: on the weekday it was first held.
        val weekday = SimpleDateFormat("EEE", Locale.getDefault()).format(lastYear)
        val date = card(0).findViewById<TextView>(R.id.event_data).text
        assertTrue("$date", date.contains(weekday))
    }

    @Test
    fun withoutNetworkNothingLoadsAndTheUserIsTold() {
        seed("e1", church, event("Culto de jovens", now + 2 * hour))
        open()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the screen treat itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        refresh()

        assertNull(cards().adapter)
        assertTrue(map.markers.isEmpty())
        val snackbar = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // The offline message reuses the R.string.cannot_buy text.
        assertEquals(activity.getString(R.string.cannot_buy), snackbar.text.toString())
    }

    @Test
    fun distanceIsTheGreatCircleDistanceInMetres() {
        // One degree of longitude on the equator, and São Paulo to Rio de Janeiro (about 361 km).
        assertEquals(111195.0, GeoUtils.distance(LatLng(0.0, 0.0), LatLng(0.0, 1.0)), 1.0)
        // 111195 m is 6,371 km × π / 180, a sphere of mean Earth radius; the wider tolerance here
        // allows for that model over a longer distance.
        assertEquals(360_750.0, GeoUtils.distance(LatLng(-23.5505, -46.6333), LatLng(-22.9068, -43.1729)), 1500.0)
    }
}
