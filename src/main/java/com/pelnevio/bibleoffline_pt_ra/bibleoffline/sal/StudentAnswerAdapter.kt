/*
 * Shows a read-only RecyclerView list of LessonItem rows using the sal_item_resposta_aluno layout.
 * Each row displays the item's perguntaAluno as its title and its script in the answer field,
 * whatever its tipo. A tap on the card calls clickListener with the item and its position.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.LessonItem
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * context is used only to get the LayoutInflater for new rows.
 */
class StudentAnswerAdapter(private val notes: List<LessonItem>,
                           private val context: Context,
                           val clickListener: (LessonItem, Int) -> Unit)
    : RecyclerView.Adapter<StudentAnswerAdapter.StudentAnswerViewHolder>() {
    /**
     * The click listener is set again on each bind, so a recycled row reports its current item and
     * position.
     */
    override fun onBindViewHolder(holder: StudentAnswerViewHolder, i: Int) {
        val note = notes[i]
        val card = holder.itemView.findViewById(R.id.card) as CardView?
        card!!.setOnClickListener { clickListener(note, i) }
        holder.bind(note)
    }

    override fun getItemCount() = notes.size

    /**
     * Inflates without attaching to parent, since RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentAnswerViewHolder {
        return StudentAnswerViewHolder(
                LayoutInflater.from(context).inflate(R.layout.sal_item_resposta_aluno,
                        parent, false))
    }

    class StudentAnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every row gets the same layout: the script text and action button are hidden, and the
         * title and answer field are shown. The views are looked up on each call and forced with
         * !!, so the layout must contain all of these ids.
         */
        fun bind(note: LessonItem) {
            val scriptTV = itemView.findViewById(R.id.scriptText) as TextView?
            val pergunta = itemView.findViewById(R.id.titleText) as TextView?
            val comentario = itemView.findViewById(R.id.actionButton) as Button?
            val resposta2 = itemView.findViewById(R.id.answerLayout) as TextInputLayout?
            val respostatext2 = itemView.findViewById(R.id.answerInput) as TextInputEditText?

            scriptTV!!.visibility=View.GONE
            pergunta!!.visibility=View.VISIBLE
            comentario!!.visibility=View.GONE
            resposta2!!.visibility=View.VISIBLE

            pergunta.text = note.perguntaAluno

            resposta2.hint="Resposta feita pelo Aluno"

            // Fills the field with script. The adapter attaches no listener to it, so it never
            // reads anything back from the field.
            respostatext2!!.setText(note.script)
        }
    }

}
