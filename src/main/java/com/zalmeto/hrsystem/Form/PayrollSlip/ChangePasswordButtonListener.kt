/*
 * Checks the change-password form on the payroll slip screen and asks the user to confirm only
 * when every check passes. The checks run in a fixed order and stop at the first failure, each
 * reporting through the activity's errorMessage. YES hands control to
 * ConfirmPasswordChangeListener, which reads the fields again and calls changePayrollSlipPassword.
 * NO uses CancelPasswordChangeListener, which only closes the dialog.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

/**
 * The activity is public so ConfirmPasswordChangeListener can reach the same screen through this
 * listener.
 */
class ChangePasswordButtonListener(val activity: PayrollSlipActivity): View.OnClickListener {
    override fun onClick(button: View) {

        // Empty checks go old, new, then confirmation, so a fully empty form reports only the old
        // password. Text of just spaces passes, since only null or empty text is rejected.
        if(activity.findViewById<TextInputEditText>(R.id.etOldPassword).text.isNullOrEmpty()){
            activity.errorMessage("Please fill in the old password!")
        } else if(activity.findViewById<TextInputEditText>(R.id.etNewPassword).text.isNullOrEmpty()){
            activity.errorMessage("Please fill in the new password!")
        } else if(activity.findViewById<TextInputEditText>(R.id.etPasswordConfirmation).text.isNullOrEmpty()){
            activity.errorMessage("Please fill in the password confirmation!")
        } else if("${activity.findViewById<TextInputEditText>(R.id.etNewPassword).text}" != "${activity.findViewById<TextInputEditText>(R.id.etPasswordConfirmation).text}"){
            activity.errorMessage("The new password and confirmation password are not the same. please check again!")
        } else {
            val confirmationDialog = AlertDialog.Builder(activity)
            confirmationDialog.setTitle("Confirm")
            confirmationDialog.setIcon(R.drawable.ic_warning)
            confirmationDialog.setMessage("Are you sure to change password ?")
            confirmationDialog.setPositiveButton(
                "YES",
                ConfirmPasswordChangeListener(this)
            )
            confirmationDialog.setNegativeButton(
                "NO",
                CancelPasswordChangeListener
            )
            val alertDialog = confirmationDialog.create()
            alertDialog.show()
        }
    }
}
