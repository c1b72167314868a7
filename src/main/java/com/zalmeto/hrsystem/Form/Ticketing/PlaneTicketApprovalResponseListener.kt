/*
 * Handles the server reply to a plane ticket approval request. A SuccessMessage containing "OK"
 * lists each returned document number with its result in a non-cancelable dialog. That dialog's
 * Close button sets the result flag on TicketingPlaneTicketDataActivity and finishes the activity.
 * Other replies and request errors are shown through the activity's errorMessage, and errors are
 * also stored as the activity's httpCode and httpMessage.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

class PlaneTicketApprovalResponseListener(
    private val activity: TicketingPlaneTicketDetailActivity,
    private val pDialog: Dialog
) : JSONObjectRequestListener {

    override fun onResponse(response: JSONObject?) {
        // Only a SuccessMessage containing "OK" shows the results; any other text is shown as an error.
        if (response?.getString("SuccessMessage")?.contains("OK")!!) {
            // Success Load Data
            pDialog.dismiss()

            val progressJson = response!!.getJSONArray("Data")
            // i ends up equal to the number of Data entries, so it both numbers the lines and
            // tells whether anything came back.
            var msgSuccess = ""
            var i = 0
            for (x in 0 until progressJson.length()) {
                val genObj = progressJson.optJSONObject(x)

                // A blank line goes between entries; e.g. two entries give
                // "1.\tA\n\t\t\tR1\n\n2.\tB\n\t\t\tR2".
                if (x > 0) {
                    msgSuccess = "$msgSuccess\n\n"
                }
                val DOC_NUM = genObj.getString("DOC_NUM").toString()
                val RESULT = genObj.getString("RESULT").toString()
                i += 1
                // Two-digit numbers get an extra tab to keep the result aligned
                if (i >= 10) {
                    msgSuccess = "$msgSuccess$i.\t$DOC_NUM\n\t\t\t\t$RESULT"
                } else {
                    msgSuccess = "$msgSuccess$i.\t$DOC_NUM\n\t\t\t$RESULT"
                }

            }
            // An empty Data array yields only a toast and keeps the activity open.
            if (i == 0) {
                Toast.makeText(activity.applicationContext, "No data has save.", Toast.LENGTH_SHORT).show()
            } else {
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this.activity)
                alertDialog.setTitle("Success")
                alertDialog.setMessage(msgSuccess)
                alertDialog.setPositiveButton(
                    "Close"
                ) { dialog, which ->
                    dialog.dismiss()
                    // Refresh
                    TicketingPlaneTicketDataActivity.result = true
                    activity.finish()
                }
                val dialog = alertDialog.create()
                dialog.setCancelable(false)
                dialog.show()
            }
        } else {
            pDialog.dismiss()
            activity.errorMessage(response!!.getString("SuccessMessage"))
        }
    }

    override fun onError(anError: ANError?) {
        pDialog.dismiss()
        val errObj = Function().errorJson(anError, anError?.errorDetail ?: "Request failed.")
        Toast.makeText(activity.applicationContext, errObj.getString("ErrorMessage"), Toast.LENGTH_SHORT).show()
        // With a null error, httpCode becomes the text "null".
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = errObj.getString("ErrorMessage").toString()

        // Only the pair 401 and "Unauthorized" is reworded as an expired session; any other
        // message is shown as returned by errorJson.
        if (activity.httpMessage == "Unauthorized" && activity.httpCode == "401") {
            activity.errorMessage("Your session has expired.")
        } else if (errObj.getString("ErrorMessage") != null) {
            activity.errorMessage(activity.httpMessage.toString())
        }
    }
}
