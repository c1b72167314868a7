/*
 * Clears the sort column and sort direction fields in the dialog view when clicked, undoing the
 * choices made through the two sort dialogs.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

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
