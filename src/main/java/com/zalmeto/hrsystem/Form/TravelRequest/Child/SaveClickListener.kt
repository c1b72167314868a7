/*
 * Guards saving behind the activity's validation() and a confirmation dialog with the
 * confirmWhenSave message. activity.create() runs only after the user picks YES.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.zalmeto.hrsystem.R

class SaveClickListener(private val activity: TravelRequestExpenseAddActivity): View.OnClickListener{
    override fun onClick(v: View?) {
        // When validation() returns true the click does nothing; only false opens the prompt, and
        // NO just dismisses it.
        if (activity.validation()){
        }else{
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Confirm")
            builder.setMessage(R.string.confirmWhenSave)
            builder.setPositiveButton("YES"){ dialog, which->
                dialog.dismiss()
                activity.create()
            }
            builder.setNegativeButton("NO"){ dialog, which->
                dialog.dismiss()
            }
            val dialog = builder.create()
            dialog.show()
        }
    }
}
