/*
 * Shows menu rows in a RecyclerView, one inflated moremenu_item layout per entry.
 * onCreateViewHolder inflates a row, and onBindViewHolder sets a click on the row container that
 * passes the entry and its position to clickListener. It then calls NoteViewHolder.bind, which
 * styles the title, action button, icon and progress bar from the entry's fields. setNotes swaps
 * in a new list and makes the RecyclerView rebind every row.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import androidx.core.content.res.ResourcesCompat

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.model.MenuItemDto

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The list given here is used as it is until setNotes replaces it with a copy.
 */
class NotesAdapter(
    private var notes: List<MenuItemDto>,
    private val context: Context,
    val clickListener: (MenuItemDto, Int) -> Unit
) : RecyclerView.Adapter<NotesAdapter.NoteViewHolder>() {

    /**
     * The click listener is set again on every bind, so a recycled row reports the entry it shows
     * now, not the one it showed before.
     */
    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val current: MenuItemDto = notes[position]
        holder.itemView.findViewById<ConstraintLayout>(R.id.noteItem)
            .setOnClickListener {
                clickListener(current, position)
            }
        holder.bind(current)
    }

    override fun getItemCount(): Int = notes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.moremenu_item, parent, false)
        return NoteViewHolder(itemView)
    }

    /**
     * Caches no child views: bind looks each one up by id on every call.
     */
    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(note: MenuItemDto) {
            val titleControl = itemView.findViewById<TextView>(R.id.noteTitle)
            val buttonControl = itemView.findViewById<FloatingActionButton>(R.id.noteButton)
            val iconControl = itemView.findViewById<ImageView>(R.id.noteIcon)
            val progressControl = itemView.findViewById<ProgressBar>(R.id.noteProgress)

            val res =  itemView.context.resources
            val theme = itemView.context.theme

            // A null imageInt passes null to setImageDrawable, which clears any drawable left over
            // from a previous row.
            buttonControl.setImageDrawable(note.imageInt?.let {
                ResourcesCompat.getDrawable(
                    res,
                    it,
                    theme
                )
            })

            Log.v("Devin", note.colorIcon.toString())

            // colorIcon picks the row style. -1 gives a heading-like row with no button or icon
            // and a bold title padded 30 px from the top. -2 keeps whatever styling the recycled
            // view already has. Any other value gives a normal row with the button and icon shown.
            when(note.colorIcon) {
                -1 -> {
                    //Ocultar botao e icone
                    buttonControl.hide()
                    iconControl.visibility = View.GONE
                    //Configurar texto
                    titleControl.setPadding(0, 30, 0, 0)
                    titleControl.setTypeface(titleControl.typeface, Typeface.BOLD)
                }
                -2 -> {
                    // -2 leaves button, icon and typeface untouched
                }
                else -> {
                    // Reset to normal because a recycled holder may still be bold and padded from a -1 row.
                    titleControl.setTypeface(Typeface.create(titleControl.typeface, Typeface.NORMAL))
                    titleControl.setPadding(0, 0, 0, 0)
                    buttonControl.show()
                    iconControl.visibility = View.VISIBLE
                    // Only 0 and 1 set a tint. Any other value keeps the tint the button already
                    // had.
                    when (note.colorIcon) {
                        0 -> {
                            buttonControl.backgroundTintList = ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.icon_colors
                                )
                            )
                        }
                        // 1 reads the theme's colorAccent attribute, so the tint follows the
                        // active theme instead of a fixed color resource.
                        1 -> {
                            buttonControl.backgroundTintList = ColorStateList.valueOf(
                                ResourceUtils.getColorFromAttr(
                                    itemView.context,
                                    me.zhanghai.android.materialprogressbar.R.attr.colorAccent
                                )
                            )
                        }
                    }
                }
            }

            //Configurar texto
            titleControl.text = note.titleLabel

            //Configuir progress
            if (note.progressDown < 0) {
                // INVISIBLE rather than GONE, so a negative progressDown hides the bar but keeps
                // its space in the layout.
                progressControl.visibility = View.INVISIBLE
            } else {
                progressControl.visibility = View.VISIBLE
                progressControl.progress = note.progressDown
            }

        }
    }

    /**
     * Copies into a fresh ArrayList, so later changes to the caller's list don't reach the
     * adapter. Null gives an empty list. notifyDataSetChanged then redraws all rows.
     */
    fun setNotes(noteList: List<MenuItemDto>?) {
        val noteCopy = ArrayList<MenuItemDto>()
        notes = noteCopy
        if (noteList != null) {
            noteCopy.addAll(noteList)
        }
        notifyDataSetChanged()
    }

}
