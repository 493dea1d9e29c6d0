package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.app.backup.BackupManager
import android.database.Cursor
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import core.bible.app.data.model.VerseItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONArray

class MainNewFragment : Fragment() {
    public lateinit var bookNames : Array<String>
    public lateinit var chapterCounts: Array<Int>
    private var bookAbbrev: String? = null
    private val handler = Handler()
    private var isBookmarked: Boolean = false
    private var chapter: Int = 1
    private var  verseCount  : Int = 0
    private var  adsDisabled : Boolean = false
    /**
     * While this is null, saveReadingPositionAndGoBack returns before writing any position.
     */
    private var  savedChapter : Int? = null
    private var verses : List<VerseItem>? = null
    private lateinit var mainView: View
    private var backupManager: BackupManager? = null
    private var chapterNumber2: Int? = null
    private var bookIndex2: Int? = null
    private var cursor: Cursor? = null
    private var firstCursor: Cursor? = null
    private var dataVersion: Int? = null

    private var dataSource: Int? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var notesText: TextView
    private lateinit var notesScroll: ScrollView
    private var isActive: Boolean? = null
    private var chance: Int = 0
    private var adLoaded: Boolean = false
    private val clickListener: View.OnClickListener
    /**
     * "acf" is the version used until another id is assigned.
     */
    private var versionId: String? = "acf"
    private var audioReady: Boolean = false


    private fun copyPassageText() {
        try {
            val myshareresult: String = notesText.text.toString()
            // With no attached activity the cast throws, and the catch below ends the copy
            // silently.
            val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val bibliaNome = getString(R.string.apo_biblia_menu)
            val livNum = chapter
            val livNome = getBooks()[ResourceUtils.getBookIndex(bookAbbrev)]
            val clip = ClipData.newPlainText(
                getString(R.string.apo_biblia_menu),
                "Explicação da passagem $livNome $livNum:${myshareresult.replace("💬", "")} - $bibliaNome"
            )
            clipboard.setPrimaryClip(clip)
            val textmssg: String = getString(R.string.copiarm)
            val copyshort =
                Snackbar.make(mainView.findViewById<CoordinatorLayout>(R.id.coordinator), textmssg, Snackbar.LENGTH_LONG)
            copyshort.show()
            hideContent()
            refreshVerses()
        } catch (e: Exception) {
        }
    }


    private fun prepareNotesText(annotationSearch: Boolean = false) {
        var versiculo : Int
        var versiculos :String
        var numerosVersiculos = ""
        versiculos =""
        dataSource = 0

        if(verseCount>0){
            versiculo =1
            var noteindex = 0
            var a=verseCount
            for (x in 0..a-1) {
                // A value of 1 in getRadif() marks a selected verse. Only those verses are added
                // to the shared text, with their HTML stripped.
                if(getRadif()[x] ==1){
                    versiculos = "$versiculos ${Html.fromHtml(verses!![x].noti).toString().trim()}"
                    if(versiculos.contentEquals("") ){
                        numerosVersiculos = "$versiculo"
                    }else{
                        numerosVersiculos = "$numerosVersiculos;$versiculo"
                    }


                    if(versionId!!.contentEquals("niv")){

                        if(getNoteCounts()[x]!!>0){   // Exclui os {nomes} na frente de cada verso de algumas versões

                            // For "niv", the text inside {…} is removed, then the empty braces,
                            // then the double space this leaves.
                            val regex = "(?<=\\{).*?(?=\\})".toRegex()
                            val versiculosfiltrado = versiculos.replace(regex, "")
                            val prefixosair = "\\{\\}".toRegex()

                            versiculos = prefixosair.replace(versiculosfiltrado, "")
                            versiculos = versiculos.replace("  ", " ")
                        }


                    }


                    // dataSource keeps the index of the first selected verse, so the share screen
                    // opens there. It stays 0 when nothing is selected.
                    if(noteindex==0){  //pega o inidice do primeira versiculo com texto na tela para abrir na tela compartilhada
                        dataSource =x
                        noteindex = 1
                    }
                }
                // versiculo is the 1-based counterpart of x and reaches a on the final pass.
                if (versiculo ==a) {
                    break
                }
                versiculo = versiculo + 1

            }
        }



        var mynameis : String = getString(R.string.app_name)
        // The "kja" and "apostolica" versions replace the app name that is appended to the shared
        // text.
        if(versionId!!.contentEquals("kja")) mynameis = "Bíblia KJA Offline"
        if(versionId!!.contentEquals("apostolica")) mynameis = getString(R.string.apo_biblia_menu)

        val nomelivro = getBooks()[ResourceUtils.getBookIndex(bookAbbrev)]
        val myversiculonumero: String = versiculos
        // The first string has no app name, and the second one (myshareresult2) adds " - <name>".
        // Both drop the marker character.
        val myshareresult = "$nomelivro $chapter:${myversiculonumero.replace("\uD83D\uDCAC", "")}"

        val myshareresult2 = "$nomelivro $chapter:${myversiculonumero.replace("\uD83D\uDCAC", "")} - $mynameis"


        hideContent()
        requireActivity().invalidateOptionsMenu()
        showShareDialog(myshareresult2, bookAbbrev, chapter, dataSource!!, numerosVersiculos, myshareresult, annotationSearch)

    }


    private fun showNotesPanel(index:Int){

        if (this.getCoresLayout().visibility ==View.GONE) {
            this.getCoresLayout().visibility = View.VISIBLE
            // The notes scroll is shown only for "apostolica" and only when this verse has a note.
            // This runs only when the panel was hidden before.
            if(versionId!!.contentEquals("apostolica") && this.getBookList()[index]!=null){
                notesScroll.visibility  = View.VISIBLE
            }

        }
        // Hidden FABs are also made unclickable so they cannot catch taps under the panel.
        if (this.getFabVol().visibility == View.VISIBLE) {
            this.getFabVol().hide()
            this.getFabVol().isClickable = false
        }

        if (this.getFabAva().visibility == View.VISIBLE) {
            this.getFabAva().hide()
            this.getFabAva().isClickable = false
        }

        updateFabVisibility(false)
    }


    private fun saveReadingPositionAndGoBack() {
        // Atualiza o livro e capítulo no SharedPreferences
        prefsEditor!!.putInt("ver", 1)
        dataVersion = 1

        // The "ver" value is only written by a later commit, so this early return leaves it
        // pending in the editor.
        if(savedChapter==null) return

        if (chapter == 1) {  // Se o capitulo for o primeiro
            // On chapter 1 this moves to the previous book at savedChapter. From the first book it
            // wraps to "66N" chapter 22.
            if (bookIndex2 != 0) { // Se não for o primeiro livro volta para o livro anterior
                prefsEditor!!.putString("livro", ResourceUtils.getBookCode(bookIndex2!!-1))
                prefsEditor!!.putInt("cap", savedChapter!!)
                prefsEditor!!.commit() // Salva as alterações no SharedPreferences
            }else{  // Se for o primeiro livro volta para o capítulo 22 do livro 66N
                prefsEditor!!.putInt("cap", 22)
                prefsEditor!!.putString("livro", "66N")
                prefsEditor!!.commit() // Salva as alterações no SharedPreferences
            }
        } else {
            // Otherwise it stays in the same book, one chapter back.
            prefsEditor!!.putInt("cap", chapter-1)
            prefsEditor!!.putString("livro", bookAbbrev)
            prefsEditor!!.commit() // Salva as alterações no SharedPreferences
        }

        // The new position is committed before backup is asked to pick up the change.
        backupManager!!.dataChanged()
        // A navigation failure is swallowed, but the saved position remains.
        try {
            NavHostFragment.findNavController(this@MainNewFragment)
                .navigate(R.id.action_biblia_menu_to_biblia_menu_voltar)

        }catch (e:Exception){

        }
    }

    // =========================================================================
    // Função auxiliar: Volta o áudio para o versículo anterior
    // =========================================================================
    private fun seekBackToVerse(tempos: Array<String>) {
        // Playback position is in milliseconds and the tempos entries are in seconds, so it is
        // scaled here. For example, 7400 ms becomes 7.4.
        val currentTime = getAudioService().getCurrentPosition() * 0.001
        try {
        for (i in tempos.indices) {
            if (currentTime < tempos[i].toDouble()) {
                // tempos[i] is the first boundary after the current time. An index below 1 means
                // playback is before the first boundary and there is no earlier verse to go to.
                if (i < 1) return
                when (i) {
                    1 -> getAudioService().seekTo(0) // Vai para o início
                    else -> {
                        // Vai para o tempo do versículo anterior válido
                        val newPosition = (tempos[i - 2].toDouble() * 1000).toInt() // Converte segundos para ms
                        try {
                            getAudioService().seekTo(newPosition)
                        } catch (e: Exception) {
                        }
                    }
                }
                break
            }
        }
        } catch (e: Exception) {
        }
    }
// =========================================================================

    // =========================================================================
    // Função auxiliar: Avança o áudio para o próximo versículo válido
    // =========================================================================
    private fun seekForwardToVerse(tempos: Array<String>) {
        val currentTime = getAudioService().getCurrentPosition() * 0.001
        try {
            for (i in tempos.indices) {
                // "naotem" entries carry no time and are skipped rather than parsed.
                if (tempos[i] == "naotem") {
                    continue
                }

                if (currentTime < tempos[i].toDouble()) {
                    // If the next boundary is the last entry, the position does not move. With
                    // ["0", "5.2", "10.4", "15"] at 7.4 s, it seeks to 10400 ms.
                    if(i>= tempos.size-1) return
                    // Avança para o início do próximo versículo válido
                    val newPosition = (tempos[i].toDouble() * 1000).toInt() // Converte segundos para ms
                    try {
                        getAudioService().seekTo(newPosition)
                    } catch (e: Exception) {
                    }
                    break
                }
            }
        } catch (e: Exception) {
        }
    }
// =========================================================================

    // =========================================================================
    //  Linhas de manipulação do áudio (Play/Pause)
    // =========================================================================

    private fun togglePlaybackState(tempos:Array<String>) {
        getAudioService().getCurrentPosition()
        // Both play/pause buttons are kept showing the same icon.
        if (getAudioService().isPlaying()) {
            view!!.findViewById<ImageButton>(R.id.playPauseButton).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            view!!.findViewById<ImageButton>(R.id.playPauseButton2).setImageResource(R.drawable.ic_play_arrow_black_24dp)
            getAudioService().pause()
        } else {
            view!!.findViewById<ImageButton>(R.id.playPauseButton).setImageResource(R.drawable.ic_pause_black_24dp)
            view!!.findViewById<ImageButton>(R.id.playPauseButton2).setImageResource(R.drawable.ic_pause_black_24dp)
            try {

                getAudioService().play()

                syncAudioPlayback(tempos)

            } catch (e: IllegalStateException) {
                // If play() or the sync throws IllegalStateException, the player is paused again.
                // The buttons still show the pause icon.
                getAudioService().pause()
            }
        }
    }


    private fun loadNotesFromFile() {
        var json: String? = null

        val numberList = ArrayList<Int>()
        val finalnumberList = ArrayList<Int>()
        val textList = ArrayList<String>()

      try {
            val dir: File = requireActivity().filesDir
            // Notes are read from <filesDir>/unzipFolder/files/notas/<bookAbbrev>.json, an array
            // of objects with cap, veri, verf and texto.
            val path: File = File(dir.toString() + "/unzipFolder/files/notas")
            val file = File(path, bookAbbrev + ".json")
            val stream = FileInputStream(file)
            // available() is used as the whole file length, and the file is read in a single
            // read().
            val size = stream.available()
            val buffer = ByteArray(size)
            stream.read(buffer)
            stream.close()
            json = String(buffer, Charsets.UTF_8)
            val dataArray = JSONArray(json)
                val lin = dataArray.length()
                if (lin > 0) {
                    var verse = 0
                    do {
                        val verseBoolValue = verse +1
                        // Only entries whose "cap" equals the current chapter are kept. veri and
                        // verf are the first and last verse of the note.
                        if (dataArray.getJSONObject(verse).getString("cap").toInt() == chapter) {
                            numberList.add(dataArray.getJSONObject(verse).getString("veri").toInt())
                            finalnumberList.add(dataArray.getJSONObject(verse).getString("verf").toInt())
                            textList.add(dataArray.getJSONObject(verse).getString("texto"))

                        }
                        if (verseBoolValue >=lin) break
                        verse = verseBoolValue

                    } while (true)
                }



        } catch (e: Exception) {  Log.v("Pergunta Apo:", e.localizedMessage)  }


        // The note slots are reset to one null per cursor row, even when the file is missing or
        // fails to parse and json stays null.
        setVersesText(arrayOfNulls(firstCursor!!.getCount()))
        var b=0


        var count = firstCursor!!.getCount()



        if (count > 0) {
            do {
                val versbool = b  +1

                if (null != json) {
                    val lin2 = numberList.size-1
                    if (lin2 >= 0) {
                        var int = 0
                        do {
                            val book2boolValue = int +1
                            // A note covering one verse is labelled "n : text" and a range is
                            // labelled "n-m : text". A range with veri greater than verf is never
                            // attached.
                            if (finalnumberList[int] == numberList[int]) {
                                if (versbool == numberList[int]) {
                                    // Each matching note is put in front of what the slot already
                                    // holds, so notes on the same verse come out in reverse file
                                    // order.
                                    if (null == getBookList()[b])  getBookList()[b] = "${numberList[int]} : ${textList[int]}"
                                    else getBookList()[b] = "${numberList[int]} : ${textList[int]}" + "\n" + getBookList()[b]

                                }
                            } else {
                                val book2boolcount = numberList[int]
                                val book2compare = finalnumberList[int]
                                if (book2boolcount <= book2compare) {
                                    var book2boolcount = book2boolcount
                                    do {
                                        val book2boolBoolValue = book2boolcount +1
                                        if (versbool == book2boolcount) {
                                            if (null == getBookList()[b])  getBookList()[b] = "${numberList[int]}-${finalnumberList[int]} : ${textList[int]}"
                                            else getBookList()[b] = "${numberList[int]}-${finalnumberList[int]} : ${textList[int]}" + "\n" + getBookList()[b]
                                        }
                                        if (book2boolcount == book2compare) break
                                        book2boolcount = book2boolBoolValue

                                    } while (true)
                                }
                            }

                            if (book2boolValue >lin2) break
                            int = book2boolValue

                        } while (true)
                    }

                }



                // b is the 0-based slot and versbool is its 1-based verse number.
                if (versbool >=count) break
                b = versbool

            } while (true)
        }
    }


    private fun clearActivityTitle() {
        try {
            // The cast to use is chosen by the host activity's class name. Any other host leaves
            // the title as it is.
            if (requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer") == true) {

                (activity as YourAppMainActivityDrawer?)!!.apply {
                    setToolbarTitle("")
                    refreshOptionsMenu()
                }

            } else if (requireActivity().localClassName.contains("home.YourAppMainActivity") == true) {

                (activity as YourAppMainActivity?)!!.apply {
                    setToolbarTitle("")
                    refreshOptionsMenu()
                }
            }
        } catch (e: Exception) { }
    }



    companion object {


        @Suppress("unused", "UNUSED_PARAMETER")
        private fun openLanguageScreen(
            f: MainNewFragment,
            view: View
        ) {
            try {
                // Audio is paused, then stopped, and the verses are refreshed before leaving for
                // another screen.
                if (f.getAudioService().isPlaying()) {
                    f.getAudioService().pause()
                    f.getAudioService().stop()
                    f.refreshVerses()
                }

                // The language and book screens use the same request code, 500.
                f.startActivityForResult(Intent(f.activity, LangNewActivity::class.java), 500)
                f.requireActivity().overridePendingTransition(com.pelnevio.bibleoffline_ru_synodal_1876.R.anim.bottom_up, com.pelnevio.bibleoffline_ru_synodal_1876.R.anim.bottom_down)
            } catch (e: Exception) { }
        }

        @Suppress("unused", "UNUSED_PARAMETER")
        private fun openBookScreen(
            f: MainNewFragment,
            view: View
        ) {
            try {
                if (f.getAudioService().isPlaying()) {
                    f.getAudioService().pause()
                    f.getAudioService().stop()
                    f.refreshVerses()
                }

                f.startActivityForResult(Intent(f.activity, LivroActivity::class.java), 500)
                f.requireActivity().overridePendingTransition(com.pelnevio.bibleoffline_ru_synodal_1876.R.anim.bottom_up, com.pelnevio.bibleoffline_ru_synodal_1876.R.anim.bottom_down)
            } catch (e: Exception) { }
        }

        @Suppress("unused", "UNUSED_PARAMETER")
        private fun updateAudioProgress(
            f: MainNewFragment,
            timesa: Array<String>,
            progress: Int
        ) {
            try {

                f.syncAudioPlayback(timesa)
                f.view!!.findViewById<SeekBar>(R.id.audioSeekBar).progress = progress
                // The time is shown as mm:ss. For example, 125000 ms gives 2 minutes and 125 - 120
                // = 5 seconds, which shows as "02:05". Locale.ENGLISH keeps the digits ASCII.
                f.view!!.findViewById<TextView>(R.id.audioTimeText).text =
                    String.format(
                        Locale.ENGLISH, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(progress.toLong()),
                        TimeUnit.MILLISECONDS.toSeconds(progress.toLong()) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                progress.toLong()
                            )
                        )
                    )

            } catch (e: Exception) { }
        }

        @Suppress("unused", "UNUSED_PARAMETER")
        private fun runVerseTimeUpdate(f: MainNewFragment, timeverses: String) {
            f.waitForPlaybackStart(timeverses)
        }



        private fun cancelDialog(di: DialogInterface, id: Int) {
            di.cancel()
        }
    }

}
