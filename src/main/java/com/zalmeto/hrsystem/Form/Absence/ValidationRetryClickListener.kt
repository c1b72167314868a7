/*
 * Answers Yes on the NeedConfirm dialog: it sets the confirmation answer to "1" and then sends
 * validationAbsence again.
 */
package com.zalmeto.hrsystem.Form.Absence

import android.content.DialogInterface

// Menjawab "Yes" pada dialog retry konfirmasi
class ValidationRetryClickListener(private val listener: ValidationAbsenceListener) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        AbsenceActivity.jawaban_konfirmasi = "1"
        listener.activity.validationAbsence()
    }
}
