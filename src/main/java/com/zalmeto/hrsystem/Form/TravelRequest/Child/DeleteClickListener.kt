/*
 * Guards the delete action behind the activity's validation() and a confirmation dialog with the
 * confirmWhenDelete message. activity.delete() is called only after the user picks YES.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.zalmeto.hrsystem.R

class DeleteClickListener(private val activity: TravelRequestExpenseAddActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        // A true result from validation() ends the click with no dialog; only false leads on to
        // the prompt.
        if (activity.validation()){
        }else{
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Confirm")
            builder.setMessage(R.string.confirmWhenDelete)
            builder.setPositiveButton("YES"){ dialog, which->
                dialog.dismiss()
                activity.delete()
            }
            builder.setNegativeButton("NO"){ dialog, which->
                dialog.dismiss()
            }
            val dialog = builder.create()
            dialog.show()
        }
    }
}
