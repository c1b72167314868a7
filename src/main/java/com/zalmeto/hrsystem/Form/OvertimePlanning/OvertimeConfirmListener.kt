/*
 * Confirms an overtime planning form, and the intent's fromMode extra decides whether the entry is
 * created or updated. In both modes, validation() returning true means bad input, so a toast is
 * shown and the dialog closed. Otherwise the dialog closes and a create or update task is queued,
 * which calls the activity back on the UI thread.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.content.DialogInterface
import android.widget.Toast

import org.jetbrains.anko.doAsync

class OvertimeConfirmListener(val activity: OvertimePlanningManageActivity) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int)
    {
        // With no fromMode extra, or any other value, nothing runs and the dialog stays open.
        if (activity.i.hasExtra("fromMode")) {
            if (activity.i.getStringExtra("fromMode").equals("btnAddOvertimePlanningData")) {
                activity.validation()
                if (activity.validation()) {
                    Toast.makeText(
                        activity.applicationContext,
                        "Check your input field.",
                        Toast.LENGTH_SHORT
                    ).show()
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                    activity.doAsync(task = OvertimeCreateTask(this))
                }
            } else if (activity.i.getStringExtra("fromMode")
                    .equals("cvListOvertimePlanningData")
            ) {
                activity.validation()
                if (activity.validation()) {
                    Toast.makeText(
                        activity.applicationContext,
                        "Check your input field.",
                        Toast.LENGTH_SHORT
                    ).show()
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                    activity.doAsync(task = OvertimeUpdateTask(this))
                }
            }
        }
    }
}
