package com.zalmeto.hrsystem.Form.Absence

import android.content.DialogInterface

// Menjawab "Yes" pada dialog retry konfirmasi
class ValidationRetryClickListener(private val outer: ValidationAbsenceListener) : DialogInterface.OnClickListener {
    /**
     * Sets the answer to "1" before validating again, so the repeated validation sees the
     * confirmation.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        AbsenceActivity.jawaban_konfirmasi = "1"
        outer.activity.validationAbsence()
    }
}
