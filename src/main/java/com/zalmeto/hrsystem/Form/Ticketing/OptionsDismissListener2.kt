/*
 * A single shared button handler whose only action is to dismiss the dialog it is attached to.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

internal object OptionsDismissListener2 : DialogInterface.OnClickListener{

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
