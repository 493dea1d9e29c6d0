/*
 * Lists LessonNote lessons as cards with a cover, a title and a switch, and mirrors each switch
 * into a Firebase Realtime Database. onBindViewHolder sets the card click to clickListener and
 * puts a logging listener on the switch. It then calls StudentViewHolder.bind, which restores the
 * switch from note.playImage, attaches the listener that writes to the database, and loads the
 * cover with Picasso. playImage is written back into the note object itself, so the list passed in
 * sees each change.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.LessonNote
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso

class StudentLessonAdapter(val notes: List<LessonNote>, private val context: Context,
                           val clickListener: (LessonNote, Int) -> Unit) : RecyclerView.Adapter<StudentLessonAdapter.StudentViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder {
        return StudentViewHolder(LayoutInflater.from(context).inflate(R.layout.sal_card_alunos_aulas, parent, false))
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onBindViewHolder(holder: StudentViewHolder, position: Int) {

        val note = notes[position]
        holder.itemView.findViewById<CardView>(R.id.card).setOnClickListener {
            // item clicked in the recycle view at the position 'position'  'notes'
            clickListener(note, position)
        }
        holder.itemView.findViewById<Switch>(R.id.switch2).setOnCheckedChangeListener { _, isChecked ->
            Log.e("MyActivity", "Clicked on item at position $isChecked") }
        holder.bind(note, notes, position)

    }

  class StudentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(note : LessonNote, notes:List<LessonNote>,position: Int) {


            val coverImage = itemView.findViewById<ImageView>(R.id.avatar)
            val titleView = itemView.findViewById<TextView>(R.id.name)
            val switch = itemView.findViewById<Switch>(R.id.switch2)
            // The switch is set while the logging listener from onBindViewHolder is still
            // attached, so restoring the state writes nothing to the database; the writing
            // listener is attached only afterwards.
            switch.isChecked = note.playImage
            switch.setOnCheckedChangeListener { buttonView, isChecked ->
                // kept on the row, so that a rebind shows the new state
                note.playImage = isChecked

                // store the switch state for this lesson in the database
                val ref : DatabaseReference =  FirebaseDatabase.getInstance("https://sample-db.example/").getReference("")
                // For videoID "aula15" the value goes to
                // gep/tarefas/<commentLabel>/aula14/certificado; for any other id, say "aula3", it
                // goes to gep/tarefas/<commentLabel>/aula3/ativo.
                if(note.videoID.toString().contentEquals("aula15")){
                   ref.child("gep").child("tarefas")
                            .child(note.commentLabel.toString()).child("aula14").child("certificado").setValue(switch.isChecked)
                }else {
                    ref.child("gep").child("tarefas").child(note.commentLabel.toString()).child(note.videoID.toString()).child("ativo").setValue(switch.isChecked)
                }

            }


            titleView.text = note.tituloLabel
            if (note.capaImageURL != null) {
                // Picasso loads the cover asynchronously into the avatar view.
                Picasso.get().load(note.capaImageURL).into(coverImage)
            }
        }

    }



}
