/*
 * Asks the user to confirm a payroll slip password reset, with no form checks first. YES goes to
 * ConfirmResetPasswordListener, which starts the reset through the activity. NO goes to
 * CancelResetPasswordListener, which only closes the dialog.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalmeto.hrsystem.R

class ResetPasswordButtonListener(val activity: PayrollSlipActivity) : View.OnClickListener {
    override fun onClick(button: View) {
        val confirmationDialog = AlertDialog.Builder(activity)
        confirmationDialog.setTitle("Confirm")
        confirmationDialog.setIcon(R.drawable.ic_warning)
        confirmationDialog.setMessage("Are you sure to reset password ?")
        confirmationDialog.setPositiveButton(
            "YES",
            ConfirmResetPasswordListener(this)
        )
        confirmationDialog.setNegativeButton(
            "NO",
            CancelResetPasswordListener
        )
        val alertDialog = confirmationDialog.create()
        alertDialog.show()
    }
}
