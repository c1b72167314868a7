/*
 * Clears the sort column and order fields in the filter dialog view when clicked, undoing any
 * choice made through the sort-by and order pickers.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class ClearSortClickListener(dialogView: View) : View.OnClickListener {
    private val dialogView: View = dialogView

    override fun onClick(view: View?) {
        this.dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("")
        this.dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("")
    }
}
