/*
 * Shows download progress as a whole-number percentage in the loading dialog's tvLoading view, or
 * plain "Loading ..." while the total size is unknown.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.app.Dialog
import android.widget.TextView
import com.androidnetworking.interfaces.DownloadProgressListener
import com.zalmeto.hrsystem.R

class PayrollSlipProgressListener(private val loading: Dialog) : DownloadProgressListener {

    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
        // This value is only shown when totalBytes is positive: 250000 of 1000000 bytes gives
        // 25.0, displayed as "Loading ... 25".
        val number = ((bytesDownloaded / (1000.0)) / (totalBytes / (1000.0))) * 100
        val percentage = if (totalBytes > 0) "Loading ... ${"%.0f".format(number)}" else "Loading ..."

        loading.findViewById<TextView>(R.id.tvLoading)?.text = percentage
    }
}
