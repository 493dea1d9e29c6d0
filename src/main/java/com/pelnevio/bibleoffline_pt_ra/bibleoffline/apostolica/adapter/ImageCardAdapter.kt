/*
 * Shows the Apostolica home grid. Each MainCardItem gives its icon, title and background colour,
 * and the card at position N opens screens[N]. The card order must therefore match the order of
 * this array: plans, prayers, subscription.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.MainCardItem
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** The Apostolica home cards; a tap opens the screen of that card (the order of apo_string_titulo_main). */
class ImageCardAdapter(private val items: List<MainCardItem>, private val activity: Activity) :
    RecyclerView.Adapter<ImageCardAdapter.CardHolder>() {
    /**
     * Indexed by adapter position, so position 0 opens plans, 1 prayers and 2 the subscription.
     */
    private val screens = arrayOf(PlanosApoActivity::class.java, OracaoAPOActivity::class.java, SubApostolicaActivity::class.java)

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: CardView = view.findViewById(R.id.mainCard)
        val icon: ImageView = view.findViewById(R.id.mainCardIcon)
        val title: TextView = view.findViewById(R.id.mainCardTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.apo_main_card, parent, false))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageDrawable(item.image_icon)
        holder.title.text = item.string_titulo
        // image_fundo must be a string Color.parseColor accepts, such as "#RRGGBB"; any other
        // value throws IllegalArgumentException.
        holder.card.setCardBackgroundColor(Color.parseColor(item.image_fundo))
        // The position captured at bind time picks the screen to start.
        holder.card.setOnClickListener { activity.startActivity(Intent(activity, screens[position])) }
    }

    override fun getItemCount() = items.size
}
