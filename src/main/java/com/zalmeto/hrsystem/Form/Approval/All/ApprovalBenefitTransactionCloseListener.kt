/*
 * Close button handler for the success dialog: it dismisses the dialog and finishes the callback's
 * activity.
 */
package com.zalmeto.hrsystem.Form.Approval.All

import android.content.DialogInterface

class ApprovalBenefitTransactionCloseListener(private val callback: ApprovalBenefitTransactionCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        callback.activity.finish()
    }
}
