/*
 * Handles the server reply to a change-password request made by the payroll slip activity. A reply
 * carrying a non-null SuccessMessage closes the loading dialog and shows that message in a
 * non-cancelable dialog, whose CLOSE button runs ChangePasswordDialogOkListener to reset the form.
 * Failures close the loading dialog, store the HTTP code and message on the activity, and then
 * report either an expired session or the server's message.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

/**
 * The activity is public so ChangePasswordDialogOkListener can clear and refocus its form.
 */
class ChangePasswordResponseListener(val activity: PayrollSlipActivity) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject) {

        // A reply without SuccessMessage, or with it set to null, gets no action here, and this
        // branch is the only place onResponse dismisses the loading dialog.
        if (!response.isNull("SuccessMessage")) {
            activity.loading?.dismiss()

            val success = response.getString("SuccessMessage").toString()

            val confirmationDialog = AlertDialog.Builder(activity)
            confirmationDialog.setTitle("Information")
            confirmationDialog.setIcon(R.drawable.ic_warning)
            confirmationDialog.setMessage(success)
            confirmationDialog.setPositiveButton(
                "CLOSE",
                ChangePasswordDialogOkListener(this)
            )
            val alertDialog = confirmationDialog.create()
            // Because back presses and outside taps cannot close it, the form is reset only
            // through the CLOSE button.
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }

    override fun onError(error: ANError?) {
        activity.loading?.dismiss()

        val errorObject = Function().errorJson(error)

        // errorCode is turned into text, so a 401 reply is stored as "401" for the comparison
        // below.
        activity.httpCode = "${error?.errorCode}"
        // The server's ErrorMessage is preferred. If it is absent, the error detail is used, and
        // that becomes the text "null" when error itself is null.
        activity.httpMessage = "${errorObject.optString("ErrorMessage", "${error?.errorDetail}")}"
        when {
            // A session expiry is recognised only by the exact pair of message "Unauthorized" and
            // code "401".
            activity.httpMessage == "Unauthorized" && activity.httpCode == "401" -> {
                activity.errorMessage("Your session has expired.")
            }
            errorObject.optString("ErrorMessage") != null -> {
                activity.errorMessage("${activity.httpMessage}")
            }
        }
    }
}
