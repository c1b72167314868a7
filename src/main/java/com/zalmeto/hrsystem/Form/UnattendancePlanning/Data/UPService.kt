/*
 * Fetches the list of unattendance types in the background and caches it on the device.
 * onHandleIntent reads the saved token from the "Users" preferences and passes it to
 * syncDataUnattendanceType. That method sends a GET request with token, type and device headers,
 * and on success writes the JSON array text under "UnattendanceType" in the "UPData" preferences,
 * where UnattendanceTypeDataActivity loads it.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning.Data

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.zalmeto.hrsystem.Utility.ApiEndPoint

import org.json.JSONArray

class UPService : IntentService("UPService") {
    override fun onHandleIntent(intent: Intent?) {
        val settingsUser = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token =
            settingsUser?.getString("Token", null).toString()
        syncDataUnattendanceType(
            token
        )
    }

    private fun syncDataUnattendanceType(token: String) {
        AndroidNetworking.get(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_UnattendanceType)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    val settingsUnattendanceType =
                        getSharedPreferences("UPData", Context.MODE_PRIVATE)
                    // The whole response replaces the previously cached string. Nothing is parsed
                    // here, so the array is stored exactly as serialized by JSONArray.toString.
                    settingsUnattendanceType.edit().putString(
                        "UnattendanceType",
                        response.toString()
                    ).apply()
                }

                override fun onError(anError: ANError?) {

                }

            })
    }
}
