/*
 * Receives the outcome of a file download started by the detail activity. On success it shows a
 * dialog that cannot be cancelled and offers CLOSE or OPEN FILE; on error it passes the error
 * detail and the error text to the activity's errorMessage. Both paths dismiss the loading dialog
 * first. The directory and fileName fields are kept public so TrainTicketOpenFileClickListener can
 * read them later to build the preview or fallback path.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.zalmeto.hrsystem.R
import java.io.File

class DownloadCompleteHandler(val activity: TicketingTrainTicketDetailActivity,
                              private val loading : Dialog,
                              val directory : File,
                              val fileName : String
) : DownloadListener {
    override fun onDownloadComplete() {
        loading.dismiss()
        val Title = "Information"
        val Message = "Download Success. File saved at $directory/$fileName"

        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle(Title)
        alertDialogBuilder.setIcon(R.drawable.ic_warning)
        alertDialogBuilder.setMessage(Message)
        alertDialogBuilder.setPositiveButton("CLOSE", DownloadCompleteDismissListener)
        alertDialogBuilder.setNeutralButton("OPEN FILE", TrainTicketOpenFileClickListener(this))
        val alertDialog = alertDialogBuilder.create()
        // Because the dialog cannot be cancelled, the user has to pick CLOSE or OPEN FILE to leave
        // it.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    override fun onError(error: ANError) {
        loading.dismiss()
        activity.errorMessage(error.errorDetail.toString()+"\n"+error.toString())
    }

}
