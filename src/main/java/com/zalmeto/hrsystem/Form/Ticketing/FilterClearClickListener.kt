/*
 * Empties the document number, start and end document date and status fields of a filter dialog on
 * click; each field is looked up in dialogView per click.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class FilterClearClickListener(
    private val dialogView: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).setText("");
        dialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setText("");
        dialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).setText("");
        dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("");
    }
}
