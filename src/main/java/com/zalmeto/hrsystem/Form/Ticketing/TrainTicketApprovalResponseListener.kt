/*
 * Handles the server's reply to a train ticket approval request. A success reply becomes a
 * numbered list of document numbers and results, shown in a dialog that cannot be cancelled and
 * whose Close button finishes the activity; an empty list only shows a toast. Other replies and
 * network errors dismiss the progress dialog and are reported through the activity's errorMessage.
 * Network errors also store the HTTP code and message on the activity.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject
import com.zalmeto.hrsystem.Utility.Function

class TrainTicketApprovalResponseListener(val activity: TicketingTrainTicketDetailActivity,
                                        private val pDialog: Dialog
) : JSONObjectRequestListener {
    override fun onResponse(response: JSONObject?) {
        // Only a SuccessMessage containing "OK" shows the results; any other text is shown as an error.
        if (response?.getString("SuccessMessage")?.contains("OK")!!) {
            pDialog.dismiss()
            val myJsonArray = response!!.getJSONArray("Data")
            var MsgResult = ""
            var i = 0
            while (i < myJsonArray.length()) {
                val messageObject = myJsonArray.optJSONObject(i)
                if (i > 0) {
                    MsgResult += "\n\n"
                }
                val DocNum = messageObject.getString("DOC_NUM")
                val Result = messageObject.getString("RESULT")
                // Items numbered 10 and higher get one extra tab before the result: item 9 (i = 8)
                // uses three tabs, item 10 uses four.
                MsgResult += if (i + 1 < 10) {
                    "${i + 1}.\t$DocNum\n\t\t\t$Result"
                } else {
                    "${i + 1}.\t$DocNum\n\t\t\t\t$Result"
                }
                i++
            }
            // After the loop, i equals the array length, so zero means the Data array was empty;
            // pDialog is already dismissed, so only a toast appears.
            if (i == 0) {
                Toast.makeText(activity.applicationContext, "No data has save.", Toast.LENGTH_SHORT).show()
                return
            }

            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Success")
            builder.setMessage(MsgResult)
            builder.setPositiveButton("Close", ApprovalSuccessClickListener(this))
            val dialog: AlertDialog = builder.create()
            dialog.setCancelable(false)
            dialog.show()
        } else {
            pDialog.dismiss()
            activity.errorMessage(response!!.getString("SuccessMessage"))
        }
    }

    override fun onError(anError: ANError?) {
        pDialog.dismiss()
        val message = Function().errorJson(anError)
        // Falls back to the error detail when the parsed error body has no ErrorMessage.
        val errorText = message.optString("ErrorMessage", anError?.errorDetail.toString())
        Toast.makeText(activity.applicationContext, errorText, Toast.LENGTH_SHORT).show()
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = errorText

        // Only when the code is "401" and the message is "Unauthorized" is the session-expired
        // text shown in place of the server message.
        if (activity.httpMessage == "Unauthorized" && activity.httpCode == "401") {
            activity.errorMessage("Your session has expired.")
        } else {
            if (errorText != null) {
                activity.errorMessage(activity.httpMessage.toString())
            }
        }
    }
}
