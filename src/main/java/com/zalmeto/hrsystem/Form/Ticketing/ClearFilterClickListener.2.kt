package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

/**
 * dialogView must be the filter dialog's layout, because every lookup below goes through it.
 */
class ClearFilterClickListener constructor(val dialogView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        // Each filter field is set to an empty string, not null, so readers of the text still get
        // a value.
        dialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("")
    }
}
