/*
 * Themes itself from the stored mode before setting the layout. It then makes a single read of one
 * question's comentario node in the "aulas" tree chosen by lessonCollection and shows it in
 * salTexto. Because this is a single read, a comment edited later shows only when the screen is
 * opened again.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** The comment for the teacher on one question (extras aulaid, perguntaid): its "comentario" in the lesson tree. */
class SalComentariosProfActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("modo", 0)
        // Mode 0 keeps the manifest theme; any higher mode picks its theme through themeForMode.
        if (mode >= 1) setTheme(ResourceUtils.themeForMode(mode, true))
        setContentView(R.layout.activity_sal_texto)
        val text = findViewById<TextView>(R.id.salTexto)
        FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
            .child("gep").child(lessonCollection(this, "aulas")).child(intent.getStringExtra("aulaid") ?: "")
            .child("perguntas").child(intent.getStringExtra("perguntaid") ?: "").child("comentario")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A missing node reads as null, so the sal_sem_comentario text shows instead.
                    text.text = dataSnapshot.getValue(String::class.java) ?: getString(R.string.sal_sem_comentario)
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
    }
}
