/*
 * Empties the document number, both document date bounds and status fields inside the dialog view
 * passed in, resetting every filter input at once.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class TravelRequestClearFilterListener(val dialogView: View): View.OnClickListener {
    override fun onClick(view: View?) {
        // Each field is looked up again on every click rather than cached.
        dialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("")
    }
}
