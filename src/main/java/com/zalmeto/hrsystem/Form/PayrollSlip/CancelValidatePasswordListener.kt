/*
 * Dismisses the download confirmation dialog when the user answers NO, so no validation request is
 * made.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface

object CancelValidatePasswordListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
