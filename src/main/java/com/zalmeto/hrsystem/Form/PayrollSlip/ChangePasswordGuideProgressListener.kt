/*
 * Shows download progress as a whole-number percentage in the loading dialog's tvLoading text
 * view.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.app.Dialog
import android.widget.TextView
import com.androidnetworking.interfaces.DownloadProgressListener
import com.zalmeto.hrsystem.R

class ChangePasswordGuideProgressListener(private val loading: Dialog) : DownloadProgressListener {

    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
        // Without a known positive total no percentage can be worked out, so the text keeps its
        // last value.
        if (totalBytes <= 0) return
        // The two divisions by 1000 cancel out: 512000 of 1024000 bytes gives 50.0, and "%.0f"
        // would round 66.67 to "67".
        val number = ((bytesDownloaded / (1000.0)) / (totalBytes / (1000.0))) * 100
        val percentage = "Loading ... ${"%.0f".format(number)}"

        loading.findViewById<TextView>(R.id.tvLoading)?.text = percentage
    }
}
