package com.zalmeto.hrsystem.Form.Absence

import android.content.DialogInterface

// Menutup dialog retry konfirmasi tanpa melanjutkan
object ValidationDismissClickListener : DialogInterface.OnClickListener {
    /**
     * Only closes the dialog. The confirmation answer keeps its current value.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
