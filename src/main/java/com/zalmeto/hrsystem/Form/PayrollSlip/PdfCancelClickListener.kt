/*
 * Dialog button listener that only dismisses the dialog it belongs to.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface

internal object PdfCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
