/*
 * Opens a just-downloaded file from the download-complete dialog, choosing a preview screen from
 * the text after the file name's last dot. Image extensions go to ImagePreviewActivity and pdf
 * goes to PdfPreviewActivity, each receiving the file name as an extra and started with
 * FLAG_ACTIVITY_CLEAR_TASK. Any other extension shows an error giving the directory and file name,
 * so the user can find the file in a file manager.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface
import android.content.Intent
import com.zalmeto.hrsystem.Form.Notification.Tool.ImagePreviewActivity
import com.zalmeto.hrsystem.Form.PayrollSlip.Data.PdfPreviewActivity

class TrainTicketOpenFileClickListener(private val handler: DownloadCompleteHandler) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()

        // A name with no dot splits into one element, so the whole file name is tested as the
        // extension.
        val extension = handler.fileName.split(".")

        when {
            // These are substring tests, so any last segment containing one of the image names
            // counts as an image, and images are checked before pdf.
            extension[extension.size-1].contains("gif") || // gif
                    extension[extension.size-1].contains("jpeg") || // jpeg
                    extension[extension.size-1].contains("pjpeg") || // pjpeg
                    extension[extension.size-1].contains("jpg") || // jpg
                    extension[extension.size-1].contains("png") -> { // png
                val toPrev = Intent(handler.activity, ImagePreviewActivity::class.java)
                toPrev.putExtra("from","File")
                toPrev.putExtra("title","Image Preview")
                toPrev.putExtra("filename",handler.fileName)
                toPrev.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                handler.activity.startActivity(toPrev)
            }
            extension[extension.size-1].contains("pdf") -> { // pdf
                val toPrev = Intent(handler.activity,PdfPreviewActivity::class.java)
                toPrev.putExtra("FileName",handler.fileName)
                toPrev.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                handler.activity.startActivity(toPrev)
            } else -> {
                handler.activity.errorMessage("Unable to open file, because the file" +
                        " type is unknown.\n\nMaybe you can find it directly in your " +
                        "file manager : \n${handler.directory}/${handler.fileName}")
            }
        }
    }
}
