/*
 * Opens the bundled Bible database and reads back one verse by book code, chapter and verse.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.database

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BibleDatabaseHelperTest {

    @Test
    fun opensItsAssetAndReadsAVerseOfTheChosenBookAndChapter() {
        val helper = BibleDatabaseHelper(RuntimeEnvironment.getApplication())
        // Called in this order, create and then open, before the query runs.
        helper.createDataBase()
        helper.openDataBase()
        // Selection arguments are strings, and the text is read from index 3, the fourth projected
        // column.
        val cursor = helper.writableDatabase.query(
            "bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
            "livro = ? and capitulo = ? and versiculo = ?", arrayOf("43N", "2", "3"), null, null, null
        )
        cursor.moveToFirst()
        assertEquals("Texto do versículo 3 do capítulo 2 de João.", cursor.getString(3))
        cursor.close()
        helper.closeDataBase()
        helper.close()
    }
}
