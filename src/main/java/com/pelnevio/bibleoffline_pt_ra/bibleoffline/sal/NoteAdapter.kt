/*
 * Shows a lesson as a RecyclerView list of LessonItem rows, where each item's tipo string decides
 * which views of the shared sal_item layout are visible and what they hold. onCreateViewHolder
 * inflates the row using the host activity. onBindViewHolder ties the card tap to clickListener
 * with the item and its position, then hands the item to NoteViewHolder.bind. bind first puts the
 * recycled row back into a default layout, then fills it for the matching tipo. For
 * "perguntaAluno" rows it also reads and writes the student's answer in Firebase Realtime
 * Database, keeping one live listener per holder that the next bind removes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.LessonItem
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

/**
 * The fragment activity is nullable, but it must be set before any row is created or bound:
 * onCreateViewHolder inflates with it and onBindViewHolder passes its application into bind
 * through fragment!!.
 */
class NoteAdapter(private val notes: List<LessonItem>, val fragment: FragmentActivity?,
                  val clickListener: (LessonItem, Int) -> Unit)
    : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {
    /**
     * Assigned from fragment on each onCreateViewHolder call and used only there to get the
     * LayoutInflater.
     */
    private var context: Context? = null
    override fun getItemCount() = notes.size

    /**
     * The card listener is set again on every bind, so a recycled row always reports the item and
     * position it is bound to now. bind gets the application context, which the "anotacoes" branch
     * uses to start its activity.
     */
    override fun onBindViewHolder(holder: NoteViewHolder, i: Int) {
        val note = notes[i]
        val card = holder.itemView.findViewById(R.id.card) as CardView?
        card!!.setOnClickListener { clickListener(note, i) }
        holder.bind(note, fragment!!.application)
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; sal_item must
     * contain every view id that bind looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        context = fragment
        return NoteViewHolder(LayoutInflater.from(context).inflate(R.layout.sal_item, parent, false))
    }

    /**
     * Holds per-row state across binds: the saved flag, the last answer read from the database and
     * the live answer listener. Because of this state, bind must clean up what the previous row
     * left behind before it sets up the new one.
     */
    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set to true after a save through the Done key, until the database hands the answer back.
         * The focus-loss save only runs while this is false.
         */
        var saved = false

        // Returns the ordinal number encoded in the item type
        fun getOrdinal(mstring: String): String {
            // Only the first two characters matter, and the checks run in order with the last
            // match winning. For example "03" gives "3" and "12x" gives "12", while "", "7" or
            // "17" match none of "01" to "16" and fall back to "1".
            var nomePrefixo = if (mstring.startsWith("01")) "1" else "1"
            nomePrefixo = if (mstring.startsWith("02")) "2" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("03")) "3" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("04")) "4" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("05")) "5" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("06")) "6" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("07")) "7" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("08")) "8" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("09")) "9" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("10")) "10" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("11")) "11" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("12")) "12" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("13")) "13" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("14")) "14" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("15")) "15" else nomePrefixo
            nomePrefixo = if (mstring.startsWith("16")) "16" else nomePrefixo
            return nomePrefixo
        }

        /**
         * The text last delivered by the database listener. The focus-loss save compares the field
         * against it and skips the write when nothing changed.
         */
        var answer = ""

        /** The persistent answer listener of the bound row, kept so that the next bind removes it. */
        private var answerQuery: DatabaseReference? = null
        /**
         * Assigned only in the perguntaAluno branch, and it is the same object that was registered
         * on answerQuery, which removeEventListener needs in order to detach it.
         */
        private var answerListener: ValueEventListener? = null
        /**
         * Looks up the row's views on every call, resets them, detaches the previous answer
         * listener, and then runs a chain of independent if blocks on tipo. At most one block
         * matches, because the tipo values are distinct and only "argumento…" is matched by
         * prefix. tipo must be non-null, because the argumento check uses note.tipo!!.
         */
        fun bind(note: LessonItem, context: Context) {
            // Every lookup is cast nullable and then forced with !! or inside a branch, so the
            // layout must contain all of these ids or binding throws.
            val scriptTV = itemView.findViewById(R.id.scriptText) as TextView?
            val pergunta = itemView.findViewById(R.id.titleText) as TextView?
            val comentario = itemView.findViewById(R.id.actionButton) as Button?
            val resposta2 = itemView.findViewById(R.id.answerLayout) as TextInputLayout?
            val respostatext2 = itemView.findViewById(R.id.answerInput) as TextInputEditText?
            val card = itemView.findViewById(R.id.videoCard) as ConstraintLayout?

            val cardimage = itemView.findViewById(R.id.videoThumbnail) as ImageView?
            scriptTV!!.visibility=View.VISIBLE
            // This default, with script and title visible and the rest hidden, is what the
            // objetivo, instrucao, conclusao, pergunta, resposta and argumento rows rely on. It
            // also clears visibility left over from a recycled row of another tipo.
            pergunta!!.visibility=View.VISIBLE
            comentario!!.visibility=View.GONE
            resposta2!!.visibility=View.GONE
            card!!.visibility=View.GONE
            // The answer listener of the row this holder showed before stops here.
            answerListener?.let { answerQuery?.removeEventListener(it) }
            answerListener = null

            // The only branch that shows the answer field and talks to the database. The read path
            // and both write paths use the same
            // gep/tarefas/alunokey/aulakey/respostas/respostakey/script node.
            if (note.tipo == "perguntaAluno") {
                scriptTV.visibility=View.VISIBLE
                pergunta.visibility=View.VISIBLE
                comentario.visibility=View.GONE
                resposta2.visibility=View.VISIBLE
                pergunta.text = itemView.context.getString(R.string.sal_pergunta)
                pergunta.setTextColor(ResourceUtils.getColorFromAttr(itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
                scriptTV.text = note.perguntaAluno

                resposta2.setHint(itemView.context.getString(R.string.sal_resposta_hint))

                // setRawInputType changes the keyboard type without replacing the field's text
                // handling, so the keyboard offers the Done action set just above.
                respostatext2!!.imeOptions=EditorInfo.IME_ACTION_DONE
                respostatext2.setRawInputType(InputType.TYPE_CLASS_TEXT)

                // Returning false leaves the event unconsumed, so TextView's default Done
                // handling, hiding the keyboard, still runs after the save.
                respostatext2.setOnEditorActionListener setOnEditorActionListener@{
                    _: TextView?, actionId: Int, _: KeyEvent? ->

                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        // The keys are put into the path through string templates, so a null key
                        // becomes the literal segment "null".
                        val rootRef = FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("")
                        rootRef.child("gep").child("tarefas")
                                .child("${note.alunokey}").child("${note.aulakey}")
                                .child("respostas").child("${note.respostakey}").child("script").setValue("${respostatext2.text}")
                        // setValue does not wait for the write, so the snackbar appears as soon as
                        // the write is queued, not when it is confirmed.
                        Snackbar.make(respostatext2.rootView, itemView.context.getString(R.string.sal_resposta_salva), Snackbar.LENGTH_LONG).show()
                        saved = true
                    }
                    false
                }

                // Saves when the field loses focus, but only if no Done save is pending, the text
                // is non-empty, and it differs from answer. For example, if answer is "abc" and
                // the user leaves the field holding "abcd", the write happens; if it still holds
                // "abc", nothing is sent.
                respostatext2.setOnFocusChangeListener { _: View, hasFocus: Boolean ->
                    if (!hasFocus && !saved) {
                        if(respostatext2.text!!.isNotEmpty()) {
                            if (!answer.contentEquals("${respostatext2.text}")) {
                                val rootRef = FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("")
                                rootRef.child("gep").child("tarefas")
                                        .child("${note.alunokey}").child("${note.aulakey}")
                                        .child("respostas").child("${note.respostakey}").child("script").setValue("${respostatext2.text}")
                                Snackbar.make(respostatext2.rootView, itemView.context.getString(R.string.sal_resposta_salva), Snackbar.LENGTH_LONG).show()
                                saved = false
                            }
                        }
                    }
                }

                // addValueEventListener fires once with the stored value and then again on every
                // change, including this row's own writes. After each save, the field and answer
                // are therefore refreshed from the database.
                val rootRef = FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("")
                val listener: ValueEventListener = object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // When the node holds nothing, name is null, and setText(null) leaves the
                        // field empty, so answer becomes "".
                        val name = dataSnapshot.getValue<String>(String::class.java)
                        respostatext2.setText(name)
                        answer="${respostatext2.text}"
                        // The stored answer now guards the focus-loss save, so a Done save no longer holds it back.
                        saved = false
                    }

                    // Read errors are ignored, and the field keeps whatever text it had.
                    override fun onCancelled(databaseError: DatabaseError) {

                    }
                }
                // Kept together with answerQuery so that the start of the next bind can remove
                // this listener before the holder shows another item.
                answerListener = listener
                answerQuery = rootRef.child("gep").child("tarefas")
                        .child("${note.alunokey}").child("${note.aulakey}")
                        .child("respostas").child("${note.respostakey}").child("script")
                answerQuery?.addValueEventListener(listener)
            }

            // The whole branch runs only when imagem is non-null; a null imagem leaves the reset
            // layout unchanged. imagem is used as the video id in the thumbnail URL and is passed
            // to FullscreenDemoActivity as EXTRALINK.
            if (note.tipo == "video") {
                if (note.imagem != null) {
                    pergunta!!.text = itemView.context.getString(R.string.sal_video)
                    pergunta.setTextColor(ResourceUtils.getColorFromAttr(itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
                    scriptTV!!.visibility=View.GONE
                    pergunta.visibility=View.VISIBLE
                    comentario!!.visibility=View.GONE
                    resposta2!!.visibility=View.GONE

                    if (note.imagem!!.isNotEmpty()) {
                        card!!.visibility = View.VISIBLE

                        // Picasso loads the thumbnail asynchronously into cardimage.
                        Picasso.get().load("https://img.youtube.com/vi/"+note.imagem+"/0.jpg").into(cardimage)
                        card.setOnClickListener {
                            val intent = Intent(itemView.context, FullscreenDemoActivity::class.java)
                            intent.putExtra("EXTRALINK", note.imagem)
                            intent.putExtra("EXTRATITLE", itemView.context.getString(R.string.sal_explicao_aula))
                            itemView.context.startActivity(intent)
                        }
                    } else {
                        // An empty imagem hides the video card, so only the title remains visible.
                        card!!.visibility = View.GONE
                    }
                }
            }

            // These text-only branches keep the reset layout and fill just the two texts. scriptTV
            // and pergunta need no !! here because the !! used during the reset smart-casts them
            // to non-null.
            if (note.tipo == "objetivo") {
                scriptTV.text = note.objetivo
                pergunta.text = itemView.context.getString(R.string.sal_objetivo)
                pergunta.setTextColor(ResourceUtils.getColorFromAttr(itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            if (note.tipo == "instrucao") {
                scriptTV.text = note.instrucao
                pergunta.text = itemView.context.getString(R.string.sal_instrucao)
                pergunta.setTextColor(ResourceUtils.getColorFromAttr(itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            if (note.tipo == "conclusao") {
                scriptTV.text = note.conclusao
                pergunta.text = itemView.context.getString(R.string.sal_conclusao)
                pergunta.setTextColor(ResourceUtils.getColorFromAttr(itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            if (note.tipo == "pergunta") {
                scriptTV.text = note.script
                pergunta.text = itemView.context.getString(R.string.sal_pergunta)
                pergunta.setTextColor(ResourceUtils.getColorFromAttr(itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            if (note.tipo == "resposta") {
                scriptTV.text = note.script
                pergunta.text = itemView.context.getString(R.string.sal_resposta)
                pergunta.setTextColor(ResourceUtils.getColorFromAttr(itemView.context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }
            // The suffix after "argumento" sets the ordinal. For example "argumento03" becomes
            // "03", which getOrdinal turns into "3", giving the title "3ª " followed by the
            // sal_explicacao string and a colon. A cor of 1 makes the title white; any other value
            // makes it black.
            if (note.tipo!!.startsWith("argumento")) {
                scriptTV.text = note.script
                pergunta.text = getOrdinal(note.tipo!!.removePrefix("argumento")) + "ª " + itemView.context.getString(R.string.sal_explicacao) + ":"
                if (note.cor == 1)
                    pergunta.setTextColor(Color.WHITE)
                else
                    pergunta.setTextColor(Color.BLACK)
            }
            // Hides everything except the action button, which opens a dialog showing
            // note.comentario. The OK button's handler does nothing beyond the dialog's own
            // dismiss.
            if (note.tipo == "comentario") {
                scriptTV.visibility=View.GONE
                pergunta.visibility=View.GONE
                comentario.visibility=View.VISIBLE
                resposta2.visibility=View.GONE
                card!!.visibility = View.GONE

                comentario.text = itemView.context.getString(R.string.sal_comentario)
                comentario.setOnClickListener {
                    AlertDialog.Builder(itemView.context)
                            .setTitle(itemView.context.getString(R.string.sal_comentario))
                            .setMessage(note.comentario)
                            .setPositiveButton(
                                    itemView.context.getString(android.R.string.ok)
                            ) { _, _ -> }
                            .show()
                }
            }
            // Uses bind's context parameter, which is the application and not the row's activity.
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            // aulakey and perguntaAluno go to SalComentariosProfActivity as aulaid and perguntaid.
            if (note.tipo == "anotacoes") {
                scriptTV.visibility=View.GONE
                pergunta.visibility=View.GONE
                comentario.visibility=View.VISIBLE
                resposta2.visibility=View.GONE
                card!!.visibility = View.GONE

                comentario.text = context.getString(R.string.sal_anotacoes)
                comentario.setOnClickListener {
                    val intent = Intent(context, SalComentariosProfActivity::class.java)
                    intent.putExtra("aulaid", note.aulakey)
                    intent.putExtra("perguntaid", note.perguntaAluno)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    }
            }
            // Same layout and dialog as "comentario", but the dialog shows note.script.
            if (note.tipo == "adicional") {
                scriptTV.visibility=View.GONE
                pergunta.visibility=View.GONE
                comentario.visibility=View.VISIBLE
                resposta2.visibility=View.GONE
                card!!.visibility = View.GONE
                comentario.text = itemView.context.getString(R.string.sal_comentario)
                comentario.setOnClickListener {
                    AlertDialog.Builder(itemView.context)
                            .setTitle(itemView.context.getString(R.string.sal_comentario))
                            .setMessage(note.script)
                            .setPositiveButton(
                                    itemView.context.getString(android.R.string.ok)
                            ) { _, _ -> }
                            .show()
                }
            }
            // The button's label is the item's script. A tap logs verisculos and opens
            // TextoBiblicoActivity with livro, cap and ver as extras.
            if (note.tipo == "versiculo") {
                scriptTV.visibility=View.GONE
                pergunta.visibility=View.GONE
                comentario.visibility=View.VISIBLE
                resposta2.visibility=View.GONE
                card!!.visibility = View.GONE
                comentario.text = note.script
                comentario.setOnClickListener {
                    Log.v("TextoBiblico",""+note.verisculos)

                    val intent = Intent(itemView.context, TextoBiblicoActivity::class.java)
                    intent.putExtra("bibleoffline.sal.LIVRO", note.livro)
                    intent.putExtra("bibleoffline.sal.CAP", note.cap)
                    intent.putExtra("bibleoffline.sal.VER", note.ver)
                    itemView.context.startActivity(intent)
                }
            }
        }
    }
}
