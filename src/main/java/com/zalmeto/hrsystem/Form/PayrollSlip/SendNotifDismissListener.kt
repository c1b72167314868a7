/*
 * Dismisses the dialog it is attached to, with no further action.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.content.DialogInterface

object SendNotifDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
