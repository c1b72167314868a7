/*
 * Resets the sort-by column and order fields of the dialog view to empty text, leaving the filter
 * fields as they are.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class ClearSortClickListener(private val dialogView : View) : View.OnClickListener{
    override fun onClick(view: View) {
        dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("")
    }
}
