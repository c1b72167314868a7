/*
 * Dismisses the change-password confirmation dialog when the user answers NO, leaving the form
 * untouched.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface

object CancelPasswordChangeListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
