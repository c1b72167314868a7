/*
 * Handles the close button by asking for confirmation in an AlertDialog with the confirmWhenClose
 * message. YES dismisses the dialog and finishes the activity; NO only dismisses the dialog.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.zalmeto.hrsystem.R

class CloseClickListener(private val activity: TravelRequestExpenseAddActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Confirm")
        builder.setMessage(R.string.confirmWhenClose)
        builder.setPositiveButton("YES"){ dialog, which->
            dialog.dismiss()
            activity.finish()
        }
        builder.setNegativeButton("NO"){ dialog, which->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }
}
