/*
 * Dialog button handler that dismisses the dialog it belongs to and does nothing else.
 */
package com.zalmeto.hrsystem.Form.Approval.TravelRequest

import android.content.DialogInterface

internal object BackPressedDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
