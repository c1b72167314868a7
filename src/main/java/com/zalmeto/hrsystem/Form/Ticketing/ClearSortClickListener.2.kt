package com.zalmeto.hrsystem.Form.Ticketing

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

/**
 * This clears only the sort fields. The filter fields are reset separately by
 * ClearFilterClickListener.
 */
class ClearSortClickListener constructor(val dialogView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        dialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("")
    }
}
