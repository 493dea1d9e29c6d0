/*
 * Checks that NoteAdapter rows do not leak state through a recycled ViewHolder. Each test binds
 * one holder to one row and then to another, as RecyclerView does when it reuses a view, and looks
 * at what the second binding shows.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.LessonItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteAdapterTest {

    @Test
    fun aRecycledAnswerRowFollowsOnlyItsNewQuestion() {
        // The activity only supplies a context for the adapter.
        val activity = Robolectric.buildActivity(SalUsarctivity::class.java).setup().get()
        val rows = listOf("item-01", "item-02").map {
            // Two question rows that differ only in their question and answer keys.
            LessonItem().apply { tipo = "perguntaAluno"; perguntaAluno = it; alunokey = "aluno1"; aulakey = "aula01"; respostakey = it }
        }
        val adapter = NoteAdapter(rows, activity) { _, _ -> }
        // A single holder, view type 0, reused for both bindings.
        val holder = adapter.createViewHolder(FrameLayout(activity), 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        idle()
        // The answer for item-01 arrives after the holder moved on to item-02, so it must not
        // appear in this holder's input.
        seed(ANSWERS_DB, "gep/tarefas/aluno1/aula01/respostas/item-01/script", "Resposta da outra pergunta")
        assertEquals("", holder.itemView.findViewById<TextView>(R.id.answerInput).text.toString())
    }

    @Test
    fun aRecycledVideoRowShowsNoVideoOnAPlainRow() {
        offlineImages()
        val activity = Robolectric.buildActivity(SalUsarctivity::class.java).setup().get()
        // A video row followed by a conclusion row in the same holder.
        val rows = listOf(LessonItem().apply { tipo = "video"; imagem = "vid123" }, LessonItem().apply { tipo = "conclusao"; conclusao = "Fim." })
        val adapter = NoteAdapter(rows, activity) { _, _ -> }
        val holder = adapter.createViewHolder(FrameLayout(activity), 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        // The video card shown for the first row must be hidden for the plain row.
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.videoCard).visibility)
    }
}
