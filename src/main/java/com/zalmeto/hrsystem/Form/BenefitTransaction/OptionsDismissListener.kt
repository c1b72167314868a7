/*
 * Dialog button handler whose only action is to close the dialog it belongs to.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.content.DialogInterface

object OptionsDismissListener : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        dialog!!.dismiss()
    }
}
