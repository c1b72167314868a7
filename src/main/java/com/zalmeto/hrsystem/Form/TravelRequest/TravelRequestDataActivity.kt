/*
 * Shows a paged list of travel requests from the HR travel request endpoint, with filter and sort
 * choices kept in two SharedPreferences files that the dialogs write and the loader reads. The
 * filter and sort dialogs save their choices, then clear the list, reset the endless scroll
 * listener and reload page 1. loadAllTravelRequest turns the saved values into query parameters,
 * appends each returned row to arrayList and rebuilds the adapter, and setupBadge then recounts
 * the active choices for the toolbar badges. A generation counter lets only replies from the
 * newest page-1 load sequence touch the list. Errors show an offline image, a toast and a dialog,
 * or, for an expired session, a logout back to the splash screen.
 */
package com.zalmeto.hrsystem.Form.TravelRequest

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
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
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRService
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.TravelRequest
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_travel_request_data.*
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.*
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.btnClear
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.btnSort
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.etOrder
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.etSortBy
import kotlinx.android.synthetic.main.list_travel_request.view.*

import org.json.JSONObject

/**
 * The activity owns the list, the adapter and the scroll state, and the nested adapter holds the
 * same arrayList instance, so the screen updates by clearing or appending here and then notifying
 * or replacing the adapter.
 */
class TravelRequestDataActivity : AppCompatActivity() {

    /**
     * Badge text views found inside the custom action views of the sort and filter menu items;
     * they stay null until onCreateOptionsMenu runs, which is why setupBadge checks them before
     * use.
     */
    var textSortItemCount: TextView? = null
    var textFilterItemCount: TextView? = null
    /**
     * Number of active filter fields counted by setupBadge from the filter preferences, from 0 to
     * 3.
     */
    var mFilterItemCount = 0
    /**
     * Either 0 or 1, since only the presence of a saved sort column is counted.
     */
    var mSortItemCount = 0
    var arrayList: ArrayList<TravelRequest> = ArrayList()
    var adapter: RVAdminAdapterTravelRequest? = null
    /**
     * One Calendar shared by both date pickers in the filter dialog, so each picker opens on the
     * date last chosen in either of them, and updateDateInView formats whatever date it holds.
     */
    var cal = Calendar.getInstance()
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Page number as a string, set by the scroll listener to the page being requested.
     */
    var pageLive: String = "1"
    var rowCount: String? = null
    /**
     * Total page count from the last reply's INFORMATION block; onLoadMore reads it to stop
     * requesting past the final page.
     */
    var numberOfPages: String? = null
    var pageLoad: String? = null
    /**
     * Layout manager state saved just before a later page is requested and restored after the
     * adapter is replaced, so the list stays where the user scrolled.
     */
    var recyclerViewState: Parcelable? = null
    /**
     * Code and message of the latest failed request; the CLOSE button in errorMessage reads them
     * when clicked to decide whether to log the user out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    var alertDialog1: AlertDialog? = null
    /**
     * Incremented by each page-1 load. Every request captures the value when it starts, and its
     * callbacks return early if the value has changed, so a reply for a list that was since
     * cleared and reloaded cannot append stale rows or stop the new spinner. Example: page 3 is in
     * flight with generation 2, the user pulls to refresh, the counter becomes 3, and the page 3
     * reply is then ignored.
     */
    private var loadGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The filter and sort preferences are wiped below each time the activity is created, so
        // every new instance starts with no filter, no sort and hidden badges.
        setContentView(R.layout.activity_travel_request_data)
        // action bar
        val actionBar = supportActionBar
        actionBar?.title = "Travel Request"
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // clear session filter
        getSharedPreferences(
            "FilteringOnTravelRequestDataActivity",
            Context.MODE_PRIVATE
        )?.edit()?.clear()?.apply()
        // clear session sort
        getSharedPreferences(
            "SortingOnTravelRequestDataActivity",
            Context.MODE_PRIVATE
        )?.edit()?.clear()?.apply()
        // setup recyclerview
        mRecyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = linearLayoutManager
        // pageLive is the reported page plus one, and a request is made only while that value is
        // not above numberOfPages. Example: with numberOfPages "3", a page of 2 gives pageLive
        // "3", and 3 < 4 loads it; a page of 3 gives "4", and 4 < 4 skips the request.
        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                pageLive = (page + 1).toString()
                if (pageLive.toInt() < (numberOfPages!!.toInt() + 1)) {
                    // Saved before the request because the reply replaces the adapter, which would
                    // otherwise show the list from the top.
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    loadAllTravelRequest(pageLive)
                }
            }
        }
        mRecyclerView.addOnScrollListener(scrollListener as EndlessRecyclerViewScrollListener)
        // swipe refresh
        val swipeRefresh: SwipeRefreshLayout = findViewById(R.id.swipeContainer)
        // Pull-to-refresh discards the loaded rows and the scroll listener's page tracking before
        // reloading page 1; the saved filter and sort still apply.
        swipeRefresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllTravelRequest("1")
        })
        swipeRefresh.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        // setup adapter and load first page
        arrayList.clear()
        // The adapter wraps the same arrayList instance that loadAllTravelRequest appends to, so
        // clearing the list here also empties the adapter.
        adapter = RVAdminAdapterTravelRequest(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter!!
        loadAllTravelRequest("1")
        // clear session setmode ke travel
        val sharedSessionTravelRequest = getSharedPreferences(
            "sessionFromModeTravelRequest",
            Context.MODE_PRIVATE
        )
        // The mode key written by btnAdd is cleared here and again in onResume, so it only lasts
        // until this screen comes back to the foreground.
        sharedSessionTravelRequest?.edit()?.clear()?.apply()
        // on click
        btnAdd.setOnClickListener {
            // save mode click
            sharedSessionTravelRequest.edit().putString(
                "fromMode", "btnAddTravelRequestData"
            ).apply()
            // The fromMode value is written before startActivity, so it is already saved when the
            // manage screen starts.
            val i = Intent(this, TravelRequestManageActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }
    }

    override fun onResume() {
        super.onResume()
        // update data
        if (result) {
            // The companion flag result acts as a reload request. When it is true on resume, the
            // list is cleared and page 1 is reloaded, and the flag is then reset so the reload
            // happens only once.
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllTravelRequest("1")
            result = false
        }
        // clear session setmode ke travel
        val sharedSessionTravelRequest = getSharedPreferences(
            "sessionFromModeTravelRequest",
            Context.MODE_PRIVATE
        )
        sharedSessionTravelRequest?.edit()?.clear()?.apply()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sort_filter, menu)
        val menu_hotlist_sort = menu?.findItem(R.id.sort)
        val sortActionView = menu_hotlist_sort?.actionView
        // Badge views are looked up inside each item's action view and kept for setupBadge, which
        // is run at once so the badges match the preferences as soon as the menu exists.
        textSortItemCount =
            sortActionView?.findViewById<View>(R.id.sort_badge) as TextView
        val menu_hotlist_filter = menu!!.findItem(R.id.filter)
        val filterActionView = menu_hotlist_filter?.actionView
        textFilterItemCount =
            filterActionView?.findViewById<View>(R.id.filter_badge) as TextView
        // first call on create setup badge filter and sorting
        setupBadge()
        // A custom action view receives the item's clicks, so its click is forwarded by hand to
        // onOptionsItemSelected to open the filter or sort dialog.
        filterActionView!!.setOnClickListener {
            onOptionsItemSelected(menu_hotlist_filter)
        }
        sortActionView!!.setOnClickListener {
            onOptionsItemSelected(menu_hotlist_sort)
        }
        return true
    }

    /**
     * The filter and sort items each open their dialog; the call then still goes to the
     * superclass, and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.filter -> filter()
            R.id.sort -> sort()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The filter badge counts each of the start date, status and document number keys whose value
     * is not the empty string, but only when the filter flag is saved. The sort badge shows 1
     * whenever a sort column is saved. Example: a saved filter with status "Approved", an empty
     * date and an empty document number gives a filter badge of 1. A count of zero hides a badge,
     * and Math.min caps the shown number at 99.
     */
    private fun setupBadge() {
        // filtering
        mFilterItemCount = 0
        val sharedFilter = getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE)
        val filtering = sharedFilter.getString("filter", null)
        if (filtering != null) {
            if (sharedFilter.getString("startdocumentdate", null) != "") {
                mFilterItemCount++
            }
            if (sharedFilter.getString("status", null) != "") {
                mFilterItemCount++
            }
            if (sharedFilter.getString("documentno", null) != "") {
                mFilterItemCount++
            }
        }
        if (textFilterItemCount != null) {
            if (mFilterItemCount == 0) {
                if (textFilterItemCount!!.visibility != View.GONE) {
                    textFilterItemCount!!.visibility = View.GONE;
                }
            } else {
                textFilterItemCount!!.text = Math.min(mFilterItemCount, 99).toString()
                if (textFilterItemCount!!.visibility != View.VISIBLE) {
                    textFilterItemCount!!.visibility = View.VISIBLE;
                }
            }
        }
        // sorting
        mSortItemCount = 0
        val sharedSort = getSharedPreferences("SortingOnTravelRequestDataActivity", Context.MODE_PRIVATE)
        val sorting = sharedSort.getString("sortby", null)
        if (sorting != null) {
            mSortItemCount++
        }
        if (textSortItemCount != null) {
            if (mSortItemCount == 0) {
                if (textSortItemCount!!.visibility != View.GONE) {
                    textSortItemCount!!.visibility = View.GONE;
                }
            } else {
                textSortItemCount!!.text = Math.min(mSortItemCount, 99).toString()
                if (textSortItemCount!!.visibility != View.VISIBLE) {
                    textSortItemCount!!.visibility = View.VISIBLE;
                }
            }
        }
    }

    /**
     * The sort dialog is prefilled from the saved sort preferences. The sort-by and order fields
     * get their own click listeners, and btnClear gets a listener that is given the dialog view.
     */
    private fun sort() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_sort_travel_request, null)
        //AlertDialogBuilder
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setTitle("Set Data Sort")
        val sharedSort = getSharedPreferences("SortingOnTravelRequestDataActivity", Context.MODE_PRIVATE)
        val sorting = sharedSort.getString("sortby", null)
        // The order field is filled only when a sort column is saved and the stored order is not
        // the empty string.
        if (sorting != null) {
            //set field
            mDialogView.etSortBy.setText(sharedSort.getString("sortby", null))
            if (sharedSort.getString("order", null) != "") {
                //set field
                mDialogView.etOrder.setText(sharedSort.getString("order", null))
            }
        }
        //show dialog
        val mAlertDialog = mBuilder.show()
        // onclick sort by
        mDialogView.etSortBy.setOnClickListener(TravelRequestSortButtonListener(this, mDialogView))
        // onclick sort order
        mDialogView.etOrder.setOnClickListener(TravelRequestOrderButtonListener(this, mDialogView))
        // onclick clear
        mDialogView.btnClear.setOnClickListener(TravelRequestClearSortListener(mDialogView))
        // Sort by and order must both be set or both be empty. If only one has text, an error is
        // put on the other field and the dialog stays open. When both are set, both keys are
        // saved; when both are empty, the keys are removed. Either way the list is cleared and
        // page 1 is reloaded before the dialog closes.
        mDialogView.btnSort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //validation sort
                if (mDialogView.etSortBy.text!!.isNotBlank() ||
                    mDialogView.etSortBy.text!!.length > 0) {
                    if (mDialogView.etOrder.text.isNullOrBlank()) {
                        //error text
                        mDialogView.etOrder.error = "Order by is required"
                        return
                    }
                }
                if (mDialogView.etOrder.text!!.isNotBlank() ||
                    mDialogView.etOrder.text!!.length > 0) {
                    if (mDialogView.etSortBy.text.isNullOrBlank()) {
                        //error text
                        mDialogView.etSortBy.error = "Sort by column is required"
                        return
                    }
                }
                // The checks above return when only one field of the pair is filled, so at this
                // point either both fields are filled or both are empty.
                if (!(mDialogView.etSortBy.text.isNullOrBlank()) &&
                    !(mDialogView.etOrder.text.isNullOrBlank())) {
                    getSharedPreferences("SortingOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "sortby", mDialogView.etSortBy.text.toString()
                    ).apply()
                    getSharedPreferences("SortingOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "order", mDialogView.etOrder.text.toString()
                    ).apply()
                } else {
                    // Passing null to putString removes the key, which is how the sort is switched
                    // off. setupBadge then shows no sort badge, and loadAllTravelRequest sends no
                    // sort parameters.
                    getSharedPreferences("SortingOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "sortby", null
                    ).apply()
                    getSharedPreferences("SortingOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "order", null
                    ).apply()
                }
                mRecyclerView.visibility = View.VISIBLE
                ivNoData.visibility = View.GONE
                arrayList.clear()
                scrollListener!!.resetState()
                adapter!!.notifyDataSetChanged()
                loadAllTravelRequest("1")
                //dismiss dialog
                mAlertDialog.dismiss()
            }
        })
    }

    /**
     * The filter dialog is prefilled from the saved filter when its flag is set. The end date is
     * restored together with the start date, and only when the saved start date is not the empty
     * string.
     */
    private fun filter() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_filter_travel_request, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setTitle("Set Data Filter")
        val sharedFilter = getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE)
        val filtering = sharedFilter.getString("filter", null)
        if (filtering != null) {
            val startdocumentdate = sharedFilter.getString("startdocumentdate", null)
            if (startdocumentdate != "") {
                val enddocumentdate = sharedFilter.getString("enddocumentdate", null)
                mDialogView.etStartDocumentDate.setText(startdocumentdate)
                mDialogView.etEndDocumentDate.setText(enddocumentdate)
            }
            val status = sharedFilter.getString("status", null)
            if (status != "") {
                mDialogView.etStatus.setText(status)
            }
            val documentno = sharedFilter.getString("documentno", null)
            if (documentno != "") {
                mDialogView.etDocumentNo.setText(documentno)
            }
        }
        // dateSetListenerAwal and dateSetListenerAkhir write the picked day into the shared cal.
        // They then put it into the start or end field, as yyyy-MM-dd text from updateDateInView.
        val dateSetListenerAwal = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                   dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                mDialogView!!.etStartDocumentDate.setText(updateDateInView())
            }
        }
        val dateSetListenerAkhir = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                   dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                mDialogView!!.etEndDocumentDate.setText(updateDateInView())
            }
        }
        // Each picker opens on the date held by cal, not on the date shown in its own field.
        mDialogView.etStartDocumentDate.setOnClickListener {
            DatePickerDialog(this@TravelRequestDataActivity,
                dateSetListenerAwal,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show()
        }
        mDialogView.etEndDocumentDate.setOnClickListener {
            DatePickerDialog(this@TravelRequestDataActivity,
                dateSetListenerAkhir,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show()
        }
        // The status field gets its own click listener, built from the activity and the dialog
        // view.
        mDialogView.etStatus.setOnClickListener(TravelRequestFilterButtonListener(this, mDialogView))
        val mAlertDialog = mBuilder.show()
        // onclick clear
        mDialogView.btnClear.setOnClickListener(TravelRequestClearFilterListener(mDialogView))
        // The handler saves values in a fixed order: document number, then the date check, the
        // filter flag, the dates and the status, then the default status, and last a full clear
        // when every field is empty.
        mDialogView.btnFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The document number is stored before the date check, so it persists even when
                // that check returns early. The filter flag is stored after the check; it is what
                // makes loadAllTravelRequest and setupBadge read the other filter keys.
                if (mDialogView.etDocumentNo.text.isNullOrBlank()) {
                    getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "documentno", ""
                    ).apply()
                } else {
                    getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "documentno", mDialogView.etDocumentNo.text.toString()
                    ).apply()
                }
                //validation filter
                if (mDialogView.etStartDocumentDate.text!!.isNotBlank() ||
                    mDialogView.etStartDocumentDate.text!!.length > 0) {
                    // The start and end dates are required together. With only one filled, an
                    // error is set on the other field and the click returns without saving the
                    // flag, the dates or the status.
                    if (mDialogView.etEndDocumentDate.text.isNullOrBlank()) {
                        //error text
                        mDialogView.etEndDocumentDate.error = "End document date is required"
                        return
                    }
                }
                if (mDialogView.etEndDocumentDate.text!!.isNotBlank() ||
                    mDialogView.etEndDocumentDate.text!!.length > 0) {
                    if (mDialogView.etStartDocumentDate.text.isNullOrBlank()) {
                        //error text
                        mDialogView.etStartDocumentDate.error = "Start document date is required"
                        return
                    }
                }
                // From here on the flag "1" is saved. The loader therefore reads the date, status
                // and document number keys even if they all end up empty, unless the all-empty
                // check below clears the file.
                getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                    "filter", "1"
                ).apply()
                if (!(mDialogView.etStartDocumentDate.text.isNullOrBlank()) &&
                    !(mDialogView.etEndDocumentDate.text.isNullOrBlank())) {
                    // When both dates are set, each is saved as typed. Otherwise both keys are
                    // saved as the empty string, which setupBadge and the loader both treat as no
                    // date range.
                    getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "startdocumentdate", mDialogView.etStartDocumentDate.text.toString()
                    ).apply()
                    getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "enddocumentdate", mDialogView.etEndDocumentDate.text.toString()
                    ).apply()
                } else {
                    getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "startdocumentdate", ""
                    ).apply()
                    getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "enddocumentdate", ""
                    ).apply()
                }
                if (mDialogView.etStatus.text.isNullOrBlank()) {
                    getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "status", ""
                    ).apply()
                } else {
                    getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                        "status", mDialogView.etStatus.text.toString()
                    ).apply()
                }
                // A document number or a full date range with no status saves the status "All
                // Status", which the loader sends as "allstatus". Example: a document number with
                // empty dates and an empty status saves "All Status", and setupBadge then counts
                // the status and the document number for a badge of 2.
                if (mDialogView.etDocumentNo.text!!.isNotBlank() ||
                    mDialogView.etDocumentNo.text!!.length > 0) {
                    if (mDialogView.etStatus.text.isNullOrBlank()) {
                        getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                            "status", "All Status"
                        ).apply()
                    }
                }
                if (mDialogView.etStartDocumentDate.text!!.isNotBlank() ||
                    mDialogView.etStartDocumentDate.text!!.length > 0) {
                    if (mDialogView.etEndDocumentDate.text!!.isNotBlank() ||
                        mDialogView.etEndDocumentDate.text!!.length > 0) {
                        if (mDialogView.etStatus.text.isNullOrBlank()) {
                            getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE).edit().putString(
                                "status", "All Status"
                            ).apply()
                        }
                    }
                }
                // When every field is empty, the whole filter file is cleared. This removes the
                // flag, so the loader sends no filter parameters and setupBadge hides the filter
                // badge.
                if (mDialogView.etDocumentNo.text.isNullOrEmpty()) {
                    if (mDialogView.etStartDocumentDate.text.isNullOrEmpty()) {
                        if (mDialogView.etEndDocumentDate.text.isNullOrEmpty()) {
                            if (mDialogView.etStatus.text.isNullOrEmpty()) {
                                sharedFilter.edit().clear().apply()
                            }
                        }
                    }
                }
                // The same reset sequence as pull-to-refresh: the list is cleared, the scroll
                // listener is reset, the adapter is notified and page 1 is requested.
                mRecyclerView.visibility = View.VISIBLE
                ivNoData.visibility = View.GONE
                arrayList.clear()
                scrollListener!!.resetState()
                adapter!!.notifyDataSetChanged()
                loadAllTravelRequest("1")
                //dismiss dialog
                mAlertDialog.dismiss()
            }
        })
    }

    /**
     * Formats the shared cal as yyyy-MM-dd. Locale.US keeps the output in Latin digits whatever
     * the device locale.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Builds a GET request with the token from the Users preferences, a fixed request type header
     * and the device name. It adds the page, filter and sort parameters from the preferences, and
     * on success appends the returned rows to arrayList. A page below 2 also turns the refresh
     * spinner on and starts a new generation; later pages keep the current one.
     */
    private fun loadAllTravelRequest(loadPage: String) {
        if (loadPage.toInt() < 2) {
            swipeContainer.isRefreshing = true
            loadGeneration++
        }
        val generation = loadGeneration
        val user = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = user?.getString("Token", null)
        var getrequest = AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
        getrequest.addHeaders("Token", token)
        getrequest.addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTravelRequestMain)
        getrequest.addHeaders("Device", ApiEndPoint.DEVICE_NAME)
        getrequest.addQueryParameter("page", loadPage)
        val sharedFilter = getSharedPreferences("FilteringOnTravelRequestDataActivity", Context.MODE_PRIVATE)
        val sharedSort = getSharedPreferences("SortingOnTravelRequestDataActivity", Context.MODE_PRIVATE)
        // Filter parameters are added only when the filter flag is saved, while sort parameters
        // are added in either branch.
        val filtering = sharedFilter.getString("filter", null)
        if (filtering != null) {
            getrequest.addQueryParameter("filter", sharedFilter.getString("filter", null))
            val startdocumentdate = sharedFilter.getString("startdocumentdate", null)
            // A saved start date that is the empty string means no date range. Otherwise both
            // dates are converted through Function().changeFormatDateTime before they are sent.
            if (startdocumentdate != "") {
                val enddocumentdate = sharedFilter.getString("enddocumentdate", null)
                getrequest.addQueryParameter("startdocumentdate", Function().changeFormatDateTime(startdocumentdate.toString(), "6"))
                getrequest.addQueryParameter("enddocumentdate", Function().changeFormatDateTime(enddocumentdate.toString(), "6"))
            }
            // Saved status labels are mapped to request values; for example, "Rejected" becomes
            // "reject". A label outside the four listed is sent as an empty string.
            val status = sharedFilter.getString("status", null)
            if (status != "") {
                var mstatus = ""
                if (status != null) {
                    when {
                        status.equals("Requested") -> mstatus = "request"
                        status.equals("Approved") -> mstatus = "approve"
                        status.equals("Rejected") -> mstatus = "reject"
                        status.equals("All Status") -> mstatus = "allstatus"
                    }
                }
                getrequest.addQueryParameter("status", mstatus)
            }
            val documentno = sharedFilter.getString("documentno", null)
            if (documentno != "") {
                getrequest.addQueryParameter("documentno", documentno)
            }
            var unattendancetypeid = sharedFilter.getString("unattendancetypeid", null)
            if (unattendancetypeid != "") {
                getrequest.addQueryParameter("unattendancetypeid", unattendancetypeid)
            }
            // filter dan sort
            val sortby = sharedSort.getString("sortby", null)
            // The sort column's display name is mapped to a field name; for example, "Document
            // Date" becomes REQ_DATE. An unknown name sends an empty sortby, and the saved order
            // is sent unchanged.
            if (sortby != null) {
                val order = sharedSort.getString("order", null)
                var mcolumn = ""
                when {
                    sortby.equals("Document Number") -> mcolumn = "CODE"
                    sortby.equals("Document Date") -> mcolumn = "REQ_DATE"
                    sortby.equals("Status") -> mcolumn = "APV_STATUS"
                }
                getrequest.addQueryParameter("sortby", mcolumn)
                getrequest.addQueryParameter("order", order)
            }
        } else {
            // sort saja tanpa filter
            val sortby = sharedSort.getString("sortby", null)
            if (sortby != null) {
                val order = sharedSort.getString("order", null)
                var mcolumn = ""
                when {
                    sortby.equals("Document Number") -> mcolumn = "CODE"
                    sortby.equals("Document Date") -> mcolumn = "REQ_DATE"
                    sortby.equals("Status") -> mcolumn = "APV_STATUS"
                }
                getrequest.addQueryParameter("sortby", mcolumn)
                getrequest.addQueryParameter("order", order)
            }
        }
        getrequest.setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        // A reply from an earlier generation is dropped before anything is read or
                        // shown.
                        if (generation != loadGeneration) return
                        // ROW_COUNT, NUMBER_OF_PAGES and PAGE are stored as strings; numberOfPages
                        // is what limits the endless scroll.
                        val information = response.getJSONObject("INFORMATION")
                        rowCount = information.getString("ROW_COUNT")
                        numberOfPages = information.getString("NUMBER_OF_PAGES")
                        pageLoad = information.getString("PAGE")
                        val dataArray = response.getJSONArray("DATA")
                        // An empty DATA array rebinds the adapter, stops the spinner, hides the
                        // list and shows the no-data image. The loop below then runs zero times,
                        // because 0..-1 is an empty range.
                        if (dataArray.length() == 0) {
                            adapter = RVAdminAdapterTravelRequest(applicationContext, arrayList)
                            adapter!!.notifyDataSetChanged()
                            mRecyclerView.adapter = adapter!!
                            swipeContainer.isRefreshing = false
                            mRecyclerView.visibility = View.GONE
                            ivNoData.setImageResource(R.drawable.nodata)
                            ivNoData.visibility = View.VISIBLE
                        }
                        // Each row becomes a TravelRequest built from its fields in a fixed order.
                        // Every listed key must be present, since getString throws a JSONException
                        // for a missing key.
                        for (i in 0..(dataArray.length() - 1)) {
                            val json = dataArray.optJSONObject(i)
                            arrayList.add(
                                TravelRequest(
                                    json.getString("RN"),
                                    json.getString("CODE"),
                                    json.getString("REQ_TYPE"),
                                    json.getString("REQ_DATE"),
                                    json.getString("EST_TRIP_ADV"),
                                    json.getString("EST_TRIP_EXP"),
                                    json.getString("APV_STATUS"),
                                    json.getString("MDT_STATUS"),
                                    json.getString("GRADE"),
                                    json.getString("GRADE_NAME"),
                                    json.getString("REQ_STATUS"),
                                    json.getString("REQ_DESC"),
                                    json.getString("CMP_COMPANY"),
                                    json.getString("PIB_CMP_COMPANY"),
                                    json.getString("EMPLOYEE_ID"),
                                    json.getString("EMPLOYEE_NAME"),
                                    json.getString("RSN_RSN_CODE"),
                                    json.getString("RSN_RSN_CODE_NAME"),
                                    json.getString("ORU_ORC_ORG_ID"),
                                    json.getString("ORU_ORC_CMP_COMPANY"),
                                    json.getString("ORU_UNIT"),
                                    json.getString("ORU_UNIT_NAME"),
                                    json.getString("HCL_HTLCLASS"),
                                    json.getString("REQ_LEVEL"),
                                    json.getString("REQ_LEVEL_NAME"),
                                    json.getString("STATUS_DATE"),
                                    json.getString("TRIP_ADV"),
                                    json.getString("CUR_TRIP_ADV"),
                                    json.getString("CUR_EST_TRIP_ADV"),
                                    json.getString("CUR_EST_TRIP_EXP"),
                                    json.getString("LOC_TRIP_ADV"),
                                    json.getString("CUR_LOC_TRIP_ADV"),
                                    json.getString("CREATE_BY"),
                                    json.getString("CREATE_DATE"),
                                    json.getString("MODIFY_DATE"),
                                    json.getString("MODIFY_BY"),
                                    json.getString("APR_DATE"),
                                    json.getString("APR_BY"),
                                    json.getString("AREA"),
                                    json.getString("SUB_AREA"),
                                    json.getString("SUB_AREA_NAME"),
                                    json.getString("CANCEL"),
                                    json.getString("CANCEL_DATE"),
                                    json.getString("CANCEL_BY"),
                                    json.getString("HOMEBASE"),
                                    json.getString("LOKER"),
                                    json.getString("USER_SUB_AREA"),
                                    json.getString("USER_SUB_AREA_NAME"),
                                    json.getString("TRAVEL_DATE")
                                )
                            )
                            // After the last row is added, a new adapter over the whole list is
                            // set. For pages other than 1, the state saved in onLoadMore is then
                            // restored, because setting a new adapter would show the list from the
                            // top.
                            if (dataArray.length() - 1 == i) {
                                adapter = RVAdminAdapterTravelRequest(applicationContext, arrayList)
                                adapter!!.notifyDataSetChanged()
                                mRecyclerView.adapter = adapter!!
                                // restore recyclerview after refreshed
                                if (loadPage != "1") {
                                    mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                                }
                            }
                        }
                        // The spinner stops and the badges are recounted after every accepted
                        // reply, whether or not it had rows.
                        swipeContainer.isRefreshing = false
                        // setup badge
                        setupBadge()
                        // start service
                        if (!callTRService) {
                            // TRService is started only while the companion flag callTRService is
                            // false and the loaded page string contains "1".
                            if (loadPage.contains("1")) {
                                callTRService()
                            }
                        }
                    }
                    override fun onError(anError: ANError?) {
                        // An error from an earlier generation is ignored, just like a stale reply.
                        if (generation != loadGeneration) return
                        swipeContainer.isRefreshing = false
                        // An error code of 0 with no body is treated as having no connection, and
                        // only the offline image is shown. Any other error body is read as JSON for
                        // its ErrorMessage field, falling back to the error detail.
                        if (anError?.getErrorCode().toString() == "0" && anError?.getErrorBody().toString() == "null") {
                            mRecyclerView.visibility = View.GONE
                            ivNoData.setImageResource(R.drawable.offline)
                            ivNoData.visibility = View.VISIBLE
                        } else {
                            val jsonError = Function().errorJson(anError)
                            val errorText = jsonError.optString("ErrorMessage", anError?.errorDetail.toString())
                            Toast.makeText(applicationContext, errorText, Toast.LENGTH_SHORT).show()
                            // The code and message are stored before errorMessage is called,
                            // because its CLOSE handler reads these fields.
                            httpCode = anError?.errorCode.toString()
                            httpMessage = errorText
                            // Only the pair 401 and "Unauthorized" produces the session-expired
                            // text, and it later triggers the logout when the dialog is closed.
                            if (httpMessage.equals("Unauthorized") && httpCode.equals("401")) {
                                errorMessage("Your session has expired.")
                            } else if (errorText != null) {
                                errorMessage(httpMessage.toString())
                            }
                        }
                    }
                })
    }

    /**
     * Shows an error dialog that a touch outside cannot dismiss. CLOSE either just dismisses it
     * or, when the last stored error was 401 Unauthorized, clears the Users preferences, starts
     * SplashscreenActivity in a new task with the old task cleared, and finishes this activity.
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton(
            "CLOSE",
            { dialogInterface: DialogInterface, i: Int ->
                if (httpMessage.equals("Unauthorized") && httpCode.equals("401")) {
                    dialogInterface.dismiss()
                    val logoutuser = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    logoutuser?.edit()?.clear()?.apply()
                    val intent = Intent(this@TravelRequestDataActivity, SplashscreenActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                } else {
                    dialogInterface.dismiss()
                }
            }
        )
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Starts TRService through an explicit intent that carries no extras.
     */
    private fun callTRService() {
        //crate an intent
        val intentTR = Intent(this, TRService::class.java)
        //starting the service
        startService(intentTR)
    }

    /**
     * Static flags shared by every instance: result asks onResume to reload, and callTRService
     * guards starting TRService after a load.
     */
    companion object {
        var result = false
        var callTRService = false
    }

    /**
     * Binds each TravelRequest to a list_travel_request row. Being an inner class, it can reach
     * the activity, and the list it holds is the activity's arrayList passed in when it is built.
     */
    inner class RVAdminAdapterTravelRequest(
        val context: Context,
        val arrayList: ArrayList<TravelRequest>
    ) : RecyclerView.Adapter<RVAdminAdapterTravelRequest.Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_travel_request, parent, false))
        }
        override fun getItemCount(): Int {
            return arrayList.size
        }
        override fun onBindViewHolder(holder: Holder, position: Int) {
            // The text fields below treat null, the text "null" and the empty string alike, and
            // show an empty value after the ":\t" prefix.
            holder.view.tvDocumentNo!!.text = arrayList[position].CODE
            // The request date shows only its first 10 characters.
            holder.view.tvDocumentDate!!.text = ":\t" + (when {
                arrayList[position].REQ_DATE != null && arrayList[position].REQ_DATE.toString() != "null" && arrayList[position].REQ_DATE.toString() != ""
                -> arrayList[position].REQ_DATE?.substring(0, 10).toString()
                else -> ""
            })
            holder.view.tvReason!!.text = ":\t" + (when {
                arrayList[position].RSN_RSN_CODE_NAME != null && arrayList[position].RSN_RSN_CODE_NAME.toString() != "null" && arrayList[position].RSN_RSN_CODE_NAME.toString() != ""
                -> arrayList[position].RSN_RSN_CODE_NAME
                else -> ""
            })
            holder.view.tvTravelDate!!.text = ":\t" + (when {
                arrayList[position].TRAVEL_DATE != null && arrayList[position].TRAVEL_DATE.toString() != "null" && arrayList[position].TRAVEL_DATE.toString() != ""
                -> arrayList[position].TRAVEL_DATE
                else -> ""
            })
            // All approval and rejection rows are hidden first because holders are reused, so rows
            // shown for an earlier item do not carry over. Only the branch for the current status
            // shows its own rows again.
            holder.view.lbApprovalDate!!.visibility = View.GONE
            holder.view.tvApprovalDate!!.visibility = View.GONE
            holder.view.lbApprovalBy!!.visibility = View.GONE
            holder.view.tvApprovalBy!!.visibility = View.GONE
            holder.view.lbRejectedDate!!.visibility = View.GONE
            holder.view.tvRejectedDate!!.visibility = View.GONE
            holder.view.lbRejectedBy!!.visibility = View.GONE
            holder.view.tvRejectedBy!!.visibility = View.GONE
            when {
                // Blank, a single space, null, the text "null" and "H" all count as Requested.
                arrayList[position].APV_STATUS == "" || arrayList[position].APV_STATUS == " " || arrayList[position].APV_STATUS == null || arrayList[position].APV_STATUS == "null" || arrayList[position].APV_STATUS == "H"
                -> {
                    holder.view.tvStatus!!.text = "Requested"
                    holder.view.tvStatus.setTextColor(Color.parseColor("#ff7b00"));
                }
                // "A" shows the approval date and the approver.
                arrayList[position].APV_STATUS == "A"
                -> {
                    holder.view.tvStatus!!.text = "Approved"
                    holder.view.tvStatus.setTextColor(Color.parseColor("#009e00"));
                    // The date keeps its first 19 characters, with each T replaced by a space.
                    holder.view.tvApprovalDate!!.text = ":\t" + (when {
                        arrayList[position].APR_DATE != null && arrayList[position].APR_DATE.toString() != "null" && arrayList[position].APR_DATE.toString() != ""
                        -> (arrayList[position].APR_DATE)?.substring(0, 19)
                        else -> ""
                    })?.replace("T", " ")
                    holder.view.tvApprovalBy!!.text = ":\t" + (when {
                        arrayList[position].APR_BY != null && arrayList[position].APR_BY.toString() != "null" && arrayList[position].APR_BY.toString() != ""
                        -> arrayList[position].APR_BY
                        else -> ""
                    })
                    holder.view.lbApprovalDate!!.visibility = View.VISIBLE
                    holder.view.tvApprovalDate!!.visibility = View.VISIBLE
                    holder.view.lbApprovalBy!!.visibility = View.VISIBLE
                    holder.view.tvApprovalBy!!.visibility = View.VISIBLE
                }
                // "R" shows the same APR_DATE and APR_BY fields under the rejection labels.
                arrayList[position].APV_STATUS == "R"
                -> {
                    holder.view.tvStatus!!.text = "Rejected"
                    holder.view.tvStatus.setTextColor(Color.parseColor("#ff001d"));
                    holder.view.tvRejectedDate!!.text = ":\t" + (when {
                        arrayList[position].APR_DATE != null && arrayList[position].APR_DATE.toString() != "null" && arrayList[position].APR_DATE.toString() != ""
                        -> (arrayList[position].APR_DATE)?.substring(0, 19)
                        else -> ""
                    })?.replace("T", " ")
                    holder.view.tvRejectedBy!!.text = ":\t" + (when {
                        arrayList[position].APR_BY != null && arrayList[position].APR_BY.toString() != "null" && arrayList[position].APR_BY.toString() != ""
                        -> arrayList[position].APR_BY
                        else -> ""
                    })
                    holder.view.lbRejectedDate!!.visibility = View.VISIBLE
                    holder.view.tvRejectedDate!!.visibility = View.VISIBLE
                    holder.view.lbRejectedBy!!.visibility = View.VISIBLE
                    holder.view.tvRejectedBy!!.visibility = View.VISIBLE
                }
            }
            //on click
            holder.view.cvList.setOnClickListener(
                TravelRequestItemClickListener(this, position)
            )
        }
        // Holds the row view
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view) {
        }
    }
}
