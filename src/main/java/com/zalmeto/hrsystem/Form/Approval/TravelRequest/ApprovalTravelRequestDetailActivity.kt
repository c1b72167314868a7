/*
 * Loads one travel request into the "TRGroup" shared preferences and shows it in eight tabbed
 * pages. onCreate first wipes the group and seeds each key with empty JSON. It then fills the keys
 * in one of two ways: from intent extras plus one detail request keyed by CODE, or entirely from
 * one request keyed by DOC_NUM. Only after a successful response does it write the arrays, set
 * static flags on six child fragment classes and rebind the ViewPager to a new TabPagerAdapter.
 * Either request's failure goes to errorMessage, which reads the shared httpCode and httpMessage
 * fields to decide whether the close button logs the user out.
 */
package com.zalmeto.hrsystem.Form.Approval.TravelRequest

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.tabs.TabLayout
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestAccomodationFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestBusFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestDestinationFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestDocumentFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestExpenseFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTicketFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTrainFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTravelerFragment
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.Function

import org.json.JSONArray
import org.json.JSONObject

/**
 * The many String fields hold the request's main data only on the mode() path. On the DOC_NUM path
 * they stay null, because that path stores the server's object directly.
 */
class ApprovalTravelRequestDetailActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before mode() runs. mode() reads every extra from it, so mode() must
     * not be called earlier.
     */
    lateinit var i : Intent

    // progress dialog
    var pDialog: ProgressDialog? = null
    /**
     * Written only by the onError handlers and read later by the CLOSE button in errorMessage, so
     * its value is the one from the most recent failed request.
     */
    var httpCode: String? = null
    /**
     * Holds the server's "ErrorMessage" text, or the error detail when the body has none. Together
     * with httpCode it selects the session-expired branch.
     */
    var httpMessage: String? = null

    // travel request main data
    var RN : String? = null
    /**
     * Sent as the doc_num query of getTravelRequestDetail. A missing extra leaves it null, which
     * toString turns into the text "null".
     */
    var CODE : String? = null
    var REQ_TYPE : String? = null
    var REQ_DATE : String? = null
    var EST_TRIP_ADV : String? = null
    var EST_TRIP_EXP  : String? = null
    var APV_STATUS  : String? = null
    var MDT_STATUS : String? = null
    var GRADE : String? = null
    var GRADE_NAME : String? = null
    var REQ_STATUS  : String? = null
    var REQ_DESC : String? = null
    var CMP_COMPANY : String? = null
    var PIB_CMP_COMPANY: String? = null
    var EMPLOYEE_ID  : String? = null
    var EMPLOYEE_NAME : String? = null
    var RSN_RSN_CODE : String? = null
    var RSN_RSN_CODE_NAME  : String? = null
    var ORU_ORC_ORG_ID  : String? = null
    var ORU_ORC_CMP_COMPANY : String? = null
    var ORU_UNIT : String? = null
    var ORU_UNIT_NAME : String? = null
    var HCL_HTLCLASS : String? = null
    var REQ_LEVEL : String? = null
    var REQ_LEVEL_NAME : String? = null
    var STATUS_DATE : String? = null
    var TRIP_ADV : String? = null
    var CUR_TRIP_ADV : String? = null
    var CUR_EST_TRIP_ADV : String? = null
    var CUR_EST_TRIP_EXP : String? = null
    var LOC_TRIP_ADV : String? = null
    var CUR_LOC_TRIP_ADV : String? = null
    var CREATE_BY : String? = null
    var CREATE_DATE: String? = null
    var MODIFY_DATE : String? = null
    var MODIFY_BY : String? = null
    var APR_DATE : String? = null
    var APR_BY : String? = null
    var AREA : String? = null
    var SUB_AREA : String? = null
    var SUB_AREA_NAME  : String? = null
    var CANCEL : String? = null
    var CANCEL_DATE : String? = null
    var CANCEL_BY : String? = null
    var HOMEBASE : String? = null
    var LOKER : String? = null
    var USER_SUB_AREA : String? = null
    var USER_SUB_AREA_NAME : String? = null
    var TRAVEL_DATE : String? = null


    /**
     * The order matters: clear the group, seed empty values, then start a load. That way no step
     * reads a key left over from an earlier request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_travel_request_detail)

        // clear shared preference
        val msp = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        // Removes every key written during a previous opening of this screen, including arrays
        // from another document.
        msp?.edit()?.clear()?.apply()

        // initialize shared preference with empty data
        val  sharedPref = this.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        // Seeds valid empty JSON, an object for the main data and arrays for the lists. Each key
        // then parses cleanly even if the request fails or has not answered yet. Each line is its
        // own apply, and apply updates the in-memory values at once.
        sharedPref.edit().putString("TravelRequestMain", "{}").apply()
        sharedPref.edit().putString("TravelRequestDestination", "[]").apply()
        sharedPref.edit().putString("TravelRequestExpense", "[]").apply()
        sharedPref.edit().putString("TravelRequestTicket", "[]").apply()
        sharedPref.edit().putString("TravelRequestTrain", "[]").apply()
        sharedPref.edit().putString("TravelRequestBus", "[]").apply()
        sharedPref.edit().putString("TravelRequestAccomodation", "[]").apply()


        // button close
        val btnClose = findViewById<ImageButton>(R.id.btnClose)
        // Only finishes this activity. A request still in flight may answer after it closes.
        btnClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                finish()
            }
        })

        i = intent

        // Picks the data source. If fromType is present and is not the literal text "null",
        // everything is fetched by DOC_NUM. An absent extra, or fromType = "null", uses the extras
        // through mode().
        if(i != null){
            if(i.getStringExtra("fromType") != null){
                if(i.getStringExtra("fromType").toString() != "null"){
                    // If DOC_NUM is missing, toString sends the text "null" as the document
                    // number.
                    getTravelRequestDetailFromApprovalAll(i.getStringExtra("DOC_NUM").toString())
                }else{
                    mode()
                }
            }else{
                mode()
            }
        }


    }

    /**
     * Copies the extras into fields, packs them into one JSON object stored as TravelRequestMain,
     * and only then asks the server for the detail arrays. The main data is therefore stored even
     * if that request fails.
     */
    fun mode(){
        // get intent data
        RN = i.getStringExtra("RN")
        CODE = i.getStringExtra("CODE")
        REQ_TYPE = i.getStringExtra("REQ_TYPE")
        REQ_DATE = i.getStringExtra("REQ_DATE")
        EST_TRIP_ADV  = i.getStringExtra("EST_TRIP_ADV")
        EST_TRIP_EXP   = i.getStringExtra("EST_TRIP_EXP")
        APV_STATUS  = i.getStringExtra("APV_STATUS")
        MDT_STATUS  = i.getStringExtra("MDT_STATUS")
        GRADE = i.getStringExtra("GRADE")
        GRADE_NAME = i.getStringExtra("GRADE_NAME")
        REQ_STATUS  = i.getStringExtra("REQ_STATUS")
        REQ_DESC  = i.getStringExtra("REQ_DESC")
        CMP_COMPANY = i.getStringExtra("CMP_COMPANY")
        PIB_CMP_COMPANY = i.getStringExtra("PIB_CMP_COMPANY")
        EMPLOYEE_ID  = i.getStringExtra("EMPLOYEE_ID")
        EMPLOYEE_NAME  = i.getStringExtra("EMPLOYEE_NAME")
        RSN_RSN_CODE  = i.getStringExtra("RSN_RSN_CODE")
        RSN_RSN_CODE_NAME  = i.getStringExtra("RSN_RSN_CODE_NAME")
        ORU_ORC_ORG_ID  = i.getStringExtra("ORU_ORC_ORG_ID")
        ORU_ORC_CMP_COMPANY = i.getStringExtra("ORU_ORC_CMP_COMPANY")
        ORU_UNIT  = i.getStringExtra("ORU_UNIT")
        ORU_UNIT_NAME  = i.getStringExtra("ORU_UNIT_NAME")
        HCL_HTLCLASS  = i.getStringExtra("HCL_HTLCLASS")
        REQ_LEVEL  = i.getStringExtra("REQ_LEVEL")
        REQ_LEVEL_NAME  = i.getStringExtra("REQ_LEVEL_NAME")
        STATUS_DATE  = i.getStringExtra("STATUS_DATE")
        TRIP_ADV  = i.getStringExtra("TRIP_ADV")
        CUR_TRIP_ADV  = i.getStringExtra("CUR_TRIP_ADV")
        CUR_EST_TRIP_ADV  = i.getStringExtra("CUR_EST_TRIP_ADV")
        CUR_EST_TRIP_EXP  = i.getStringExtra("CUR_EST_TRIP_EXP")
        LOC_TRIP_ADV  = i.getStringExtra("LOC_TRIP_ADV")
        CUR_LOC_TRIP_ADV  = i.getStringExtra("CUR_LOC_TRIP_ADV")
        CREATE_BY  = i.getStringExtra("CREATE_BY")
        CREATE_DATE = i.getStringExtra("CREATE_DATE")
        MODIFY_DATE  = i.getStringExtra("MODIFY_DATE")
        MODIFY_BY  = i.getStringExtra("MODIFY_BY")
        APR_DATE  = i.getStringExtra("APR_DATE")
        APR_BY  = i.getStringExtra("APR_BY")
        AREA  = i.getStringExtra("AREA")
        SUB_AREA  = i.getStringExtra("SUB_AREA")
        SUB_AREA_NAME  = i.getStringExtra("SUB_AREA_NAME")
        CANCEL  = i.getStringExtra("CANCEL")
        CANCEL_DATE  = i.getStringExtra("CANCEL_DATE")
        CANCEL_BY  = i.getStringExtra("CANCEL_BY")
        HOMEBASE  = i.getStringExtra("HOMEBASE")
        LOKER  = i.getStringExtra("LOKER")
        USER_SUB_AREA  = i.getStringExtra("USER_SUB_AREA")
        USER_SUB_AREA_NAME  = i.getStringExtra("USER_SUB_AREA_NAME")
        TRAVEL_DATE = i.getStringExtra("TRAVEL_DATE")

        // Android's JSONObject.put with a null value removes the key rather than storing null. Any
        // missing extra is simply absent from the stored object. For example, no "LOKER" extra
        // means no "LOKER" key.
        var TravelRequestMain: JSONObject = JSONObject()
        // insert json object to travel request main
        TravelRequestMain
            .put("RN", RN)
            .put("CODE", CODE)
            .put("REQ_TYPE", REQ_TYPE)
            .put("REQ_DATE", REQ_DATE)
            .put("EST_TRIP_ADV", EST_TRIP_ADV)
            .put("EST_TRIP_EXP", EST_TRIP_EXP)
            .put("APV_STATUS", APV_STATUS)
            .put("MDT_STATUS", MDT_STATUS)
            .put("GRADE", GRADE)
            .put("GRADE_NAME", GRADE_NAME)
            .put("REQ_STATUS", REQ_STATUS)
            .put("REQ_DESC", REQ_DESC)
            .put("CMP_COMPANY", CMP_COMPANY)
            .put("PIB_CMP_COMPANY", PIB_CMP_COMPANY)
            .put("EMPLOYEE_ID", EMPLOYEE_ID)
            .put("EMPLOYEE_NAME", EMPLOYEE_NAME)
            .put("RSN_RSN_CODE", RSN_RSN_CODE)
            .put("RSN_RSN_CODE_NAME", RSN_RSN_CODE_NAME)
            .put("ORU_ORC_ORG_ID", ORU_ORC_ORG_ID)
            .put("ORU_ORC_CMP_COMPANY", ORU_ORC_CMP_COMPANY)
            .put("ORU_UNIT", ORU_UNIT)
            .put("ORU_UNIT_NAME", ORU_UNIT_NAME)
            .put("HCL_HTLCLASS", HCL_HTLCLASS)
            .put("REQ_LEVEL", REQ_LEVEL)
            .put("REQ_LEVEL_NAME", REQ_LEVEL_NAME)
            .put("STATUS_DATE", STATUS_DATE)
            .put("TRIP_ADV", TRIP_ADV)
            .put("CUR_TRIP_ADV", CUR_TRIP_ADV)
            .put("CUR_EST_TRIP_ADV", CUR_EST_TRIP_ADV)
            .put("CUR_EST_TRIP_EXP", CUR_EST_TRIP_EXP)
            .put("LOC_TRIP_ADV", LOC_TRIP_ADV)
            .put("CUR_LOC_TRIP_ADV", CUR_LOC_TRIP_ADV)
            .put("CREATE_BY", CREATE_BY)
            .put("CREATE_DATE", CREATE_DATE)
            .put("MODIFY_DATE", MODIFY_DATE)
            .put("MODIFY_BY", MODIFY_BY)
            .put("APR_DATE", APR_DATE)
            .put("APR_BY", APR_BY)
            .put("AREA", AREA)
            .put("SUB_AREA", SUB_AREA)
            .put("SUB_AREA_NAME", SUB_AREA_NAME)
            .put("CANCEL", CANCEL)
            .put("CANCEL_DATE", CANCEL_DATE)
            .put("CANCEL_BY", CANCEL_BY)
            .put("HOMEBASE", HOMEBASE)
            .put("LOKER", LOKER)
            .put("USER_SUB_AREA", USER_SUB_AREA)
            .put("USER_SUB_AREA_NAME", USER_SUB_AREA_NAME)
            .put("TRAVEL_DATE", TRAVEL_DATE)

        // Overwrites the "{}" seed written in onCreate with the object built from the extras.
        val sharedPref = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        sharedPref.edit().putString("TravelRequestMain", TravelRequestMain.toString()).apply()


        // request get travel request detail group
        getTravelRequestDetail(CODE.toString())
    }



    // detail group
    private fun getTravelRequestDetail(docNum: String){

        // Shown before the request and dismissed as the first step of both onResponse and onError,
        // so it never outlives the call.
        val loading: Dialog = ProgressDialog.progressDialog(this)
        loading.show()

        // token
        val sp = getSharedPreferences("Users", Context.MODE_PRIVATE)
        // Null when no login token is stored. It is still sent as the Token header.
        val token = sp?.getString("Token", null)


        // GET to the travel request endpoint. The "Type" header picks the operation; here it
        // selects the detail lists for one document.
        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addQueryParameter("doc_num", docNum) // document number in query
            .addHeaders("Token", token) // put in header access
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTravelRequestDetail) // put in header access
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME) // put in header access
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // The loading dialog is dismissed before any parsing. Then each of the six keys
                // must be present as an array, or getJSONArray throws before any preference is
                // written.
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    val TravelRequestDestination: JSONArray = response.getJSONArray("TravelRequestDestination")
                    val TravelRequestExpense: JSONArray = response.getJSONArray("TravelRequestExpense")
                    // The server's "TravelRequestPlaneTicket", "TravelRequestTrainTicket" and
                    // "TravelRequestBusTicket" arrays are stored under the shorter keys
                    // TravelRequestTicket, TravelRequestTrain and TravelRequestBus.
                    val TravelRequestTicket: JSONArray = response.getJSONArray("TravelRequestPlaneTicket")
                    val TravelRequestTrain: JSONArray = response.getJSONArray("TravelRequestTrainTicket")
                    val TravelRequestBus: JSONArray = response.getJSONArray("TravelRequestBusTicket")
                    val TravelRequestAccomodation: JSONArray = response.getJSONArray("TravelRequestAccomodation")

                    // shared preference for travel request destination
                    val  sharedPref = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                    // Each array replaces its "[]" seed. "TravelRequestMain" is left as mode()
                    // stored it.
                    sharedPref.edit().putString("TravelRequestDestination", TravelRequestDestination.toString()).apply()

                    // shared preference for travel request expense
                    sharedPref.edit().putString("TravelRequestExpense", TravelRequestExpense.toString()).apply()

                    // shared preference for travel request ticket
                    sharedPref.edit().putString("TravelRequestTicket", TravelRequestTicket.toString()).apply()

                    // shared preference for travel request train
                    sharedPref.edit().putString("TravelRequestTrain", TravelRequestTrain.toString()).apply()

                    // shared preference for travel request bus
                    sharedPref.edit().putString("TravelRequestBus", TravelRequestBus.toString()).apply()

                    // shared preference for travel request accomodation
                    sharedPref.edit().putString("TravelRequestAccomodation", TravelRequestAccomodation.toString()).apply()


                    // These static flags on the fragment classes are set only after all six arrays
                    // are written.
                    TravelRequestDestinationFragment.resultAddUpdateDeleteDestination = true
                    TravelRequestExpenseFragment.resultAddUpdateDeleteExpense = true
                    TravelRequestTicketFragment.resultAddUpdateDeleteTicket = true
                    TravelRequestTrainFragment.resultAddUpdateDeleteTrain = true
                    TravelRequestBusFragment.resultAddUpdateDeleteBus = true
                    TravelRequestAccomodationFragment.resultAddUpdateDeleteAccomodation = true

                    // class tab layout
                    val tabLayout: TabLayout = findViewById(R.id.tabs_main)

                    // class view pager
                    val viewPager: ViewPager = findViewById(R.id.viewpager_main)
                    // First un-bind the view pager from adapter, then reset adapter.
                    // So adapter getPageTitle will be called again when re-binding view with the adapter.
                    viewPager.adapter = null
                    //a view pager adapter to connect viewpager and fragment
                    viewPager.adapter = TabPagerAdapter(supportFragmentManager)
                    // There are eight pages, so a limit of 7 keeps every page alive once created.
                    viewPager.setOffscreenPageLimit(7)

                    // Rebuilds the tabs from the new adapter. Each tab's text comes from
                    // TabPagerAdapter.getPageTitle.
                    tabLayout.setupWithViewPager(viewPager)

                }
                // Shared failure path. The body is parsed by errorJson and the code and message
                // are saved in fields so the CLOSE button can read them later.
                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    // The error body is read as a JSON object containing "ErrorMessage". If it is
                    // not, the error detail is shown instead.
                    val jObjError = Function().errorJson(anError)
                    // The code is stored as text. For example, 401 becomes "401", and a null
                    // anError gives "null".
                    httpCode = anError?.errorCode.toString()
                    httpMessage = jObjError.optString("ErrorMessage", anError?.errorDetail.toString())

                    // Both must match: code 401 with message "Unauthorized" shows the
                    // session-expired text. A 401 with any other message is shown word for word
                    // and does not log out.
                    if(httpMessage == "Unauthorized" && httpCode == "401"){
                        errorMessage("Your session has expired.")
                    }else{
                        errorMessage(httpMessage.toString())
                    }

                }
            })
    }

    // detail group
    private fun getTravelRequestDetailFromApprovalAll(docNum: String){

        // Same loading dialog lifecycle as getTravelRequestDetail: shown now, dismissed first in
        // either callback.
        val loading: Dialog = ProgressDialog.progressDialog(this)
        loading.show()

        // token
        val sp = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = sp?.getString("Token", null)


        // Same endpoint as getTravelRequestDetail. The Type header asks for the full document,
        // main data included, by number.
        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addQueryParameter("doc_num", docNum) // document number in query
            .addHeaders("Token", token) // put in header access
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTravelRequestAllDetailByDocNum) // put in header access
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME) // put in header access
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // getJSONArray on "TravelRequestMain" throws if the key is missing. A present but
                // empty array takes the "Data Not Found" return below.
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    // Only the first element of the "TravelRequestMain" array is stored. An empty
                    // array (no such document) shows an error and builds no tabs.
                    val TravelRequestMain: JSONObject = response.getJSONArray("TravelRequestMain").optJSONObject(0)
                        ?: return errorMessage("Data Not Found")
                    // These lines read the same six arrays with the same key mapping as
                    // getTravelRequestDetail, and any missing one throws before anything is
                    // stored.
                    val TravelRequestDestination: JSONArray = response.getJSONArray("TravelRequestDestination")
                    val TravelRequestExpense: JSONArray = response.getJSONArray("TravelRequestExpense")
                    val TravelRequestTicket: JSONArray = response.getJSONArray("TravelRequestPlaneTicket")
                    val TravelRequestTrain: JSONArray = response.getJSONArray("TravelRequestTrainTicket")
                    val TravelRequestBus: JSONArray = response.getJSONArray("TravelRequestBusTicket")
                    val TravelRequestAccomodation: JSONArray = response.getJSONArray("TravelRequestAccomodation")

                    // shared preference for travel request main
                    val  sharedPref = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                    // Replaces the "{}" seed with the server's first main record. Extras beyond
                    // fromType and DOC_NUM are not used on this path.
                    sharedPref.edit().putString("TravelRequestMain", TravelRequestMain.toString()).apply()

                    // shared preference for travel request destination
                    sharedPref.edit().putString("TravelRequestDestination", TravelRequestDestination.toString()).apply()

                    // shared preference for travel request expense
                    sharedPref.edit().putString("TravelRequestExpense", TravelRequestExpense.toString()).apply()

                    // shared preference for travel request ticket
                    sharedPref.edit().putString("TravelRequestTicket", TravelRequestTicket.toString()).apply()

                    // shared preference for travel request train
                    sharedPref.edit().putString("TravelRequestTrain", TravelRequestTrain.toString()).apply()

                    // shared preference for travel request bus
                    sharedPref.edit().putString("TravelRequestBus", TravelRequestBus.toString()).apply()

                    // shared preference for travel request accomodation
                    sharedPref.edit().putString("TravelRequestAccomodation", TravelRequestAccomodation.toString()).apply()

                    // Set only after all main and list data are stored, in the same order as the
                    // other path.
                    TravelRequestDestinationFragment.resultAddUpdateDeleteDestination = true
                    TravelRequestExpenseFragment.resultAddUpdateDeleteExpense = true
                    TravelRequestTicketFragment.resultAddUpdateDeleteTicket = true
                    TravelRequestTrainFragment.resultAddUpdateDeleteTrain = true
                    TravelRequestBusFragment.resultAddUpdateDeleteBus = true
                    TravelRequestAccomodationFragment.resultAddUpdateDeleteAccomodation = true

                    // class tab layout
                    val tabLayout: TabLayout = findViewById(R.id.tabs_main)

                    // class view pager
                    val viewPager: ViewPager = findViewById(R.id.viewpager_main)
                    // First un-bind the view pager from adapter, then reset adapter.
                    // So adapter getPageTitle will be called again when re-binding view with the adapter.
                    viewPager.adapter = null
                    //a view pager adapter to connect viewpager and fragment
                    viewPager.adapter = TabPagerAdapter(supportFragmentManager)
                    // Same page limit as getTravelRequestDetail.
                    viewPager.setOffscreenPageLimit(7)

                    // Same rebinding as in getTravelRequestDetail, so both load paths end with
                    // identical tabs.
                    tabLayout.setupWithViewPager(viewPager)

                }
                // Same handling as the other onError. A "Data Not Found" shown from onResponse
                // does not pass through here and leaves httpCode and httpMessage unchanged.
                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    // Same handling as the other onError: a body that is not a JSON object with
                    // "ErrorMessage" shows the error detail instead.
                    val jObjError = Function().errorJson(anError)
                    // As in the other handler, the values overwrite whatever an earlier failure
                    // left.
                    httpCode = anError?.errorCode.toString()
                    httpMessage = jObjError.optString("ErrorMessage", anError?.errorDetail.toString())

                    if(httpMessage == "Unauthorized" && httpCode == "401"){
                        errorMessage("Your session has expired.")
                    }else{
                        errorMessage(httpMessage.toString())
                    }

                }
            })
    }

    /**
     * Shows one modal error dialog with a single CLOSE button. The logout decision is made when
     * the button is clicked, from httpCode and httpMessage as they are at that moment, not from
     * the message text passed in.
     */
    fun errorMessage(message: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Error")
        dialogBuilder.setIcon(R.drawable.ic_error)
        dialogBuilder.setMessage(message)
        dialogBuilder.setPositiveButton("CLOSE", DialogInterface.OnClickListener { di, i ->
            if(httpMessage == "Unauthorized" && httpCode == "401"){
                di.dismiss()

                // Clears the whole "Users" group, including the Token read before each request.
                getSharedPreferences("Users", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()

                val intent = Intent(this, SplashscreenActivity::class.java)
                // CLEAR_TASK with NEW_TASK empties the back stack, so the splash screen becomes
                // the only activity and Back cannot return here.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent) // restart from splash screen
                finish()
            }else{
                di.dismiss()
            }
        })

        val alert = dialogBuilder.create()
        // Taps outside do not close the dialog. The Back key can still cancel it, and then the
        // click handler above does not run.
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Maps the eight pages to fragments. The fragment instances are created once per adapter, and
     * both load paths make a new adapter each time.
     */
    class TabPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {
        // pages list
        private val pages = listOf(TravelRequestDocumentFragment(), TravelRequestTravelerFragment(), TravelRequestDestinationFragment(), TravelRequestExpenseFragment(), TravelRequestTicketFragment(), TravelRequestTrainFragment(), TravelRequestBusFragment(), TravelRequestAccomodationFragment())

        /**
         * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
         * position yet. Otherwise it reattaches the existing one.
         */
        override fun getItem(position: Int): Fragment {
            // return fragment from list
            return pages[position]
        }

        /**
         * Returns 8, which keeps positions within 0 to 7, all of which have titles.
         */
        override fun getCount(): Int {
            // size of pages
            return pages.size
        }

        /**
         * The titles follow the pages list by index. For example, position 5 returns "Train
         * Ticket", matching TravelRequestTrainFragment at pages[5]. Since getCount is 8, the else
         * branch is not reached by the pager.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            // return page title
            return when(position){
                0 -> "Document"
                1 -> "Traveler"
                2 -> "Destination"
                3 -> "Expense"
                4 -> "Plane Ticket"
                5 -> "Train Ticket"
                6 -> "Bus Ticket"
                7 -> "Accomodation"
                else -> "Tidak Ada"
            }
        }

    }


}
