package com.zalmeto.hrsystem.Form.Absence

import android.content.DialogInterface

// Menutup dialog informasi sukses setelah proses absensi
object AbsenceSuccessDismissListener : DialogInterface.OnClickListener {
    /**
     * Only closes the dialog. No absence state is changed here.
     */
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
