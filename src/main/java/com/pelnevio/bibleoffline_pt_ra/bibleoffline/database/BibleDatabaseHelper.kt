/*
 * Manages a prebuilt SQLite file rather than a schema built in code. createDataBase must run
 * before the first getReadableDatabase or getWritableDatabase. Otherwise SQLiteOpenHelper would
 * create an empty file under the same name, checkDataBase would then accept it, and the asset
 * would never be copied. openDataBase and closeDataBase keep a second, separate read-write handle
 * in myDataBase, and close shuts both that handle and the helper's own.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.database

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

/**
 * Opens the Bible: a SQLite database shipped as the gzip-compressed asset named R.string.db_name, copied once
 * into the app's databases folder. The schema comes from that file, so onCreate and onUpgrade do nothing.
 */
open class BibleDatabaseHelper(private val myContext: Context?, private val dbName: String = myContext!!.getString(R.string.db_name)) :
    SQLiteOpenHelper(myContext, dbName, null, 1) {

    private var myDataBase: SQLiteDatabase? = null

    /**
     * Both this and the default dbName need a non-null context.
     */
    private val databasePath: String = myContext!!.getDatabasePath(dbName).path

    /** Copies the asset unless the database is already there. */
    @Throws(IOException::class)
    fun createDataBase() {
        if (!checkDataBase()) copyDatabase()
    }

    /** Whether the database exists and opens. */
    private fun checkDataBase(): Boolean {
        var tempDB: SQLiteDatabase? = null
        try {
            // Any SQLiteException, such as from a missing or unreadable file, leaves tempDB null,
            // which reports the database as absent and triggers a copy.
            tempDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY)
        } catch (e: SQLiteException) {
        }
        tempDB?.close()
        return tempDB != null
    }

    /** Writes the asset, uncompressed, over the database file. */
    @Throws(IOException::class)
    fun copyDatabase() {
        // Closes open handles first so the file is not overwritten under a live connection.
        close()
        // Creates the databases folder, which may not exist yet on a fresh install.
        myContext!!.getDatabasePath(dbName).parentFile?.mkdirs()
        GZIPInputStream(myContext.assets.open(dbName)).use { input ->
            FileOutputStream(databasePath).use { output -> input.copyTo(output) }
        }
    }

    @Throws(SQLException::class)
    fun openDataBase() {
        myDataBase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE)
    }

    fun closeDataBase() {
        myDataBase?.close()
    }

    @Synchronized
    override fun close() {
        closeDataBase()
        super.close()
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        // Without write-ahead logging, SQLite keeps no -wal or -shm files beside the copied database.
        db.disableWriteAheadLogging()
    }

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
