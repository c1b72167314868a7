/*
 * Blanks the sort column and order inputs that the sort-by and sort-order pickers fill, within the
 * dialog view given at construction.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class ClearSortFieldsListener(private val dialogView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("")
    }
}
