/*
 * Dismisses the dialog it is attached to and does nothing else.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface

object ResetPasswordDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
