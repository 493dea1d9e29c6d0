package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import androidx.recyclerview.widget.k

/**
 * Overrides B so every call returns -1, independent of the texto passed in.
 */
class NewPlanoTextoLayoutManager(texto: NewPlanoTexto) : k(texto) {
    override fun B(): Int {
        return -1
    }
}
