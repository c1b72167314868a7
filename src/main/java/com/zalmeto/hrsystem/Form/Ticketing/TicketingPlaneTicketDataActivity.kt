/*
 * Shows a paged list of plane-ticket travel requests fetched from an HTTP API with
 * AndroidNetworking, and lets the user sort and filter it. Sort and filter choices live in two
 * SharedPreferences files: the dialogs write them and loadAllPlaneTicket reads them to build each
 * GET request. Each response appends rows to one shared arrayList and rebuilds the adapter over
 * it, while the loadSerial counter drops replies that belong to an earlier page-1 load. Swipe
 * refresh, both dialogs and the companion result flag all clear the list and reload page 1, and
 * the scroll listener asks for later pages. Failed requests show an offline image, a toast or an
 * error dialog, and an Unauthorized 401 clears the Users preferences and restarts at the splash
 * screen.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.TicketingPlaneTicket
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_ticketing_plane_ticket_data.*
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.*
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen controller that owns the list state, the dialogs and the paging; its inner adapter reads
 * the same arrayList and the Users preferences.
 */
class TicketingPlaneTicketDataActivity : AppCompatActivity() {
    /**
     * Single backing list for the adapter. It is cleared before every page-1 reload and appended
     * to by each response, so page N's rows follow page N-1's.
     */
    var arrayList: ArrayList<TicketingPlaneTicket> = ArrayList<TicketingPlaneTicket>()
    var adapter: TicketingPlaneTicketDataActivity.RVAdminAdapterPlaneTicket?=null
    var alertDialog1: AlertDialog? = null
    /**
     * One Calendar is shared by both date pickers, so picking a start date also moves the initial
     * date the end picker opens on.
     */
    var cal = Calendar.getInstance()
    var textSortItemCount: TextView? = null
    var mSortItemCount = 0
    var mFilterItemCount = 0
    var textFilterItemCount: TextView? = null
    /**
     * rowCount, numberOfPages and pageLoad are copied as strings from the response's INFORMATION
     * object. numberOfPages is the bound the scroll listener checks.
     */
    var rowCount: String?=null
    var numberOfPages: String?=null
    var pageLoad: String?=null
    /**
     * Page number most recently asked for by the scroll listener. It is updated even when no
     * request follows.
     */
    var pageLive: String="1"
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Layout-manager state saved just before a later page is requested and restored after the
     * adapter is rebuilt, so the list does not jump back to the top.
     */
    var recyclerViewState: Parcelable? = null
    /**
     * httpCode and httpMessage are set in onError and read again by the CLOSE button in
     * errorMessage to decide whether to log out.
     */
    var httpCode: String?=null
    var httpMessage: String?=null
    /**
     * Generation counter for page-1 loads. Example: page 3 is requested while loadSerial is 1,
     * then a refresh raises it to 2; the page-3 reply still carries 1 and is ignored. Later pages
     * reuse the serial of the page-1 load before them.
     */
    private var loadSerial = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketing_plane_ticket_data)
        val toolbar = supportActionBar
        toolbar?.title="Plane Ticket"
        toolbar?.setDisplayHomeAsUpEnabled(true)
        // Start every visit without a saved filter or sort
        val clearFiltering = getSharedPreferences("FilteringOnPlaneTicketDataActivity", Context.MODE_PRIVATE).edit()
        clearFiltering?.clear()?.apply()
        val clearSorting = getSharedPreferences("SortingOnPlaneTicketDataActivity", Context.MODE_PRIVATE).edit()
        clearSorting?.clear()?.apply()
        mRecyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this@TicketingPlaneTicketDataActivity)
        mRecyclerView.layoutManager = mLayoutManager
        // Requests page + 1 of the server's pages. Example with numberOfPages "3": page 1 asks for
        // "2" because 2 < 4, page 2 asks for "3", and page 3 asks for nothing because 4 < 4 is
        // false.
        scrollListener = object : EndlessRecyclerViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                pageLive = (page + 1).toString()
                // Assumes an earlier response has already set numberOfPages.
                if ((page + 1) < ((numberOfPages!!.toString().toInt()) + 1)) {
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    loadAllPlaneTicket(pageLive)
                }
            }
        }
        mRecyclerView.addOnScrollListener(scrollListener as EndlessRecyclerViewScrollListener)
        // Pull-to-refresh runs the same reset sequence as onResume and the sort and filter
        // dialogs: show the list, hide the empty image, clear rows, reset the listener, notify,
        // then load page 1.
        swipeContainer.setOnRefreshListener {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllPlaneTicket("1")
        }
        swipeContainer.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        // The adapter is built over arrayList before the first load, so the refresh handler's
        // adapter!! has a value.
        arrayList.clear()
        adapter = RVAdminAdapterPlaneTicket(applicationContext,arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter
        loadAllPlaneTicket("1")
    }

    /**
     * Reloads from page 1 only when the companion flag result has been raised. It then lowers the
     * flag, so the reload happens once per raise.
     */
    override fun onResume() {
        super.onResume()
        if (result){
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllPlaneTicket("1")
            result = false
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    /**
     * Inflates the sort and filter items with badge action views. A custom action view takes its
     * own clicks, so each one forwards its click to onOptionsItemSelected by hand.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sort_filter, menu)
        val menuItemSort  = menu?.findItem(R.id.sort)?.  actionView
        // Requires the menu layout to give both items an action view holding the badge TextView.
        textSortItemCount = menuItemSort!!.findViewById(R.id.sort_badge) as TextView

        val menuItemFilter = menu!!.findItem(R.id.filter)?.actionView
        textFilterItemCount = menuItemFilter!!.findViewById(R.id.filter_badge) as TextView
        // Badges are set here and again after every response, so they are right whichever happens
        // first.
        setupBadge()

        menuItemFilter.setOnClickListener {
            onOptionsItemSelected(menu.findItem(R.id.filter))
        }

        menuItemSort.setOnClickListener {
            onOptionsItemSelected(menu.findItem(R.id.sort))
        }
        return true
    }
    /**
     * Opens the matching dialog, then still returns the superclass result, so Up and other items
     * keep their default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.sort -> {
                sort()
            }
            R.id.filter -> {
                filter()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Counts the active filter and sort choices into the two toolbar badges. The filter count is
     * taken only when the "filter" key exists: the date range adds 1 and a non-empty document
     * number adds 1; status is not counted. Example: a date range with an empty document number
     * shows "1". The sort badge is 0 or 1 depending on whether "sortby" is stored.
     */
    private fun setupBadge(){
        mFilterItemCount = 0
        val shared = getSharedPreferences("FilteringOnPlaneTicketDataActivity", Context.MODE_PRIVATE)
        if (shared.getString("filter", null) != null){
            if (shared.getString("startdocumentdate", null) != "") mFilterItemCount += 1
            if (shared.getString("documentno", null) != "") mFilterItemCount += 1
        }
        // The badge views are null until onCreateOptionsMenu has run, so a response that arrives
        // earlier just skips the badge update.
        if (textFilterItemCount != null) {
            if (mFilterItemCount == 0) {
                if (textFilterItemCount!!.visibility != View.GONE) {
                    textFilterItemCount!!.visibility = View.GONE
                }
            } else {
                // The count is capped at 99 for display.
                textFilterItemCount!!.text = mFilterItemCount.coerceAtMost(99).toString()
                if (textFilterItemCount!!.visibility != View.VISIBLE) {
                    textFilterItemCount!!.visibility = View.VISIBLE
                }
            }
        }
        mSortItemCount = 0
        val sharedSort = getSharedPreferences("SortingOnPlaneTicketDataActivity", Context.MODE_PRIVATE)
        if (sharedSort.getString("sortby", null) != null) mSortItemCount += 1
        if (textSortItemCount != null) {
            if (mSortItemCount == 0) {
                if (textSortItemCount!!.visibility != View.GONE) {
                    textSortItemCount!!.visibility = View.GONE
                }
            } else {
                textSortItemCount!!.text = mSortItemCount.coerceAtMost(99).toString()
                if (textSortItemCount!!.visibility != View.VISIBLE) {
                    textSortItemCount!!.visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Opens the sort dialog, prefilled from the sort preferences. On confirm it checks the column
     * and order as a pair, stores them or removes them, and reloads page 1.
     */
    private fun sort(){
        val mDialogView = LayoutInflater.from(this@TicketingPlaneTicketDataActivity).inflate(R.layout.alert_dialog_sort_travel_request, null)
        val mBuilder = AlertDialog.Builder(this@TicketingPlaneTicketDataActivity)
            .setView(mDialogView)
            .setTitle("Set Data Sort")
        val shared = getSharedPreferences("SortingOnPlaneTicketDataActivity", Context.MODE_PRIVATE)
        if (shared.getString("sortby", null) != null){
            mDialogView.etSortBy.setText(shared.getString("sortby", null))
            // Order is restored only when a sort column was stored, since both are saved together.
            if (shared.getString("order", null) != "") mDialogView.etOrder.setText(shared.getString("order", null))
        }
        val mAlertDialog = mBuilder.show()
        mDialogView.etSortBy.setOnClickListener(PlaneTicketSortByClickListener(this, mDialogView))
        mDialogView.etOrder.setOnClickListener(OrderClickListener(this, mDialogView))
        mDialogView.findViewById<CardView>(R.id.btnClear).setOnClickListener(ClearSortClickListener(mDialogView))
        mDialogView.btnSort.setOnClickListener{
            // Sort column and order must be given together
            if (!(mDialogView.etSortBy.text!!.isBlank() && mDialogView.etSortBy.text!!.isEmpty())){
                if (mDialogView.etOrder.text.isNullOrBlank()) {
                    mDialogView.etOrder.error = "Order by is required"
                    return@setOnClickListener
                }
            }
            if (!(mDialogView.etOrder.text!!.isBlank() && mDialogView.etOrder.text!!.isEmpty())) {
                if (mDialogView.etSortBy.text.isNullOrBlank()) {
                    mDialogView.etSortBy.error = "Sort by column is required"
                    return@setOnClickListener
                }
            }
            // putString with null removes the key, which is how loadAllPlaneTicket and setupBadge
            // see that no sort is active.
            if (mDialogView.etSortBy.text.isNullOrBlank() && mDialogView.etOrder.text.isNullOrBlank()){
                shared.edit().putString("sortby",null).apply()
                shared.edit().putString("order",null).apply()
            }else{
                shared.edit().putString("sortby",mDialogView.etSortBy.text.toString()).apply()
                shared.edit().putString("order",mDialogView.etOrder.text.toString()).apply()
            }
            // Reset and reload so page 1 comes back in the new order; the dialog closes only after
            // a save that passed the checks.
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllPlaneTicket("1")
            mAlertDialog.dismiss()
        }
    }
    /**
     * Opens the filter dialog: document number plus a start and end document date picked from
     * DatePickerDialogs. Confirm stores the values under the "filter" marker, or clears the file
     * when everything is empty, then reloads page 1.
     */
    private fun filter(){
        val mDialogView = LayoutInflater.from(this@TicketingPlaneTicketDataActivity).inflate(R.layout.alert_dialog_filter_travel_request, null)
        val mBuilder = AlertDialog.Builder(this@TicketingPlaneTicketDataActivity)
            .setView(mDialogView)
            .setTitle("Set Data Filter")
        val shared = getSharedPreferences("FilteringOnPlaneTicketDataActivity", Context.MODE_PRIVATE)
        // Fields are prefilled only when the "filter" marker was saved. The end date is restored
        // only together with a non-empty start date.
        if (shared.getString("filter", null) != null){
            if (shared.getString("startdocumentdate", null) != "") {
                mDialogView.etStartDocumentDate.setText(shared.getString("startdocumentdate", null))
                mDialogView.etEndDocumentDate.setText(shared.getString("enddocumentdate", null))
            }
            if (shared.getString("status", null) != "") mDialogView.etStatus.setText(shared.getString("status", null))
            if (shared.getString("documentno", null) != "") mDialogView.etDocumentNo.setText(shared.getString("documentno", null))
        }
        // Both listeners write the picked day into the shared cal and show it through
        // updateDateInView, so the field text always uses the yyyy-MM-dd form.
        val dateSetListenerAwal = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            mDialogView.etStartDocumentDate.setText(updateDateInView())
        }
        val dateSetListenerAkhir = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            mDialogView.etEndDocumentDate.setText(updateDateInView())
        }
        mDialogView.etStartDocumentDate.setOnClickListener {
            DatePickerDialog(
                this,
                dateSetListenerAwal,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        mDialogView.etEndDocumentDate.setOnClickListener {
            DatePickerDialog(
                this,
                dateSetListenerAkhir,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        // The status field is hidden in this screen, yet its text still counts in the all-empty
        // check below.
        mDialogView.etStatus.visibility = View.GONE
        val mAlertDialog = mBuilder.show()
        mDialogView.findViewById<CardView>(R.id.btnClear).setOnClickListener(ClearFilterClickListener(mDialogView))
        mDialogView.btnFilter.setOnClickListener{
            // An empty string, not a removed key, marks an unused document number. Both setupBadge
            // and loadAllPlaneTicket test against "".
            if (mDialogView.etDocumentNo.text.isNullOrBlank()) {
                shared.edit().putString("documentno", "").apply()
            } else {
                shared.edit().putString("documentno", mDialogView.etDocumentNo.text.toString()).apply()
            }
            // Start and end document dates must be given together
            if (!(mDialogView.etStartDocumentDate.text!!.isBlank() && mDialogView.etStartDocumentDate.text!!.isEmpty())) {
                if (mDialogView.etEndDocumentDate.text.isNullOrBlank()) {
                    mDialogView.etEndDocumentDate.error = "End document date is required"
                    return@setOnClickListener
                }
            }
            if (!(mDialogView.etEndDocumentDate.text!!.isBlank() && mDialogView.etEndDocumentDate.text!!.isEmpty())) {
                if (mDialogView.etStartDocumentDate.text.isNullOrBlank()) {
                    mDialogView.etStartDocumentDate.error = "Start document date is required"
                    return@setOnClickListener
                }
            }
            // "1" marks the filter as active and is also sent as the filter query parameter.
            shared.edit().putString("filter","1").apply()
            // Dates are stored as a pair, or both as "" when neither is set.
            if (mDialogView.etStartDocumentDate.text.isNullOrBlank() && mDialogView.etEndDocumentDate.text.isNullOrBlank()){
                shared.edit().putString("startdocumentdate","").apply()
                shared.edit().putString("enddocumentdate","").apply()
            }else{
                shared.edit().putString("startdocumentdate",mDialogView.etStartDocumentDate.text.toString()).apply()
                shared.edit().putString("enddocumentdate",mDialogView.etEndDocumentDate.text.toString()).apply()
            }
            // When every field is empty the whole filter file is cleared, removing the "filter"
            // marker, so no filter parameters are sent and the badge falls to 0.
            if (
                mDialogView.etDocumentNo.text.isNullOrEmpty() &&
                mDialogView.etStartDocumentDate.text.isNullOrEmpty() &&
                mDialogView.etEndDocumentDate.text.isNullOrEmpty() &&
                mDialogView.etStatus.text.isNullOrEmpty()
            ){
                shared.edit().clear().apply()
            }
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllPlaneTicket("1")
            mAlertDialog.dismiss()
        }
    }
    /**
     * Formats cal with Locale.US so the digits stay ASCII and zero-padded. Example: month index 2
     * and day 5 give "-03-05" at the end.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }
    /**
     * Builds and sends one GET for the given page. Page 1 starts a new load generation and shows
     * the refresh spinner. Later pages append to the current list under the same generation.
     */
    private fun loadAllPlaneTicket(loadPage: String){
        // Only a first-page load shows the spinner and raises loadSerial. Callers pass "1" or the
        // listener's page + 1 as text.
        if (loadPage.toInt() <2) {
            swipeContainer.isRefreshing = true
            loadSerial++
        }
        val serial = loadSerial
        // The token comes from the Users preferences, the same file cleared on an Unauthorized
        // error.
        val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val Token = shared?.getString("Token", null)
        // The fixed part of the request: plane-ticket type, auth and type headers, device name and
        // the page number.
        val anr = AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addQueryParameter("ticket_type","PLANE_TICKET")
            .addHeaders("Token",Token)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTicketing)
            .addHeaders("Device",ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("page",loadPage)
        val sharedFilter = getSharedPreferences("FilteringOnPlaneTicketDataActivity", Context.MODE_PRIVATE)
        val sharedSort = getSharedPreferences("SortingOnPlaneTicketDataActivity", Context.MODE_PRIVATE)
        // With a filter, its fields are sent and the sort is added inside; without one, the
        // else-if still sends the sort. So a stored sort is sent in both cases.
        if (sharedFilter.getString("filter", null) != null){
            anr.addQueryParameter("filter",sharedFilter.getString("filter", null))
            // The end date goes along only when the start date is non-empty, matching the pair
            // rule in the filter dialog.
            if (sharedFilter.getString("startdocumentdate", null) != "") {
                anr.addQueryParameter("startdocumentdate", sharedFilter.getString("startdocumentdate", null).toString())
                anr.addQueryParameter("enddocumentdate", sharedFilter.getString("enddocumentdate", null).toString())
            }
            if (sharedFilter.getString("documentno", null) != "") anr.addQueryParameter("documentno", sharedFilter.getString("documentno", null))
            if (sharedSort.getString("sortby", null) != null){
                val sortby = sharedSort.getString("sortby", null)
                val order = sharedSort.getString("order", null)
                // Map the displayed sort column to the API column name
                var temp_sortby = ""
                // A column label outside the two known ones leaves temp_sortby empty, so an empty
                // sortby parameter is sent.
                when(sortby){
                    "Document Date" -> {
                        temp_sortby = "req_date"
                    }"Document Number" -> {
                        temp_sortby = "docno"
                    }
                }
                anr.addQueryParameter("sortby",temp_sortby)
                anr.addQueryParameter("order",order)
            }
        }else if (sharedSort.getString("sortby", null) != null){
            val sortby = sharedSort.getString("sortby", null)
            val order = sharedSort.getString("order", null)
            var temp_sortby = ""
            when(sortby){
                "Document Date" -> {
                    temp_sortby = "req_date"
                }"Document Number" -> {
                    temp_sortby = "docno"
                }
            }
            anr.addQueryParameter("sortby",temp_sortby)
            anr.addQueryParameter("order",order)
        }
        anr.setPriority(Priority.HIGH)
        // The reply is parsed as a JSON object; onResponse and onError report back to this
        // activity.
        anr.build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // Drops replies from an earlier page-1 generation so they cannot add rows to a
                    // list that was cleared since.
                    if (serial != loadSerial) return
                    // Paging info from INFORMATION replaces the stored values on every reply,
                    // including later pages.
                    val information  = response.getJSONObject("INFORMATION")
                    rowCount = information.getString("ROW_COUNT")
                    numberOfPages = information.getString("NUMBER_OF_PAGES")
                    pageLoad = information.getString("PAGE")
                    val data: JSONArray = response.getJSONArray("DATA")
                    // An empty DATA array from any page hides the list and shows the no-data
                    // image. The adapter is still rebuilt over the current rows.
                    if (data.length()==0){
                        adapter = RVAdminAdapterPlaneTicket(applicationContext,arrayList)
                        adapter!!.notifyDataSetChanged()
                        mRecyclerView.adapter = adapter
                        swipeContainer.isRefreshing = false
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.nodata)
                        ivNoData.visibility = View.VISIBLE
                    }
                    // Each row becomes one TicketingPlaneTicket built from 24 string fields taken
                    // in constructor order.
                    for (i in 0 until data.length()){
                        val json: JSONObject? = data.optJSONObject(i)
                        arrayList.add(
                            TicketingPlaneTicket(
                                json!!.getString("uniq"),
                                json!!.getString("category"),
                                json!!.getString("req_date"),
                                json!!.getString("nik"),
                                json!!.getString("nama"),
                                json!!.getString("rpdno"),
                                json!!.getString("docno"),
                                json!!.getString("tr_date"),
                                json!!.getString("tr_from"),
                                json!!.getString("tr_to"),
                                json!!.getString("approved"),
                                json!!.getString("proceed"),
                                json!!.getString("appr_by"),
                                json!!.getString("appr_date"),
                                json!!.getString("create_by"),
                                json!!.getString("create_date"),
                                json!!.getString("edit_by"),
                                json!!.getString("edit_date"),
                                json!!.getString("Approver"),
                                json!!.getString("req_close"),
                                json!!.getString("Head_Approval"),
                                json!!.getString("Head_Approved_By"),
                                json!!.getString("Head_Approved_Date"),
                                json!!.getString("ticketing_url")
                            )
                        )
                        // The adapter is rebuilt and attached once, after the last row of this
                        // page is added, not after every row.
                        if (data.length()-1==i){
                            adapter = RVAdminAdapterPlaneTicket(applicationContext,arrayList)
                            adapter?.notifyDataSetChanged()
                            mRecyclerView.adapter = adapter
                            // Keep the scroll position when appending a further page
                            if (loadPage != "1"){
                                mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                            }
                        }
                    }
                    // Runs after every reply handled here, empty or not, so the spinner stops and
                    // the badges match the stored choices.
                    swipeContainer.isRefreshing = false
                    setupBadge()
                }
                // Three outcomes. Error code 0 with no body is treated as no connection and shows
                // the offline image. A JSON body shows its ErrorMessage as a toast and a dialog. A
                // body that is not JSON shows the error detail as a toast.
                override fun onError(anError: ANError?) {
                    swipeContainer.isRefreshing = false
                    if (anError?.errorCode.toString() == "0" && anError?.errorBody.toString() == "null") {
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.offline)
                        ivNoData.visibility = View.VISIBLE
                    } else {
                        try {
                            // httpCode and httpMessage are stored before errorMessage opens,
                            // because its CLOSE handler reads them.
                            val obj = JSONObject(anError?.errorBody.toString())
                            Toast.makeText(applicationContext,obj.getString("ErrorMessage"),Toast.LENGTH_SHORT).show()
                            httpCode = anError?.errorCode.toString()
                            httpMessage = (obj.getString("ErrorMessage").toString())
                            // Only the exact pair "Unauthorized" with code "401" is reported as an
                            // expired session, which later triggers the logout path.
                            if (httpMessage == "Unauthorized" && httpCode == "401") {
                                errorMessage("Your session has expired.")
                            } else if (obj.getString("ErrorMessage") != null) {
                                errorMessage(httpMessage.toString())
                            }
                        } catch (e: JSONException) {
                            Toast.makeText(applicationContext,anError?.errorDetail.toString(),Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }
    /**
     * Shows a modal error dialog that cannot be dismissed by touching outside it. On CLOSE, an
     * Unauthorized 401 clears the Users preferences and starts SplashscreenActivity as a fresh
     * task; any other error just closes the dialog.
     */
    fun errorMessage(message: String){
        val builderInner = AlertDialog.Builder(this@TicketingPlaneTicketDataActivity)
        builderInner.setTitle("Error")
        builderInner.setIcon(R.drawable.ic_error)
        builderInner.setMessage(message)
        builderInner.setPositiveButton("CLOSE",
            DialogInterface.OnClickListener { dialog, which ->
                if (httpMessage == "Unauthorized" && httpCode == "401"){
                    dialog.dismiss()
                    getSharedPreferences("Users", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
                    val intent = Intent(this@TicketingPlaneTicketDataActivity, SplashscreenActivity::class.java)
                    // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to
                    // this list after logout. finish() also ends this instance.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }else{
                    dialog.dismiss()
                }
            })
        val alertDialog: AlertDialog = builderInner.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }
    /**
     * Binds each TicketingPlaneTicket to a list card. Being inner, it can read the activity's
     * Users preferences to decide whether to show the approval prompt.
     */
    inner class RVAdminAdapterPlaneTicket(val context: Context, val arrayList: ArrayList<TicketingPlaneTicket>): RecyclerView.Adapter<TicketingPlaneTicketDataActivity.RVAdminAdapterPlaneTicket.Holder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketingPlaneTicketDataActivity.RVAdminAdapterPlaneTicket.Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_ticketing_plane_ticket_data, parent, false))
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        override fun onBindViewHolder(holder: TicketingPlaneTicketDataActivity.RVAdminAdapterPlaneTicket.Holder, position: Int) {
            // Holders are recycled, so the approval prompt is hidden first and only the matching
            // branches below show it again.
            holder.view.findViewById<TextView>(R.id.tvClickHereForApproval).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.tvDocumentNo).text = arrayList[position].docno
            // Dates are cut to their first 10 characters unless the value is null or the text
            // "null", in which case it is shown as is.
            holder.view.findViewById<TextView>(R.id.tvReqDate).text = ":"+"\t"+if (arrayList[position].req_date != null &&
                arrayList[position].req_date.toString() != "null"
            ) arrayList[position].req_date?.substring(0, 10) else arrayList[position].req_date
            holder.view.findViewById<TextView>(R.id.tvEmpNo).text = ":"+"\t"+arrayList[position].nik
            holder.view.findViewById<TextView>(R.id.tvName).text = ":"+"\t"+arrayList[position].nama
            holder.view.findViewById<TextView>(R.id.tvSPPDNo).text = ":"+"\t"+arrayList[position].rpdno
            holder.view.findViewById<TextView>(R.id.tvTravelDate).text = ":"+"\t"+if (arrayList[position].tr_date != null &&
                arrayList[position].tr_date.toString() != "null"
            ) arrayList[position].tr_date?.substring(0, 10) else arrayList[position].tr_date
            holder.view.findViewById<TextView>(R.id.tvSource).text = ":"+"\t"+arrayList[position].tr_from
            holder.view.findViewById<TextView>(R.id.tvDestination).text = ":"+"\t"+arrayList[position].tr_to
            // The approved text is both the status label and the key for the card colour. A value
            // outside the listed cases sets no background here.
            holder.view.findViewById<TextView>(R.id.tvStatus).text = arrayList[position].approved
            when (arrayList[position].approved.toString()){
                "Agreed" ->{
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_agreed_to_issue)
                }
                "Issued" ->{
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_issued)
                }
                "Need Head Approval" ->{
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_need_head_approval)
                    // Besides the existing rule, Head_Approval counts as set only when it is "1"
                    // or "true", and Head_Approved_By must equal the stored Username exactly.
                    val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    val username = shared?.getString("Username", null)
                    // Only the assigned head, who is not the requester, may approve
                    if (arrayList[position].nik.toString()!=username.toString()){
                        if (arrayList[position].Head_Approval.toString() == "1" || arrayList[position].Head_Approval.toString() == "true"){
                            if (arrayList[position].Head_Approved_By.toString() == username.toString()) {
                                holder.view.findViewById<TextView>(R.id.tvClickHereForApproval).visibility = View.VISIBLE
                            }
                        }
                    }
                }
                "Rejected" ->{
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_rejected)
                }
                "Hold" ->{
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_hold)
                    val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    val username = shared?.getString("Username", null)
                    // For Hold, the prompt needs a different requester, a docno not containing
                    // "TRQ" (case-sensitive), and the Username appearing anywhere inside the
                    // Approver text.
                    if (arrayList[position].nik.toString()!=username.toString() && !arrayList[position].docno.toString().contains("TRQ", false)){
                        if (arrayList[position].Approver.toString().contains(username.toString())) {
                            holder.view.findViewById<TextView>(R.id.tvClickHereForApproval).visibility = View.VISIBLE
                        }
                    }
                }
                "Processed" ->{
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_processed)
                }
                "Approved" ->{
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_approved)
                }
            }
            // The click listener gets this adapter and the position bound at this time.
            holder.view.findViewById<CardView>(R.id.cvList).setOnClickListener(PlaneTicketClickListener(this,position))
        }
        /**
         * Holds only the root view. Every child is looked up with findViewById on each bind.
         */
        inner class Holder(val view: View): RecyclerView.ViewHolder(view)
    }
    /**
     * result lives on the companion, so it is shared by all instances in the process and survives
     * recreation of this activity. onResume reads it and resets it to false.
     */
    companion object{
        var result = false
    }
}
