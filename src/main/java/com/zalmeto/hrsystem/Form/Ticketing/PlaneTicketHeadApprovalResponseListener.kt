/*
 * Handles the server reply to a head approval of a plane ticket. A SuccessMessage containing "OK"
 * shows a fixed, non-cancelable success dialog whose Close button sets the result flag on
 * TicketingPlaneTicketDataActivity and finishes the activity. Any other reply, and any request
 * error, goes to the activity's errorMessage, and errors are also stored in httpCode and
 * httpMessage.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

class PlaneTicketHeadApprovalResponseListener(
    private val activity: TicketingPlaneTicketDetailActivity,
    private val pDialog: Dialog
) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject?) {
        // Only a SuccessMessage containing "OK" shows the success dialog; any other text is shown as an error.
        if (response?.getString("SuccessMessage")?.contains("OK")!!) {
            // Success Load Data
            pDialog.dismiss()

            // Unlike the plain approval reply, no per-document Data is read here; the message is
            // fixed.
            val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this.activity)
            alertDialog.setTitle("Success")
            alertDialog.setMessage("Data has been approved successfully.")
            alertDialog.setPositiveButton(
                "Close"
            ) { dialog, which ->
                dialog.dismiss()
                // Refresh and Reload
                TicketingPlaneTicketDataActivity.result = true
                activity.finish()
            }
            val dialog = alertDialog.create()
            dialog.setCancelable(false)
            dialog.show()
        } else {
            pDialog.dismiss()
            activity.errorMessage(response!!.getString("SuccessMessage"))
        }
    }

    override fun onError(anError: ANError?) {
        pDialog.dismiss()
        // A null error or a missing detail is passed to errorJson as the text "null".
        val errObj = Function().errorJson(anError, anError?.errorDetail.toString())
        Toast.makeText(activity.applicationContext, errObj.getString("ErrorMessage"), Toast.LENGTH_SHORT).show()
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = errObj.getString("ErrorMessage").toString()

        // A 401 with "Unauthorized" becomes a session-expired message; other errors show
        // httpMessage.
        if (activity.httpMessage == "Unauthorized" && activity.httpCode == "401") {
            activity.errorMessage("Your session has expired.")
        } else if (errObj.getString("ErrorMessage") != null) {
            activity.errorMessage(activity.httpMessage.toString())
        }
    }
}
