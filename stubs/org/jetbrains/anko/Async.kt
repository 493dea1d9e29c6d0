// Stand-in for Anko Commons' doAsync/uiThread (org.jetbrains.anko), which is not served: the task runs on a
// background thread, and uiThread hands the receiver back on the main looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync task runs in: a weak reference to the receiver it was started from. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Where doAsync tasks run: background threads (a test may put its own executor here). */
object BackgroundExecutor {
    var executor: ExecutorService = Executors.newCachedThreadPool()
}

/** Runs [task] on a background thread; an exception goes to [exceptionHandler], if any. */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            // With no handler the exception is dropped silently; Anko's default handler prints its
            // stack trace.
            exceptionHandler?.invoke(t)
        }
    }
}

/** Runs [f] with the receiver on the main looper, unless the receiver is gone; false if it is. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver)
    else Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
