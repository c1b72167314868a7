/*
 * Handles the confirm button of the document-password dialog. An empty etPasswordDocument shows an
 * error and nothing else happens. Otherwise it shows a progress dialog, starts loading the file
 * into pdfView with the typed password and switches the activity to the viewer layout (page 3). On
 * success both dialogs close. On a rejected password the activity returns to the slip-selection
 * layout (page 2). The wording there depends on whether activity.from is "btnPayrollSlip"
 * (payroll) or anything else (tax form).
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.ProgressDialog
import java.io.File

internal class PdfPasswordClickListener(private val activity: PayrollSlipActivity, private val dialogView: View, private val file: File, private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (dialogView.findViewById<TextInputEditText>(R.id.etPasswordDocument).text.isNullOrEmpty()) {
            activity.errorMessage(activity.getString(R.string.password_document_guide))
        } else {
            val dialog = ProgressDialog.progressDialog(activity)
            dialog.show()
            val tvLoading = dialog.findViewById<TextView>(R.id.tvLoading)
            // Clears the loading label so the progress dialog shows no text.
            tvLoading?.text = ""
            // The view switch after load() runs as soon as this chain returns. onError reverts it
            // if the password is rejected.
            activity.findViewById<PDFView>(R.id.pdfView).fromFile(file)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .password("${dialogView.findViewById<TextInputEditText>(R.id.etPasswordDocument).text}")
                    .onError {
                        // Only this exact message is handled here. The text after " or " is shown,
                        // so the user sees "incorrect password.".
                        if (it.message != null && "${it.message}" == "Password required or incorrect password.") {
                            dialog.dismiss()
                            activity.errorMessage("${it.message}".split(" or ")[1])
                            activity.findViewById<LinearLayout>(R.id.llPayrollSlip).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.llGenerateSlip).visibility = View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.llPDFViewer).visibility = View.GONE
                            activity.actionBar_2?.title = if (activity.from == "btnPayrollSlip") {
                                "Please Select List Slip"
                            } else {
                                "Please Select Tax Form"
                            }
                            activity.findViewById<TextView>(R.id.tvListSlip).text = if (activity.from == "btnPayrollSlip") {
                                "List Slip   :"
                            } else {
                                "List Tax   :"
                            }
                            // Returns to the selection page. The password dialog is not dismissed
                            // here, so it stays open.
                            activity.setPage(2)
                        }
                    }
                    .onLoad {
                        // The password dialog closes only after the document loads.
                        alertDialog.dismiss()
                        dialog.dismiss()
                    }
                    .load()

            activity.findViewById<LinearLayout>(R.id.llPayrollSlip).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.llGenerateSlip).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.llPDFViewer).visibility = View.VISIBLE
            activity.actionBar_2?.title = if (activity.from == "btnPayrollSlip") {
                "Preview Payroll Slip"
            } else {
                "Preview Tax Form"
            }
            activity.setPage(3)
        }
    }

}
