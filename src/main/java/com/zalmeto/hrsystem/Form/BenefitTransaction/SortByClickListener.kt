/*
 * Opens a single-choice picker of sort columns for the sort dialog view and stores it in
 * activity.alertDialog1. SortByDialogClickListener fills etSortBy from the pick and dismisses the
 * picker.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.view.View

import androidx.appcompat.app.AlertDialog

class SortByClickListener(val activity: BenefitTransactionDataActivity, val mDialogView: View) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        val arrSortBy = arrayOf<CharSequence>("Document Number", "Document Date", "Status")

        val mDialog = AlertDialog.Builder(activity)
        mDialog.setTitle("Select Sort By Column")
        // Passing -1 starts the list with nothing checked.
        mDialog.setSingleChoiceItems(arrSortBy, -1, SortByDialogClickListener(this))
        activity.alertDialog1 = mDialog.create()
        activity.alertDialog1?.show()
    }
}
