/*
 * Closes the dialog whose button was clicked; the button index is ignored.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.content.DialogInterface

object TravelRequestCreateDismissListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
