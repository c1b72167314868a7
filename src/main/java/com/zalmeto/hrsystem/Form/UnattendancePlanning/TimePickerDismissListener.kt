/*
 * Click handler that only dismisses the alert dialog it was constructed with.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.view.View
import androidx.appcompat.app.AlertDialog

class TimePickerDismissListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }

}
