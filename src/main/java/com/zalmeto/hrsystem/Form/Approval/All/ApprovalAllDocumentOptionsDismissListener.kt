/*
 * Dismisses the options dialog on any button press, whichever button index arrives.
 */
package com.zalmeto.hrsystem.Form.Approval.All

import android.content.DialogInterface

object ApprovalAllDocumentOptionsDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
