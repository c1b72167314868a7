/*
 * Lets the user manage the password that protects payroll slips or tax forms, pick a period and
 * download the generated PDF. Every request goes to HR_PAYROLL_SLIP with a Type header that
 * selects the server operation, and from chooses between the slip and tax variants of the list,
 * generation and titles. The pick is read back from SelectListSlip preferences, and generation
 * runs only after the password check succeeds, reusing its progress dialog through the download.
 * Every failure is turned by parseErrorBody into an object carrying ErrorMessage and shown by
 * errorMessage, where an expired session logs the user out.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.Form.PayrollSlip.Data.ListSlipActivity
import com.zalmeto.hrsystem.Form.PayrollSlip.Data.PdfPreviewActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Payroll slip (from = "btnPayrollSlip") or tax form (from = "btnTaxForm").
 * Page 1 (llPayrollSlip): the document password form; page 2 (llGenerateSlip): the period and DOWNLOAD;
 * page 3 (llPDFViewer): the opened PDF.
 */
class PayrollSlipActivity : AppCompatActivity() {

    /**
     * A static flag, so ListSlipActivity can raise it without a reference to this activity.
     */
    companion object {
        // Set by ListSlipActivity when a period is picked; read in onResume.
        var result_list_slip = false
    }

    /**
     * Only btnPayrollSlip selects the slip variant. Any other value, including a missing extra,
     * gives the tax form endpoints and titles.
     */
    var from: String? = null
    var loading: Dialog? = null
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * Kept so setPage can retitle the bar on every page change.
     */
    var actionBar_2: ActionBar? = null
    /**
     * Current page, 1 to 3; onBackPressed steps it down instead of leaving.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payroll_slip)
        from = intent.getStringExtra("from")
        actionBar_2 = supportActionBar
        actionBar_2?.setDisplayHomeAsUpEnabled(true)
        // The period picked last time may belong to the other screen (slip or tax year).
        getSharedPreferences("SelectListSlip", Context.MODE_PRIVATE).edit().clear().apply()
        // Hides pages 2 and 3 and sets the first title before any button is used.
        setPage(1)

        // Moves to the period page without any check here.
        findViewById<Button>(R.id.btnNext).setOnClickListener { setPage(2) }
        findViewById<Button>(R.id.btnChangePassword).setOnClickListener(ChangePasswordButtonListener(this))
        findViewById<Button>(R.id.btnResetPassword).setOnClickListener(ResetPasswordButtonListener(this))
        findViewById<Button>(R.id.btnChangePasswordGuide).setOnClickListener { downloadChangePasswordGuide() }
        findViewById<Button>(R.id.btnSendNotif).setOnClickListener { sendNotifDefaultPass() }
        // The pick comes back through result_list_slip and the SelectListSlip preferences, which
        // are handled in onResume.
        findViewById<TextView>(R.id.tvSelectSlip).setOnClickListener { startActivity(Intent(this, ListSlipActivity::class.java)) }
        findViewById<Button>(R.id.btnDownload).setOnClickListener(ValidatePasswordButtonListener(this))

        // Loaded once per creation, behind a progress dialog.
        getListSlip()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reading, so the label updates once per pick; a missing TEXT
        // leaves it blank.
        if (result_list_slip) {
            result_list_slip = false
            findViewById<TextView>(R.id.tvSelectSlip).text = getSharedPreferences("SelectListSlip", Context.MODE_PRIVATE).getString("TEXT", null)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // From the preview, back goes to page 2, then page 1, and only then closes the screen.
        if (page > 1) setPage(page - 1) else super.onBackPressed()
    }

    /**
     * Exactly one page layout is visible for n from 1 to 3. Any other n hides all three and gets
     * the preview title.
     */
    fun setPage(n: Int) {
        page = n
        findViewById<LinearLayout>(R.id.llPayrollSlip).visibility = if (n == 1) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.llGenerateSlip).visibility = if (n == 2) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.llPDFViewer).visibility = if (n == 3) View.VISIBLE else View.GONE
        val slip = from == "btnPayrollSlip"
        actionBar_2?.title = when (n) {
            1 -> if (slip) "Payroll Slip" else "Tax Form"
            2 -> if (slip) "Please Select List Slip" else "Please Select Tax Form"
            else -> if (slip) "Preview Payroll Slip" else "Preview Tax Form"
        }
        // The label follows the slip or tax variant.
        findViewById<TextView>(R.id.tvListSlip).text = if (slip) "List Slip   :" else "List Tax   :"
    }

    /**
     * Empties the three password fields; nothing else is reset.
     */
    fun clear() {
        findViewById<TextInputEditText>(R.id.etOldPassword).setText("")
        findViewById<TextInputEditText>(R.id.etNewPassword).setText("")
        findViewById<TextInputEditText>(R.id.etPasswordConfirmation).setText("")
    }

    /** Slip periods (or tax years) for ListSlipActivity, kept as [{ID, TEXT}] in prefs PSData/ListSlip. */
    private fun getListSlip() {
        val token = getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null)
        loading = ProgressDialog.progressDialog(this)
        loading?.show()
        // The list endpoint follows from, and on success the raw array text replaces whatever
        // PSData/ListSlip held.
        AndroidNetworking.get(ApiEndPoint.HR_PAYROLL_SLIP)
            .addHeaders("Token", token)
            .addHeaders("Type", if (from == "btnPayrollSlip") ApiEndPoint.HR_PAYROLL_SLIP_GetListPayrollSlipDetail else ApiEndPoint.HR_PAYROLL_SLIP_GetListTaxFormDetail)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    loading?.dismiss()
                    getSharedPreferences("PSData", Context.MODE_PRIVATE).edit().putString("ListSlip", response.toString()).apply()
                }

                override fun onError(anError: ANError?) {
                    loading?.dismiss()

                    // parseErrorBody guarantees an ErrorMessage key, so the getString calls below
                    // do not throw.
                    val errorObject = parseErrorBody(anError)

                    // With no error object, the code becomes the text null, which never matches
                    // 401.
                    httpCode = "${anError?.errorCode}"
                    httpMessage = "${errorObject.getString("ErrorMessage")}"
                    // An Unauthorized 401 shows the session message. Since ErrorMessage is always
                    // present, every other error shows its message; a failure whose body has no
                    // ErrorMessage shows the default connection message.
                    when {
                        httpMessage == "Unauthorized" && httpCode == "401" -> {
                            errorMessage("Your session has expired.")
                        }
                        errorObject.getString("ErrorMessage") != null -> {
                            errorMessage("$httpMessage")
                        }
                    }
                }
            })
    }

    /** Checks the document password typed in etOldPassword, then generates and downloads the chosen period. */
    fun validateResendPayrollSlip(password: String) {
        val token = getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null)
        loading = ProgressDialog.progressDialog(this)
        loading?.show()
        // The password goes in the POST body, and only a successful reply continues to generation.
        AndroidNetworking.post(ApiEndPoint.HR_PAYROLL_SLIP)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_PAYROLL_SLIP_ValidateResendPayrollSlip)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addJSONObjectBody(JSONObject().put("password", password))
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // The progress dialog stays up, because generatePDF hands it with !! to the
                    // download listeners, so it must have been created here first.
                    generatePDF()
                }

                override fun onError(anError: ANError?) {
                    loading?.dismiss()

                    val errorObject = parseErrorBody(anError)

                    httpCode = "${anError?.errorCode}"
                    httpMessage = "${errorObject.getString("ErrorMessage")}"
                    when {
                        httpMessage == "Unauthorized" && httpCode == "401" -> {
                            errorMessage("Your session has expired.")
                        }
                        errorObject.getString("ErrorMessage") != null -> {
                            errorMessage("$httpMessage")
                        }
                    }
                }
            })
    }

    /**
     * Generates the file for the picked period, then downloads it under the name the server
     * returns.
     */
    private fun generatePDF() {
        val token = getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null)
        // The ID comes from SelectListSlip, which onCreate clears. With no pick the value is null,
        // JSONObject.put drops the key, and the body is {}.
        AndroidNetworking.post(ApiEndPoint.HR_PAYROLL_SLIP)
            .addHeaders("Token", token)
            .addHeaders("Type", if (from == "btnPayrollSlip") ApiEndPoint.HR_PAYROLL_SLIP_GeneratePDFPayrollSlip else ApiEndPoint.HR_PAYROLL_SLIP_GeneratePDFTaxForm)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addJSONObjectBody(JSONObject().put("ID", getSharedPreferences("SelectListSlip", Context.MODE_PRIVATE).getString("ID", null)))
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // Saved under HRSystemZalmeto in public external storage. The download uses
                    // the slip download Type for both variants, and FileName from the reply names
                    // the file. The listener receives the dialog, the server's SuccessMessage, the
                    // directory and the name.
                    val directory = Environment.getExternalStoragePublicDirectory("HRSystemZalmeto")
                    val fileName = response.getString("FileName")
                    AndroidNetworking.download(ApiEndPoint.HR_PAYROLL_SLIP, "$directory", fileName)
                        .addHeaders("Token", token)
                        .addHeaders("Type", ApiEndPoint.HR_PAYROLL_SLIP_DownloadPDFPayrollSlip)
                        .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                        .setPriority(Priority.HIGH)
                        .doNotCacheResponse()
                        .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
                        .build()
                        .setDownloadProgressListener(PayrollSlipProgressListener(loading!!))
                        .startDownload(PayrollSlipDownloadListener(this@PayrollSlipActivity, loading!!, response.getString("SuccessMessage"), directory, fileName))
                }

                override fun onError(anError: ANError?) {
                    loading?.dismiss()

                    val errorObject = parseErrorBody(anError)

                    httpCode = "${anError?.errorCode}"
                    httpMessage = "${errorObject.getString("ErrorMessage")}"
                    when {
                        httpMessage == "Unauthorized" && httpCode == "401" -> {
                            errorMessage("Your session has expired.")
                        }
                        errorObject.getString("ErrorMessage") != null -> {
                            errorMessage("$httpMessage")
                        }
                    }
                }
            })
    }

    /** Asks for the document password, then PdfPasswordClickListener opens the file in pdfView. */
    fun viewPDFPayrollSlip(file: File) {
        // Inflated without a parent because the dialog supplies one.
        val dialogView = layoutInflater.inflate(R.layout.dialog_password_document, null)
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Password Document")
        builder.setView(dialogView)
        // A null listener here, and the real one is set after show(), because getButton only
        // returns the button once the dialog is shown. A listener set that way keeps the dialog
        // open until PdfPasswordClickListener dismisses it with the alertDialog it is given.
        builder.setPositiveButton("OPEN", null)
        builder.setNegativeButton("CANCEL", PdfCancelClickListener)
        val alertDialog = builder.create()
        // Back does not close it; only CANCEL or the listener does.
        alertDialog.setCancelable(false)
        alertDialog.show()
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(PdfPasswordClickListener(this, dialogView, file, alertDialog))
    }

    /**
     * PUT with the old and new password; the reply, success or error, goes to
     * ChangePasswordResponseListener.
     */
    fun changePayrollSlipPassword(oldPassword: String, newPassword: String) {
        val token = getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null)
        loading = ProgressDialog.progressDialog(this)
        loading?.show()
        AndroidNetworking.put(ApiEndPoint.HR_PAYROLL_SLIP)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_PAYROLL_SLIP_ChangePayrollSlipPassword)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addJSONObjectBody(JSONObject().put("old_password", oldPassword).put("new_password", newPassword))
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONObject(ChangePasswordResponseListener(this))
    }

    /**
     * No body, so only the token identifies the request.
     */
    fun resetPayrollSlipPassword() {
        val token = getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null)
        loading = ProgressDialog.progressDialog(this)
        loading?.show()
        AndroidNetworking.put(ApiEndPoint.HR_PAYROLL_SLIP)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_PAYROLL_SLIP_ResetPayrollSlipPassword)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // The server's SuccessMessage is shown in a dialog that only CLOSE can end.
                override fun onResponse(response: JSONObject) {
                    loading?.dismiss()
                    val dialog = AlertDialog.Builder(this@PayrollSlipActivity)
                    dialog.setTitle("Information")
                    dialog.setIcon(R.drawable.ic_warning)
                    dialog.setMessage(response.getString("SuccessMessage"))
                    dialog.setPositiveButton("CLOSE", ResetPasswordDismissListener)
                    val alertDialog = dialog.create()
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                }

                override fun onError(anError: ANError?) {
                    loading?.dismiss()

                    val errorObject = parseErrorBody(anError)

                    httpCode = "${anError?.errorCode}"
                    httpMessage = "${errorObject.getString("ErrorMessage")}"
                    when {
                        httpMessage == "Unauthorized" && httpCode == "401" -> {
                            errorMessage("Your session has expired.")
                        }
                        errorObject.getString("ErrorMessage") != null -> {
                            errorMessage("$httpMessage")
                        }
                    }
                }
            })
    }

    /**
     * POST without a body; success shows the server's SuccessMessage in the same kind of dialog as
     * the reset.
     */
    private fun sendNotifDefaultPass() {
        val token = getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null)
        loading = ProgressDialog.progressDialog(this)
        loading?.show()
        AndroidNetworking.post(ApiEndPoint.HR_PAYROLL_SLIP)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_PAYROLL_SLIP_SendNotifDefaultPass)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading?.dismiss()
                    val dialog = AlertDialog.Builder(this@PayrollSlipActivity)
                    dialog.setTitle("Information")
                    dialog.setIcon(R.drawable.ic_warning)
                    dialog.setMessage(response.getString("SuccessMessage"))
                    dialog.setPositiveButton("CLOSE", SendNotifDismissListener)
                    val alertDialog = dialog.create()
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                }

                override fun onError(anError: ANError?) {
                    loading?.dismiss()

                    val errorObject = parseErrorBody(anError)

                    httpCode = "${anError?.errorCode}"
                    httpMessage = "${errorObject.getString("ErrorMessage")}"
                    when {
                        httpMessage == "Unauthorized" && httpCode == "401" -> {
                            errorMessage("Your session has expired.")
                        }
                        errorObject.getString("ErrorMessage") != null -> {
                            errorMessage("$httpMessage")
                        }
                    }
                }
            })
    }

    /** The guide is a plain PDF, shown in PdfPreviewActivity once downloaded. */
    private fun downloadChangePasswordGuide() {
        // Downloaded into the same public directory as the slips, under a fixed name.
        val token = getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null)
        val fileName = "ChangePasswordGuide.pdf"
        loading = ProgressDialog.progressDialog(this)
        loading?.show()
        AndroidNetworking.download(ApiEndPoint.HR_PAYROLL_SLIP, "${Environment.getExternalStoragePublicDirectory("HRSystemZalmeto")}", fileName)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_PAYROLL_SLIP_DownloadChangePasswordGuide)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .doNotCacheResponse()
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .setDownloadProgressListener(ChangePasswordGuideProgressListener(loading!!))
            .startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    loading?.dismiss()
                    // Only the file name is passed to the preview.
                    startActivity(Intent(this@PayrollSlipActivity, PdfPreviewActivity::class.java).putExtra("FileName", fileName))
                }

                override fun onError(anError: ANError?) {
                    loading?.dismiss()

                    val errorObject = parseErrorBody(anError)

                    httpCode = "${anError?.errorCode}"
                    httpMessage = "${errorObject.getString("ErrorMessage")}"
                    when {
                        httpMessage == "Unauthorized" && httpCode == "401" -> {
                            errorMessage("Your session has expired.")
                        }
                        errorObject.getString("ErrorMessage") != null -> {
                            errorMessage("$httpMessage")
                        }
                    }
                }
            })
    }

    /**
     * Adds a default message when errorJson's object has no ErrorMessage, so callers can always
     * read that key.
     */
    private fun parseErrorBody(anError: ANError?): JSONObject {
        val errorObject = Function().errorJson(anError)
        if (!errorObject.has("ErrorMessage")) errorObject.put("ErrorMessage", "Unable to connect to the server. Please try again.")
        return errorObject
    }

    /**
     * httpCode and httpMessage are read when CLOSE is pressed. An Unauthorized 401 clears the
     * Users preferences, token included, and restarts at the splash screen in a new task.
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { dialog, _ ->
            dialog.dismiss()
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                getSharedPreferences("Users", Context.MODE_PRIVATE).edit().clear().apply()
                val intent = Intent(this, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        }
        val alertDialog = builder.create()
        // Touching outside does not close it, but back still does, which skips the logout check.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }
}
