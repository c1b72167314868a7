/*
 * Shows one overtime planning document as a read-only detail screen, filled either from values
 * passed in the launching intent or, when a "fromType" extra is set, from a server lookup by
 * document number. The server reply takes one of two paths: a "DATA" array swaps in a list layout
 * with one RecyclerView row per employee, while a single object fills the same detail fields the
 * intent path uses. Both fill paths end by disabling the inputs. Network failures store the status
 * code and message in two fields before opening an error dialog, and that dialog's close button
 * reads those fields again to decide whether to clear the stored login and restart at the splash
 * screen.
 */
package com.zalmeto.hrsystem.Form.Approval.OvertimePlanning

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalmeto.hrsystem.Form.OvertimePlanning.OVPDetailAdapter
import com.zalmeto.hrsystem.Model.OVPDetailData
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONException
import org.json.JSONObject

class ApprovalOvertimePlanningDetailActivity : AppCompatActivity() {

    /**
     * Set in onCreate before either fill path runs, because fillDefaultFields reads every extra
     * from it; touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var i: Intent
    /**
     * Receives one OVPDetailData per "DATA" row in array order; the adapter is handed this same
     * list.
     */
    var arrayList = ArrayList<OVPDetailData>()
    /**
     * Stays null until the last "DATA" row has been added, so it exists only after a
     * multi-employee reply.
     */
    var ovpDetailAdapter: OVPDetailAdapter? = null

    /**
     * Written in onError and read both there and later in the error dialog's close handler, so
     * they must be set before errorMessage is called.
     */
    var httpCode:String? = null
    var httpMessage:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_overtime_planning_detail)

        i = intent

        // An absent extra and the literal text "null" both fall back to the intent values; any
        // other value, even an empty string, triggers a server fetch.
        if(i.getStringExtra("fromType") != null){
            if(i.getStringExtra("fromType").toString() != "null"){
                // If DOC_NUM is missing, toString on the null turns it into the text "null", and
                // that is what gets sent as the doc_num query value.
                fromApprovalAllDocument(i.getStringExtra("DOC_NUM").toString())
            }
            else{
                fillDefaultFields()
            }
        }
        else{
            fillDefaultFields()
        }


        // This button belongs to the first layout only; after a multi-employee reply replaces the
        // layout, btnClose2 is wired instead.
        val btnClose = findViewById<ImageButton>(R.id.btnClose)
        btnClose.setOnClickListener {
            finish()
        }
    }

    /**
     * Copies the launch extras into the detail fields, mapping absent or "null" values to blank
     * text, then locks the editable inputs.
     */
    private fun fillDefaultFields(){
        findViewById<AppCompatCheckBox>(R.id.cbMealActive).isEnabled = false

        findViewById<TextInputEditText>(R.id.etDocumentNo).setText(i.getStringExtra("DOC_NUM"))
        // Keeps the first ten characters, so a value shaped like "YYYY-MM-DDThh:mm:ss" shows as
        // "YYYY-MM-DD"; it expects at least ten characters.
        findViewById<TextInputEditText>(R.id.etOTDate).setText(
            if(i.getStringExtra("OT_DATE") != null){
                if(i.getStringExtra("OT_DATE").toString() != "null"){
                    i.getStringExtra("OT_DATE")!!.substring(0, 10)
                }
                else{ "" }
            }
            else{ "" }
        )
        // Every "T" becomes a space, so "YYYY-MM-DDT08:00:00" shows as "YYYY-MM-DD 08:00:00".
        findViewById<TextInputEditText>(R.id.etStartDate).setText(
            if(i.getStringExtra("TIME_START") != null){
                if(i.getStringExtra("TIME_START").toString() != "null"){
                    i.getStringExtra("TIME_START")!!.replace("T", " ")
                }
                else{ "" }
            }
            else{ "" }
        )
        findViewById<TextInputEditText>(R.id.etEndDate).setText(
            if(i.getStringExtra("TIME_END") != null){
                if(i.getStringExtra("TIME_END").toString() != "null"){
                    i.getStringExtra("TIME_END")!!.replace("T", " ")
                }
                else{ "" }
            }
            else{ "" }
        )
        if(i.getStringExtra("HOUR") != null){
            if(i.getStringExtra("HOUR").toString() != "null"){
                // Whole hours are shown without a decimal part
                val formatStringHours = if(i.getStringExtra("HOUR").toString().toDouble() % 1 == 0.0) i.getStringExtra("HOUR").toString().toDouble().toInt().toString() else i.getStringExtra("HOUR").toString().toDouble().toString()
                findViewById<TextInputEditText>(R.id.etHours).setText(formatStringHours)
            }
            else{ findViewById<TextInputEditText>(R.id.etHours).setText("") }
        }
        else{ findViewById<TextInputEditText>(R.id.etHours).setText("") }
        findViewById<TextInputEditText>(R.id.etReason).setText(i.getStringExtra("REASON"))
        // "T" shows "Work Day"; any other non-null value, including "F" or an empty string, shows
        // "Off Day".
        if(i.getStringExtra("FULL_DAY") != null){
            if(i.getStringExtra("FULL_DAY").toString() != "null"){
                findViewById<TextInputEditText>(R.id.etDayStatus).setText(if(i.getStringExtra("FULL_DAY").toString() == "T") "Work Day" else "Off Day")
            }
            else{ findViewById<TextInputEditText>(R.id.etDayStatus).setText("") }
        }
        else{ findViewById<TextInputEditText>(R.id.etDayStatus).setText("") }

        findViewById<TextInputEditText>(R.id.etEmployeeID).setText(i.getStringExtra("EMPLOYEE_ID"))
        findViewById<TextInputEditText>(R.id.etEmployeeName).setText(i.getStringExtra("EMPLOYEE_NAME"))

        // Only the exact text "T" checks the box and reveals the description; null or any other
        // value hides both the field and its layout.
        if(i.getStringExtra("MEAL") == "T"){
            findViewById<AppCompatCheckBox>(R.id.cbMealActive).isChecked = true
            findViewById<TextInputEditText>(R.id.etMeal).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.etMealLayout).visibility = View.VISIBLE
            findViewById<TextInputEditText>(R.id.etMeal).setText(i.getStringExtra("MEAL_DESCRIPTION"))
        }
        else{
            findViewById<AppCompatCheckBox>(R.id.cbMealActive).isChecked = false
            findViewById<TextInputEditText>(R.id.etMeal).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.etMealLayout).visibility = View.GONE
        }

        // Same rule as the meal block: the description appears only when TRANSPORT is exactly "T".
        if(i.getStringExtra("TRANSPORT") == "T"){
            findViewById<AppCompatCheckBox>(R.id.cbTransportActive).isChecked = true
            findViewById<TextInputEditText>(R.id.etTransport).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.etTransportLayout).visibility = View.VISIBLE
            findViewById<TextInputEditText>(R.id.etTransport).setText(i.getStringExtra("TRANSPORT_DESCRIPTION"))
        }
        else{
            findViewById<AppCompatCheckBox>(R.id.cbTransportActive).isChecked = false
            findViewById<TextInputEditText>(R.id.etTransport).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.etTransportLayout).visibility = View.GONE
        }

        // These inputs and the two checkboxes are disabled so the user cannot change them here;
        // the background swap makes the locked state visible.
        findViewById<TextInputEditText>(R.id.etOTDate).isEnabled = false
        findViewById<TextInputEditText>(R.id.etStartDate).isEnabled = false
        findViewById<TextInputEditText>(R.id.etHours).isEnabled = false
        findViewById<TextInputEditText>(R.id.etReason).isEnabled = false
        findViewById<AppCompatCheckBox>(R.id.cbMealActive).isEnabled = false
        findViewById<AppCompatCheckBox>(R.id.cbTransportActive).isEnabled = false
        findViewById<TextInputEditText>(R.id.etMeal).isEnabled = false
        findViewById<TextInputEditText>(R.id.etTransport).isEnabled = false

        findViewById<TextInputEditText>(R.id.etOTDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
        findViewById<TextInputEditText>(R.id.etStartDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
        findViewById<TextInputEditText>(R.id.etHours).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
        findViewById<TextInputEditText>(R.id.etReason).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
        findViewById<TextInputEditText>(R.id.etMeal).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
        findViewById<TextInputEditText>(R.id.etTransport).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
    }

    /**
     * Shows a progress dialog, sends an authenticated GET for the document, and fills the screen
     * from the reply; both callbacks dismiss the dialog first, so it never outlives the request.
     */
    private fun fromApprovalAllDocument(docNum: String){
        val dialog = ProgressDialog.progressDialog(this)
        dialog.show()

        // The token comes from the "Users" preferences and may be null if no login is stored; it
        // is still sent as the Token header.
        val shared_token: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = shared_token?.getString("Token", null)

        // The "Type" header selects the lookup-by-document-number operation on the shared overtime
        // planning endpoint.
        AndroidNetworking.get(ApiEndPoint.HR_OVERTIME_PLANNING)
            .addQueryParameter("doc_num", docNum)
            .addHeaders("Type", ApiEndPoint.HR_OVERTIME_PLANNING_GetOvertimePlanningByDocNum)
            .addHeaders("Token", token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object: JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    dialog.dismiss()
                    // A "DATA" array means the document covers several employees and is shown as a list
                    if(response.has("DATA")){
                        val data = response.optJSONArray("DATA")
                        // Replacing the content view drops every view of the first layout, so each
                        // view below must be looked up again in the new layout.
                        setContentView(R.layout.layout_multiple_ovp)
                        findViewById<RecyclerView>(R.id.rvOVP).layoutManager = LinearLayoutManager(applicationContext)

                        val btnClose2 = findViewById<ImageButton>(R.id.btnClose2)
                        btnClose2.setOnClickListener {
                            finish()
                        }

                        if(data != null){
                            // Documents with one or more rows fill the header and list; with
                            // zero rows the list layout stays empty.
                            if(data.length() > 0){
                                // The header is taken from the first row alone, so every row is
                                // expected to share DOC_NUM, DOC_DATE and DESCRIPTION.
                                val DOC_NUM = data.getJSONObject(0).getString("DOC_NUM")
                                val DOC_DATE = data.getJSONObject(0).getString("DOC_DATE")
                                val DESCRIPTION = data.getJSONObject(0).getString("DESCRIPTION")

                                findViewById<TextView>(R.id.tvDocNum).text = DOC_NUM
                                // minOf caps the cut at the string length, so an 8-character date
                                // stays whole instead of throwing, while a longer one is cut to
                                // ten characters.
                                findViewById<TextView>(R.id.tvDocDate).text = DOC_DATE.substring(0, minOf(DOC_DATE.length, 10))
                                findViewById<TextView>(R.id.tvDesc).text = DESCRIPTION

                                // The loop variable i shadows the intent field for the rest of
                                // this block.
                                for (i in 0 until data.length()) {
                                    val item = data.optJSONObject(i)

                                    // Each row must carry all six keys; getString throws
                                    // JSONException on a missing one.
                                    val OVP_NIK = item.getString("NIK")
                                    val OVP_NAME = item.getString("NAME")
                                    val OVP_TIME_START = item.getString("TIME_START")
                                    val OVP_TIME_END = item.getString("TIME_END")
                                    val OVP_OIL = item.getString("OIL")
                                    val OVP_HOURS = item.getString("HOURS")

                                    arrayList.add(OVPDetailData(OVP_NIK, OVP_NAME, OVP_TIME_START, OVP_TIME_END, OVP_OIL, OVP_HOURS))

                                    // The adapter is built and attached once, on the final pass;
                                    // with 3 rows that is when i equals 2, after all three rows
                                    // are in arrayList.
                                    if(data!!.length()-1 == i){
                                        ovpDetailAdapter = OVPDetailAdapter(applicationContext, arrayList)
                                        ovpDetailAdapter!!.notifyDataSetChanged()
                                        findViewById<RecyclerView>(R.id.rvOVP).adapter = ovpDetailAdapter
                                        ovpDetailAdapter!!.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                    else{
                        // The single-document reply mirrors fillDefaultFields but reads from the
                        // JSON object, and here the text "null", an empty string and a single
                        // space all count as blank.
                        findViewById<AppCompatCheckBox>(R.id.cbMealActive).isEnabled = false

                        findViewById<TextInputEditText>(R.id.etDocumentNo).setText(response.getString("DOC_NUM"))
                        // Like the intent path, the date keeps its first ten characters and
                        // assumes there are at least that many.
                        findViewById<TextInputEditText>(R.id.etOTDate).setText(
                            if(response.getString("OT_DATE") != null && response.getString("OT_DATE").toString() != "null" && response.getString("OT_DATE").toString() != "" && response.getString("OT_DATE").toString() != " "){ response.getString("OT_DATE").substring(0, 10) }
                            else{ "" }
                        )
                        // Unlike the intent path, the "T" in the time value is not replaced, so
                        // the raw server text is shown.
                        findViewById<TextInputEditText>(R.id.etStartDate).setText(
                            if(response.getString("TIME_START") != null && response.getString("TIME_START").toString() != "null" && response.getString("TIME_START").toString() != "" && response.getString("TIME_START").toString() != " "){ response.getString("TIME_START").toString() }
                            else{ "" }
                        )
                        findViewById<TextInputEditText>(R.id.etEndDate).setText(
                            if(response.getString("TIME_END") != null && response.getString("TIME_END").toString() != "null" && response.getString("TIME_END").toString() != "" && response.getString("TIME_END").toString() != " "){ response.getString("TIME_END").toString() }
                            else{ "" }
                        )
                        // HOUR is shown exactly as received; the whole-number trimming done for
                        // intent values does not happen here.
                        if(response.getString("HOUR") != null && response.getString("HOUR").toString() != "null" && response.getString("HOUR").toString() != "" && response.getString("HOUR").toString() != " "){
                            findViewById<TextInputEditText>(R.id.etHours).setText(response.getString("HOUR").toString())
                        }
                        else{ findViewById<TextInputEditText>(R.id.etHours).setText("") }
                        findViewById<TextInputEditText>(R.id.etReason).setText(response.getString("REASON"))
                        if(response.getString("FULL_DAY") != null && response.getString("FULL_DAY").toString() != "null" && response.getString("FULL_DAY").toString() != "" && response.getString("FULL_DAY").toString() != " "){
                            findViewById<TextInputEditText>(R.id.etDayStatus).setText(if(response.getString("FULL_DAY").toString() == "T") "Work Day" else "Off Day")
                        }
                        else{ findViewById<TextInputEditText>(R.id.etDayStatus).setText("") }

                        findViewById<TextInputEditText>(R.id.etEmployeeID).setText(response.getString("EMPLOYEE_ID"))
                        findViewById<TextInputEditText>(R.id.etEmployeeName).setText(response.getString("EMPLOYEE_NAME"))

                        // Meal and transport follow the same exact-"T" rule as the intent path.
                        if(response.getString("MEAL") == "T"){
                            findViewById<AppCompatCheckBox>(R.id.cbMealActive).isChecked = true
                            findViewById<TextInputEditText>(R.id.etMeal).visibility = View.VISIBLE
                            findViewById<TextInputLayout>(R.id.etMealLayout).visibility = View.VISIBLE
                            findViewById<TextInputEditText>(R.id.etMeal).setText(response.getString("MEAL_DESCRIPTION"))
                        }
                        else{
                            findViewById<AppCompatCheckBox>(R.id.cbMealActive).isChecked = false
                            findViewById<TextInputEditText>(R.id.etMeal).visibility = View.GONE
                            findViewById<TextInputLayout>(R.id.etMealLayout).visibility = View.GONE
                        }

                        if(response.getString("TRANSPORT") == "T"){
                            findViewById<AppCompatCheckBox>(R.id.cbTransportActive).isChecked = true
                            findViewById<TextInputEditText>(R.id.etTransport).visibility = View.VISIBLE
                            findViewById<TextInputLayout>(R.id.etTransportLayout).visibility = View.VISIBLE
                            findViewById<TextInputEditText>(R.id.etTransport).setText(response.getString("TRANSPORT_DESCRIPTION"))
                        }
                        else{
                            findViewById<AppCompatCheckBox>(R.id.cbTransportActive).isChecked = false
                            findViewById<TextInputEditText>(R.id.etTransport).visibility = View.GONE
                            findViewById<TextInputLayout>(R.id.etTransportLayout).visibility = View.GONE
                        }

                        // Same lock-down as fillDefaultFields, applied after the reply's values
                        // are written.
                        findViewById<TextInputEditText>(R.id.etOTDate).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etStartDate).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etHours).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etReason).isEnabled = false
                        findViewById<AppCompatCheckBox>(R.id.cbMealActive).isEnabled = false
                        findViewById<AppCompatCheckBox>(R.id.cbTransportActive).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etMeal).isEnabled = false
                        findViewById<TextInputEditText>(R.id.etTransport).isEnabled = false

                        findViewById<TextInputEditText>(R.id.etOTDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etStartDate).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etHours).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etReason).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etMeal).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        findViewById<TextInputEditText>(R.id.etTransport).setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                }
                // Runs on request failure; the stored code and message decide both the text shown
                // and what the dialog's close button does.
                override fun onError(anError: ANError?) {
                    dialog.dismiss()
                    // The error body is read as a JSON object carrying an ErrorMessage key when present.
                    val jsonObj = Function().errorJson(anError)
                    // A null error gives the text "null" here, which never matches "401".
                    httpCode = anError?.errorCode.toString()
                    // The server's ErrorMessage wins when present; otherwise the library's error
                    // detail text is used.
                    httpMessage = jsonObj.optString("ErrorMessage", anError?.errorDetail.toString())

                    // Only the pair "Unauthorized" with code "401" is treated as an expired
                    // session and gets a fixed message in place of the server text.
                    if(httpMessage == "Unauthorized" && httpCode == "401"){
                        errorMessage("Your session has expired.")
                    }
                    else{
                        if(httpMessage != null){
                            errorMessage(httpMessage.toString())
                        }
                    }

                }
            })
    }

    /**
     * Shows a modal error dialog with a single CLOSE button; what closing does depends on httpCode
     * and httpMessage at the moment of the click, not on the message passed in.
     */
    fun errorMessage(message: String){
        val mAlertDialog = AlertDialog.Builder(this)
        mAlertDialog.setTitle("Error")
        mAlertDialog.setIcon(R.drawable.ic_error)
        mAlertDialog.setMessage(message)
        mAlertDialog.setPositiveButton("CLOSE"){dialog, _ ->
            // An expired session clears the stored login and returns to the splash screen
            if(httpMessage == "Unauthorized" && httpCode == "401"){
                dialog.dismiss()
                val shared_token: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
                // clear() removes every key in "Users", not just the token, so the stored login is
                // fully forgotten.
                shared_token?.edit()?.clear()?.apply()
                val i = Intent(this, SplashscreenActivity::class.java)
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this
                // screen after the forced logout.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                finish()
            }
            else{
                dialog.dismiss()
            }
        }
        val alertDialog: AlertDialog = mAlertDialog.create()
        // A touch outside the dialog does not dismiss it; the Back key can still cancel it, which
        // skips the logout handling in the CLOSE listener.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }
}
