/*
 * Shows a paged, filterable and sortable list of unattendance planning records fetched from the HR
 * API. It also opens the add form, a transaction history screen and an unattendance type picker.
 * Filter and sort choices live in SharedPreferences stores that onCreate wipes. The dialogs write
 * those stores and loadAllUnattendancePlanning reads them to build query parameters, so every
 * reload uses whatever the dialogs last saved. A new filter or sort, a swipe refresh, or a true
 * result flag on resume clears arrayList, resets the scroll listener and requests page 1;
 * scrolling then appends later pages to the same list. Each successful response rebuilds the
 * adapter and refreshes the toolbar badges, while errors show an offline image or an error dialog
 * that can end the session.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.annotation.SuppressLint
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
import androidx.appcompat.view.menu.MenuBuilder
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Form.UnattendancePlanning.Data.UPService
import com.zalmeto.hrsystem.Form.UnattendancePlanning.Data.UnattendanceTypeDataActivity
import com.zalmeto.hrsystem.Listener.EndlessRecyclerViewScrollListener
import com.zalmeto.hrsystem.Model.UnattendancePlanning
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_unattendance_planning_data.*
import kotlinx.android.synthetic.main.alert_dialog_filter_unattendance_planning.view.*
import kotlinx.android.synthetic.main.alert_dialog_sort_unattendance_planning.view.btnSort
import kotlinx.android.synthetic.main.alert_dialog_sort_unattendance_planning.view.etOrder
import kotlinx.android.synthetic.main.alert_dialog_sort_unattendance_planning.view.etSortBy
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UnattendancePlanningDataActivity : AppCompatActivity() {

    companion object {
        /**
         * Any code can set this public flag; onResume reads it, reloads from page 1 when it is
         * true and sets it back to false, so one request triggers one reload.
         */
        var result: Boolean = false;
    }

    /**
     * Holds every row loaded so far across pages; reloads clear it in place, and each new adapter
     * wraps this same instance.
     */
    var arrayList = ArrayList<UnattendancePlanning>()
    var adapter: RVAdminAdapterUnattendancePlanning? = null
    /**
     * Page number, kept as text, that the scroll listener last computed; it is passed straight to
     * the loader as the "page" query value.
     */
    var pageLive: String = "1"
    var rowCount: String? = null
    /**
     * Total page count from the last response's INFORMATION block; the scroll listener compares
     * against it to stop asking for pages.
     */
    var numberOfPages: String? = null
    var pageLoad: String? = null
    /**
     * One Calendar shared by both date pickers, so each picker opens on whichever date was chosen
     * last, in either field.
     */
    var cal = Calendar.getInstance()
    /**
     * httpCode and httpMessage are filled by onError before errorMessage is called; the dialog's
     * button reads them to decide whether to end the session.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * Scroll position saved just before a later page is requested, and restored after the adapter
     * is rebuilt so the list does not jump back to the top.
     */
    var recyclerViewState: Parcelable? = null
    var alertDialog1: AlertDialog? = null
    var scrollListener: EndlessRecyclerViewScrollListener? = null

    /**
     * The two counts are recomputed by setupBadge from the stored filter and sort preferences; the
     * TextViews are the badges inside the toolbar action views.
     */
    var mFilterItemCount = 0
    var textFilterItemCount: TextView? = null
    var mSortItemCount: Int = 0
    var textSortItemCount: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unattendance_planning_data)

        // UPService is started each time this screen is created; what it does is defined in its
        // own class.
        startService(Intent(this, UPService::class.java))

        val actionBar = supportActionBar
        actionBar?.title = "Unattendance Planning"
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Wiping the filter, sort and picked-type stores means a fresh instance of this screen
        // always starts unfiltered and unsorted, with both badges hidden.
        getSharedPreferences("FilteringOnUnattendancePlanningDataActivity", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
        getSharedPreferences("SortingOnUnattendancePlanningDataActivity", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
        getSharedPreferences("SelectUnattendanceTypeForFilter", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()

        // Endless scrolling: the listener reports a page and the next page is requested only while
        // it does not exceed numberOfPages. For example, with numberOfPages "3" and page 2,
        // loadNextPage is 3 and 3 < 4 loads page "3"; with page 3, 4 < 4 fails and nothing loads.
        mRecyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = linearLayoutManager
        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                val loadNextPage = page + 1
                pageLive = loadNextPage.toString()
                if (loadNextPage < numberOfPages!!.toInt() + 1) {
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    loadAllUnattendancePlanning(pageLive)
                }
            }
        }
        mRecyclerView.addOnScrollListener(scrollListener!!)

        // Pull to refresh discards every loaded row, resets the scroll listener's page tracking
        // and reloads page 1 with the current filter and sort.
        val swipeRefreshLayout = findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllUnattendancePlanning("1")
        }

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //define Adapter
        arrayList.clear()
        // The adapter is created before the first load because the refresh, sort and filter
        // handlers call adapter!! and would throw if it were still null.
        adapter = RVAdminAdapterUnattendancePlanning(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter

        //load Data
        loadAllUnattendancePlanning("1")

        // Opens the manage form in add mode; the fromMode extra tells that screen which action
        // started it.
        btnAdd.setOnClickListener {
            val formIntent = Intent(this, UnattendancePlanningManageActivity::class.java)
            formIntent.putExtra("fromMode", "btnAddUnattendancePlanningData")
            formIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(formIntent)
        }
    }

    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * setOptionalIconsVisible is restricted API on MenuBuilder, hence the lint suppression; the
     * safe cast skips it if the menu is some other type.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_unattendance_planning, menu)
        (menu as? MenuBuilder)?.setOptionalIconsVisible(true)

        val menuItemSort = menu?.findItem(R.id.sort)
        val actionViewSort = menuItemSort?.actionView

        // The sort and filter items use custom action views that carry the badge TextViews.
        // setupBadge runs only after both are found, so the badges match the stored preferences as
        // soon as the menu appears.
        textSortItemCount = actionViewSort?.findViewById<View>(R.id.sort_badge) as TextView

        val menuItemFilter = menu!!.findItem(R.id.filter)
        val actionViewFilter = menuItemFilter?.actionView

        textFilterItemCount = actionViewFilter?.findViewById<View>(R.id.filter_badge) as TextView
        setupBadge()

        // A custom action view takes the tap itself, so these listeners forward it to
        // onOptionsItemSelected to open the dialogs.
        actionViewFilter?.setOnClickListener { onOptionsItemSelected(menuItemFilter) }
        actionViewSort?.setOnClickListener { onOptionsItemSelected(menuItemSort) }

        return true
    }

    /**
     * The chosen action runs, and then the superclass result is returned whatever item was picked.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.filter -> {
                filter()
            }
            R.id.sort -> {
                sort()
            }
            R.id.options_ViewTransactionHistory -> {
                viewTransactionHistory()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Recomputes both badges from SharedPreferences. It runs when the menu is built and after each
     * successful load.
     */
    private fun setupBadge() {

        mFilterItemCount = 0
        var sharedPrefsFilter = getSharedPreferences("FilteringOnUnattendancePlanningDataActivity", Context.MODE_PRIVATE)
        // The "filter" marker is present only after the filter dialog's button saved something.
        // Each non-empty field adds one; the end date is paired with the start date and is not
        // counted. For example, entering only a document number also stores status "All Status",
        // so the badge shows 2.
        if (sharedPrefsFilter.getString("filter",null) != null) {

            //count filter item
            if (sharedPrefsFilter.getString("startdocumentdate",null)!="") mFilterItemCount ++
            if (sharedPrefsFilter.getString("status",null)!="") mFilterItemCount ++
            if (sharedPrefsFilter.getString("documentno",null)!="") mFilterItemCount ++
            if (sharedPrefsFilter.getString("unattendancetypeid",null)!="") mFilterItemCount ++
        }

        textFilterItemCount?.let {
            if (mFilterItemCount == 0) {
                if (it.visibility != View.GONE) {
                    it.visibility = View.GONE
                }
            } else {
                // The badge text is capped at 99; a count of 0 hides the badge instead of showing
                // "0".
                it.text = Math.min(mFilterItemCount, 99).toString()
                if (it.visibility != View.VISIBLE) {
                    it.visibility = View.VISIBLE
                }
            }
        }

        mSortItemCount = 0
        var sharedPrefsSort = getSharedPreferences("SortingOnUnattendancePlanningDataActivity", Context.MODE_PRIVATE)
        // Sorting is either set or not, so this badge only ever shows 1 or is hidden.
        if (sharedPrefsSort.getString("sortby",null) != null) {

            //count sort item
            mSortItemCount++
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

    /**
     * onResume runs again when the user returns from the type picker or from another screen.
     */
    override fun onResume() {
        super.onResume()

        // A "Filter" entry in the picked-type store means a type was chosen for the filter, so the
        // filter dialog is rebuilt to show it. The entry is cleared when the dialog's Clear or
        // Filter button is pressed.
        if (getSharedPreferences("SelectUnattendanceTypeForFilter", Context.MODE_PRIVATE).getString("Filter", null) != null) {
            filter()
        }

        if (result == true) {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            loadAllUnattendancePlanning("1")

            result = false;
        }
    }

    /**
     * Sort dialog: pre-fills the saved column and order, makes the user fill both or neither,
     * saves them, and reloads from page 1.
     */
    private fun sort() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_sort_unattendance_planning, null)
        val mBuilder = AlertDialog.Builder(this)
                .setView(mDialogView)
                .setTitle("Set Data Sort")


        val pref = getSharedPreferences("SortingOnUnattendancePlanningDataActivity", Context.MODE_PRIVATE)

        val sort = pref.getString("sortby", null)
        // The order is restored only when a column was saved, because the two are stored together.
        if (sort != null) {
            mDialogView.etSortBy.setText(sort)
            val order = pref.getString("order", null)
            if (order != "") {
                mDialogView.etOrder.setText(order)
            }
        }

        val mAlertDialog = mBuilder.show()

        mDialogView.etSortBy.setOnClickListener(SortByClickListener(this, mDialogView))
        mDialogView.etOrder.setOnClickListener(OrderClickListener(this, mDialogView))

        mDialogView.btnClear.setOnClickListener(ClearSortClickListener(mDialogView))

        // Both fields are required as a pair. If exactly one is filled, an error is set on the
        // empty one and nothing is saved. If both are blank, null is stored under both keys, which
        // the loader and setupBadge treat as no sort.
        mDialogView.btnSort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mDialogView.etSortBy.text!!.isNotBlank() || mDialogView.etSortBy.text!!.isNotEmpty()) {
                    if (mDialogView.etOrder.text.isNullOrBlank()) {
                        mDialogView.etOrder.error = "Order by is required"
                        return
                    }
                }
                if (mDialogView.etOrder.text!!.isNotBlank() || mDialogView.etOrder.text!!.isNotEmpty()) {
                    if (mDialogView.etSortBy.text.isNullOrBlank()) {
                        mDialogView.etSortBy.error = "Sort by column is required"
                        return
                    }
                }
                if (mDialogView.etSortBy.text.isNullOrBlank() && mDialogView.etOrder.text.isNullOrBlank()) {
                    pref.edit().putString("sortby", null).apply()
                    pref.edit().putString("order", null).apply()
                } else {
                    pref.edit().putString("sortby", mDialogView.etSortBy.text.toString()).apply()
                    pref.edit().putString("order", mDialogView.etOrder.text.toString()).apply()
                }

                mRecyclerView.visibility = View.VISIBLE
                ivNoData.visibility = View.GONE
                arrayList.clear()
                scrollListener!!.resetState()
                adapter!!.notifyDataSetChanged()
                loadAllUnattendancePlanning("1")

                mAlertDialog.dismiss()
            }
        })

    }

    /**
     * Filter dialog: rebuilds the saved criteria, merges in a freshly picked unattendance type,
     * and on Filter stores the values and reloads page 1.
     */
    private fun filter() {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_filter_unattendance_planning, null)
        val mBuilder = AlertDialog.Builder(this)
                .setView(mDialogView)
                .setTitle("Set Data Filter")

        // Type id sent to the server; the name alone is shown in the field, so the id is kept here
        // and saved with the name.
        var uTypeId = "";

        val pref = getSharedPreferences("FilteringOnUnattendancePlanningDataActivity", Context.MODE_PRIVATE)
        val checkFilter = pref.getString("filter",null)
        // Fields are restored only after a filter was saved. An empty string means that field was
        // left unset, so it is not written back into the dialog.
        if (checkFilter != null) {
            val sdocdate = pref.getString("startdocumentdate",null)
            if (sdocdate != "") {
                val edocdate = pref.getString("enddocumentdate",null)
                mDialogView.etStartDocumentDate.setText(sdocdate)
                mDialogView.etEndDocumentDate.setText(edocdate)
            }

            val status = pref.getString("status",null)
            if (status != "") {
                mDialogView.etStatus.setText(status)
            }

            val docno = pref.getString("documentno",null)
            if (docno != "") {
                mDialogView.etDocumentNo.setText(docno)
            }

            val unattended = pref.getString("unattendancetypeid",null)
            if (unattended != "") {
                uTypeId = unattended.toString()
                val unattendedname = pref.getString("unattendancetypename",null)
                mDialogView.etUnattendanceType.setText(unattendedname)
            }
        }

        //Proses Filter Unattended
        val prefUnattended = getSharedPreferences("SelectUnattendanceTypeForFilter", Context.MODE_PRIVATE)
        val resultUnattended = prefUnattended.getString("Filter",null)
        // A type just picked in the type picker overrides the saved one, both the shown name and
        // the id stored on Filter.
        if(resultUnattended != null) {
            uTypeId = prefUnattended?.getString("TIME_CODE",null).toString()
            val name = prefUnattended.getString("TIME_NAME",null)
            mDialogView.etUnattendanceType.setText(name)
        }

        val mAlertDialog = mBuilder.show()

        // The dialog is dismissed before the picker opens; on return, onResume sees the
        // picked-type entry and builds a new dialog.
        mDialogView.etUnattendanceType.setOnClickListener {
            val formIntent = Intent(this, UnattendanceTypeDataActivity::class.java)
            formIntent.putExtra("fromMode", "UnattendancePlanningFilter")
            formIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(formIntent)
            mAlertDialog.dismiss()
        }

        // Both listeners write into the shared cal and then format it with updateDateInView, so
        // the start and end fields get the same text format.
        val dateSetListenerAwal = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                   dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                mDialogView.etStartDocumentDate.setText(updateDateInView())
            }

        }

        val dateSetListenerAkhir = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                   dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                mDialogView.etEndDocumentDate.setText(updateDateInView())
            }
        }

        mDialogView.etStartDocumentDate.setOnClickListener {
            DatePickerDialog(
                    this, dateSetListenerAwal,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        mDialogView.etEndDocumentDate.setOnClickListener {
            DatePickerDialog(
                    this, dateSetListenerAkhir,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        mDialogView.etStatus.setOnClickListener(FilterStatusClickListener(this, mDialogView))

        // Clear only empties the fields and the picked-type store; the saved filter changes only
        // when Filter is pressed.
        mDialogView.btnClear.setOnClickListener {
            mDialogView.etDocumentNo.setText("")
            mDialogView.etUnattendanceType.setText("")
            mDialogView.etStartDocumentDate.setText("")
            mDialogView.etEndDocumentDate.setText("")
            mDialogView.etStatus.setText("")

            getSharedPreferences("SelectUnattendanceTypeForFilter", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
        }

        // Fields are written as they are checked. If a date check then returns, the values already
        // written for document number and type stay stored, but no reload happens.
        mDialogView.btnFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Every field is stored as either its text or "". The loader and setupBadge treat
                // "" as not set.
                if (mDialogView.etDocumentNo.text.isNullOrBlank()) {
                    pref.edit().putString("documentno", "").apply()
                } else {
                    pref.edit().putString("documentno", mDialogView.etDocumentNo.text.toString()).apply()
                }
                if (mDialogView.etUnattendanceType.text.isNullOrBlank()) {
                    pref.edit().putString("unattendancetypeid", "").apply()
                    pref.edit().putString("unattendancetypename", "").apply()
                } else {
                    pref.edit().putString("unattendancetypeid", uTypeId).apply()
                    pref.edit().putString("unattendancetypename", mDialogView.etUnattendanceType.text.toString()).apply()
                }
                // Start and end dates must both be filled or both be empty; the missing one gets
                // an error and the dialog stays open.
                if (mDialogView.etStartDocumentDate.text!!.isNotBlank() || mDialogView.etStartDocumentDate.text!!.isNotEmpty()) {
                    if (mDialogView.etEndDocumentDate.text.isNullOrBlank()) {
                        mDialogView.etEndDocumentDate.error = "End document date is required"
                        return
                    }
                }
                if (mDialogView.etEndDocumentDate.text!!.isNotBlank() || mDialogView.etEndDocumentDate.text!!.isNotEmpty()) {
                    if (mDialogView.etStartDocumentDate.text.isNullOrBlank()) {
                        mDialogView.etStartDocumentDate.error = "Start document date is required"
                        return
                    }
                }
                // Marks that a filter exists; the loader sends the filter parameters, and
                // setupBadge counts fields, only when this key is present.
                pref.edit().putString("filter", "1").apply()
                if (mDialogView.etStartDocumentDate.text.isNullOrBlank() && mDialogView.etEndDocumentDate.text.isNullOrBlank()) {
                    pref.edit().putString("startdocumentdate", "").apply()
                    pref.edit().putString("enddocumentdate", "").apply()
                } else {
                    pref.edit().putString("startdocumentdate", mDialogView.etStartDocumentDate.text.toString()).apply()
                    pref.edit().putString("enddocumentdate", mDialogView.etEndDocumentDate.text.toString()).apply()
                }
                if (mDialogView.etStatus.text.isNullOrBlank()) {
                    pref.edit().putString("status", "").apply()
                } else {
                    pref.edit().putString("status", mDialogView.etStatus.text.toString()).apply()
                }
                // When any other criterion is set and no status was chosen, status defaults to
                // "All Status", which the loader sends as "allstatus".
                if (mDialogView.etDocumentNo.text!!.isNotBlank() || mDialogView.etDocumentNo.text!!.isNotEmpty()) {
                    if (mDialogView.etStatus.text.isNullOrBlank()) {
                        pref.edit().putString("status", "All Status").apply()
                    }
                }
                if (mDialogView.etUnattendanceType.text!!.isNotBlank() || mDialogView.etUnattendanceType.text!!.isNotEmpty()) {
                    if (mDialogView.etStatus.text.isNullOrBlank()) {
                        pref.edit().putString("status", "All Status").apply()
                    }
                }
                if (mDialogView.etStartDocumentDate.text!!.isNotBlank() || mDialogView.etStartDocumentDate.text!!.isNotEmpty()) {
                    if (mDialogView.etEndDocumentDate.text!!.isNotBlank() || mDialogView.etEndDocumentDate.text!!.isNotEmpty()) {
                        if (mDialogView.etStatus.text.isNullOrBlank()) {
                            pref.edit().putString("status", "All Status").apply()
                        }
                    }
                }

                // Consumes the picked type so the next onResume does not reopen this dialog.
                getSharedPreferences("SelectUnattendanceTypeForFilter", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()

                // When every field is empty, the whole store is cleared, removing the "filter"
                // marker; the next load is then unfiltered and the filter badge is hidden.
                if (mDialogView.etDocumentNo.text.isNullOrEmpty()) {
                    if (mDialogView.etStartDocumentDate.text.isNullOrEmpty()) {
                        if (mDialogView.etEndDocumentDate.text.isNullOrEmpty()) {
                            if (mDialogView.etStatus.text.isNullOrEmpty()) {
                                if (mDialogView.etUnattendanceType.text.isNullOrEmpty()) {
                                    pref?.edit()?.clear()?.apply()
                                }
                            }
                        }
                    }
                }

                mRecyclerView.visibility = View.VISIBLE
                ivNoData.visibility = View.GONE
                arrayList.clear()
                scrollListener!!.resetState()
                adapter!!.notifyDataSetChanged()
                loadAllUnattendancePlanning("1")

                mAlertDialog.dismiss()
            }

        })

    }

    /**
     * The activity is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * added.
     */
    private fun viewTransactionHistory() {
        val viewTransactionHistoryIntent = Intent(applicationContext, UnattendancePlanningViewTransactionHistoryActivity::class.java)
        viewTransactionHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(viewTransactionHistoryIntent);
    }

    /**
     * Formats the shared cal as yyyy-MM-dd with a US locale; the loader later converts this text
     * into the server's format.
     */
    private fun updateDateInView() : String {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    // Load Data
    private fun loadAllUnattendancePlanning(loadPage: String) {

        // The refresh spinner is shown only for page 1, so later pages load without it.
        if (loadPage.toInt() < 2) {
            swipeContainer.isRefreshing = true
        }

        // The session token comes from the "Users" store, which errorMessage clears when the
        // server answers 401.
        val pref = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = pref?.getString("Token", null)

        val anLoad = AndroidNetworking.get(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
                .addHeaders("Token", token)
                .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_GetUnattendancePlanning)
                .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
                .addQueryParameter("page", loadPage);

        val prefFilter = getSharedPreferences("FilteringOnUnattendancePlanningDataActivity", Context.MODE_PRIVATE)
        val prefSort = getSharedPreferences("SortingOnUnattendancePlanningDataActivity", Context.MODE_PRIVATE)

        // Query parameters are added only for fields saved as non-empty. Status labels map to the
        // server's values, and a label with no match is sent as an empty string.
        val filter = prefFilter.getString("filter",null)
        if(filter != null) {
            anLoad.addQueryParameter("filter", filter)

            val startdocdate = prefFilter.getString("startdocumentdate",null)
            if (startdocdate != "") {
                val enddocdate = prefFilter.getString("enddocumentdate",null)

                // Both dates are converted with the same Function helper and mode argument; the
                // end date is sent only when the start date is non-empty.
                anLoad.addQueryParameter("startdocumentdate", Function().changeFormatDateTime(startdocdate.toString(),"6"))
                anLoad.addQueryParameter("enddocumentdate", Function().changeFormatDateTime(enddocdate.toString(),"6"))
            }

            val status = prefFilter.getString("status",null)
            if (status != "") {
                var mStatus : String = ""
                when (status) {
                    "All Status" -> {mStatus = "allstatus"}
                    "Requested" -> {mStatus = "request"}
                    "Approved" -> {mStatus = "approve"}
                    "Rejected" -> {mStatus = "reject"}
                }
                anLoad.addQueryParameter("status", mStatus)
            }

            val docno = prefFilter.getString("documentno",null)
            if (docno != "") {
                anLoad.addQueryParameter("documentno", docno)
            }

            val unattendtypeid = prefFilter.getString("unattendancetypeid",null)
            if (unattendtypeid != "") {
                anLoad.addQueryParameter("unattendancetypeid", unattendtypeid)
            }

            // Sort labels map to server column names. An unmatched label sends an empty sortby,
            // and the saved order is sent as it is. The else branch below does the same without a
            // filter.
            val sortby = prefSort.getString("sortby",null)
            if (sortby != null) {
                val order = prefSort.getString("order",null)
                var mSortBy : String = ""
                when (sortby) {
                    "Document Number" -> {mSortBy = "DOC_NUM"}
                    "Status" -> {mSortBy = "APPROVE"}
                    "Instance" -> {mSortBy = "INSTANCE"}
                }
                anLoad.addQueryParameter("sortby", mSortBy)
                anLoad.addQueryParameter("order", order)
            }

        } else {
            val sortby = prefSort.getString("sortby",null)
            if (sortby != null) {
                val order = prefSort.getString("order",null)
                var mSortBy : String = ""
                when (sortby) {
                    "Document Number" -> {mSortBy = "DOC_NUM"}
                    "Status" -> {mSortBy = "APPROVE"}
                    "Instance" -> {mSortBy = "INSTANCE"}
                }
                anLoad.addQueryParameter("sortby", mSortBy)
                anLoad.addQueryParameter("order", order)
            }
        }

        anLoad.setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {

                        // INFORMATION carries the paging totals that the scroll listener uses to
                        // decide whether another page exists.
                        val info = response.getJSONObject("INFORMATION")
                        rowCount = info.getString("ROW_COUNT")
                        numberOfPages = info.getString("NUMBER_OF_PAGES")
                        pageLoad = info.getString("PAGE")

                        val jsonArray: JSONArray = response.getJSONArray("DATA")
                        // An empty DATA array hides the list and shows the no-data image. The
                        // adapter is still reassigned, so the list is bound to the current
                        // arrayList.
                        if (jsonArray.length() == 0) {
                            adapter = RVAdminAdapterUnattendancePlanning(applicationContext, arrayList)
                            adapter!!.notifyDataSetChanged()
                            mRecyclerView.adapter = adapter
                            swipeContainer.isRefreshing = false
                            mRecyclerView.visibility = View.GONE
                            ivNoData.setImageResource(R.drawable.nodata)
                            ivNoData.visibility = View.VISIBLE
                        }
                        var jsonObject: JSONObject
                        // Each row's fields are read as strings in the order the
                        // UnattendancePlanning constructor expects; a missing key makes getString
                        // throw JSONException.
                        for (i in 0 until jsonArray.length()) {
                            jsonObject = jsonArray.optJSONObject(i)

                            arrayList.add(UnattendancePlanning(
                                    jsonObject.getString("RN"),
                                    jsonObject.getString("PIB_CMP_COMPANY"),
                                    jsonObject.getString("PIB_EMP"),
                                    jsonObject.getString("PIB_EMP_NAME"),
                                    jsonObject.getString("UNATTEND_TYPE"),
                                    jsonObject.getString("UNATTEND_NAME"),
                                    jsonObject.getString("UNATTEND_DATE"),
                                    jsonObject.getString("TIME_START"),
                                    jsonObject.getString("TIME_END"),
                                    jsonObject.getString("DOC_NUM"),
                                    jsonObject.getString("REASON"),
                                    jsonObject.getString("APPROVE"),
                                    jsonObject.getString("APPROVE_BY"),
                                    jsonObject.getString("APPROVE_DATE"),
                                    jsonObject.getString("APPROVE_DESC"),
                                    jsonObject.getString("LFAPP"),
                                    jsonObject.getString("LFAPP_BY"),
                                    jsonObject.getString("LFAPP_DATE"),
                                    jsonObject.getString("INSTANCE"),
                                    jsonObject.getString("CANCEL"),
                                    jsonObject.getString("CANCEL_DATE"),
                                    jsonObject.getString("CREATE_BY"),
                                    jsonObject.getString("CREATE_DATE"),
                                    jsonObject.getString("MODIFY_BY"),
                                    jsonObject.getString("MODIFY_DATE"),
                                    jsonObject.getString("FULL_DAY"),
                                    jsonObject.getString("DTP_DOC_TYPE"),
                                    jsonObject.getString("DOC_DATE"),
                                    jsonObject.getString("DOC_REF"),
                                    jsonObject.getString("CANCEL_BY"),
                                    jsonObject.getString("TIME_ENDP"),
                                    jsonObject.getString("CANCEL_DOC_NO"),
                                    jsonObject.getString("CANCEL_CREATE_BY")
                            ))
                            // After the last row is added, a new adapter is set. That resets the
                            // scroll position, so for pages other than "1" the position saved by
                            // the scroll listener is restored.
                            if (jsonArray.length()-1 == i) {
                                adapter = RVAdminAdapterUnattendancePlanning(applicationContext, arrayList)
                                adapter!!.notifyDataSetChanged()
                                mRecyclerView.adapter = adapter
                                if (loadPage != "1") {
                                    mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                                }
                            }
                        }
                        swipeContainer.isRefreshing = false
                        // Badges are refreshed here so they match the criteria this response was
                        // loaded with.
                        setupBadge()
                    }

                    override fun onError(error: ANError?) {
                        swipeContainer.isRefreshing = false
                        // An error code of 0 with no body means no HTTP response was received, so
                        // the offline image replaces the list.
                        if (error?.errorCode.toString() == "0" && error?.errorBody.toString() == "null") {
                            mRecyclerView.visibility = View.GONE
                            ivNoData.setImageResource(R.drawable.offline)
                            ivNoData.visibility = View.VISIBLE
                        } else {
                            // A body that is JSON with an ErrorMessage is shown as a toast and
                            // then as a dialog. "Unauthorized" with code 401 becomes a
                            // session-expired message. A body that is not JSON, or has no
                            // ErrorMessage, falls to the catch and the error detail is shown
                            // instead.
                            try {
                            val jObjError = JSONObject(error?.errorBody.toString())
                            Toast.makeText(applicationContext, jObjError.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();

                            httpCode = error?.errorCode.toString();
                            httpMessage = jObjError.getString("ErrorMessage").toString();

                            if (httpMessage == "Unauthorized" && httpCode == "401"){
                                errorMessage("Your session has expired.")
                            }
                            else if (jObjError.getString("ErrorMessage") != null) {
                                errorMessage(httpMessage.toString())
                            }
                            } catch (e: JSONException) {
                                httpCode = error?.errorCode.toString()
                                httpMessage = error?.errorDetail.toString()
                                errorMessage(httpMessage.toString())
                            }
                        }
                    }
                })

    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Its button checks the httpCode and
     * httpMessage fields, so they must be set before this is called.
     */
    fun errorMessage (message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // For an expired session, pressing the button clears the stored user data,
                // restarts at the splash screen in a new task, and finishes this screen.
                if (httpMessage == "Unauthorized" && httpCode == "401") {
                    dialog.dismiss()

                    val prefUser = getSharedPreferences("Users", Context.MODE_PRIVATE)
                    prefUser?.edit()?.clear()?.apply()

                    val splashIntent = Intent(this@UnattendancePlanningDataActivity, SplashscreenActivity::class.java)
                    splashIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(splashIntent)
                    finish()
                } else {
                    dialog.dismiss()
                }
            }
        })

        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Inner class so that bound items can reach the activity; the list passed in is the activity's
     * arrayList.
     */
    inner class RVAdminAdapterUnattendancePlanning(val context: Context, val arrayList: ArrayList<UnattendancePlanning>) : RecyclerView.Adapter<RVAdminAdapterUnattendancePlanning.Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_unattendance_planning, parent, false))
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        /**
         * Every row view is first reset to visible with an empty status, because recycled views
         * keep what the last bound item set.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {

            holder.view.findViewById<TextView>(R.id.tvDocumentNo).text = arrayList[position].DOC_NUM
            holder.view.findViewById<TextView>(R.id.lbUnattendanceType).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.tvUnattendanceType).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.lbStartDate).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.tvStartDate).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.lbEndDate).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.tvEndDate).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.tvStatus).text = ""

            // Each label/value pair is hidden when its value is null, empty, or the literal text
            // "null".
            if (arrayList[position].UNATTEND_NAME == null || arrayList[position].UNATTEND_NAME.toString() == "null" || arrayList[position].UNATTEND_NAME.toString() == "") {
                holder.view.findViewById<TextView>(R.id.lbUnattendanceType).visibility = View.GONE
                holder.view.findViewById<TextView>(R.id.tvUnattendanceType).visibility = View.GONE
            }
            if (arrayList[position].TIME_START == null || arrayList[position].TIME_START.toString() == "null" || arrayList[position].TIME_START.toString() == "") {
                holder.view.findViewById<TextView>(R.id.lbStartDate).visibility = View.GONE
                holder.view.findViewById<TextView>(R.id.tvStartDate).visibility = View.GONE
            }
            if (arrayList[position].TIME_END == null || arrayList[position].TIME_END.toString() == "null" || arrayList[position].TIME_END.toString() == "") {
                holder.view.findViewById<TextView>(R.id.lbEndDate).visibility = View.GONE
                holder.view.findViewById<TextView>(R.id.tvEndDate).visibility = View.GONE
            }
            holder.view.findViewById<TextView>(R.id.tvUnattendanceType).text = ":\t" + arrayList[position].UNATTEND_NAME
            // FULL_DAY "T" keeps the first ten characters, the date part. "F" turns the T
            // separator into a space to show date and time. Any other value hides both date rows.
            if (arrayList[position].FULL_DAY == "T") {
                holder.view.findViewById<TextView>(R.id.tvStartDate).text = ":\t" + arrayList[position].TIME_START?.substring(0,10).toString()
                holder.view.findViewById<TextView>(R.id.tvEndDate).text = ":\t" + arrayList[position].TIME_END?.substring(0,10).toString()
            } else if (arrayList[position].FULL_DAY == "F") {
                holder.view.findViewById<TextView>(R.id.tvStartDate).text = ":\t" + arrayList[position].TIME_START?.replace("T", " ")
                holder.view.findViewById<TextView>(R.id.tvEndDate).text = ":\t" + arrayList[position].TIME_END?.replace("T", " ")
            } else {
                holder.view.findViewById<TextView>(R.id.lbStartDate).visibility = View.GONE
                holder.view.findViewById<TextView>(R.id.tvStartDate).visibility = View.GONE
                holder.view.findViewById<TextView>(R.id.lbEndDate).visibility = View.GONE
                holder.view.findViewById<TextView>(R.id.tvEndDate).visibility = View.GONE
            }

            // A blank, null or "null" APPROVE shows "Requested". "H", "A" and "R" map to Hold,
            // Approved and Rejected; any other value leaves the status text empty from the reset
            // above.
            if (arrayList[position].APPROVE != "" && arrayList[position].APPROVE != " " && arrayList[position].APPROVE != null && arrayList[position].APPROVE != "null") {
                if (arrayList[position].APPROVE == "H") {
                    holder.view.findViewById<TextView>(R.id.tvStatus).text = "Hold"
                    holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff00a5"))
                } else if (arrayList[position].APPROVE == "A") {
                    holder.view.findViewById<TextView>(R.id.tvStatus).text = "Approved"
                    holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#009e00"))
                } else if (arrayList[position].APPROVE == "R") {
                    holder.view.findViewById<TextView>(R.id.tvStatus).text = "Rejected"
                    holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff001d"))
                }
            } else {
                holder.view.findViewById<TextView>(R.id.tvStatus).text = "Requested"
                holder.view.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#ff7b00"))
            }

            // The listener gets the adapter and the bound position; it is created again on each
            // bind, so it matches the row currently shown.
            holder.view.findViewById<CardView>(R.id.cvList).setOnClickListener(PlanningItemClickListener(this, position))
        }

        /**
         * Holder only keeps the inflated row view, and each bind looks up the child views with
         * findViewById.
         */
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)

    }
}
