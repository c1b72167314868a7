/*
 * Shows download progress as a whole-number percentage in the loading dialog's tvLoading text, if
 * that view exists.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.widget.TextView
import com.androidnetworking.interfaces.DownloadProgressListener
import com.zalmeto.hrsystem.R

class DownloadProgressUpdater(
    private val loading: Dialog
    ) : DownloadProgressListener {
    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
        // The two divisions by 1000 cancel out; e.g. 250000 of 1000000 bytes gives 25.0, formatted
        // as "25" with no percent sign.
        val percentage = ((bytesDownloaded / 1000.0) / (totalBytes / 1000.0)) * 100
        var  percentText =String.format("%.0f", percentage)

        val message ="Loading ... "+percentText
        val tvLoading = loading.findViewById<TextView?>(R.id.tvLoading)
        if (tvLoading != null) {
            tvLoading.text = message
        }
    }
}
