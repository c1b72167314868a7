/*
 * Handles the reply of the officer work-time request. On success it stores the three work-hour
 * values on the activity and shows the end of the work hours as the overtime start date. It also
 * sets the day status and recomputes the end date when hours are already entered. On failure it
 * closes the loading dialog and reports the error without clearing any field.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

import android.app.Dialog

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Untuk menampilkan progres untuk loading nge get work time officer
 * item nya berupa StartDateWorkHour, EndDateWorkHour, FullDay
 */
internal class WorkTimeResponseListener : JSONObjectRequestListener {
    private val activity: OvertimePlanningManageActivity
    private val loading: Dialog

    constructor(activity: OvertimePlanningManageActivity, loading: Dialog) {
        this.activity = activity
        this.loading = loading
    }

    override fun onResponse(response: JSONObject) {
        activity.user_StartDateWorkHour = response.getString("StartDateWorkHour")
        activity.user_EndDateWorkHour = response.getString("EndDateWorkHour")
        activity.user_FullDay = response.getString("FullDay")
        // The start field takes EndDateWorkHour, converted with format code 3, so overtime begins
        // where the work hours end.
        val dateFormat = Function().changeFormatDateTimeFromOracle(activity.user_EndDateWorkHour, "3")
        activity.findViewById<TextInputEditText>(R.id.etStartDate).setText("${dateFormat}")
        // FullDay equal to T shows Work Day; any other value shows Off Day.
        if (activity.user_FullDay == "T") {
            activity.findViewById<TextInputEditText>(R.id.etDayStatus).setText("Work Day")
        } else {
            activity.findViewById<TextInputEditText>(R.id.etDayStatus).setText("Off Day")
        }
        //isi start date office di memory yang kemudian di pakai untuk get end date nya dan mengisi enddate nya di edittext
        if (!activity.findViewById<TextInputEditText>(R.id.etHours).text.isNullOrEmpty()) {
            doAsync {
                uiThread {
                    // The raw EndDateWorkHour value, not the converted text, is the start passed
                    // to getEndDate.
                    activity.getEndDate(activity.user_EndDateWorkHour, activity.findViewById<TextInputEditText>(R.id.etHours).text.toString())
                }
            }
        }
        loading.dismiss()
    }

    override fun onError(anError: ANError?) {

        loading.dismiss()
        val errorObject = Function().errorJson(anError)
        activity.httpCode = anError?.errorCode.toString()
        // When the body has no ErrorMessage, the error detail text is used instead, so the stored
        // message falls back to it.
        activity.httpMessage = errorObject.optString("ErrorMessage", anError?.errorDetail.toString())

        // Both the Unauthorized message and code 401 are needed for the expired-session text; any
        // other set message is shown as it is.
        if (activity.httpMessage == "Unauthorized" && activity.httpCode == "401") {
            activity.errorMessage("Your session has expired.")
        } else if (activity.httpMessage != null) {
            activity.errorMessage(activity.httpMessage.toString())
        }

    }
}
