/*
 * Puts a confirmation step in front of saving a train entry. A click calls validation() on
 * TravelRequestTrainAddActivity and shows the YES/NO dialog only when that returns false; when it
 * returns true nothing happens here. YES dismisses the dialog and calls create(), and NO only
 * dismisses it.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.zalmeto.hrsystem.R

class TrainConfirmSaveListener(private val trainAddActivity: TravelRequestTrainAddActivity) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        if (!trainAddActivity.validation()) {
            val builderSubmit = AlertDialog.Builder(trainAddActivity)
            builderSubmit.setTitle("Confirm")
            builderSubmit.setMessage(R.string.confirmWhenSave)
            builderSubmit.setPositiveButton("YES", YesListener(this))
            builderSubmit.setNegativeButton("NO", NoListener)
            val alertDialogSubmit: AlertDialog = builderSubmit.create()
            alertDialogSubmit.show()
        }
    }

    /**
     * This listener is attached only to the dialog built above, so create() runs only after
     * validation() returned false and the user pressed YES.
     */
    class YesListener(private val listener: TrainConfirmSaveListener) :
        DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
            p0?.dismiss()
            listener.trainAddActivity.create()
        }
    }


    /**
     * Keeps no state, so one shared object serves every dialog.
     */
    object NoListener : DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
            p0?.dismiss()
        }
    }
}
