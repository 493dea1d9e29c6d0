/*
 * Shared helpers for the lesson-area tests: database URL constants, the Options prefs, a
 * main-looper drain, writes and reads on a Firebase tree, offline Picasso and the teacher's
 * answers screen. seed and read each end with idle(). Their writes and reads are therefore
 * complete before the caller's next line, without listeners of its own.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import org.robolectric.Shadows.shadowOf

/** The database URLs the lesson screens name (all one stand-in tree, the app's one database). */
const val LESSONS_DB = "https://your-project-id.firebaseio.com/"
const val STUDENTS_DB = "https://sample-db.example/"
const val ANSWERS_DB = "https://lessons-db.example/"
const val FORM_DB = "https://app-database.example/"

/** The app's prefs file "Options". */
fun options() = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE)

/**
 * Runs every task queued on the paused main looper. Database callbacks and work posted by clicks
 * are delivered only when this runs.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The root of a stand-in database; null: the default instance. */
fun root(url: String?): DatabaseReference =
    (if (url == null) FirebaseDatabase.getInstance() else FirebaseDatabase.getInstance(url)).getReference("")

/**
 * setValue replaces whatever was at path, children included, so seeding a parent after its child
 * erases the child.
 */
fun seed(url: String?, path: String, value: Any?) {
    root(url).child(path).setValue(value)
    idle()
}

/**
 * The listener fills value during idle(). An empty path or a cancelled read leaves null, so
 * absence reads as null rather than as an error.
 */
fun <T> read(url: String?, path: String, type: Class<T>): T? {
    var value: T? = null
    root(url).child(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // getValue maps the snapshot to the requested class, for example Boolean or String.
            value = dataSnapshot.getValue(type)
        }

        override fun onCancelled(databaseError: DatabaseError) {}
    })
    idle()
    return value
}

/** Picasso without the network: every web image is a small grey square. Once per test class loader. */
fun offlineImages() {
    // setSingletonInstance throws IllegalStateException once a singleton exists. Later calls
    // therefore keep the first instance and the exception is swallowed.
    try {
        Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication())
            .addRequestHandler(object : RequestHandler() {
                // Only http and https URIs are taken over; any other scheme goes to Picasso's own
                // handlers.
                override fun canHandleRequest(data: Request) = data.uri?.scheme?.startsWith("http") == true
                override fun load(request: Request, networkPolicy: Int) =
                    Result(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK)
            }).build())
    } catch (e: IllegalStateException) {
    }
}

/** The teacher's screen of one student's answers to one lesson, as his lesson list opens it; its rows laid out. */
fun teacherReads(userkey: String, aulakey: String): RecyclerView {
    // Built with the same two extras the lesson list sends.
    val activity = Robolectric.buildActivity(SalRepostasAlunosActivity::class.java,
        Intent().putExtra("userkey", userkey).putExtra("aulakey", aulakey)).setup().get()
    idle()
    val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
    list.measure(0, 0)
    // Laid out tall, so every answer row is bound.
    list.layout(0, 0, 1000, 5000)
    return list
}
