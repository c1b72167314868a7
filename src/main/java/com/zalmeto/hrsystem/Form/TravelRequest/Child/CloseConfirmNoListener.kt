/*
 * Singleton NO handler that only dismisses the close dialog and leaves the activity open.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.DialogInterface

object CloseConfirmNoListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
