// Stand-in for AndroidPdfViewer's load listener (com.github.barteksc.pdfviewer), written for this app
// because no package registry serves that library. See PDFView.kt.
package com.github.barteksc.pdfviewer.listener

fun interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}
