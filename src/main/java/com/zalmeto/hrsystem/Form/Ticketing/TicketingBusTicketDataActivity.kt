/*
 * Lists bus-ticket requests that a travel-request endpoint returns page by page, and lets the user
 * refresh, filter and sort that list. Filter and sort choices are kept in two SharedPreferences
 * files: the dialogs write them, and loadAllBusTicket reads them to build query parameters. Both
 * files are wiped when the activity is created. Every reload path clears arrayList, resets the
 * scroll listener and requests page "1", while the scroll listener requests later pages that are
 * appended to the same list. Each response rebuilds the inner adapter over that shared list. A
 * serial counter drops responses from superseded first-page loads, and a 401 "Unauthorized" error
 * logs the user out.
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
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.TicketingBusTicket
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_ticketing_bus_ticket_data.*
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.*
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.*
import kotlinx.android.synthetic.main.list_ticketing_bus_ticket_data.view.*

import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

class TicketingBusTicketDataActivity : AppCompatActivity() {
    /**
     * Replaced by a new instance after each response that has rows and after an empty one, so
     * other code must reach the current adapter through this field. It is non-null from onCreate
     * onward, which the !! uses depend on.
     */
    var adapter: RVAdminAdapterBusTicket? = null
    /**
     * The one list that every adapter instance binds to. Reloads clear it and each response
     * appends its rows, so pages accumulate here in the order they arrive.
     */
    var arrayList = ArrayList<TicketingBusTicket>()
    /**
     * Recomputed from the filter preferences on every setupBadge call rather than tracked
     * incrementally.
     */
    var mFilterItemCount: Int = 0
    var textFilterItemCount: TextView? = null
    var alertDialog1: AlertDialog? = null
    /**
     * Recomputed by setupBadge: 1 when a sort column is stored, otherwise 0.
     */
    var mSortItemCount: Int = 0
    var textSortItemCount: TextView? = null
    /**
     * rowCount, numberOfPages and pageLoad are copied as strings from the INFORMATION object of
     * the latest response. numberOfPages caps how far onLoadMore requests pages, and it stays null
     * until the first response arrives.
     */
    var rowCount: String? = null
    var numberOfPages: String? = null
    var pageLoad: String? = null
    /**
     * Holds the last page number produced by the scroll listener, as a string because the request
     * sends the page as a query parameter.
     */
    var pageLive:String = "1"
    var scrollListener : EndlessRecyclerViewScrollListener? = null
    /**
     * The layout manager state saved just before a later page is requested. It is restored after
     * that page is bound, so swapping in a new adapter returns the list to where the user was
     * scrolling.
     */
    var recyclerViewState : Parcelable? = null
    /**
     * httpCode and httpMessage are set in onError and read again when the error dialog's button is
     * pressed, to decide whether to log out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * Incremented only when page 1 is requested. Each request captures the value, and onResponse
     * drops any reply whose captured value no longer matches. Example: a refresh starts load 3,
     * then a sort starts load 4; when the reply for load 3 arrives it returns early, so its rows
     * never mix into the new list.
     */
    private var loadSerial = 0
    /**
     * A single Calendar shared by both date pickers. Each picker opens on the last date chosen in
     * either one, and updateDateInView formats whatever it currently holds.
     */
    var cal = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketing_bus_ticket_data)

        //Action Bar
        val ab: ActionBar? = supportActionBar
        // The up arrow enabled here is handled by onSupportNavigateUp.
        ab?.setTitle("Bus Ticket")
        ab?.setDisplayHomeAsUpEnabled(true)

        //This sessions is to clear the filter and sort on the shared preference
        val clearFiltering = getSharedPreferences("FilteringOnBusTicketDataActivity", Context.MODE_PRIVATE)
        // Both preference files are cleared before the first load reads them, so every visit
        // starts with no filter, no sort and empty badges.
        clearFiltering?.edit()?.clear()?.apply()
        val clearSorting = getSharedPreferences("SortingOnBusTicketDataActivity", Context.MODE_PRIVATE)
        clearSorting?.edit()?.clear()?.apply()

        // Set RecyclerView Type & Size
        mRecyclerView.setHasFixedSize(true)
        val llm = LinearLayoutManager(this@TicketingBusTicketDataActivity)
        mRecyclerView.layoutManager = llm

        // Set Endless RecyclerView
        scrollListener = object : EndlessRecyclerViewScrollListener(llm) {
            // The page value from the listener is raised by one to get the page to send, and a
            // request goes out only while that page is within NUMBER_OF_PAGES. Example: with
            // numberOfPages "3", a page of 2 gives nextPage 3, and 3 < 4 requests page "3"; a page
            // of 3 gives 4, which is not below 4, so nothing is sent.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                val nextPage = page + 1
                pageLive = nextPage.toString()
                if (nextPage < numberOfPages!!.toInt() + 1) {
                    // Saved before the request so that the response for this page can restore it
                    // after rebuilding the adapter.
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    loadAllBusTicket(pageLive)
                }
            }
        }
        mRecyclerView.addOnScrollListener(scrollListener!!)

        // Set Refresh Layout
        swipeContainer.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList?.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllBusTicket("1")
        })
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light)

        // Clear ArrayList
        arrayList?.clear()

        // Set RecyclerView Adapter
        adapter = RVAdminAdapterBusTicket(applicationContext, arrayList)
        // The adapter is created before the first load so that the refresh listener and the
        // responses can use adapter!! from the start.
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter

        //Call Data
        loadAllBusTicket("1")
    }

    override fun onResume() {
        super.onResume()
        // The result flag lives in the companion object, so it can be set without a reference to
        // this activity. When it is true on resume, the list reloads from page 1 once and the flag
        // is cleared, so later resumes keep the current list.
        if (result == true){
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList?.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllBusTicket("1")
            result = false
        }
    }

    companion object{
        /**
         * Shared by every instance of this activity, and false unless something sets it.
         */
        var result = false
    }

    /**
     * Makes the action-bar up arrow behave like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The sort and filter items use custom action views with badge TextViews. Because an action
     * view takes the click itself, listeners forward taps to onOptionsItemSelected by hand.
     * setupBadge runs here because the badge views exist only once the menu is inflated; before
     * that the TextView fields are null and setupBadge skips them.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {//Set Menu Sort & Filter
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_sort_filter, menu)
        val item_sort: MenuItem? = menu?.findItem(R.id.sort)
        val sort_badge : View? = item_sort?.actionView?.findViewById(R.id.sort_badge)
        textSortItemCount = sort_badge as TextView
        val item_filter = menu?.findItem(R.id.filter)
        val filter_badge : View? = item_filter?.actionView?.findViewById(R.id.filter_badge)
        textFilterItemCount = filter_badge as TextView
        setupBadge()
        val filterMenu: View? = item_filter?.actionView
        filterMenu!!.setOnClickListener {
            onOptionsItemSelected(item_filter)
        }
        val sortMenu: View? = item_sort?.actionView
        sortMenu!!.setOnClickListener {
            onOptionsItemSelected(item_sort)
        }
        return true
    }

    /**
     * Only the sort and filter ids open dialogs. Every item, including those two, is still passed
     * to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {// action button
        item?.let {
            when (it.itemId) {
                R.id.sort -> {
                    sort()
                }
                R.id.filter -> {
                    filter()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Counts active criteria for the two badges, and only counts filter criteria while the
     * "filter" flag key exists. A non-empty start date counts once, because the two dates are
     * always saved as a pair, and a non-empty document number counts once; status is never
     * counted. Example: a saved start and end date with an empty document number shows "1". Counts
     * above 99 would show as 99.
     */
    private fun setupBadge() {//Badge
        //Filter
        mFilterItemCount = 0
        val filter = getSharedPreferences("FilteringOnBusTicketDataActivity", Context.MODE_PRIVATE)
        if (filter?.getString("filter", null) != null) {
            if (!filter?.getString("startdocumentdate", null).isNullOrEmpty()){
                mFilterItemCount++
            }
            // The document number is written in the same click that sets the "filter" flag, so
            // here it is either "" or a typed value.
            if (filter?.getString("documentno", null) != ""){
                mFilterItemCount++
            }
        }

        if (textFilterItemCount != null) {
            if (mFilterItemCount == 0) {
                if (textFilterItemCount!!.visibility != View.GONE) {
                    textFilterItemCount!!.visibility = View.GONE
                }
            } else {
                textFilterItemCount!!.text = Math.min(mFilterItemCount, 99).toString()
                if (textFilterItemCount!!.visibility != View.VISIBLE) {
                    textFilterItemCount!!.visibility = View.VISIBLE
                }
            }
        }
        //Sort
        mSortItemCount = 0
        val sorting = getSharedPreferences("SortingOnBusTicketDataActivity", Context.MODE_PRIVATE)
        // Saving an empty sort removes the key, so this null check alone tells whether a sort is
        // active.
        if (sorting?.getString("sortby", null) != null){
            mSortItemCount++
        }
        if (textSortItemCount != null) {
            if (mSortItemCount == 0) {
                if (textSortItemCount!!.visibility != View.GONE) {
                    textSortItemCount!!.visibility = View.GONE
                }
            } else {
                textSortItemCount!!.text = Math.min(mSortItemCount, 99).toString()
                if (textSortItemCount!!.visibility != View.VISIBLE) {
                    textSortItemCount!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Opens the sort dialog, pre-filled from the stored choice. The column and order are chosen
     * from fixed pick lists rather than typed, and nothing is saved until Sort passes validation.
     */
    private fun sort(){//Set Sorting
        val dialogLayout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_sort_travel_request, null)
        val dialogBuilder =
            AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setTitle("Set Data Sort")

        val sorting = getSharedPreferences("SortingOnBusTicketDataActivity", Context.MODE_PRIVATE)
        if (sorting?.getString("sortby", null) != null){
            dialogLayout.etSortBy.setText(sorting?.getString("sortby", null))
            // The order is filled in only when a sort column was stored, because the two are saved
            // together.
            if (sorting?.getString("order", null) != ""){
                dialogLayout.etOrder.setText(sorting?.getString("order", null))
            }
        }

        // The dialog is shown before the click listeners are attached. They still work because
        // they are set on views inside the layout being shown, and mAlertDialog is kept so that
        // Sort can dismiss it.
        val mAlertDialog = dialogBuilder.show()
        // Pick the sort column from the columns supported by the list request
        dialogLayout.etSortBy.setOnClickListener {
            // These labels must match the mapping in loadAllBusTicket, which turns them into
            // "docno" and "req_date"; any other label would be sent as an empty sortby.
            val sortColumns = arrayOf("Document Number", "Document Date")
            AlertDialog.Builder(this)
                .setItems(sortColumns) { _, which -> dialogLayout.etSortBy.setText(sortColumns[which]) }
                .show()
        }
        dialogLayout.etOrder.setOnClickListener {
            val orders = arrayOf("ASC", "DESC")
            AlertDialog.Builder(this)
                .setItems(orders) { _, which -> dialogLayout.etOrder.setText(orders[which]) }
                .show()
        }
        // Clear only empties the fields. The stored sort changes only when Sort is pressed, so
        // closing the dialog after Clear keeps the old sort.
        dialogLayout.findViewById<CardView>(R.id.btnClear).setOnClickListener {
            dialogLayout.etSortBy.setText("")
            dialogLayout.etOrder.setText("")
        }
        dialogLayout.btnSort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A column without an order, or an order without a column, puts an error on the
                // missing field and leaves the dialog open. Only when both fields are set or both
                // are blank does the choice get saved, the list reload from page 1 and the dialog
                // close.
                when {
                    ((dialogLayout.etSortBy.text!!.isNotBlank() || dialogLayout.etSortBy.text!!.isNotEmpty()) && (dialogLayout.etOrder.text.isNullOrBlank())) -> {
                        dialogLayout.etOrder.error = "Order by is required"
                    }
                    ((dialogLayout.etOrder.text!!.isNotBlank() || dialogLayout.etOrder.text!!.isNotEmpty()) && dialogLayout.etSortBy.text.isNullOrBlank()) -> {
                        dialogLayout.etSortBy.error = "Sort by column is required"
                    }
                    else -> {
                        if (dialogLayout.etSortBy.text.isNullOrBlank() && dialogLayout.etOrder.text.isNullOrBlank()) {
                            // Putting null removes the key in SharedPreferences. The later
                            // getString("sortby", null) checks then see no sort, so the badge
                            // clears and no sort parameters are sent.
                            sorting!!.edit().putString("sortby", null).apply()
                            sorting!!.edit().putString("order", null).apply()
                        } else {
                            sorting!!.edit().putString("sortby", dialogLayout.etSortBy.text.toString()).apply()
                            sorting!!.edit().putString("order", dialogLayout.etOrder.text.toString()).apply()
                        }
                        mRecyclerView.visibility = View.VISIBLE
                        ivNoData.visibility = View.GONE
                        arrayList?.clear()
                        scrollListener!!.resetState()
                        adapter!!.notifyDataSetChanged()
                        loadAllBusTicket("1")
                        mAlertDialog.dismiss()
                    }
                }
            }
        })
    }

    /**
     * Opens the filter dialog, pre-filled from the stored values. The date fields open date
     * pickers, and validation requires both dates or neither before anything reloads.
     */
    private fun filter() {//Set Filtering
        val dialogLayout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_filter_travel_request, null)
        val dialogBuilder = AlertDialog.Builder(this)
            .setView(dialogLayout)
            .setTitle("Set Data Filter")
        // Stored values are read back only when the "filter" flag exists, because clearing every
        // field removes the whole file, including that flag.
        val filter = getSharedPreferences("FilteringOnBusTicketDataActivity", Context.MODE_PRIVATE)
        if (filter?.getString("filter", null) != null){
            // Checking only the start date is enough, because both dates are always written
            // together.
            if (filter?.getString("startdocumentdate", null) != ""){
                dialogLayout.etStartDocumentDate.setText(filter?.getString("startdocumentdate", null))
                dialogLayout.etEndDocumentDate.setText(filter?.getString("enddocumentdate", null))
            }
            if (filter?.getString("status", null) != ""){
                dialogLayout.etStatus.setText(filter?.getString("status", null))
            }
            if (filter?.getString("documentno", null) != ""){
                dialogLayout.etDocumentNo.setText(filter?.getString("documentno", null))
            }
        }
        // The two listeners differ only in the field they fill. Both write into the shared cal
        // before formatting it.
        val dateSetListenerAwal = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                   dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                dialogLayout.etStartDocumentDate.setText(updateDateInView())
            }
        }
        val dateSetListenerAkhir = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                   dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                dialogLayout.etEndDocumentDate.setText(updateDateInView())
            }
        }
        dialogLayout.etStartDocumentDate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                DatePickerDialog(this@TicketingBusTicketDataActivity,dateSetListenerAwal, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
            }
        })
        dialogLayout.etEndDocumentDate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                DatePickerDialog(this@TicketingBusTicketDataActivity,dateSetListenerAkhir, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
            }
        })
        // The status field is hidden. btnFilter never stores a status, so the field matters only
        // in the all-empty check below.
        dialogLayout.etStatus.visibility = View.GONE
        val mAlertDialog = dialogBuilder.show()
        dialogLayout.findViewById<CardView>(R.id.btnClear).setOnClickListener {
            dialogLayout.etStartDocumentDate.setText("")
            dialogLayout.etEndDocumentDate.setText("")
            dialogLayout.etStatus.setText("")
            dialogLayout.etDocumentNo.setText("")
        }
        // Sets the "filter" flag and saves the document number, using "" when it is blank. It then
        // applies the same both-or-neither rule to the dates as the sort dialog applies to its
        // fields.
        dialogLayout.btnFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                filter?.edit()?.putString("filter", "1")?.apply()
                if (dialogLayout.etDocumentNo.text.isNullOrBlank()) {
                    filter?.edit()?.putString("documentno", "")?.apply()
                } else {
                    filter?.edit()?.putString("documentno", dialogLayout.etDocumentNo.text.toString())?.apply()
                }

                when {
                    ((dialogLayout.etStartDocumentDate.text!!.isNotBlank() || dialogLayout.etStartDocumentDate.text!!.isNotEmpty()) && (dialogLayout.etEndDocumentDate.text.isNullOrBlank())) -> {
                        dialogLayout.etEndDocumentDate.error = "End document date is required"
                    }
                    ((dialogLayout.etEndDocumentDate.text!!.isNotBlank() || dialogLayout.etEndDocumentDate.text!!.isNotEmpty()) && dialogLayout.etStartDocumentDate.text.isNullOrBlank()) -> {
                        dialogLayout.etStartDocumentDate.error = "Start document date is required"
                    }
                    else -> {
                        // Blank dates are stored as "" rather than removed. setupBadge and
                        // loadAllBusTicket both treat an empty start date as having no date range.
                        if (dialogLayout.etStartDocumentDate.text.isNullOrBlank() && dialogLayout.etEndDocumentDate.text.isNullOrBlank()) {
                            filter?.edit()?.putString("startdocumentdate", "")?.apply()
                            filter?.edit()?.putString("enddocumentdate", "")?.apply()
                        } else {
                            filter?.edit()?.putString("startdocumentdate", dialogLayout.etStartDocumentDate.text.toString())?.apply()
                            filter?.edit()?.putString("enddocumentdate", dialogLayout.etEndDocumentDate.text.toString())?.apply()
                        }
                        // When every field is empty, the whole file is cleared, which also removes
                        // the "filter" flag. The next request then sends no filter parameters, and
                        // the badge drops to zero.
                        if (dialogLayout.etDocumentNo.text.isNullOrEmpty()
                            && dialogLayout.etStartDocumentDate.text.isNullOrEmpty()
                            && dialogLayout.etEndDocumentDate.text.isNullOrEmpty()
                            && dialogLayout.etStatus.text.isNullOrEmpty()
                        ) {
                           filter?.edit()?.clear()?.apply()
                        }
                        mRecyclerView.visibility = View.VISIBLE
                        ivNoData.visibility = View.GONE
                        arrayList?.clear()
                        scrollListener!!.resetState()
                        adapter!!.notifyDataSetChanged()
                        loadAllBusTicket("1")
                        mAlertDialog.dismiss()
                    }
                }
            }
        })
    }

    /**
     * Formats cal as yyyy-MM-dd with Locale.US, so the digits stay ASCII whatever the device
     * locale. Calendar.MONTH counts from zero, so picking monthOfYear 2 and dayOfMonth 5 gives a
     * date ending in "-03-05".
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Builds and sends one GET request for a single page of bus tickets. For page 1 it shows the
     * refresh spinner and starts a new load serial; later pages keep the current serial, so their
     * replies are accepted only if no page-1 load has started since.
     */
    private fun loadAllBusTicket(loadPage:String) {
        if (loadPage.toInt() < 2) {
            swipeContainer.isRefreshing = true
            loadSerial++
        }
        // Captured by value, so the listener below compares the serial of this request with the
        // one current when the reply arrives.
        val serial = loadSerial
        //--PREF
        val getToken = getSharedPreferences("Users", Context.MODE_PRIVATE)
        // The session token comes from the Users preferences and is sent as a header on every page
        // request.
        val token = getToken?.getString("Token", null)

        //--Read API
        val requestBuilder =
            AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
                .addQueryParameter("ticket_type", "BUS_TICKET")
                .addHeaders("Token", token)
                .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTicketing)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .addQueryParameter("page", loadPage)

        // Get Set Filter & Sort
        val filter = getSharedPreferences("FilteringOnBusTicketDataActivity", Context.MODE_PRIVATE)
        // Filter parameters are added only when the "filter" flag exists, while the sort
        // parameters are added in both branches. The date range is sent only when a start date is
        // stored, and the document number only when it differs from "".
        val sorting = getSharedPreferences("SortingOnBusTicketDataActivity", Context.MODE_PRIVATE)
        val filterValue = filter.getString("filter", null)
        if (filterValue != null) {
            requestBuilder.addQueryParameter("filter", filterValue)
            val startDocumentDate = filter.getString("startdocumentdate", null)
            if (!startDocumentDate.isNullOrEmpty()) {
                val endDocumentDate = filter.getString("enddocumentdate", null)
                requestBuilder.addQueryParameter("startdocumentdate", startDocumentDate.toString())
                requestBuilder.addQueryParameter("enddocumentdate", endDocumentDate.toString())
            }
            val documentNo = filter.getString("documentno", null)
            if (documentNo != "") {
                requestBuilder.addQueryParameter("documentno", documentNo)
            }
            val sortBy = sorting.getString("sortby", null)
            if (sortBy != null) {
                val order = sorting.getString("order", null)
                // Turns the label shown in the sort dialog into the column name the request
                // expects; an unknown label becomes an empty string.
                val sortColumn = when (sortBy) {
                    "Document Number" -> "docno"
                    "Document Date" -> "req_date"
                    else -> ""
                }
                requestBuilder.addQueryParameter("sortby", sortColumn)
                requestBuilder.addQueryParameter("order", order)
            }
        } else {
            val sortBy = sorting.getString("sortby", null)
            if (sortBy != null) {
                val order = sorting.getString("order", null)
                val sortColumn = when (sortBy) {
                    "Document Number" -> "docno"
                    "Document Date" -> "req_date"
                    else -> ""
                }
                requestBuilder.addQueryParameter("sortby", sortColumn)
                requestBuilder.addQueryParameter("order", order)
            }
        }
        requestBuilder.setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Replies whose serial is stale are ignored before any state changes. Otherwise
                // the paging counters are taken from INFORMATION and the rows from DATA. An empty
                // DATA array rebinds a fresh adapter over the current list and replaces the list
                // with the no-data image.
                override fun onResponse(response: JSONObject) {
                    if (serial != loadSerial) return
                    val information = response.getJSONObject("INFORMATION")
                    rowCount = information.getString("ROW_COUNT")
                    numberOfPages = information.getString("NUMBER_OF_PAGES")
                    pageLoad = information.getString("PAGE")

                    val data = response.getJSONArray("DATA")
                    if (data.length() == 0) {
                        adapter = RVAdminAdapterBusTicket(
                            applicationContext,
                            arrayList
                        )
                        adapter!!.notifyDataSetChanged()
                        mRecyclerView.adapter = adapter
                        swipeContainer.isRefreshing = false
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.nodata)
                        ivNoData.visibility = View.VISIBLE
                    }

                    // Every key read here must be present in each row, because
                    // JSONObject.getString throws when a key is missing. The values are passed to
                    // TicketingBusTicket in this fixed order.
                    for (i in 0.until(data.length())) {
                        var jsonObject = data.optJSONObject(i)
                        arrayList?.add(
                            TicketingBusTicket(
                                jsonObject.getString("Uniq"),
                                jsonObject.getString("req_type"),
                                jsonObject.getString("req_date"),
                                jsonObject.getString("coy"),
                                jsonObject.getString("nik"),
                                jsonObject.getString("nama"),
                                jsonObject.getString("dept"),
                                jsonObject.getString("coypayee"),
                                jsonObject.getString("unit"),
                                jsonObject.getString("nohp"),
                                jsonObject.getString("gol"),
                                jsonObject.getString("rpdno"),
                                jsonObject.getString("docno"),
                                jsonObject.getString("remark"),
                                jsonObject.getString("category"),
                                jsonObject.getString("issue_by"),
                                jsonObject.getString("issue_date"),
                                jsonObject.getString("appr_by"),
                                jsonObject.getString("appr_date"),
                                jsonObject.getString("appr_remark"),
                                jsonObject.getString("confirm_by"),
                                jsonObject.getString("confirm_date"),
                                jsonObject.getString("xappr"),
                                jsonObject.getString("xappr_reason"),
                                jsonObject.getString("xapp_attach"),
                                jsonObject.getString("create_by"),
                                jsonObject.getString("create_date"),
                                jsonObject.getString("edit_by"),
                                jsonObject.getString("edit_date"),
                                jsonObject.getString("req_close"),
                                jsonObject.getString("email"),
                                jsonObject.getString("noktp"),
                                jsonObject.getString("nmktp"),
                                jsonObject.getString("nopassport"),
                                jsonObject.getString("nmpassport"),
                                jsonObject.getString("homebase"),
                                jsonObject.getString("loker"),
                                jsonObject.getString("processed_by"),
                                jsonObject.getString("processed_date"),
                                jsonObject.getString("approved"),
                                jsonObject.getString("Approver"),
                                jsonObject.getString("ticketing_url")
                            )
                        )
                        // The adapter is rebuilt once, after the last row of the page has been
                        // added. For pages after the first, the scroll state saved in onLoadMore
                        // is then restored, so appending a page does not return the user to the
                        // first row.
                        if (data.length() - 1 == i) {

                            adapter = RVAdminAdapterBusTicket(
                                applicationContext,
                                arrayList
                            )
                            adapter!!.notifyDataSetChanged()
                            mRecyclerView.adapter = adapter

                            if (loadPage != "1") {
                                mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                            }
                        }
                    }
                    // Reached after any accepted reply, empty or not. It stops the spinner and
                    // recounts the badges, because the filter or sort may have changed for this
                    // load.
                    swipeContainer.isRefreshing = false
                    setupBadge()
                }

                // Errors stop the spinner but do not change arrayList, so rows that were already
                // loaded stay visible unless the offline image replaces the list.
                override fun onError(anError: ANError?) {
                    swipeContainer.isRefreshing = false
                    // An error code of 0 with no body means no HTTP response came back, so the
                    // offline image is shown. Any other error is expected to carry a JSON body
                    // with an ErrorMessage field. A body that is not JSON is shown by its error
                    // detail instead.
                    if (anError?.errorCode.toString() == "0" && anError?.errorBody.toString() == "null") {
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.offline)
                        ivNoData.visibility = View.VISIBLE
                    } else {
                        // The toast and the dialog both show the ErrorMessage field of the object
                        // built from the error.
                        val errorObject = Function().errorJson(anError, anError?.errorDetail.toString())
                        Toast.makeText(
                            this@TicketingBusTicketDataActivity.applicationContext,
                            errorObject.getString("ErrorMessage"),
                            Toast.LENGTH_SHORT
                        ).show()

                        // Kept in fields so that the error dialog's CLOSE button, which runs
                        // later, can tell a session expiry from other errors.
                        httpCode = anError?.errorCode.toString()
                        httpMessage = errorObject.getString("ErrorMessage").toString()

                        // Only the exact pair of a 401 code and an "Unauthorized" message is
                        // treated as an expired session; every other error shows the server's
                        // message.
                        if (httpMessage == "Unauthorized" && httpCode == "401") {
                            errorMessage("Your session has expired.")
                        } else if (errorObject.getString("ErrorMessage") != null) {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * Shows an error dialog that cannot be dismissed by touching outside it, so the user has to
     * press CLOSE. The decision to log out is made when CLOSE is pressed, using httpCode and
     * httpMessage as they are at that moment.
     */
    fun errorMessage(message : String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        // On a session expiry, the Users preferences, which hold the token and username, are
        // wiped. The splash screen is then started in a cleared task, so back cannot return to
        // this list; otherwise the dialog just closes.
        builder.setPositiveButton("CLOSE", DialogInterface.OnClickListener { di, i ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                di.dismiss()
                val clearPref = getSharedPreferences("Users", Context.MODE_PRIVATE)
                clearPref?.edit()?.clear()?.apply()
                val intent = Intent(this@TicketingBusTicketDataActivity, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            } else {
                di.dismiss()
            }
        })
        val alertDialog: AlertDialog = builder.create()
        // Set other dialog properties
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * An inner class, so it can read the activity's SharedPreferences while binding. It binds the
     * list passed in, which is always the activity's shared arrayList.
     */
    inner class RVAdminAdapterBusTicket(val context: Context, val arrayList: ArrayList<TicketingBusTicket>) : RecyclerView.Adapter<RVAdminAdapterBusTicket.Holder>() {
        /**
         * Keeps the row view so that the synthetic view lookups can be made on it.
         */
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.list_ticketing_bus_ticket_data, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        /**
         * Fills one row from the item at the given position. The approval hint is hidden first
         * because holders are recycled, so a hint shown for an earlier "Hold" row would otherwise
         * stay visible.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.view.tvClickHereForApproval.visibility = View.GONE
            holder.view.tvDocumentNo.text = arrayList.get(position).docno
            holder.view.tvReqType.text = ":\t" + arrayList.get(position).req_type
            // A request date is cut to its first 10 characters, the yyyy-MM-dd part of a longer
            // timestamp, unless it is null or the text "null", in which case it is shown
            // unchanged.
            holder.view.tvReqDate.text = ":\t" + if (arrayList.get(position).req_date != null && arrayList.get(
                    position
                ).req_date.toString() != "null"
            ) {
                arrayList.get(position).req_date?.substring(0, 10).toString()
            } else {
                arrayList.get(position).req_date
            }
            holder.view.tvEmpNo.text = ":\t" + arrayList.get(position).nik
            holder.view.tvName.text = ":\t" + arrayList.get(position).nama
            holder.view.tvStatus.text = arrayList.get(position).approved
            // The background color is chosen by the approval status text.
            when (arrayList.get(position).approved.toString()) {
                "Issued" -> holder.view.llList.setBackgroundResource(R.color.ticketing_issued)
                "Rejected" -> holder.view.llList.setBackgroundResource(R.color.ticketing_rejected)
                "Hold" -> {
                    holder.view.llList.setBackgroundResource(R.color.ticketing_hold)
                    // The user name is read from the Users preferences each time a "Hold" row is
                    // bound.
                    val getUser = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    val user = getUser?.getString("Username", null)
                    // The approval hint appears only when the row's nik differs from the logged-in
                    // Username, the document number does not contain "TRQ", and the Approver text
                    // contains that Username.
                    if (arrayList.get(position).nik.toString() != user.toString() && !arrayList.get(
                            position
                        ).docno.toString().contains(
                            "TRQ"
                        ) && arrayList.get(position).Approver.toString().contains(user.toString())
                    ) {
                        holder.view.tvClickHereForApproval.visibility = View.VISIBLE
                    }
                }
                "Processed" -> holder.view.llList.setBackgroundResource(R.color.ticketing_processed)
                "Approved" -> holder.view.llList.setBackgroundResource(R.color.ticketing_approved)
                "Agreed" -> holder.view.llList.setBackgroundResource(R.color.ticketing_agreed_to_issue)
            }
            // The click listener is built from this adapter and the position being bound.
            holder.view.cvList.setOnClickListener(BusTicketDetailClickListener(this, position))
        }
    }
}
