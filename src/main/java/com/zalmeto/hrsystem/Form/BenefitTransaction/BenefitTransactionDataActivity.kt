/*
 * Shows a paged, pull-to-refresh list of benefit transactions fetched from the HR
 * benefit-transaction endpoint, with sort and filter dialogs whose choices are kept in two
 * SharedPreferences files. The dialogs write those files, setupBadge reads them to show counts on
 * the menu icons, and loadAllBenefitTransaction turns them into query parameters on each request.
 * Every reload follows the same order: make the list visible, clear arrayList, reset the scroll
 * listener, notify the adapter, then fetch page "1". Later pages are appended when the endless
 * scroll listener asks for them. Responses fill the shared arrayList and rebuild the inner
 * adapter, while errors show an offline image, a toast, or a dialog that logs the user out on a
 * 401.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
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
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.BTService
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.BenefitTransaction
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_benefit_transaction_data.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Owns the list state, the paging counters and the error fields that the network callbacks,
 * dialogs and adapter all read and write on the main thread.
 */
class BenefitTransactionDataActivity : AppCompatActivity() {

    /**
     * Kept as a field so the refresh, sort, filter and resume paths can call resetState before
     * loading page "1" again, which lets paging start over from the top.
     */
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Page number most recently requested by onLoadMore, held as a string because it is passed
     * straight to loadAllBenefitTransaction.
     */
    var pageLive = "1"
    var rowCount: String? = null
    /**
     * Total page count from the last response's INFORMATION block, read by onLoadMore to decide
     * whether another page exists.
     */
    var numberOfPages: String? = null
    var pageLoad: String? = null
    /**
     * httpCode and httpMessage are set in onError and read again inside errorMessage's CLOSE
     * handler, so that handler can tell a 401 "Unauthorized" from other errors.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    var alertDialog1: AlertDialog? = null
    /**
     * Layout manager state saved just before a later page is requested and restored after the
     * adapter is rebuilt, so the list does not jump back to the top when more rows arrive.
     */
    var recyclerViewState: Parcelable? = null
    /**
     * One Calendar is shared by both date pickers, so whichever picker opens next starts on the
     * date picked last, and updateDateInView formats whatever this holds.
     */
    var cal = Calendar.getInstance()

    /**
     * Badge TextViews inside the sort and filter menu action views; they are null until
     * onCreateOptionsMenu runs, which is why setupBadge checks them before use.
     */
    var textFilterItemCount: TextView? = null
    var textSortItemCount: TextView? = null
    var mFilterItemCount: Int = 0
    var mSortItemCount: Int = 0

    /**
     * Flag shared across instances: when it is true at onResume the list reloads from page 1 and
     * the flag goes back to false. This class only reads and resets it.
     */
    companion object {
        var result = false
    }

    /**
     * The same list object is handed to every adapter created here, so clearing or filling it here
     * changes what the adapter shows once it is notified.
     */
    var arrayList: ArrayList<BenefitTransaction>  = arrayListOf()
    var adapter: RVAdminAdapterBenefitTransaction? = null

    /**
     * Sets up the list, paging, pull-to-refresh and the add button, then starts the first load of
     * page "1".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_transaction_data)

        // Starts BTService each time this activity is created.
        this.startService(Intent(this, BTService::class.java))

        supportActionBar?.title = "Benefit Transaction"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both preference files are wiped on entry, so every visit to this screen starts with no
        // filter and no sort, and no badges are shown.
        val sharedPreferencesFilter = this.getSharedPreferences("FilteringOnBenefitTransactionDataActivity", Context.MODE_PRIVATE)
        sharedPreferencesFilter?.edit()?.clear()?.apply()
        val sharedPreferencesSort = this.getSharedPreferences("SortingOnBenefitTransactionDataActivity", Context.MODE_PRIVATE)
        sharedPreferencesSort?.edit()?.clear()?.apply()

        mRecyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = linearLayoutManager

        // onLoadMore turns the listener's page value into the next page number. Worked example:
        // with numberOfPages "3", page 1 loads "2", page 2 loads "3", and page 3 fails the check
        // and loads nothing.
        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                pageLive = (page+1).toString()
                if (page < numberOfPages!!.toInt()){
                    // Saved here and restored in onResponse when loadPage is not "1", because
                    // onResponse replaces the adapter and would otherwise reset the scroll
                    // position.
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    loadAllBenefitTransaction(pageLive)
                }
            }
        }
        mRecyclerView.addOnScrollListener(scrollListener!!)

        val pullToRefresh = findViewById<SwipeRefreshLayout>(R.id.swipeContainer)

        // Pull-to-refresh runs the standard reload order. The list is cleared before
        // notifyDataSetChanged so the adapter never binds positions that are gone, and resetState
        // makes the scroll listener count pages from the start again.
        pullToRefresh.setOnRefreshListener {
            mRecyclerView.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivNoData).visibility = View.GONE
            arrayList.clear()
            this.scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllBenefitTransaction("1")
        }

        pullToRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)
        // An adapter must exist before the first load because the refresh, sort and filter paths
        // call adapter!! on it.
        arrayList.clear()
        adapter = RVAdminAdapterBenefitTransaction(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter
        loadAllBenefitTransaction("1");

        // Opens the manage screen with "fromMode" set to "btnAddBenefitTransactionData" for adding
        // a new entry.
        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            val intent = Intent(this, BenefitTransactionManageActivity::class.java)
            intent.putExtra("fromMode","btnAddBenefitTransactionData")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            this.startActivity(intent)
        }
    }

    /**
     * Reloads only when the shared result flag was raised, then lowers it so later resumes do not
     * fetch again.
     */
    override fun onResume() {
        super.onResume()
        if (result){
            mRecyclerView.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivNoData).visibility = View.GONE
            arrayList.clear()
            this.scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllBenefitTransaction("1")
            result = false
        }
    }

    /**
     * The action bar's up arrow acts like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The sort and filter items use custom action views holding badge TextViews. Clicks on a
     * custom action view do not reach onOptionsItemSelected on their own, so each view forwards
     * its click there by hand.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sort_filter, menu)
        val menuItemSort = menu?.findItem(R.id.sort)
        val viewSort = menuItemSort?.actionView
        textSortItemCount = viewSort?.findViewById<View>(R.id.sort_badge) as TextView
        val menuItemFilter = menu!!.findItem(R.id.filter)
        val viewFilter = menuItemFilter?.actionView
        textFilterItemCount = viewFilter?.findViewById<View>(R.id.filter_badge) as TextView
        // Runs once the badge views exist, so badges that come from saved preferences show as soon
        // as the menu appears.
        setupBadge()
        viewFilter!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onOptionsItemSelected(menuItemFilter)
            }
        })
        viewSort!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onOptionsItemSelected(menuItemSort)
            }
        })
        return true
    }

    /**
     * Opens the matching dialog and still returns the superclass result, so items such as home
     * keep their default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.sort ->{
                sort()
            }
            R.id.filter ->{
                filter()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Counts active filter fields and the sort setting and shows them as badges, hiding a badge
     * whose count is 0 and capping the shown number at 99.
     */
    private fun setupBadge() {
        mFilterItemCount = 0
        val sharedPreferencesFilter = this.getSharedPreferences("FilteringOnBenefitTransactionDataActivity", Context.MODE_PRIVATE)
        val checkFilterExist = sharedPreferencesFilter.getString("filter", null)
        // Fields are counted only once "filter" exists. The filter dialog then writes each field,
        // using "" when it is unused. Example: a document number with no dates or status stores
        // status "All Status", so the badge shows 2 (status and documentno).
        if (checkFilterExist != null) {
            // A key that was never written reads as null, and null is not "", so it counts as set.
            if (sharedPreferencesFilter.getString("startdocumentdate", null) != ""){
                mFilterItemCount+=1
            }
            if (sharedPreferencesFilter.getString("status", null) != ""){
                mFilterItemCount+=1
            }
            if (sharedPreferencesFilter.getString("documentno", null) != ""){
                mFilterItemCount+=1
            }
        }

        if (textFilterItemCount != null) {
            if (mFilterItemCount == 0) {
                if (textFilterItemCount!!.visibility != View.GONE) {
                    textFilterItemCount!!.visibility = View.GONE
                }
            } else {
                textFilterItemCount!!.text = kotlin.math.min(mFilterItemCount, 99).toString()
                if (textFilterItemCount!!.visibility != View.VISIBLE) {
                    textFilterItemCount!!.visibility = View.VISIBLE
                }
            }
        }

        // The sort badge is 0 or 1: it counts 1 whenever a "sortby" value is stored, and clearing
        // the sort removes that key.
        mSortItemCount = 0
        val sharedPreferencesSorting = this.getSharedPreferences("SortingOnBenefitTransactionDataActivity", Context.MODE_PRIVATE)
        if (sharedPreferencesSorting.getString("sortby", null) != null){
            mSortItemCount+=1
        }
        if (textSortItemCount != null) {
            if (mSortItemCount == 0) {
                if (textSortItemCount!!.visibility != View.GONE) {
                    textSortItemCount!!.visibility = View.GONE
                }
            } else {
                textSortItemCount!!.text = kotlin.math.min(mSortItemCount, 99).toString()
                if (textSortItemCount!!.visibility != View.VISIBLE) {
                    textSortItemCount!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Builds the sort dialog, fills it from saved preferences, and on Sort saves the choice and
     * reloads from page 1. Sort-by and order must be set together or both left empty.
     */
    private fun sort() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_sort_benefit_transaction, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView).setTitle("Set Data Sort")

        val sharedPreferences = this.getSharedPreferences("SortingOnBenefitTransactionDataActivity", Context.MODE_PRIVATE)
        var checkSortExist = sharedPreferences.getString("sortby", null)
        // The dialog fields are filled only when a sort-by column was saved, and order is read
        // only in that case.
        if (checkSortExist != null) {
            mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).setText(checkSortExist)
            checkSortExist = sharedPreferences.getString("order", null)
            if (checkSortExist != "") {
                mDialogView.findViewById<TextInputEditText>(R.id.etOrder).setText(checkSortExist)
            }
        }
        // The dialog is shown first and its button listeners are attached afterwards; they work on
        // the already inflated mDialogView either way.
        val mAlertDialog = mBuilder.show()

        // Field clicks and the clear button are handled by separate listener classes that receive
        // this activity and the dialog view.
        mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).setOnClickListener(SortByClickListener(this, mDialogView))
        mDialogView.findViewById<TextInputEditText>(R.id.etOrder).setOnClickListener(SortOrderClickListener(this, mDialogView))
        mDialogView.findViewById<CardView>(R.id.btnClear).setOnClickListener(SortClearClickListener(mDialogView))
        mDialogView.findViewById<CardView>(R.id.btnSort).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The first two checks make the two fields go together: non-empty text in one
                // field with the other blank sets an error on the blank field and leaves the
                // dialog open without saving.
                if (mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).text!!.isNotBlank() || mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).text!!.isNotEmpty()) {
                    if (mDialogView.findViewById<TextInputEditText>(R.id.etOrder).text.isNullOrBlank()) {
                        mDialogView.findViewById<TextInputEditText>(R.id.etOrder).error = "Order by is required"
                        return
                    }
                }
                if (mDialogView.findViewById<TextInputEditText>(R.id.etOrder).text!!.isNotBlank() || mDialogView.findViewById<TextInputEditText>(R.id.etOrder).text!!.isNotEmpty()) {
                    if (mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).text.isNullOrBlank()) {
                        mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).error = "Sort by column is required"
                        return
                    }
                }
                // Putting null into SharedPreferences removes the key, so a fully cleared sort
                // leaves no "sortby" and loadAllBenefitTransaction sends no sort parameters.
                if (mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).text.isNullOrBlank() && mDialogView.findViewById<TextInputEditText>(R.id.etOrder).text.isNullOrBlank()) {
                    sharedPreferences.edit().putString("sortby", null).apply()
                    sharedPreferences.edit().putString("order", null).apply()
                }else{
                    sharedPreferences.edit().putString("sortby", mDialogView.findViewById<TextInputEditText>(R.id.etSortBy).text.toString()).apply()
                    sharedPreferences.edit().putString("order", mDialogView.findViewById<TextInputEditText>(R.id.etOrder).text.toString()).apply()
                }
                // Same reload order as pull-to-refresh; the dialog closes only after the new load
                // has been started.
                mRecyclerView.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNoData).visibility = View.GONE
                arrayList.clear()
                scrollListener!!.resetState()
                adapter!!.notifyDataSetChanged()
                loadAllBenefitTransaction("1")
                mAlertDialog.dismiss()
            }
        })
    }

    /**
     * Builds the filter dialog with date range, status and document number, fills it from saved
     * values, and on Filter validates and saves them, then reloads from page 1.
     */
    private fun filter() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_filter_benefit_transaction, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView).setTitle("Set Data Filter")

        val sharedPreferences = this.getSharedPreferences("FilteringOnBenefitTransactionDataActivity", Context.MODE_PRIVATE)
        var checkFilterExist = sharedPreferences.getString("filter", null)
        // Saved values are put back only when "filter" exists. The end date is filled only when a
        // start date was saved, since the two are stored as a pair.
        if (checkFilterExist != null) {
            checkFilterExist = sharedPreferences.getString("startdocumentdate", null)
            if (checkFilterExist != "") {
                mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setText(checkFilterExist)
                checkFilterExist = sharedPreferences.getString("enddocumentdate", null)
                mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).setText(checkFilterExist)
            }
            checkFilterExist = sharedPreferences.getString("status", null)
            if (checkFilterExist != "") {
                mDialogView.findViewById<TextInputEditText>(R.id.etStatus).setText(checkFilterExist)
            }
            checkFilterExist = sharedPreferences.getString("documentno", null)
            if (checkFilterExist != "") {
                mDialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).setText(checkFilterExist)
            }
        }

        // The start and end listeners differ only in which field gets the formatted date.
        // monthOfYear uses Calendar's zero-based months, so it goes into cal unchanged.
        val dateSetListenerStart = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                   dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setText(updateDateInView())
            }
        }
        // Tapping a date field opens a DatePickerDialog set to cal's current date rather than to
        // the date already shown in that field.
        mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                DatePickerDialog(this@BenefitTransactionDataActivity, dateSetListenerStart, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(
                    Calendar.DAY_OF_MONTH)).show()
            }
        })
        val dateSetListenerEnd = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                   dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).setText(updateDateInView())
            }
        }
        mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                DatePickerDialog(this@BenefitTransactionDataActivity, dateSetListenerEnd, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(
                    Calendar.DAY_OF_MONTH)).show()
            }
        })

        // Status selection is handled by FilterStatusClickListener, given this activity and the
        // dialog view.
        mDialogView.findViewById<TextInputEditText>(R.id.etStatus).setOnClickListener(FilterStatusClickListener(this, mDialogView))
        val mAlertDialog = mBuilder.show()

        mDialogView.findViewById<CardView>(R.id.btnClear).setOnClickListener(FilterClearClickListener(mDialogView))
        mDialogView.findViewById<CardView>(R.id.btnFilter).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The document number is saved before the date checks, so it is already written
                // even if a check below keeps the dialog open.
                if (mDialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).text.isNullOrBlank()) {
                    sharedPreferences.edit().putString("documentno", "").apply()
                }else{
                    sharedPreferences.edit().putString("documentno", mDialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).text.toString()).apply()
                }
                // The start and end dates must both be set or both be empty; if only one is
                // filled, the missing one gets an error and the method returns before "filter" is
                // written.
                if (mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).text!!.isNotBlank() || mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).text!!.isNotEmpty()) {
                    if (mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).text.isNullOrBlank()) {
                        mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).error = "End document date is required"
                        return
                    }
                }
                if (mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).text!!.isNotBlank() || mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).text!!.isNotEmpty()) {
                    if (mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).text.isNullOrBlank()) {
                        mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).error = "Start document date is required"
                        return
                    }
                }
                // "filter" = "1" marks that a filter was applied (only once the dates pass the checks
                // above). Each field is then stored as "" when unused, and readers compare with ""
                // rather than null.
                sharedPreferences.edit().putString("filter", "1").apply()
                // Dates are stored as the yyyy-MM-dd text from updateDateInView, or as "" when
                // both are empty.
                if (mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).text.isNullOrBlank() && mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).text.isNullOrBlank()) {
                    sharedPreferences.edit().putString("startdocumentdate", "").apply()
                    sharedPreferences.edit().putString("enddocumentdate", "").apply()
                }else{
                    sharedPreferences.edit().putString("startdocumentdate", mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).text.toString()).apply()
                    sharedPreferences.edit().putString("enddocumentdate", mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).text.toString()).apply()
                }
                if (mDialogView.findViewById<TextInputEditText>(R.id.etStatus).text.isNullOrBlank()) {
                    sharedPreferences.edit().putString("status", "").apply()
                }else{
                    sharedPreferences.edit().putString("status", mDialogView.findViewById<TextInputEditText>(R.id.etStatus).text.toString()).apply()
                }
                // When a document number or a full date range is given without a status, status
                // defaults to "All Status", which loadAllBenefitTransaction sends as "allstatus".
                if (mDialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).text!!.isNotBlank() || mDialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).text!!.isNotEmpty()) {
                    if (mDialogView.findViewById<TextInputEditText>(R.id.etStatus).text.isNullOrBlank()) {
                        sharedPreferences.edit().putString("status", "All Status").apply()
                    }
                }
                if (mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).text!!.isNotBlank() || mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).text!!.isNotEmpty()) {
                    if (mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).text!!.isNotBlank() || mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).text!!.isNotEmpty()) {
                        if (mDialogView.findViewById<TextInputEditText>(R.id.etStatus).text.isNullOrBlank()) {
                            sharedPreferences.edit().putString("status", "All Status").apply()
                        }
                    }
                }
                // If every field is empty, the whole file is cleared, removing the "filter" marker
                // written above. No filter parameters are then sent and the filter badge drops to
                // 0.
                if (mDialogView.findViewById<TextInputEditText>(R.id.etDocumentNo).text.isNullOrEmpty()) {
                    if (mDialogView.findViewById<TextInputEditText>(R.id.etStartDocumentDate).text.isNullOrEmpty()) {
                        if (mDialogView.findViewById<TextInputEditText>(R.id.etEndDocumentDate).text.isNullOrEmpty()) {
                            if (mDialogView.findViewById<TextInputEditText>(R.id.etStatus).text.isNullOrEmpty()) {
                                sharedPreferences?.edit()?.clear()?.apply()
                            }
                        }
                    }
                }
                mRecyclerView.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNoData).visibility = View.GONE
                arrayList.clear()
                scrollListener!!.resetState()
                adapter!!.notifyDataSetChanged()
                loadAllBenefitTransaction("1")
                mAlertDialog.dismiss()
            }
        })
    }

    /**
     * Formats cal as yyyy-MM-dd. Locale.US keeps the digits and layout the same whatever the
     * device locale is.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Requests one page of benefit transactions and adds the saved filter and sort as query
     * parameters. It appends the rows to arrayList and rebuilds the adapter, or handles the error.
     * Only page "1" shows the refresh spinner.
     */
    private fun loadAllBenefitTransaction(loadPage: String) {
        if (loadPage.toInt() < 2) {
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = true
        }
        // The session token comes from the "Users" preferences and goes in a header next to the
        // request Type and Device headers from ApiEndPoint.
        val sharedPreferences2 = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = sharedPreferences2?.getString("Token", null)
        val requestBuilder = AndroidNetworking.get(ApiEndPoint.HR_BENEFIT_TRANSACTION)
        requestBuilder.addHeaders(
            "Token",
            token)
        requestBuilder.addHeaders(
            "Type",
            ApiEndPoint.HR_BENEFIT_TRANSACTION_GetListBenefitTransaction)
        requestBuilder.addHeaders(
            "Device",
            ApiEndPoint.DEVICE_NAME)
        requestBuilder.addQueryParameter("page", loadPage)
        val sharedPreferencesFilter = this.getSharedPreferences("FilteringOnBenefitTransactionDataActivity", Context.MODE_PRIVATE)
        val sharedPreferencesSort = this.getSharedPreferences("SortingOnBenefitTransactionDataActivity", Context.MODE_PRIVATE)
        var checkFilterExist = sharedPreferencesFilter.getString("filter", null)
        // Filter parameters are added only when the "filter" marker exists; each stored "" field
        // is left out. The sort block appears in both branches, so sorting is sent with or without
        // a filter.
        if (checkFilterExist != null) {
            requestBuilder.addQueryParameter("filter",checkFilterExist)
            checkFilterExist = sharedPreferencesFilter.getString("startdocumentdate", null)
            if (checkFilterExist != "") {
                // Stored yyyy-MM-dd dates go through Function().changeFormatDateTime with the
                // argument "6" before they are sent.
                requestBuilder.addQueryParameter("startdocumentdate",Function().changeFormatDateTime(checkFilterExist.toString(), "6"))
                checkFilterExist = sharedPreferencesFilter.getString("enddocumentdate", null)
                requestBuilder.addQueryParameter("enddocumentdate",Function().changeFormatDateTime(checkFilterExist.toString(), "6"))
            }
            checkFilterExist = sharedPreferencesFilter.getString("status", null)
            if (checkFilterExist != "") {
                var stat = ""
                // Maps the status label shown in the dialog to the value the server takes. Any
                // other stored label leaves stat as "", which is sent as is.
                when(checkFilterExist) {
                    "Requested" -> stat = "request"
                    "Approved" -> stat = "approve"
                    "Rejected" -> stat = "reject"
                    "All Status" -> stat = "allstatus"
                }
                requestBuilder.addQueryParameter("status",stat)
            }
            checkFilterExist = sharedPreferencesFilter.getString("documentno", null)
            if (checkFilterExist != "") {
                requestBuilder.addQueryParameter("documentno",checkFilterExist)
            }
            checkFilterExist = sharedPreferencesFilter.getString("unattendancetypeid", null)
            if (checkFilterExist != "") {
                requestBuilder.addQueryParameter("unattendancetypeid",checkFilterExist)
            }
            checkFilterExist = sharedPreferencesSort.getString("sortby", null)
            if (checkFilterExist != null) {
                val order = sharedPreferencesSort.getString("order", null)
                var sort = ""
                // Maps the sort label to a column name; the order text is sent exactly as saved.
                // Example: "Document Date" is sent as sortby=DOC_DATE.
                when(checkFilterExist) {
                    "Document Number" -> sort = "DOC_NUM"
                    "Document Date" -> sort = "DOC_DATE"
                    "Status" -> sort = "APR"
                }
                requestBuilder.addQueryParameter("sortby",sort)
                requestBuilder.addQueryParameter("order",order)
            }
        } else {
            checkFilterExist = sharedPreferencesSort.getString("sortby", null)
            if (checkFilterExist != null) {
                val order = sharedPreferencesSort.getString("order", null)
                var sort = ""
                when(checkFilterExist) {
                    "Document Number" -> sort = "DOC_NUM"
                    "Document Date" -> sort = "DOC_DATE"
                    "Status" -> sort = "APR"
                }
                requestBuilder.addQueryParameter("sortby",sort)
                requestBuilder.addQueryParameter("order",order)
            }
        }

        requestBuilder.setPriority(Priority.HIGH)
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                // INFORMATION carries ROW_COUNT, NUMBER_OF_PAGES and PAGE as strings;
                // NUMBER_OF_PAGES is the value onLoadMore checks before requesting more.
                override fun onResponse(response: JSONObject) {
                    val objectInformation = response.getJSONObject("INFORMATION")
                    rowCount = objectInformation.getString("ROW_COUNT")
                    numberOfPages = objectInformation.getString("NUMBER_OF_PAGES")
                    pageLoad = objectInformation.getString("PAGE")
                    val arrayData: JSONArray = response.getJSONArray("DATA")
                    // An empty DATA array hides the list and shows the no-data image, whichever
                    // page was requested.
                    if (arrayData.length() == 0) {
                        adapter = RVAdminAdapterBenefitTransaction(applicationContext, arrayList)
                        adapter!!.notifyDataSetChanged()
                        mRecyclerView.adapter = adapter
                        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
                        mRecyclerView.visibility = View.GONE
                        findViewById<ImageView>(R.id.ivNoData).setImageResource(R.drawable.nodata)
                        findViewById<ImageView>(R.id.ivNoData).visibility = View.VISIBLE
                    }
                    // Each row is added to the shared arrayList in the order of the constructor's
                    // parameters, so a new JSON field has to be added here and in
                    // BenefitTransaction together.
                    for (a in 0 until arrayData.length()) {
                        val objectData = arrayData.optJSONObject(a)
                        arrayList.add(
                                BenefitTransaction(
                                        objectData.getString("RN"),
                                        objectData.getString("DOC_NUM"),
                                        objectData.getString("DOC_DATE"),
                                        objectData.getString("APR"),
                                        objectData.getString("APR_DATE"),
                                        objectData.getString("APR_BY"),
                                        objectData.getString("EMPLOYEE_ID"),
                                        objectData.getString("EMPLOYEE_NAME"),
                                        objectData.getString("PIB_CMP_COMPANY"),
                                        objectData.getString("CREATE_BY"),
                                        objectData.getString("CREATE_DATE"),
                                        objectData.getString("MODIFY_BY"),
                                        objectData.getString("MODIFY_DATE"),
                                        objectData.getString("ITEM_DETAIL"), //Detail
                                        objectData.getString("TOTAL_CLAIM") //Total Claim
                                )
                        )

                        // The adapter is rebuilt once, after the last row of the page is appended.
                        // For later pages the saved layout state is restored so the user stays
                        // where they were scrolling.
                        if (arrayData.length() - 1 == a) {
                            adapter = RVAdminAdapterBenefitTransaction(applicationContext, arrayList)
                            adapter!!.notifyDataSetChanged()
                            mRecyclerView.adapter = adapter
                            if (loadPage != "1") {
                                mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                            }
                        }
                    }
                    // The spinner stops and the badges refresh after every successful response,
                    // including an empty one.
                    findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
                    setupBadge();
                }
                override fun onError(anError: ANError?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
                    // Error code 0 with no body is treated as no connection and shows the offline
                    // image. Any other error body is parsed as JSON and, when it is a JSON object,
                    // must hold "ErrorMessage"; a body that is not a JSON object shows the error code.
                    if (anError?.errorCode.toString() == "0" && anError?.errorBody.toString() == "null"){
                        mRecyclerView.visibility = View.GONE
                        findViewById<ImageView>(R.id.ivNoData).setImageResource(R.drawable.offline)
                        findViewById<ImageView>(R.id.ivNoData).visibility = View.VISIBLE
                    }else {
                        val objectData = Function().errorJson(anError, "Error " + anError?.errorCode.toString())
                        Toast.makeText(applicationContext, objectData.getString("ErrorMessage"), Toast.LENGTH_SHORT)
                                .show()
                        // The code and message are kept in fields because errorMessage's CLOSE
                        // button checks them again to decide whether to log out.
                        httpCode = anError?.errorCode.toString()
                        httpMessage = objectData.getString("ErrorMessage").toString()
                        // A 401 with "Unauthorized" gets a session-expired message. Otherwise the
                        // server's message is shown in the dialog as well as the toast.
                        when {
                            (httpMessage == "Unauthorized" && httpCode == "401") -> {
                                errorMessage("Your session has expired.")
                            }
                            objectData.getString("ErrorMessage") != null -> {
                                errorMessage(httpMessage.toString())
                            }
                        }
                    }
                }
            })
    }

    /**
     * Shows a modal error dialog that touching outside cannot dismiss. Its CLOSE button reads
     * httpCode and httpMessage as they are when it is pressed.
     */
    fun errorMessage(message: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { dialog, i ->
            when {
                (httpMessage == "Unauthorized" && httpCode == "401") -> {
                    dialog.dismiss()
                    val sharedPreferences = this.getSharedPreferences("Users", Context.MODE_PRIVATE)
                    sharedPreferences?.edit()?.clear()?.apply()
                    val intent = Intent(this, SplashscreenActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    this.startActivity(intent)
                    finish()
                }
                else -> {
                    dialog.dismiss()
                }
            }
        }
        val alerDialog = builder.create()
        alerDialog.setCanceledOnTouchOutside(false)
        alerDialog.show()
    }

    /**
     * Binds each BenefitTransaction to a list_benefit_transaction card. Its arrayList is the
     * activity's own list object, so the activity's clear and add calls change this adapter's
     * data.
     */
    inner class RVAdminAdapterBenefitTransaction(val context: Context,
                                             val arrayList: ArrayList<BenefitTransaction>
    ) : RecyclerView.Adapter<RVAdminAdapterBenefitTransaction.Holder>() {

        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RVAdminAdapterBenefitTransaction.Holder {
            /**
             * attachToRoot is false because RecyclerView adds the row view to the parent itself.
             */
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_benefit_transaction, parent, false))
        }

        override fun getItemCount(): Int {
            return arrayList.count()
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.view.findViewById<TextView>(R.id.tvDocumentNo).text = arrayList[position].DOC_NUM
            // Only the first 10 characters of DOC_DATE, the date part, are shown. The JSON text
            // "null" and "" are treated like a missing value and shown as an empty string.
            holder.view.findViewById<TextView>(R.id.tvDocumentDate).text = ":\t"+
                if (arrayList[position].DOC_DATE != null && arrayList[position].DOC_DATE.toString() != "null" && arrayList[position].DOC_DATE.toString() != "")
                    arrayList[position].DOC_DATE?.substring(0, 10).toString() else ""
            // TOTAL_CLAIM is formatted by Function().angkaKeRupiah; a missing, "null" or empty
            // value shows as 0.
            if (arrayList[position].TOTAL_CLAIM != null && arrayList[position].TOTAL_CLAIM.toString() != "null" && arrayList[position].TOTAL_CLAIM.toString() != "") {
                holder.view.findViewById<TextView>(R.id.tvTotalClaim).text = ":\t" + Function().angkaKeRupiah(arrayList[position].TOTAL_CLAIM.toString())
            } else {
                holder.view.findViewById<TextView>(R.id.tvTotalClaim).text = ":\t0"
            }
            // All approval and rejection rows are hidden before the status branch, because row
            // views are reused and would otherwise keep rows from an earlier item.
            holder.view.findViewById<TextView>(R.id.lbApprovalDate).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.tvApprovalDate).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.lbApprovalBy).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.tvApprovalBy).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.lbRejectedDate).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.tvRejectedDate).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.lbRejectedBy).visibility = View.GONE
            holder.view.findViewById<TextView>(R.id.tvRejectedBy).visibility = View.GONE
            // APR holds the status code: blank, a single space or "null" means Requested, "H"
            // Hold, "A" Approved and "R" Rejected, each with its own text color. Approved and
            // Rejected also show their date and by rows.
            val status = arrayList[position].APR
            when {
                status == "" || status == " " || status == null || status == "null" -> {
                    holder.view.findViewById<TextView>(R.id.tvStatus).text = "Requested"
                    holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff7b00"))
                }
                status == "H" -> {
                    holder.view.findViewById<TextView>(R.id.tvStatus).text = "Hold"
                    holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff00a5"))
                }
                status == "A" -> {
                    holder.view.findViewById<TextView>(R.id.tvStatus).text = "Approved"
                    holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#009e00"))
                    // A filled APR_DATE is cut to 19 characters and its "T" becomes a space, so a
                    // value shaped like yyyy-MM-ddTHH:mm:ss plus fractions shows as yyyy-MM-dd
                    // HH:mm:ss. Otherwise the raw value is shown as text.
                    holder.view.findViewById<TextView>(R.id.tvApprovalDate).text = ":\t"+
                        if (arrayList[position].APR_DATE != null && arrayList[position].APR_DATE.toString() != "null" && arrayList[position].APR_DATE.toString() != "")
                            arrayList[position].APR_DATE?.substring(0, 19).toString().replace("T", " ") else arrayList[position].APR_DATE.toString()
                    holder.view.findViewById<TextView>(R.id.tvApprovalBy).text = ":\t"+
                        if (arrayList[position].APR_BY != null && arrayList[position].APR_BY.toString() != "null" && arrayList[position].APR_BY.toString() != "") arrayList[position].APR_BY.toString() else ""
                    holder.view.findViewById<TextView>(R.id.lbApprovalDate).visibility = View.VISIBLE
                    holder.view.findViewById<TextView>(R.id.tvApprovalDate).visibility = View.VISIBLE
                    holder.view.findViewById<TextView>(R.id.lbApprovalBy).visibility = View.VISIBLE
                    holder.view.findViewById<TextView>(R.id.tvApprovalBy).visibility = View.VISIBLE
                }
                status == "R" -> {
                    holder.view.findViewById<TextView>(R.id.tvStatus).text = "Rejected"
                    holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff001d"))
                    holder.view.findViewById<TextView>(R.id.tvRejectedDate).text = ":\t"+
                        if (arrayList[position].APR_DATE != null && arrayList[position].APR_DATE.toString() != "null" && arrayList[position].APR_DATE.toString() != "")
                            arrayList[position].APR_DATE?.substring(0, 19).toString().replace("T", " ") else arrayList[position].APR_DATE.toString()
                    holder.view.findViewById<TextView>(R.id.tvRejectedBy).text = ":\t"+
                        if (arrayList[position].APR_BY != null && arrayList[position].APR_BY.toString() != "null" && arrayList[position].APR_BY.toString() != "") arrayList[position].APR_BY.toString() else ""
                    holder.view.findViewById<TextView>(R.id.lbRejectedDate).visibility = View.VISIBLE
                    holder.view.findViewById<TextView>(R.id.tvRejectedDate).visibility = View.VISIBLE
                    holder.view.findViewById<TextView>(R.id.lbRejectedBy).visibility = View.VISIBLE
                    holder.view.findViewById<TextView>(R.id.tvRejectedBy).visibility = View.VISIBLE
                }
            }
            // The card's click goes to BenefitTransactionItemClickListener, which gets this
            // adapter and the position as it was when bound.
            holder.view.findViewById<CardView>(R.id.cvList).setOnClickListener(BenefitTransactionItemClickListener(this, position))
        }
    }
}
