package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.ColorAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import core.bible.app.data.model.ColorButton
import core.bible.app.data.model.VerseItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * Fragment that applies colour markers to the verses selected in the current chapter and offers
 * renaming of the applied marker.
 */
class MainNewFragment : Fragment() {

    private val handler = Handler()
    private var prefs: SharedPreferences? = null

    private var chance: Int = 0
    private var savedIndex: Int = 0
    private var context: Context? = null
    private var cursor: Cursor? = null
    private var audioReady: Boolean = false
    private var isBookmarked: Boolean? = null
    private var deepLink: Boolean? = null
    private var backupDone: Boolean = false
    private var adsEnabled = false
    private var adLoaded = false
    private var chapterNumber2: Int? = null


    private var verses: List<VerseItem>? = null

    private lateinit var mainView: View

    private var adView: AdView? = null

    private var colorButtons = ArrayList<ColorButton>()
    private val subscribeClickListener: View.OnClickListener = SubscribeClickListener()

    // Opens the subscription screen.
    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(intent)
        }
    }


    companion object

    /**
     * Builds the marker palette in a fixed order: custom colours first, then the seven built-in
     * colours, and the "more" entry always last. Each call appends to colorButtons.
     */
    fun loadMarkers() {

        val amarelo = prefs!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        val vermelho = prefs!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val verde = prefs!!.getString("MarkerVerde", getString(R.string.verde))
        val azul = prefs!!.getString("MarkerAzul", getString(R.string.azul))
        val laranja = prefs!!.getString("MarkerLaranja", getString(R.string.laranja))
        val rosa = prefs!!.getString("MarkerRosa", getString(R.string.rosa))
        val roxo = prefs!!.getString("MarkerRoxo", getString(R.string.roxo))
        // The custom colours come from a set, so their order follows the set's iteration order and
        // is not stable between runs.
        val coresCustom = prefs!!.getStringSet("coresCustom", HashSet())

        val listaCoresCusto = ArrayList<String>(coresCustom!!)
        val teste2 = listaCoresCusto.size

        // When no custom colours are stored the size is 0, the range is 0..-1, and the loop does
        // not run.
        for (i: Int in 0..(teste2 - 1)) {
            // A custom marker with no saved name falls back to its colour code as its label.
            val contentDescription: String? = prefs!!.getString(
                "namemarker_" + listaCoresCusto[i],
                listaCoresCusto[i]
            )

            // Custom colours are stored as hex codes; invalid ones are skipped
            try {
                colorButtons.add(
                    ColorButton(
                        listaCoresCusto[i],
                        Color.parseColor("#" + listaCoresCusto[i]),
                        contentDescription,
                        false,
                        false
                    )
                )
            } catch (e: Exception) {

            }

        }

        colorButtons.add(
            ColorButton(
                "amarelo",
                resources.getColor(R.color.anotacoes_bible_offline_amarelo), amarelo, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "vermelho",
                resources.getColor(R.color.anotacoes_bible_offline_vermelho), vermelho, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "verde", resources.getColor(R.color.anotacoes_bible_offline_verde),
                verde, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "azul", resources.getColor(R.color.anotacoes_bible_offline_azul), azul, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "laranja", resources.getColor(R.color.anotacoes_bible_offline_laranja),
                laranja, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "rosa", resources.getColor(R.color.anotacoes_bible_offline_rosa), rosa, false, false
            )
        )
        colorButtons.add(
            ColorButton(
                "roxo", resources.getColor(R.color.anotacoes_bible_offline_roxo), roxo, false, false
            )
        )
        val more = getString(R.string.more)
        colorButtons.add(
            ColorButton(
                "more", resources.getColor(R.color.white),
                more, true, false
            )
        )


        val recyclerView = mainView.findViewById<View>(R.id.markersRecycler) as RecyclerView

        recyclerView.adapter = ColorAdapter(colorButtons, requireContext(), this::onMarkerSelected)
    }

    /**
     * Any exception in here ends the whole handler after logging, so later steps such as clearing
     * the selection and refreshing are skipped.
     */
    private fun onMarkerSelected(b: ColorButton?, i4: Int) {

        try {
            var encontrous = false
            val listaVersiculoArray = mutableListOf<String>()
            val listaTextoArray = mutableListOf<String>()

            var rN = ""
            var tN = ""
            var indiceMore = 0

            var i9 = 0
            // i9 walks radif and verses together for chapterCount steps, so both must hold at
            // least chapterCount entries.
            var v = chapterCount
            // Apply the chosen colour to every selected verse
            while (v > 0) {
                if (radif[i9] == 1) {
                    // encontrous decides whether the snackbar appears. Both "more" and a selButton
                    // press reset it, so it stays true only when a real colour was applied.
                    encontrous = true
                    when (b!!.nomeCor!!) {

                        "amarelo" -> {
                            setPlaybackPosition("amarelo", i9)
                            rN = prefs?.getString("MarkerAmarelo", getString(R.string.amarelo)).toString()
                            // rN and tN come from the same button for every selected verse, so
                            // their value after the loop is the one used by the snackbar and the
                            // rename dialog.
                            tN = "MarkerAmarelo"
                        }
                        "azul" -> {
                            setPlaybackPosition("azul", i9)
                            rN = prefs?.getString("MarkerAzul", getString(R.string.azul)).toString()
                            tN = "MarkerAzul"
                        }
                        "verde" -> {
                            setPlaybackPosition("verde", i9)
                            rN = prefs?.getString("MarkerVerde", getString(R.string.verde)).toString()
                            tN = "MarkerVerde"
                        }
                        "vermelho" -> {
                            setPlaybackPosition("vermelho", i9)
                            rN = prefs?.getString("MarkerVermelho", getString(R.string.vermelho)).toString()
                            tN = "MarkerVermelho"
                        }
                        "laranja" -> {
                            setPlaybackPosition("laranja", i9)
                            rN = prefs?.getString("MarkerLaranja", getString(R.string.laranja)).toString()
                            tN = "MarkerLaranja"
                        }
                        "rosa" -> {
                            setPlaybackPosition("rosa", i9)
                            rN = prefs?.getString("MarkerRosa", getString(R.string.rosa)).toString()
                            tN = "MarkerRosa"
                        }
                        "roxo" -> {
                            setPlaybackPosition("roxo", i9)
                            rN = prefs?.getString("MarkerRoxo", getString(R.string.roxo)).toString()
                            tN = "MarkerRoxo"
                        }
                        "more" -> {
                            // Collect the selected verses for the colour picker screen
                            listaVersiculoArray.add(
                                indiceMore,
                                verses!![i9].versiculo
                            )
                            listaTextoArray.add(
                                indiceMore,
                                verses!![i9].texto
                            )
                            println("Fulano Entrei More 2")
                            indiceMore++
                            encontrous = false
                        }
                        else -> {
                            setPlaybackPosition(b.nomeCor.toString(), i9)
                            rN = prefs?.getString("namemarker_" + b.nomeCor, b.nomeCor).toString()
                            tN = "namemarker_" + b.nomeCor
                        }


                    }
                    if (b.selButton) {
                        // This overrides the colour just set in the when branch, so the verse ends
                        // up transparent.
                        setPlaybackPosition("transparent", i9)
                        encontrous = false
                    }
                }
                i9++
                v--
            }

            if (b!!.nomeCor!! == "more") {
                println("Fulano Entrei More 3")
                triggerHideContent()
                refreshItems()


                val pretenderIntent = Intent(activity, CoresNew::class.java)
                // radif has to be attached here, before the loop below zeroes every selection
                // flag.
                pretenderIntent.putExtra("radif", radif)
                pretenderIntent.putExtra("livrod", bookId)
                pretenderIntent.putExtra("capd", chapter)

                pretenderIntent.putExtra(
                    "versiculoArray",
                    listaVersiculoArray.toTypedArray()
                )
                pretenderIntent.putExtra(
                    "textoArray",
                    listaTextoArray.toTypedArray()
                )

                startActivity(pretenderIntent)
                println("Fulano Entrei More 4")
                encontrous = false

            }

            verseAdapter!!.notifyDataSetChanged()

            // Clearing every flag leaves nothing selected for the next marker action.
            var i8 = 0
            var a8 = chapterCount
            while (a8 > 0) {
                radif[i8] = 0
                i8++
                a8--

            }


            triggerHideContent()
            refreshItems()
            backupManager!!.dataChanged()
            if (encontrous) {
                Snackbar.make(
                    mainView.findViewById<CoordinatorLayout>(R.id.snack),
                    String.format(
                        getString(R.string.snackmarkertext),
                        rN
                    ),
                    Snackbar.LENGTH_LONG
                )
                    .setActionTextColor(Color.WHITE)
                    .setAction(getString(R.string.eanotacoes_editar)) {
                        // Lets the user rename the marker that was just applied
                        val builder = AlertDialog.Builder(requireActivity())
                        builder.setTitle(getString(R.string.editmarker))
                        val view = layoutInflater.inflate(R.layout.coresnewdialog, null)
                        val categoryEditText = view.findViewById<View>(R.id.categoryEditText) as EditText
                        builder.setView(view)
                        categoryEditText.setText(rN)
                        // A blank name leaves the stored name as it was. The field error is set, a
                        // snackbar is shown, and the dialog still closes.
                        builder.setPositiveButton(getString(R.string.save)) { dialog, _ ->
                            val newCategory = categoryEditText.text
                            var isValid = true
                            if (newCategory.isBlank()) {
                                categoryEditText.error = getString(R.string.new_macador_color)
                                isValid = false
                            }
                            if (isValid) {
                                // For a custom marker, tN is "namemarker_" plus its colour code.
                                // The name is only written if that code is still in the
                                // coresCustom set; otherwise nothing is stored.
                                if (tN.contains("namemarker_")) {
                                    val coresCustom12 = prefs!!.getStringSet("coresCustom", HashSet())
                                    val coresCustomArray12 = ArrayList<String>(coresCustom12!!)
                                    for (item in coresCustomArray12.indices) {
                                        if (tN.contentEquals("namemarker_" + coresCustomArray12[item])) {
                                            editor!!.putString(
                                                "namemarker_" + coresCustomArray12[item],
                                                newCategory.toString()
                                            )
                                        }
                                    }
                                } else {
                                    // For a built-in marker, tN is already the preference key used
                                    // by loadMarkers, such as "MarkerAmarelo".
                                    editor!!.putString(tN, newCategory.toString())
                                }
                                // commit writes synchronously, so the new name is stored before
                                // the dialog closes.
                                editor!!.commit()
                                dialog.dismiss()
                            } else {
                                val snackbar = Snackbar.make(
                                    mainView.findViewById<CoordinatorLayout>(R.id.snack),
                                    getString(R.string.new_macador_color),
                                    Snackbar.LENGTH_LONG
                                )
                                snackbar.show()
                                dialog.dismiss()
                            }
                        }
                        builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                            dialog.cancel()
                        }
                        builder.show()
                    }.show()
            }
        } catch (e: Exception) {
            println("Fulano " + e.localizedMessage)
        }
    }
}
