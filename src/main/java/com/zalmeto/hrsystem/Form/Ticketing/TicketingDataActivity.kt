/*
 * Shows a dashboard of ticket counts for four categories (plane, train, bus and accommodation) and
 * lets the user open each category's list screen from its card. Every time the screen resumes,
 * getCountTicketing sends one GET request with the stored token and fills the counters, progress
 * bars and percentage labels from the JSON reply. On failure, onError records the HTTP code and
 * message in two fields and shows errorMessage's dialog. The dialog's CLOSE button reads those
 * same fields, and on a 401 "Unauthorized" it clears the saved user preferences and restarts at
 * the splash screen.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient
import com.zalmeto.hrsystem.Utility.Function

import org.json.JSONObject

/**
 * The activity keeps the last request error in two fields so that the error dialog's button
 * handler, which runs later, can decide whether to log the user out.
 */
class TicketingDataActivity : AppCompatActivity() {
    /**
     * Written only in onError from the error code, for example "401", and read in errorMessage's
     * CLOSE handler.
     */
    var httpCode: String? = null
    /**
     * Written in onError from the server's ErrorMessage, or from the error detail when the server
     * sends none, and compared with "Unauthorized" in both onError and errorMessage.
     */
    var httpMessage: String? = null

    /**
     * Sets up the static screen: layout, action bar and four card click handlers. The counts are
     * not loaded here, because onResume runs right after this and loads them.
     */
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketing_data)

        var mActionBar = supportActionBar
        mActionBar?.title = "Ticketing"
        // Shows the up arrow, which onSupportNavigateUp handles.
        mActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each of the four cards opens its own category list activity, and all four use the same
        // intent setup.
        findViewById<CardView>(R.id.cvListPlaneTicket).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@TicketingDataActivity, TicketingPlaneTicketDataActivity::class.java)
                // Assigning flags replaces any flags already on the intent, so CLEAR_TASK is the
                // only flag this launch carries.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        })

        findViewById<CardView>(R.id.cvListTrainTicket).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@TicketingDataActivity, TicketingTrainTicketDataActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        })

        findViewById<CardView>(R.id.cvListBusTicket).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@TicketingDataActivity, TicketingBusTicketDataActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        })

        findViewById<CardView>(R.id.cvListAccomodationTicket).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(this@TicketingDataActivity, TicketingAccomodationTicketDataActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        })
    }

    /**
     * Makes the action-bar up arrow act exactly like the back key, and returns true to mark the
     * navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Reloads the counts on every resume: on first start, and again when the user comes back from
     * a list screen, so the numbers on the dashboard stay current.
     */
    override fun onResume() {
        super.onResume()
        getCountTicketing()
    }

    /**
     * Shows a blocking progress dialog and sends the count request. The dialog is dismissed at the
     * end of onResponse or at the start of onError.
     */
    private fun getCountTicketing() {
        val progressDialog: Dialog = ProgressDialog.progressDialog(this)
        progressDialog.show()
        // The token comes from the "Users" preferences, the same file errorMessage clears on
        // logout. If no token is stored, null is passed as the Token header.
        val sharedPreferences = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = sharedPreferences?.getString("Token", null)

        // The "Type" header picks the count operation on the shared travel-request endpoint, and
        // the token and device name go along as headers as well.
        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addHeaders("Type",ApiEndPoint.HR_TRAVEL_REQUEST_GetCountTicketing)
            .addHeaders("Token",token)
            .addHeaders("Device",ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH).setOkHttpClient(UnsafeOkHttpClient.getOkHttpClient())
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Runs on a successful reply. It expects up to four nested objects, one per
                // category, each holding counters as fields.
                override fun onResponse(jsonObject: JSONObject) {
                    var planeTicket : JSONObject
                    // A category that is missing or JSON null becomes an empty object. Every
                    // isNull check below is then true, and that category shows zeros and an empty
                    // progress bar.
                    if (jsonObject.isNull("PlaneTicket")) planeTicket = JSONObject() else planeTicket = jsonObject.getJSONObject("PlaneTicket")
                    var trainTicket : JSONObject
                    if (jsonObject.isNull("TrainTicket")) trainTicket = JSONObject() else trainTicket = jsonObject.getJSONObject("TrainTicket")
                    var busTicket : JSONObject
                    if (jsonObject.isNull("BusTicket")) busTicket = JSONObject() else busTicket = jsonObject.getJSONObject("BusTicket")
                    var accomodationTicket : JSONObject
                    if (jsonObject.isNull("AccomodationTicket")) accomodationTicket = JSONObject() else accomodationTicket = jsonObject.getJSONObject("AccomodationTicket")
                    ///Plane Ticket
                    var tvTotalPlaneTicket : TextView = findViewById(R.id.tvTotalPlaneTicket)
                    // Total is shown after a colon and a tab. For example, Total 12 becomes
                    // ":\t12", and a missing Total becomes ":\t0".
                    tvTotalPlaneTicket.setText(if(planeTicket.isNull("Total")) ":\t0" else ":\t"+planeTicket.getString("Total").toString())
                    var pbPercentagePlaneTicket : ProgressBar = findViewById(R.id.pbPercentagePlaneTicket)
                    // getString returns the value as text even when the JSON holds a number, so
                    // Persentase 40 becomes "40" and then 40 progress. The value must be
                    // whole-number text for toInt to accept it.
                    pbPercentagePlaneTicket.setProgress(if(!planeTicket.isNull("Persentase")) planeTicket.getString("Persentase").toString().toInt() else 0)
                    var tvPercentagePlaneTicket : TextView = findViewById(R.id.tvPercentagePlaneTicket)
                    // The same Persentase text builds the label, for example "40% requests
                    // outstanding". A missing value gives "0% requests outstanding".
                    tvPercentagePlaneTicket.setText((if(!planeTicket.isNull("Persentase")) planeTicket.getString("Persentase").toString() else "0")+"% requests outstanding")
                    var tvHoldPlaneTicket : TextView = findViewById(R.id.tvHoldPlaneTicket)
                    // The six status counters (Hold, Rejected, Approved, Issued, Agreed,
                    // Processed) are shown as raw text, with "0" when the field is absent or null.
                    tvHoldPlaneTicket.setText(if(planeTicket.isNull("Hold")) "0"  else planeTicket.getString("Hold").toString())
                    var tvRejectedPlaneTicket : TextView = findViewById(R.id.tvRejectedPlaneTicket)
                    tvRejectedPlaneTicket.setText(if(planeTicket.isNull("Rejected")) "0"  else planeTicket.getString("Rejected").toString())
                    var tvApprovedPlaneTicket : TextView = findViewById(R.id.tvApprovedPlaneTicket)
                    tvApprovedPlaneTicket.setText(if(planeTicket.isNull("Approved")) "0"  else planeTicket.getString("Approved").toString())
                    var tvIssuedPlaneTicket : TextView = findViewById(R.id.tvIssuedPlaneTicket)
                    tvIssuedPlaneTicket.setText(if(planeTicket.isNull("Issued")) "0"  else planeTicket.getString("Issued").toString())
                    var tvAgreedToIssuePlaneTicket : TextView = findViewById(R.id.tvAgreedToIssuePlaneTicket)
                    tvAgreedToIssuePlaneTicket.setText(if(planeTicket.isNull("Agreed")) "0"  else planeTicket.getString("Agreed").toString())
                    var tvProcessedPlaneTicket : TextView = findViewById(R.id.tvProcessedPlaneTicket)
                    tvProcessedPlaneTicket.setText(if(planeTicket.isNull("Processed")) "0"  else planeTicket.getString("Processed").toString())
                    ///Train Ticket
                    var tvTotalTrainTicket : TextView = findViewById(R.id.tvTotalTrainTicket)
                    // The train section uses the same field names and defaults as the plane
                    // section, with the null test written the other way round.
                    tvTotalTrainTicket.setText(if(trainTicket.isNull("Total")) ":\t0" else ":\t"+trainTicket.getString("Total").toString())
                    var pbPercentageTrainTicket : ProgressBar = findViewById(R.id.pbPercentageTrainTicket)
                    // Same integer rule as the plane progress bar: "75" gives 75 and a missing
                    // value gives 0.
                    pbPercentageTrainTicket.setProgress(if(trainTicket.isNull("Persentase")) 0 else trainTicket.getString("Persentase").toString().toInt())
                    var tvPercentageTrainTicket : TextView = findViewById(R.id.tvPercentageTrainTicket)
                    tvPercentageTrainTicket.setText((if(trainTicket.isNull("Persentase")) "0" else trainTicket.getString("Persentase").toString())+"% requests outstanding")
                    var tvHoldTrainTicket : TextView = findViewById(R.id.tvHoldTrainTicket)
                    tvHoldTrainTicket.setText(if(trainTicket.isNull("Hold")) "0" else trainTicket.getString("Hold").toString())
                    var tvRejectedTrainTicket : TextView = findViewById(R.id.tvRejectedTrainTicket)
                    tvRejectedTrainTicket.setText(if(trainTicket.isNull("Rejected")) "0"  else trainTicket.getString("Rejected").toString())
                    var tvApprovedTrainTicket : TextView = findViewById(R.id.tvApprovedTrainTicket)
                    tvApprovedTrainTicket.setText(if(trainTicket.isNull("Approved")) "0"  else trainTicket.getString("Approved").toString())
                    var tvIssuedTrainTicket : TextView = findViewById(R.id.tvIssuedTrainTicket)
                    tvIssuedTrainTicket.setText(if(trainTicket.isNull("Issued")) "0"  else trainTicket.getString("Issued").toString())
                    var tvAgreedToIssueTrainTicket : TextView = findViewById(R.id.tvAgreedToIssueTrainTicket)
                    tvAgreedToIssueTrainTicket.setText(if(trainTicket.isNull("Agreed")) "0"  else trainTicket.getString("Agreed").toString())
                    var tvProcessedTrainTicket : TextView = findViewById(R.id.tvProcessedTrainTicket)
                    tvProcessedTrainTicket.setText(if(trainTicket.isNull("Processed")) "0"  else trainTicket.getString("Processed").toString())
                    ////Bus Ticket
                    var tvTotalBusTicket : TextView = findViewById(R.id.tvTotalBusTicket)
                    // The bus section maps the same fields in the same way onto its own views.
                    tvTotalBusTicket.setText(if(busTicket.isNull("Total")) ":\t0" else ":\t"+busTicket.getString("Total").toString())
                    var pbPercentageBusTicket : ProgressBar = findViewById(R.id.pbPercentageBusTicket)
                    pbPercentageBusTicket.setProgress(if(busTicket.isNull("Persentase")) 0 else busTicket.getString("Persentase").toString().toInt())
                    var tvPercentageBusTicket : TextView = findViewById(R.id.tvPercentageBusTicket)
                    tvPercentageBusTicket.setText((if(busTicket.isNull("Persentase")) "0" else busTicket.getString("Persentase").toString())+"% requests outstanding")
                    var tvHoldBusTicket : TextView = findViewById(R.id.tvHoldBusTicket)
                    tvHoldBusTicket.setText(if(busTicket.isNull("Hold")) "0" else busTicket.getString("Hold").toString())
                    var tvRejectedBusTicket : TextView = findViewById(R.id.tvRejectedBusTicket)
                    tvRejectedBusTicket.setText(if(busTicket.isNull("Rejected")) "0"  else busTicket.getString("Rejected").toString())
                    var tvApprovedBusTicket : TextView = findViewById(R.id.tvApprovedBusTicket)
                    tvApprovedBusTicket.setText(if(busTicket.isNull("Approved")) "0"  else busTicket.getString("Approved").toString())
                    var tvIssuedBusTicket : TextView = findViewById(R.id.tvIssuedBusTicket)
                    tvIssuedBusTicket.setText(if(busTicket.isNull("Issued")) "0"  else busTicket.getString("Issued").toString())
                    var tvAgreedToIssueBusTicket : TextView = findViewById(R.id.tvAgreedToIssueBusTicket)
                    tvAgreedToIssueBusTicket.setText(if(busTicket.isNull("Agreed")) "0"  else busTicket.getString("Agreed").toString())
                    var tvProcessedBusTicket : TextView = findViewById(R.id.tvProcessedBusTicket)
                    tvProcessedBusTicket.setText(if(busTicket.isNull("Processed")) "0"  else busTicket.getString("Processed").toString())
                    ///Accomodation Ticket
                    var tvTotalAccomodationTicket : TextView = findViewById(R.id.tvTotalAccomodationTicket)
                    // The accommodation section repeats the mapping once more, using the object
                    // built from "AccomodationTicket".
                    tvTotalAccomodationTicket.setText(if(accomodationTicket.isNull("Total")) ":\t0" else ":\t"+accomodationTicket.getString("Total").toString())
                    var pbPercentageAccomodationTicket : ProgressBar = findViewById(R.id.pbPercentageAccomodationTicket)
                    // Same integer rule as the other progress bars: "40" gives 40 and a missing
                    // value gives 0.
                    pbPercentageAccomodationTicket.setProgress(if(!accomodationTicket.isNull("Persentase")) accomodationTicket.getString("Persentase").toString().toInt() else 0)
                    var tvPercentageAccomodationTicket : TextView = findViewById(R.id.tvPercentageAccomodationTicket)
                    tvPercentageAccomodationTicket.setText((if(accomodationTicket.isNull("Persentase")) "0" else accomodationTicket.getString("Persentase").toString())+"% requests outstanding")
                    var tvHoldAccomodationTicket : TextView = findViewById(R.id.tvHoldAccomodationTicket)
                    tvHoldAccomodationTicket.setText(if(accomodationTicket.isNull("Hold")) "0" else accomodationTicket.getString("Hold").toString())
                    var tvRejectedAccomodationTicket : TextView = findViewById(R.id.tvRejectedAccomodationTicket)
                    tvRejectedAccomodationTicket.setText(if(accomodationTicket.isNull("Rejected")) "0"  else accomodationTicket.getString("Rejected").toString())
                    var tvApprovedAccomodationTicket : TextView = findViewById(R.id.tvApprovedAccomodationTicket)
                    tvApprovedAccomodationTicket.setText(if(accomodationTicket.isNull("Approved")) "0"  else accomodationTicket.getString("Approved").toString())
                    var tvIssuedAccomodationTicket : TextView = findViewById(R.id.tvIssuedAccomodationTicket)
                    tvIssuedAccomodationTicket.setText(if(accomodationTicket.isNull("Issued")) "0"  else accomodationTicket.getString("Issued").toString())
                    var tvAgreedToIssueAccomodationTicket : TextView = findViewById(R.id.tvAgreedToIssueAccomodationTicket)
                    tvAgreedToIssueAccomodationTicket.setText(if(accomodationTicket.isNull("Agreed")) "0"  else accomodationTicket.getString("Agreed").toString())
                    var tvProcessedAccomodationTicket : TextView = findViewById(R.id.tvProcessedAccomodationTicket)
                    tvProcessedAccomodationTicket.setText(if(accomodationTicket.isNull("Processed")) "0"  else accomodationTicket.getString("Processed").toString())
                    // The dialog is dismissed only after all four sections are filled, so the user
                    // cannot touch the screen while it is half updated.
                    progressDialog.dismiss()
                }

                // Runs on any request failure. The progress dialog is dismissed first so that the
                // error dialog is not hidden behind it.
                override fun onError(anError: ANError?) {
                    progressDialog.dismiss()
                    // errorJson returns an object that is read for an optional ErrorMessage field.
                    val jsonObjectError = Function().errorJson(anError)
                    // The code is kept as text, for example 401 becomes "401". If anError is null,
                    // the safe call makes this the text "null".
                    httpCode = anError?.errorCode.toString()
                    // When the server's reply has no ErrorMessage, optString falls back to the
                    // error detail text.
                    httpMessage = jsonObjectError.optString("ErrorMessage", anError?.errorDetail.toString())
                    // Both parts must match, for example "Unauthorized" together with "401". The
                    // same pair is tested again in the dialog button to trigger the logout.
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        // A fixed message replaces the server text for an expired session.
                        errorMessage("Your session has expired.")
                    } else {
                        if (jsonObjectError.optString("ErrorMessage") != null) {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * Builds and shows a one-button error dialog. What the button does depends on httpMessage and
     * httpCode as last set by onError.
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                // This repeats the session-expired test from onError. It works because both fields
                // still hold the values from the failed request when the user presses CLOSE.
                if (httpMessage == "Unauthorized" && httpCode == "401") {
                    dialogInterface.dismiss()
                    val sharedPref = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    // Clears every key in "Users", including the Token read by getCountTicketing,
                    // so the next request cannot reuse the expired session.
                    sharedPref?.edit()?.clear()?.apply()
                    val intent =
                        Intent(this@TicketingDataActivity, SplashscreenActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK starts the splash screen in a fresh task
                    // and removes this activity and every other activity in the old task.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    // Finishes this activity right away as well.
                    finish()
                } else {
                    // For any other error, the dialog just closes and the dashboard keeps the
                    // counts it already showed.
                    dialogInterface.dismiss()
                }
            }
        })
        val dialog: AlertDialog = builder.create()
        // Touching outside the dialog does not close it, so the user has to press CLOSE. The back
        // key can still cancel it, and cancelling that way skips the logout path.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
