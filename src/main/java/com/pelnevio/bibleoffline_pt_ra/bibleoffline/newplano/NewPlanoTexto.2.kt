package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import bible.common.app.data.media.player.AudioController
import bible.common.app.data.model.ColorButton
import bible.common.app.data.model.PlanoItem
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.ColorAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.material.snackbar.Snackbar
import java.util.ArrayList
import java.util.HashSet

// Marker colours of the reading screen: builds the colour list and handles
// a colour click on the selected verses, with a dialog to rename the marker.
class NewPlanoTexto : AppCompatActivity() {

    private var categoryName: String? = null

    lateinit var livroName: String

    private var isSaved: Boolean? = null

    lateinit var markerLayout: LinearLayout

    lateinit var markerNames: Array<String>

    lateinit var bookNames: Array<String>

    lateinit var markerColors: Array<Int>

    private var autoPlay = false

    private var audioMode: Int = 0

    private var firstLoad = false

    private var adLoader: AudioController? = null

    lateinit var colorValues: Array<Int>

    lateinit var bookNames2: Array<String>

    private var markerCount = 0

    private var audioItems: ArrayList<PlanoItem>? = null

    private var bibleVersion: String? = null

    private var audioReady = false

    private var adsRemoved = false

    private var settings: SharedPreferences? = null

    private var cursorA: Int? = null

    private val fonts = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE,
            Typeface.SANS_SERIF, Typeface.SERIF)

    private var defaultVersion = "acf"

    private var chapter = 1

    private var audioStart = 1

    private var audioEnd = 1

    private var hasCustomColors: Boolean? = null

    private var adList: ArrayList<ColorButton> = ArrayList()

    private val hideMarkerListener = View.OnClickListener {
        // Setting GONE only when the view is not already GONE avoids a redundant visibility
        // change.
        if (markerLayout.visibility != View.GONE) {
            markerLayout.visibility = View.GONE
        }
    }

    private val showMarkerListener = View.OnClickListener {
        markerLayout.visibility = View.VISIBLE
    }

    private val colorsObserver = object : RecyclerView.AdapterDataObserver() {}

    companion object {

        private val requestCode = 0

        private val TAG = ""

        private val TAG2 = ""

        private val DEFAULT_BOOK = 0

        fun getBookIndex(): Int {
            return requestCode
        }
    }

    private fun loadColorItems() {
        val amarelo = settings!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        val vermelho = settings!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val verde = settings!!.getString("MarkerVerde", getString(R.string.verde))
        val azul = settings!!.getString("MarkerAzul", getString(R.string.azul))
        val laranja = settings!!.getString("MarkerLaranja", getString(R.string.laranja))
        val rosa = settings!!.getString("MarkerRosa", getString(R.string.rosa))
        val roxo = settings!!.getString("MarkerRoxo", getString(R.string.roxo))
        val cores = settings!!.getStringSet("coresCustom", HashSet())
        // The Set interface fixes no order, so custom colours can appear in any order. They always
        // come before the seven built-ins, and "more" is always last.
        val coresCustomArray = ArrayList(cores!!)
        // Custom colours are stored as hex codes; invalid ones are skipped
        for (i in coresCustomArray.indices) {
            val nomeCor = settings!!.getString("namemarker_" + coresCustomArray[i], coresCustomArray[i])
            try {
                // The stored code has no leading "#". For example, "FF0000" parses to opaque red
                // (0xFFFF0000). Codes Color.parseColor rejects throw IllegalArgumentException, and
                // no button is added for them.
                adList.add(ColorButton(coresCustomArray[i], Color.parseColor("#" +
                        coresCustomArray[i]), nomeCor, false, false))
            } catch (e: IllegalArgumentException) {
            }

        }
        adList.add(ColorButton("amarelo", resources.getColor(
                R.color.anotacoes_bible_offline_amarelo), amarelo, false, false))
        adList.add(ColorButton("vermelho", resources.getColor(
                R.color.anotacoes_bible_offline_vermelho), vermelho, false, false))
        adList.add(ColorButton("verde", resources.getColor(
                R.color.anotacoes_bible_offline_verde), verde, false, false))
        adList.add(ColorButton("azul", resources.getColor(
                R.color.anotacoes_bible_offline_azul), azul, false, false))
        adList.add(ColorButton("laranja", resources.getColor(
                R.color.anotacoes_bible_offline_laranja), laranja, false, false))
        adList.add(ColorButton("rosa", resources.getColor(
                R.color.anotacoes_bible_offline_rosa), rosa, false, false))
        adList.add(ColorButton("roxo", resources.getColor(
                R.color.anotacoes_bible_offline_roxo), roxo, false, false))
        val more = getString(R.string.more)
        // The click handler tests for the code "more" by string, so this entry's code must stay
        // unchanged.
        adList.add(ColorButton("more", resources.getColor(
                R.color.white), more, true, false))
        val recylclerView = findViewById<RecyclerView>(R.id.colorRecyclerView)
        recylclerView.adapter = ColorAdapter(adList,
                this, MarkerClickHandler())
    }


    /**
     * Invoked by ColorAdapter with the clicked button and its position. Only the button is used.
     */
    private inner class MarkerClickHandler : Function2<ColorButton?, Int, Unit> {

        override operator fun invoke(b: ColorButton?, i: Int) {
            try {
                var marcado = false
                var editString = ""
                var corCode = ""
                val versiculoarrylist = arrayListOf<String>()
                val textoarrylist = arrayListOf<String>()
                // The do-while body runs at least once, so this guard keeps an empty selection
                // (vIndex of 0) from touching verseStates[0].
                val size = vIndex
                if (size > 0) {
                    var arrIndex = 0
                    var j = 0
                    do {
                        if (verseStates[j] == 1) {
                            when {
                                // Built-in codes must match the codes given in loadColorItems
                                // exactly. Each branch reads the name under the same "Marker..."
                                // key and default, so the snackbar shows the current name.
                                // editString and corCode are rewritten for every selected verse,
                                // and the last one wins. All selected verses get the same colour,
                                // so the values agree.
                                b?.nomeCor!!.contentEquals("amarelo") -> {
                                    openVerse("amarelo", j)
                                    editString = settings!!.getString("MarkerAmarelo",
                                            getString(R.string.amarelo)).toString()
                                    corCode = "MarkerAmarelo"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("azul") -> {
                                    openVerse("azul", j)
                                    editString = settings!!.getString("MarkerAzul",
                                            getString(R.string.azul)).toString()
                                    corCode = "MarkerAzul"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("verde") -> {
                                    openVerse("verde", j)
                                    editString = settings!!.getString("MarkerVerde",
                                            getString(R.string.verde)).toString()
                                    corCode = "MarkerVerde"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("vermelho") -> {
                                    openVerse("vermelho", j)
                                    editString = settings!!.getString("MarkerVermelho",
                                            getString(R.string.vermelho)).toString()
                                    corCode = "MarkerVermelho"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("laranja") -> {
                                    openVerse("laranja", j)
                                    editString = settings!!.getString("MarkerLaranja",
                                            getString(R.string.laranja)).toString()
                                    corCode = "MarkerLaranja"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("rosa") -> {
                                    openVerse("rosa", j)
                                    editString = settings!!.getString("MarkerRosa", getString(R.string.rosa)).toString()
                                    corCode = "MarkerRosa"
                                    marcado = true
                                }
                                b?.nomeCor!!.contentEquals("roxo") -> {
                                    openVerse("roxo", j)
                                    editString = settings!!.getString("MarkerRoxo",
                                            getString(R.string.roxo)).toString()
                                    corCode = "MarkerRoxo"
                                    marcado = true
                                }
                                // Verse number and text are appended in selection order; arrIndex
                                // always equals the current list size. The position of each entry
                                // matches between the two lists.
                                b?.nomeCor!!.contentEquals("more") -> {
                                    // Collect the selected verses for the colour screen
                                    versiculoarrylist.add(arrIndex, mModelVerses!![j].versiculo)
                                    textoarrylist.add(arrIndex, mModelVerses!![j].texto)
                                    println("Tomas Entrei More 2")
                                    arrIndex++
                                    marcado = false
                                }
                                else -> {
                                    openVerse(b?.nomeCor.toString(), j)
                                    // Custom colours are matched by their hex code. Their name is
                                    // read under "namemarker_<code>" with the code itself as the
                                    // default, the same lookup used when the list is built.
                                    editString = settings!!.getString("namemarker_" + b?.nomeCor, b?.nomeCor).toString()
                                    corCode = "namemarker_" + b?.nomeCor
                                    marcado = true
                                }
                            }

                            // A button with selButton set clears the colour. The verse is first
                            // marked by the branch above, then reset to "transparent", and no
                            // snackbar is shown.
                            if (b!!.selButton) {
                                openVerse("transparent", j)
                                marcado = false
                            }
                        }

                        j++
                    } while (j < size)

                }

                // The colour screen gets the selection state and the collected verse lists. These
                // extras are added before the loop below resets verseStates to 0. With no verse
                // selected it still opens, with empty arrays.
                if (b?.nomeCor!!.contentEquals("more")) {
                    println("Tomas Entrei More 3")
                    val intent = Intent(this@NewPlanoTexto, CoresNew::class.java)
                    intent.putExtra("radif", verseStates)
                    intent.putExtra("livrod", codeString)
                    intent.putExtra("capd", selectedIndex)
                    intent.putExtra("versiculoArray", versiculoarrylist.toTypedArray())
                    intent.putExtra("textoArray", textoarrylist.toTypedArray())
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, bookName)
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, tabValue)
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, chapterIndex)
                    // getBookIndex returns requestCode, which is 0, so the colour screen is
                    // started with request code 0.
                    startActivityForResult(intent, getBookIndex())
                    println("Tomas Entrei More 4")
                    marcado = false
                }
                versesAdapter!!.notifyDataSetChanged()
                // Every state below vIndex is cleared after the colour is applied, so the next
                // click starts with no selection.
                val count = vIndex
                if (count > 0) {
                    var k = 0
                    do {
                        verseStates[k] = 0
                        k++
                    } while (k < count)
                }

                // Persisting, refreshing and dataChanged run after every click, including when
                // nothing was selected.
                persistState()

                refreshSelection()

                backupManager!!.dataChanged()
                if (marcado) {
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.snack), String.format(getString(
                            R.string.snackmarkertext), editString), Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                            .setAction(getString(R.string.eanotacoes_editar)) {
                                val builder = AlertDialog.Builder(this@NewPlanoTexto)
                                builder.setTitle(getString(R.string.editmarker))
                                val dialogView = layoutInflater.inflate(R.layout.coresnewdialog, null)
                                val categoryEditText = dialogView.findViewById<View>(R.id.categoryEditText) as EditText
                                builder.setView(dialogView)
                                categoryEditText.setText(editString)
                                builder.setPositiveButton(getString(R.string.save)) { dialog, _ ->
                                    val newCategory = categoryEditText.text
                                    var isValid = true
                                    // A blank or whitespace-only name is rejected and the dialog
                                    // closes with a snackbar. The existing name is kept.
                                    if (newCategory.isBlank()) {
                                        categoryEditText.error = getString(R.string.new_macador_color)
                                        isValid = false
                                    }
                                    if (isValid) {
                                        // Custom colours keep their names under "namemarker_<code>"
                                        if (corCode.contains("namemarker_")) {
                                            val cores = settings!!.getStringSet(
                                                    "coresCustom", HashSet())
                                            val coresCustomArray =
                                                    ArrayList(cores!!)
                                            for (y in coresCustomArray.indices) {
                                                if (corCode.contentEquals("namemarker_" + coresCustomArray[y])) {
                                                    editor!!
                                                            .putString("namemarker_" + coresCustomArray[y], newCategory.toString())
                                                }
                                            }
                                        } else {
                                            editor!!
                                                    .putString(corCode, newCategory.toString())
                                        }
                                        // commit writes synchronously before the dialog closes.
                                        editor!!.commit()
                                        dialog.dismiss()
                                    } else {
                                        Snackbar.make(findViewById<CoordinatorLayout>(R.id.snack), getString(R.string.new_macador_color), Snackbar.LENGTH_LONG).show()
                                        dialog.dismiss()
                                    }
                                }

                                builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                                    dialog.cancel()
                                }
                                builder.show()
                            }
                            .show()
                }
            } catch (e: Exception) {
                println("Tomas " + e.localizedMessage)
            }

        }

    }

}
