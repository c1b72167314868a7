/*
 * Runs when the user confirms a download: it closes the dialog and passes the text of the
 * old-password field to the activity's validateResendPayrollSlip.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class ConfirmValidatePasswordListener(private val listener: ValidatePasswordButtonListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        listener.activity.validateResendPayrollSlip("${listener.activity.findViewById<TextInputEditText>(R.id.etOldPassword).text}")
    }
}
