/*
 * A shared singleton that only dismisses the dialog whose button was clicked.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.content.DialogInterface

object OptionsDismissListener : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int)
    {
        dialog.dismiss()
    }
}
