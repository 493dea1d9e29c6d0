/*
 * Compares case-insensitively by name and never changes the names array.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

/**
 * Sorts indexes by the names they point at, so a list can be shown in alphabetical order while
 * each row keeps its original index: sorting createIndexArray() with this comparator gives, at
 * row i, the index of the i-th name in alphabetical order.
 */
class IndexSorter(private val names: Array<String>) : Comparator<Int> {

    /**
     * Names ["b", "A", "c"] give [0, 1, 2], which sorts to [1, 0, 2].
     */
    fun createIndexArray(): Array<Int> = Array(names.size) { it }

    override fun compare(a: Int, b: Int): Int = names[a].compareTo(names[b], ignoreCase = true)
}
