/*
 * Closes the dialog whose button was clicked, whichever button it was.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.content.DialogInterface

object TravelRequestBackPressedDismissListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
