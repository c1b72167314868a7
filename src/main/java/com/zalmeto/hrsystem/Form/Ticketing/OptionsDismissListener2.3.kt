package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

/**
 * Shared stateless instance; every button just dismisses, whatever which is.
 */
internal object OptionsDismissListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
