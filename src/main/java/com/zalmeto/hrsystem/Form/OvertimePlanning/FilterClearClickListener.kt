/*
 * Clears the four filter text fields in the given dialog view when clicked, so the document
 * number, overtime date range and status filters all go back to empty.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class FilterClearClickListener(
    private val dialogView: View
) : View.OnClickListener {
	override fun onClick(v: View?) {
        // Each field is found by id inside dialogView, not inside the clicked view v.
        dialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etStartOTDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etEndOTDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("")
	}
}
