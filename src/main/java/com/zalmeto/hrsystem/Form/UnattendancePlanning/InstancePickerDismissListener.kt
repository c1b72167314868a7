/*
 * Click handler that closes the picker's alert dialog and changes no count or field.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.view.View
import androidx.appcompat.app.AlertDialog

class InstancePickerDismissListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }

}
