/*
 * Finishes a bus ticket download by dismissing the loading dialog. On success it shows the saved
 * path in a dialog that cannot be cancelled, with Close and Open File buttons. On failure it
 * reports the error detail through the activity. Its directory and fileName are read later by
 * DownloadCompleteOpenFileListener.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.zalmeto.hrsystem.R
import java.io.File

class DownloadBusTicketListener(val activity:TicketingBusTicketDetailActivity, val loading: Dialog, val directory: File, val fileName : String ) : DownloadListener {

    override fun onDownloadComplete() {
        loading.dismiss()
        val message = "Download Success. File saved at $directory/$fileName"

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Information")
        builder.setIcon(R.drawable.ic_warning)
        builder.setMessage(message)

        builder.setPositiveButton("CLOSE", DownloadCompleteDismissListener)

        // Passes this listener so the opener can read its fileName, directory and activity.
        builder.setNeutralButton("OPEN FILE", DownloadCompleteOpenFileListener(this))

        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    override fun onError(error: ANError) {
        loading.dismiss()
        activity.errorMessage(error.errorDetail.toString()+"\n"+error.toString())
    }

}
