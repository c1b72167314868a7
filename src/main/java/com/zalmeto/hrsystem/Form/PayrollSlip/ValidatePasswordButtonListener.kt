/*
 * Checks that a password was typed before a payroll slip or tax form download, then asks the user
 * to confirm. The password is read from the old-password field. YES runs
 * ConfirmValidatePasswordListener, which calls the activity's validateResendPayrollSlip with that
 * text. NO runs CancelValidatePasswordListener.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class ValidatePasswordButtonListener(val activity: PayrollSlipActivity) : View.OnClickListener {
    override fun onClick(button: View) {
        if(activity.findViewById<TextInputEditText>(R.id.etOldPassword).text.isNullOrEmpty()){
            activity.errorMessage("Please fill your password in the old password field!")
        } else{
            // Only the exact value "btnPayrollSlip" asks about a payroll slip. Every other value
            // of from asks about a tax form.
            val message = if (activity.from != "btnPayrollSlip") "Are you sure to download tax form ?" else "Are you sure to download payroll slip ?"

            val confirmationDialog = AlertDialog.Builder(activity)
            confirmationDialog.setTitle("Confirm")
            confirmationDialog.setIcon(R.drawable.ic_warning)
            confirmationDialog.setMessage(message)
            confirmationDialog.setPositiveButton(
                "YES",
                ConfirmValidatePasswordListener(this)
            )
            confirmationDialog.setNegativeButton(
                "NO",
                CancelValidatePasswordListener
            )
            val alertDialog = confirmationDialog.create()
            alertDialog.show()
        }
    }
}
