package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

/**
 * Like OptionsDismissListener, it closes the dialog and does nothing else.
 */
object OptionsDismissListener2 : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
