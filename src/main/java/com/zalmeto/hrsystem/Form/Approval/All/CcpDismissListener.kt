/*
 * Stateless singleton button handler that only closes its dialog, taking no other action.
 */
package com.zalmeto.hrsystem.Form.Approval.All

import android.content.DialogInterface

object CcpDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
