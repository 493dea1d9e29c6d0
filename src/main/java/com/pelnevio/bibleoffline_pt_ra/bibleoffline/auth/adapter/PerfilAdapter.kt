/*
 * Binds a list of MenuItemDto into rows of the perfil_item layout for a RecyclerView. The holder
 * finds the icon, title and description views once per inflated row. onBindViewHolder fills them
 * for each position and wires the row's tap, which reports the item and its adapter position to
 * the onClick lambda given by the caller. The list is only read, never changed, so its size is the
 * row count.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.model.MenuItemDto
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** The profile's menu list: one row per item (icon tinted with its colour, title, description); a tap calls onClick. */
class PerfilAdapter(
    private val items: ArrayList<MenuItemDto>,
    private val context: Context,
    private val onClick: (MenuItemDto, Int) -> Unit
) : RecyclerView.Adapter<PerfilAdapter.ItemHolder>() {

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.perfil_item_icon)
        val title: TextView = view.findViewById(R.id.perfil_item_title)
        val description: TextView = view.findViewById(R.id.perfil_item_description)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(context).inflate(R.layout.perfil_item, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        // A null imageInt or the value -1 skips setImageResource, so the icon view keeps the image
        // it already had.
        item.imageInt?.takeIf { it != -1 }?.let { holder.icon.setImageResource(it) }
        holder.icon.setColorFilter(item.colorIcon)
        holder.title.text = item.titleLabel
        holder.description.text = item.description
        holder.itemView.setOnClickListener { onClick(item, holder.adapterPosition) }
    }

    override fun getItemCount() = items.size
}
