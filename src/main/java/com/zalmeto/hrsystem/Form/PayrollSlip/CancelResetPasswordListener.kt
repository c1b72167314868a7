/*
 * Dismisses the reset-password confirmation dialog when the user answers NO, so nothing is reset.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface

object CancelResetPasswordListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
