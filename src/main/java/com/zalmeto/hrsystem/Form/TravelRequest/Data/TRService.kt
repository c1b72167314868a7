/*
 * Fetches the supporting master data needed to create a travel request and caches it in the TRData
 * preferences. onHandleIntent starts one GET request that carries the token from the Users
 * preferences and headers naming the load type and device. The result arrives through the
 * listener. On success, each object or array in the response is stored as a JSON string under a
 * TR-prefixed key, which screens such as TRReasonDataActivity read back and parse. A static flag
 * on TravelRequestDataActivity is then raised. On error nothing is written.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.TravelRequest.TravelRequestDataActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient
import org.json.JSONObject

class TRService : IntentService("TRService") {

    /**
     * IntentService calls this on its worker thread for each queued start; the intent's contents
     * are not read.
     */
    override fun onHandleIntent(intent: Intent?) {
        syncLoadDataWhenAddTravelRequest()
    }

    private fun syncLoadDataWhenAddTravelRequest(){
        val prefToken = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = prefToken?.getString("Token", null)

        // The Type header selects which load the endpoint performs. The request uses high priority
        // and the OkHttp client supplied by UnsafeOkHttpClient.
        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
                .addHeaders("Token", token)
                .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_LoadSupportingDataWhenCreate)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .setPriority(Priority.HIGH)
                .setOkHttpClient(UnsafeOkHttpClient.getOkHttpClient())
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        // Cache the supporting master data for the travel request forms
                        val jsonobjectEmployeeDetail = response.getJSONObject("EmployeeDetail")
                        // Each getJSONObject or getJSONArray call throws JSONException if its key
                        // is missing or holds the wrong type. All reads run before any write, so
                        // one bad key leaves every cached entry unchanged.
                        val jsonobjectTicketConfig = response.getJSONObject("TicketConfig")
                        val jsonarrayReasonMasterdata = response.getJSONArray("GetReasonMasterDataDocument")
                        val jsonarrayChargedCompany = response.getJSONArray("GetChargedCompanyMasterDataTraveler")
                        val jsonarrayAllCompanyMasterData = response.getJSONArray("GetAllCompanyMasterData")
                        val jsonarrayDestinationsMasterDataDestination = response.getJSONArray("GetDestinationsMasterDataDestination")
                        val jsonarrayTransTypeMasterDataDestination = response.getJSONArray("GetTransTypeMasterDataDestination")
                        val jsonarrayCurrencyMasterDataExpense = response.getJSONArray("GetCurrencyMasterDataExpense")
                        val jsonarrayDestFromAndToMasterDataPlaneTicket = response.getJSONArray("GetDestFromAndToMasterDataPlaneTicket")
                        val jsonarrayFlightMasterDataPlaneTicket = response.getJSONArray("GetFlightMasterDataPlaneTicket")
                        val jsonarrayTrainNumberMasterDataTrainTicket = response.getJSONArray("GetTrainNumberMasterDataTrainTicket")
                        val jsonarrayFromAndToMasterDataTrainTicket = response.getJSONArray("GetFromAndToMasterDataTrainTicket")
                        val jsonarrayBusNumberMasterDataBusTicket = response.getJSONArray("GetBusNumberMasterDataBusTicket")
                        val jsonarrayFromAndToMasterDataBusTicket = response.getJSONArray("GetFromAndToMasterDataBusTicket")
                        val jsonarrayDestFromAndToMasterDataTrainTicket = response.getJSONArray("GetDestFromAndToMasterDataTrainTicket")
                        val jsonarrayDestFromAndToMasterDataBusTicket = response.getJSONArray("GetDestFromAndToMasterDataBusTicket")
                        val jsonarrayLocationMasterDataAccomodation = response.getJSONArray("GetLocationMasterDataAccomodation")
                        val jsonarrayHotelMasterDataAccomodation = response.getJSONArray("GetHotelMasterDataAccomodation")
                        val jsonarrayRoomHotelMasterDataAccomodation = response.getJSONArray("GetRoomHotelMasterDataAccomodation")


                        // Most keys come from the response name with "Get" replaced by "TR". For
                        // example, GetReasonMasterDataDocument is stored as
                        // TRReasonMasterDataDocument, the key that TRReasonDataActivity.loadData
                        // parses.
                        val pref = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                        pref.edit().putString("TREmployeeDetail", jsonobjectEmployeeDetail.toString()).apply()
                        pref.edit().putString("TRTicketConfig", jsonobjectTicketConfig.toString()).apply()
                        pref.edit().putString("TRReasonMasterDataDocument", jsonarrayReasonMasterdata.toString()).apply()
                        pref.edit().putString("TRChargedCompanyMasterDataTraveler", jsonarrayChargedCompany.toString()).apply()
                        pref.edit().putString("TRAllCompanyMasterData", jsonarrayAllCompanyMasterData.toString()).apply()
                        pref.edit().putString("TRDestinationsMasterDataDestination", jsonarrayDestinationsMasterDataDestination.toString()).apply()
                        pref.edit().putString("TRTransTypeMasterDataDestination", jsonarrayTransTypeMasterDataDestination.toString()).apply()
                        pref.edit().putString("TRCurrencyMasterDataExpense", jsonarrayCurrencyMasterDataExpense.toString()).apply()
                        pref.edit().putString("TRDestFromAndToMasterDataPlaneTicket", jsonarrayDestFromAndToMasterDataPlaneTicket.toString()).apply()
                        pref.edit().putString("TRFlightMasterDataPlaneTicket", jsonarrayFlightMasterDataPlaneTicket.toString()).apply()
                        pref.edit().putString("TRTrainNumberMasterDataTrainTicket", jsonarrayTrainNumberMasterDataTrainTicket.toString()).apply()
                        pref.edit().putString("TRFromAndToMasterDataTrainTicket", jsonarrayFromAndToMasterDataTrainTicket.toString()).apply()
                        pref.edit().putString("TRBusNumberMasterDataBusTicket", jsonarrayBusNumberMasterDataBusTicket.toString()).apply()
                        pref.edit().putString("TRFromAndToMasterDataBusTicket", jsonarrayFromAndToMasterDataBusTicket.toString()).apply()
                        pref.edit().putString("TRDestFromAndToMasterDataTrainTicket", jsonarrayDestFromAndToMasterDataTrainTicket.toString()).apply()
                        pref.edit().putString("TRDestFromAndToMasterDataBusTicket", jsonarrayDestFromAndToMasterDataBusTicket.toString()).apply()
                        pref.edit().putString("TRLocationMasterDataAccomodation", jsonarrayLocationMasterDataAccomodation.toString()).apply()
                        pref.edit().putString("TRHotelMasterDataAccomodation", jsonarrayHotelMasterDataAccomodation.toString()).apply()
                        pref.edit().putString("TRRoomHotelMasterDataAccomodation", jsonarrayRoomHotelMasterDataAccomodation.toString()).apply()
                        // Not taken from the response: a fixed array of two objects, each with a
                        // Name field, rewritten on every successful sync.
                        pref.edit().putString("TRCategoriesMasterDataExpense", "[{\"Name\":\"KASBON\"},{\"Name\":\"LAIN-LAIN\"}]").apply()

                        // Raised only on the success path, after every write above has been
                        // issued.
                        TravelRequestDataActivity.callTRService = true
                    }
                    // On failure no key or flag changes, so readers keep whatever an earlier sync
                    // stored, or find nothing if none has succeeded.
                    override fun onError(anError: ANError?) {
                    }
                })
    }
}
