package com.pelnevio.hinario.database

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

/**
 * Opens a SQLite database shipped as a gzip-compressed asset named DB_NAME. The schema comes from
 * that file, so onCreate and onUpgrade do nothing.
 */
class DatabaseHelper
/**
 * Constructor Takes and keeps a reference of the passed context in order to access to the application assets and resources.

 * @param myContext
 */
constructor(private val myContext: Context) : SQLiteOpenHelper(myContext, DB_NAME, null, 1) {

    private var myDataBase: SQLiteDatabase? = null

    private val databasePath: String

    init {
        // The databases folder sits next to the app's files folder
        val destPath = myContext.filesDir.path
        // For example, "…/app/files" becomes "…/app/databases/".
        databasePath = destPath.substring(0, destPath.lastIndexOf("/")) + "/databases/"
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    @Throws(IOException::class)
    fun createDatabase() {

        val dbExist = checkDatabase()

        if (!dbExist) {
            // Opening through the helper creates the databases folder and an empty file, which the
            // copy then overwrites.
            readableDatabase
            //means db will be created
            try {
                copyDatabaseFromAssets()
            } catch (e: IOException) {
                // A failed copy leaves no partial database to pass the next check, and the caller hears of it.
                File(databasePath + DB_NAME).delete()
                throw e
            }

        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.

     * @return true if it exists, false if it doesn't
     */
    fun checkDatabase(): Boolean {
        var tempDB: SQLiteDatabase? = null
        val myPath = databasePath + DB_NAME
        // A file that exists but cannot be opened read-only counts as missing and is replaced by a
        // fresh copy.
        try {
            tempDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY)
        } catch (e: SQLiteException) {
        }

        tempDB?.close()
        return tempDB != null
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled. This is done by transfering byte stream.
     */
    @Throws(IOException::class)
    private fun copyDatabaseFromAssets() {

        // Open your local db as the input stream
        val dbInputStream = GZIPInputStream(myContext.assets.open(DB_NAME))
        // Path to the just created empty db
        val outFileName = databasePath + DB_NAME
        // Open the empty db as the output stream
        val dbOutputStream = FileOutputStream(outFileName)

        // transfer bytes from the inputfile to the outputfile
        val buf = ByteArray(1024)
        var len1: Int
        len1 = dbInputStream.read(buf)
        // read returns -1 at the end of the stream, which ends the loop.
        while (len1 > 0) {
            dbOutputStream.write(buf, 0, len1)
            len1 = dbInputStream.read(buf)
        }

        // Close the streams
        dbOutputStream.flush()
        dbOutputStream.close()
        dbInputStream.close()
    }

    @Throws(SQLException::class)
    fun openDatabase() {

        //Open the database
        val myPath = databasePath + DB_NAME
        try {
            // If opening fails, myDataBase stays null. close checks for that.
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY)
        } catch (e: Exception) {
        }

    }

    @Synchronized
    override fun close() {

        if (myDataBase != null)
            myDataBase!!.close()

        super.close()

    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        // Without write-ahead logging, SQLite keeps no -wal or -shm files beside the copied
        // database.
        db.disableWriteAheadLogging()
    }

    override fun onCreate(db: SQLiteDatabase) {

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {

        private val DB_NAME = "imagemhiservices.jpg"
    }
}
