/*
 * Asks the user to confirm deletion in a YES/NO dialog. Only YES calls the activity's delete,
 * while NO just closes the dialog.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.zalmeto.hrsystem.R

class DeleteClickListener(val activity:BenefitTransactionAddDetailActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Confirm")
        builder.setMessage(R.string.confirmWhenDelete)

        // The dialog is dismissed before delete runs, so it is already closed when deletion
        // begins.
        builder.setPositiveButton("YES"){dialog, which ->
            dialog.dismiss()
            activity.delete()
        }


        builder.setNegativeButton("NO"){dialog,which ->
            dialog.dismiss()
        }


        // Finally, make the alert dialog using builder
        val dialog: AlertDialog = builder.create()

        // Display the alert dialog on app interface
        dialog.show()
    }
}
