/*
 * Shows download progress as a whole percentage in the loading dialog's tvLoading text.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.widget.TextView
import com.androidnetworking.interfaces.DownloadProgressListener
import com.zalmeto.hrsystem.R

class DownloadBusTicketProgressListener(private val loading : Dialog) : DownloadProgressListener {
    override fun onProgress(
        bytesDownloaded: Long,
        totalBytes: Long
    ) {
        // The division by 1000 cancels out; for example, 250000 of 1000000 bytes gives "25", shown
        // as "Loading ... 25".
        val progress = String.format("%.0f",((bytesDownloaded / 1000.toDouble()) / (totalBytes / 1000.toDouble())) * 100)
        val mText = "Loading ... $progress"
        val tvLoading = loading.findViewById<TextView>(R.id.tvLoading)
        // If the dialog has no tvLoading view, nothing is updated.
        tvLoading?.text = mText
    }

}
