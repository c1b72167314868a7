/*
 * Handles the server reply on whether the chosen start date is a work day, dismissing the loading
 * dialog in each outcome; errors record the HTTP code and message on the activity.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.app.Dialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class ValidationStartDateListener(private val activity: UnattendancePlanningManageActivity, private val loading: Dialog) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        val isWorkDay = response.getBoolean("BOOL")

        loading.dismiss()

        if (isWorkDay) {
            doAsync {
                uiThread {
                    activity.validationInstance()
                }
            }
        } else {
            activity.errorMessage("The day is off")

            activity.findViewById<TextInputEditText>(R.id.etStartDate).setText("")
            activity.findViewById<TextInputEditText>(R.id.etEndDate).setText("")
        }
    }

    override fun onError(anError: ANError?) {
        loading.dismiss()

        // A null error or body parses as empty JSON, so the message becomes empty; a null error
        // also stores the code as the text null.
        val errorJson = JSONObject(anError?.errorBody ?: "{}")
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = errorJson.optString("ErrorMessage")
        // Only an expired-session 401 is reported to the user; other errors are just stored.
        if (activity.httpMessage == "Unauthorized" && activity.httpCode == "401") {
            activity.errorMessage("Your session has expired.")
        }
    }

}
