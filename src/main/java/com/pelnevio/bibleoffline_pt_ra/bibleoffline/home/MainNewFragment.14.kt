package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.facebook.share.model.ShareLinkContent
import org.jetbrains.anko.doAsync
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import kotlin.jvm.internal.Ref

@SuppressLint("StaticFieldLeak")
class MainNewFragment() : Fragment() {

    companion object{

    }

    lateinit var bookNames : Array<String>
    lateinit var chapterCounts : Array<Int>
    lateinit var chapterIndexes : IntArray

    private var chapterNumber2 : Int? = null

    private var audioReady = false
    private var autoPlay = false

    lateinit var contentLayout : LinearLayout

    private var mainView : View? = null

    inner class ApostolicaClickListener : View.OnClickListener{
        override fun onClick(v: View) {
            val clickIntent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(clickIntent)
        }
    }


    private val clickListener = ApostolicaClickListener()

    inner class BackgroundLoadTask : AsyncTask<Void, Void, String>() {


        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            try {
                // the chapter getter is evaluated here; its value is not used
                this@MainNewFragment.chapter
                if (this@MainNewFragment.firstCursor != null) {
                    val firstCursor = this@MainNewFragment.firstCursor
                    // The row count is read before the cursor is closed; with no cursor, the
                    // position falls back to 0.
                    setPosition(firstCursor!!.count)
                    this@MainNewFragment.firstCursor!!.close()
                } else {
                    setPosition(0)
                }

                if(secondCursor != null){
                    secondCursor!!.close()
                }

                val verseAdapter = getVerseAdapter()

                verseAdapter!!.notifyDataSetChanged()
                val bundle = this@MainNewFragment.arguments
                if (bundle != null) {
                    Log.v("Media", "Entrei final 5")
                    if (bundle.getBoolean("audiodownload", false)) {
                        // The flag is removed from the arguments, so a later load does not repeat
                        // the update.
                        bundle.remove("audiodownload")
                        this@MainNewFragment.updateFragmentFlag(false)

                    }
                }
            } catch (unused: Exception) {
            }

            Log.v(logTag, "VER 1 " + this@MainNewFragment.fontIndex)
            try {
                // The update runs only in mode 1 with fontIndex in 1..chapterCount, and it runs
                // off the main thread.
                if (mode == 1 && fontIndex > 0 && fontIndex <= this@MainNewFragment.chapterCount) {
                    val counter = Ref.IntRef()
                    Log.v(logTag, "VER 2 " + this@MainNewFragment.fontIndex)

                    doAsync {
                        this@MainNewFragment.scheduleChapterUpdate(counter)
                    }
                }
                this@MainNewFragment.mode = 0
            } catch (unused2: Exception) {
            }
            // This runs even if either block above threw, so the bar is always hidden and the push
            // intent is still handled.
            progressBar.setVisibility(View.GONE)
            runPushIntent()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressBar.setVisibility(View.VISIBLE)
            Log.v(logTag, "CarregaBanco onPreExecute")
            // The old verses are cleared before the new load refills the list.
            this@MainNewFragment.getVerseItems()!!.clear()


        }
    }


    inner class AudioDownloadTask : AsyncTask<String, kotlin.String, kotlin.String?>() {

        private var DIALOG = 0
        private var progressDialog: ProgressDialog? = null
        private var tooSmall = false

        public override fun doInBackground(vararg params: String): String? {
            var count = 0
            try {
                val url = URL(params[0])
                val connection: URLConnection = url.openConnection()
                connection.connect()
                val lengthOfFile = connection.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $lengthOfFile")
                // contentLength is -1 when the server sends no length, so unknown sizes and bodies
                // under 1000 bytes are never written and only set tooSmall.
                if (lengthOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if $lengthOfFile")

                    val inputStream: InputStream = url.openStream()
                    val bufferedInputStream = BufferedInputStream(inputStream)
                    val absolutePath = requireActivity().getExternalFilesDir(null)!!.path + "/" + requireActivity().packageName + "/" + versionId + "/mp3/"

                    // The directory must exist before FileOutputStream opens the file inside it.
                    File(absolutePath).mkdirs()
                    // The file is named bookId_chapter.mp3, for example "40_5.mp3" for book 40,
                    // chapter 5.
                    val mp3file = requireActivity().getExternalFilesDir(null)!!.path + "/" + requireActivity().packageName + "/" + versionId + "/mp3/" + bookId+"_" + chapter+".mp3"
                    val fileOutputStream = FileOutputStream(mp3file)
                    val bArr = ByteArray(1024)
                    var total: Long = 0
                    // The lambda stores each read result in count and yields it, so the loop stops
                    // only when read returns -1 at end of stream.
                    while ({ count = bufferedInputStream.read(bArr); count }() != -1) {
                        total += count.toLong()
                        // Percent is computed in Long before narrowing, so 100 * total cannot
                        // overflow Int. For example, 512000 bytes of 1024000 gives "50".
                        publishProgress(((100 * total) / lengthOfFile).toInt().toString())
                        fileOutputStream.write(bArr, 0, count)
                    }
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    bufferedInputStream.close()
                } else {
                    tooSmall = true
                }
            } catch (e: Exception) {
            }
            // This always returns null, whether the download succeeded, was skipped or threw.
            return null
        }

        /**
         * Cancellation only dismisses the dialog; the refresh calls in onPostExecute do not run.
         */
        public override fun onCancelled(result: kotlin.String?) {
            try {
                progressDialog!!.dismiss()
            } catch (unused: java.lang.Exception) {
            }
        }

        public override fun onPostExecute(result: kotlin.String?) {
            try {
                progressDialog!!.dismiss()

            } catch (unused: Exception) {
            }
            // The refresh runs after every completed task, including failed or skipped downloads,
            // because all errors are swallowed above.
            refreshSubscriptions()
            refreshAudioPanel()
        }

        protected override fun onProgressUpdate(vararg progress: kotlin.String) {
            Log.d("ANDRO_ASYNC", progress[0])

            try {
                progressDialog!!.setProgress(progress[0].toInt())
            } catch (unused: java.lang.Exception) {
            }
        }

        public override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(activity)

            // Style 1 is the horizontal bar, so the 0 to 100 values from onProgressUpdate are
            // shown as a percentage.
            progressDialog!!.setProgressStyle(1)
            progressDialog!!.setCancelable(true)

            val window = progressDialog!!.window
            // This keeps the screen on while the dialog is showing, so the device does not sleep
            // during a long download.
            window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            progressDialog!!.setMessage(this@MainNewFragment.getString(R.string.download))
            this.DIALOG = 0
            if (progressDialog != null) {
                progressDialog!!.show()
            }

            progressDialog!!.setOnCancelListener { dialog -> onDialogCancel(dialog) }
        }

        private fun onDialogCancel(dialog: DialogInterface) {
        }

    }

    inner class ShareTask : AsyncTask<String, String, String>() {

        private var progressDialog: ProgressDialog? = null

        public override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(this@MainNewFragment.getString(R.string.share_dialog))
            progressDialog!!.setIndeterminate(false)
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }

        public override fun doInBackground(vararg params: String): String? {
            // The link carries lastVerse + 1, for example verse segment 5 when lastVerse is 4.
            val number = lastVerse!! + 1
            val link = ShareLinkContent
                .Builder()
                .setContentUrl(Uri.parse("https://scripture-share.example/app/" + versionId + "/"+ bookId + "/"+chapter+ "/"+number.toString()))
                .setQuote(params[0])
                .build()
            shareDialog.show(link)
            return "Done!"
        }

        public override fun onPostExecute(string: String) {
            super.onPostExecute(string)
            progressDialog!!.dismiss()
        }
    }
}
