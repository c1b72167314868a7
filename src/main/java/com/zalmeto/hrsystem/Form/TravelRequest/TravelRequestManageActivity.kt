/*
 * Runs the screen that creates or edits one travel request, picking the mode from a fromMode value
 * read from the sessionFromModeTravelRequest preferences. Working data is kept as JSON text in the
 * TRGroup preference file: a main object plus destination, expense, plane, train, bus and
 * accommodation arrays. mode() seeds that data and, when editing, fills it from a detail request.
 * The save action runs create() or update(), which validate, rebuild a body from the stored rows,
 * confirm, then POST or PUT it and close on success. Failed requests end in errorMessage(), whose
 * CLOSE button logs out after a 401 Unauthorized.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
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
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog
import okhttp3.OkHttpClient

import kotlinx.android.synthetic.main.activity_travel_request_manage.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Owns the TRGroup store for the request on screen: onCreate empties it, mode() writes empty
 * defaults, getTravelRequestDetail() replaces the arrays in edit mode, create() and update() read
 * them back on save, and onBackPressed() counts their rows. The fields below hold intent values,
 * the chosen mode and the outcome of the last failed request.
 */
class TravelRequestManageActivity : AppCompatActivity() {

    /*Create and Update Source*/
    //Main
    var RN: String? = null
    /**
     * Like the other fields in this block, CODE is set from the intent only when fromMode is
     * "cvListTravelRequestData", so it stays null when creating; it is also the path suffix of the
     * update PUT and the doc_num of the detail query.
     */
    var CODE: String? = null
    /**
     * These values are copied one to one into the TravelRequestMain object by mode(); a null one
     * is dropped there, because JSONObject.put with a null value removes the key.
     */
    var REQ_TYPE: String? = null
    var REQ_DATE: String? = null
    var EST_TRIP_ADV: String? = null
    var EST_TRIP_EXP: String? = null
    /**
     * An APV_STATUS of "R" makes mode() set menuItem to "HIDE_MENU", which hides every item of the
     * save menu.
     */
    var APV_STATUS: String? = null
    var MDT_STATUS: String? = null
    var GRADE: String? = null
    var GRADE_NAME: String? = null
    var REQ_STATUS: String? = null
    var REQ_DESC: String? = null
    var CMP_COMPANY: String? = null
    var PIB_CMP_COMPANY: String? = null
    var EMPLOYEE_ID: String? = null
    var EMPLOYEE_NAME: String? = null
    var RSN_RSN_CODE: String? = null
    var RSN_RSN_CODE_NAME: String? = null
    var ORU_ORC_ORG_ID: String? = null
    var ORU_ORC_CMP_COMPANY: String? = null
    var ORU_UNIT: String? = null
    var ORU_UNIT_NAME: String? = null
    var HCL_HTLCLASS: String? = null
    var REQ_LEVEL: String? = null
    var REQ_LEVEL_NAME: String? = null
    var STATUS_DATE: String? = null
    var TRIP_ADV: String? = null
    var CUR_TRIP_ADV: String? = null
    var CUR_EST_TRIP_ADV: String? = null
    var CUR_EST_TRIP_EXP: String? = null
    var LOC_TRIP_ADV: String? = null
    var CUR_LOC_TRIP_ADV: String? = null
    var CREATE_BY: String? = null
    var CREATE_DATE: String? = null
    var MODIFY_DATE: String? = null
    var MODIFY_BY: String? = null
    var APR_DATE: String? = null
    var APR_BY: String? = null
    var AREA: String? = null
    var SUB_AREA: String? = null
    var SUB_AREA_NAME: String? = null
    var CANCEL: String? = null
    var CANCEL_DATE: String? = null
    var CANCEL_BY: String? = null
    var HOMEBASE: String? = null
    var LOKER: String? = null
    var USER_SUB_AREA: String? = null
    var USER_SUB_AREA_NAME: String? = null
    var TRAVEL_DATE: String? = null

    /**
     * Set in onCreate before mode() runs; mode() reads the edit-mode extras from it, so it must
     * not be touched earlier.
     */
    lateinit var i: Intent

    var pDialog: ProgressDialog? = null

    /**
     * "btnAddTravelRequestData" or "cvListTravelRequestData" selects a branch in mode() and the
     * save action in onOptionsItemSelected; any other value, or null, leaves the pager without an
     * adapter and makes save do nothing.
     */
    var fromMode: String? = null
    /**
     * Read from the same preferences as fromMode; "A" or "R" lets back leave without a
     * confirmation dialog.
     */
    var statusMode: String? = null
    /**
     * Empty unless mode() marks it "HIDE_MENU"; onCreateOptionsMenu reads it when building the
     * menu.
     */
    var menuItem: String = ""

    // Error
    var httpCode: String? = null
    /**
     * httpCode and httpMessage hold the result of the most recent failed request, and
     * errorMessage() compares them when CLOSE is pressed. They are not reset after a success or
     * before a local validation message, so the last stored pair decides what CLOSE does.
     */
    var httpMessage: String? = null

    /**
     * Order matters here: preference files are cleared first, then fromMode and statusMode are
     * read, then mode() seeds TRGroup and sets up the pager, all before the action bar is
     * configured.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travel_request_manage)

        // TRGroup and the Select* files are emptied every time this screen is created, so nothing
        // left from an earlier visit is read again; TRGroup is refilled by mode() a few steps
        // later.
        getSharedPreferences("TRGroup", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
        getSharedPreferences("SelectTRAirport", Context.MODE_PRIVATE)?.edit()?.clear()
            ?.apply()
        getSharedPreferences("SelectTRCategories", Context.MODE_PRIVATE)?.edit()?.clear()
            ?.apply()
        getSharedPreferences("SelectTRCompanyOnTRTraveler", Context.MODE_PRIVATE)?.edit()
            ?.clear()?.apply()
        getSharedPreferences("SelectTRCompanyOnTRPlaneTicket", Context.MODE_PRIVATE)?.edit()
            ?.clear()?.apply()
        getSharedPreferences("SelectTRCompanyOnTRTrainTicket", Context.MODE_PRIVATE)?.edit()
            ?.clear()?.apply()
        getSharedPreferences("SelectTRCompanyOnTRBusTicket", Context.MODE_PRIVATE)?.edit()
            ?.clear()?.apply()
        getSharedPreferences("SelectTRCurrency", Context.MODE_PRIVATE)?.edit()?.clear()
            ?.apply()
        getSharedPreferences("SelectTRDestination", Context.MODE_PRIVATE)?.edit()?.clear()
            ?.apply()
        getSharedPreferences("SelectTRFlight", Context.MODE_PRIVATE)?.edit()?.clear()
            ?.apply()
        getSharedPreferences("SelectTRLocation", Context.MODE_PRIVATE)?.edit()?.clear()
            ?.apply()
        getSharedPreferences("SelectTRReason", Context.MODE_PRIVATE)?.edit()?.clear()
            ?.apply()
        getSharedPreferences("SelectTRStation", Context.MODE_PRIVATE)?.edit()?.clear()
            ?.apply()
        getSharedPreferences("SelectTRBusStation", Context.MODE_PRIVATE)?.edit()?.clear()
            ?.apply()
        getSharedPreferences("SelectTRTransType", Context.MODE_PRIVATE)?.edit()?.clear()
            ?.apply()

        // Kept in the lateinit field so mode() can read the extras.
        i = intent

        // Both keys may be absent; fromMode and statusMode are then null, which mode(),
        // onOptionsItemSelected and onBackPressed() treat as an unmatched case.
        val sessionFromManageMode =
            getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
        fromMode = sessionFromManageMode?.getString("fromMode", null)
        statusMode = sessionFromManageMode?.getString("status", null)

        // Must run after fromMode is read, since it branches on it, and after TRGroup is cleared,
        // since it writes the fresh defaults.
        mode()

        // The up arrow enabled here is routed to onSupportNavigateUp, which goes through the same
        // back check.
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.title = "Travel Request Manage"
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Sends up navigation through onBackPressed so unsaved rows get the same confirmation as the
     * back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Inflates the save menu and, when menuItem is "HIDE_MENU", hides every item it contains.
     * menuItem is only changed in mode(), so its value at the time the menu is built decides
     * visibility.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        if (menuItem == "HIDE_MENU") {
            // The !! throws if menu is null; the loop walks every index from 0 to size - 1 and
            // marks each item invisible instead of removing it.
            val size: Int = menu!!.size()
            for (i in 0 until size) {
                val item = menu.getItem(i)
                item.isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the save item is handled, and its action depends on fromMode: "btnAddTravelRequestData"
     * calls create() and "cvListTravelRequestData" calls update(). Other items and other modes
     * fall through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.save -> {
                    when (fromMode) {
                        "btnAddTravelRequestData" -> {
                            create()
                        }
                        "cvListTravelRequestData" -> {
                            update()
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Counts the rows in all six TRGroup arrays and, when there is at least one and statusMode is
     * neither "A" nor "R", asks before leaving. Rows with IS_CHANGED "3" are counted too, since
     * only raw array lengths are summed.
     */
    override fun onBackPressed() {
        val sessionData = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val destinationData = sessionData?.getString("TravelRequestDestination", null)
        val expenseData = sessionData?.getString("TravelRequestExpense", null)
        val ticketData = sessionData?.getString("TravelRequestTicket", null)
        val trainData = sessionData?.getString("TravelRequestTrain", null)
        val busData = sessionData?.getString("TravelRequestBus", null)
        val accomodationData = sessionData?.getString("TravelRequestAccomodation", null)

        // Each of the six keys must hold JSON array text when back is pressed; mode() writes "[]"
        // for all of them in both known modes, and getTravelRequestDetail() replaces them with
        // arrays.
        val destinationSource = JSONArray(destinationData)
        val expenseSource = JSONArray(expenseData)
        val ticketSource = JSONArray(ticketData)
        val trainSource = JSONArray(trainData)
        val busSource = JSONArray(busData)
        val accomodationSource = JSONArray(accomodationData)

        val destination = destinationSource.length()
        val expense = expenseSource.length()
        val ticket = ticketSource.length()
        val train = trainSource.length()
        val bus = busSource.length()
        val accomodation = accomodationSource.length()

        // Example: two destinations, one expense and no other rows give 2 + 1 + 0 + 0 + 0 + 0 = 3,
        // so the confirmation path is taken; six empty arrays give 0 and back proceeds at once.
        val countDataLength = (destination + expense + ticket + train + bus + accomodation)
        if (countDataLength > 0) {
            // With statusMode "A" or "R" the screen is left without asking, even when rows exist.
            when (statusMode) {
                "A" -> {
                    super.onBackPressed()
                }
                "R" -> {
                    super.onBackPressed()
                }
                else -> {
                    // The dialog is only shown here; leaving happens in the YES handler, while NO
                    // just closes the dialog and keeps the screen.
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setTitle("Confirm")
                    builder.setMessage(R.string.confirmOnBackPressed)
                    builder.setPositiveButton("YES",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            // Calls the base class directly rather than this override, so the row
                            // count and the dialog are not run again.
                            super.onBackPressed()
                        })
                    builder.setNegativeButton("NO",
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                        })
                    val alert: AlertDialog? = builder.create()
                    alert?.show()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Validates and sends a new request. The checks run in order: reason and description present,
     * at least one kept destination, then every plane, train or bus destination has at least one
     * kept row of the matching ticket kind. Each failure moves the pager to the page that needs
     * input and stops; on success the collected body goes to a confirmation dialog and, on YES, to
     * createInsertToAPI().
     */
    fun create() {
        // Starts on the Document page so that a reason or description message is shown with those
        // fields in view.
        viewpager_main.currentItem = 0

        var main = JSONObject()
        val destination = JSONArray()
        val expense = JSONArray()
        val ticket = JSONArray()
        val train = JSONArray()
        val bus = JSONArray()
        val accomodation = JSONArray()

        val sessionData = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)

        // isNullOrBlank also covers empty text, so a reason made only of spaces is rejected as
        // well.
        if (etReason.text.isNullOrEmpty() || etReason.text.isNullOrBlank()) {
            viewpager_main.currentItem = 0
            Toast.makeText(applicationContext, "Please choice the reason on document!", Toast.LENGTH_SHORT).show()
        } else {
            if (etDescription.text.isNullOrEmpty() || etDescription.text.isNullOrBlank()) {
                viewpager_main.currentItem = 0
                Toast.makeText(applicationContext, "Please input the description on document!", Toast.LENGTH_SHORT).show()
            } else {
                // main stays an empty object when TravelRequestMain is missing; otherwise it
                // becomes the stored object with the typed description merged in.
                val mainDataSource =
                    sessionData?.getString("TravelRequestMain", null)

                if (mainDataSource != null) {
                    // The stored main object is sent whole, with every key it holds, unlike
                    // update(), which sends only six of its fields.
                    val mainData = JSONObject(mainDataSource.toString())
                    val description: String? =
                        if (etDescription?.text.isNullOrEmpty()) null else etDescription?.text.toString()
                    mainData.put("REQ_DESC", description)
                    // The description is written back into the store before main is built, so the
                    // stored object and the sent one agree.
                    sessionData.edit().putString("TravelRequestMain", mainData.toString())
                        .apply()
                    val mainDataSourceNew =
                        sessionData.getString("TravelRequestMain", null)
                    // apply() updates the in-memory preferences at once, so this read already
                    // returns the object with the new REQ_DESC.
                    main = JSONObject(mainDataSourceNew)
                }

                // A missing key is read as an empty array, so JSONArray never receives null text
                // here.
                val destinationSourceNow =
                    sessionData?.getString("TravelRequestDestination", null) ?: "[]"
                val destinationSourceNew = JSONArray(destinationSourceNow)
                // JSONArray.isNull(0) is true both for an empty array and for one whose first item
                // is JSON null, so either case stops with the destination message.
                if (destinationSourceNew.isNull(0)) {
                    viewpager_main.currentItem = 2
                    errorMessage("There is no destination data!")
                } else {
                    val destinationLength: Int = destinationSourceNew.length()
                    // optJSONObject returns null for an item that is not an object; assigning that
                    // to the non-null JSONObject type throws, so every stored row must be an
                    // object.
                    for (i in 0 until destinationLength) {
                        val destinationObjectSource: JSONObject =
                            destinationSourceNew.optJSONObject(i)
                        val objects = JSONObject()

                        // Rows whose IS_CHANGED is "3" are left out of the new request entirely;
                        // rows without the key or with any other value are sent.
                        if (!destinationObjectSource.isNull("IS_CHANGED")) {
                            if (destinationObjectSource.getString("IS_CHANGED")
                                    .toString() == "3"
                            ) {
                                continue
                            }
                        }

                        // SEQ is numbered from the rows actually kept, not from stored positions.
                        // Example: stored rows A, B with IS_CHANGED "3", and C give A the SEQ "1"
                        // and C the SEQ "2", with no gap. getString throws on a missing key, so
                        // each listed field must exist in every kept row. START_DATE and END_DATE
                        // pass through Function().changeFormatDateTime with the argument "6".
                        objects.put("SEQ", "${destination.length() + 1}")
                            .put(
                                "DES_DEST",
                                destinationObjectSource.getString("DES_DEST").toString()
                            )
                            .put(
                                "START_DATE",
                                Function().changeFormatDateTime(
                                    destinationObjectSource.getString("START_DATE")
                                        .toString(), "6"
                                )
                            )
                            .put(
                                "END_DATE",
                                Function().changeFormatDateTime(
                                    destinationObjectSource.getString("END_DATE")
                                        .toString(), "6"
                                )
                            )
                            .put(
                                "DURATION",
                                destinationObjectSource.getString("DURATION").toString()
                            )
                            .put(
                                "TRT_TRANSTYPE",
                                destinationObjectSource.getString("TRT_TRANSTYPE")
                                    .toString()
                            )
                            .put(
                                "TRIP_ADV",
                                destinationObjectSource.getString("TRIP_ADV").toString()
                            )
                            .put(
                                "CUR_TRIP_ADV",
                                destinationObjectSource.getString("CUR_TRIP_ADV").toString()
                            )
                            .put(
                                "MEAL",
                                destinationObjectSource.getString("MEAL").toString()
                            )
                            .put(
                                "CUR_MEAL",
                                destinationObjectSource.getString("CUR_MEAL").toString()
                            )
                            .put(
                                "LOC_TRIP_ADV",
                                destinationObjectSource.getString("LOC_TRIP_ADV").toString()
                            )
                            .put(
                                "LOC_MEAL",
                                destinationObjectSource.getString("LOC_MEAL").toString()
                            )
                        destination.put(objects)
                    }

                    // A second check after filtering: if every stored destination had IS_CHANGED
                    // "3", nothing was kept and the save stops with the double-exclamation message
                    // on the Destination page.
                    if (destination.isNull(0)) {
                        viewpager_main.currentItem = 2
                        errorMessage("There is no destination data!!")
                    } else {
                        // Expense rows are optional: an empty array skips the loop and an empty
                        // Expense list is sent.
                        val expenseSourceNow =
                            sessionData?.getString("TravelRequestExpense", null) ?: "[]"
                        val expenseSourceNew = JSONArray(expenseSourceNow)

                        if (!expenseSourceNew.isNull(0)) {
                            val expenseLength: Int = expenseSourceNew.length()
                            for (i in 0 until expenseLength) {
                                val expenseObjectSource: JSONObject =
                                    expenseSourceNew.optJSONObject(i)
                                val objects = JSONObject()

                                if (!expenseObjectSource.isNull("IS_CHANGED")) {
                                    if (expenseObjectSource.getString("IS_CHANGED")
                                            .toString() == "3"
                                    ) {
                                        continue
                                    }
                                }

                                // Expense rows follow the same skip and renumbering as
                                // destinations; EXP_DATE passes through changeFormatDateTime with
                                // "6", while AM, RATE and LOCAL_AM are copied as text without
                                // recomputation.
                                objects.put("SEQ", "${expense.length() + 1}")
                                    .put(
                                        "CATEGORIES",
                                        expenseObjectSource.getString("CATEGORIES")
                                            .toString()
                                    )
                                    .put(
                                        "DESCRIPTION",
                                        expenseObjectSource.getString("DESCRIPTION")
                                            .toString()
                                    )
                                    .put(
                                        "EXP_DATE",
                                        Function().changeFormatDateTime(
                                            expenseObjectSource.getString("EXP_DATE")
                                                .toString(), "6"
                                        )
                                    )
                                    .put(
                                        "CURRENCY",
                                        expenseObjectSource.getString("CURRENCY").toString()
                                    )
                                    .put(
                                        "AM",
                                        expenseObjectSource.getString("AM").toString()
                                    )
                                    .put(
                                        "RATE",
                                        expenseObjectSource.getString("RATE").toString()
                                    )
                                    .put(
                                        "LOCAL_AM",
                                        expenseObjectSource.getString("LOCAL_AM").toString()
                                    )
                                expense.put(objects)
                            }
                        }

                        // Plane ticket rows are optional at this point; whether they are required
                        // is decided later from the destinations' transport types.
                        val ticketSourceNow =
                            sessionData?.getString("TravelRequestTicket", null) ?: "[]"
                        val ticketSourceNew = JSONArray(ticketSourceNow)

                        if (!ticketSourceNew.isNull(0)) {
                            val ticketLength: Int = ticketSourceNew.length()
                            for (i in 0 until ticketLength) {
                                val ticketObjectSource: JSONObject = ticketSourceNew.optJSONObject(i)
                                val objects = JSONObject()

                                if (!ticketObjectSource.isNull("IS_CHANGED")) {
                                    if (ticketObjectSource.getString("IS_CHANGED")
                                            .toString() == "3"
                                    ) {
                                        continue
                                    }
                                }

                                // Ticket, train and bus rows use lower-case keys and are copied
                                // without date conversion, unlike destinations and expenses. A
                                // null chargecode is passed to put as null, which removes the key,
                                // so such a row is sent without chargecode rather than with JSON
                                // null.
                                objects.put("seq", "${ticket.length() + 1}")
                                    .put(
                                        "tr_flightno",
                                        ticketObjectSource.getString("tr_flightno")
                                            .toString()
                                    )
                                    .put(
                                        "tr_from",
                                        ticketObjectSource.getString("tr_from").toString()
                                    )
                                    .put(
                                        "tr_to",
                                        ticketObjectSource.getString("tr_to").toString()
                                    )
                                    .put(
                                        "tr_date",
                                        ticketObjectSource.getString("tr_date").toString()
                                    )
                                    .put(
                                        "tr_from_time",
                                        ticketObjectSource.getString("tr_from_time")
                                            .toString()
                                    )
                                    .put(
                                        "remarks",
                                        ticketObjectSource.getString("remarks").toString()
                                    )
                                    .put(
                                        "coypayee",
                                        ticketObjectSource.getString("coypayee").toString()
                                    )
                                    .put(
                                        "chargecode",
                                        if (ticketObjectSource.isNull("chargecode")) null else ticketObjectSource.getString(
                                            "chargecode"
                                        ).toString()
                                    )
                                ticket.put(objects)
                            }
                        }

                        // Train rows get the same IS_CHANGED "3" skip and seq renumbering as
                        // tickets; departure_date is copied as stored.
                        val trainSourceNow =
                            sessionData?.getString("TravelRequestTrain", null) ?: "[]"
                        val trainSourceNew = JSONArray(trainSourceNow)

                        if (!trainSourceNew.isNull(0)) {
                            val trainLength: Int = trainSourceNew.length()
                            for (i in 0 until trainLength) {
                                val trainObjectSource: JSONObject = trainSourceNew.optJSONObject(i)
                                val objects = JSONObject()

                                if (!trainObjectSource.isNull("IS_CHANGED")) {
                                    if (trainObjectSource.getString("IS_CHANGED")
                                            .toString() == "3"
                                    ) {
                                        continue
                                    }
                                }

                                objects.put("seq", "${train.length() + 1}")
                                    .put(
                                        "departure_date",
                                        trainObjectSource.getString("departure_date")
                                            .toString()
                                    )
                                    .put(
                                        "train_route",
                                        trainObjectSource.getString("train_route")
                                            .toString()
                                    )
                                    .put(
                                        "remarks",
                                        trainObjectSource.getString("remarks").toString()
                                    )
                                    .put(
                                        "coypayee",
                                        trainObjectSource.getString("coypayee").toString()
                                    )
                                    .put(
                                        "chargecode",
                                        if (trainObjectSource.isNull("chargecode")) null else trainObjectSource.getString(
                                            "chargecode"
                                        ).toString()
                                    )
                                train.put(objects)
                            }
                        }

                        // Bus rows mirror train rows, with bus_route in place of train_route.
                        val busSourceNow =
                            sessionData?.getString("TravelRequestBus", null) ?: "[]"
                        val busSourceNew = JSONArray(busSourceNow)

                        if (!busSourceNew.isNull(0)) {
                            val busLength: Int = busSourceNew.length()
                            for (i in 0 until busLength) {
                                val busObjectSource: JSONObject = busSourceNew.optJSONObject(i)
                                val objects = JSONObject()

                                if (!busObjectSource.isNull("IS_CHANGED")) {
                                    if (busObjectSource.getString("IS_CHANGED")
                                            .toString() == "3"
                                    ) {
                                        continue
                                    }
                                }

                                objects.put("seq", "${bus.length() + 1}")
                                    .put(
                                        "departure_date",
                                        busObjectSource.getString("departure_date")
                                            .toString()
                                    )
                                    .put(
                                        "bus_route",
                                        busObjectSource.getString("bus_route").toString()
                                    )
                                    .put(
                                        "remarks",
                                        busObjectSource.getString("remarks").toString()
                                    )
                                    .put(
                                        "coypayee",
                                        busObjectSource.getString("coypayee").toString()
                                    )
                                    .put(
                                        "chargecode",
                                        if (busObjectSource.isNull("chargecode")) null else busObjectSource.getString(
                                            "chargecode"
                                        ).toString()
                                    )
                                bus.put(objects)
                            }
                        }

                        // Accommodation rows are optional too and are filtered the same way.
                        val accomodationSourceNow =
                            sessionData?.getString("TravelRequestAccomodation", null)
                                ?: "[]"
                        val accomodationSourceNew = JSONArray(accomodationSourceNow)

                        if (!accomodationSourceNew.isNull(0)) {
                            val accomodationLength: Int = accomodationSourceNew.length()
                            for (i in 0 until accomodationLength) {
                                val accomodationObjectSource: JSONObject =
                                    accomodationSourceNew.optJSONObject(i)
                                val objects = JSONObject()

                                if (!accomodationObjectSource.isNull("IS_CHANGED")) {
                                    if (accomodationObjectSource.getString("IS_CHANGED")
                                            .toString() == "3"
                                    ) {
                                        continue
                                    }
                                }

                                // Accommodation numbering goes into item_no instead of SEQ or seq.
                                // smoking is read with getBoolean, which throws unless the value
                                // is a boolean or the text "true" or "false" in any letter case;
                                // the hotel and room fields are, like chargecode, left out of the
                                // row when null.
                                objects.put("item_no", "${accomodation.length() + 1}")
                                    .put(
                                        "check_in",
                                        accomodationObjectSource.getString("check_in")
                                            .toString()
                                    )
                                    .put(
                                        "check_out",
                                        accomodationObjectSource.getString("check_out")
                                            .toString()
                                    )
                                    .put(
                                        "daerah",
                                        accomodationObjectSource.getString("daerah")
                                            .toString()
                                    )
                                    .put(
                                        "remarks",
                                        accomodationObjectSource.getString("remarks")
                                            .toString()
                                    )
                                    .put(
                                        "coypayee",
                                        accomodationObjectSource.getString("coypayee")
                                            .toString()
                                    )
                                    .put(
                                        "chargecode",
                                        if (accomodationObjectSource.isNull("chargecode")) null else accomodationObjectSource.getString(
                                            "chargecode"
                                        ).toString()
                                    )
                                    .put(
                                        "smoking",
                                        accomodationObjectSource.getBoolean("smoking")
                                    )
                                    .put(
                                        "Hotel_Code",
                                        if (accomodationObjectSource.isNull("Hotel_Code")) null else accomodationObjectSource.getString(
                                            "Hotel_Code"
                                        ).toString()
                                    )
                                    .put(
                                        "Hotel_Name",
                                        if (accomodationObjectSource.isNull("Hotel_Name")) null else accomodationObjectSource.getString(
                                            "Hotel_Name"
                                        ).toString()
                                    )
                                    .put(
                                        "Room_Name",
                                        if (accomodationObjectSource.isNull("Room_Name")) null else accomodationObjectSource.getString(
                                            "Room_Name"
                                        ).toString()
                                    )
                                    .put(
                                        "Room_Price",
                                        if (accomodationObjectSource.isNull("Room_Price")) null else accomodationObjectSource.getString(
                                            "Room_Price"
                                        ).toString()
                                    )
                                    .put(
                                        "Room_Currency",
                                        if (accomodationObjectSource.isNull("Room_Currency")) null else accomodationObjectSource.getString(
                                            "Room_Currency"
                                        ).toString()
                                    )
                                accomodation.put(objects)
                            }
                        }

                        // Runs only after all six lists are built, because it checks the filtered
                        // ticket, train and bus lists against each kept destination. The first
                        // destination whose type lacks matching rows stops the whole save.
                        val destinationLengthNew: Int = destination.length()
                        for (i in 0 until destinationLengthNew) {
                            val destinationObjectSourceNew: JSONObject =
                                destination.optJSONObject(i)

                            // Example: one kept destination with TRT_TRANSTYPE "PLN" and an empty
                            // plane list moves to page 4, the Plane Ticket tab in TabPagerAdapter,
                            // shows the message and returns without any dialog.
                            if (destinationObjectSourceNew.getString("TRT_TRANSTYPE")
                                    .toString() == "PLN"
                            ) {
                                if (ticket.isNull(0)) {
                                    viewpager_main.currentItem = 4
                                    errorMessage("Ticketing data is required if there is destination using transportation type : Plane!")
                                    return
                                }
                            }

                            // "TRN" needs at least one kept train row, else the pager moves to
                            // page 5.
                            if (destinationObjectSourceNew.getString("TRT_TRANSTYPE")
                                    .toString() == "TRN"
                            ) {
                                if (train.isNull(0)) {
                                    viewpager_main.currentItem = 5
                                    errorMessage("Ticketing data is required if there is destination using transportation type : Train!")
                                    return
                                }
                            }

                            // "BS" needs at least one kept bus row, else page 6. Destinations with
                            // any other type need no ticket rows.
                            if (destinationObjectSourceNew.getString("TRT_TRANSTYPE")
                                    .toString() == "BS"
                            ) {
                                if (bus.isNull(0)) {
                                    viewpager_main.currentItem = 6
                                    errorMessage("Ticketing data is required if there is destination using transportation type : Bus!")
                                    return
                                }
                            }
                        }

                        // Back to the first page before confirming, since validation may have
                        // moved the pager.
                        viewpager_main.currentItem = 0
                        // The body holds one object and six arrays under fixed names; the plane,
                        // train, bus and accommodation lists go out as TicketDetail, TrainDetail,
                        // BusDetail and HotelDetail.
                        val savedata = JSONObject()
                        savedata.put("Main", main)
                            .put("Destination", destination)
                            .put("Expense", expense)
                            .put("TicketDetail", ticket)
                            .put("TrainDetail", train)
                            .put("BusDetail", bus)
                            .put("HotelDetail", accomodation)

                        // Nothing is sent until YES; NO only closes the dialog, and the built body
                        // is discarded.
                        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                        builder.setTitle("Confirm")
                        builder.setMessage(R.string.confirmWhenSave)
                        builder.setPositiveButton("YES",
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                // savedata is captured by the listener, so YES sends the body
                                // exactly as it was built when save was pressed.
                                createInsertToAPI(savedata)
                            })
                        builder.setNegativeButton("NO",
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                            })
                        val alert: AlertDialog? = builder.create()
                        alert?.show()
                    }
                }
            }
        }
    }

    /**
     * Sends the new request as a JSON POST and reports the outcome. A loading dialog is shown
     * before the call and dismissed first in both callbacks. On success the screen closes; on
     * failure the error is stored in httpCode and httpMessage and shown through errorMessage().
     */
    private fun createInsertToAPI(jsonObject: JSONObject) {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        // The token is whatever the Users file holds; after a logout through errorMessage() it is
        // null, because that file is cleared.
        val sessionUser: SharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = sessionUser?.getString("Token", null)

        // Writes the whole request body to the debug log before sending.
        Log.d("Alex", jsonObject.toString())

        // Each call builds a new OkHttpClient; the Token header comes from the Users file, and the
        // Type and Device headers from ApiEndPoint, with Type set to its create constant.
        AndroidNetworking.post(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addJSONObjectBody(jsonObject)
            .addHeaders(
                "Token",
                token
            )
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_CreateTravelRequest)
            .addHeaders(
                "Device",
                ApiEndPoint.DEVICE_NAME
            )
            .setPriority(Priority.HIGH)
            .setOkHttpClient(OkHttpClient())
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // The response must carry SuccessMessage, because getString throws when it is
                // missing; that text is what the toast shows.
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    val SuccessMessage = if (response.getString("SuccessMessage") != null) {
                        response.getString("SuccessMessage")
                    } else {
                        "Success adding travel request."
                    }

                    Toast.makeText(applicationContext, SuccessMessage, Toast.LENGTH_SHORT)
                        .show()
                    // TravelRequestDataActivity.result is raised before finish(), so it is already
                    // true when this screen goes away.
                    TravelRequestDataActivity.result = true
                    finish()
                }

                // errorBody, when present, must be a JSON object, or parsing throws inside this
                // callback. The values are kept in fields because the CLOSE button in
                // errorMessage reads them.
                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    val errorBody = JSONObject(anError?.errorBody ?: "{}")
                    // errorCode is an Int, so a 401 response becomes the text "401"; a null
                    // anError makes the text "null".
                    httpCode = anError?.errorCode.toString()
                    httpMessage = errorBody.optString("ErrorMessage", anError?.errorDetail.toString())

                    // Only the exact pair "Unauthorized" and "401" counts as an expired session;
                    // any other message with 401 is shown as an ordinary error.
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else {
                        // optString never returns null, so this block runs for every other error
                        // and shows httpMessage: the body's ErrorMessage, or the error detail when
                        // the body has none.
                        errorBody.optString("ErrorMessage")?.apply {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * Validates and sends changes to an existing request. Unlike create(), stored rows keep their
     * SEQ, seq or item_no, and every row is sent with an IS_CHANGED value, "0" when the row had
     * none. Rows marked "3" stay in the body and only stop counting for the presence checks. On
     * YES the body goes to updateInsertToAPI().
     */
    fun update() {
        viewpager_main.currentItem = 0

        // main is declared val but filled by put calls below; if TravelRequestMain is missing it
        // is sent empty.
        val main = JSONObject()
        val destination = JSONArray()
        val expense = JSONArray()
        val ticket = JSONArray()
        val train = JSONArray()
        val bus = JSONArray()
        val accomodation = JSONArray()

        val sessionData = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)

        if (etReason.text.isNullOrEmpty() || etReason.text.isNullOrBlank()) {
            viewpager_main.currentItem = 0
            Toast.makeText(applicationContext, "Please choice the reason on document!", Toast.LENGTH_SHORT).show()
        } else {
            if (etDescription.text.isNullOrEmpty() || etDescription.text.isNullOrBlank()) {
                viewpager_main.currentItem = 0
                Toast.makeText(applicationContext, "Please input the description on document!", Toast.LENGTH_SHORT).show()
            } else {
                val mainDataSource = sessionData?.getString("TravelRequestMain", null)

                // In edit mode mode() has written TravelRequestMain from the intent, so this
                // branch is the normal path.
                if (mainDataSource != null) {
                    val mainData = JSONObject(mainDataSource.toString())

                    val reqDesc: String? = if (etDescription?.text.isNullOrEmpty()) null else etDescription?.text.toString()
                    mainData.put("REQ_DESC", reqDesc)
                    sessionData.edit().putString("TravelRequestMain", mainData.toString()).apply()

                    // Only six fields are sent in Main. getString throws on a missing key, so
                    // SUB_AREA, RSN_RSN_CODE, MDT_STATUS, EST_TRIP_ADV and EST_TRIP_EXP must be in
                    // the stored object; mode() leaves a key out when its intent extra was null.
                    main.put("SUB_AREA", mainData.getString("SUB_AREA"))
                        .put("RSN_RSN_CODE", mainData.getString("RSN_RSN_CODE"))
                        .put("MDT_STATUS", mainData.getString("MDT_STATUS"))
                        .put("EST_TRIP_ADV", mainData.getString("EST_TRIP_ADV"))
                        .put("EST_TRIP_EXP", mainData.getString("EST_TRIP_EXP"))
                        .put("REQ_DESC", mainData.getString("REQ_DESC"))
                }

                val destinationSource =
                    sessionData?.getString("TravelRequestDestination", null) ?: "[]"
                val destinationSourceArray = JSONArray(destinationSource)
                // Same emptiness test as in create(): an empty stored array or a first item of
                // JSON null stops the save.
                if (destinationSourceArray.isNull(0)) {
                    viewpager_main.currentItem = 2
                    errorMessage("There is no destination data!")
                }
                else {
                    val destinationLength: Int = destinationSourceArray.length()
                    for (i in 0 until destinationLength) {
                        val destinationSourceObjects: JSONObject = destinationSourceArray.optJSONObject(i)
                        val objects = JSONObject()

                        // A row without IS_CHANGED gets "0"; otherwise its own value is copied as
                        // text, so every destination in the body carries a flag.
                        if (destinationSourceObjects.isNull("IS_CHANGED")) {
                            objects.put("SEQ", destinationSourceObjects.getString("SEQ").toString())
                                .put("DES_DEST", destinationSourceObjects.getString("DES_DEST").toString())
                                .put("START_DATE", Function().changeFormatDateTime(destinationSourceObjects.getString("START_DATE").toString(), "6"))
                                .put("END_DATE", Function().changeFormatDateTime(destinationSourceObjects.getString("END_DATE").toString(), "6"))
                                .put("DURATION", destinationSourceObjects.getString("DURATION").toString())
                                .put("TRT_TRANSTYPE", destinationSourceObjects.getString("TRT_TRANSTYPE").toString())
                                .put("TRIP_ADV", destinationSourceObjects.getString("TRIP_ADV").toString())
                                .put("CUR_TRIP_ADV", destinationSourceObjects.getString("CUR_TRIP_ADV").toString())
                                .put("MEAL", destinationSourceObjects.getString("MEAL").toString())
                                .put("CUR_MEAL", destinationSourceObjects.getString("CUR_MEAL").toString())
                                .put("LOC_TRIP_ADV", destinationSourceObjects.getString("LOC_TRIP_ADV").toString())
                                .put("LOC_MEAL", destinationSourceObjects.getString("LOC_MEAL").toString())
                                .put("IS_CHANGED", "0")
                            destination.put(objects)
                        }
                        else {
                            objects.put("SEQ", destinationSourceObjects.getString("SEQ").toString())
                                .put("DES_DEST", destinationSourceObjects.getString("DES_DEST").toString())
                                .put("START_DATE", Function().changeFormatDateTime(destinationSourceObjects.getString("START_DATE").toString(), "6"))
                                .put("END_DATE", Function().changeFormatDateTime(destinationSourceObjects.getString("END_DATE").toString(), "6"))
                                .put("DURATION", destinationSourceObjects.getString("DURATION").toString())
                                .put("TRT_TRANSTYPE", destinationSourceObjects.getString("TRT_TRANSTYPE").toString())
                                .put("TRIP_ADV", destinationSourceObjects.getString("TRIP_ADV").toString())
                                .put("CUR_TRIP_ADV", destinationSourceObjects.getString("CUR_TRIP_ADV").toString())
                                .put("MEAL", destinationSourceObjects.getString("MEAL").toString())
                                .put("CUR_MEAL", destinationSourceObjects.getString("CUR_MEAL").toString())
                                .put("LOC_TRIP_ADV", destinationSourceObjects.getString("LOC_TRIP_ADV").toString())
                                .put("LOC_MEAL", destinationSourceObjects.getString("LOC_MEAL").toString())
                                .put("IS_CHANGED", destinationSourceObjects.getString("IS_CHANGED").toString())
                            destination.put(objects)
                        }
                    }

                    // Counts destinations marked "3"; when that count equals the list length, no
                    // destination remains and the save stops. Example: three rows flagged "0", "3"
                    // and "3" give a count of 2, not 3, so the save goes on.
                    val destinationLengthLooping = destination.length()
                    var destinationDeleteCount = 0
                    for (i in 0 until destinationLengthLooping) {
                        val destinationLooping: JSONObject = destination.optJSONObject(i)
                        if (destinationLooping.getString("IS_CHANGED").toString() == "3") {
                            destinationDeleteCount++
                        }
                    }

                    if (destinationDeleteCount == destination.length()) {
                        viewpager_main.currentItem = 2
                        errorMessage("There is no destination data!!")
                    } else {
                        val expenseSource =
                            sessionData?.getString("TravelRequestExpense", null) ?: "[]"
                        val expenseSourceArray = JSONArray(expenseSource)

                        // Expense rows are copied like destinations: SEQ kept, EXP_DATE converted
                        // with "6", IS_CHANGED defaulting to "0".
                        if (!expenseSourceArray.isNull(0)) {
                            val expenseLength: Int = expenseSourceArray.length()
                            for (i in 0 until expenseLength) {
                                val expenseSourceObjects: JSONObject = expenseSourceArray.optJSONObject(i)
                                val objects = JSONObject()

                                if (expenseSourceObjects.isNull("IS_CHANGED")) {
                                    objects.put("SEQ", expenseSourceObjects.getString("SEQ").toString())
                                        .put("CATEGORIES", expenseSourceObjects.getString("CATEGORIES").toString())
                                        .put("DESCRIPTION", expenseSourceObjects.getString("DESCRIPTION").toString())
                                        .put("EXP_DATE", Function().changeFormatDateTime(expenseSourceObjects.getString("EXP_DATE").toString(), "6"))
                                        .put("CURRENCY", expenseSourceObjects.getString("CURRENCY").toString())
                                        .put("AM", expenseSourceObjects.getString("AM").toString())
                                        .put("RATE", expenseSourceObjects.getString("RATE").toString())
                                        .put("LOCAL_AM", expenseSourceObjects.getString("LOCAL_AM").toString())
                                        .put("IS_CHANGED", "0")
                                    expense.put(objects)
                                } else {
                                    objects.put("SEQ", expenseSourceObjects.getString("SEQ").toString())
                                        .put("CATEGORIES", expenseSourceObjects.getString("CATEGORIES").toString())
                                        .put("DESCRIPTION", expenseSourceObjects.getString("DESCRIPTION").toString())
                                        .put("EXP_DATE", Function().changeFormatDateTime(expenseSourceObjects.getString("EXP_DATE").toString(), "6"))
                                        .put("CURRENCY", expenseSourceObjects.getString("CURRENCY").toString())
                                        .put("AM", expenseSourceObjects.getString("AM").toString())
                                        .put("RATE", expenseSourceObjects.getString("RATE").toString())
                                        .put("LOCAL_AM", expenseSourceObjects.getString("LOCAL_AM").toString())
                                        .put("IS_CHANGED", expenseSourceObjects.getString("IS_CHANGED").toString())
                                    expense.put(objects)
                                }
                            }
                        }

                        val ticketSource =
                            sessionData?.getString("TravelRequestTicket", null) ?: "[]"
                        val ticketSourceArray = JSONArray(ticketSource)

                        if (!ticketSourceArray.isNull(0)) {
                            val ticketLength: Int = ticketSourceArray.length()
                            for (i in 0 until ticketLength) {
                                val ticketSourceObjects: JSONObject = ticketSourceArray.optJSONObject(i)
                                val objects = JSONObject()

                                if (ticketSourceObjects.isNull("IS_CHANGED")) {
                                    // Dates here are cut to their first ten characters with
                                    // substring(0, 10), which throws for stored text shorter than
                                    // ten characters; a nineteen-character date and time keeps
                                    // only its first ten. tr_from_time is copied whole.
                                    objects.put("seq", ticketSourceObjects.getString("seq").toString())
                                        .put("tr_flightno", ticketSourceObjects.getString("tr_flightno").toString())
                                        .put("tr_from", ticketSourceObjects.getString("tr_from").toString())
                                        .put("tr_to", ticketSourceObjects.getString("tr_to").toString())
                                        .put("tr_date", ticketSourceObjects.getString("tr_date").toString().substring(0, 10))
                                        .put("tr_from_time", ticketSourceObjects.getString("tr_from_time").toString())
                                        .put("remarks", ticketSourceObjects.getString("remarks").toString())
                                        .put("coypayee", ticketSourceObjects.getString("coypayee").toString())
                                        .put("chargecode", if (ticketSourceObjects.isNull("chargecode")) null else ticketSourceObjects.getString("chargecode").toString())
                                        .put("IS_CHANGED", "0")
                                    ticket.put(objects)
                                } else {
                                    objects.put("seq", ticketSourceObjects.getString("seq").toString())
                                        .put("tr_flightno", ticketSourceObjects.getString("tr_flightno").toString())
                                        .put("tr_from", ticketSourceObjects.getString("tr_from").toString())
                                        .put("tr_to", ticketSourceObjects.getString("tr_to").toString())
                                        .put("tr_date", ticketSourceObjects.getString("tr_date").toString().substring(0, 10))
                                        .put("tr_from_time", ticketSourceObjects.getString("tr_from_time").toString())
                                        .put("remarks", ticketSourceObjects.getString("remarks").toString())
                                        .put("coypayee", ticketSourceObjects.getString("coypayee").toString())
                                        .put("chargecode", if (ticketSourceObjects.isNull("chargecode")) null else ticketSourceObjects.getString("chargecode").toString())
                                        .put("IS_CHANGED", ticketSourceObjects.getString("IS_CHANGED").toString())
                                    ticket.put(objects)
                                }
                            }
                        }

                        val trainSource =
                            sessionData?.getString("TravelRequestTrain", null) ?: "[]"
                        val trainSourceArray = JSONArray(trainSource)

                        // Train rows keep seq, cut departure_date to its first ten characters and
                        // default IS_CHANGED to "0".
                        if (!trainSourceArray.isNull(0)) {
                            val trainLength: Int = trainSourceArray.length()
                            for (i in 0 until trainLength) {
                                val trainSourceObjects: JSONObject = trainSourceArray.optJSONObject(i)
                                val objects = JSONObject()

                                if (trainSourceObjects.isNull("IS_CHANGED")) {
                                    objects.put("seq", trainSourceObjects.getString("seq").toString())
                                        .put("departure_date", trainSourceObjects.getString("departure_date").toString().substring(0, 10))
                                        .put("train_route", trainSourceObjects.getString("train_route").toString())
                                        .put("remarks", trainSourceObjects.getString("remarks").toString())
                                        .put("coypayee", trainSourceObjects.getString("coypayee").toString())
                                        .put("chargecode", if (trainSourceObjects.isNull("chargecode")) null else trainSourceObjects.getString("chargecode").toString())
                                        .put("IS_CHANGED", "0")
                                    train.put(objects)
                                } else {
                                    objects.put("seq", trainSourceObjects.getString("seq").toString())
                                        .put("departure_date", trainSourceObjects.getString("departure_date").toString().substring(0, 10))
                                        .put("train_route", trainSourceObjects.getString("train_route").toString())
                                        .put("remarks", trainSourceObjects.getString("remarks").toString())
                                        .put("coypayee", trainSourceObjects.getString("coypayee").toString())
                                        .put("chargecode", if (trainSourceObjects.isNull("chargecode")) null else trainSourceObjects.getString("chargecode").toString())
                                        .put("IS_CHANGED", trainSourceObjects.getString("IS_CHANGED").toString())
                                    train.put(objects)
                                }
                            }
                        }

                        val busSource =
                            sessionData?.getString("TravelRequestBus", null) ?: "[]"
                        val busSourceArray = JSONArray(busSource)

                        if (!busSourceArray.isNull(0)) {
                            val busLength: Int = busSourceArray.length()
                            for (i in 0 until busLength) {
                                val busSourceObjects: JSONObject = busSourceArray.optJSONObject(i)
                                val objects = JSONObject()

                                // Bus rows are handled exactly like train rows.
                                if (busSourceObjects.isNull("IS_CHANGED")) {
                                    objects.put("seq", busSourceObjects.getString("seq").toString())
                                        .put("departure_date", busSourceObjects.getString("departure_date").toString().substring(0, 10))
                                        .put("bus_route", busSourceObjects.getString("bus_route").toString())
                                        .put("remarks", busSourceObjects.getString("remarks").toString())
                                        .put("coypayee", busSourceObjects.getString("coypayee").toString())
                                        .put("chargecode", if (busSourceObjects.isNull("chargecode")) null else busSourceObjects.getString("chargecode").toString())
                                        .put("IS_CHANGED", "0")
                                    bus.put(objects)
                                } else {
                                    objects.put("seq", busSourceObjects.getString("seq").toString())
                                        .put("departure_date", busSourceObjects.getString("departure_date").toString().substring(0, 10))
                                        .put("bus_route", busSourceObjects.getString("bus_route").toString())
                                        .put("remarks", busSourceObjects.getString("remarks").toString())
                                        .put("coypayee", busSourceObjects.getString("coypayee").toString())
                                        .put("chargecode", if (busSourceObjects.isNull("chargecode")) null else busSourceObjects.getString("chargecode").toString())
                                        .put("IS_CHANGED", busSourceObjects.getString("IS_CHANGED").toString())
                                    bus.put(objects)
                                }
                            }
                        }

                        val accomodationSource =
                            sessionData?.getString("TravelRequestAccomodation", null)
                                ?: "[]"
                        val accomodationSourceArray = JSONArray(accomodationSource)

                        if (!accomodationSourceArray.isNull(0)) {
                            val accomodationLength: Int = accomodationSourceArray.length()
                            for (i in 0 until accomodationLength) {
                                val accomodationSourceObjects: JSONObject =
                                    accomodationSourceArray.optJSONObject(i)
                                val objects = JSONObject()

                                // Accommodation rows keep item_no and cut check_in and check_out
                                // to ten characters; smoking and the nullable hotel fields are
                                // read as in create().
                                if (accomodationSourceObjects.isNull("IS_CHANGED")) {
                                    objects.put("item_no", accomodationSourceObjects.getString("item_no").toString())
                                        .put("check_in", accomodationSourceObjects.getString("check_in").toString().substring(0, 10))
                                        .put("check_out", accomodationSourceObjects.getString("check_out").toString().substring(0, 10))
                                        .put("daerah", accomodationSourceObjects.getString("daerah").toString())
                                        .put("remarks", accomodationSourceObjects.getString("remarks").toString())
                                        .put("coypayee", accomodationSourceObjects.getString("coypayee").toString())
                                        .put("chargecode", if (accomodationSourceObjects.isNull("chargecode")) null else accomodationSourceObjects.getString(
                                                "chargecode").toString())
                                        .put("smoking", accomodationSourceObjects.getBoolean("smoking"))
                                        .put("Hotel_Code", if (accomodationSourceObjects.isNull("Hotel_Code")) null else accomodationSourceObjects.getString("Hotel_Code").toString())
                                        .put("Hotel_Name", if (accomodationSourceObjects.isNull("Hotel_Name")) null else accomodationSourceObjects.getString("Hotel_Name").toString())
                                        .put("Room_Name", if (accomodationSourceObjects.isNull("Room_Name")) null else accomodationSourceObjects.getString("Room_Name").toString())
                                        .put("Room_Price", if (accomodationSourceObjects.isNull("Room_Price")) null else accomodationSourceObjects.getString("Room_Price").toString())
                                        .put("Room_Currency", if (accomodationSourceObjects.isNull("Room_Currency")) null else accomodationSourceObjects.getString("Room_Currency").toString())
                                        .put("IS_CHANGED", "0")
                                    accomodation.put(objects)

                                } else {
                                    objects.put("item_no", accomodationSourceObjects.getString("item_no").toString())
                                        .put("check_in", accomodationSourceObjects.getString("check_in").toString().substring(0, 10))
                                        .put("check_out", accomodationSourceObjects.getString("check_out").toString().substring(0, 10))
                                        .put("daerah", accomodationSourceObjects.getString("daerah").toString())
                                        .put("remarks", accomodationSourceObjects.getString("remarks").toString())
                                        .put("coypayee", accomodationSourceObjects.getString("coypayee").toString())
                                        .put("chargecode", if (accomodationSourceObjects.isNull("chargecode")) null else accomodationSourceObjects.getString(
                                                "chargecode").toString())
                                        .put("smoking", accomodationSourceObjects.getBoolean("smoking"))
                                        .put("Hotel_Code", if (accomodationSourceObjects.isNull("Hotel_Code")) null else accomodationSourceObjects.getString("Hotel_Code").toString())
                                        .put("Hotel_Name", if (accomodationSourceObjects.isNull("Hotel_Name")) null else accomodationSourceObjects.getString("Hotel_Name").toString())
                                        .put("Room_Name", if (accomodationSourceObjects.isNull("Room_Name")) null else accomodationSourceObjects.getString("Room_Name").toString())
                                        .put("Room_Price", if (accomodationSourceObjects.isNull("Room_Price")) null else accomodationSourceObjects.getString("Room_Price").toString())
                                        .put("Room_Currency", if (accomodationSourceObjects.isNull("Room_Currency")) null else accomodationSourceObjects.getString("Room_Currency").toString())
                                        .put("IS_CHANGED", accomodationSourceObjects.getString("IS_CHANGED").toString())
                                    accomodation.put(objects)
                                }
                            }
                        }

                        // Only destinations not marked "3" are checked. For each plane, train or
                        // bus destination the matching list must be non-empty and must hold at
                        // least one row not marked "3".
                        val destinationSourceLoop: Int = destination.length()
                        for (i in 0 until destinationSourceLoop) {
                            val destinationLooping: JSONObject = destination.optJSONObject(i)

                            if (destinationLooping.getString("IS_CHANGED").toString() != "3") {
                                if (destinationLooping.getString("TRT_TRANSTYPE").toString() == "PLN") {
                                    if (ticket.isNull(0)) {
                                        viewpager_main.currentItem = 4
                                        errorMessage("Ticketing data is required if there is destination using transportation type : Plane!")
                                        return
                                    }

                                    // Example: two plane rows, both marked "3", give
                                    // ticketDeleteCount 2, equal to the length 2, so a "PLN"
                                    // destination still fails and the pager moves to page 4.
                                    val ticketLengthLooping = ticket.length()
                                    var ticketDeleteCount = 0
                                    for (i in 0 until ticketLengthLooping) {
                                        val ticketLooping: JSONObject = ticket.optJSONObject(i)
                                        if (ticketLooping.getString("IS_CHANGED")
                                                .toString() == "3"
                                        ) {
                                            ticketDeleteCount++
                                        }
                                    }

                                    // This second test catches lists that are non-empty but hold
                                    // only rows marked "3".
                                    if (ticketDeleteCount == ticket.length()) {
                                        viewpager_main.currentItem = 4
                                        errorMessage("Ticketing data is required if there is destination using transportation type : Plane!")
                                        return
                                    }
                                }

                                // Train check, same two steps, page 5.
                                if (destinationLooping.getString("TRT_TRANSTYPE").toString() == "TRN") {
                                    if (train.isNull(0)) {
                                        viewpager_main.currentItem = 5
                                        errorMessage("Ticketing data is required if there is destination using transportation type : Train!")
                                        return
                                    }

                                    val trainLengthLooping = train.length()
                                    var trainDeleteCount = 0
                                    for (i in 0 until trainLengthLooping) {
                                        val trainLooping: JSONObject = train.optJSONObject(i)
                                        if (trainLooping.getString("IS_CHANGED")
                                                .toString() == "3"
                                        ) {
                                            trainDeleteCount++
                                        }
                                    }

                                    if (trainDeleteCount == train.length()) {
                                        viewpager_main.currentItem = 5
                                        errorMessage("Ticketing data is required if there is destination using transportation type : Train!")
                                        return
                                    }
                                }

                                // Bus check, same two steps, page 6.
                                if (destinationLooping.getString("TRT_TRANSTYPE").toString() == "BS") {
                                    if (bus.isNull(0)) {
                                        viewpager_main.currentItem = 6
                                        errorMessage("Ticketing data is required if there is destination using transportation type : Bus!")
                                        return
                                    }

                                    val busLengthLooping = bus.length()
                                    var busDeleteCount = 0
                                    for (i in 0 until busLengthLooping) {
                                        val busLooping: JSONObject = bus.optJSONObject(i)
                                        if (busLooping.getString("IS_CHANGED")
                                                .toString() == "3"
                                        ) {
                                            busDeleteCount++
                                        }
                                    }

                                    if (busDeleteCount == bus.length()) {
                                        viewpager_main.currentItem = 6
                                        errorMessage("Ticketing data is required if there is destination using transportation type : Bus!")
                                        return
                                    }
                                }
                            }
                        }

                        // Back to the Document page before the confirmation, as in create().
                        viewpager_main.currentItem = 0
                        val savedata = JSONObject()
                        // Same envelope as in create(), but Main holds only six fields and every
                        // row carries IS_CHANGED.
                        savedata.put("Main", main)
                            .put("Destination", destination)
                            .put("Expense", expense)
                            .put("TicketDetail", ticket)
                            .put("TrainDetail", train)
                            .put("BusDetail", bus)
                            .put("HotelDetail", accomodation)

                        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                        builder.setTitle("Confirm")
                        builder.setMessage(R.string.confirmWhenSave)
                        builder.setPositiveButton("YES",
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                // On YES the captured body is sent by updateInsertToAPI(); NO
                                // drops it.
                                updateInsertToAPI(savedata)
                            })
                        builder.setNegativeButton("NO",
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                            })
                        val alert: AlertDialog? = builder.create()
                        alert?.show()
                    }
                }
            }
        }
    }

    /**
     * Same flow as createInsertToAPI(), but as a PUT on the request path plus CODE, with the
     * update Type constant and without logging the body.
     */
    private fun updateInsertToAPI(jsonObject: JSONObject) {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        val sessionUser: SharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = sessionUser?.getString("Token", null)

        // The path ends in CODE from the intent; a null CODE puts the text "null" into the path.
        AndroidNetworking.put("${ApiEndPoint.HR_TRAVEL_REQUEST}/$CODE")
            .addJSONObjectBody(jsonObject)
            .addHeaders(
                "Token",
                token
            )
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_UpdateTravelRequest)
            .addHeaders(
                "Device",
                ApiEndPoint.DEVICE_NAME
            )
            .setPriority(Priority.HIGH)
            .setOkHttpClient(OkHttpClient())
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // As in create, SuccessMessage must be present in the response, or getString
                // throws.
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()
                    val SuccessMessage = if (response.getString("SuccessMessage") != null) {
                        response.getString("SuccessMessage")
                    } else {
                        "Success updating travel request."
                    }

                    Toast.makeText(applicationContext, SuccessMessage, Toast.LENGTH_SHORT)
                        .show()

                    // Raises the same flag as a successful create before closing.
                    TravelRequestDataActivity.result = true
                    finish()
                }

                // Same error handling as the create call: a 401
                // "Unauthorized" leads to logout on CLOSE.
                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    val errorBody = JSONObject(anError?.errorBody ?: "{}")
                    httpCode = anError?.errorCode.toString()
                    httpMessage = errorBody.optString("ErrorMessage", anError?.errorDetail.toString())

                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else {
                        errorBody.optString("ErrorMessage")?.apply {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * Sets up TRGroup and the pager for fromMode. Both known modes write empty defaults for the
     * main object and all six arrays. The add mode then picks the tab set from the stored ticket
     * configuration; the edit mode instead copies the intent into the main object and loads the
     * rows from the server, building the pager only when that succeeds. Any other fromMode does
     * nothing.
     */
    fun mode() {
        when (fromMode) {
            "btnAddTravelRequestData" -> {
                // TRTicketConfig in the TRData file decides whether ticket tabs are shown for a
                // new request; it is read but not written here.
                val sSTicket = getSharedPreferences("TRData", Context.MODE_PRIVATE)
                val ticketConfig =
                    sSTicket?.getString("TRTicketConfig", null)

                val sessionData = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                // Writing "{}" and "[]" ensures every key parses later even if the user saves or
                // leaves before adding rows; apply() makes each value readable at once.
                sessionData.edit().putString("TravelRequestMain", "{}").apply()
                sessionData.edit().putString("TravelRequestDestination", "[]").apply()
                sessionData.edit().putString("TravelRequestExpense", "[]").apply()
                sessionData.edit().putString("TravelRequestTicket", "[]").apply()
                sessionData.edit().putString("TravelRequestTrain", "[]").apply()
                sessionData.edit().putString("TravelRequestBus", "[]").apply()
                sessionData.edit().putString("TravelRequestAccomodation", "[]").apply()

                // Without a stored configuration no adapter is set and the pager stays empty.
                if (ticketConfig != null) {
                    val config = JSONObject(ticketConfig)
                    viewpager_main.adapter = null
                    // getString throws when SHOW_DIV is missing. Any value containing "Y" gives
                    // the eight-page adapter; any other value gives the four pages without ticket
                    // tabs.
                    if (config.getString("SHOW_DIV").contains("Y")) {
                        viewpager_main.adapter = TabPagerAdapter(supportFragmentManager)
                        // With 8 pages and a limit of 7, all eight pages stay alive from any tab,
                        // so the Document page keeps its totals when save returns to it.
                        viewpager_main.offscreenPageLimit = 7
                        tabs_main.setupWithViewPager(viewpager_main)
                    } else {
                        // Four pages: Document, Traveler, Destination and Expense.
                        viewpager_main.adapter =
                            TabPagerAdapterNotTicketConfig(supportFragmentManager)
                        // Four pages with a limit of three likewise keep every page alive.
                        viewpager_main.offscreenPageLimit = 3
                        tabs_main.setupWithViewPager(viewpager_main)
                    }
                }
            }
            "cvListTravelRequestData" -> {
                // The edit mode resets the same keys as the add mode before filling them.
                val sessionData = getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                sessionData.edit().putString("TravelRequestMain", "{}").apply()
                sessionData.edit().putString("TravelRequestDestination", "[]").apply()
                sessionData.edit().putString("TravelRequestExpense", "[]").apply()
                sessionData.edit().putString("TravelRequestTicket", "[]").apply()
                sessionData.edit().putString("TravelRequestTrain", "[]").apply()
                sessionData.edit().putString("TravelRequestBus", "[]").apply()
                sessionData.edit().putString("TravelRequestAccomodation", "[]").apply()

                // Missing extras come back as null; each then drops its key from main_new below.
                RN = i.getStringExtra("RN")
                CODE = i.getStringExtra("CODE")
                REQ_TYPE = i.getStringExtra("REQ_TYPE")
                REQ_DATE = i.getStringExtra("REQ_DATE")
                EST_TRIP_ADV = i.getStringExtra("EST_TRIP_ADV")
                EST_TRIP_EXP = i.getStringExtra("EST_TRIP_EXP")
                APV_STATUS = i.getStringExtra("APV_STATUS")
                MDT_STATUS = i.getStringExtra("MDT_STATUS")
                GRADE = i.getStringExtra("GRADE")
                GRADE_NAME = i.getStringExtra("GRADE_NAME")
                REQ_STATUS = i.getStringExtra("REQ_STATUS")
                REQ_DESC = i.getStringExtra("REQ_DESC")
                CMP_COMPANY = i.getStringExtra("CMP_COMPANY")
                PIB_CMP_COMPANY = i.getStringExtra("PIB_CMP_COMPANY")
                EMPLOYEE_ID = i.getStringExtra("EMPLOYEE_ID")
                EMPLOYEE_NAME = i.getStringExtra("EMPLOYEE_NAME")
                RSN_RSN_CODE = i.getStringExtra("RSN_RSN_CODE")
                RSN_RSN_CODE_NAME = i.getStringExtra("RSN_RSN_CODE_NAME")
                ORU_ORC_ORG_ID = i.getStringExtra("ORU_ORC_ORG_ID")
                ORU_ORC_CMP_COMPANY = i.getStringExtra("ORU_ORC_CMP_COMPANY")
                ORU_UNIT = i.getStringExtra("ORU_UNIT")
                ORU_UNIT_NAME = i.getStringExtra("ORU_UNIT_NAME")
                HCL_HTLCLASS = i.getStringExtra("HCL_HTLCLASS")
                REQ_LEVEL = i.getStringExtra("REQ_LEVEL")
                REQ_LEVEL_NAME = i.getStringExtra("REQ_LEVEL_NAME")
                STATUS_DATE = i.getStringExtra("STATUS_DATE")
                TRIP_ADV = i.getStringExtra("TRIP_ADV")
                CUR_TRIP_ADV = i.getStringExtra("CUR_TRIP_ADV")
                CUR_EST_TRIP_ADV = i.getStringExtra("CUR_EST_TRIP_ADV")
                CUR_EST_TRIP_EXP = i.getStringExtra("CUR_EST_TRIP_EXP")
                LOC_TRIP_ADV = i.getStringExtra("LOC_TRIP_ADV")
                CUR_LOC_TRIP_ADV = i.getStringExtra("CUR_LOC_TRIP_ADV")
                CREATE_BY = i.getStringExtra("CREATE_BY")
                CREATE_DATE = i.getStringExtra("CREATE_DATE")
                MODIFY_DATE = i.getStringExtra("MODIFY_DATE")
                MODIFY_BY = i.getStringExtra("MODIFY_BY")
                APR_DATE = i.getStringExtra("APR_DATE")
                APR_BY = i.getStringExtra("APR_BY")
                AREA = i.getStringExtra("AREA")
                SUB_AREA = i.getStringExtra("SUB_AREA")
                SUB_AREA_NAME = i.getStringExtra("SUB_AREA_NAME")
                CANCEL = i.getStringExtra("CANCEL")
                CANCEL_DATE = i.getStringExtra("CANCEL_DATE")
                CANCEL_BY = i.getStringExtra("CANCEL_BY")
                HOMEBASE = i.getStringExtra("HOMEBASE")
                LOKER = i.getStringExtra("LOKER")
                USER_SUB_AREA = i.getStringExtra("USER_SUB_AREA")
                USER_SUB_AREA_NAME = i.getStringExtra("USER_SUB_AREA_NAME")
                TRAVEL_DATE = i.getStringExtra("TRAVEL_DATE")

                // Only APV_STATUS "R" hides the save menu; other values leave it visible.
                if (APV_STATUS == "R") {
                    menuItem = "HIDE_MENU"
                }

                // The full set of intent values becomes TravelRequestMain, from which update()
                // later reads six fields and into which it writes REQ_DESC.
                val main_new = JSONObject()
                main_new.put("RN", RN)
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

                // Written before the detail request starts, so the main object is in place even if
                // that request fails.
                sessionData.edit().putString("TravelRequestMain", main_new.toString()).apply()

                // CODE.toString() gives "null" for a missing extra, and that text is then sent as
                // doc_num.
                getTravelRequestDetail(CODE.toString())
            }
        }
    }

    /**
     * Fetches the stored rows of one request by doc_num and, on success, puts them into TRGroup
     * and rebuilds the pager with all eight tabs. On failure the pager keeps no adapter and the
     * error goes through errorMessage().
     */
    private fun getTravelRequestDetail(docNum: String) {
        val loading = ProgressDialog.progressDialog(this)
        loading.show()

        val sessionUser: SharedPreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = sessionUser?.getString("Token", null)

        // A GET on the base travel-request path with doc_num as a query parameter, carrying the
        // same three headers as the save calls.
        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addQueryParameter("doc_num", docNum)
            .addHeaders(
                "Token",
                token
            )
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTravelRequestDetail)
            .addHeaders(
                "Device",
                ApiEndPoint.DEVICE_NAME
            )
            .setPriority(Priority.HIGH)
            .setOkHttpClient(OkHttpClient())
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Each of the six arrays must be in the response, since getJSONArray throws
                // otherwise.
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()

                    // Response names differ from store keys: TravelRequestPlaneTicket,
                    // TravelRequestTrainTicket and TravelRequestBusTicket are saved as
                    // TravelRequestTicket, TravelRequestTrain and TravelRequestBus.
                    val destination = response.getJSONArray("TravelRequestDestination")
                    val expense = response.getJSONArray("TravelRequestExpense")
                    val ticket = response.getJSONArray("TravelRequestPlaneTicket")
                    val train = response.getJSONArray("TravelRequestTrainTicket")
                    val bus = response.getJSONArray("TravelRequestBusTicket")
                    val accomodation = response.getJSONArray("TravelRequestAccomodation")

                    val sessionData =
                        getSharedPreferences("TRGroup", Context.MODE_PRIVATE)

                    // Rows are stored as received; any row without IS_CHANGED is later sent by
                    // update() with "0".
                    sessionData.edit().putString(
                        "TravelRequestDestination", destination.toString()).apply()
                    sessionData.edit().putString(
                        "TravelRequestExpense", expense.toString()).apply()
                    sessionData.edit().putString(
                        "TravelRequestTicket", ticket.toString()).apply()
                    sessionData.edit().putString(
                        "TravelRequestTrain", train.toString()).apply()
                    sessionData.edit().putString(
                        "TravelRequestBus", bus.toString()).apply()
                    sessionData.edit().putString(
                        "TravelRequestAccomodation", accomodation.toString()).apply()

                    // The static flags of the six list fragments are raised before the new adapter
                    // creates its pages.
                    TravelRequestDestinationFragment.resultAddUpdateDeleteDestination = true
                    TravelRequestExpenseFragment.resultAddUpdateDeleteExpense = true
                    TravelRequestTicketFragment.resultAddUpdateDeleteTicket = true
                    TravelRequestTrainFragment.resultAddUpdateDeleteTrain = true
                    TravelRequestBusFragment.resultAddUpdateDeleteBus = true
                    TravelRequestAccomodationFragment.resultAddUpdateDeleteAccomodation = true

                    // Clearing the adapter first detaches any previous one before the new set of
                    // fragments is attached.
                    viewpager_main.adapter = null
                    // Edit mode always uses the eight-page adapter, whatever TRTicketConfig holds,
                    // with a limit of 7 so all pages stay alive.
                    viewpager_main.adapter = TabPagerAdapter(supportFragmentManager)
                    viewpager_main.offscreenPageLimit = 7
                    tabs_main.setupWithViewPager(viewpager_main)
                }

                // Same error handling as the save calls; the loading dialog is closed before any
                // error dialog opens.
                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    val errorBody = JSONObject(anError?.errorBody ?: "{}")
                    httpCode = anError?.errorCode.toString()
                    httpMessage = errorBody.optString("ErrorMessage", anError?.errorDetail.toString())

                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else {
                        errorBody.optString("ErrorMessage")?.apply {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * Shows a modal error dialog with one CLOSE button. CLOSE checks httpMessage and httpCode at
     * the moment it is pressed: for "Unauthorized" with "401" it clears the Users file, starts
     * SplashscreenActivity in a new task and finishes this screen; otherwise it only closes the
     * dialog.
     */
    fun errorMessage(message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { dialog, _ ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                dialog.dismiss()
                // Clearing Users removes the stored Token, so requests built afterwards read a
                // null token.
                val sessionData = getSharedPreferences("Users", Context.MODE_PRIVATE)
                sessionData?.edit()?.clear()?.apply()
                val intent =
                    Intent(this@TravelRequestManageActivity, SplashscreenActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity of the task, including
                // any below this one, so back cannot return to them.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            } else {
                dialog.dismiss()
            }
        }
        val alert: AlertDialog? = builder.create()
        // Touches outside do not close it; the back key still can, since setCancelable is left at
        // its default.
        alert?.setCanceledOnTouchOutside(false)
        alert?.show()
    }

    /**
     * Eight tabs in a fixed order; create() and update() rely on it when they jump to Destination
     * at index 2 and to Plane, Train and Bus Ticket at indexes 4, 5 and 6.
     */
    class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * The fragments are created once, when the adapter is built, so each new adapter brings
         * new fragment instances.
         */
        private val pages = listOf(
            TravelRequestDocumentFragment(),
            TravelRequestTravelerFragment(),
            TravelRequestDestinationFragment(),
            TravelRequestExpenseFragment(),
            TravelRequestTicketFragment(),
            TravelRequestTrainFragment(),
            TravelRequestBusFragment(),
            TravelRequestAccomodationFragment()
        )

        /**
         * FragmentPagerAdapter asks for an item only when the fragment manager holds no fragment
         * for that position, and requested positions stay below getCount().
         */
        override fun getItem(position: Int): Fragment {
            return pages[position]
        }

        override fun getCount(): Int {
            return pages.size
        }

        /**
         * Titles follow the order of pages; a position outside 0 to 7 gets the fallback text.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return "Document"
                1 -> return "Traveler"
                2 -> return "Destination"
                3 -> return "Expense"
                4 -> return "Plane Ticket"
                5 -> return "Train Ticket"
                6 -> return "Bus Ticket"
                7 -> return "Accomodation"
                else -> return "Tidak Ada"
            }
        }
    }

    /**
     * Used for a new request when SHOW_DIV contains no "Y": the same first four tabs, without
     * plane, train, bus and accommodation pages.
     */
    class TabPagerAdapterNotTicketConfig(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val pages = listOf(
            TravelRequestDocumentFragment(),
            TravelRequestTravelerFragment(),
            TravelRequestDestinationFragment(),
            TravelRequestExpenseFragment()
        )

        /**
         * Positions run from 0 to 3.
         */
        override fun getItem(position: Int): Fragment {
            return pages[position]
        }

        override fun getCount(): Int {
            return pages.size
        }

        /**
         * Titles match the first four of the eight-page adapter, with the same fallback text for
         * any other position.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return "Document"
                1 -> return "Traveler"
                2 -> return "Destination"
                3 -> return "Expense"
                else -> return "Tidak Ada"
            }
        }
    }
}
