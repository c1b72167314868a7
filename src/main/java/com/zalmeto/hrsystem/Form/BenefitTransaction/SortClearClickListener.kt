/*
 * Clears the sort column and sort order inputs of the sort dialog view.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class SortClearClickListener(private val mDialogView: View) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        // TextView treats null as empty text, so both fields end up blank.
        mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText(null)
        mDialogView.findViewById<TextInputEditText>(R.id.etOrder).setText(null)
    }
}
