/*
 * Dismisses the dialog whose button it is attached to, with no other effect; one shared instance
 * serves all dialogs.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

object OptionsDismissListener : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
