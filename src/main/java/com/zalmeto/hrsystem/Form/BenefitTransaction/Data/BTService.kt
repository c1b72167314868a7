/*
 * Runs in the background to download four reference lists for benefit transactions and cache each
 * JSON array as a string in the "BTData" preferences. It reads the login token from "Users" and
 * then chains the requests: currency, then diagnose, then transaction type, then family relation.
 * Each request starts only from the previous one's success callback, so any error stops the chain
 * and the later keys keep whatever was stored before. BTCurrencyDataActivity reads the cached
 * "BTCurrency" entry.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction.Data

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.zalmeto.hrsystem.Utility.ApiEndPoint

import org.json.JSONArray

class BTService : IntentService("BTService") {

    /**
     * Set once per intent and shared by all four chained requests.
     */
    var token: String? = null

    /**
     * The networking call is queued asynchronously, so this method returns before any response
     * arrives.
     */
    override fun onHandleIntent(intent: Intent?) {
        val userData: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
        token = userData?.getString("Token", null)

        syncDataBTCurrency()
    }

    // Endpoint Api Benefit Transaction
    private fun syncDataBTCurrency() {
        // Every request goes to the same endpoint; the Type header selects which list the server
        // returns.
        AndroidNetworking.get(ApiEndPoint.HR_BENEFIT_TRANSACTION)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_BENEFIT_TRANSACTION_GetCurrency)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    val btData = getSharedPreferences("BTData", Context.MODE_PRIVATE)
                    // Replaces the whole previously cached array with the new response.
                    btData!!.edit().putString("BTCurrency", response.toString()).apply()

                    // The next download starts only after this one succeeds.
                    syncDataDiagnose()
                }
                // Errors are ignored here, which ends the chain without updating the remaining
                // keys.
                override fun onError(anError: ANError?) { }
            })
    }

    private fun syncDataDiagnose() {
        AndroidNetworking.get(ApiEndPoint.HR_BENEFIT_TRANSACTION)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_BENEFIT_TRANSACTION_GetDiagnose)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    val btData = getSharedPreferences("BTData", Context.MODE_PRIVATE)
                    btData!!.edit().putString("BTDiagnose", response.toString()).apply()

                    syncDataBenefitTransactionType()
                }
                // A failed diagnose request also prevents the transaction type and family lists
                // from syncing.
                override fun onError(anError: ANError?) { }
            })
    }

    private fun syncDataBenefitTransactionType() {
        AndroidNetworking.get(ApiEndPoint.HR_BENEFIT_TRANSACTION)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_BENEFIT_TRANSACTION_GetTransactionType)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    val btData = getSharedPreferences("BTData", Context.MODE_PRIVATE)
                    btData!!.edit().putString("BTType", response.toString()).apply()

                    syncDataUserFamilyRelation()
                }
                // A failure here leaves the family-relation cache unchanged.
                override fun onError(anError: ANError?) { }
            })
    }

    private fun syncDataUserFamilyRelation() {
        AndroidNetworking.get(ApiEndPoint.HR_BENEFIT_TRANSACTION)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_BENEFIT_TRANSACTION_GetListOfFamily)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    val btData = getSharedPreferences("BTData", Context.MODE_PRIVATE)
                    // Last step of the chain; nothing follows it.
                    btData!!.edit().putString("BTUserFamilyRelation", response.toString()).apply()
                }
                override fun onError(anError: ANError?) { }
            })
    }

}
