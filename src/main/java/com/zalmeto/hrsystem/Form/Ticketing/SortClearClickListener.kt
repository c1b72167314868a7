/*
 * Empties the sort column and order fields of dialogView on click, undoing the picks made through
 * the sort and order choosers.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class SortClearClickListener(
    private val dialogView: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("")
    }
}
