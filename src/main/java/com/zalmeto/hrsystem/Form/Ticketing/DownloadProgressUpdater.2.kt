package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.widget.TextView
import com.androidnetworking.interfaces.DownloadProgressListener
import com.zalmeto.hrsystem.R

class DownloadProgressUpdater(private val loading: Dialog) : DownloadProgressListener {
    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
        // The /1000 steps cancel out, so 250 of 1000 bytes gives "25", shown with no percent sign.
        val percent = java.lang.String.format("%.0f",((bytesDownloaded/1000.0)/(totalBytes/1000.0))*100)

        val status = "Loading ... $percent"

        val tvLoading = loading.findViewById<TextView>(R.id.tvLoading)
        tvLoading?.text = status
    }
}
