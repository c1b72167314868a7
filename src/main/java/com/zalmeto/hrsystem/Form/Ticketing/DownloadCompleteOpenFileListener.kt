/*
 * Opens a downloaded ticket from the download-complete dialog, choosing a viewer by the last
 * dot-separated part of the file name. Image types go to ImagePreviewActivity and pdf to
 * PdfPreviewActivity, each given the file name. Any other type gets an error that shows the saved
 * path.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface
import android.content.Intent
import com.zalmeto.hrsystem.Form.Notification.Tool.ImagePreviewActivity
import com.zalmeto.hrsystem.Form.PayrollSlip.Data.PdfPreviewActivity

class DownloadCompleteOpenFileListener(private val listener: DownloadBusTicketListener) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        // split always returns at least one part, so the last index is valid; a name without a
        // dot, such as "ticket", is tested whole and ends in the error.
        val fileType = listener.fileName.split(".")
        if(fileType[fileType.size -1].contains("gif") || fileType[fileType.size -1].contains("jpeg")
            || fileType[fileType.size -1].contains("pjpeg") || fileType[fileType.size -1].contains("jpg")
            || fileType[fileType.size -1].contains("png")) {

            val intent = Intent(listener.activity, ImagePreviewActivity::class.java)
            intent.putExtra("from", "File")
            intent.putExtra("title", "Image Preview")
            intent.putExtra("filename", listener.fileName)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            listener.activity.startActivity(intent)
        }else if(fileType[fileType.size -1].contains("pdf")){
            val intent = Intent(listener.activity, PdfPreviewActivity::class.java)
            intent.putExtra("FileName", listener.fileName)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            listener.activity.startActivity(intent)
        }else {
            listener.activity.errorMessage("Unable to open file, because the file type is unknown.\n\n" +
                    "Maybe you can find it directly in your file manager : \n${listener.directory}/${listener.fileName}")
        }
    }

}
