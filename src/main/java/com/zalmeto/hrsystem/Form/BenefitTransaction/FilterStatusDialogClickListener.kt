/*
 * Handles a tap in the status picker: it puts the label for the tapped index into etStatus, then
 * closes both the clicked dialog and the one held in activity.alertDialog1.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.annotation.SuppressLint
import android.content.DialogInterface

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

class FilterStatusDialogClickListener(private val filterListener: FilterStatusClickListener) : DialogInterface.OnClickListener
{
    @SuppressLint("SetTextI18n")
    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        // The indexes follow the order of arrFilterStatus in FilterStatusClickListener, so both
        // lists must change together. Any other index leaves the field unchanged.
        when (which)
        {
            0 -> filterListener.mDialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("All Status")
            1 -> filterListener.mDialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Requested")
            2 -> filterListener.mDialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Approved")
            3 -> filterListener.mDialogView.findViewById<TextInputEditText>(R.id.etStatus).setText("Rejected")
        }
        dialog!!.dismiss()
        // This is the picker itself unless another dialog was stored in alertDialog1 after it was
        // shown.
        if(null != filterListener.activity.alertDialog1) { filterListener.activity.alertDialog1?.dismiss() }
    }
}
