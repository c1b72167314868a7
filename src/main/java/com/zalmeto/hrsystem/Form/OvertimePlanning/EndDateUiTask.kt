/*
 * When invoked, recomputes the end date from the start date given at construction and the hours
 * currently typed into the activity's hours field.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R

internal class EndDateUiTask : (OvertimePlanningManageActivity) -> Unit {
    val activity: OvertimePlanningManageActivity
    val startDate: String

    constructor(activity: OvertimePlanningManageActivity, startDate: String) {
        this.activity = activity
        this.startDate = startDate
    }

    override fun invoke(it: OvertimePlanningManageActivity) {
        // The invoke argument is not read; the activity stored at construction is used instead.
        activity.getEndDate(startDate, activity.findViewById<TextInputEditText>(R.id.etHours).text.toString())
    }
}
