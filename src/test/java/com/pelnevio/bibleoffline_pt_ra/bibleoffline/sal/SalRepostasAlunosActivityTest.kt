/*
 * Checks the teacher's screen of one student's answers to one lesson. The questions come from the
 * lesson's student tree and the answers from the student's task tree, matched by item key. One
 * question is answered and one is not.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.widget.TextView
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SalRepostasAlunosActivityTest {

    @Test
    fun theTeacherReadsEachQuestionWithTheStudentsAnswer() {
        options().edit().putString("versaob", "acf").commit()
        seed(LESSONS_DB, "gep/alunos/aula02/perguntas", mapOf(
            "item-01" to mapOf("perguntaAluno" to "Quem é Deus?"), "item-02" to mapOf("perguntaAluno" to "Onde Ele está?")))
        // Only item-02 has an answer, so row 0 must still appear, with an empty answer field.
        seed(ANSWERS_DB, "gep/tarefas/aluno1/aula02/respostas/item-02/script", "Em toda parte.")
        val list = teacherReads("aluno1", "aula02")
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView }
        assertEquals(2, list.adapter!!.itemCount)
        // Rows follow the item keys, so item-02 is row 1.
        assertEquals("Onde Ele está?", row(1).findViewById<TextView>(R.id.titleText).text)
        assertEquals("Em toda parte.", row(1).findViewById<TextView>(R.id.answerInput).text.toString())
        assertEquals("", row(0).findViewById<TextView>(R.id.answerInput).text.toString())
    }
}
