/*
 * Shows one lesson page as a vertical list, choosing which Firebase Realtime Database node to read
 * from the page type and role passed in its arguments. onCreate reads the arguments and the
 * private "Options" preferences (display mode, Bible version, book names), and it must run before
 * onCreateView because the loaders use those values. onCreateView picks a language code from the
 * device locale, resolves the collection name through ResourceUtils.checkLinguaGEP and starts one
 * of four loaders. Each loader attaches a value listener under "gep", flattens the snapshot into
 * LessonItem rows in the shared items list, installs a new NoteAdapter and hides the progress bar.
 * The listeners stay attached, so each later server change clears and rebuilds items.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.LessonItem

import java.util.Locale


// This fragment shows a question.
class QuestionFragment : Fragment() {
    /**
     * Display mode from the "modo" preference, default 0; copied into the cor of argument rows,
     * with 0 used while it is still null.
     */
    private var mode: Int? = null

    /**
     * Section number from ARG_PARAM1; Bundle.getInt gives 0 when the key is absent.
     */
    private var sectionId: Int? = null

    /**
     * Lesson node key under the collection; every loader dereferences it with !!, so newInstance
     * must receive a real value.
     */
    private var aulaKey: String? = null

    /**
     * Page type that selects the loader: a "pergunta" prefix for Professor, an "item" prefix for
     * other roles, or exactly "objetivo", "conclusao", "instrucao" or "introducao". For the two
     * prefixed kinds it is also the child key under "perguntas".
     */
    private var tipo: String? = null

    /**
     * Only the exact string "Professor" selects the "aulas" collection; any other value, null
     * included, selects "alunos".
     */
    private var role: String? = null


    /**
     * Private "Options" preferences of the host activity; null only if onCreate runs with no
     * activity.
     */
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Falls back to the R.string.versaob resource when unset; drives both the book-name table and
     * the collection name.
     */
    private var bibleVersion: String? = null

    /**
     * Read from "compra_noads", false when the preference was never written.
     */
    private var compraNoAds: Boolean? = null

    /**
     * Localized book names for bibleVersion, indexed through ResourceUtils.getBookIndex to build
     * verse references.
     */
    private var bookNames: Array<String>? = null


    /**
     * Starts as "aulas" but is overwritten in onCreateView before any loader runs.
     */
    private var databaseCollection: String = "aulas"

    /**
     * Stays "en" unless the device language starts with pt, es or fr.
     */
    private var language: String = "en"


    /**
     * Host activity when it implements Callbacks; cleared in onDetach so the fragment keeps no
     * reference to a detached host.
     */
    private var callbacks: Callbacks? = null

    /**
     * Declares no methods, so a host implementing it only gets stored in callbacks.
     */
    interface Callbacks {
    }


    /**
     * Arguments are read first, then preferences; bookNames depends on bibleVersion being loaded
     * just before it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            sectionId = it.getInt(ARG_PARAM1)
            aulaKey = it.getString(ARG_PARAM2)
            tipo = it.getString(ARG_PARAM3)
            role = it.getString(ARG_PARAM4)


        }
        backupManager = BackupManager(activity)
        preferences = activity?.getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()

        compraNoAds = preferences?.getBoolean("compra_noads", false)

        mode = preferences?.getInt("modo", 0)
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))
        // Must follow the bibleVersion read above, or the book names would be looked up for a null
        // version.
        bookNames = ResourceUtils.langlivros(bibleVersion, activity)

    }




    // This event fires 1st, before creation of fragment or any views
    // The onAttach method is called when the Fragment instance is associated with an Activity.
    // This does not mean the Activity is fully initialized.
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement Callbacks simply leaves callbacks null; no error is
        // raised.
        if (context is Callbacks) {
            callbacks = context
        }
    }



    /**
     * Returns the view at once; rows appear later, when the database listener delivers data.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_perguntas, container, false)
        val rvQuotes = view?.findViewById<RecyclerView>(R.id.fLectio)


        // The list's own size does not depend on its contents, so adapter changes do not force a
        // re-measure of the RecyclerView.
        rvQuotes?.setHasFixedSize(true)

        // A GridLayoutManager with span count 1 behaves as a single-column list; it subclasses
        // LinearLayoutManager, so the declared type fits.
        var layDescription: LinearLayoutManager = GridLayoutManager(activity, 1)
        layDescription.orientation = RecyclerView.VERTICAL
        // Looks up the same fLectio RecyclerView as rvQuotes.
        view?.findViewById<RecyclerView>(R.id.fLectio)?.layoutManager = layDescription


        var progressView = view?.findViewById<ProgressBar>(R.id.progress)
        // Stays visible until the first onDataChange or onCancelled of the chosen loader hides it.
        progressView?.visibility = View.VISIBLE


        val logging = "Entrei aqui 111 1 " + role + " " + tipo
        // print writes to standard output, not to Logcat.
        print(logging)
        try {
            // Gives only the language part of the locale, e.g. fr_CA yields "fr", so language
            // becomes "fr"; de_DE matches nothing and leaves "en".
            val cs: String = Locale.getDefault().getLanguage()
            if ( cs != null ) {
                if (cs.startsWith("pt")) {
                    language = "pt"
                } else if (cs.startsWith("es")) {
                    language = "es"
                } else if (cs.startsWith("fr")) {
                    language = "fr"
                }
            }
        } catch ( e : Exception) {
        }

        val logging2 = "Entrei aqui 111 1 " + language + " " + bibleVersion
        print(logging2)

        // Example: role "Professor" with tipo "pergunta3" reads from the checked "aulas"
        // collection; role "Aluno" with tipo "item2" reads from the checked "alunos" collection.
        if ( role == "Professor") {
            databaseCollection = "aulas"
            databaseCollection = ResourceUtils.checkLinguaGEP(bibleVersion, language, databaseCollection)
            // tipo must be non-null here; with no ARG_PARAM3, !! throws NullPointerException.
            if (tipo!!.startsWith("pergunta")) {
                loadQuestion(tipo!!)
            }
        } else {
            databaseCollection = "alunos"
            databaseCollection = ResourceUtils.checkLinguaGEP(bibleVersion, language, databaseCollection)
            // A student tipo without the "item" prefix loads nothing here and falls through to the
            // section checks below.
            if (tipo!!.startsWith("item")) {
                var logging = "Entrei aqui 111"
                print(logging)
                loadStudentAnswer(tipo!!)

            }

        }
        // These checks run for both roles, reading from whichever collection the role chose; a
        // prefixed tipo never matches them.
        if (tipo =="objetivo" || tipo =="conclusao" || tipo =="instrucao" ) {
            loadTextSection(tipo!!)
        }

        if (tipo =="introducao") {
            loadIntroduction(tipo!!)
        }

        // The listeners capture this fragment, so later callbacks look up views through the
        // fragment's current view, which is null once it is destroyed.
        return view
    }


    /**
     * Pairs with onAttach: the host reference is held only while attached.
     */
    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }


    /**
     * Returns the live list itself; its contents are cleared and refilled on every onDataChange.
     */
    fun getItems():ArrayList<LessonItem> {
        return items
    }





    // Loads a Question Page.
    private fun loadQuestion(pageKey: String) {

        // getReference("") points at the database root, so keepSynced(true) asks the client to
        // keep the whole database cached and synced.
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
        val rootRef = database.getReference("")
        rootRef.keepSynced(true)


        var logging = "111 - " + databaseCollection + " - " + aulaKey + " - perguntas - " + pageKey + " "
        print(logging)
        // Reads gep/<collection>/<aulaKey>/perguntas/<pageKey> in key order; the listener fires
        // once with current data and again on every change.
        rootRef.child("gep").child(databaseCollection).child(aulaKey!!).child("perguntas").child(pageKey).orderByKey()
            .addValueEventListener(object: ValueEventListener
        {

            // On failure only the spinner is hidden; the list keeps whatever rows it had.
            override fun onCancelled(databaseError: DatabaseError) {
                var progressView = view?.findViewById<ProgressBar>(R.id.progress)
                progressView?.visibility = View.GONE


            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Clearing first makes a repeated callback rebuild the page instead of appending
                // duplicates.
                items.clear()


                // Maps the node onto LessonItem; a missing node gives null and leaves the page
                // empty apart from the adapter reset.
                val currentPage = dataSnapshot.getValue(LessonItem::class.java)
                // The question row is always followed by an "anotacoes" row carrying the page and
                // lesson keys.
                if (currentPage?.pergunta != null) {
                    val item2 = LessonItem()
                    item2.script = currentPage?.pergunta!!["script"]
                    item2.tipo = "pergunta"
                    items.add(item2)
                    val item = LessonItem()
                    item.tipo = "anotacoes"
                    item.perguntaAluno = pageKey
                    item.aulakey = aulaKey
                    items.add(item)
                }

                if (currentPage?.argumentos != null) {
                    // toSortedMap orders keys as strings, so "a10" comes before "a2"; each key
                    // becomes the tipo of its script row.
                    for (argument in currentPage!!.argumentos!!.toSortedMap().entries) {
                        // Each argument value must be a map; any other value makes this cast throw
                        // ClassCastException.
                        val argumentDetails: Map<String,Any> = argument.value as Map<String,Any>

                        if ( (argumentDetails["script"] != null)) {
                            val item = LessonItem()
                            val argumentScript: String
                            argumentScript = argumentDetails["script"] as String
                            item.script = argumentScript
                            item.tipo = argument.key
                            item.cor = mode ?: 0
                            items.add(item)
                        }
                        // "verisculos" is the child name as stored; each verse becomes a
                        // "versiculo" row.
                        if ( (argumentDetails["verisculos"] != null)) {
                            val verses: Map<String,Any> = argumentDetails["verisculos"] as Map<String,Any>
                            for (verse in verses.toSortedMap().entries) {
                                val versDetails: Map<String, Any> = verse.value as Map<String, Any>
                                val item = LessonItem()
                                item.cap = versDetails["cap"] as String?
                                item.livro = versDetails["livro"] as String?
                                item.ver = versDetails["ver"] as String?
                                item.tipo = "versiculo"
                                // If bookNames is null, bookName is null and the reference prints
                                // as "null 1:3".
                                val bookName = bookNames?.get(ResourceUtils.getBookIndex(item.livro))

                                // Example: bookName "Genesis", cap "1", ver "3" gives "Genesis
                                // 1:3".
                                item.script = String.format("%s %s:%s",bookName,item.cap,item.ver)
                                items.add(item)
                            }

                        }
                        // Empty "adicional" strings are skipped here.
                        if ( (argumentDetails["adicional"] != null) && (argumentDetails["adicional"] != "")) {
                            val item = LessonItem()
                            val argumentScript: String
                            argumentScript = argumentDetails["adicional"] as String
                            item.script = argumentScript
                            item.tipo = "adicional"

                            items.add(item)
                        }
                    }

                }

                // The answer row is added after all argument rows, so it always ends the list.
                if (currentPage?.resposta != null) {
                    val item2 = LessonItem()
                    item2.script = currentPage?.resposta!!["script"]
                    item2.tipo = "resposta"
                    items.add(item2)
                }



                // A new adapter replaces the old one on each change; the click handler only logs
                // the row type and position.
                view?.findViewById<RecyclerView>(R.id.fLectio)?.adapter =
                    NoteAdapter(
                        items,
                        activity,
                        { itemDto, position ->
                            Log.e(
                                "MyActivity",
                                "Clicked on item ${itemDto.tipo} at position $position"
                            )
                        })
                var progressView = view?.findViewById<ProgressBar>(R.id.progress)
                progressView?.visibility = View.GONE

            }


        })

    }

    // Loads a Task Page.
    private fun loadStudentAnswer(pageKey: String) {

        // Same node as loadQuestion but without orderByKey; the verses are sorted in code instead.
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
        val rootRef = database.getReference("")
        rootRef.keepSynced(true)

        var logging2 = databaseCollection + " - " + aulaKey + " - perguntas - " + pageKey + " "
        print(logging2)

        rootRef.child("gep").child(databaseCollection).child(aulaKey!!).child("perguntas").child(pageKey).addValueEventListener(object: ValueEventListener
            {

                override fun onCancelled(databaseError: DatabaseError) {
                    var progressView = view?.findViewById<ProgressBar>(R.id.progress)
                    progressView?.visibility = View.GONE


                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    items.clear()


                    val currentPage = dataSnapshot.getValue(LessonItem::class.java)
                    // The student-question row carries the signed-in user's uid (null when nobody
                    // is signed in) and uses pageKey as respostakey.
                    if (currentPage?.perguntaAluno != null) {
                        val item2 = LessonItem()
                        item2.perguntaAluno = currentPage?.perguntaAluno

                        item2.tipo = "perguntaAluno"

                        item2.alunokey = FirebaseAuth.getInstance().currentUser?.uid
                        item2.respostakey = pageKey
                        item2.aulakey = aulaKey
                        items.add(item2)

                    }

                    currentPage?.comentario

                    if (currentPage?.verisculos != null) {
                        // Verse keys are sorted as strings before their rows are built, as in
                        // loadQuestion.
                        for (verse in currentPage!!.verisculos!!.toSortedMap().entries) {
                                val versDetails: Map<String, Any> = verse.value as Map<String, Any>
                                val item5 = LessonItem()
                                item5.cap = versDetails["cap"] as String?
                                item5.livro = versDetails["livro"] as String?
                                item5.ver = versDetails["ver"] as String?
                                item5.tipo = "versiculo"
                                val bookName = bookNames?.get(ResourceUtils.getBookIndex(item5.livro))
                                // Same reference format as loadQuestion, e.g. "Genesis 1:3".
                                item5.script = String.format("%s %s:%s",bookName,item5.cap,item5.ver)
                                items.add(item5)

                        }
                    }


                    view?.findViewById<RecyclerView>(R.id.fLectio)?.adapter = NoteAdapter(
                        items,
                        activity,
                        { itemDto, position ->
                            Log.e(
                                "MyActivity",
                                "Clicked on item ${itemDto.tipo} at position $position"
                            )
                        })
                    var progressView = view?.findViewById<ProgressBar>(R.id.progress)
                    progressView?.visibility = View.GONE

                }


            })

    }


    private fun loadTextSection(pageKey: String) {

        // Reads the whole lesson node rather than a child, so any change anywhere in the lesson
        // refires this listener.
        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
        val rootRef = database.getReference("")
        rootRef.keepSynced(true)

        rootRef.child("gep").child(databaseCollection).child(aulaKey!!).addValueEventListener(object: ValueEventListener
            {

                override fun onCancelled(databaseError: DatabaseError) {
                    var progressView = view?.findViewById<ProgressBar>(R.id.progress)
                    progressView?.visibility = View.GONE


                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    items.clear()


                    val currentPage = dataSnapshot.getValue(LessonItem::class.java)


                    // The whole lesson object becomes a single row whose tipo is the requested
                    // section, e.g. "conclusao".
                    currentPage?.tipo = pageKey
                    // A missing or deleted lesson node gives null: the page stays empty.
                    currentPage?.let { items.add(it) }
                    // A "video" row is added only for "objetivo" with a non-empty imagem; an empty
                    // string adds nothing.
                    if (pageKey == "objetivo" && currentPage?.imagem !=null) {

                        if (currentPage?.imagem!!.length > 0) {
                            val item4 = LessonItem()
                            item4.imagem = currentPage?.imagem
                            item4.tipo = "video"
                            items.add(item4)
                        }
                    }

                    view?.findViewById<RecyclerView>(R.id.fLectio)?.adapter = NoteAdapter(
                        items,
                        activity,
                        { itemDto, position ->
                            Log.e(
                                "MyActivity",
                                "Clicked on item ${itemDto.tipo} at position $position"
                            )
                        })
                    var progressView = view?.findViewById<ProgressBar>(R.id.progress)
                    progressView?.visibility = View.GONE

                    // Signals a full refresh on the adapter that was just installed.
                    view?.findViewById<RecyclerView>(R.id.fLectio)?.adapter?.notifyDataSetChanged()

                }


            })

    }







    // Loads a Description Section.
    private fun loadIntroduction(pageKey: String) {

        var logging = pageKey
        print(logging)

        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
        val rootRef = database.getReference("")
        rootRef.keepSynced(true)

        // Reads gep/<collection>/<aulaKey>/introducao.
        rootRef.child("gep").child(databaseCollection).child(aulaKey!!).child("introducao").addValueEventListener(object: ValueEventListener
            {

                override fun onCancelled(databaseError: DatabaseError) {
                    var progressView = view?.findViewById<ProgressBar>(R.id.progress)
                    progressView?.visibility = View.GONE


                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    items.clear()


                    val currentPage = dataSnapshot.getValue(LessonItem::class.java)

                    if (currentPage?.pergunta != null) {
                        val item2 = LessonItem()
                        item2.script = currentPage?.pergunta!!["script"]
                        item2.tipo = "pergunta"
                        items.add(item2)
                    }


                    // "aurgumentos" is the field name as spelled; unlike loadQuestion the entries
                    // are not sorted, so rows follow the map's own iteration order.
                    if (currentPage?.aurgumentos != null) {
                        Log.v("inbox", currentPage.aurgumentos.toString())

                        for (argument in currentPage!!.aurgumentos!!.entries) {
                            val argumentDetails: Map<String,Any> = argument.value as Map<String,Any>


                            if ( (argumentDetails["script"] != null)) {
                                val item = LessonItem()
                                val argumentScript: String
                                argumentScript = argumentDetails["script"] as String
                                item.script = argumentScript
                                item.tipo = argument.key
                                item.cor = mode ?: 0
                                items.add(item)
                            }

                            // Unlike loadQuestion, an empty "adicional" string still adds a row
                            // here.
                            if ( (argumentDetails["adicional"] != null)) {
                                val item = LessonItem()
                                val argumentScript: String
                                argumentScript = argumentDetails["adicional"] as String
                                item.script = argumentScript
                                item.tipo = "adicional"

                                items.add(item)
                            }
                        }

                    }


                    // Installed even when no rows were added, which leaves an empty list with the
                    // spinner hidden.
                    view?.findViewById<RecyclerView>(R.id.fLectio)?.adapter = NoteAdapter(
                        items,
                        activity,
                        { itemDto, position ->
                            Log.e(
                                "MyActivity",
                                "Clicked on item ${itemDto.tipo} at position $position"
                            )
                        })
                    var progressView = view?.findViewById<ProgressBar>(R.id.progress)
                    progressView?.visibility = View.GONE

                }


            })

    }






    /**
     * newInstance is the way to build this fragment so onCreate finds all four arguments.
     */
    companion object factory {
        // the fragment initialization parameters
        private const val ARG_PARAM1 = "param1";
        private const val ARG_PARAM2 = "param2";
        private const val ARG_PARAM3 = "param3";
        private const val ARG_PARAM4 = "param4";
        /**
         * Exposes a factory method to create new instances of
         * this fragment using the provided parameters.
         * @return A new instance of fragment QuestionFragement.
         */
        fun newInstance(param1: Int, param2: String, param3: String, param4: String) =
            QuestionFragment().apply {
                // Arguments are stored in the fragment's bundle, which the framework restores on
                // recreation, so onCreate can read them again.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                    putString(ARG_PARAM3, param3)
                    putString(ARG_PARAM4, param4)
                }
            }
    }


    /**
     * Initialized at construction, before any lifecycle call; shared by all four loaders and
     * returned by getItems.
     */
    private val items = ArrayList<LessonItem>()


}
