/*
 * Shows a paged list of overtime planning records fetched from an HR endpoint, with sort and
 * filter dialogs whose choices are kept in two SharedPreferences files. onCreate empties both
 * files, wires the endless-scroll listener and the swipe refresh, then loads page 1. sort() and
 * filter() save their choices, clear the list and reload page 1. loadAllOvertimePlanning reads
 * both files to build the query, appends the returned rows to the shared arrayList, rebinds the
 * adapter and calls setupBadge to recount the toolbar badges. A 401 "Unauthorized" error goes
 * through errorMessage, whose CLOSE button clears the Users preferences and returns to the splash
 * screen.
 */
package com.zalmeto.hrsystem.Form.OvertimePlanning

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
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.OvertimePlanning
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient
import kotlinx.android.synthetic.main.activity_overtime_planning_data.*
import kotlinx.android.synthetic.main.alert_dialog_filter_overtime_planning.view.*
import kotlinx.android.synthetic.main.alert_dialog_filter_overtime_planning.view.btnClear
import kotlinx.android.synthetic.main.alert_dialog_sort_overtime_planning.view.*
import kotlinx.android.synthetic.main.list_overtime_planning.view.*
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Keeps the list, paging values and dialog counts as fields because network callbacks, dialogs and
 * the adapter all read and change them. arrayList is the one list handed to every adapter
 * instance, so clearing it and calling notifyDataSetChanged empties whatever is on screen.
 */
class OvertimePlanningDataActivity : AppCompatActivity() {

    /**
     * Both fields are set in onError before errorMessage is called, and the dialog's CLOSE handler
     * reads them to decide whether to log the user out, so they must be assigned first.
     */
    var httpCode : String? = null
    var httpMessage : String? = null
    var alertDialog1 : AlertDialog? = null
    /**
     * Created in onCreate. resetState is called before every reload of page 1 so its page counting
     * starts over with the cleared list.
     */
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * The three paging strings come from the INFORMATION object of the latest response.
     * numberOfPages limits which pages onLoadMore may request, and it stays null until the first
     * response arrives.
     */
    var pageLoad : String? = null
    /**
     * Holds the page number last asked for by the scroll listener, kept as a string because the
     * request sends it as a query parameter.
     */
    var pageLive : String = "1"
    var numberOfPages : String? = null
    var arrayList = ArrayList<OvertimePlanning>()
    var adapter : RVAdminAdapterOvertimePlanning? = null
    var rowCount : String? = null
    /**
     * Lives in the companion object, so it is shared by every instance. onResume reloads page 1
     * when it is true and then sets it back to false, so one set causes exactly one reload.
     */
    companion object {
        var result = false
    }
    /**
     * One Calendar serves both date pickers and updateDateInView. Picking a start date moves it,
     * so the end-date picker then opens on the chosen start date.
     */
    var cal = Calendar.getInstance()
    /**
     * Saved just before a later page is requested and restored after that page's rows are bound.
     * Each response installs a new adapter, and without the restore the list would jump back to
     * the top.
     */
    var recyclerViewState: Parcelable? = null

    //Count FIlter & Sort dialog box
    var mFilterItemCount: Int = 0
    /**
     * Both counts are recomputed from the preference files each time setupBadge runs; they are
     * never kept up to date in any other place.
     */
    var mSortItemCount: Int = 0
    /**
     * These stay null until onCreateOptionsMenu finds them. setupBadge reaches them through ?.let,
     * so a call made before the menu exists only updates the counts.
     */
    var textFilterItemCount: TextView? = null
    var textSortItemCount: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overtime_planning_data)

        val actionbar = supportActionBar
        actionbar?.title = "Overtime Planning"
        actionbar?.setDisplayHomeAsUpEnabled(true)

        // Both files are cleared on every launch so no filter or sort carries over. This must
        // happen before the first loadAllOvertimePlanning call at the end of onCreate, because
        // that call reads these files.
        val sharedFilterAllGroup = getSharedPreferences("FilteringOnOvertimePlanningDataActivity", Context.MODE_PRIVATE)
        sharedFilterAllGroup.edit().clear().apply()

        val sharedSortAllGroup = getSharedPreferences("SortingOnOvertimePlanningDataActivity", Context.MODE_PRIVATE)
        sharedSortAllGroup.edit().clear().apply()

        mRecyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = linearLayoutManager
        // Requests the next page as the user scrolls near the end. The listener passes its own
        // page counter, and onLoadMore turns it into a request for page + 1.
        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            // Triggered only when new data needs to be appended to the list
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // For example, page 1 becomes "2", the second server page.
                pageLive = (page + 1).toString()

                // Same as page + 1 <= numberOfPages. With numberOfPages "3", page 2 asks for page
                // 3 (3 < 4) and page 3 stops (4 < 4 is false). It needs numberOfPages from an
                // earlier response.
                if ((page + 1) < (numberOfPages!!.toInt() + 1)) {
                    // Saved here so the response handler can put the scroll position back after it
                    // swaps in a new adapter.
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    loadAllOvertimePlanning(pageLive)
                }
            }
        }

        // Adds the scroll listener to RecyclerView
        mRecyclerView.addOnScrollListener(scrollListener as EndlessRecyclerViewScrollListener)

        // A pull-to-refresh restarts from page 1. It clears the rows, resets the scroll counter
        // and notifies the adapter before loading, so the adapter never shows positions the
        // cleared list no longer has. The same steps appear in onResume, sort() and filter().
        swipeContainer.setOnRefreshListener {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllOvertimePlanning("1")
        }

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )

        arrayList.clear()

        // Starts with an empty adapter over arrayList. Each response replaces it with a new
        // adapter over the same list.
        adapter = RVAdminAdapterOvertimePlanning(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter

        // First load. The filter and sort files were just cleared, so this request carries only
        // the page parameter.
        loadAllOvertimePlanning("1")

        // Opens the manage screen with the "fromMode" extra set to "btnAddOvertimePlanningData".
        btnAdd.setOnClickListener {
            val goSearch = Intent(this@OvertimePlanningDataActivity, OvertimePlanningManageActivity::class.java)
            goSearch.putExtra("fromMode", "btnAddOvertimePlanningData")
            goSearch.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(goSearch)
        }
    }

    override fun onResume() {
        super.onResume()

        // Repeats the refresh sequence only when the shared flag is set, then clears the flag so
        // later resumes keep the current list and scroll position.
        if (result){
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllOvertimePlanning("1")
            result = false
        }
    }

    /**
     * The toolbar's up arrow does the same thing as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The sort and filter items use custom action views that carry badge TextViews. Taps on an
     * action view do not reach onOptionsItemSelected by themselves, so the click listeners below
     * forward them.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sort_filter, menu)

        // Get the menu item.
        val menuItemSort = menu?.findItem(R.id.sort)
        // Get the action view.
        val actionViewSort = menuItemSort?.actionView
        // Get the text view.
        textSortItemCount = actionViewSort?.findViewById<View>(R.id.sort_badge) as TextView
        // Get the menu item.
        val menuItemFilter = menu!!.findItem(R.id.filter)
        // Get the action view.
        val actionViewFilter = menuItemFilter?.actionView
        // Get the text view.
        textFilterItemCount = actionViewFilter?.findViewById<View>(R.id.filter_badge) as TextView
        // Runs only once the badge views exist, so the counts appear as soon as the menu is built.
        setupBadge()
        actionViewFilter!!.setOnClickListener { onOptionsItemSelected(menuItemFilter) }
        actionViewSort!!.setOnClickListener { onOptionsItemSelected(menuItemSort) }
        return true
    }

    /**
     * Both items open a dialog. The call to super still runs afterward and receives the same item.
     */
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
     * Counts active filter fields and the sort choice, then shows or hides each badge. filter()
     * writes startotdate, status and documentno whenever it sets "filter", so each value is either
     * "" or a real entry, and the filter count ranges from 0 to 3.
     */
    private fun setupBadge() {
        mFilterItemCount = 0
        val sharedPref = getSharedPreferences("FilteringOnOvertimePlanningDataActivity", Context.MODE_PRIVATE)
        val Filter = sharedPref.getString("filter", null)
        // Worked example: the user enters only a document number. filter() then also stores status
        // "All Status" and startotdate "", so startotdate adds nothing, status adds 1 and
        // documentno adds 1, and the badge shows 2.
        if (Filter != null) {
            val startDate = sharedPref.getString("startotdate", null)
            if (startDate.toString() != "") {
                mFilterItemCount = mFilterItemCount + 1
            }

            val status = sharedPref.getString("status", null)
            if (status.toString() != "") {
                mFilterItemCount = mFilterItemCount + 1
            }

            val docno = sharedPref.getString("documentno", null)
            if (docno.toString() != "") {
                mFilterItemCount = mFilterItemCount + 1
            }
        }

        textFilterItemCount?.let {

            if (mFilterItemCount == 0) {
                if (it.visibility != View.GONE) {
                    it.visibility = View.GONE
                }
            } else {
                // Capped at 99 for display, although this count can never go above 3.
                it.text = Math.min(mFilterItemCount, 99).toString()
                if (it.visibility != View.VISIBLE) {
                    it.visibility = View.VISIBLE
                }
            }
        }

        // The sort badge is 0 or 1. Clearing the sort in sort() stores null, which removes the
        // "sortby" key, so the badge hides.
        mSortItemCount = 0
        val sharedSort = getSharedPreferences("SortingOnOvertimePlanningDataActivity", Context.MODE_PRIVATE)
        val sortBy = sharedSort.getString("sortby", null)

        if (sortBy != null) {
            mSortItemCount = mSortItemCount + 1
        }

        textSortItemCount?.let {

            if (mSortItemCount == 0) {
                if (it.visibility != View.GONE) {
                    it.visibility = View.GONE
                }
            } else {
                it.text = Math.min(mSortItemCount, 99).toString()
                if (it.visibility != View.VISIBLE) {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    ///Function Sort Dialog
    private fun sort(){
        // Builds the sort dialog and pre-fills it from the saved choice. Nothing is saved until
        // btnSort is pressed, and the clear button only empties the fields.
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_sort_overtime_planning, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setTitle("Set Data Sort")

        //Get Information Sorted
        val sharedSort = getSharedPreferences("SortingOnOvertimePlanningDataActivity", Context.MODE_PRIVATE)
        val sortBy = sharedSort.getString("sortby", null)

        // The order is only restored when a sort column was saved. sort() writes both keys
        // together, so they are either both present or both removed.
        if (sortBy != null) {
            mDialogView.etSortBy.setText(sortBy)
            val orderBy = sharedSort.getString("order", null)
            if (orderBy.toString() != "") {
                mDialogView.etOrder.setText(orderBy)
            }
        }

        // The shown dialog is kept so btnSort can dismiss it after saving.
        val mAlertDialog = mBuilder.show()

        // The user picks one of four display labels. loadAllOvertimePlanning later maps each label
        // to a server column name, so any new label needs a matching case there.
        mDialogView.etSortBy.setOnClickListener {
            val sortColumns = arrayOf("Overtime Date", "Instance Hours", "Status", "Document Number")
            AlertDialog.Builder(this)
                .setItems(sortColumns) { dialog, which ->
                    mDialogView.etSortBy.setText(sortColumns[which])
                    dialog.dismiss()
                }
                .show()
        }
        mDialogView.etOrder.setOnClickListener {
            val orders = arrayOf("ASC", "DESC")
            AlertDialog.Builder(this)
                .setItems(orders) { dialog, which ->
                    mDialogView.etOrder.setText(orders[which])
                    dialog.dismiss()
                }
                .show()
        }
        mDialogView.btnClear.setOnClickListener {
            mDialogView.etSortBy.setText("")
            mDialogView.etOrder.setText("")
        }

        // Checks that column and order come as a pair: when the column is filled the order is
        // required, and when the order is filled the column is required. A failing check marks the
        // field and returns without saving or closing.
        mDialogView.btnSort.setOnClickListener {

            if (mDialogView.etSortBy.text!!.isBlank() && mDialogView.etSortBy.text!!.isEmpty()){

            }else{
                if (mDialogView.etOrder.text.isNullOrBlank())
                {
                    mDialogView.etOrder.error = "Order by is required"
                    return@setOnClickListener
                }
            }

            if (mDialogView.etOrder.text!!.isBlank() && mDialogView.etOrder.text!!.isEmpty()){

            }else{
                if (mDialogView.etSortBy.text.isNullOrBlank())
                {
                    mDialogView.etSortBy.error = "Sort by column is required"
                    return@setOnClickListener
                }
            }

            // When both fields are blank, putString with null removes the keys. Without them
            // setupBadge shows no sort badge and loadAllOvertimePlanning sends no sortby or order.
            if (mDialogView.etSortBy.text.isNullOrBlank() && mDialogView.etOrder.text.isNullOrBlank()){
                sharedSort.edit().putString("sortby",null).apply()
                sharedSort.edit().putString("order",null).apply()
            }else {
                sharedSort.edit().putString("sortby",mDialogView.etSortBy.text.toString()).apply()
                sharedSort.edit().putString("order",mDialogView.etOrder.text.toString()).apply()
            }
            // Saved choices only take effect on the next request, so the list is reset and page 1
            // reloaded before the dialog closes.
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllOvertimePlanning("1")

            mAlertDialog.dismiss()
        }
    }

    /**
     * Shows the filter dialog, pre-filled from the saved filter. On btnFilter it checks that the
     * dates come as a pair, writes every field (blank fields as ""), defaults the status to "All
     * Status" when a document number or date range is given, or clears the whole file if every
     * field is empty, then reloads page 1.
     */
    private fun filter(){
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_filter_overtime_planning, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mDialogView)
            .setTitle("Set Data Filter")

        val sharedPref = getSharedPreferences("FilteringOnOvertimePlanningDataActivity", Context.MODE_PRIVATE)
        val Filter = sharedPref.getString("filter", null)
        // The dates are only restored when a start date was saved. filter() writes the start and
        // end dates together, so a stored start date always comes with a stored end date.
        if (Filter != null) {
            val startDate = sharedPref.getString("startotdate", null)
            if (startDate.toString() != "") {
                val endDate = sharedPref.getString("endotdate", null)
                mDialogView.etStartOTDate.setText(startDate)
                mDialogView.etEndOTDate.setText(endDate)
            }

            val status = sharedPref.getString("status", null)
            if (status.toString() != "") {
                mDialogView.etStatus.setText(status)
            }

            val docno = sharedPref.getString("documentno", null)
            if (docno.toString() != "") {
                mDialogView.etDocumentNo.setText(docno)
            }
        }

        // Listener for the start-date field. DatePicker gives a zero-based month and
        // Calendar.MONTH is zero-based too, so the value passes through unchanged.
        val dateSetListenerAwal = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // The text is formatted by updateDateInView as yyyy-MM-dd, and that is the form
                // stored in preferences and pre-filled next time.
                mDialogView.etStartOTDate.setText(updateDateInView())
            }
        }

        // Same as the start-date listener but writes into the end-date field. It changes the same
        // shared Calendar.
        val dateSetListenerAkhir = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                mDialogView.etEndOTDate.setText(updateDateInView())
            }
        }

        // Opens on the Calendar's current value, which is today at first and later the most
        // recently picked date.
        mDialogView.etStartOTDate.setOnClickListener(View.OnClickListener {
            DatePickerDialog(this@OvertimePlanningDataActivity, dateSetListenerAwal,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show()
        })

        mDialogView.etEndOTDate.setOnClickListener(View.OnClickListener {
            DatePickerDialog(this@OvertimePlanningDataActivity, dateSetListenerAkhir,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show()
        })

        // These four labels are the only status values loadAllOvertimePlanning maps to server
        // codes. For example, "Approved" is sent as "approve".
        mDialogView.etStatus.setOnClickListener {
            val statuses = arrayOf("All Status", "Requested", "Approved", "Rejected")
            AlertDialog.Builder(this)
                .setItems(statuses) { dialog, which ->
                    mDialogView.etStatus.setText(statuses[which])
                    dialog.dismiss()
                }
                .show()
        }

        // Kept so btnFilter can dismiss the dialog after saving.
        val mAlertDialog = mBuilder.show()

        // Only empties the fields. The saved filter changes on btnFilter, where all-empty fields
        // clear the whole file.
        mDialogView.btnClear.setOnClickListener {
            mDialogView.etStartOTDate.setText("")
            mDialogView.etEndOTDate.setText("")
            mDialogView.etStatus.setText("")
            mDialogView.etDocumentNo.setText("")
        }

        // A date range needs both ends: either date without the other marks the missing field and
        // returns without saving.
        mDialogView.btnFilter.setOnClickListener {

            //Date
            if (mDialogView.etStartOTDate.text!!.isBlank() && mDialogView.etStartOTDate.text!!.isEmpty()){

            }else{
                if (mDialogView.etEndOTDate.text.isNullOrBlank())
                {
                    mDialogView.etEndOTDate.error = "End overtime date is required"
                    return@setOnClickListener
                }
            }

            if (mDialogView.etEndOTDate.text!!.isBlank() && mDialogView.etEndOTDate.text!!.isEmpty()){

            }else{
                if (mDialogView.etStartOTDate.text.isNullOrBlank())
                {
                    mDialogView.etStartOTDate.error = "Start overtime date is required"
                    return@setOnClickListener
                }
            }

            // Marks that a filter is active. loadAllOvertimePlanning only adds filter parameters
            // when this key exists, and sends it as filter=1.
            sharedPref.edit().putString("filter","1").apply()

            //Document No
            if (mDialogView.etDocumentNo.text.isNullOrBlank())
            {
                sharedPref.edit().putString("documentno","").apply()
            }else {
                sharedPref.edit().putString("documentno",mDialogView.etDocumentNo.text.toString()).apply()
            }
            //End Document No

            if (mDialogView.etStartOTDate.text.isNullOrBlank() && mDialogView.etEndOTDate.text.isNullOrBlank()){
                sharedPref.edit().putString("startotdate","").apply()
                sharedPref.edit().putString("endotdate","").apply()
            }else {
                sharedPref.edit().putString("startotdate",mDialogView.etStartOTDate.text.toString()).apply()
                sharedPref.edit().putString("endotdate",mDialogView.etEndOTDate.text.toString()).apply()
            }
            //End Date

            //Status
            if (mDialogView.etStatus.text.isNullOrBlank())
            {
                sharedPref.edit().putString("status","").apply()
            }else {
                sharedPref.edit().putString("status",mDialogView.etStatus.text.toString()).apply()
            }
            //End Status

            if (mDialogView.etDocumentNo.text!!.isNotBlank() || mDialogView.etDocumentNo.text!!.isNotEmpty()){

                if (mDialogView.etStatus.text.isNullOrBlank())
                {
                    sharedPref.edit().putString("status","All Status").apply()
                }
            }

            // The same status default applies when both dates are set. For example, dates with no
            // status lead to a request with startotdate, endotdate and status=allstatus.
            if ((mDialogView.etStartOTDate.text!!.isNotBlank() || mDialogView.etStartOTDate.text!!.isNotEmpty())
                && (mDialogView.etEndOTDate.text!!.isNotBlank() || mDialogView.etEndOTDate.text!!.isNotEmpty())){

                if (mDialogView.etStatus.text.isNullOrBlank())
                {
                    sharedPref.edit().putString("status","All Status").apply()
                }
            }

            // Checks the dialog fields rather than the stored values. When all four are empty the
            // whole file is cleared, including the "filter" flag, so no filter parameters are sent
            // and the filter badge hides.
            if(mDialogView.etDocumentNo.text.isNullOrEmpty() && mDialogView.etStartOTDate.text.isNullOrEmpty() && mDialogView.etEndOTDate.text.isNullOrEmpty() && mDialogView.etStatus.text.isNullOrEmpty()){
                sharedPref.edit().clear().apply()
            }


            // Saved filters only apply on the next request, so the list is reset and page 1
            // reloaded.
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllOvertimePlanning("1")

            mAlertDialog.dismiss()
        }
    }

    /**
     * Formats the shared Calendar. Locale.US keeps the digits and format the same whatever the
     * device locale is.
     */
    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Requests one page and appends its rows to arrayList; it never clears the list itself, so
     * every caller that restarts from page 1 must clear arrayList first. Filter and sort values
     * are read from preferences on every call, so later pages use the same query as page 1.
     */
    private fun loadAllOvertimePlanning(loadPage: String) {
        // Only page 1 shows the refresh spinner; later pages load without it. For example, "1"
        // shows it and "2" does not.
        if (loadPage.toInt() < 2) {
            swipeContainer.isRefreshing = true
        }
        // The token is read from the Users file, the same file errorMessage clears when a 401 logs
        // the user out.
        val sharedPref = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val tokenKey = sharedPref.getString("Token", null)

        // Type and Device go out as headers, while page and the filter and sort values go out as
        // query parameters.
        val builder = AndroidNetworking.get(ApiEndPoint.HR_OVERTIME_PLANNING)
        builder.addHeaders("Token", tokenKey)
        builder.addHeaders("Type", ApiEndPoint.HR_OVERTIME_PLANNING_GetOvertimePlanning)
        builder.addHeaders("Device", ApiEndPoint.DEVICE_NAME)
        builder.addQueryParameter("page", loadPage)

        //Get information from Filter Table Setting
        val sharedFilter = getSharedPreferences("FilteringOnOvertimePlanningDataActivity", Context.MODE_PRIVATE)
        //Get information from Sort Table Setting
        val sharedSort = getSharedPreferences("SortingOnOvertimePlanningDataActivity", Context.MODE_PRIVATE)

        // Sort parameters are added in both branches with the same mapping, so a saved sort
        // applies whether or not a filter is active.
        val Filter = sharedFilter.getString("filter", null)
        if (Filter != null) {
            builder.addQueryParameter("filter", Filter)
            val startDate = sharedFilter.getString("startotdate", null)
            // Start date is "" when no range was chosen. Both dates are passed through
            // Function().changeFormatDateTime with format code "6" before being sent.
            if (startDate.toString() != "") {
                val endDate = sharedFilter.getString("endotdate", null)
                builder.addQueryParameter("startotdate", Function().changeFormatDateTime(startDate.toString(),"6"))
                builder.addQueryParameter("endotdate", Function().changeFormatDateTime(endDate.toString(),"6"))
            }

            val status = sharedFilter.getString("status", null)
            if (status.toString() != "") {
                // Turns the display label into the code sent as status. "Requested" becomes
                // "request"; any other label becomes "", which is still sent.
                val statusFilter = when (status.toString()) {
                    "All Status" -> {
                        "allstatus"
                    }
                    "Requested" -> {
                        "request"
                    }
                    "Approved" -> {
                        "approve"
                    }
                    "Rejected" -> {
                        "reject"
                    }
                    else -> {
                        ""
                    }
                }
                builder.addQueryParameter("status", statusFilter)
            }

            val docno = sharedFilter.getString("documentno", null)
            if (docno.toString() != "") {
                // The document number is sent as the user typed it.
                builder.addQueryParameter("documentno", docno)
            }

            val sortBy = sharedSort.getString("sortby", null)
            if (sortBy != null) {
                val orderBy = sharedSort.getString("order", null)
                // Turns the display label into a server column name. For example, "Document
                // Number" becomes "DOC_NUM", and "Status" becomes "APPROVED", the same field the
                // adapter reads to show the status.
                val sortByHRTrans = when (sortBy) {
                    "Overtime Date" -> {
                        "OT_DATE"
                    }

                    "Instance Hours" -> {
                        "HOUR"
                    }
                    "Status" -> {
                        "APPROVED"
                    }
                    "Document Number" -> {
                        "DOC_NUM"
                    }
                    else -> {
                        ""
                    }
                }
                builder.addQueryParameter("sortby", sortByHRTrans)
                // Sent as stored, "ASC" or "DESC".
                builder.addQueryParameter("order", orderBy)
            }

        } else {
            // The sort part repeats the mapping from the filter branch, for the case where no
            // filter is saved.
            val sortBy = sharedSort.getString("sortby", null)
            if (sortBy != null) {
                val orderBy = sharedSort.getString("order", null)
                val sortByHRTrans = when (sortBy) {
                    "Overtime Date" -> {
                        "OT_DATE"
                    }

                    "Instance Hours" -> {
                        "HOUR"
                    }
                    "Status" -> {
                        "APPROVED"
                    }
                    "Document Number" -> {
                        "DOC_NUM"
                    }
                    else -> {
                        ""
                    }
                }
                builder.addQueryParameter("sortby", sortByHRTrans)
                builder.addQueryParameter("order", orderBy)
            }

        }

        // The listener below updates the list on the main thread. A successful response fills the
        // list and the paging fields; a failure shows the offline image or an error message.
        builder
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // PAGE, ROW_COUNT and NUMBER_OF_PAGES are read as strings. NUMBER_OF_PAGES is
                    // what onLoadMore compares against.
                    val INFORMATION: JSONObject = response.getJSONObject("INFORMATION")
                    rowCount = INFORMATION.getString("ROW_COUNT")
                    numberOfPages = INFORMATION.getString("NUMBER_OF_PAGES")
                    pageLoad = INFORMATION.getString("PAGE")

                    val DataOvertimePlanning : JSONArray = response.getJSONArray("DATA")

                    // With no rows the list is hidden and the no-data image shown. The refresh
                    // code calls above show the list again before the next load.
                    if (DataOvertimePlanning.length() == 0)
                    {
                        adapter = RVAdminAdapterOvertimePlanning(applicationContext, arrayList)
                        adapter!!.notifyDataSetChanged()
                        mRecyclerView.adapter = adapter
                        swipeContainer.isRefreshing = false
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.nodata)
                        ivNoData.visibility = View.VISIBLE
                    }

                    (0 until DataOvertimePlanning.length()).forEach {
                        // Each row becomes an OvertimePlanning built from 27 positional string
                        // arguments, so the order must match the constructor. org.json getString
                        // turns a JSON null into the text "null" and throws JSONException for a
                        // missing key, which is why the adapter checks for the string "null".
                        val data: JSONObject = DataOvertimePlanning.optJSONObject(it)
                        arrayList.add(
                            OvertimePlanning(
                                data.getString("RN"),
                                data.getString("DOC_NUM"),
                                data.getString("DOC_DATE"),
                                data.getString("EMPLOYEE_ID"),
                                data.getString("EMPLOYEE_NAME"),
                                data.getString("CMP_COMPANY"),
                                data.getString("UNIT"),
                                data.getString("UNIT_NAME"),
                                data.getString("ORG_ID"),
                                data.getString("AREA"),
                                data.getString("SUB_AREA"),
                                data.getString("OT_DATE"),
                                data.getString("TIME_START"),
                                data.getString("TIME_END"),
                                data.getString("HOUR"),
                                data.getString("REASON"),
                                data.getString("FULL_DAY"),
                                data.getString("MEAL"),
                                data.getString("MEAL_DESCRIPTION"),
                                data.getString("TRANSPORT"),
                                data.getString("TRANSPORT_DESCRIPTION"),
                                data.getString("CREATE_BY"),
                                data.getString("CREATE_DATE"),
                                data.getString("APPROVED"),
                                data.getString("APPROVED_BY"),
                                data.getString("APPROVED_DATE"),
                                data.getString("APPROVED_DESC")
                            )
                        )

                        // The adapter is rebuilt only after the last row of the page. Installing a
                        // new adapter resets the scroll, so for pages after the first the position
                        // saved in onLoadMore is restored; page 1 starts at the top.
                        if (DataOvertimePlanning.length()-1 == it) {
                            adapter = RVAdminAdapterOvertimePlanning(applicationContext, arrayList)
                            adapter!!.notifyDataSetChanged()
                            mRecyclerView.adapter = adapter

                            if (loadPage != "1"){
                                mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                            }
                        }

                    }

                    swipeContainer.isRefreshing = false

                    // Runs after every successful load so the badges match the filter and sort
                    // that were just applied.
                    setupBadge()

                }

                override fun onError(anError: ANError?) {
                    swipeContainer.isRefreshing = false
                    // Error code 0 with no error body means no HTTP response came back, and the
                    // offline image is shown. A null body turns into the string "null" through
                    // toString, which is what this compares against.
                    if ((anError?.errorCode.toString() == "0") && (anError?.errorBody.toString() == "null")) {
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.offline)
                        ivNoData.visibility = View.VISIBLE
                    } else try {
                        // Expects a JSON body with an "ErrorMessage" field. Any body that is not
                        // such JSON throws JSONException, and the catch shows a toast with only
                        // the error code.
                        val errorObj = JSONObject(anError?.errorBody.toString())
                        Toast.makeText(applicationContext, errorObj.getString("ErrorMessage"), Toast.LENGTH_SHORT ).show()
                        // Set before errorMessage is called, because the dialog's CLOSE handler
                        // reads these fields to decide whether to log out.
                        httpCode = anError?.errorCode.toString()
                        httpMessage = errorObj.getString("ErrorMessage")
                        if (httpMessage == "Unauthorized" && httpCode == "401"){
                            errorMessage("Your session has expired.")
                        }else{
                            if (errorObj.getString("ErrorMessage") != null){
                                errorMessage(httpMessage.toString())
                            }
                        }
                    } catch (e: org.json.JSONException) {
                        Toast.makeText(applicationContext, "Failed to load data (" + anError?.errorCode.toString() + ")", Toast.LENGTH_SHORT ).show()
                    }
                }
            })
    }

    /**
     * Shows a modal error dialog. Touching outside does not close it, so the user has to press
     * CLOSE, and that handler signs out when the stored code and message are 401 and
     * "Unauthorized".
     */
    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { dialog, which ->
            if (httpMessage == "Unauthorized" && httpCode == "401"){
                dialog.dismiss()
                // Clearing the Users file removes the token used for requests. The splash screen
                // then starts in a new task that replaces this one, and finish closes this screen.
                val sharedPref = getSharedPreferences("Users", Context.MODE_PRIVATE)
                sharedPref.edit().clear().apply()
                val intent = Intent(this@OvertimePlanningDataActivity, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }else{
                dialog.dismiss()
            }
        }
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Binds the list it was given, which the activity always passes as its own arrayList, so rows
     * appended by a load are visible once notifyDataSetChanged runs.
     */
    inner class RVAdminAdapterOvertimePlanning(
        val context: Context,
        val arrayList: ArrayList<OvertimePlanning>
    ) :
        RecyclerView.Adapter<RVAdminAdapterOvertimePlanning.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RVAdminAdapterOvertimePlanning.Holder {
            return Holder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.list_overtime_planning,
                    parent,
                    false
                )
            )
        }

        /**
         * Fills one row card. Fields come from org.json getString and may hold the text "null", so
         * each optional value is checked for null, "null" and "" before it is shown.
         */
        override fun onBindViewHolder(holder: RVAdminAdapterOvertimePlanning.Holder, position: Int) {
            holder.view.tvDocumentNo.text = arrayList[position].DOC_NUM
            // Shows only the first 10 characters, so a non-empty date must have at least 10. For
            // example, "yyyy-MM-ddTHH:mm:ss" is shown as "yyyy-MM-dd".
            holder.view.tvOTDate.text = ":\t${if (arrayList[position].OT_DATE != null && arrayList[position].OT_DATE.toString() != "null" && arrayList[position].OT_DATE.toString() != "") {arrayList[position].OT_DATE.toString().substring(0,10)}else{""}}"
            // The "T" between date and time is replaced by a space, so "yyyy-MM-ddTHH:mm:ss" shows
            // as "yyyy-MM-dd HH:mm:ss". The end time below uses the same rule.
            holder.view.tvStartTime.text = ":\t${if (arrayList[position].TIME_START != null && arrayList[position].TIME_START.toString() != "null" && arrayList[position].TIME_START.toString() != "") {arrayList[position].TIME_START.toString().replace("T"," ")}else{""}}"
            holder.view.tvEndTime.text = ":\t${if (arrayList[position].TIME_END != null && arrayList[position].TIME_END.toString() != "null" && arrayList[position].TIME_END.toString() != "") {arrayList[position].TIME_END.toString().replace("T"," ")}else{""}}"

            // HOUR must parse as a number. Whole values drop the decimal and others keep it, so
            // "2.0" shows "2" and "1.5" shows "1.5".
            val hourTemp = arrayList[position].HOUR.toString().toDouble()
            val hour = if(hourTemp % 1 == 0.0) hourTemp.toInt().toString() else hourTemp.toString()
            holder.view.tvHours.text = ":\t${hour}"

            // A blank, single-space or "null" APPROVED value counts as Requested. "A", "R" and "H"
            // map to Approved, Rejected and Hold, each with its own text color.
            if (arrayList[position].APPROVED.toString() == "" || arrayList[position].APPROVED.toString() == " " || arrayList[position].APPROVED == null || arrayList[position].APPROVED.toString() == "null"){
                holder.view.tvStatus.text = "Requested"
                holder.view.tvStatus.setTextColor(Color.parseColor("#ff7b00"))
            }else{
                if (arrayList[position].APPROVED.toString() == "A"){
                    holder.view.tvStatus.text = "Approved"
                    holder.view.tvStatus.setTextColor(Color.parseColor("#009e00"))
                }else if (arrayList[position].APPROVED.toString() == "R"){
                    holder.view.tvStatus.text = "Rejected"
                    holder.view.tvStatus.setTextColor(Color.parseColor("#ff001d"))
                }else if (arrayList[position].APPROVED.toString() == "H"){
                    holder.view.tvStatus.text = "Hold"
                    holder.view.tvStatus.setTextColor(Color.parseColor("#ff00a5"))
                }
            }


            // The click listener receives this adapter and the row's position.
            holder.view.cvList.setOnClickListener(OvertimePlanningItemClickListener(this, position))
        }

        /**
         * Counts the shared list, so rows cleared by a refresh disappear on the next
         * notifyDataSetChanged.
         */
        override fun getItemCount(): Int {
            return arrayList.size
        }

        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)

    }

}
