/*
 * Singleton NO handler for the save dialog; it only dismisses, so nothing is saved.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.DialogInterface

object SaveConfirmNoListener: DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
