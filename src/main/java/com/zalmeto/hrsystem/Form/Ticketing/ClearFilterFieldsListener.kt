/*
 * Blanks the document number, start date, end date and status inputs of the dialog view given at
 * construction, ignoring the clicked view.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class ClearFilterFieldsListener(private val dialogView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        // These ids must exist in dialogView; the lookups are unchecked.
        dialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("")
    }
}
