package com.zalmeto.hrsystem.Form.OvertimePlanning

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Hands EndDateUiTask this task's activity and start date so it runs on the activity's UI thread.
 */
class EndDateTask(val activity: OvertimePlanningManageActivity, val startDate: String) : (AnkoAsyncContext<OvertimePlanningManageActivity>) -> Unit
{
    override fun invoke(p1: AnkoAsyncContext<OvertimePlanningManageActivity>)
    {
        p1.uiThread(EndDateUiTask(activity, startDate))
    }
}
