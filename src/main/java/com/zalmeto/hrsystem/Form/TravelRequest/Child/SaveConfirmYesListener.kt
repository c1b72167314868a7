/*
 * On YES, dismisses the save dialog, then calls checkIfAllowAddDestination() on the activity held
 * by the click listener.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.DialogInterface

class SaveConfirmYesListener(private val listener: SaveConfirmClickListener):
    DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        listener.activity.checkIfAllowAddDestination()
    }
}
