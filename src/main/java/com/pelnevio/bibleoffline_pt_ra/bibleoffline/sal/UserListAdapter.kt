/*
 * Shows users as cards with an avatar and a display name; entries of the list may be null.
 * onBindViewHolder passes the card click to clickListener with the possibly null note and its
 * position. UserViewHolder.bind then resets the avatar view and either loads the user's photo with
 * Picasso or falls back to a tinted default icon. Both fallback paths set the same drawable and
 * tint, so a row looks the same whether the photo is absent or fails to load.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.model.UserNote
import com.pelnevio.bibleoffline_pt_ra.android.resources.AvatarTransform
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class UserListAdapter(private val notes: ArrayList<UserNote?>, private val context: Context,
                      val clickListener: (UserNote?, Int) -> Unit) : RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.sal_card_lista_usuarios, parent, false )
        return UserViewHolder(view)
    }
    override fun getItemCount(): Int {
            return notes.size

    }

        override fun onBindViewHolder(holder: UserViewHolder, position: Int) {


            val note = notes[position]

            holder.itemView.findViewById<CardView>(R.id.card).setOnClickListener {
                // item clicked in the recycle view at the position 'position' in array 'notes'

                clickListener(note, position)
            }

            holder.bind(note)

        }



class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(usernote: UserNote?) {

        val user_name = itemView.findViewById<TextView>(R.id.name)
        val avatarview = itemView.findViewById<ImageView>(R.id.avatar)
        // The default icon is built on each bind, before it is known whether it is needed, because
        // the Picasso error callback below may use it later.
        val defavatar: Drawable? = VectorDrawableCompat.create(itemView.context.resources, R.drawable.ic_account_circle_black_24dp, itemView.context.theme)

        // A recycled card drops the tint and the pending photo of the note it showed before.
        avatarview.clearColorFilter()
        Picasso.get().cancelRequest(avatarview)
        // without a photo, or when loading it fails, the tinted default avatar is shown
        when {
            // TextUtils.isEmpty is true for null and for "", so a null note, a null URL or an
            // empty URL all take the else branch. Otherwise the photo is resized and
            // centre-cropped to 100 by 100 and passed through AvatarTransform.
            !TextUtils.isEmpty(usernote?.photoURL) -> Picasso.get().load(usernote?.photoURL).transform(AvatarTransform())
                .resize(100, 100).centerCrop()
                .into(avatarview, object : Callback {
                    // A loaded photo needs no tint, since the filter was already cleared above.
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception) {
                        avatarview.setImageDrawable(defavatar)
                        avatarview.setColorFilter(ResourceUtils.getColorFromAttr(itemView.context, R.attr.colorAccent), PorterDuff.Mode.SRC_IN)
                    }
                })
            else -> {
                avatarview.setImageDrawable(defavatar)
                avatarview.setColorFilter(ResourceUtils.getColorFromAttr(itemView.context, R.attr.colorAccent), PorterDuff.Mode.SRC_IN)
            }
        }
        // A null note or a null displayName shows the placeholder text "Nome".
        user_name.text = usernote?.displayName ?: "Nome"
    }

    }
}
