/*
 * Handles a tap in the sort order picker: it sets etOrder to ASC or DESC, then closes the picker.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.annotation.SuppressLint
import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class SortOrderDialogClickListener(private val orderListener: SortOrderClickListener) : DialogInterface.OnClickListener
{
    @SuppressLint("SetTextI18n")
    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        // Index 0 and index 1 match arrOrderBy in SortOrderClickListener. Any other index leaves
        // etOrder as it was.
        when (which)
        {
            0 -> orderListener.mDialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("ASC")
            1 -> orderListener.mDialogView.findViewById<TextInputEditText>(R.id.etOrder).setText("DESC")
        }

        dialog!!.dismiss()
        // This also closes whatever dialog the activity last stored, which is normally this
        // picker.
        if(null != orderListener.activity.alertDialog1) { orderListener.activity.alertDialog1?.dismiss() }
    }
}
