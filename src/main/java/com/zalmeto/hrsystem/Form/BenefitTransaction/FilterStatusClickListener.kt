/*
 * Shows a single-choice status picker for the filter dialog and stores it in
 * activity.alertDialog1. FilterStatusDialogClickListener then writes the chosen label into
 * mDialogView and closes the picker.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.view.View

import androidx.appcompat.app.AlertDialog

class FilterStatusClickListener(val activity: BenefitTransactionDataActivity, val mDialogView: View) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        val arrFilterStatus = arrayOf<CharSequence>("All Status", "Requested", "Approved", "Rejected")

        val mDialog = AlertDialog.Builder(activity)
        mDialog.setTitle("Select Status")
        // Passing -1 opens the list with no item checked.
        mDialog.setSingleChoiceItems(arrFilterStatus, -1, FilterStatusDialogClickListener(this))
        activity.alertDialog1 = mDialog.create()
        activity.alertDialog1?.show()
    }
}
