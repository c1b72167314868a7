/*
 * Reacts to the end of a payroll slip download. On completion it closes the loading dialog and
 * shows the given success message in a non-cancelable dialog. That dialog's only button, OPEN,
 * passes this listener to OpenPdfClickListener to open the file. On failure it closes the loading
 * dialog, records the HTTP code and message on the activity, and then reports either an expired
 * session or that message.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.zalmeto.hrsystem.R
import java.io.File
import com.zalmeto.hrsystem.Utility.Function

/**
 * directory and fileName are public because OpenPdfClickListener rebuilds the file path from them.
 */
class PayrollSlipDownloadListener(val activity: PayrollSlipActivity, private val loading: Dialog, private val successMessage: String, val directory: File, val fileName: String) : DownloadListener {

    override fun onDownloadComplete() {
        loading.dismiss()

        val confirmationDialog = AlertDialog.Builder(activity)
        confirmationDialog.setTitle("Information")
        confirmationDialog.setIcon(R.drawable.ic_warning)
        confirmationDialog.setMessage(successMessage)
        confirmationDialog.setPositiveButton(
            "OPEN",
            OpenPdfClickListener(this)
        )
        val alertDialog = confirmationDialog.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    override fun onError(error: ANError) {
        loading.dismiss()

        // When the error carries no detail, "Download failed." is passed to errorJson instead.
        val errorObject = Function().errorJson(error, error.errorDetail ?: "Download failed.")

        activity.httpCode = "${error.errorCode}"
        activity.httpMessage = "${errorObject.getString("ErrorMessage")}"
        when {
            activity.httpMessage == "Unauthorized" && activity.httpCode == "401" -> {
                activity.errorMessage("Your session has expired.")
            }
            errorObject.getString("ErrorMessage") != null -> {
                activity.errorMessage("${activity.httpMessage}")
            }
        }
    }
}
