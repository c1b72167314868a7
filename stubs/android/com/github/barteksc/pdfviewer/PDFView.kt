// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), written for this app because
// no package registry serves that library. Reading the document is real; drawing pages (a renderer's
// work) is not done: the view stays plain.
//
// load() reads the file on a background thread and then, on the main thread, calls either the error
// listener or the load-complete listener with the page count:
//  * the file must exist and start with a PDF header (%PDF- within its first 1024 bytes);
//  * password: PDF decryption is out of scope, so a protected document carries its password record, put
//    there by the server that makes it: a comment line `%HR-DOC-PASSWORD-SHA256:<hex SHA-256 of the
//    UTF-8 password>` right after the header. A document with an /Encrypt dictionary or with that record
//    needs a password whose SHA-256 matches the record; a missing or wrong one (or an /Encrypt with no
//    record) fails with the message "Password required or incorrect password.";
//  * pages are the objects typed `/Type /Page` (or `/Type/Page`, not /Pages); when none is visible
//    (compressed object streams) the largest `/Count n` of the page tree is used.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.MessageDigest

class PDFView : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun fromFile(file: File): Configurator = Configurator(file)

    inner class Configurator internal constructor(private val file: File) {
        private var password: String? = null
        private var onError: OnErrorListener? = null
        private var onLoad: OnLoadCompleteListener? = null

        /** Kept for the caller's chain; paging is a renderer's work. */
        fun enableSwipe(enable: Boolean): Configurator = this

        /** Kept for the caller's chain; paging is a renderer's work. */
        fun swipeHorizontal(horizontal: Boolean): Configurator = this

        fun password(password: String?): Configurator = apply { this.password = password }

        fun onError(listener: OnErrorListener): Configurator = apply { onError = listener }

        fun onLoad(listener: OnLoadCompleteListener): Configurator = apply { onLoad = listener }

        /** Returns at once; the outcome comes later to onError or onLoad, on the main thread. */
        fun load() {
            val file = file
            val password = password
            val onError = onError
            val onLoad = onLoad
            Thread({
                val outcome = try {
                    val pages = readPageCount(file, password)
                    Runnable { onLoad?.loadComplete(pages) }
                } catch (e: Exception) {
                    Runnable { if (onError != null) onError.onError(e) else Log.e("PDFView", "load failed", e) }
                }
                Handler(Looper.getMainLooper()).post(outcome)
            }, "PDFView.load").apply { isDaemon = true }.start()
        }
    }

    private companion object {
        const val PASSWORD_ERROR = "Password required or incorrect password."
        val PASSWORD_RECORD = Regex("""%HR-DOC-PASSWORD-SHA256:([0-9A-Fa-f]{64})""")
        val ENCRYPT = Regex("""/Encrypt(?![A-Za-z0-9])""")
        val PAGE = Regex("""/Type\s*/Page(?![A-Za-z0-9])""")
        val COUNT = Regex("""/Count\s+(\d+)""")

        fun readPageCount(file: File, password: String?): Int {
            if (!file.isFile) throw FileNotFoundException("${file.path} (No such file)")
            val text = String(file.readBytes(), Charsets.ISO_8859_1)
            val header = text.indexOf("%PDF-")
            if (header < 0 || header > 1024) throw IOException("${file.name} is not a PDF document")

            // The record is the comment line right after the header line.
            val afterHeader = text.substring(header, minOf(text.length, header + 1024)).lineSequence().drop(1).take(3)
            val record = afterHeader.mapNotNull { PASSWORD_RECORD.find(it)?.groupValues?.get(1) }.firstOrNull()
            if (record != null || ENCRYPT.containsMatchIn(text)) {
                if (record == null || password.isNullOrEmpty() || !sha256(password).equals(record, ignoreCase = true)) {
                    throw SecurityException(PASSWORD_ERROR)
                }
            }

            val pages = PAGE.findAll(text).count()
            if (pages > 0) return pages
            val counted = COUNT.findAll(text).maxOfOrNull { it.groupValues[1].toInt() } ?: 0
            if (counted > 0) return counted
            throw IOException("${file.name} has no pages that can be read")
        }

        fun sha256(password: String): String =
            MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
    }
}
