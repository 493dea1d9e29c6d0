/*
 * Holds one song's lyrics and title; toString prints them under the MusicaInfo label.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model

data class SongInfo(
		val letra: String,
		val titulo: String
) {
	override fun toString(): String = "MusicaInfo(letra=$letra, titulo=$titulo)"
}
