/*
 * Stateless singleton click listener that only dismisses the dialog it belongs to.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

object OptionsDismissListenerAlt : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
