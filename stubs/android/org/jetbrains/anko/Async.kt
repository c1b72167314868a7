// Stand-in for Anko's doAsync / uiThread (org.jetbrains.anko, anko-commons), written for this app because
// no package registry serves Anko any more.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync task runs in: a weak reference to the receiver it was started on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val asyncPool = Executors.newCachedThreadPool { task ->
    Thread(task, "doAsync").apply { isDaemon = true }
}

/**
 * Runs task on a background thread. A throw is passed to exceptionHandler (on that thread) when one is
 * given, otherwise it is logged; either way it is also kept in the returned Future.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit,
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncPool.submit(Callable {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t) else Log.e("doAsync", "task failed", t)
            throw t
        }
    })
}

/**
 * Runs f on the main thread with the receiver, unless the receiver is gone. Called off the main thread
 * (as from doAsync) it is posted there; on the main thread it runs at once. False when the receiver is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(receiver)
    else Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
