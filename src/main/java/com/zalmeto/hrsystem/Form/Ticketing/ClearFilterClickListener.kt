/*
 * Empties the document number, start and end document date, and status fields of the filter dialog
 * view; the sort fields are left alone, since ClearSortClickListener resets those.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class ClearFilterClickListener(private val dialogView : View) : View.OnClickListener{
    override fun onClick(view: View) {
        dialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("")
    }
}
