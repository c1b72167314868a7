/*
 * Copies the tapped column label into the sort-by field of the sort button listener's dialog view
 * and closes the picker.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class TravelRequestSortByChoiceListener(val sort: TravelRequestSortButtonListener): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Indexes follow the picker's array order, e.g. tapping index 1 writes Document Date;
        // unmatched indexes change nothing.
        when (i) {
            0 -> { sort.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Number") }
            1 -> { sort.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Date") }
            2 -> { sort.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Status") }
        }

        di.dismiss()
        sort.activity.alertDialog1?.dismiss()
    }
}
