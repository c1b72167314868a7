/*
 * Dialog button handler that just dismisses its dialog, whatever button index it receives.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.content.DialogInterface

object OnBackPressedDismissListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

}
