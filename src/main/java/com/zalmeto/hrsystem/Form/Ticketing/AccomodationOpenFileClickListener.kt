/*
 * Opens a downloaded file when the OPEN FILE button of the download dialog is pressed. It reads
 * the file name and directory held by DownloadCompleteListener and picks a viewer from the text
 * after the last dot. Image types go to ImagePreviewActivity and PDF goes to PdfPreviewActivity.
 * Any other type shows an error message with the saved path, so the user can find the file by
 * hand.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface
import android.content.Intent

import com.zalmeto.hrsystem.Form.Notification.Tool.ImagePreviewActivity
import com.zalmeto.hrsystem.Form.PayrollSlip.Data.PdfPreviewActivity

internal class AccomodationOpenFileClickListener(private val listener: DownloadCompleteListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        // The last element is the text after the final dot, so "scan.final.jpg" gives "jpg". A
        // name with no dot gives the whole name as the only element.
        val fileName = listener.fileName.split(".")
        when {
            // The checks are case-sensitive, so "photo.PNG" matches none of them and reaches the
            // unknown-type message.
            fileName[fileName.size - 1].contains("gif")
                    || fileName[fileName.size - 1].contains("jpeg")
                    || fileName[fileName.size - 1].contains("pjpeg")
                    || fileName[fileName.size - 1].contains("jpg")
                    || fileName[fileName.size - 1].contains("png") -> {
                val intent = Intent(listener.activity, ImagePreviewActivity::class.java)
                intent.putExtra("from","File")
                intent.putExtra("title","Image Preview")
                intent.putExtra("filename", listener.fileName)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                listener.activity.startActivity(intent)
            }
            fileName[fileName.size - 1].contains("pdf") -> {
                val intent = Intent(listener.activity, PdfPreviewActivity::class.java)
                intent.putExtra("FileName", listener.fileName)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                listener.activity.startActivity(intent)
            }
            else -> {
                listener.activity.errorMessage("Unable to open file, because the file type is unknown.\n\nMaybe you can find it directly in your file manager : \n${listener.directory}/${listener.fileName}")
            }
        }
    }

}
