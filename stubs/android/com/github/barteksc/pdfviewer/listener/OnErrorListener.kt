// Stand-in for AndroidPdfViewer's error listener (com.github.barteksc.pdfviewer), written for this app
// because no package registry serves that library. See PDFView.kt.
package com.github.barteksc.pdfviewer.listener

fun interface OnErrorListener {
    fun onError(t: Throwable)
}
