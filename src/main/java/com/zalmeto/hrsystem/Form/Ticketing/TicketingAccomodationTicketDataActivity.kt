/*
 * Shows a paged list of accommodation ticket requests from the HR travel-request endpoint, with
 * pull-to-refresh, endless scrolling, and sort and filter dialogs. The dialogs save their choices
 * in two private SharedPreferences files, and onCreate clears both files.
 * loadAllAccomodationTicket reads those files on every request to build its query parameters.
 * Every reload follows the same order: clear arrayList, reset the scroll listener, notify the
 * adapter, then request page "1". Each response appends rows to arrayList and binds a fresh
 * adapter; a serial counter discards responses from superseded reloads, and a 401 Unauthorized
 * reply can log the user out.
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
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.TicketingAccomodationTicket
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlin.math.min

import kotlinx.android.synthetic.main.activity_ticketing_accomodation_ticket_data.*
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.*
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.btnFilter
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.etDocumentNo
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.etEndDocumentDate
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.etStartDocumentDate
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.etStatus
import kotlinx.android.synthetic.main.list_ticketing_accomodation_ticket_data.view.*

import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

/**
 * Owns the list state, the dialogs and the network calls; the inner adapter shares this instance's
 * arrayList and preferences.
 */
class TicketingAccomodationTicketDataActivity : AppCompatActivity() {

    companion object {
        /**
         * Any code can set this flag. onResume reloads from page 1 when it is true and then resets
         * it, so one set causes exactly one reload.
         */
        var result = false
    }

    /**
     * This is the same list object the adapter is built over. Clearing it and calling
     * notifyDataSetChanged empties the screen without replacing the adapter.
     */
    var arrayList = ArrayList<TicketingAccomodationTicket>()
    /**
     * Both date pickers share this calendar. Each pick overwrites it, so the next picker opens at
     * the date chosen last.
     */
    var cal = Calendar.getInstance()
    var adapter: RVAdminAdapterAccomodationTicket? = null
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * These three come from the INFORMATION object of the latest response and stay null until the
     * first response arrives.
     */
    var rowCount: String? = null
    var numberOfPages: String? = null
    var pageLoad: String? = null
    /**
     * The page number last requested by endless scrolling, kept as text because it is sent as a
     * query parameter.
     */
    var pageLive = "1"
    /**
     * Saved just before a further page is requested and restored after the new adapter is
     * attached, so appending rows does not jump the list back to the top.
     */
    var recyclerViewState: Parcelable? = null
    var textSortItemCount: TextView? = null
    var textFilterItemCount: TextView? = null
    var mSortItemCount = 0
    var mFilterItemCount = 0
    var alertDialog1: AlertDialog? = null
    /**
     * onError stores these, and the CLOSE button in errorMessage reads them again later to decide
     * whether to log out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * Only page-1 loads increment this, and every request captures its value. Suppose a refresh
     * starts load 3 and the user applies a sort before it returns, so the counter becomes 4. The
     * reply to load 3 is then dropped and its rows never mix into the new list.
     */
    private var loadSerial = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketing_accomodation_ticket_data)

        //ActionBar
        if (supportActionBar != null) {
            supportActionBar!!.title = "Accomodation"
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Clearing both files means each new instance starts with no sort or filter, and the
        // badges start hidden.
        getSharedPreferences(
            "FilteringOnAccomodationTicketDataActivity",
            Context.MODE_PRIVATE
        ).apply {
            edit()?.clear()?.apply()
        }

        getSharedPreferences("SortingOnAccomodationTicketDataActivity", Context.MODE_PRIVATE).apply {
            edit()?.clear()?.apply()
        }

        mRecyclerView.setHasFixedSize(true)
        val mLinearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLinearLayoutManager
        // Loads the next page when the scroll listener asks for more rows.
        scrollListener = object : EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                pageLive = (page + 1).toString()
                // The test is the same as page + 1 <= NUMBER_OF_PAGES. With "3" pages, page 2
                // requests "3", and page 3 requests nothing because 4 < 4 is false. numberOfPages
                // must already be set by a response.
                if ((page + 1) < Integer.parseInt(numberOfPages!!) + 1) {
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    loadAllAccomodationTicket(pageLive!!)
                }
            }
        }
        mRecyclerView.addOnScrollListener(scrollListener!!)

        val swipeContainer = findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // A pull-to-refresh empties the list and starts again at page 1. That load increments
        // loadSerial, so any older reply still in flight is ignored.
        swipeContainer.setOnRefreshListener {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllAccomodationTicket("1")
        }
        swipeContainer.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )

        // The adapter must exist before any handler runs, because refresh, sort, filter and
        // onResume all dereference it with !!.
        arrayList.clear()
        adapter =
            RVAdminAdapterAccomodationTicket(
                applicationContext,
                arrayList
            )
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter
        loadAllAccomodationTicket("1")
    }

    override fun onResume() {
        super.onResume()
        // This reload uses the same steps as a refresh, so a screen that sets result gets a fresh
        // page 1 on return.
        if (result) {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllAccomodationTicket("1")
            result = false
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Each menu item uses a custom action view that carries a badge TextView.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sort_filter, menu)
        val itemSort = menu?.findItem(R.id.sort)
        val actionViewSort = itemSort?.actionView
        textSortItemCount = actionViewSort?.findViewById<TextView>(R.id.sort_badge) as TextView
        val itemFilter = menu?.findItem(R.id.filter)
        val actionViewFilter = itemFilter?.actionView
        textFilterItemCount = actionViewFilter?.findViewById<TextView>(R.id.filter_badge) as TextView
        setupBadge()

        // Clicks on a custom action view do not reach onOptionsItemSelected on their own, so they
        // are forwarded here by hand.
        actionViewFilter?.setOnClickListener { onOptionsItemSelected(itemFilter) }
        actionViewSort?.setOnClickListener { onOptionsItemSelected(itemSort) }
        return true
    }

    /**
     * Sort and filter open their dialogs. Every item, including those two, still goes on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.sort -> sort()
                R.id.filter -> filter()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilds both badge counts from the saved preferences. onCreateOptionsMenu calls it, and so
     * does every successful response.
     */
    private fun setupBadge() {
        mFilterItemCount = 0
        val shared =
            getSharedPreferences("FilteringOnAccomodationTicketDataActivity", Context.MODE_PRIVATE)
        // The "filter" key marks that the filter dialog was applied. Without it, no filter entry
        // counts. With it, a non-empty start date adds one and a document number other than ""
        // adds one; for example, only document number "ABC" gives a badge of 1.
        if (shared.getString("filter", null) != null) {
            if (!shared.getString("startdocumentdate", null).isNullOrEmpty()) {
                mFilterItemCount += 1
            }
            if (shared.getString("documentno", null) != "") {
                mFilterItemCount += 1
            }
        }
        if (textFilterItemCount != null) {
            if (mFilterItemCount == 0) {
                if (textFilterItemCount!!.visibility != View.GONE) {
                    textFilterItemCount!!.visibility = View.GONE
                }
            } else {
                // The number is capped at 99. Visibility is written only when it actually changes.
                textFilterItemCount!!.text = min(mFilterItemCount, 99).toString()
                if (textFilterItemCount!!.visibility != View.VISIBLE) {
                    textFilterItemCount!!.visibility = View.VISIBLE
                }
            }
        }

        mSortItemCount = 0
        val shareds =
            getSharedPreferences("SortingOnAccomodationTicketDataActivity", Context.MODE_PRIVATE)
        // The sort count is at most 1: a saved column name counts, and the order is not counted
        // separately.
        if (shareds.getString("sortby", null) != null) {
            mSortItemCount += 1
        }
        if (textSortItemCount != null) {
            if (mSortItemCount == 0) {
                if (textSortItemCount!!.visibility != View.GONE) {
                    textSortItemCount!!.visibility = View.GONE
                }
            } else {
                textSortItemCount!!.text = min(mSortItemCount, 99).toString()
                if (textSortItemCount!!.visibility != View.VISIBLE) {
                    textSortItemCount!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Opens the sort dialog, prefilled with the saved column and order. Applying it saves the
     * choice and reloads from page 1.
     */
    private fun sort() {
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.alert_dialog_sort_travel_request, null)
        val dialogBuilder = AlertDialog.Builder(this)
            .setView(dialogView)
            .setTitle("Set Data Sort")

        val shared =
            getSharedPreferences("SortingOnAccomodationTicketDataActivity", Context.MODE_PRIVATE)
        val sharedSortBy = shared.getString("sortby", null)
        // The order is restored only when a column was saved, because the two are always saved or
        // removed together.
        if (sharedSortBy != null) {
            dialogView.etSortBy.setText(sharedSortBy)
            val sharedOrder = shared.getString("order", null)
            if (sharedOrder != "") {
                dialogView.etOrder.setText(sharedOrder)
            }
        }
        val alertDialog = dialogBuilder.show()
        // The column labels picked here are mapped to API column names in
        // loadAllAccomodationTicket. Adding a label needs a matching case there, or "" is sent.
        dialogView.etSortBy.setOnClickListener {
            val sortByItems = arrayOf("Document Number", "Document Date")
            AlertDialog.Builder(this)
                .setItems(sortByItems) { dialog, which ->
                    dialogView.etSortBy.setText(sortByItems[which])
                    dialog.dismiss()
                }
                .show()
        }
        dialogView.etOrder.setOnClickListener {
            val orderItems = arrayOf("ASC", "DESC")
            AlertDialog.Builder(this)
                .setItems(orderItems) { dialog, which ->
                    dialogView.etOrder.setText(orderItems[which])
                    dialog.dismiss()
                }
                .show()
        }
        // Clear only empties the fields. Nothing is saved until Sort is pressed with both fields
        // empty.
        dialogView.btnClear.setOnClickListener {
            dialogView.etSortBy.setText("")
            dialogView.etOrder.setText("")
        }
        // Each check below is true whenever the field holds any characters. For example, column
        // "Document Date" with an empty order puts an error on the order field and saves nothing.
        dialogView.btnSort.setOnClickListener {
            // A sort column needs an order and an order needs a sort column
            if (!dialogView.etSortBy.text!!.isBlank() || dialogView.etSortBy.text!!.isNotEmpty()) {
                if (dialogView.etOrder.text.isNullOrBlank()) {
                    dialogView.etOrder.error = "Order by is required"
                    return@setOnClickListener
                }
            }
            if (!dialogView.etOrder.text!!.isBlank() || dialogView.etOrder.text!!.isNotEmpty()) {
                if (dialogView.etSortBy.text.isNullOrBlank()) {
                    dialogView.etSortBy.error = "Sort by column is required"
                    return@setOnClickListener
                }
            }
            // Either both values are saved, or both keys are removed. putString with null removes
            // a key, which hides the sort badge and stops the loader from sending sort parameters.
            if (!dialogView.etSortBy.text.isNullOrBlank() || !dialogView.etOrder.text.isNullOrBlank()) {
                shared.edit().putString("sortby", dialogView.etSortBy.text.toString()).apply()
                shared.edit().putString("order", dialogView.etOrder.text.toString()).apply()
            } else {
                shared.edit().putString("sortby", null).apply()
                shared.edit().putString("order", null).apply()
            }
            // Same reload order as a refresh, so that the new sort applies from page 1 onward.
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllAccomodationTicket("1")
            alertDialog.dismiss()
        }
    }

    /**
     * Opens the filter dialog. It edits only the document date range and the document number,
     * saves them under the "filter" marker, and reloads from page 1.
     */
    private fun filter() {
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.alert_dialog_filter_travel_request, null)
        val dialogBuilder = AlertDialog.Builder(this)
            .setView(dialogView)
            .setTitle("Set Data Filter")

        val shared =
            getSharedPreferences("FilteringOnAccomodationTicketDataActivity", Context.MODE_PRIVATE)
        val sharedFilter = shared.getString("filter", null)
        // The fields are restored only if the marker exists. The two dates are restored together,
        // and only when the saved start date is not "".
        if (sharedFilter != null) {
            val sharedStartDocumentDate = shared.getString("startdocumentdate", null)
            if (sharedStartDocumentDate != "") {
                val sharedEndDocumentDate = shared.getString("enddocumentdate", null)
                dialogView.etStartDocumentDate.setText(sharedStartDocumentDate)
                dialogView.etEndDocumentDate.setText(sharedEndDocumentDate)
            }
            val sharedStatus = shared.getString("status", null)
            if (sharedStatus != "") {
                dialogView.etStatus.setText(sharedStatus)
            }
            val sharedDocumentNo = shared.getString("documentno", null)
            if (sharedDocumentNo != "") {
                dialogView.etDocumentNo.setText(sharedDocumentNo)
            }
        }

        // Both listeners write to the shared cal and then format it through updateDateInView, so
        // each date field always holds yyyy-MM-dd text.
        val dateSetListenerAwal = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                view: DatePicker, year: Int, monthOfYear: Int,
                dayOfMonth: Int
            ) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                dialogView.etStartDocumentDate.setText(updateDateInView())
            }
        }
        val dateSetListenerAkhir = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                view: DatePicker, year: Int, monthOfYear: Int,
                dayOfMonth: Int
            ) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                dialogView.etEndDocumentDate.setText(updateDateInView())
            }
        }
        dialogView.etStartDocumentDate.setOnClickListener {
            DatePickerDialog(
                this, dateSetListenerAwal,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        dialogView.etEndDocumentDate.setOnClickListener {
            DatePickerDialog(
                this, dateSetListenerAkhir,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        // The status field is hidden on this screen, so it can only hold a value restored from
        // preferences.
        dialogView.etStatus.visibility = View.GONE
        val alertDialog = dialogBuilder.show()
        dialogView.btnClear.setOnClickListener {
            dialogView.etStartDocumentDate.setText("")
            dialogView.etEndDocumentDate.setText("")
            dialogView.etStatus.setText("")
            dialogView.etDocumentNo.setText("")
        }
        dialogView.btnFilter.setOnClickListener {
            // The marker goes in first. setupBadge and the loader treat its presence as "filter
            // applied".
            shared.edit().putString("filter", "1").apply()

            // A blank document number is stored as "", which both the loader and setupBadge skip.
            if (dialogView.etDocumentNo.text.isNullOrBlank()) {
                shared.edit().putString("documentno", "").apply()
            } else {
                shared.edit().putString("documentno", dialogView.etDocumentNo.text.toString())
                    .apply()
            }

            // A start date needs an end date and an end date needs a start date
            if (!dialogView.etStartDocumentDate.text!!.isBlank() || dialogView.etStartDocumentDate.text!!.isNotEmpty()) {
                // For example, a start date with no end date marks the end field with an error and
                // returns before any dates are stored.
                if (dialogView.etEndDocumentDate.text.isNullOrBlank()) {
                    dialogView.etEndDocumentDate.error = "End document date is required"
                    return@setOnClickListener
                }
            }
            if (!dialogView.etEndDocumentDate.text!!.isBlank() || dialogView.etEndDocumentDate.text!!.isNotEmpty()) {
                if (dialogView.etStartDocumentDate.text.isNullOrBlank()) {
                    dialogView.etStartDocumentDate.error = "Start document date is required"
                    return@setOnClickListener
                }
            }

            // Dates are stored as a pair: both "" or both given. The loader sends them only when
            // the start date is non-empty.
            if (dialogView.etStartDocumentDate.text.isNullOrBlank() && dialogView.etEndDocumentDate.text.isNullOrBlank()) {
                shared.edit().putString("startdocumentdate", "").apply()
                shared.edit().putString("enddocumentdate", "").apply()
            } else {
                shared.edit().putString("startdocumentdate", dialogView.etStartDocumentDate.text.toString()).apply()
                shared.edit().putString("enddocumentdate", dialogView.etEndDocumentDate.text.toString()).apply()
            }
            // When every field is empty, the whole file is cleared, including the marker. The
            // request then carries no filter parameters and the badge count becomes 0.
            if(dialogView.etDocumentNo.text.isNullOrEmpty() && dialogView.etStartDocumentDate.text.isNullOrEmpty() && dialogView.etEndDocumentDate.text.isNullOrEmpty() && dialogView.etStatus.text.isNullOrEmpty()) {
                shared.edit().clear().apply()
            }
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllAccomodationTicket("1")
            alertDialog.dismiss()
        }
    }

    /**
     * Formats the shared calendar as zero-padded year-month-day. Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Requests one page and appends its rows to arrayList. Page numbers below 2 also show the
     * spinner and start a new load serial; later pages reuse the current serial so their replies
     * are still accepted.
     */
    private fun loadAllAccomodationTicket(loadPage: String) {
        if (Integer.parseInt(loadPage) < 2) {
            swipeContainer.isRefreshing = true
            loadSerial++
        }
        val serial = loadSerial
        val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        // The session token saved in the "Users" preferences is sent as a header on each request.
        val token = shared?.getString("Token", null)
        val requestBuilder = AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
        requestBuilder.addQueryParameter("ticket_type", "ACCOMODATION")
        requestBuilder.addHeaders("Token", token)
        requestBuilder.addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTicketing)
        requestBuilder.addHeaders("Device", ApiEndPoint.DEVICE_NAME)
        requestBuilder.addQueryParameter("page", loadPage)
        val sharedFilter =
            getSharedPreferences("FilteringOnAccomodationTicketDataActivity", Context.MODE_PRIVATE)
        val sharedSort =
            getSharedPreferences("SortingOnAccomodationTicketDataActivity", Context.MODE_PRIVATE)
        // With the filter marker present, the filter values are added and then the sort. Without
        // it, only the sort is added. Both branches send the sort the same way.
        val sharedFilterActive = sharedFilter.getString("filter", null)
        if (sharedFilterActive != null) {
            requestBuilder.addQueryParameter("filter", sharedFilterActive)
            val sharedStartDocumentDate = sharedFilter.getString("startdocumentdate", null)
            // The end date is sent only alongside a non-empty start date, matching how the filter
            // dialog stores them as a pair.
            if (!sharedStartDocumentDate.isNullOrEmpty()) {
                val sharedEndDocumentDate = sharedFilter.getString("enddocumentdate", null)
                requestBuilder.addQueryParameter("startdocumentdate", sharedStartDocumentDate.toString())
                requestBuilder.addQueryParameter("enddocumentdate", sharedEndDocumentDate.toString())
            }
            val sharedDocumentNo = sharedFilter.getString("documentno", null)
            if (sharedDocumentNo != "") {
                requestBuilder.addQueryParameter("documentno", sharedDocumentNo)
            }
            val sharedType = sharedFilter.getString("unattendancetypeid", null)
            if (sharedType != "") {
                requestBuilder.addQueryParameter("unattendancetypeid", sharedType)
            }
            val sharedSortBy = sharedSort.getString("sortby", null)
            if (sharedSortBy != null) {
                val sharedOrder = sharedSort.getString("order", null)
                // Maps the dialog's labels to the API's column names. Any other label sends an
                // empty sortby.
                val sortBy = when (sharedSortBy) {
                    "Document Number" -> "docno"
                    "Document Date" -> "req_date"
                    else -> ""
                }
                requestBuilder.addQueryParameter("sortby", sortBy)
                requestBuilder.addQueryParameter("order", sharedOrder)
            }
        } else {
            val sharedSortBy = sharedSort.getString("sortby", null)
            if (sharedSortBy != null) {
                val sharedOrder = sharedSort.getString("order", null)
                val sortBy = when (sharedSortBy) {
                    "Document Number" -> "docno"
                    "Document Date" -> "req_date"
                    else -> ""
                }
                requestBuilder.addQueryParameter("sortby", sortBy)
                requestBuilder.addQueryParameter("order", sharedOrder)
            }
        }
        val request = requestBuilder
            .setPriority(Priority.HIGH)
            .build()
        request.getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(response: JSONObject) {
                // A reply from a superseded page-1 load, or from a page of an older load, is
                // ignored here.
                if (serial != loadSerial) return
                val information = response.getJSONObject("INFORMATION")
                rowCount = information.getString("ROW_COUNT")
                numberOfPages = information.getString("NUMBER_OF_PAGES")
                pageLoad = information.getString("PAGE")
                val data = response.getJSONArray("DATA")
                // When the page has no rows, the list is hidden and the no-data image is shown
                // instead.
                if (data.length() == 0) {
                    adapter = RVAdminAdapterAccomodationTicket(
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
                // getString throws JSONException for a missing key, so every key listed here must
                // be present in each row.
                for (i in 0 until data.length()) {
                    val jsonObject = data.optJSONObject(i)
                    arrayList.add(
                        TicketingAccomodationTicket(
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
                            jsonObject.getString("VCode"),
                            jsonObject.getString("CCode"),
                            jsonObject.getString("HPrice"),
                            jsonObject.getString("Date_In"),
                            jsonObject.getString("Date_Out"),
                            jsonObject.getString("Tanggungan"),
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
                            jsonObject.getString("Head_Approval"),
                            jsonObject.getString("Head_Approved_By"),
                            jsonObject.getString("Head_Approved_Date"),
                            jsonObject.getString("ticketing_url")
                        )
                    )

                    // After the last row, a new adapter is built over the same arrayList and
                    // attached. Attaching it resets the scroll position, so later pages restore
                    // the state saved in onLoadMore.
                    if (data.length() - 1 == i) {
                        adapter = RVAdminAdapterAccomodationTicket(
                            applicationContext,
                            arrayList
                        )
                        adapter!!.notifyDataSetChanged()
                        mRecyclerView.adapter = adapter
                        // Keep the scroll position when a further page was appended
                        if (loadPage != "1") {
                            mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                        }
                    }
                }
                // The spinner is turned off and the badges are recounted after every accepted
                // reply, including empty ones.
                swipeContainer.isRefreshing = false
                setupBadge()
            }

            override fun onError(anError: ANError?) {
                swipeContainer.isRefreshing = false
                // An error code of 0 with no error body is treated as being offline: the list is
                // hidden and the offline image is shown, without a toast.
                if (anError?.errorCode.toString() == "0" && anError?.errorBody.toString() == "null") {
                    mRecyclerView.visibility = View.GONE
                    ivNoData.setImageResource(R.drawable.offline)
                    ivNoData.visibility = View.VISIBLE
                } else {
                    // Function().errorJson builds a JSON object from the error. Its "ErrorMessage"
                    // is shown as a toast and saved for errorMessage.
                    val jsonObject = Function().errorJson(anError, anError?.errorDetail.toString())
                    Toast.makeText(
                        applicationContext,
                        jsonObject.getString("ErrorMessage"),
                        Toast.LENGTH_SHORT
                    ).show()
                    httpCode = anError?.errorCode.toString()
                    httpMessage = jsonObject.getString("ErrorMessage").toString()
                    // A 401 whose message is "Unauthorized" shows a session-expired dialog. Any
                    // other error shows its own message.
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else if (jsonObject.getString("ErrorMessage") != null) {
                        errorMessage(httpMessage.toString())
                    }
                }
            }
        })
    }

    /**
     * Shows an error dialog that does not close on an outside touch. The CLOSE action depends on
     * httpCode and httpMessage as they are when the button is pressed, not on the message passed
     * in.
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                if (httpMessage == "Unauthorized" && httpCode == "401") {
                    di?.dismiss()
                    // Logging out clears the stored user and token. The CLEAR_TASK and NEW_TASK
                    // flags start the splash screen in a fresh task, so Back cannot return to this
                    // list.
                    getSharedPreferences("Users", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
                    val intent = Intent(
                        this@TicketingAccomodationTicketDataActivity,
                        SplashscreenActivity::class.java
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                } else {
                    di?.dismiss()
                }
            }
        })
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * An inner class, so that binding can read the activity's "Users" preferences. It shows the
     * list it was given, which is always the activity's arrayList.
     */
    inner class RVAdminAdapterAccomodationTicket(
        val context: Context,
        val arrayList: ArrayList<TicketingAccomodationTicket>
    ) :
        RecyclerView.Adapter<RVAdminAdapterAccomodationTicket.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_ticketing_accomodation_ticket_data, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Holders are reused, so the approval hint is hidden first. Only the Hold and Need
            // Head Approval branches show it again.
            holder.view.tvClickHereForApproval.visibility = View.GONE
            holder.view.tvDocumentNo.text = arrayList[position].docno
            holder.view.tvReqType.text = ":\t${arrayList[position].req_type}"
            // A request date that is neither null nor the text "null" shows its first 10
            // characters; a 19-character value keeps characters 0 to 9. Text shorter than 10
            // characters would make substring throw.
            holder.view.tvReqDate.text =
                ":\t${if (arrayList[position].req_date != null && "${arrayList[position].req_date}" != "null") arrayList[position].req_date?.substring(
                    0,
                    10
                ) else arrayList[position].req_date}"
            holder.view.tvEmpNo.text = ":\t${arrayList[position].nik}"
            holder.view.tvName.text = ":\t${arrayList[position].nama}"
            holder.view.tvSPPDNo.text = ":\t${arrayList[position].rpdno}"
            holder.view.tvStatus.text = arrayList[position].approved

            // The approval status picks the row background color. Any other status sets no
            // background.
            when ("${arrayList[position].approved}") {
                "Issued" -> {
                    holder.view.llList.setBackgroundResource(R.color.ticketing_issued)
                }
                "Agreed" -> {
                    holder.view.llList.setBackgroundResource(R.color.ticketing_agreed_to_issue)
                }
                "Processed" -> {
                    holder.view.llList.setBackgroundResource(R.color.ticketing_processed)
                }
                "Hold" -> {
                    holder.view.llList.setBackgroundResource(R.color.ticketing_hold)
                    val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    val username = shared?.getString("Username", null)
                    // The Hold hint appears only when the row's nik differs from the logged-in
                    // Username, the docno lacks "TRQ", and the Approver text contains the
                    // Username. For example, Username "E01", nik "E02" and Approver "E01;E05" show
                    // it.
                    if ("${arrayList[position].nik}" != "$username" && "${arrayList[position].docno}".contains(
                            "TRQ"
                        ) == false
                    ) {
                        if ("${arrayList[position].Approver}".contains("$username")) {
                            holder.view.tvClickHereForApproval.visibility = View.VISIBLE
                        }
                    }
                }
                "Rejected" -> {
                    holder.view.llList.setBackgroundResource(R.color.ticketing_rejected)
                }
                "Approved" -> {
                    holder.view.llList.setBackgroundResource(R.color.ticketing_approved)
                }
                "Need Head Approval" -> {
                    holder.view.llList.setBackgroundResource(R.color.ticketing_need_head_approval)
                    val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    val username = shared?.getString("Username", null)
                    // A null field inside a template becomes the text "null". The hint therefore
                    // needs Head_Approval to be "1" or "true", Head_Approved_By to equal the
                    // Username, and the requester to be someone else.
                    if ("${arrayList[position].nik}" != "$username" && ("${arrayList[position].Head_Approval}" == "1" || "${arrayList[position].Head_Approval}" == "true") && "${arrayList[position].Head_Approved_By}" == "$username") {
                        holder.view.tvClickHereForApproval.visibility = View.VISIBLE
                    }
                }
            }

            // A new click listener is created on each bind, holding this adapter and the bound
            // position.
            holder.view.cvList.setOnClickListener(TicketingAccomodationTicketClickListener(this, position))
        }

        /**
         * Holds only the row's root view. The synthetic view accessors find the child views from
         * it.
         */
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)
    }
}
