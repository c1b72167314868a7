/*
 * Handles the reply to the absence validation request. A success opens a confirmation dialog that
 * names the absence type and warns that a selfie follows; Yes hands on to
 * ValidationConfirmClickListener and Cancel to ValidationCancelClickListener. A failure reads
 * ErrorMessage from the error body. A 401 "Unauthorized" reports an expired session, and a true
 * NeedConfirm flag opens a second dialog whose Yes revalidates through
 * ValidationRetryClickListener. Anything else just shows the message.
 */
package com.zalmeto.hrsystem.Form.Absence

import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

class ValidationAbsenceListener(val activity: AbsenceActivity) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {
        activity.loading?.dismiss()

        // Clock In is the default, so any type other than CHECKPOINT or CHECKOUT is worded as
        // Clock In.
        var msgAbsence = "Clock In"
        if (AbsenceActivity.typeAbsence == "CHECKPOINT") msgAbsence = "Checkpoint"
        else if (AbsenceActivity.typeAbsence == "CHECKOUT") msgAbsence = "Clock Out"

        AlertDialog.Builder(activity).apply {
            setTitle("Confirm")
            setMessage("Are you sure to " + msgAbsence + " ?\nYou will be asking to take a selfie picture.\n" +
                    "Please make sure your location is correct.\n" +
                    "It is recommended to " + msgAbsence + " outdoor.")
            setPositiveButton("Yes", ValidationConfirmClickListener(this@ValidationAbsenceListener))
            setNegativeButton("Cancel", ValidationCancelClickListener)
            show()
        }
    }

    override fun onError(anError: ANError?) {
        activity.loading?.dismiss()

        val jsonObject = Function().errorJson(anError, anError?.errorDetail ?: "Request failed")
        // When anError itself is null, httpCode becomes the text "null", so the 401 check below
        // cannot match.
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = jsonObject.getString("ErrorMessage").toString()

        when {
            activity.httpMessage == "Unauthorized" && activity.httpCode == "401" ->
                activity.errorMessage("Your session has expired.")
            jsonObject.getString("ErrorMessage") != null -> {
                // A missing, null or false NeedConfirm falls through to a plain error message.
                if (!jsonObject.isNull("NeedConfirm")) {
                    if (jsonObject.getBoolean("NeedConfirm")) {
                        AlertDialog.Builder(activity).apply {
                            setTitle("Confirm")
                            setMessage(jsonObject.getString("ErrorMessage"))
                            setPositiveButton("Yes", ValidationRetryClickListener(this@ValidationAbsenceListener))
                            setNegativeButton("Cancel", ValidationDismissClickListener)
                            show()
                        }
                    } else {
                        activity.errorMessage(activity.httpMessage.toString())
                    }
                } else {
                    activity.errorMessage(activity.httpMessage.toString())
                }
            }
        }
    }
}
