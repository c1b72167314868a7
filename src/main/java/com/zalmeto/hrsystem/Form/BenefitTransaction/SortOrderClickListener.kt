/*
 * Opens an ASC/DESC picker for the sort dialog view and stores it in activity.alertDialog1.
 * SortOrderDialogClickListener writes the choice into etOrder and dismisses it.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.view.View

import androidx.appcompat.app.AlertDialog

class SortOrderClickListener(val activity: BenefitTransactionDataActivity, val mDialogView: View) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        val arrOrderBy = arrayOf<CharSequence>("ASC", "DESC")

        val mDialog = AlertDialog.Builder(activity)
        mDialog.setTitle("Select Order By")
        // Passing -1 shows neither option checked.
        mDialog.setSingleChoiceItems(arrOrderBy, -1, SortOrderDialogClickListener(this))
        activity.alertDialog1 = mDialog.create()
        activity.alertDialog1?.show()
    }
}
