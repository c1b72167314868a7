/*
 * Singleton NO handler for the delete dialog; it only dismisses, so delete() is not reached.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.DialogInterface

object DeleteConfirmNoListener: DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
