/*
 * Dialog button handler that just dismisses the clicked dialog, whichever button was pressed.
 */
package com.zalmeto.hrsystem

import android.content.DialogInterface

object ErrorDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
