/*
 * Handles the server's reply to a head-approval request sent from the ticket detail activity. If
 * SuccessMessage contains "OK", it dismisses the progress dialog and shows a success dialog whose
 * Close button, through HeadApprovalDialogClickListener, finishes the activity. Any other message
 * goes to the activity's errorMessage. On a network error it dismisses the dialog, toasts the
 * error text, stores the code and message on the activity, and reports an expired session for 401
 * Unauthorized.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener

import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

internal class AccomodationHeadApprovalResponseListener(val activity: TicketingAccomodationTicketDetailActivity, private val pDialog: Dialog) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject?) {
        // The match uses contains, so any message with "OK" anywhere in it, such as "OK: 3
        // approved", counts as success.
        val success = response?.getString("SuccessMessage")?.contains("OK")
        when (success!!){
            true -> {
                pDialog.dismiss()

                val builder = AlertDialog.Builder(activity)

                builder.setTitle("Success")
                builder.setMessage("Data has been approved successfully.")

                builder.setPositiveButton("Close", HeadApprovalDialogClickListener(this))

                // Create the AlertDialog
                val deleteDialog = builder.create()
                // With cancel disabled, the Close button is the only way out, and that button
                // finishes the activity.
                deleteDialog.setCancelable(false)
                deleteDialog.show()
            }
            else -> {
                pDialog.dismiss()
                activity.errorMessage(response?.getString("SuccessMessage").toString())
            }
        }
    }

    override fun onError(anError: ANError?) {
        pDialog.dismiss()
        // The error body is parsed as JSON and should contain an ErrorMessage key; otherwise the
        // error detail is used.
        val responseError = Function().errorJson(anError, anError?.errorDetail ?: "Request failed.")

        Toast.makeText(activity.applicationContext, responseError.getString("ErrorMessage") , Toast.LENGTH_SHORT).show()
        // The numeric code becomes a string here, so 401 is stored as "401" for the string
        // comparison below.
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = responseError.getString("ErrorMessage").toString()
        when {
            activity.httpMessage == "Unauthorized" && activity.httpCode == "401" -> {
                activity.errorMessage("Your session has expired.")
            }
            responseError.getString("ErrorMessage") != null -> {
                activity.errorMessage(activity.httpMessage.toString())
            }
        }
    }

}
