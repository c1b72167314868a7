/*
 * Handles a tap in the sort column picker: it writes the column label for the tapped index into
 * etSortBy, then closes the clicked dialog and the one held in activity.alertDialog1.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.annotation.SuppressLint
import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class SortByDialogClickListener(private val sortListener: SortByClickListener) : DialogInterface.OnClickListener
{
    @SuppressLint("SetTextI18n")
    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        // The cases follow the order of arrSortBy in SortByClickListener, so the two must be
        // edited together. An index outside 0 to 2 changes nothing.
        when (which)
        {
            0 -> sortListener.mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Number")
            1 -> sortListener.mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Document Date")
            2 -> sortListener.mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText("Status")
        }

        dialog!!.dismiss()
        if(null != sortListener.activity.alertDialog1) { sortListener.activity.alertDialog1?.dismiss() }
    }
}
