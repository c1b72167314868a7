/*
 * Opens a finished download: it closes the dialog, rebuilds the file from the directory and name
 * held by the download listener, and passes the file to the activity's viewPDFPayrollSlip.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface
import java.io.File

class OpenPdfClickListener(private val listener: PayrollSlipDownloadListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val output = File(
            listener.directory,
            listener.fileName
        )
        listener.activity.viewPDFPayrollSlip(output)
    }
}
