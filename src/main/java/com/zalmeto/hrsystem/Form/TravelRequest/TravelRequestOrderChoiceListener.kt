/*
 * Writes the tapped order option into the order field of the button listener's dialog view, then
 * closes the picker.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class TravelRequestOrderChoiceListener(val order: TravelRequestOrderButtonListener): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Index 1 writes DESC; any index other than 0 or 1 leaves the field unchanged.
        when (i) {
            0 -> { order.dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("ASC") }
            1 -> { order.dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("DESC") }
        }

        di.dismiss()
        order.activity.alertDialog1?.dismiss()
    }
}
