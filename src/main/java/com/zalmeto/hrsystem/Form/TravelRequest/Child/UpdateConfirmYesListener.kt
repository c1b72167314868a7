/*
 * On YES, dismisses the update dialog, then calls checkIfAllowAddDestination(). The save path
 * makes the same call, so update and save differ only in their message.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.DialogInterface

class UpdateConfirmYesListener(private val listener: UpdateConfirmClickListener):
    DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        listener.activity.checkIfAllowAddDestination()
    }
}
