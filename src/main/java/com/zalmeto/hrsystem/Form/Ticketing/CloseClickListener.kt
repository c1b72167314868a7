/*
 * A single shared button handler that only dismisses its dialog. It serves as the CLOSE button of
 * the download dialog.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

internal object CloseClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
