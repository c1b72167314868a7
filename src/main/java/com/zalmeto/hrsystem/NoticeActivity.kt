/*
 * Shows a notice received through the launching intent, a title plus an HTML message rendered in a
 * WebView, and decides where the user goes when it is closed. Back is swallowed, so the close
 * button is the only exit, and which way it leads depends on the intent extras. A blocking notice
 * logs the user out on the server and returns to login. A notice shown after login continues to
 * MainActivity with a welcome toast. A notice from the main menu opens the data screen matching
 * its TCODE and FromButton pair. Server and network errors from logout go to errorMessage, whose
 * dialog can also end the session.
 */
package com.zalmeto.hrsystem

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.util.Log
import android.view.Gravity
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.Absence.AbsenceActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionDataActivity
import com.zalmeto.hrsystem.Form.OvertimePlanning.OvertimePlanningDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.TravelRequestDataActivity
import com.zalmeto.hrsystem.Form.UnattendancePlanning.UnattendancePlanningDataActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog

import org.json.JSONException
import org.json.JSONObject

class NoticeActivity : AppCompatActivity() {
    /**
     * Kept as a field because the close listener reads FromButton from it long after onCreate has
     * returned.
     */
    lateinit var i: Intent
    /**
     * httpCode and httpMessage are written only by logout's onError and read by the close button
     * of errorMessage's dialog, so the dialog reacts to the most recent failed logout; a "401"
     * together with "Unauthorized" ends the session there.
     */
    var httpCode: String? = null
    var httpMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        val tvTitle: TextView = findViewById(R.id.tvTitle)
        tvTitle.text = ""

        i= intent
        val shared: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val fromActivity: String? = i.getStringExtra("FromActivity")
        val tcode: String? = i.getStringExtra("TCODE")
        val type: String? = i.getStringExtra("TYPE")
        val title: String? = i.getStringExtra("TITLE")
        val message: String? = i.getStringExtra("MESSAGE")
        // Only the exact string "1" counts as blocking; a missing extra or any other value falls
        // through to the FromActivity branches.
        val isBlock: String? = i.getStringExtra("IS_BLOCK")

        tvTitle.text = title

        val btnClose: ImageButton = findViewById(R.id.btnClose)
        btnClose.setOnClickListener {
            if (isBlock == "1"){
                // The login intent is handed to logout, which starts it only after the server
                // confirms the logout.
                val intent = Intent(this@NoticeActivity, LoginActivity::class.java)
                logout(intent)
            }else{
                if (fromActivity == "LOGIN") {
                    val text = "Welcome , " + shared?.getString("Fullname", null)
                    val spannableString = SpannableString(text)
                    spannableString.setSpan(
                        AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                        0,
                        text.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    val toast = Toast.makeText(
                        applicationContext,
                        spannableString, Toast.LENGTH_SHORT
                    )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()

                    val pagemenu = Intent(this@NoticeActivity, MainActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK makes MainActivity the only activity in a
                    // fresh task, so neither this notice nor the login screen stays reachable
                    // through back.
                    pagemenu.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    // MainActivity receives lower-case "login" under the key "fromActivity",
                    // unlike the upper-case extras this screen reads.
                    pagemenu.putExtra("fromActivity", "login")
                    startActivity(pagemenu)

                } else if (fromActivity == "MAINMENU") {
                    val fromButton: String? = i.getStringExtra("FromButton")
                    // Each TCODE is paired with the button that opened the notice; TT28_ESS leads
                    // to either the travel request or the ticketing screen depending on
                    // FromButton. A pair that matches none of them just closes the notice and
                    // returns to whatever launched it.
                    if (tcode == "BT05_ESS" && fromButton == "BENEFIT_TRANSACTION"){
                        val pageBenefitTransactionData = Intent(this@NoticeActivity, BenefitTransactionDataActivity::class.java)
                        pageBenefitTransactionData.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(pageBenefitTransactionData)
                        finish()
                    }else if(tcode == "TP03_ESS" && fromButton == "OVERTIME_PLANNING") {
                        val pageOvertimePlanningData = Intent(this@NoticeActivity, OvertimePlanningDataActivity::class.java)
                        pageOvertimePlanningData.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(pageOvertimePlanningData)
                        finish()
                    }else if (tcode == "TP12_ESS" && fromButton == "UNATTENDANCE_PLANNING"){
                        val pageUnattendancePlanningData = Intent(this@NoticeActivity, UnattendancePlanningDataActivity::class.java)
                        pageUnattendancePlanningData.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(pageUnattendancePlanningData)
                        finish()
                    } else if (tcode == "TT28_ESS" && fromButton == "TRAVEL_REQUEST"){
                        val pageTravelRequestData = Intent(this@NoticeActivity, TravelRequestDataActivity::class.java)
                        pageTravelRequestData.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(pageTravelRequestData)
                        finish()
                    } else if (tcode == "TT28_ESS" && fromButton == "TICKETING"){
                        val pageTicketingData = Intent(this@NoticeActivity, TicketingDataActivity::class.java)
                        pageTicketingData.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(pageTicketingData)
                        finish()
                    } else if (tcode == "TMA14_ESS" && fromButton == "ABSENCE") {
                        val pageAbsence = Intent(this@NoticeActivity, AbsenceActivity::class.java)
                        pageAbsence.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(pageAbsence)
                        finish()
                    }
                    else {
                        finish()
                    }

                } else {
                    finish()
                }
            }
        }

        val webView: WebView = findViewById(R.id.webView)
        webView.settings.setAppCacheEnabled(false)
        // The message extra is taken as HTML markup and rendered as UTF-8, so tags in it are drawn
        // rather than shown as text.
        webView.loadData(message, "text/html; charset=UTF-8", "UTF-8");
    }

    // Back navigation is disabled; the notice is left through the close button.
    override fun onBackPressed() {

    }

    /**
     * Posts a logout to the employee endpoint, the Type header choosing the operation and the
     * stored Token naming the session. A progress dialog covers the call and is dismissed first in
     * both callbacks. On success stored user data is wiped and intent is started in a fresh task;
     * otherwise the server's message goes to errorMessage.
     */
    private fun logout(intent: Intent) {
        val customLoading = ProgressDialog.progressDialog(this)
        customLoading.show()
        val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = shared?.getString("Token", null)

        AndroidNetworking.post(ApiEndPoint.HR_EMPLOYEE)
            .addHeaders("Type", ApiEndPoint.HR_EMPLOYEE_Logout)
            .addHeaders("Token", token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    customLoading.dismiss()
                    val bool = response?.getBoolean("BOOL")
                    if (bool==true){
                        // Preferences are cleared before the next screen starts, so it finds no
                        // Token or Fullname left from this session.
                        shared?.edit()?.clear()?.apply()
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }else{
                        val dataObject: JSONObject? = response?.getJSONObject("DATA")
                        // Server messages use <br/> for line breaks; they become newlines because
                        // the dialog shows plain text.
                        errorMessage(dataObject?.getString("MESSAGE").toString().replace("<br/>","\n"))
                    }
                }

                override fun onError(anError: ANError?) {
                    customLoading.dismiss()
                    Log.d("ErrorMessage",anError?.errorDetail?.toString())
                    // errorCode is stored as text, so a 401 response becomes "401", the form
                    // errorMessage compares against.
                    httpCode = anError?.errorCode.toString()
                    try {
                        // A missing or non-JSON error body throws JSONException, which is logged
                        // and the error detail is shown instead.
                        val errorObject= JSONObject(anError?.errorBody.toString())
                        httpMessage = errorObject.getString("ErrorMessage")
                        errorMessage(httpMessage.toString())
                    } catch (e: JSONException) {
                        Log.d("ErrorMessage", e.toString())
                        errorMessage(anError?.errorDetail.toString())
                    }
                }
            })
    }

    /**
     * Shows a modal error dialog that outside touches cannot dismiss. CLOSE either only closes it
     * or, after a 401 whose body said "Unauthorized", wipes the Users preferences and restarts at
     * SplashscreenActivity in a fresh task.
     */
    fun errorMessage(message: String){
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Error")
        alertDialog.setIcon(R.drawable.ic_error)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton(
            "CLOSE"
        ) { dialog: DialogInterface, _ ->
            if (httpMessage == "Unauthorized" && httpCode=="401"){
                dialog.dismiss()
                val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
                shared?.edit()?.clear()?.apply()
                val loginIntent = Intent(this, SplashscreenActivity::class.java)
                loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(loginIntent)
                finish()
            }else{
                dialog.dismiss()
            }
        }
        val dialog = alertDialog.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }


}
