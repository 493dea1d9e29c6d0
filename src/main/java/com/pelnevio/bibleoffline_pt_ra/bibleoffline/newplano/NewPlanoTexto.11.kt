package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.VersesAdapter
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class NewPlanoTexto : AppCompatActivity() {

    private var versesAdapter: VersesAdapter? = null
    private var modelVerses: MutableList<String>? = null


    /**
     * Tarefa Assíncrona Carrega Versiculos de Capitulo da Tabela Versículos no Background
     **/
    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {
        // Before the tasks execution
        override fun onPreExecute() {
            super.onPreExecute()
            pDialog.visibility = View.VISIBLE
            Log.v(audioKey, "CarregaBanco onPreExecute")
            // modelVerses must be non-null here. It is emptied before the load so old verses are
            // not kept.
            modelVerses!!.clear()

        }

        // The tasks execution. Note that Void is the type of the arguments
        // If you decide to change, you might want to change that too
        override fun doInBackground(vararg arg0: Void): String {
            return ""
        }

        // After executing the code in the thread
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                Log.v("planos", "1")
                val selectedIndex = selectedIndex
                if (cursorA != null) {
                    // The row count is read before the cursor is closed, because the range check
                    // on the scroll target below depends on it.
                    vIndex = cursorA!!.count
                    cursorA!!.close()
                } else {
                    vIndex = 0
                }


                if (cursorB != null) cursorB!!.close()
                Log.v("planos", "2")
                versesAdapter!!.notifyDataSetChanged()
                try {
                    if (highlightColor == 1) {
                        Log.v("planos", targetVerse.toString())
                        // Scrolls only when targetVerse is between 1 and vIndex, the row count
                        // taken from cursorA, so the target never lies past the end of the list.
                        if (targetVerse > 0 && targetVerse <= vIndex) {
                            // Scrolls the list so that the target verse comes into view
                            val linearSmoothScroller = object : LinearSmoothScroller(this@NewPlanoTexto) {
                                override fun getVerticalSnapPreference(): Int {
                                    // Aligns the target verse with the top of the list instead of
                                    // scrolling it just into view.
                                    return LinearSmoothScroller.SNAP_TO_START
                                }
                            }
                            Log.v("planos", targetVerse.toString())
                            // Verse numbers start at 1 and adapter positions start at 0, so verse
                            // 5 scrolls to position 4.
                            linearSmoothScroller.targetPosition = targetVerse - 1
                            val mLayoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager
                            mLayoutManager!!.startSmoothScroll(linearSmoothScroller)
                        }
                    }
                    Log.v("planos", "5")
                    // Resetting highlightColor means a later load scrolls again only if
                    // highlightColor is set back to 1.
                    highlightColor = 0
                } catch (e: Exception) {
                }

                Log.v("planos", "3")
                pDialog.visibility = View.GONE
            } catch (e: Exception) {
            }
        }
    }


    inner class SaveNoteTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null
        private var tooSmall: Boolean = false
        private var progress: Int = 0

        @SuppressLint("WrongThread", "SdCardPath")
        override fun doInBackground(vararg aurl: String): String? {
            var count: Int
            try {
                val url = URL(aurl[0])

                val conexao = url.openConnection()
                conexao.connect()
                val lenghtOfFile = conexao.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $lenghtOfFile")
                // Files under 1000 bytes are not saved, and neither are responses of unknown
                // length, because contentLength is then -1. Both cases set tooSmall instead.
                if (lenghtOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if $lenghtOfFile")
                    val isStream = url.openStream()
                    val inputStream = BufferedInputStream(isStream)
                    val cpuString = getExternalFilesDir(null)!!.path + "/" + packageName + "/" + version + "/mp3/"
                    val cpuDir = File(cpuString)
                    cpuDir.mkdirs()
                    // The file goes into the directory created above and is named
                    // codeString_selectedIndex.mp3.
                    val dest = getExternalFilesDir(null)!!.path + "/" + packageName + "/" + version + "/mp3/" + codeString + "_" + selectedIndex + ".mp3"
                    val outputStream = FileOutputStream(dest)

                    val data = ByteArray(1024)
                    var total: Long = 0
                    // read returns -1 at end of stream. Otherwise count holds the bytes read in
                    // this pass, at most 1024.
                    while ({ count = inputStream.read(data); count }() != -1) {
                        total += count.toLong()
                        // Integer percentage of the expected length; 512000 of 1024000 bytes gives
                        // 50. The length is at least 1000 here, so the division never divides by
                        // zero.
                        val progress = (total * 100 / lenghtOfFile).toInt()
                        publishProgress("" + progress)
                        outputStream.write(data, 0, count)
                    }

                    outputStream.flush()
                    outputStream.close()
                    inputStream.close()
                } else {
                    tooSmall = true
                }
            } catch (e: Exception) {

            }
            return null
        }

        override fun onCancelled(fl: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }

        }

        @SuppressLint("WrongThread")
        override fun onPostExecute(unused: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }

            // These run after every completed download attempt, because doInBackground swallows
            // exceptions and always returns null.
            showAudioSnackbarStatic()
            playAudioFileStatic()
        }


        override fun onProgressUpdate(vararg progress: String) {
            Log.d("ANDRO_ASYNC", progress[0])
            try {
                // Each progress value is the percentage string published by doInBackground.
                progressDialog!!.progress = Integer.parseInt(progress[0])
            } catch (e: Exception) {
            }

        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@NewPlanoTexto)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)
            progressDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            progressDialog!!.setMessage(this@NewPlanoTexto.getString(R.string.download))
            progress = 0
            if (progressDialog != null) {
                progressDialog!!.show()
            }

            progressDialog!!.setOnCancelListener { }
        }
    }


    @Suppress("DEPRECATION")
    inner class ShareFacebookTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null

        override fun doInBackground(vararg params: String): String {
            // jIndex must be non-null here. The link's last path segment is jIndex plus one.
            val ind = jIndex!! + 1
            val content = com.facebook.share.c.f_2.b_2()
                .h( Uri.parse("https://scripture.example/app/$version/$codeString/$selectedIndex/$ind"))
                .s( params[0])
                .r()
            shareDialog.g(content)

            return "Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            progressDialog!!.dismiss()
        }

        override fun onPreExecute() {
            super.onPreExecute()

            progressDialog = ProgressDialog(this@NewPlanoTexto)
            progressDialog!!.setMessage(this@NewPlanoTexto.getString(R.string.share_dialog))

            progressDialog!!.isIndeterminate = false
            // The dialog cannot be dismissed by the user. It closes only in onPostExecute.
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }
    }


    companion object {

        private val audioKey = "audioKey"

        private val requestCode = 1
        private val REQUEST_READ_PHONE_STATE = 1

        fun getRequestCode(): Int {
            return requestCode
        }
    }
}
