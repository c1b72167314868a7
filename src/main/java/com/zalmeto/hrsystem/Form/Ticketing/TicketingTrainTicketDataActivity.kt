/*
 * Shows a paged list of train ticket requests fetched over HTTP, with sort and filter dialogs
 * whose choices are stored in two SharedPreferences files that are emptied when the screen is
 * created. loadAllTrainTicket reads both files to build the query, appends each response page to
 * the list the adapter shows, and refreshes the menu badges through setupBadge. Page 1 is loaded
 * at start, by swipe refresh, by onResume when the companion flag is set, and by confirming either
 * dialog. Each of these clears the list and resets the scroll listener first. Later pages are
 * requested by the scroll listener. A counter makes the screen drop responses from page-1 loads
 * that a newer one has replaced.
 */
package com.zalmeto.hrsystem.Form.Ticketing

import android.app.DatePickerDialog
import android.content.Context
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.TicketingTrainTicket
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint

import kotlinx.android.synthetic.main.activity_ticketing_train_ticket_data.ivNoData
import kotlinx.android.synthetic.main.activity_ticketing_train_ticket_data.mRecyclerView
import kotlinx.android.synthetic.main.activity_ticketing_train_ticket_data.swipeContainer
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.btnClear
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.btnSort
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.etOrder
import kotlinx.android.synthetic.main.alert_dialog_sort_travel_request.view.etSortBy
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.btnFilter
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.etDocumentNo
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.etEndDocumentDate
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.etStartDocumentDate
import kotlinx.android.synthetic.main.alert_dialog_filter_travel_request.view.etStatus

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlin.math.min

import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONObject

/**
 * The activity and its inner adapter share one ArrayList instance, so clearing arrayList empties
 * what the adapter shows. notifyDataSetChanged must follow each change to that list.
 */
class TicketingTrainTicketDataActivity : AppCompatActivity() {

    companion object {
        /**
         * This flag is shared by every instance through the companion object. onResume checks it,
         * and when it is true it reloads page 1 and sets it back to false, so one signal causes
         * one reload.
         */
        var result = false
    }

    var alertDialog1: AlertDialog? = null

    /**
     * Both badge views stay null until onCreateOptionsMenu runs, which is why setupBadge checks
     * them for null before using them.
     */
    var textSortItemCount: TextView? = null
    var textFilterItemCount: TextView? = null

    /**
     * This is created in onCreate. Later code dereferences it with !!, so it relies on onCreate
     * having run first.
     */
    var scrollListener: EndlessRecyclerViewScrollListener? = null

    /**
     * This list is filled page by page in onResponse and cleared before every page-1 reload. It is
     * the same object the adapter reads.
     */
    var arrayList = ArrayList<TicketingTrainTicket>()
    var adapter: RVAdminAdapterTrainTicket? = null
    /**
     * Both date pickers share this one calendar. After a start date is picked, the end-date picker
     * opens on that same day.
     */
    var cal = Calendar.getInstance()

    var mSortItemCount = 0
    var mFilterItemCount = 0

    /**
     * Holds the page number most recently computed by the scroll listener, stored as a string. It
     * is updated even when no request follows.
     */
    var pageLive: String = "1"
    var pageLoad: String? = null
    /**
     * Taken from INFORMATION.NUMBER_OF_PAGES in each response. It stays null until the first
     * response arrives, and onLoadMore reads it with !!.
     */
    var numberOfPages: String? = null
    var rowCount: String? = null

    /**
     * httpCode and httpMessage record the last error. The CLOSE button in errorMessage reads them
     * to decide whether to log the user out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * Incremented once for each page-1 load, and each request captures the value current when it
     * starts. A response whose captured value no longer matches is ignored, so a stale page cannot
     * land after a refresh.
     */
    private var loadSerial = 0

    /**
     * Saved just before a later page is requested, and restored after onResponse swaps in a new
     * adapter, so the list keeps its scroll position instead of jumping to the top.
     */
    var recyclerViewState: Parcelable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketing_train_ticket_data)
        supportActionBar?.title = "Train Ticket"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val filterPreference = this.getSharedPreferences(
            "FilteringOnTrainTicketDataActivity",
            Context.MODE_PRIVATE
        )
        // Clearing the stored filter here means an earlier visit's filter never carries over. The
        // sort file below is cleared the same way.
        filterPreference?.edit()?.clear()?.apply()

        val sortPreference = this.getSharedPreferences(
            "SortingOnTrainTicketDataActivity",
            Context.MODE_PRIVATE
        )
        sortPreference?.edit()?.clear()?.apply()

        // Init views
        mRecyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLayoutManager
        // The listener passes a page index, and the screen requests page+1. With numberOfPages
        // "3", page 2 requests "3" because 3 < 4, while page 3 gives 4 < 4, which is false, so
        // nothing is sent.
        scrollListener = object : EndlessRecyclerViewScrollListener(mLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                pageLive = (page + 1).toString()
                if ((page + 1) < numberOfPages!!.toInt() + 1) {
                    // Capture the scroll position now. onResponse replaces the adapter, which
                    // would otherwise reset the list to the top.
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    loadAllTrainTicket(pageLive)
                }
            }

        }
        mRecyclerView.addOnScrollListener(scrollListener!!)

        // A swipe runs the same reset used by onResume and both dialogs: show the list, hide the
        // no-data image, empty the list, reset paging, then load page 1.
        swipeContainer!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mRecyclerView.visibility = View.VISIBLE
                ivNoData.visibility = View.GONE
                arrayList.clear()
                scrollListener!!.resetState()
                adapter!!.notifyDataSetChanged()
                loadAllTrainTicket("1")
            }
        })
        swipeContainer!!.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        arrayList.clear()
        // The adapter is attached before the first load so the RecyclerView has an adapter from
        // the start. onResponse later replaces it with a new one over the same list.
        adapter = RVAdminAdapterTrainTicket(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter
        loadAllTrainTicket("1")
    }

    override fun onResume() {
        super.onResume()
        if(result) {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllTrainTicket("1")
            result = false
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The sort and filter items use custom action views that carry badges. Clicks land on those
     * views, so each view forwards its click to onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sort_filter, menu)

        val menuItemSort = menu?.findItem(R.id.sort)
        val actionViewSort: View? = menuItemSort?.actionView
        textSortItemCount = actionViewSort?.findViewById<View>(R.id.sort_badge) as TextView

        val menuItemFilter = menu?.findItem(R.id.filter)
        val actionViewFilter: View? = menuItemFilter?.actionView
        textFilterItemCount = actionViewFilter?.findViewById<View>(R.id.filter_badge) as TextView

        // The badges are drawn here because their views exist only from this point. They are
        // refreshed again after each successful response.
        setupBadge()

        actionViewFilter!!.setOnClickListener {
            onOptionsItemSelected(menuItemFilter)
        }

        actionViewSort!!.setOnClickListener {
            onOptionsItemSelected(menuItemSort)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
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
     * A filter counts only once "filter" is stored. It then adds one for a stored start date and one
     * for the document number when each is not ""; the end date goes with the start date and
     * status is not counted. The sort badge is only ever 0 or 1. Badges are capped at 99 and
     * hidden at zero.
     */
    private fun setupBadge() {
        mFilterItemCount = 0
        val filterBy = this.getSharedPreferences("FilteringOnTrainTicketDataActivity", Context.MODE_PRIVATE)
        if (filterBy.getString("filter", null) != null) {
            val startdocumentdate = filterBy.getString("startdocumentdate", null)
            if (!startdocumentdate.isNullOrEmpty()) mFilterItemCount++
            val documentNo = filterBy.getString("documentno", null)
            // A missing documentno also counts, because null is not equal to "". Once filtering is
            // confirmed, the key is always written, so only a real document number adds to the
            // count. For example, a date range plus a document number gives a badge of 2.
            if (documentNo != "") mFilterItemCount++
        }

        if (textFilterItemCount != null) {
            if (mFilterItemCount == 0) {
                if (textFilterItemCount!!.visibility != View.GONE) {
                    textFilterItemCount!!.visibility = View.GONE
                }
            } else {
                textFilterItemCount!!.text = min(mFilterItemCount, 99).toString()
                if (textFilterItemCount!!.visibility != View.VISIBLE) {
                    textFilterItemCount!!.visibility = View.VISIBLE
                }
            }
        }

        mSortItemCount = 0
        val sortBy = this.getSharedPreferences("SortingOnTrainTicketDataActivity", Context.MODE_PRIVATE)
        if (sortBy.getString("sortby", null) != null) {
            mSortItemCount++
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
     * Opens the sort dialog, pre-filled from the stored choice. Sort column and order must be set
     * together or both left empty. On confirm, the choice is saved and page 1 is reloaded.
     */
    private fun sort() {

        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_sort_travel_request, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setTitle("Set Data Sort")

        val shared = this.getSharedPreferences("SortingOnTrainTicketDataActivity", Context.MODE_PRIVATE)
        val sortBy = shared.getString("sortby", null)
        if (sortBy != null){
            mDialogView.etSortBy.setText(sortBy)
            val order = shared.getString("order", null)
            if (order != ""){
                mDialogView.etOrder.setText(order)
            }
        }
        val mAlertDialog = mBuilder.show()

        mDialogView.etSortBy.setOnClickListener(TrainTicketSortByClickListener(this, mDialogView))
        mDialogView.etOrder.setOnClickListener(TrainTicketSortOrderClickListener(this, mDialogView))
        mDialogView.btnClear.setOnClickListener(SortClearClickListener(mDialogView))

        mDialogView.btnSort.setOnClickListener {
            // A whitespace-only field still counts as filled here because of the length check. If
            // a column is chosen with no order, the order field gets an error and the dialog stays
            // open with nothing saved. The next check is the same with the roles swapped.
            if (mDialogView.etSortBy.text!!.isNotBlank() || mDialogView.etSortBy.text!!.length > 0) {
                if (mDialogView.etOrder.text.isNullOrBlank()) {
                    mDialogView.etOrder.error = "Order by is required"
                    return@setOnClickListener
                }
            }
            if (mDialogView.etOrder.text!!.isNotBlank() || mDialogView.etOrder.text!!.length > 0) {
                if (mDialogView.etSortBy.text.isNullOrBlank()) {
                    mDialogView.etSortBy.error = "Sort by column is required"
                    return@setOnClickListener
                }
            }
            // In Android SharedPreferences, putString with null removes the key. With sortby gone,
            // the sort badge drops to 0 and loadAllTrainTicket sends no sort parameters.
            if (mDialogView.etSortBy.text.isNullOrBlank() && mDialogView.etOrder.text.isNullOrBlank()) {
                shared!!.edit().putString("sortby", null).apply()
                shared!!.edit().putString("order", null).apply()
            } else {
                shared!!.edit().putString("sortby", mDialogView.etSortBy.text.toString()).apply()
                shared!!.edit().putString("order", mDialogView.etOrder.text.toString()).apply()
            }

            // Reset the list and paging before reloading so the new sort applies from page 1. The
            // dialog is dismissed only after saving.
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllTrainTicket("1")

            mAlertDialog.dismiss()
        }
    }

    /**
     * Opens the filter dialog, pre-filled from stored values. It checks that the start and end
     * dates are given together, stores the fields, and reloads page 1.
     */
    private fun filter() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_filter_travel_request, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setTitle("Set Data Filter")

        val shared = this.getSharedPreferences("FilteringOnTrainTicketDataActivity", Context.MODE_PRIVATE)
        val filterBy = shared.getString("filter", null)
        if (filterBy != null){
            val startdocumentdate = shared.getString("startdocumentdate", null)
            if (startdocumentdate != ""){
                val enddocumentdate = shared.getString("enddocumentdate", null)
                mDialogView.etStartDocumentDate.setText(startdocumentdate)
                mDialogView.etEndDocumentDate.setText(enddocumentdate)
            }
            val status = shared.getString("status", null)
            if (status != ""){
                mDialogView.etStatus.setText(status)
            }
            val documentNo = shared.getString("documentno", null)
            if (documentNo != ""){
                mDialogView.etDocumentNo.setText(documentNo)
            }
        }

        // DatePickerDialog gives a zero-based month, and Calendar.MONTH is also zero-based, so the
        // values go in unchanged. The text is then written in the yyyy-MM-dd form from
        // updateDateInView. The end-date listener below does the same for the other field.
        val dateSetListenerAwal = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            mDialogView.etStartDocumentDate.setText(updateDateInView())
        }

        val dateSetListenerAkhir = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            mDialogView.etEndDocumentDate.setText(updateDateInView())
        }

        mDialogView.etStartDocumentDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                DatePickerDialog(this@TicketingTrainTicketDataActivity, dateSetListenerAwal, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)).show()
            }
        })

        mDialogView.etEndDocumentDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                DatePickerDialog(this@TicketingTrainTicketDataActivity, dateSetListenerAkhir, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)).show()
            }
        })

        // The status field is hidden. Its text still takes part in the all-empty check further
        // down.
        mDialogView.etStatus.visibility = View.GONE

        val mAlertDialog = mBuilder.show()
        mDialogView.btnClear.setOnClickListener(FilterClearClickListener(mDialogView))
        mDialogView.btnFilter.setOnClickListener {
            // These keys are written before the date checks. A click that the checks reject has
            // therefore already stored "filter" and documentno.
            shared!!.edit().putString("filter", "1").apply()
            if (mDialogView.etDocumentNo.text.isNullOrBlank()) {
                shared!!.edit().putString("documentno", "").apply()
            }else {
                shared!!.edit().putString("documentno", mDialogView.etDocumentNo.text.toString()).apply()
            }
            // If only one of the two dates is filled, an error is set on the empty one and the
            // click returns without saving dates or reloading.
            if (mDialogView.etStartDocumentDate.text?.isNotBlank()!! || mDialogView.etStartDocumentDate.text!!.isNotEmpty()) {
                if (mDialogView.etEndDocumentDate.text.isNullOrBlank()) {
                    mDialogView.etEndDocumentDate.error = "End document date is required"
                    return@setOnClickListener
                }
            }
            if (mDialogView.etEndDocumentDate.text?.isNotBlank()!! || mDialogView.etEndDocumentDate.text!!.isNotEmpty()) {
                if (mDialogView.etStartDocumentDate.text.isNullOrBlank()) {
                    mDialogView.etStartDocumentDate.error = "Start document date is required"
                    return@setOnClickListener
                }
            }
            // Empty dates are saved as "", which loadAllTrainTicket and setupBadge both treat as
            // no date range.
            if (mDialogView.etStartDocumentDate.text.isNullOrBlank() && mDialogView.etEndDocumentDate.text.isNullOrBlank()) {
                shared!!.edit().putString("startdocumentdate", "").apply()
                shared!!.edit().putString("enddocumentdate", "").apply()
            } else {
                shared!!.edit().putString("startdocumentdate", mDialogView.etStartDocumentDate.text.toString()).apply()
                shared!!.edit().putString("enddocumentdate", mDialogView.etEndDocumentDate.text.toString()).apply()
            }

            // If every field is empty, the whole file is wiped, including "filter". No filter
            // parameters are sent and the filter badge is hidden, rather than sending filter=1
            // with nothing in it.
            if (mDialogView.etDocumentNo.text.isNullOrEmpty() && mDialogView.etStartDocumentDate.text.isNullOrEmpty() && mDialogView.etEndDocumentDate.text.isNullOrEmpty() && mDialogView.etStatus.text.isNullOrEmpty()){
                shared?.edit()?.clear()?.apply()
            }

            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllTrainTicket("1")

            mAlertDialog.dismiss()
        }
    }

    private fun updateDateInView(): String {
        // Locale.US keeps the digits in ASCII whatever the device locale, so the query date stays
        // in yyyy-MM-dd.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Sends one GET for the given page. The query carries the ticket type, the page, and any
     * stored filter and sort. Results are appended to arrayList. Only page-1 calls show the
     * refresh spinner and start a new serial.
     */
    private fun loadAllTrainTicket(page: String){

        if(page.toInt() < 2) swipeContainer!!.isRefreshing = true
        // Example: a page-3 request captures serial 4. A refresh then calls with "1", raising
        // loadSerial to 5, so the page-3 response fails the check in onResponse and is dropped.
        if(page.toInt() < 2) loadSerial++
        val serial = loadSerial

        val sharedPreferencesToken = this.getSharedPreferences(
            "Users",
            Context.MODE_PRIVATE
        )
        val token = sharedPreferencesToken?.getString("Token", null)

        // The stored session token goes in the Token header. A 401 Unauthorized reply to this
        // request leads to the logout path in errorMessage.
        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addQueryParameter("ticket_type", "TRAIN_TICKET")
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_GetListTicketing)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter(
                "page", page
            )
            .apply {

                val filterBy = this@TicketingTrainTicketDataActivity.getSharedPreferences(
                    "FilteringOnTrainTicketDataActivity",
                    Context.MODE_PRIVATE
                )
                val sortBy = this@TicketingTrainTicketDataActivity.getSharedPreferences(
                    "SortingOnTrainTicketDataActivity",
                    Context.MODE_PRIVATE
                )
                // Filter parameters are added only while the "filter" key exists. The date pair is
                // sent only when a start date is stored and not "", and documentno only when it is
                // not "".
                val filter = filterBy.getString("filter", null)
                if (filter != null) {
                    addQueryParameter("filter", filter)
                    val startdocumentdate = filterBy.getString("startdocumentdate", null)
                    if (!startdocumentdate.isNullOrEmpty()){
                        val enddocumentdate = filterBy.getString("enddocumentdate", null)
                        addQueryParameter("startdocumentdate", startdocumentdate.toString())
                        addQueryParameter("enddocumentdate", enddocumentdate.toString())
                    }
                    val documentNo = filterBy.getString("documentno", null)
                    if (documentNo != "") {
                        addQueryParameter("documentno", documentNo)
                    }
                    val sort = sortBy.getString("sortby", null)
                    if (sort != null) {
                        val order = sortBy.getString("order", null)
                        var column = ""
                        // Maps the label shown in the dialog to a server column: "Document Number"
                        // to docno and "Document Date" to req_date. Any other label sends sortby
                        // as "".
                        when (sort){
                            "Document Number" -> column = "docno"
                            "Document Date" -> column = "req_date"
                        }
                        addQueryParameter("sortby", column)
                        // The order string is sent exactly as stored from the dialog.
                        addQueryParameter("order", order)
                    }
                } else {
                    // Sorting is applied the same way whether or not a filter is active, so this
                    // branch repeats the mapping above.
                    val sort = sortBy.getString("sortby", null)
                    if (sort != null) {
                        val order = sortBy.getString("order", null)
                        var column = ""
                        when (sort){
                            "Document Number" -> column = "docno"
                            "Document Date" -> column = "req_date"
                        }
                        addQueryParameter("sortby", column)
                        addQueryParameter("order", order)
                    }
                }
            }
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // Ignore responses from a load that a newer page-1 load has replaced.
                    if (serial != loadSerial) return
                    val info = response.getJSONObject("INFORMATION")
                    // These paging fields are kept as strings. numberOfPages is what the scroll
                    // listener compares against.
                    rowCount = info.getString("ROW_COUNT")
                    numberOfPages = info.getString("NUMBER_OF_PAGES")
                    pageLoad = info.getString("PAGE")
                    val jsonArray = response.getJSONArray("DATA")
                    // Any empty DATA array hides the list and shows the no-data image. The adapter
                    // is also reset over the current list.
                    if (jsonArray.length() == 0){
                        adapter = RVAdminAdapterTrainTicket(
                            applicationContext,
                            arrayList
                        )
                        adapter!!.notifyDataSetChanged()
                        mRecyclerView.adapter = adapter
                        swipeContainer!!.isRefreshing = false
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.nodata)
                        ivNoData.visibility = View.VISIBLE
                    }
                    for (i in 0 until jsonArray.length()) {

                        val jsonData = jsonArray.optJSONObject(i)

                        // Each item must contain every key listed here, because
                        // JSONObject.getString throws when a key is missing.
                        arrayList.add(
                            TicketingTrainTicket(
                                jsonData.getString("Uniq"),
                                jsonData.getString("req_type"),
                                jsonData.getString("req_date"),
                                jsonData.getString("coy"),
                                jsonData.getString("nik"),
                                jsonData.getString("nama"),
                                jsonData.getString("dept"),
                                jsonData.getString("coypayee"),
                                jsonData.getString("unit"),
                                jsonData.getString("nohp"),
                                jsonData.getString("gol"),
                                jsonData.getString("rpdno"),
                                jsonData.getString("docno"),
                                jsonData.getString("remark"),
                                jsonData.getString("category"),
                                jsonData.getString("issue_by"),
                                jsonData.getString("issue_date"),
                                jsonData.getString("appr_by"),
                                jsonData.getString("appr_date"),
                                jsonData.getString("appr_remark"),
                                jsonData.getString("confirm_by"),
                                jsonData.getString("confirm_date"),
                                jsonData.getString("xappr"),
                                jsonData.getString("xappr_reason"),
                                jsonData.getString("xapp_attach"),
                                jsonData.getString("create_by"),
                                jsonData.getString("create_date"),
                                jsonData.getString("edit_by"),
                                jsonData.getString("edit_date"),
                                jsonData.getString("req_close"),
                                jsonData.getString("email"),
                                jsonData.getString("noktp"),
                                jsonData.getString("nmktp"),
                                jsonData.getString("nopassport"),
                                jsonData.getString("nmpassport"),
                                jsonData.getString("homebase"),
                                jsonData.getString("loker"),
                                jsonData.getString("processed_by"),
                                jsonData.getString("processed_date"),
                                jsonData.getString("approved"),
                                jsonData.getString("Approver"),
                                jsonData.getString("ticketing_url")
                            )
                        )

                        // The adapter is rebuilt once per page, after the last item is added,
                        // rather than once per item.
                        if (jsonArray.length() - 1 == i) {

                            adapter =
                                RVAdminAdapterTrainTicket(applicationContext, arrayList)
                            adapter!!.notifyDataSetChanged()
                            mRecyclerView.adapter = adapter
                            // Setting a new adapter returns the list to the top. For later pages,
                            // the state saved in onLoadMore puts the view back where the user was.
                            if (page != "1") {
                                mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                            }
                        }
                    }
                    // The spinner is stopped and the badges are redrawn after every accepted
                    // response, including empty ones.
                    swipeContainer!!.isRefreshing = false
                    setupBadge()
                }

                override fun onError(error: ANError?) {
                    swipeContainer!!.isRefreshing = false
                    // Error code 0 with no error body is treated as no reply from the server, and
                    // the offline image is shown. toString() turns a null body into "null", which
                    // is what this comparison matches.
                    if (error?.errorCode.toString() == "0" && error?.errorBody.toString() == "null") {
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.offline)
                        ivNoData.visibility = View.VISIBLE
                    } else {
                        // The error is turned into a JSON object whose ErrorMessage is both shown
                        // as a toast and stored in httpMessage for errorMessage to check.
                        val errorObject = Function().errorJson(error, error?.errorDetail.toString())
                        Toast.makeText(applicationContext, errorObject.getString("ErrorMessage"), Toast.LENGTH_SHORT).show()
                        this@TicketingTrainTicketDataActivity.httpCode = error?.errorCode.toString()
                        this@TicketingTrainTicketDataActivity.httpMessage = errorObject.getString("ErrorMessage").toString()
                        // Only the pair Unauthorized and 401 is treated as an expired session. Any
                        // other error shows its own message in the dialog.
                        if (this@TicketingTrainTicketDataActivity.httpMessage == "Unauthorized" && this@TicketingTrainTicketDataActivity.httpCode == "401") {
                            errorMessage("Your session has expired.")
                        } else if (errorObject.getString("ErrorMessage") != null) {
                            errorMessage(this@TicketingTrainTicketDataActivity.httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * Shows an error dialog that cannot be dismissed by tapping outside it. Its only button either
     * closes the dialog or, after a 401 Unauthorized, logs the user out.
     */
    fun errorMessage(message : String){
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Error")
        dialog.setIcon(R.drawable.ic_error)
        dialog.setMessage(message)
        dialog.setPositiveButton("CLOSE"){
                di, i ->
            if (this@TicketingTrainTicketDataActivity.httpMessage == "Unauthorized" && this@TicketingTrainTicketDataActivity.httpCode == "401") {
                di.dismiss()

                val sharedPreferences =
                    this.getSharedPreferences(
                        "Users",
                        Context.MODE_PRIVATE
                    )
                // Clearing the Users file removes the stored token and username, so the next
                // screen starts without a session.
                sharedPreferences?.edit()?.clear()?.apply()

                val intent = Intent(this@TicketingTrainTicketDataActivity, SplashscreenActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to this list after logout.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            } else {
                di.dismiss()
            }
        }
        val alertDialog: AlertDialog = dialog.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Binds each ticket to a row showing document number, type, date, employee and status, with a
     * background colour chosen by status. It is an inner class so it can read the activity's Users
     * preferences.
     */
    inner class RVAdminAdapterTrainTicket(
        val context: Context,
        val arrayList: ArrayList<TicketingTrainTicket>
    ) : RecyclerView.Adapter<RVAdminAdapterTrainTicket.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_ticketing_train_ticket_data, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {

            // Rows are recycled, so the approval hint is hidden first. Only the Hold case can make
            // it visible again.
            holder.view.findViewById<TextView>(R.id.tvClickHereForApproval).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.tvDocumentNo).text = arrayList[position].docno
            holder.view.findViewById<TextView>(R.id.tvReqType).text = ":\t" + arrayList[position].req_type
            // Only the first 10 characters, the date part, are shown, so a value in the form
            // yyyy-MM-dd HH:mm:ss displays as yyyy-MM-dd. A null value, or the text "null", is
            // shown as it is.
            holder.view.findViewById<TextView>(R.id.tvReqDate).text = ":\t" + (if (arrayList[position].req_date != null && arrayList[position].req_date.toString() != "null") arrayList[position].req_date?.substring(0, 10) else arrayList[position].req_date).toString()
            holder.view.findViewById<TextView>(R.id.tvEmpNo).text = ":\t" + arrayList[position].nik
            holder.view.findViewById<TextView>(R.id.tvName).text = ":\t" + arrayList[position].nama
            holder.view.findViewById<TextView>(R.id.tvStatus).text = arrayList[position].approved

            // The background colour follows the approved value. A value not listed here leaves the
            // row background unchanged.
            when(arrayList[position].approved.toString()){
                "Issued" -> {
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_issued)
                }
                "Rejected" -> {
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_rejected)
                }
                "Hold" -> {
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_hold)
                    val sharedPreferencesUser = this@TicketingTrainTicketDataActivity.getSharedPreferences(
                        "Users",
                        Context.MODE_PRIVATE
                    )
                    val username = sharedPreferencesUser?.getString("Username", null)
                    // The hint appears only when the ticket is not the user's own, its docno does
                    // not contain "TRQ", and Approver contains the username as a substring. For
                    // example, username "A1" with nik "B2" and Approver "A1,C3" shows it.
                    if (arrayList[position].nik.toString() != username.toString() && !arrayList[position].docno.toString().contains("TRQ") && arrayList[position].Approver.toString().contains(username.toString()))
                        holder.view.findViewById<TextView>(R.id.tvClickHereForApproval).visibility = View.VISIBLE
                }
                "Processed" -> {
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_processed)
                }
                "Approved" -> {
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_approved)
                }
                "Agreed" -> {
                    holder.view.findViewById<LinearLayout>(R.id.llList).setBackgroundResource(R.color.ticketing_agreed_to_issue)
                }
            }

            // The click listener gets this adapter and the bound position, so it is rebuilt on
            // every bind to match the row's current item.
            holder.view.findViewById<CardView>(R.id.cvList).setOnClickListener(
                TrainTicketItemClickListener(
                    this,
                    position
                )
            )
        }

        /**
         * The holder only keeps the row view. Each field is looked up again with findViewById on
         * every bind.
         */
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)
    }
}
