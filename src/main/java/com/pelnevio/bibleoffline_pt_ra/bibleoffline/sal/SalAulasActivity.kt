/*
 * Builds the lesson list for one role and opens a lesson. A teacher gets all fourteen keys at
 * once. A student's list comes from one read of his task node, keeping the keys whose ativo is
 * true, plus the certificate row when aula14 has certificado true. A lesson tap first counts the
 * question keys in the role's tree, then starts SalPerguntasActivity. lessonCollection picks that
 * tree from the device language and the stored version.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.LessonItem
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.MainMenuNote
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import java.util.Locale

/** The lesson tree of the role's collection ("aulas" or "alunos"), in the language QuestionFragment reads. */
fun lessonCollection(context: Context, base: String): String {
    // The language is matched by prefix against pt, es and fr. Anything else gives null, which
    // becomes "en" below; for example, "de" reads the English tree.
    val language = Locale.getDefault().language.let { l -> listOf("pt", "es", "fr").firstOrNull { l.startsWith(it) } }
    val versaob = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
        .getString("versaob", context.getString(R.string.versaob))
    return ResourceUtils.checkLinguaGEP(versaob, language ?: "en", base)
}

/**
 * The 14 lessons (R.array.sal_titulos, keys aula01..aula14) for the role of extra "tipo"; a student gets those his
 * teacher unlocked (gep/tarefas/<uid>), then the certificate once issued. A lesson opens its pages in
 * SalPerguntasActivity once its questions are counted in the database.
 */
class SalAulasActivity : AppCompatActivity() {
    /**
     * Any extra other than "Professor" is handled as a student.
     */
    private var tipo = "Professor"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("modo", 0)
        // Set before setContentView so it takes effect; mode 0 keeps the manifest theme.
        if (mode >= 1) setTheme(ResourceUtils.themeForMode(mode, true))
        setContentView(R.layout.activity_profetizando_main)
        tipo = intent.getStringExtra("tipo") ?: "Professor"
        findViewById<View>(R.id.progressBar).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // For example, 3 formats to aula03.
        if (tipo == "Professor") show((1..14).map { String.format("aula%02d", it) }, false)
        else FirebaseDatabase.getInstance("https://sample-db.example/").getReference("").child("gep").child("tarefas")
            .child(FirebaseAuth.getInstance().currentUser?.uid ?: "").addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val tarefas = dataSnapshot.children.associate { it.key!! to it.getValue(LessonItem::class.java) }
                    // Firebase gives children sorted by key, and the zero padding keeps aula02
                    // before aula10. A null task fails the ativo check and is left out.
                    show(tarefas.filterValues { it?.getAtivo() == true }.keys.toList(), tarefas["aula14"]?.getCertificado() == true)
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
    }

    private fun show(aulas: List<String>, certificate: Boolean) {
        val titles = resources.getStringArray(R.array.sal_titulos)
        // Turns a key back into its title: "aula07".substring(4) is "07", and 7 - 1 = 6 picks
        // titles[6]. Keys must be aulaNN within the array's size.
        val lessons = aulas.map { MainMenuNote(R.drawable.ic_sal_aulas, titles[it.substring(4).toInt() - 1], "") }
        // Added last, so the certificate's position equals aulas.size.
        val rows = if (certificate) lessons + MainMenuNote(R.drawable.ic_sal_aulas, getString(R.string.sal_certificado), "") else lessons
        // Rows keep the order of aulas, so a position below its size indexes aulas directly; the
        // one position past it is the certificate.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = MainMenuAdapter(rows, this) { note, position ->
            if (position < aulas.size) openLesson(note.titleLabel, aulas[position])
            else startActivity(Intent(this, CertificadoSal::class.java).putExtra("tipo", true))
        }
    }

    // Teachers page through pergunta-NN, students through item-NN: the count of those keys under perguntas.
    private fun openLesson(title: String, aula: String) {
        val professor = tipo == "Professor"
        FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
            .child("gep").child(lessonCollection(this, if (professor) "aulas" else "alunos")).child(aula).child("perguntas")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Counts only keys with the role's prefix. For example, pergunta-01 to
                    // pergunta-05 plus item-01 gives 5 for a teacher and 1 for a student.
                    val questions = dataSnapshot.children.count { it.key!!.startsWith(if (professor) "pergunta" else "item") }
                    val intent = Intent(this@SalAulasActivity, SalPerguntasActivity::class.java)
                    intent.putExtra(SalPerguntasActivity.EXTRA_SAL_TITLE, title)
                    intent.putExtra(SalPerguntasActivity.EXTRA_SAL_ITEM, aula)
                    intent.putExtra(SalPerguntasActivity.EXTRA_SAL_TIPO, tipo)
                    intent.putExtra(SalPerguntasActivity.EXTRA_SAL_PER, questions)
                    // The activity starts only after the count arrives; a cancelled read starts
                    // nothing.
                    startActivity(intent)
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
    }
}
