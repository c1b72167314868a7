/*
 * Shows a read-only detail screen for one unattendance planning document. onCreate picks the data
 * source: a non-null "fromType" extra other than the text "null" sends the screen to
 * fromApprovalAllDocument, which fetches the document from the server by "DOC_NUM" and fills the
 * fields from the JSON reply; otherwise fillDefaultFields copies values from the intent extras.
 * Both paths format the fields the same way. A failed request goes through onError into
 * errorMessage, and they share httpCode and httpMessage so the dialog's button can treat a 401
 * "Unauthorized" as a logout.
 */
package com.zalmeto.hrsystem.Form.Approval.UnattendancePlanning

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function

import org.json.JSONObject

class ApprovalUnattendancePlanningDetailActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before either fill path runs; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var i: Intent
    /**
     * Set only in onError and read later by the dialog's CLOSE button; while both stay null the
     * button only dismisses.
     */
    var httpCode: String? = null
    var httpMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_unattendance_planning_detail)

        i = intent

        // When opened with a "fromType", the details are loaded from the server by document number
        if (i.getStringExtra("fromType") != null) {
            // The literal text "null" counts as a missing "fromType", so such a launch falls back
            // to the intent extras.
            if (i.getStringExtra("fromType").toString() != "null") {
                // A missing "DOC_NUM" extra becomes the text "null" through toString and is sent
                // as the doc_num query value.
                fromApprovalAllDocument(i.getStringExtra("DOC_NUM").toString())
            } else {
                fillDefaultFields()
            }
        } else {
            fillDefaultFields()
        }

        findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            finish()
        }
    }

    private fun fillDefaultFields() {
        findViewById<TextInputEditText>(R.id.etDocumentNo).setText(i.getStringExtra("DOCUMENT_NO"))
        // Keeps the first ten characters, the date part of a "yyyy-MM-ddTHH:mm:ss" value; a
        // shorter non-null value makes substring throw StringIndexOutOfBoundsException.
        findViewById<TextInputEditText>(R.id.etDocumentDate).setText(if (i.getStringExtra("DOC_DATE") != null) if (i.getStringExtra("DOC_DATE").toString() != "null") i.getStringExtra("DOC_DATE")!!.substring(0, 10) else "" else "")
        findViewById<TextInputEditText>(R.id.etUnattendanceType).setText(i.getStringExtra("UNATTEND_NAME"))
        findViewById<TextInputEditText>(R.id.etEmployeeID).setText(i.getStringExtra("EMPLOYEE_ID"))
        findViewById<TextInputEditText>(R.id.etEmployeeName).setText(i.getStringExtra("EMPLOYEE_NAME"))
        // "F" selects hour mode; any other value, including a missing extra (which becomes
        // "null"), selects day mode.
        if (i.getStringExtra("UNATTEND_TIMEVAR").toString() == "F") {
            // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss"; replace changes every "T" in
            // the text, not only the separator.
            findViewById<TextInputEditText>(R.id.etStartDate).setText(if (i.getStringExtra("TIME_START") != null) if (i.getStringExtra("TIME_START").toString() != "null") if (i.getStringExtra("TIME_START").toString() != "") i.getStringExtra("TIME_START").toString().replace("T", " ") else "" else "" else "")
            findViewById<TextInputEditText>(R.id.etEndDate).setText(if (i.getStringExtra("TIME_END") != null) if (i.getStringExtra("TIME_END").toString() != "null") if (i.getStringExtra("TIME_END").toString() != "") i.getStringExtra("TIME_END").toString().replace("T", " ") else "" else "" else "")
            findViewById<TextView>(R.id.tvInstance).setText("hour(s)")
        } else {
            // Day mode shows only the date part; an empty value is caught first, but a non-empty
            // value under ten characters throws.
            findViewById<TextInputEditText>(R.id.etStartDate).setText(if (i.getStringExtra("TIME_START") != null) if (i.getStringExtra("TIME_START").toString() != "null") if (i.getStringExtra("TIME_START").toString() != "") i.getStringExtra("TIME_START").toString().substring(0, 10) else "" else "" else "")
            findViewById<TextInputEditText>(R.id.etEndDate).setText(if (i.getStringExtra("TIME_END") != null) if (i.getStringExtra("TIME_END").toString() != "null") if (i.getStringExtra("TIME_END").toString() != "") i.getStringExtra("TIME_END").toString().substring(0, 10) else "" else "" else "")
            findViewById<TextView>(R.id.tvInstance).setText("day(s)")
        }
        // Parsed as a double, then truncated toward zero: "1.5" gives 1.0, then 1, then "1", and
        // "2.0" gives "2". Non-numeric text throws NumberFormatException.
        findViewById<TextInputEditText>(R.id.etInstance).setText(if (i.getStringExtra("INSTANCE") != null) if (i.getStringExtra("INSTANCE").toString() != "null") if (i.getStringExtra("INSTANCE").toString() != "") i.getStringExtra("INSTANCE").toString().toDouble().toInt().toString() else "" else "" else "")
        // A null value, the text "null" and an empty value all show as empty; any other text is
        // shown unchanged.
        findViewById<TextInputEditText>(R.id.etReason).setText(if (i.getStringExtra("REASON") != null) if (i.getStringExtra("REASON").toString() != "null") if (i.getStringExtra("REASON").toString() != "") i.getStringExtra("REASON").toString() else "" else "" else "")
    }

    private fun fromApprovalAllDocument(docNum: String) {
        // The dialog is shown before the request and dismissed first in both callbacks, so it
        // never outlives the request.
        val loading = ProgressDialog.progressDialog(this)
        loading.show()
        val sharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        // Null when no token is stored under "Users"; the value is passed to the header as it is.
        val token = sharedPreferences?.getString("Token", null)
        AndroidNetworking.get(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
            .addQueryParameter("doc_num", docNum)
            .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_GetUnattendancePlanningByDocNum)
            .addHeaders("Token", token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    // The reply uses its own keys (PIB_EMP, PIB_EMP_NAME, FULL_DAY) where the
                    // intent path uses EMPLOYEE_ID, EMPLOYEE_NAME and UNATTEND_TIMEVAR. getString
                    // throws JSONException when a key is absent, and a JSON null comes back as the
                    // text "null", which the comparisons below map to empty fields.
                    findViewById<TextInputEditText>(R.id.etDocumentNo).setText(response.getString("DOC_NUM"))
                    findViewById<TextInputEditText>(R.id.etDocumentDate).setText(if (response.getString("DOC_DATE") != null) if (response.getString("DOC_DATE").toString() != "null") response.getString("DOC_DATE").substring(0, 10) else "" else "")
                    findViewById<TextInputEditText>(R.id.etUnattendanceType).setText(response.getString("UNATTEND_NAME"))
                    findViewById<TextInputEditText>(R.id.etEmployeeID).setText(response.getString("PIB_EMP"))
                    findViewById<TextInputEditText>(R.id.etEmployeeName).setText(response.getString("PIB_EMP_NAME"))
                    // FULL_DAY "F" selects hour mode, the same way UNATTEND_TIMEVAR does on the
                    // intent path.
                    if (response.getString("FULL_DAY").toString() == "F") {
                        findViewById<TextInputEditText>(R.id.etStartDate).setText(if (response.getString("TIME_START") != null) if (response.getString("TIME_START").toString() != "null") if (response.getString("TIME_START").toString() != "") response.getString("TIME_START").toString().replace("T", " ") else "" else "" else "")
                        findViewById<TextInputEditText>(R.id.etEndDate).setText(if (response.getString("TIME_END") != null) if (response.getString("TIME_END").toString() != "null") if (response.getString("TIME_END").toString() != "") response.getString("TIME_END").toString().replace("T", " ") else "" else "" else "")
                        findViewById<TextView>(R.id.tvInstance).setText("hour(s)")
                    } else {
                        findViewById<TextInputEditText>(R.id.etStartDate).setText(if (response.getString("TIME_START") != null) if (response.getString("TIME_START").toString() != "null") if (response.getString("TIME_START").toString() != "") response.getString("TIME_START").toString().substring(0, 10) else "" else "" else "")
                        findViewById<TextInputEditText>(R.id.etEndDate).setText(if (response.getString("TIME_END") != null) if (response.getString("TIME_END").toString() != "null") if (response.getString("TIME_END").toString() != "") response.getString("TIME_END").toString().substring(0, 10) else "" else "" else "")
                        findViewById<TextView>(R.id.tvInstance).setText("day(s)")
                    }
                    // Same truncation as the intent path: "3.0" shows as "3".
                    findViewById<TextInputEditText>(R.id.etInstance).setText(if (response.getString("INSTANCE") != null) if (response.getString("INSTANCE").toString() != "null") if (response.getString("INSTANCE").toString() != "") response.getString("INSTANCE").toString().toDouble().toInt().toString() else "" else "" else "")
                    findViewById<TextInputEditText>(R.id.etReason).setText(if (response.getString("REASON") != null) if (response.getString("REASON").toString() != "null") if (response.getString("REASON").toString() != "") response.getString("REASON").toString() else "" else "" else "")
                }

                // When the error body is not a JSON object with an "ErrorMessage" key, the
                // error detail of the request is shown instead.
                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    val errorObject = Function().errorJson(anError)
                    // The numeric code is turned into text so it can be compared with "401"; a
                    // null error gives the text "null".
                    httpCode = anError?.errorCode.toString()
                    httpMessage = errorObject.optString("ErrorMessage", anError?.errorDetail.toString())
                    // Both values must match. The dialog then shows friendlier text, but
                    // httpMessage still holds "Unauthorized", so CLOSE takes the logout branch.
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else {
                        if (httpMessage != null) {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * Reads httpCode and httpMessage only when CLOSE is pressed, so a caller must set them before
     * the dialog is used; outside touches do not close it, but the back key can still cancel it
     * without running the CLOSE logic.
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { di, _ ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                di.dismiss()
                val sharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
                // Clears every key in "Users", the token included, so the next launch starts
                // without a stored session.
                sharedPreferences?.edit()?.clear()?.apply()
                val intent = Intent(this, SplashscreenActivity::class.java)
                // Clearing the task removes this screen and the ones behind it, so back cannot
                // return to them after logout.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            } else {
                di.dismiss()
            }
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
