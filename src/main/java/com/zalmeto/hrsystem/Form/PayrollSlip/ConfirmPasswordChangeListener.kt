/*
 * Runs when the user confirms a password change: it closes the dialog, then sends the old and new
 * passwords now in the form to the activity's changePayrollSlipPassword.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class ConfirmPasswordChangeListener(private val listener: ChangePasswordButtonListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // The confirmation field is not sent, because ChangePasswordButtonListener has already
        // required it to match the new password.
        listener.activity.changePayrollSlipPassword("${listener.activity.findViewById<TextInputEditText>(R.id.etOldPassword).text}", "${listener.activity.findViewById<TextInputEditText>(R.id.etNewPassword).text}")
    }
}
