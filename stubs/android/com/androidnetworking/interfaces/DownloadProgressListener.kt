// Stand-in for Fast Android Networking's listener, written for this app because no package registry
// serves that library. A fun interface, because the app also passes it as a lambda.
package com.androidnetworking.interfaces

fun interface DownloadProgressListener {
    /** totalBytes is -1 when the server does not say how long the file is. */
    fun onProgress(bytesDownloaded: Long, totalBytes: Long)
}
