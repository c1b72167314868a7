package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

/**
 * Stateless and shared across dialogs, and the button only dismisses its dialog.
 */
object OptionsDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
