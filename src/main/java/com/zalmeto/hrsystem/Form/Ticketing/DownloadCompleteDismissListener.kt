/*
 * Closes the download-complete dialog with no other effect; one shared instance serves every
 * dialog.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.content.DialogInterface

object DownloadCompleteDismissListener : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
