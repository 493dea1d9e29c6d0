/*
 * Groups a titled section's songs as a mutable ArrayList of SongInfo; toString prints them under
 * the MusicaModelInfo label.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model

import java.util.ArrayList

data class SongbookSection(
		val musicas: ArrayList<SongInfo>,
		val titulo: String
) {
	override fun toString(): String = "MusicaModelInfo(musicas=$musicas, titulo=$titulo)"
}
