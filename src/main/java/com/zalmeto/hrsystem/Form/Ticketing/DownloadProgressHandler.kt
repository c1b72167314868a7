/*
 * Shows download progress as a whole-number percentage in the loading dialog's tvLoading text. The
 * update is skipped when the dialog has no such view.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.widget.TextView

import com.androidnetworking.interfaces.DownloadProgressListener
import com.zalmeto.hrsystem.R

internal class DownloadProgressHandler(private val loading: Dialog) :
    DownloadProgressListener {

    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
        // Dividing both values by 1000 cancels out. For example, 250000 of 1000000 bytes gives
        // 25.0, which is shown as "Loading ... 25".
        val percentageValue = ((bytesDownloaded / 1000.0) / (totalBytes / 1000.0) * 100.0)
        val percentage = String.format("%.0f", percentageValue)

        val stringValue = "Loading ... $percentage"

        val tvLoading = loading.findViewById(R.id.tvLoading) as TextView?
        if (tvLoading != null) {
            tvLoading.text = stringValue
        }
    }

}
