/*
 * Handles the server reply to a ticket approval request. On success it lists each returned
 * document number with its result in a dialog that cannot be cancelled. That dialog's Close
 * button, through ApprovalTicketingCloseListener, flags the result and finishes the activity. A
 * reply without OK is shown as a toast instead. On a network error it stores the code and message
 * on the activity and reports either an expired session or the message. The progress dialog is
 * dismissed on every path except a null response, which throws.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

class ApprovalTicketingListener(val activity: TicketingBusTicketDetailActivity, private val pDialog: Dialog) : JSONObjectRequestListener {
    override fun onResponse(response: JSONObject?) {
        // Null only when the response itself is null, since getString throws if the key is absent;
        // text without "OK" gives false, which dismisses the progress dialog and shows that text.
        val status : Boolean? = response?.getString("SuccessMessage")?.contains("OK")

        when (status) {
            true -> {
                pDialog.dismiss()

                // Response is non-null here because status was true; getJSONArray throws if Data
                // is missing or is not an array.
                val data = response?.getJSONArray("Data")
                var message = ""
                var i = 0
                if (data != null) {
                    val dataQty = data.length()
                    while (i < dataQty) {
                        val obj = data.optJSONObject(i)

                        // Puts a blank line between entries, so none comes before the first; for
                        // example, entry 1 reads "1.\tDOC_NUM\n\t\t\tRESULT".
                        if(i>0){
                            message += "\n\n"
                        }
                        if (i + 1 < 10) {
                            message += (i + 1).toString()  + ".\t" + obj.getString("DOC_NUM") + "\n\t\t\t" +
                                obj.getString("RESULT")
                        } else {
                            // entries numbered 10 and above use a wider indent instead
                            message += (i + 1).toString() + ".\t" + obj.getString("DOC_NUM") + "\n\t\t\t\t" +
                                    obj.getString("RESULT")
                        }
                        i++
                    }
                }

                // After the loop i equals the array length, so zero means Data was null or empty;
                // then only a toast appears and the activity stays open.
                if (i == 0) {
                    Toast.makeText(
                        activity.applicationContext,
                        "No data has save.",
                        Toast.LENGTH_SHORT
                    ).show()
                }else{
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle("Success")

                    builder.setMessage(message)

                    builder.setPositiveButton("Close", ApprovalTicketingCloseListener(this) )

                    val alertDialog: AlertDialog = builder.create()
                    // Because it cannot be cancelled, the only way out is Close, which also
                    // finishes the activity.
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                }
            }
            null -> throw NullPointerException()
            false -> {
                pDialog.dismiss()
                Toast.makeText(activity.applicationContext, response?.getString("SuccessMessage").orEmpty(), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun onError(anError: ANError?) {
        pDialog.dismiss()
        // Reads ErrorMessage from a JSON error body, falling back to the error detail otherwise.
        val obj = Function().errorJson(anError, anError?.errorDetail.toString())
        Toast.makeText(activity.applicationContext, obj.getString("ErrorMessage"), Toast.LENGTH_SHORT)
            .show()
        // The code and message are stored on the activity as strings before the check below; a
        // null error gives the code text "null".
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = obj.getString("ErrorMessage").toString()

        // Only a 401 whose message is exactly Unauthorized counts as an expired session; any other
        // error shows the stored message.
        if(activity.httpMessage == "Unauthorized" && activity.httpCode == "401"){
            activity.errorMessage("Your session has expired.")
        }else if(obj.getString("ErrorMessage") != null){
            activity.errorMessage(activity.httpMessage.toString())
        }

    }
}
