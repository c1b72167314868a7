/*
 * Shows an error screen whose title and messages come from the launching intent and, when the
 * caller marks the case as a mocked location, reports that attempt to the HR absence endpoint.
 * onCreate fills the three text views, reads the location and cell extras, and hands them to
 * insertLocationLog on a new thread, which builds a PUT request carrying the saved session token.
 * Back presses are ignored, so the screen can only be left through the close button.
 */
package com.zalmeto.hrsystem

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Utility.ApiEndPoint

import org.json.JSONObject

class ErrorActivity : AppCompatActivity() {

    /**
     * Holds the launching intent, assigned in onCreate before any extra is read, so it must not be
     * used earlier.
     */
    lateinit var i: Intent
    var httpCode: String? = null
    var httpMessage: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        findViewById<TextView>(R.id.tvTitle).text = ""          // TITLE
        findViewById<TextView>(R.id.tvTitleMessage).text = ""   // TITLE MESSAGE
        findViewById<TextView>(R.id.tvDetailMessage).text = ""  // DETAIL MESSAGE

        i = intent
        // Get Extras From Calling Activity
        val fromWhere  = i.getStringExtra("FROM_WHERE")
        val title  = i.getStringExtra("TITLE")
        val titleMessage  = i.getStringExtra("TITLE_MESSAGE")
        val detailMessage  = i.getStringExtra("DETAIL_MESSAGE")

        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvTitleMessage).text = titleMessage
        findViewById<TextView>(R.id.tvDetailMessage).text = detailMessage

        //if location mocked
        if (fromWhere?.let { it.equals("IsMockLocation") } == true) {
            val latitude  = i.getStringExtra("LATITUDE")
            val longitude  = i.getStringExtra("LONGITUDE")
            val radioType  = i.getStringExtra("RADIO_TYPE")
            val cellId  = i.getStringExtra("CELL_ID")
            val lac  = i.getStringExtra("LAC")
            val mcc  = i.getStringExtra("MCC")
            val mnc  = i.getStringExtra("MNC")
            val latitudeGsm  = i.getStringExtra("LATITUDE_GSM")
            val longitudeGsm  = i.getStringExtra("LONGITUDE_GSM")

            // The extras are read on the main thread first and captured as values, so the thread
            // only builds and sends the request.
            object : Thread(){
                override fun run() {
                    insertLocationLog(latitude,longitude,radioType,cellId,lac,mcc,mnc,latitudeGsm,longitudeGsm)
                }
            }.start()
        }

        findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            finish()
        }
    }

    /**
     * The empty body replaces the default back behaviour, leaving the close button's finish call
     * as the only way out.
     */
    override fun onBackPressed() {
    }

    private fun insertLocationLog(
        latitude: String?,
        longitude: String?,
        radioType: String?,
        cellId: String?,
        lac: String?,
        mcc: String?,
        mnc: String?,
        latitudeGsm: String?,
        longitudeGsm: String?,
    ) {
        // File in internal memory
        val shared = getSharedPreferences("Users", MODE_PRIVATE)
        // Reads the token stored under Token in the Users preferences; if none was saved, apiToken
        // is null and goes into the header as is.
        val apiToken = shared?.getString("Token", null)
        // The Type header selects the insert-location-log action on the shared absence endpoint,
        // and is_mock_loc is always sent as the string 1.
        AndroidNetworking.put(ApiEndPoint.HR_ABSENCE)
            .addHeaders("Type", ApiEndPoint.HR_ABSENCE_InsertLocationLog)
            .addHeaders("Token", apiToken)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addJSONObjectBody(
                JSONObject()
                    .put("type_action", "ATT_MOCK")
                    .put("device_name", ApiEndPoint.DEVICE_NAME)
                    .put("is_mock_loc", "1")
                    .put("latitude", latitude)
                    .put("longitude", longitude)
                    .put("radio_type", radioType)
                    .put("cell_id", cellId)
                    .put("lac", lac)
                    .put("mcc", mcc)
                    .put("mnc", mnc)
                    .put("latitude_gsm", latitudeGsm)
                    .put("longitude_gsm", longitudeGsm)
            )
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                }

                override fun onError(error: ANError?) {
                }
            })
    }
}
