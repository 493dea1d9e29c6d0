/*
 * Shows a Google Map of one journey picked from string-array resources, with numbered markers
 * joined by a polyline, and lets the user move between journeys with a toolbar spinner or forward
 * and back buttons. The chosen journey index is kept in the "Options" preferences under "mapa".
 * Changing it writes the new index, then finishes and restarts the activity, so onCreate reads it
 * back and setupMap redraws. Tapping a marker opens a dialog whose verse button stores book,
 * chapter and verse in the same preferences and opens a main reading activity. Unless
 * "compra_noads" is true, a banner ad is added, requested once after the first layout, and paused,
 * resumed and destroyed along with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

class MapaActivity : AppCompatActivity(), GoogleMap.OnMarkerClickListener {
    private var prefs: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode from the "modo" preference; values of 1 or more pick a theme through
     * ResourceUtils, and it also decides whether menu icons are tinted white.
     */
    var modo = 0
    /**
     * Index of the journey on screen; it selects both a row of R.array.viagem and an entry of
     * Caminhos.
     */
    var Caminhoid = 0
    /**
     * Row count of R.array.viagem, used for wrap-around by the forward and back buttons; it stays
     * 0 until the map callback in setupMap has run.
     */
    var viagemcount = 0
    /**
     * The forward and back handlers set this to 1 before restarting, and the spinner listener only
     * writes and restarts while it is 0.
     */
    var reloadtimes = 0
    private lateinit var adView: AdView
    private var noads: Boolean? = null
    private var versao: String? = null

    /**
     * Fields of the tapped marker's snippet in the order setupMap builds them: description, book,
     * chapter, verse.
     */
    var tokensc: Array<String>? = null
    val PREFS_NAME = "Options"
    /**
     * Holds markers in the same order as ViagemPontos, so onMarkerClick can map a marker back to
     * its row by index.
     */
    lateinit var point: Array<Marker?>
    lateinit var Viagem: Array<String>
    lateinit var ViagemPontos: Array<String>
    lateinit var drawable: Array<Drawable?>
    private var mySpinner: Spinner? = null
    /**
     * Makes sure the banner is requested only once, because the global layout listener fires on
     * every layout pass.
     */
    var adRequested = false
    /**
     * The marker at position i of a journey uses icon i, so a journey may hold at most 40 points.
     */
    val markers_resources = intArrayOf(
        R.drawable.marker1,
        R.drawable.marker2,
        R.drawable.marker3,
        R.drawable.marker4,
        R.drawable.marker5,
        R.drawable.marker6,
        R.drawable.marker7,
        R.drawable.marker8,
        R.drawable.marker9,
        R.drawable.marker10,
        R.drawable.marker11,
        R.drawable.marker12,
        R.drawable.marker13,
        R.drawable.marker14,
        R.drawable.marker15,
        R.drawable.marker16,
        R.drawable.marker17,
        R.drawable.marker18,
        R.drawable.marker19,
        R.drawable.marker20,
        R.drawable.marker21,
        R.drawable.marker22,
        R.drawable.marker23,
        R.drawable.marker24,
        R.drawable.marker25,
        R.drawable.marker26,
        R.drawable.marker27,
        R.drawable.marker28,
        R.drawable.marker29,
        R.drawable.marker30,
        R.drawable.marker31,
        R.drawable.marker32,
        R.drawable.marker33,
        R.drawable.marker34,
        R.drawable.marker35,
        R.drawable.marker36,
        R.drawable.marker37,
        R.drawable.marker38,
        R.drawable.marker39,
        R.drawable.marker40
    )
    /**
     * Caminhoid must stay below this array's size as well as below the row count of
     * R.array.viagem, and both lists must be in the same journey order.
     */
    val Caminhos = intArrayOf(
        R.array.Paulo1,
        R.array.Paulo2,
        R.array.Paulo3,
        R.array.Paulo4
    )

    /**
     * Converts the container width in pixels to dp for an anchored adaptive banner; for example,
     * 1080 px at density 2.75 gives 392 dp.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(R.id.mainlayout).width.toFloat()
        // A width of 0 means the layout has not been measured yet, so the full screen width is
        // used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * The unit id and size have to be set before loadAd. This is called from the layout listener,
     * so mainlayout already has a width.
     */
    private fun loadsBanner() {
        adView.setAdUnitId(getString(R.string.banner_mapasbiblicos))
        adView.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder()
            .build()
        adView.loadAd(adRequest)
    }

    /**
     * Journey rows in R.array.viagem are semicolon-separated, with longitude at field 3, latitude
     * at 4 and zoom at 5. Point rows carry book, chapter and verse at 0 to 2, longitude and
     * latitude at 3 and 4, the title at 5 and the description at 6.
     */
    private fun setupMap() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapview) as SupportMapFragment
        mapFragment.getMapAsync { map ->
            if (map != null) {
                // Removes any markers and polyline from an earlier run of this callback before
                // drawing again.
                map.clear()
                drawable = arrayOfNulls(40)
                for (i in 0..39) {
                    @Suppress("DEPRECATION")
                    drawable[i] = resources.getDrawable(markers_resources[i])
                }
                Viagem = resources.getStringArray(R.array.viagem)
                viagemcount = Viagem.size
                // For example, the row "a;b;c;35.2;31.7;7" centres the camera at latitude 31.7,
                // longitude 35.2, zoom 7.
                var splitted = Viagem[Caminhoid].split(";").toTypedArray()
                var lati = splitted[4].toFloat()
                var longit = splitted[3].toFloat()
                var zoom = splitted[5].toInt()
                val cameraUpdate: CameraUpdate =
                    CameraUpdateFactory.newLatLngZoom(LatLng(lati.toDouble(), longit.toDouble()), zoom.toFloat())
                map.moveCamera(cameraUpdate)
                val acampamentos = PolylineOptions()
                // Loads this journey's point list from the resource array matching Caminhoid.
                val viagens = resources.getStringArray(Caminhos[Caminhoid])
                ViagemPontos = viagens
                val counting = ViagemPontos.size
                point = arrayOfNulls(counting)
                var index = 0
                acampamentos.color(Color.parseColor("#ff57ce73"))
                if (counting > 0) {
                    index = 0
                    while (index < counting) {
                        // Each point both extends the polyline and gets its own marker, so the
                        // line passes through the markers in array order.
                        splitted = ViagemPontos[index].split(";").toTypedArray()
                        lati = splitted[4].toFloat()
                        longit = splitted[3].toFloat()
                        acampamentos.add(LatLng(lati.toDouble(), longit.toDouble()))
                        // The snippet is rebuilt as "description;book;chapter;verse", which
                        // onMarkerClick splits into tokensc.
                        point[index] = map.addMarker(
                            MarkerOptions().position(LatLng(lati.toDouble(), longit.toDouble()))
                                .title(splitted[5]).snippet(
                                    splitted[6] + ";" + splitted[0] + ";"
                                            + splitted[1] + ";" + splitted[2]
                                )
                                .icon(BitmapDescriptorFactory.fromResource(markers_resources[index]))
                        )
                        // Sets the same listener on each pass, so markers respond to taps only
                        // when the journey has at least one point.
                        map.setOnMarkerClickListener(this)
                        index++
                    }
                }

                // ESTA LINHA DESENHA O CAMINHO DA VIAGEM SELECIONADA
                map.addPolyline(acampamentos)
            }
        }


    }

    private fun initMap() {
        setupMap()
    }

    /**
     * The theme has to be applied before setContentView, and initMap must come after it because
     * the map fragment is defined in the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        this.prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        this.editor = prefs?.edit()
        noads = prefs?.getBoolean("compra_noads", false)
        // prefs is never null here, because getSharedPreferences returns a non-null instance.
        modo = prefs?.getInt("modo", 0)!!
        versao = prefs?.getString("versaob", this.getString(R.string.versaob))
        Caminhoid = prefs?.getInt("mapa", 0) ?: 0
        if (modo >= 1) {
            this.setTheme(ResourceUtils.themeForMode(modo, true))
        }
        setContentView(R.layout.main_mapas)
        initMap()

        // Ads are shown only when the stored purchase flag reads false.
        if (noads == false) {
            adView = AdView(this)
            adView.setAdListener(object : AdListener() {
                // Once an ad has loaded, the container behind it is turned black.
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.mainlayout)
                        .setBackgroundColor(Color.BLACK)
                }
            })
            findViewById<FrameLayout>(R.id.mainlayout).addView(adView)
            findViewById<FrameLayout>(R.id.mainlayout)
                .viewTreeObserver.addOnGlobalLayoutListener {
                    if (!adRequested) {
                        adRequested = true
                        loadsBanner()
                    }
                }
        }
        title = ""
    }

    /**
     * Caminhoid is read again here so the spinner opens on the stored journey.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.mapa_menu, menu)
        try {
            Caminhoid = prefs?.getInt("mapa", 0) ?: 0
        } catch (e: Exception) {
        }
        // Obtain MenuItem with mapa spinner
        val item = menu?.findItem(R.id.mapa_viagem)
        // Get the item's action view
        val layout = MenuItemCompat.getActionView(item)
        // Retrieve the spinner from the action view
        mySpinner = layout.findViewById<Spinner>(R.id.mapa_mode_spinner)
        // Check if it was possible to find the spinner
        if (mySpinner != null) {
            mySpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Do nothing if the selected item was already selected (the initial one)
                    if (position != Caminhoid) {
                        if (reloadtimes == 0) {
                            editor!!.putInt("mapa", position)
                            // commit writes synchronously, so the restarted instance reads the new
                            // index.
                            editor!!.commit()
                            finish()
                            // Restarts the activity with the same intent, and the new onCreate
                            // draws the chosen journey.
                            startActivity(intent)
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Nothing to do here
                }
            }
        }
        mySpinner?.setSelection(Caminhoid)
        // In light themes each menu icon is tinted white. mutate() keeps the tint from changing
        // the shared drawable used elsewhere.
        if (ResourceUtils.lightTema(modo)) {
            val n = menu?.size() ?: 0
            var drawables: Drawable?
            for (i in 0 until n) {
                val item2 = menu?.getItem(i)
                drawables = item2?.icon
                if (drawables != null) {
                    drawables.mutate()
                    @Suppress("DEPRECATION")
                    drawables.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        if (::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle presses on the action bar items
        when (item.itemId) {
            R.id.mapa_avancar -> {
                try {
                    // Wraps to the first journey; for example, with viagemcount 4 and Caminhoid 3
                    // the next index is 0.
                    if (Caminhoid == viagemcount - 1) {
                        editor!!.putInt("mapa", 0)
                        mySpinner?.setSelection(0)
                        editor!!.commit()
                    } else {
                        editor!!.putInt("mapa", Caminhoid + 1)
                        mySpinner?.setSelection(Caminhoid + 1)
                        editor!!.commit()
                    }
                    // Tells the Android backup service that the preferences have changed.
                    backupManager!!.dataChanged()
                    // Set before setSelection so the spinner listener does not write and restart a
                    // second time.
                    reloadtimes = 1
                    finish()
                    startActivity(intent)
                } catch (e: Exception) {
                }
                return true
            }
            R.id.mapa_voltar -> {
                try {
                    // Wraps backwards; for example, from index 0 with 4 journeys it goes to 3.
                    if (Caminhoid == 0) {
                        editor!!.putInt("mapa", viagemcount - 1)
                        try {
                            mySpinner?.setSelection(viagemcount - 1)
                            editor!!.commit()
                        } catch (e: NullPointerException) {
                        }
                    } else {
                        editor!!.putInt("mapa", Caminhoid - 1)
                        mySpinner?.setSelection(Caminhoid - 1)
                        editor!!.commit()
                    }
                    backupManager!!.dataChanged()
                    reloadtimes = 1
                    finish()
                    startActivity(intent)
                } catch (e: Exception) {
                }
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        if (::adView.isInitialized) {
            adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    /**
     * Finds the tapped marker among the stored ones. Returning true consumes the event, so the map
     * does not apply its default info window and camera move.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        for (i in point.indices) {
            if (marker == point[i]) {
                val splitted = ViagemPontos[i].split(";").toTypedArray()
                val alertDialogBuilder = AlertDialog.Builder(this)
                // set title
                alertDialogBuilder.setTitle(point[i]?.title)
                // Splits the snippet built in setupMap back into description, book, chapter and
                // verse.
                tokensc = point[i]?.snippet?.split(";")?.toTypedArray()
                alertDialogBuilder.setMessage(tokensc?.get(0))
                alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(
                        getString(R.string.cancel),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                    )
                    .setNegativeButton(
                        getString(R.string.gotoverse),
                        DialogInterface.OnClickListener { _, _ ->
                            val settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            val popupeditor = settings.edit()
                            //CAP
                            popupeditor.putInt("cap", Integer.valueOf(tokensc?.get(2) ?: "1"))
                            //VERS
                            popupeditor.putInt("ver", Integer.valueOf(tokensc?.get(3) ?: "1"))

                            /*=============== CAP, VERSICULO E LIVRO XML ========================*/
                            popupeditor.putString("livro", tokensc?.get(1))
                            // apply writes in the background, but later reads through the same
                            // preferences object already see the new values.
                            popupeditor.apply()
                            // A value of 1, which is also the default, opens the drawer activity;
                            // any other value opens YourAppMainActivity.
                            val escolheumenu = settings.getInt("escolheumenu", 1)
                            val intent =
                                Intent(this, YourAppMainActivity::class.java)
                            startActivity(
                                when (escolheumenu) {
                                    1 -> {
                                        Intent(
                                            this,
                                            YourAppMainActivityDrawer::class.java
                                        )
                                    }
                                    else -> {
                                        intent
                                    }
                                }
                            )
                        })
                alertDialogBuilder.show()
            }
        }
        return true
    }
} // end of public class MapaActivity
