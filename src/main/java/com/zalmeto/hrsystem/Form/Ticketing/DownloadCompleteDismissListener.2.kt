package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

/**
 * A shared stateless object, and the CLOSE button only dismisses the dialog.
 */
object DownloadCompleteDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
