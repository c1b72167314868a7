/*
 * Cancels an absence: it sets the confirmation answer to "0" and closes the dialog.
 */
package com.zalmeto.hrsystem.Form.Absence

import android.content.DialogInterface

// Membatalkan proses absensi
object ValidationCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        AbsenceActivity.jawaban_konfirmasi = "0"
        di.dismiss()
    }
}
