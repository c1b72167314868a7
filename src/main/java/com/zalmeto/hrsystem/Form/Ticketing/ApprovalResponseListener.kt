/*
 * Handles the server's reply to an approval request sent from the ticket detail activity. If
 * SuccessMessage contains "OK", the reply carries a Data array of per-document outcomes. These are
 * joined into one numbered text and shown in a dialog that cannot be cancelled. Its Close button,
 * through ApprovalDialogClickListener, sets the result flag and finishes the activity. An empty
 * array only shows a toast, and any other message is toasted as it is. Network errors dismiss the
 * progress dialog, toast the error, store the code and message on the activity, and report session
 * expiry on 401 Unauthorized.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener

import org.json.JSONObject

internal class ApprovalResponseListener(
    val activity: TicketingAccomodationTicketDetailActivity,
    private val pDialog: Dialog
) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject?) {
        val success = response?.getString("SuccessMessage")?.contains("OK")
        // Only a SuccessMessage containing "OK" shows the results; any other message is shown as is.
        when (success!!){
            true -> {
                pDialog.dismiss()

                // Each Data entry is read for its DOC_NUM and RESULT strings.
                val mydata = response!!.getJSONArray("Data")
                var i = 0
                var result = ""
                // For two entries, (A1, Approved) and (B2, Rejected), the loop builds
                // "1.\tA1\n\t\t\tApproved\n\n2.\tB2\n\t\t\tRejected".
                for (j in 0 until mydata.length()) {
                    val c = mydata.optJSONObject(j)

                    // The blank-line separator goes before every entry except the first, so the
                    // text never ends with empty lines.
                    if (j > 0) {
                        result = "$result\n\n"
                    }
                    val docNum = c.getString("DOC_NUM")
                    val resultText = c.getString("RESULT")

                    i++
                    // two-digit numbers take an extra tab to keep the text aligned
                    if (i >= 10) {
                        result = "$result$i.\t$docNum\n\t\t\t\t$resultText"
                    } else {
                        result = "$result$i.\t$docNum\n\t\t\t$resultText"
                    }
                }

                // The counter i ends equal to the array length, so it is zero only when Data is
                // empty.
                if(i == 0) {
                    Toast.makeText(activity.applicationContext, "No data has save.", Toast.LENGTH_SHORT).show()
                } else {
                    val builder = AlertDialog.Builder(activity)

                    builder.setTitle("Success")
                    builder.setMessage(result)

                    builder.setPositiveButton("Close", ApprovalDialogClickListener(this))

                    // Create the AlertDialog
                    val deleteDialog = builder.create()
                    deleteDialog.setCancelable(false)
                    deleteDialog.show()
                }
            }
            else -> {
                pDialog.dismiss()
                Toast.makeText(activity.applicationContext, response!!.getString("SuccessMessage"), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onError(anError: ANError?) {
        pDialog.dismiss()
        // The error body, when present, is parsed as JSON and must contain an ErrorMessage key.
        val responseError = anError?.errorBody?.let { JSONObject(it) }
            ?: JSONObject().put("ErrorMessage", anError?.errorDetail.toString())

        Toast.makeText(activity.applicationContext, responseError.getString("ErrorMessage") , Toast.LENGTH_SHORT).show()
        // The numeric code is stored as text, for example "401", which the check below compares as
        // a string.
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
