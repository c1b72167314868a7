/*
 * Handles the server reply to an approval submission from ApprovalTravelRequestActivity. A success
 * reply closes pDialog and lists each returned document number with its result in a dialog whose
 * Close button finishes the activity; when Data is empty it shows a toast instead. An error closes
 * pDialog, shows a toast, records the code and message on the activity and hands a message to its
 * errorMessage.
 */
package com.zalmeto.hrsystem.Form.Approval.TravelRequest

import android.app.Dialog
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener

import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

class ApprovalResponseListener(private val activity: ApprovalTravelRequestActivity, private val pDialog: Dialog) : JSONObjectRequestListener{

    override fun onResponse(response: JSONObject?) {
        // The success path runs only when SuccessMessage contains OK; with any other value this
        // method does nothing.
        if (response?.getString("SuccessMessage")?.contains("OK")!!) {
            pDialog.dismiss()
            val datum = response!!.getJSONArray("Data")
            val jsonLen = datum.length()
            var text = ""
            // i is incremented before use, so entries are numbered from 1, and it stays 0 only
            // when Data is empty.
            var i = 0

            var index = 0
            while (index < jsonLen) {
                val jsonObj = datum.optJSONObject(index)

                // A blank line separates entries, so two rows give
                // 1.\tD1\n\t\t\tR1\n\n2.\tD2\n\t\t\tR2.
                if (index > 0) {
                    text += "\n\n"
                }

                val docNum: String = jsonObj.getString("DOC_NUM")
                val result: String = jsonObj.getString("RESULT")

                i++

                // two-digit numbers get one more tab so the result lines up
                text += if (i >= 10) {
                    i.toString() + ".\t" + docNum + "\n\t\t\t\t" + result
                } else {
                    i.toString() + ".\t" + docNum + "\n\t\t\t" + result
                }

                index++
            }

            if (i == 0) {
                Toast.makeText(
                        activity.applicationContext, "No data has save.",
                        Toast.LENGTH_SHORT
                ).show()
            } else {
                val alert = AlertDialog.Builder(activity)

                alert.setTitle("Success")
                alert.setMessage(text)

                alert.setPositiveButton("Close") { d, _ ->
                    d.dismiss()
                    activity.finish()
                }

                val alertDialog = alert.create()
                // Back cannot dismiss it, so Close is the only way out, and Close also finishes
                // the activity.
                alertDialog.setCancelable(false)
                alertDialog.show()
            }
        }
    }

    override fun onError(anError: ANError?) {
        pDialog.dismiss()
        // The error body's ErrorMessage is used, or the error detail when the body is not JSON.
        // A 401 "Unauthorized" is reported as an expired session. Any other message is shown as it
        // came.
        val jObj = Function().errorJson(anError, anError?.errorDetail.toString())
        Toast.makeText(
                activity.applicationContext, jObj.getString("ErrorMessage"),
                Toast.LENGTH_SHORT
        ).show()

        // The code is stored as text, so the check below compares against the string 401; a null
        // error gives the string null.
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = jObj.getString("ErrorMessage").toString()

        if (activity.httpMessage == "Unauthorized" && activity.httpCode == "401") {
            activity.errorMessage("Your session has expired.")
        } else {
            if (jObj.getString("ErrorMessage") != null) {
                activity.errorMessage(activity.httpMessage.toString())
            }
        }
    }
}
