/*
 * Handles the reply of a start-date request for the overtime form. On success it fills the start
 * date and day-status fields from the Data object, recomputes the end date if hours are already
 * entered, and closes the loading dialog. On failure it closes the dialog, reports the error and
 * clears the date and hour fields. Error details are kept in the activity's httpCode and
 * httpMessage properties.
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

internal class StartDateResponseListener : JSONObjectRequestListener {
    private val activity: OvertimePlanningManageActivity
    private val loading: Dialog

    constructor(activity: OvertimePlanningManageActivity, loading: Dialog) {
        this.activity = activity
        this.loading = loading
    }

    override fun onResponse(response: JSONObject) {
        val getData = response.getJSONObject("Data")
        val theTime = getData.getString("Time")
        val theTypeTime = getData.getString("TypeTime")
        // The shown start date is the converted time plus a seconds suffix, while getEndDate below
        // receives the raw Time value.
        val dateFormat = Function().changeFormatDateTimeFromOracle(theTime, "2")
        activity.findViewById<TextInputEditText>(R.id.etStartDate).setText("${dateFormat}:00")
        // Only the exact value T counts as a work day; any other value shows Off Day.
        if (theTypeTime == "T") {
            activity.findViewById<TextInputEditText>(R.id.etDayStatus).setText("Work Day")
        } else {
            activity.findViewById<TextInputEditText>(R.id.etDayStatus).setText("Off Day")
        }
        // recompute the end date when the hours are already filled in
        if (!activity.findViewById<TextInputEditText>(R.id.etHours).text.isNullOrEmpty()) {
            doAsync {
                uiThread {
                    activity.getEndDate(theTime, activity.findViewById<TextInputEditText>(R.id.etHours).text.toString())
                }
            }
        }
        loading.dismiss()
    }

    override fun onError(anError: ANError?) {

        // The dialog is dismissed first so it closes before the error body is read.
        loading.dismiss()
        val errorObject = Function().errorJson(anError)
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = errorObject.optString("ErrorMessage").toString()

        // The expired-session text needs both the Unauthorized message and code 401; otherwise the
        // server text is shown only when the body has ErrorMessage, so other failures show no
        // message.
        if (activity.httpMessage == "Unauthorized" && activity.httpCode == "401") {
            activity.errorMessage("Your session has expired.")
        } else if (errorObject.has("ErrorMessage")) {
            activity.errorMessage(activity.httpMessage.toString())
        }

        // The fields are cleared on every error, so no end date stays computed from a start date
        // that failed to load.
        activity.findViewById<TextInputEditText>(R.id.etStartDate).setText("")
        activity.findViewById<TextInputEditText>(R.id.etHours).setText("")
        activity.findViewById<TextInputEditText>(R.id.etEndDate).setText("")
    }
}
