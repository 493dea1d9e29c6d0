package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class PlanoItemAnimator : DefaultItemAnimator() {
    // reaproveita o mesmo ViewHolder nas atualizações de item
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
        // Returning true keeps one ViewHolder for both states of a change animation.
        return true
    }
}
