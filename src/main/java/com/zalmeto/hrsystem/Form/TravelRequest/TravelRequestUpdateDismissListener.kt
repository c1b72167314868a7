/*
 * Closes the dialog whose button was clicked, without reading the button index.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.content.DialogInterface

object TravelRequestUpdateDismissListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
