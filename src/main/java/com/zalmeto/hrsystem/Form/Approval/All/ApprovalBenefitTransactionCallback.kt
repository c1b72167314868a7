/*
 * Handles the server reply to a batch of approval submissions from ApprovalAllDocumentActivity.
 * When SuccessMessage contains OK, each Data entry becomes a numbered line, and all lines are
 * shown in a non-cancelable dialog whose Close button finishes the activity. Other replies dismiss
 * the progress dialog and show the message in a Toast. Network errors do the same, then record the
 * code and message on the activity and pass a message to its errorMessage.
 */
package com.zalmeto.hrsystem.Form.Approval.All

import android.app.Dialog
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

class ApprovalBenefitTransactionCallback(val activity : ApprovalAllDocumentActivity, private val pDialog : Dialog) : JSONObjectRequestListener {
    override fun onResponse(response: JSONObject?) {
        // A null response gives null here and so falls to the else branch; getString throws if
        // SuccessMessage is absent.
        val result = response?.getString("SuccessMessage")?.contains("OK")
        if (result == true) {
            pDialog.dismiss()

            val arrayData = response!!.getJSONArray("Data")
            var counter = 0

            var detailSaved = ""

            for (i in 0 until arrayData.length()) {
                val entry = arrayData.optJSONObject(i)

                // A blank line separates entries, so entry 2 reads as two line breaks, then 2., a
                // tab, its DOC_NUM, a line break, three tabs and its RESULT.
                if (i > 0) {
                    detailSaved += "\n\n"
                }

                val DOC_NUM = entry.getString("DOC_NUM")
                val SUCCESS = entry.getString("RESULT")
                counter++

                // two-digit numbers get one more tab after the line break
                if (counter >= 10) {
                    detailSaved += "$counter" + ".\t$DOC_NUM\n" + "\t\t\t\t" + "$SUCCESS"
                } else {
                    detailSaved += "$counter" + ".\t$DOC_NUM\n" + "\t\t\t" + "$SUCCESS"
                }

            }
            // counter rises once per entry, so it is zero only when Data is empty.
            if (counter == 0) {
                Toast.makeText(activity.applicationContext, "No data has save.", Toast.LENGTH_SHORT).show()
            } else {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Success")
                builder.setMessage(detailSaved)
                builder.setPositiveButton("Close", ApprovalBenefitTransactionCloseListener(this))
                val alert = builder.create()
                alert.setCancelable(false)
                alert.show()
            }
        } else {
            pDialog.dismiss()
            response?.optString("SuccessMessage")?.let {
                Toast.makeText(activity.applicationContext, it, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onError(anError: ANError?) {
        pDialog.dismiss()
        val obj = Function().errorJson(anError, anError?.errorDetail.toString())
        Toast.makeText(activity.applicationContext, obj.getString("ErrorMessage"), Toast.LENGTH_SHORT).show()

        // This is stored on the activity before the check below; a null error gives the text null.
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = obj.getString("ErrorMessage").toString()
        if (activity.httpMessage == "Unauthorized" && activity.httpCode == "401") {
            activity.errorMessage("Your session has expired.")
        } else {
            if (obj.getString("ErrorMessage") != null) {
                activity.errorMessage(activity.httpMessage.toString())
            }
        }
    }
}
