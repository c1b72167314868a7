/*
 * Queued by OvertimeConfirmListener once validation passes, it posts createOvertimePlanning to the
 * UI thread, so the call does not run on the background thread.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class OvertimeCreateTask(private val listener: OvertimeConfirmListener) : (AnkoAsyncContext<OvertimePlanningManageActivity>) -> Unit
{
    override fun invoke(p1: AnkoAsyncContext<OvertimePlanningManageActivity>)
    {
        p1.uiThread {
            listener.activity.createOvertimePlanning()
        }
    }
}
