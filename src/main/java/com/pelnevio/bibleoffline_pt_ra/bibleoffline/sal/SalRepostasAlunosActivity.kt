/*
 * Runs two single reads one after the other: first the lesson's questions from the "alunos" tree,
 * then, inside that callback, the student's saved answers, so both snapshots are at hand when the
 * list is built. Each question becomes a LessonItem carrying the answer stored under the same key.
 * StudentAnswerAdapter shows them with a tap handler that does nothing.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.LessonItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * A student's answers to one lesson, for the teacher (extras userkey, aulakey): each question of the students' lesson
 * tree with the answer saved under gep/tarefas/<userkey>/<aulakey>/respostas.
 */
class SalRepostasAlunosActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("modo", 0)
        if (mode >= 1) setTheme(ResourceUtils.themeForMode(mode, true))
        setContentView(R.layout.activity_profetizando_main)
        // One key names both the task node and the lesson node, so both reads point at the same
        // lesson.
        val aulaKey = intent.getStringExtra("aulakey") ?: ""
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        val answers = FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("").child("gep")
            .child("tarefas").child(intent.getStringExtra("userkey") ?: "").child(aulaKey).child("respostas")
        FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
            .child("gep").child(lessonCollection(this, "alunos")).child(aulaKey).child("perguntas")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(questions: DataSnapshot) {
                    answers.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(scripts: DataSnapshot) {
                            // Maps each answer key to its script; an answer without a script maps
                            // to null.
                            val answered = scripts.children.associate { it.key to it.getValue(LessonItem::class.java)?.script }
                            val items = questions.children.mapNotNull { question ->
                                question.getValue(LessonItem::class.java)?.also { it.script = answered[question.key] }
                            }
                            list.adapter = StudentAnswerAdapter(items, this@SalRepostasAlunosActivity) { _, _ -> }
                            // Hidden only once both reads are done; a cancelled read on either
                            // step leaves it showing.
                            findViewById<View>(R.id.progressBar).visibility = View.GONE
                        }

                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
    }
}
