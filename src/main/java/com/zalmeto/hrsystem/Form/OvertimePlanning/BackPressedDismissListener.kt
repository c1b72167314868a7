/*
 * Dismisses the dialog whose button it is attached to, and does nothing else.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.content.DialogInterface

object BackPressedDismissListener : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
