/*
 * Singleton handler that closes the dialog and does nothing else.
 */
package com.zalmeto.hrsystem.Form.Approval.All

import android.content.DialogInterface

object OstDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
