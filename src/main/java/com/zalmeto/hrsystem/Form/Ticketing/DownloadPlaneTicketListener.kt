/*
 * Handles the end of a ticket file download. Both outcomes first dismiss the loading dialog.
 * Success shows a non-cancelable dialog with the saved path and an option to open the file, and
 * failure reports the error through the activity. The open option picks a viewer screen from the
 * file name's extension.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.zalmeto.hrsystem.Form.Notification.Tool.ImagePreviewActivity
import com.zalmeto.hrsystem.Form.PayrollSlip.Data.PdfPreviewActivity
import com.zalmeto.hrsystem.R
import java.io.File

class DownloadPlaneTicketListener(
    private val activity: TicketingPlaneTicketDetailActivity,
    private val loading: Dialog,
    private val directory: File,
    private val fileNameTicket: String
) :
    DownloadListener {
    override fun onDownloadComplete() {
        loading.dismiss()

        val message =
            "Download Success. File saved at $directory/$fileNameTicket"
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(activity)
        alertDialog.setTitle("Information")
        alertDialog.setIcon(R.drawable.ic_warning)
        alertDialog.setMessage(message)

        alertDialog.setPositiveButton("CLOSE") { dialog, which ->
            dialog.dismiss()
        }

        alertDialog.setNeutralButton("OPEN FILE") { dialog, which ->
            dialog.dismiss()

            // Splitting on dots and taking the last piece gives the extension, e.g.
            // "ticket.final.pdf" yields "pdf"; a name without a dot yields the whole name, which
            // is then tested as if it were the extension.
            val split = fileNameTicket.split(".")

            // Matching is by substring, so a last piece such as "png2" still counts as an image.
            if (split.last().contains("gif") || split.last().contains("jpeg") ||
                split.last().contains("pjpeg") || split.last().contains("jpg") ||
                split.last().contains("png")
            ) {

                // Intent : ImagePreviewActivity
                val editIntent = Intent(activity, ImagePreviewActivity::class.java)
                editIntent.putExtra("from", "File")
                editIntent.putExtra("title", "Image Preview")
                editIntent.putExtra("filename", fileNameTicket)
                editIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(editIntent)
            } else if (split.last().contains("pdf")) {
                // Intent : PdfPreview
                val intent = Intent(activity, PdfPreviewActivity::class.java)
                intent.putExtra("FileName", fileNameTicket)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
            } else {
                // Anything that is neither an image nor a PDF is left unopened, and the full saved
                // path is shown so the user can find it.
                activity.errorMessage(
                    "Unable to open file, " +
                            "because the file type is unknown." +
                            "\n\nMaybe you can find it directly in your file manager : " +
                            "\n$directory/$fileNameTicket"
                )
            }
        }

        val alert = alertDialog.create()
        // Not cancelable, so the dialog only closes through CLOSE or OPEN FILE.
        alert.setCancelable(false)
        alert.show()
    }

    override fun onError(error: ANError) {
        loading.dismiss()
        // The message is the error detail and then the whole error text, one per line.
        activity.errorMessage(
            error.errorDetail.toString() + "\n" +
                    error.toString()
        )
    }
}
