/*
 * Finishes a file download started from the ticket detail activity. On completion it dismisses the
 * loading dialog and shows a dialog, which cannot be cancelled, with the saved path. That dialog
 * offers CLOSE, which only dismisses it, and OPEN FILE, which passes this listener to
 * AccomodationOpenFileClickListener. On failure it dismisses the loading dialog and shows the
 * error detail and error text through errorMessage.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog

import androidx.appcompat.app.AlertDialog

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.zalmeto.hrsystem.R

import java.io.File

/**
 * Keeps directory and fileName so that AccomodationOpenFileClickListener can build the saved file's path.
 */
internal class DownloadCompleteListener(
    val activity: TicketingAccomodationTicketDetailActivity,
    private val loading: Dialog,
    val directory: File,
    val fileName: String
) : DownloadListener {

    override fun onDownloadComplete() {
        loading.dismiss()

        val stringValue = "Download Success. File saved at $directory/$fileName"

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Information")
        builder.setIcon(R.drawable.ic_warning)
        builder.setMessage(stringValue)
        builder.setPositiveButton("CLOSE", CloseClickListener)
        builder.setNeutralButton("OPEN FILE", AccomodationOpenFileClickListener(this))

        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onError(error: ANError) {
        loading.dismiss()
        activity.errorMessage(error.errorDetail.toString() + "\n" + error.toString())
    }

}
