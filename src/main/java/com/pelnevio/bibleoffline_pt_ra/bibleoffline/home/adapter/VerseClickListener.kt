/*
 * Callbacks for taps, long presses and swipes on chapter rows, each with the row's adapter
 * position; VerseAdapter calls only the first two.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter

/** Receives the taps on the rows of a [VerseAdapter], by adapter position. */
interface VerseClickListener {
    fun onItemClickListener(position: Int)
    fun onItemLongClickListener(position: Int)
    fun onSwipeRightListener(position: Int)
    fun onSwipeLeftListener(position: Int)
}
