/*
 * Empties the four filter inputs of the filter dialog view (document number, the start and end
 * dates, and status), so the next filter starts with no criteria.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class FilterClearClickListener(private val mDialogView: View) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        mDialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).setText("")
        mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setText("")
        mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).setText("")
        mDialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("")
    }
}
