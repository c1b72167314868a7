/*
 * Runs when the user confirms a reset: it closes the dialog, then calls the activity's
 * resetPayrollSlipPassword without reading any form input.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface

class ConfirmResetPasswordListener(private val listener: ResetPasswordButtonListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        listener.activity.resetPayrollSlipPassword()
    }
}
