/*
 * Empties the sort-by and order fields of the dialog view given at construction, leaving any
 * filter fields in that view untouched.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class TravelRequestClearSortListener(val dialogView: View): View.OnClickListener {
    override fun onClick(view: View) {
        dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("")
    }
}
