/*
 * Exercises the lesson screen that turns one lesson's database tree into tabbed pages. Each tab is
 * a ViewPager page whose rows live in a RecyclerView. open() seeds the lesson, then builds the
 * activity with title, lesson key, role and question-count extras. tabs() reads the tab captions;
 * page() selects a page, reaches its fragment and lays its list out so rows can be inspected. A
 * teacher gets objective, introduction, one tab per question and conclusion, while a student gets
 * instruction, questions and conclusion. The last test follows a student from the lesson list,
 * through answering, to the teacher's reading screen and the certificate.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SalPerguntasActivityTest {

    /**
     * questions sets how many Pergunta tabs appear, apart from how many questions the tree holds.
     * The first test asks for two while only pergunta-01 is seeded.
     */
    private fun open(tipo: String, questions: Int, lesson: String = "aula03"): SalPerguntasActivity {
        // Seeding happens before the build, so the screen's first database read already finds the
        // lesson.
        seedLesson()
        val intent = Intent().putExtra(SalPerguntasActivity.EXTRA_SAL_TITLE, "A fé")
            .putExtra(SalPerguntasActivity.EXTRA_SAL_ITEM, lesson)
            .putExtra(SalPerguntasActivity.EXTRA_SAL_TIPO, tipo).putExtra(SalPerguntasActivity.EXTRA_SAL_PER, questions)
        return Robolectric.buildActivity(SalPerguntasActivity::class.java, intent).setup().get()
    }

    private fun seedLesson() {
        offlineImages()
        options().edit().putString("versaob", "acf").commit() // a Portuguese Bible: the lessons' own collections
        // argumento02 is listed before argumento01, yet the page shows Primeira explicação as 1ª
        // explicação. The rows therefore follow key order, as Firebase sorts children by key, not
        // map insertion order.
        seed(LESSONS_DB, "gep/aulas/aula03", mapOf(
            "objetivo" to "Conhecer a fé.", "conclusao" to "A fé vem pelo ouvir.", "imagem" to "vid123",
            "introducao" to mapOf("pergunta" to mapOf("script" to "Por que falar de fé?"),
                "aurgumentos" to mapOf("argumento01" to mapOf("script" to "Sem fé é impossível agradar a Deus."))),
            "perguntas" to mapOf("pergunta-01" to mapOf("comentario" to "Pergunte o que o aluno já sabe.",
                "pergunta" to mapOf("script" to "O que é a fé?"),
                "argumentos" to mapOf(
                    "argumento02" to mapOf("script" to "Segunda explicação."),
                    "argumento01" to mapOf("script" to "Primeira explicação.", "adicional" to "Leia com calma.",
                        "verisculos" to mapOf("v1" to mapOf("livro" to "58N", "cap" to "1", "ver" to "2-3")))),
                "resposta" to mapOf("script" to "A certeza do que se espera.")))))
        // The student's questions for the same lesson live under gep/alunos, apart from the
        // teacher's tree under gep/aulas.
        seed(LESSONS_DB, "gep/alunos/aula03", mapOf("instrucao" to "Leia Hebreus 11.",
            "perguntas" to mapOf("item-01" to mapOf("perguntaAluno" to "O que é a fé para você?"))))
    }

    private fun tabs(activity: SalPerguntasActivity): List<String> {
        val tabLayout = activity.findViewById<TabLayout>(R.id.tabLayout)
        // Captions come back in tab order, so a reordered tab sequence fails the list equality.
        return (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() }
    }

    // The rows of the page shown now.
    private fun page(activity: SalPerguntasActivity, index: Int): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Selecting the item and idling lets the pager attach the page. requireView() then needs
        // the fragment that instantiateItem hands back to have its view.
        pager.currentItem = index
        idle()
        val fragment = pager.adapter!!.instantiateItem(pager, index) as Fragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.fLectio)
        // Laid out tall, so every row of the page is bound.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 20000)
        return list
    }

    private fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun teachersAndStudentsGetTheirOwnTabs() {
        val teacher = open("Professor", 2)
        // With two questions asked for, a teacher gets five tabs: Objetivo, Introdução, Pergunta
        // 1, Pergunta 2, Conclusão.
        assertEquals(listOf("Objetivo", "Introdução", "Pergunta 1", "Pergunta 2", "Conclusão"), tabs(teacher))
        val introduction = page(teacher, 1)
        assertEquals("Por que falar de fé?", row(introduction, 0).findViewById<TextView>(R.id.scriptText).text)
        // Row 0 is the introduction's question and row 1 its first argument, captioned with an
        // ordinal.
        assertEquals("1ª explicação:", row(introduction, 1).findViewById<TextView>(R.id.titleText).text)
        // A student asking for one question gets Instrução in place of objective and introduction:
        // three tabs.
        assertEquals(listOf("Instrução", "Pergunta 1", "Conclusão"), tabs(open("Aluno", 1)))
    }

    @Test
    fun aTeacherQuestionPageShowsTheQuestionItsExplanationsAndTheAnswer() {
        // Page 2 is the first question tab, after Objetivo at 0 and Introdução at 1.
        val list = page(open("Professor", 1), 2)
        // The rows, as the asserts trace them: 0 question, 1 teacher-notes button, 2 first
        // explanation, 3 its verse button, 4 its additional-text button, 5 second explanation, 6
        // the answer.
        val titles = (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.titleText) }
        assertEquals("O que é a fé?", row(list, 0).findViewById<TextView>(R.id.scriptText).text)
        assertEquals("1ª explicação:", titles[2].text)
        assertEquals("Primeira explicação.", row(list, 2).findViewById<TextView>(R.id.scriptText).text)
        // The verse button captions the v1 entry's book, chapter and range; the expected caption
        // is Hebreus 1:2-3.
        assertEquals("Hebreus 1:2-3", row(list, 3).findViewById<Button>(R.id.actionButton).text)
        // argumento02 has no verses and no adicional, so it fills a single row and the answer
        // follows at row 6.
        assertEquals("2ª explicação:", titles[5].text)
        assertEquals("A certeza do que se espera.", row(list, 6).findViewById<TextView>(R.id.scriptText).text)
    }

    @Test
    fun theObjectivePageShowsTheLessonVideo() {
        val activity = open("Professor", 1)
        val list = page(activity, 0)
        assertEquals("Conhecer a fé.", row(list, 0).findViewById<TextView>(R.id.scriptText).text)
        // Row 0 carries the objective text with its video card hidden; the clickable video card is
        // on row 1.
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.videoCard).visibility)
        row(list, 1).findViewById<View>(R.id.videoCard).performClick()
        val video = shadowOf(activity.application).nextStartedActivity
        assertEquals(FullscreenDemoActivity::class.java.name, video.component!!.className)
        // The lesson's imagem value travels to the player as EXTRALINK.
        assertEquals("vid123", video.getStringExtra("EXTRALINK"))
        val player = Robolectric.buildActivity(FullscreenDemoActivity::class.java, video).setup().get()
        // The player screen starts an intent whose data is the YouTube watch URL built from that
        // id.
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=vid123"), shadowOf(player).nextStartedActivity.data)
    }

    @Test
    fun aLessonThatIsNotInTheDatabaseShowsAnEmptyPage() {
        // aula99 is never seeded, so the objective page binds no rows.
        assertEquals(0, page(open("Professor", 1, "aula99"), 0).adapter!!.itemCount)
    }

    @Test
    fun theAdditionalTextOpensInADialog() {
        val list = page(open("Professor", 1), 2)
        // Row 4 is argumento01's adicional button, and its text becomes the dialog's message.
        row(list, 4).findViewById<Button>(R.id.actionButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Leia com calma.", dialog.findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun theTeacherNotesButtonOpensTheCommentsOfThatQuestion() {
        val activity = open("Professor", 1)
        // Row 1's button passes the lesson and question keys, so the notes screen reads that one
        // question's comentario.
        row(page(activity, 2), 1).findViewById<Button>(R.id.actionButton).performClick()
        val next = shadowOf(activity.application).nextStartedActivity
        assertEquals(SalComentariosProfActivity::class.java.name, next.component!!.className)
        assertEquals("aula03", next.getStringExtra("aulaid"))
        assertEquals("pergunta-01", next.getStringExtra("perguntaid"))
        val comments = Robolectric.buildActivity(SalComentariosProfActivity::class.java, next).setup().get()
        // idle() delivers the database read that fills salTexto.
        idle()
        assertEquals("Pergunte o que o aluno já sabe.", comments.findViewById<TextView>(R.id.salTexto).text)
    }

    @Test
    fun aVerseLinkOpensThatVerse() {
        val activity = open("Professor", 1)
        // Row 3 is the button of the v1 verse entry.
        row(page(activity, 2), 3).findViewById<Button>(R.id.actionButton).performClick()
        val next = shadowOf(activity.application).nextStartedActivity
        assertEquals(TextoBiblicoActivity::class.java.name, next.component!!.className)
        // The book code is passed under a namespaced extra key, apart from the chapter and range.
        assertEquals("58N", next.getStringExtra("bibleoffline.sal.LIVRO"))
        val verses = Robolectric.buildActivity(TextoBiblicoActivity::class.java, next).setup().get()
        assertEquals("Hebreus 1:2-3", verses.title)
        val text = verses.findViewById<TextView>(R.id.salTexto).text.lines()
        // Each line starts with its verse number and a space. The first two characters of each
        // line therefore show that exactly verses 2 and 3 were loaded.
        assertEquals(listOf("2 ", "3 "), text.map { it.substring(0, 2) })
    }

    @Test
    fun aStudentAnswersAnUnlockedLessonAndTheTeacherReadsTheAnswer() {
        // Signed in as the student whose key, aluno1, names the task tree below.
        FirebaseAuth.signInForTest("aluno1", "Caio", "caio@example.com")
        seedLesson()
        // The teacher unlocked lesson 3 and issued the certificate.
        seed(STUDENTS_DB, "gep/tarefas/aluno1", (1..14).associate { String.format("aula%02d", it) to mapOf("ativo" to (it == 3)) })
        // The flag is seeded after the aula14 map. setValue on a parent replaces all of its
        // children, so the reverse order would erase it.
        seed(STUDENTS_DB, "gep/tarefas/aluno1/aula14/certificado", true)
        // Her questionnaire and his invite, written under other URLs of the app's one database.
        seed(FORM_DB, "gep/users/prof1/questionario/nome", "Marta")
        seed(STUDENTS_DB, "gep/users/aluno1/referred_by", "prof1")
        // The student form of the lessons list, opened with tipo = Aluno.
        val lessons = Robolectric.buildActivity(SalAulasActivity::class.java, Intent().putExtra("tipo", "Aluno")).setup().get()
        idle()
        val list = lessons.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        // Exactly the one unlocked lesson, then the certificate row.
        assertEquals(listOf("A criação", "Certificado"), (0..1).map { row(list, it).findViewById<TextView>(R.id.main_title).text.toString() })
        row(list, 1).findViewById<View>(R.id.main_item_layout).performClick()
        val certificate = shadowOf(lessons).nextStartedActivity
        assertEquals(CertificadoSal::class.java.name, certificate.component!!.className)
        // The certificate screen is opened in the form flagged by tipo = true.
        assertEquals(true, certificate.getBooleanExtra("tipo", false))
        row(list, 0).findViewById<View>(R.id.main_item_layout).performClick()
        idle()
        // The lesson row's intent is replayed to build the question screen, so it opens with the
        // key and role the list chose.
        val pages = Robolectric.buildActivity(SalPerguntasActivity::class.java, shadowOf(lessons).nextStartedActivity).setup().get()
        // For a student, page 1 is the first question, after Instrução.
        val question = row(page(pages, 1), 0)
        assertEquals("O que é a fé para você?", question.findViewById<TextView>(R.id.scriptText).text)
        val answer = question.findViewById<TextInputEditText>(R.id.answerInput)
        answer.setText("Confiar em Deus.")
        // Done saves the answer, and idle() lets the write land before the teacher's screen reads
        // it.
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        // teacherReads builds a fresh teacher screen each time, so it shows what is stored, not
        // what the student's field still holds.
        assertEquals("Confiar em Deus.", row(teacherReads("aluno1", "aula03"), 0).findViewById<TextView>(R.id.answerInput).text.toString())
        // Edited again and left without Done: the field's focus loss saves the new answer.
        answer.requestFocus()
        answer.setText("Confiar em Deus sempre.")
        answer.clearFocus()
        idle()
        assertEquals("Confiar em Deus sempre.", row(teacherReads("aluno1", "aula03"), 0).findViewById<TextView>(R.id.answerInput).text.toString())
        // After the dialog is confirmed, the name shown is the questionnaire name of the uid in
        // the student's referred_by, both seeded above.
        val issued = Robolectric.buildActivity(CertificadoSal::class.java, certificate).setup().get()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Marta", issued.findViewById<TextView>(R.id.professor).text)
    }
}
