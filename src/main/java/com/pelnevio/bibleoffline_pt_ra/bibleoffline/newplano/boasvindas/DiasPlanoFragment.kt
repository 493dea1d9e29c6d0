/*
 * Shows the items of one day of a reading plan as a list and opens a matching screen when an item
 * is tapped. newInstance stores the plan code, the day and the plan length as arguments.
 * onCreateView reads them, together with the "Options" preferences and the device language, and
 * prepares the RecyclerView. onResume then calls carregarPlano, so rootView, preferences and
 * recyclerList must already be set when loading starts. carregarPlano reads the day's Firestore
 * document and turns each line with a known cod into a PlanoItem whose done state comes from
 * preferences. It then installs a DiasPlanoAdapter whose click handler starts one of four
 * activities, passing the plan position and the whole item list as extras.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.adapters.DiasPlanoAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoDia
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.PlanoItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Locale

/**
 * Holds the plan identity and the preference-derived state that carregarPlano reads when it builds
 * items; everything is filled in onCreateView before the first load.
 */
class DiasPlanoFragment : Fragment() {
    lateinit var rootView: View

    private var isFirstLoad: Boolean = false

    /**
     * Read from the "sort" preference; the value 1 makes onCreateView translate the book index
     * through livrosi.
     */
    private var sortOrder = 0
    private var mode = 0
    lateinit var livros: Array<String>
    lateinit var livrosAbreviados: Array<String>
    /**
     * Sized to livros in onCreateView and created with every slot null.
     */
    lateinit var livrosi: Array<Int?>
    lateinit var livrosOrdem: Array<Int?>
    private var selectedIndex = 0
    private var selectedOffset = 0

    /**
     * Flipped on every onResume; both branches call carregarPlano, so the flag only changes which
     * log line is written.
     */
    private var reloadToggle = true

    /**
     * Default plan code, replaced by the "cod_plano" argument when arguments are present.
     */
    private var codigoPlano = "icf_boasvindas_1"
    /**
     * Day number used in the Firestore path, in the done-flag keys and in the extras of the
     * launched screens.
     */
    var diaPlano = 0
        private set
    private var totalDiasPlano = 0
    /**
     * Language code passed to getTextoLocalizado; it is replaced by the default locale's language
     * in onCreateView, so "en" stays only if that lookup throws.
     */
    private var idioma = "en"

    /**
     * Rebuilt from scratch by each successful load; the click handler indexes it by the tapped
     * position.
     */
    var itemList: MutableList<PlanoItem>? = null
    private var codigoLivro: String? = null
    private var versaoBiblia: String? = null
    /**
     * The "Options" preferences file; the done flag of each item is read from it with the key
     * plan_day_position.
     */
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    var recyclerList: RecyclerView? = null
        private set
    private var nivPurchased = false

    // texto no idioma pedido, senão em "en", senão em "pt"; "Devocional" quando nada houver
    fun getTextoLocalizado(
        linha: HashMap<String, Any>?,
        lingua: String,
        tipo: String
    ): String {
        val padrao = "Devocional"
        // The field named by tipo is expected to be a map from language code to text. A missing
        // field gives null and falls through to the default, while a value that is not a HashMap
        // throws ClassCastException. Example: tipo "titulo", lingua "es" and a map holding only
        // "en" and "pt" returns the "en" text.
        val textos = linha?.get(tipo) as HashMap<*, *>?
        return when {
            // A non-String value stored under the language key throws ClassCastException here
            // instead of falling back.
            textos?.get(lingua) as String? != null -> textos?.get(lingua) as String? ?: padrao
            textos?.get("en") as String? != null -> textos?.get("en") as String? ?: padrao
            textos?.get("pt") as String? != null -> textos?.get("pt") as String? ?: padrao
            else -> padrao
        }
    }

    /**
     * Translates a zero-based line index into the matching PlanoDia getter, so indices 0 to 15
     * each read their own line; any other index, and a null alldias, falls to the else branch.
     */
    fun getLinhaByIndex(alldias: PlanoDia?, index: Int): HashMap<String, Any>? {
        return when (index) {
            0 -> alldias?.getLinha00()
            1 -> alldias?.getLinha01()
            2 -> alldias?.getLinha02()
            3 -> alldias?.getLinha03()
            4 -> alldias?.getLinha04()
            5 -> alldias?.getLinha05()
            6 -> alldias?.getLinha06()
            7 -> alldias?.getLinha07()
            8 -> alldias?.getLinha08()
            9 -> alldias?.getLinha09()
            10 -> alldias?.getLinha10()
            11 -> alldias?.getLinha11()
            12 -> alldias?.getLinha12()
            13 -> alldias?.getLinha13()
            14 -> alldias?.getLinha14()
            15 -> alldias?.getLinha15()
            else -> alldias?.getLinha00()
        }
    }

    /**
     * Loads one day asynchronously: the progress bar is shown now and hidden only at the end of
     * the success path, so a null snapshot, a thrown exception or a failed request leaves it
     * visible.
     */
    fun carregarPlano() {
        val db = FirebaseFirestore.getInstance()
        rootView.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val s = this

        // The path is planos/<plan code>/dias/<day>, with the day zero-padded to three digits: day
        // 7 reads "007", while 1234 stays "1234" because padStart never truncates.
        db.collection("planos")
            .document(codigoPlano)
            .collection("dias")
            .document(diaPlano.toString().padStart(3, '0'))
            .get()
            .addOnSuccessListener { documentSnapshot ->
                try {
                    if (documentSnapshot != null) {
                        Log.v("planno GET", "CHAMEI UMA " + s.diaPlano)
                        // loop para pegar as linhas do dia
                        s.itemList = ArrayList()
                        // The typed copy supplies the line maps through the getLinhaXX getters,
                        // while the raw map below only supplies the count.
                        val alldias = documentSnapshot.toObject(PlanoDia::class.java)

                        val alldiasMap = documentSnapshot.data
                        val linhasTotal = alldiasMap?.size ?: 0
                        var l = 0
                        // The guard is needed because a do-while body would otherwise run once
                        // even for an empty or missing data map.
                        if (linhasTotal > 0) {
                            // faz o looping procurando mapas de cada linha e preencherndo no array List
                            do {
                                // copia as linhas
                                val linha = getLinhaByIndex(alldias, l)
                                // The done-flag keys below take the item's position in the list (as
                                // the item screens mark it), not the line's index l in the document.
                                val position = itemList?.size ?: 0
                                // The cast to non-null String throws when the line or its "cod" is
                                // missing. The outer catch swallows that, so the whole day shows
                                // no adapter update and the progress bar stays visible.
                                val cod = linha?.get("cod") as String
                                // Only the cod values "texto", "versiculo", "video" and "imagem"
                                // produce a row. Any other value is skipped.
                                if (cod == "texto") {
                                    // A text row takes its title, body, button title and button
                                    // link from the localized fields "titulo", "texto",
                                    // "titulobtn" and "linkbtn".
                                    val singleItem = PlanoItem()
                                    singleItem.setName(
                                        s.getTextoLocalizado(
                                            linha,
                                            s.idioma,
                                            "titulo"
                                        )
                                    )
                                    // Example key: plan "icf_boasvindas_1", day 3 and position 2
                                    // give "icf_boasvindas_1_3_2"; a key that was never written
                                    // reads as false.
                                    singleItem.setCheckboxClick(
                                        s.preferences?.getBoolean(
                                            s.codigoPlano + '_' + s.diaPlano + '_' + position,
                                            false
                                        )
                                    )
                                    // The same key is kept on the item as its checkbox tag, so the
                                    // flag read here and the tag always agree.
                                    singleItem.setCheckboxTAG(s.codigoPlano + '_' + s.diaPlano + '_' + position)
                                    singleItem.setTag(s.codigoPlano)
                                    singleItem.setNamecod(cod)
                                    // Every row, of any type, carries the current day and the plan
                                    // length.
                                    singleItem.setImgprogress(s.diaPlano)
                                    singleItem.setTotalplano(s.totalDiasPlano)
                                    singleItem.setNota(
                                        s.getTextoLocalizado(
                                            linha,
                                            s.idioma,
                                            "texto"
                                        )
                                    )
                                    singleItem.setTitulobtn(
                                        s.getTextoLocalizado(
                                            linha,
                                            s.idioma,
                                            "titulobtn"
                                        )
                                    )
                                    singleItem.setLinkbtn(
                                        s.getTextoLocalizado(
                                            linha,
                                            s.idioma,
                                            "linkbtn"
                                        )
                                    )
                                    itemList?.add(singleItem)
                                }
                                if (cod == "versiculo") {
                                    val singleItem = PlanoItem()
                                    // All three fields must be present as strings, or the cast
                                    // throws into the outer catch.
                                    val versoL = linha?.get("livro") as String
                                    val versoC = linha?.get("cap") as String
                                    val versoV = linha?.get("ver") as String
                                    // The visible title uses the localized book name, picked by
                                    // the index ResourceUtils.getBookIndex gives for the book
                                    // code.
                                    var titulo =
                                        livros[ResourceUtils.getBookIndex(versoL)] + " " + versoC + ":" + versoV //titulo que deve aparecer
                                    // Example: livro "01O", cap "3" and ver "1-5" give the title
                                    // "<book name> 3:1-5" and the code "01O_3_1_5", since only the
                                    // first hyphen's replacement matters here.
                                    var conteudo =
                                        versoL + "_" + versoC + "_" + versoV.replace(
                                            "-",
                                            "_"
                                        ) //codigo que deve ser enviado para ativity
                                    // A verse value of "0" drops the verse part from both strings:
                                    // the title becomes "<book name> 3" and the code "01O_3".
                                    if (versoV == "0") {
                                        titulo = livros[ResourceUtils.getBookIndex(versoL)] + " " + versoC
                                        conteudo = versoL + "_" + versoC
                                    }
                                    singleItem.setName(titulo)
                                    singleItem.setCheckboxClick(
                                        s.preferences?.getBoolean(
                                            s.codigoPlano + '_' + s.diaPlano + '_' + position,
                                            false
                                        )
                                    )
                                    singleItem.setCheckboxTAG(s.codigoPlano + '_' + s.diaPlano + '_' + position)
                                    singleItem.setTag(s.codigoPlano)
                                    singleItem.setNamecod(cod)
                                    singleItem.setImgprogress(s.diaPlano)
                                    singleItem.setTotalplano(s.totalDiasPlano)
                                    // For verse rows the note holds the underscore-joined
                                    // reference code, not display text.
                                    singleItem.setNota(conteudo)
                                    itemList?.add(singleItem)
                                }
                                if (cod == "video") {
                                    val singleItem = PlanoItem()
                                    // The "video" field is localized the same way as titles, so
                                    // each language may point at a different video.
                                    val linhaVideo =
                                        s.getTextoLocalizado(linha, s.idioma, "video")
                                    singleItem.setName(
                                        s.getTextoLocalizado(
                                            linha,
                                            s.idioma,
                                            "titulo"
                                        )
                                    )
                                    singleItem.setCheckboxClick(
                                        s.preferences?.getBoolean(
                                            s.codigoPlano + '_' + s.diaPlano + '_' + position,
                                            false
                                        )
                                    )
                                    singleItem.setCheckboxTAG(s.codigoPlano + '_' + s.diaPlano + '_' + position)
                                    singleItem.setTag(s.codigoPlano)
                                    singleItem.setNamecod(cod)
                                    singleItem.setImgprogress(s.diaPlano)
                                    singleItem.setTotalplano(s.totalDiasPlano)
                                    singleItem.setNota(linhaVideo)
                                    itemList?.add(singleItem)
                                }
                                if (cod == "imagem") {
                                    val singleItem = PlanoItem()
                                    val linhaImagem =
                                        s.getTextoLocalizado(linha, s.idioma, "link")
                                    singleItem.setName(
                                        s.getTextoLocalizado(
                                            linha,
                                            s.idioma,
                                            "titulo"
                                        )
                                    )
                                    singleItem.setCheckboxClick(
                                        s.preferences?.getBoolean(
                                            s.codigoPlano + '_' + s.diaPlano + '_' + position,
                                            false
                                        )
                                    )
                                    singleItem.setCheckboxTAG(s.codigoPlano + '_' + s.diaPlano + '_' + position)
                                    singleItem.setTag(s.codigoPlano)
                                    singleItem.setNamecod(cod)
                                    singleItem.setImgprogress(s.diaPlano)
                                    singleItem.setTotalplano(s.totalDiasPlano)
                                    singleItem.setNota(linhaImagem)
                                    itemList?.add(singleItem)
                                }
                                // l is the document line index; it advances even for skipped
                                // lines, while position only grows when a row is added.
                                l++
                            } while (l < linhasTotal)
                        }

                        // then setup the adapter
                        val list = s.recyclerList
                        // If onCreateView failed to find the list, the items are built but never
                        // shown.
                        if (list != null) {
                            // The adapter receives a copy; the click handler still reads the live
                            // itemList by position, which matches the copy within one load.
                            val currentList: MutableList<PlanoItem> = itemList?.toMutableList() ?: mutableListOf(PlanoItem())
                            // requireContext throws when the fragment is no longer attached as the
                            // callback arrives; the outer catch absorbs that.
                            val ctx = s.requireContext()

                            // Called by the adapter with the tapped item and its position; only
                            // the position is used to pick the type and the extras.
                            val clickHandler = object : Function2<PlanoItem?, Int, Unit> {
                                override fun invoke(p1: PlanoItem?, p2: Int) {
                                    Log.e("MyActivity", "Clicked on item  " + p1?.getCheckboxTAG()
                                            + " at position " + p2)

                                    // A null item or a null code yields "vazio", which keeps the
                                    // default text screen.
                                    val tipo = itemList?.get(p2)?.getNamecod() ?: "vazio"
                                    // The default screen also serves "texto" and any other code,
                                    // so the later checks only replace it for the three other
                                    // types.
                                    var myIntent = Intent(s.activity, DevPlanoTextoActivity::class.java)

                                    //activity default texto
                                    if (tipo == "texto") {
                                        myIntent = Intent(s.activity, DevPlanoTextoActivity::class.java)
                                    }

                                    //activity total diferente de texto
                                    if (tipo == "versiculo") {
                                        myIntent = Intent(s.activity, NewPlanoTexto::class.java)
                                    }
                                    if (tipo == "video") {
                                        myIntent = Intent(s.activity, VideoPlanoActivity::class.java)
                                    }
                                    if (tipo == "imagem") {
                                        myIntent = Intent(s.activity, ImagemPlanoActivity::class.java)
                                    }
                                    myIntent.putExtra(
                                        ReflexaoTextoActivityAnimation.EXTRA_PLANO,
                                        s.codigoPlano
                                    )
                                    myIntent.putExtra(
                                        ReflexaoTextoActivityAnimation.EXTRA_TAB,
                                        s.diaPlano
                                    )
                                    // The tapped position is passed so the opened screen knows
                                    // which entry of EXTRA_MODEL was chosen.
                                    myIntent.putExtra(
                                        ReflexaoTextoActivityAnimation.EXTRA_TAB_VER,
                                        p2
                                    )
                                    myIntent.putExtra(
                                        ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL,
                                        s.totalDiasPlano
                                    )
                                    // itemList is always created as an ArrayList by the load, so
                                    // this cast holds; putParcelableArrayListExtra requires
                                    // PlanoItem to be Parcelable.
                                    myIntent.putParcelableArrayListExtra(
                                        ReflexaoTextoActivityAnimation.EXTRA_MODEL,
                                        ArrayList(itemList as ArrayList<PlanoItem>)
                                    )
                                    // Suppresses the transition animation when the item screen
                                    // opens.
                                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                    s.startActivity(myIntent)
                                }
                            }

                            // Each load installs a new adapter, replacing the previous one
                            // together with its items.
                            list.setAdapter(DiasPlanoAdapter(currentList, ctx, clickHandler))
                        }
                        s.rootView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    } else {
                        Log.d("planno", "No such document")
                    }
                } catch (e: Exception) {
                    // fail silently
                }
            }
            .addOnFailureListener { exception ->
                Log.w("planno", "Error getting documents.", exception)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // tell the fragment we want to use the "action bar"!
        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_dias_list_boasnovas, container, false)

        // BackupManager, the preferences and their editor are created here, before onResume
        // triggers the first load.
        backupManager = BackupManager(activity)
        preferences = activity?.getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()
        // The saved book code, "01O" when none is stored, is used only for the scroll location
        // computed below.
        codigoLivro = preferences?.getString("livro", "01O")
        versaoBiblia = preferences?.getString("versaob", getString(R.string.versaob))
        // Book names for the chosen Bible version; verse rows index this array to build their
        // titles.
        livros = ResourceUtils.langlivros(versaoBiblia, activity)
        livrosi = arrayOfNulls(livros.size)
        livrosOrdem = arrayOfNulls(livros.size)
        // sortOrder, mode and nivPurchased are read with 0 or false as their defaults.
        sortOrder = preferences?.getInt("sort", 0) ?: 0
        mode = preferences?.getInt("modo", 0) ?: 0
        nivPurchased = preferences?.getBoolean("compra_niv", false) ?: false

        selectedIndex = 0
        selectedOffset = 0
        try {
            // The device language, for example "pt", becomes the first choice in
            // getTextoLocalizado.
            idioma = Locale.getDefault().language
        } catch (e: Exception) {
            // fail silently
        }
        isFirstLoad = false
        preferences?.getInt("tabcapo", 0)
        // Portuguese versions get the Portuguese abbreviation array; every other version gets the
        // English one.
        livrosAbreviados = if (ResourceUtils.checkLingua(versaoBiblia, "pt")) {
            //Biblia em português
            resources.getStringArray(R.array.ablivros_pt)
        } else {
            //Restante da biblia
            resources.getStringArray(R.array.ablivros_en)
        }

        // Without arguments the defaults stay: "icf_boasvindas_1", day 0 and total 0.
        if (arguments != null) {
            codigoPlano = arguments?.getString("cod_plano") ?: "icf_boasvindas_1"
            // getInt returns 0 for a missing key, so the elvis default only applies when arguments
            // turn null.
            diaPlano = arguments?.getInt("dia_plano") ?: 0
            totalDiasPlano = arguments?.getInt("totaldiasplano") ?: 0
        }

        Log.v("planno GET 2", "CHAMEI UMA " + diaPlano)

        try {
            Log.v("Plano: ", "${arguments?.getString("cod_plano")} ${diaPlano}")
            // recyclerList must be set here, because carregarPlano skips the adapter when it is
            // null.
            recyclerList = rootView.findViewById<RecyclerView>(R.id.myList)
            // Use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            (recyclerList as RecyclerView).setHasFixedSize(true)
            // PlanoItemAnimator makes item updates reuse the existing ViewHolder.
            val itemAnimator = PlanoItemAnimator()
            recyclerList?.setItemAnimator(itemAnimator)
            // Use a linear layout manager
            val mLayoutManager = LinearLayoutManager(activity)
            mLayoutManager.setOrientation(RecyclerView.VERTICAL)
            var location = ResourceUtils.getBookIndex(codigoLivro)

            /** se for ordem por rotinas traduz o indice pra ordem de rotinas  */
            if (sortOrder == 1) {
                location = livrosi.indexOf(location)
            }

            /** define a posicao do scroll no inicio da lista  */
            mLayoutManager.scrollToPositionWithOffset(0, 0)
            (recyclerList as RecyclerView).setLayoutManager(mLayoutManager)
        } catch (e: java.lang.Exception) {
            // On failure the stack trace is printed and the view is still returned, possibly with
            // no list set up.
            e.printStackTrace()
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * The day is reloaded on every resume, so coming back from an item screen re-reads the done
     * flags from preferences.
     */
    override fun onResume() {
        super.onResume()

        if (reloadToggle) {
            Log.v("Push", "Entrei aqui 1")
            reloadToggle = false
            carregarPlano()
        } else {
            Log.v("Push", "Entrei aqui 2")
            reloadToggle = true
            carregarPlano()
        }
    }

    companion object {
        /**
         * The argument keys written here are the same keys onCreateView reads back.
         */
        fun newInstance(cod: String?, dia: Int, total: Int): DiasPlanoFragment {
            val f = DiasPlanoFragment()
            val args = Bundle()
            args.putString("cod_plano", cod)
            args.putInt("dia_plano", dia)
            args.putInt("totaldiasplano", total)
            f.arguments = args
            return f
        }
    }
}
