/*
 * Carries the reformatted date-time from TimePickerConfirmListener and hands it to the activity's
 * getStartDate on the UI thread.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class TimePickerTask (private val listener: TimePickerConfirmListener,private val startDate: String) : (AnkoAsyncContext<OvertimePlanningManageActivity>) -> Unit
{
    override fun invoke(p1: AnkoAsyncContext<OvertimePlanningManageActivity>) {
        p1.uiThread {
            listener.activity.getStartDate(startDate)
        }
    }
}
