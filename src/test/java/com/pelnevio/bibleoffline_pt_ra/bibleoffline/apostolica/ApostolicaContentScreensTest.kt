/*
 * Opens six content screens, each with one string extra, and checks the activity title and the
 * text of conteudoTexto. versaob in Options is set to apostolica before any screen opens.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao.IntroducaoGeralActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.IntroducaoMsgActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApostolicaContentScreensTest {

    /**
     * Each call builds and sets up its own activity from an intent that carries key and value.
     * Both checks compare exact strings.
     */
    private fun <T : Activity> open(screen: Class<T>, key: String, value: String, title: String, text: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value)
        // setup runs the lifecycle through resume, so the title and text are in place when they
        // are read.
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        assertEquals(title, activity.title.toString())
        assertEquals(text, activity.findViewById<TextView>(R.id.conteudoTexto).text.toString())
    }

    @Test
    fun eachScreenShowsWhatItsCallerHandsIt() {
        // commit writes synchronously, so the version is stored before the first screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
            .putString("versaob", "apostolica").commit()
        // The reading screen's buttons hand the 1-based entry; the book list hands the book code.
        open(PersonagensInsideActivity::class.java, "item", "2", "Abraão", "Gênesis 2")
        open(OfertasInsideActivity::class.java, "item", "1", "As primícias", "Gênesis 1")
        open(EstudosInsideActivity::class.java, "item", "2", "O Verbo", "João 1")
        // The book screens show the chapter count as text, singular for one chapter: 43N shows 21
        // capítulos and 57N shows 1 capítulo.
        open(IntroCapituloAPOActivity::class.java, "livro", "43N", "João", "21 capítulos")
        open(IntroducaoMsgActivity::class.java, "livro", "57N", "Filemom", "1 capítulo")
        open(IntroducaoGeralActivity::class.java, "livro", "01O", "Gênesis", "50 capítulos")
    }
}
