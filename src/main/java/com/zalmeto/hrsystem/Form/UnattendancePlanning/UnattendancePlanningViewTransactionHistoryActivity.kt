/*
 * Shows the signed-in user's unattendance planning transaction history as a paged list, with a
 * leave-quota summary above it. onCreate fills the header from the "Users" preferences with zero
 * placeholders, then starts two independent GET requests: getLeaveStockPlanning fills the summary,
 * and loadAllUnattendanceTransactionHistory fetches page 1. Each page's rows reach loadJsonArray
 * on the main thread, which appends them to the shared arrayList and rebinds a new adapter. The
 * scroll listener requests further pages until NUMBER_OF_PAGES from the last response is reached,
 * and swipe-to-refresh clears everything and starts again at page 1. Request errors go to
 * errorMessage, whose button reads httpCode and httpMessage to decide whether to log the user out.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.ActionBar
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
import com.zalmeto.hrsystem.Model.UnattendancePlanningTransactionHistory
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient
import com.zalmeto.hrsystem.Utility.Function

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_unattendance_planning_view_transaction_history.*
import kotlinx.android.synthetic.main.list_unattendance_planning_transaction_history.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

class UnattendancePlanningViewTransactionHistoryActivity : AppCompatActivity() {
    lateinit var i: Intent
    /**
     * Replaced by a new instance every time loadJsonArray binds rows; the refresh handler
     * dereferences it with !!, so it must be set before a swipe can happen.
     */
    var adapter: RVAdminAdapterUnattendencePlanningTransactionHistory? = null
    var menuItem: String? = null
    /**
     * The single backing list that every adapter instance wraps: pages are appended to it, and it
     * is cleared on refresh or when a response has no rows.
     */
    var arrayList: ArrayList<UnattendancePlanningTransactionHistory> =
        ArrayList<UnattendancePlanningTransactionHistory>()
    var pageLoad: String? = null
    var rowCount: String? = null
    /**
     * Copied from the INFORMATION object of the latest history response; onLoadMore dereferences
     * it with !!, so it is null and throws until the first page has arrived.
     */
    var numberOfPages: String? = null
    /**
     * Page number, as a string, computed by the last onLoadMore call.
     */
    var pageLive: String = "1"
    /**
     * httpMessage and httpCode keep the last request error; the errorMessage button checks them
     * when clicked, so whichever request failed last decides what the button does.
     */
    var httpMessage: String? = null
    var httpCode: String? = null
    var alertDialog1: AlertDialog? = null
    /**
     * Scroll position saved just before a later page is requested; it is restored after the
     * adapter is rebuilt, because installing a new adapter would otherwise move the list back to
     * the top.
     */
    var recyclerViewState: Parcelable? = null
    var currentDate: String? = null
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    var cal = Calendar.getInstance()
    var tvEmpData: TextView? = null
    var tvLeaveOverall: TextView? = null
    var tvQuota: TextView? = null
    var tvGenerateDate: TextView? = null
    var sdf: SimpleDateFormat? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unattendance_planning_view_transaction_history)
        val actionBar: ActionBar? = supportActionBar
        actionBar?.title = "Unattendance Planning Transaction History"
        actionBar?.setDisplayHomeAsUpEnabled(true)
        mRecyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = layoutManager
        // Username and Fullname are only shown in the header text; a missing key is printed as
        // "null".
        val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        var username = shared?.getString("Username", null)
        var fullname = shared?.getString("Fullname", null)

        tvEmpData = findViewById<View>(R.id.tvEmpData) as TextView
        tvEmpData?.setText("Employee Number : " + username + " ( " + fullname + " )")

        tvLeaveOverall = findViewById<View>(R.id.tvLeaveOverall) as TextView
        // The zero texts are placeholders until getLeaveStockPlanning replaces them with a
        // differently formatted line.
        tvLeaveOverall?.setText("Total Leave Available : " + 0 + " (per today)" )

        tvQuota = findViewById<View>(R.id.tvQuota) as TextView
        tvQuota?.setText("Definitive : " + 0 + ", Appreciation(Usage/Remaining) : " + 0 + "/" + 0 + ", Leave Planned : " + 0)

        tvGenerateDate = findViewById<View>(R.id.tvGenerateDate) as TextView
        // Day/month/four-digit year; the same formatter is reused to re-stamp the date on every
        // refresh.
        sdf = SimpleDateFormat("dd/MM/yyyy")
        currentDate = sdf?.format(Date())
        tvGenerateDate?.setText(currentDate)

        // Worked example with numberOfPages "3": page values 1 and 2 give pageLive "2" and "3",
        // which are below 4 and are loaded; page 3 gives "4", so no request is made.
        scrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                pageLive = (page + 1).toString()
                if (pageLive.toInt() < (numberOfPages!!.toInt() + 1)) {
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()
                    // doAsync followed straight away by uiThread posts the call back to the main
                    // thread, so the request starts after this scroll callback has returned.
                    doAsync {
                        uiThread {
                            loadAllUnattendanceTransactionHistory(pageLive)
                        }
                    }
                }
            }
        }
        mRecyclerView.addOnScrollListener(this.scrollListener!!)
        val swipeContainer = findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
        // Order matters: the list is cleared, the listener's page counting is reset, and the
        // adapter is notified so the emptied list is drawn before the summary and page 1 are
        // requested again.
        swipeContainer.setOnRefreshListener {
            currentDate = sdf?.format(Date())
            tvGenerateDate?.setText(currentDate)
            arrayList.clear()
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()
            getLeaveStockPlanning()
            loadAllUnattendanceTransactionHistory("1")
        }
        swipeContainer.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )


        // The initial adapter wraps the still-empty list so the RecyclerView has an adapter before
        // any response arrives.
        arrayList.clear()
        adapter = RVAdminAdapterUnattendencePlanningTransactionHistory(
            applicationContext,
            arrayList
        )
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter

        getLeaveStockPlanning()
        loadAllUnattendanceTransactionHistory("1")

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        // When menuItem holds "HIDE_MENU", every item of the inflated save menu is hidden;
        // menuItem starts as null.
        if (menuItem === "HIDE_MENU") {
            var i = 0
            while (i < menu!!.size()) {
                menu.getItem(i).isVisible = false
                i++
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * loadPage must parse as an integer; only the first page turns on the refresh spinner, so
     * loading later pages from scrolling shows no spinner.
     */
    fun loadAllUnattendanceTransactionHistory(loadPage: String) {
        if (loadPage.toInt() < 2) {
            swipeContainer.isRefreshing = true
        }
        val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = shared?.getString("Token", null)
        // The Token header comes from the stored login, Type selects which operation the endpoint
        // runs, and the page number is sent as a query parameter.
        AndroidNetworking.get(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_GetUnattendanceTransactionHistory)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("page", loadPage)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.getOkHttpClient())
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // With org.json, getJSONObject and getString throw JSONException when a key is
                    // missing, so a response without INFORMATION or DATA stops in this handler.
                    val jsonObjectINFORMATION = response.getJSONObject("INFORMATION")
                    rowCount = jsonObjectINFORMATION.getString("ROW_COUNT")
                    numberOfPages = jsonObjectINFORMATION.getString("NUMBER_OF_PAGES")
                    pageLoad = jsonObjectINFORMATION.getString("PAGE")
                    val jsonArrayDATA = response.getJSONArray("DATA")
                    // The rows are bound later through a posted main-thread call; the spinner is
                    // switched off here first, and loadJsonArray switches it off again.
                    doAsync {
                        uiThread {
                            loadJsonArray(jsonArrayDATA, loadPage)
                        }
                    }
                    swipeContainer.isRefreshing = false
                }

                override fun onError(anError: ANError?) {
                    swipeContainer.isRefreshing = false
                    // A missing error body is treated as being offline and is reported without
                    // trying to parse JSON.
                    if (anError?.errorBody == null) {
                        errorMessage("No Connection Internet.\n\nYou are offline please check your internet connection.")
                        return
                    }
                    val jsonObjectErrorMessage = Function().errorJson(anError)
                    httpCode = anError?.errorCode.toString()
                    httpMessage = jsonObjectErrorMessage.optString("ErrorMessage", anError?.errorDetail.toString())
                    // Only the exact pair "Unauthorized" and 401 counts as an expired session; the
                    // same two fields make the dialog button log the user out.
                    if (httpMessage.toString() == "Unauthorized" && httpCode.toString() == "401") {
                        errorMessage("Your session has expired.")
                    } else {
                        // Other errors show httpMessage, which falls back to the error detail when
                        // the body has no ErrorMessage field.
                        if (jsonObjectErrorMessage.optString("ErrorMessage") != null) {
                            errorMessage(httpMessage.toString())
                        }
                    }
                }
            })
    }

    /**
     * An empty array clears every row already shown, even when it is a later page, and binds an
     * empty adapter.
     */
    fun loadJsonArray(jsonArrayDATA: JSONArray, loadPage: String) {
        if (jsonArrayDATA.length() == 0) {
            arrayList.clear()
            adapter = RVAdminAdapterUnattendencePlanningTransactionHistory(
                applicationContext,
                arrayList
            )
            adapter!!.notifyDataSetChanged()
            mRecyclerView.adapter = adapter
            swipeContainer.isRefreshing = false
        }
        // Each row is copied field by field with getString, so a row missing any of these keys
        // throws; a value that is JSON null is stored as the text "null".
        for (i in 0 until jsonArrayDATA.length()) {
            val jsonObject = jsonArrayDATA.optJSONObject(i)
            arrayList.add(
                UnattendancePlanningTransactionHistory(
                    jsonObject.getString("RN"),
                    jsonObject.getString("RUN_CURRENT"),
                    jsonObject.getString("PLAN_CURRENT"),
                    jsonObject.getString("PIB_EMP#"),
                    jsonObject.getString("TRANS_YEAR"),
                    jsonObject.getString("TRANS_DATE"),
                    jsonObject.getString("TRANS_CODE"),
                    jsonObject.getString("TRANS_NOTE"),
                    jsonObject.getString("LS_CURRENT"),
                    jsonObject.getString("LS_PLUS"),
                    jsonObject.getString("LS_MIN"),
                    jsonObject.getString("LS_PLAN"),
                    jsonObject.getString("CREATE_DATE"),
                    jsonObject.getString("CREATE_BY"),
                    jsonObject.getString("APR_DATE"),
                    jsonObject.getString("DOC_NUMBER"),
                    jsonObject.getString("CANCEL_DATE"),
                    jsonObject.getString("STATUS"),
                    jsonObject.getString("SEQ"),
                    jsonObject.getString("TIME_NAME"),
                    jsonObject.getString("NEW_SEQ")
                )
            )

            // The adapter is rebuilt only once, after the last row (for example at i = 19 for 20
            // rows); for later pages the saved scroll position is then restored.
            if (jsonArrayDATA.length() - 1 == i) {
                adapter = RVAdminAdapterUnattendencePlanningTransactionHistory(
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
        swipeContainer.isRefreshing = false
    }

    /**
     * The dialog cannot be closed by touching outside it, so the CLOSE button is the way to
     * dismiss it.
     */
    fun errorMessage(message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Error")
        alertDialogBuilder.setIcon(R.drawable.ic_error)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton("CLOSE") { dialog, which ->
            if (httpMessage.toString() == "Unauthorized" && httpCode.toString() == "401") {
                dialog.dismiss()
                // Logout clears all stored user data and opens the splash screen with CLEAR_TASK
                // and NEW_TASK, so no earlier screen stays on the back stack.
                val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
                shared?.edit()?.clear()?.apply()
                val intent = Intent(this, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            } else {
                dialog.dismiss()
            }
        }
        val alert = alertDialogBuilder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Fills the quota summary; it runs on its own and is not ordered against the history request.
     */
    private fun getLeaveStockPlanning(){
        val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = shared?.getString("Token", null)
        AndroidNetworking.get(ApiEndPoint.HR_UNATTENDANCE_PLANNING)
            .addHeaders("Type", ApiEndPoint.HR_UNATTENDANCE_PLANNING_LeaveStockPlanning)
            .addHeaders("Token", token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.getOkHttpClient())
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener{
                override fun onResponse(response: JSONObject) {
                    // Each value falls back to "0" when the key is missing or null, because
                    // org.json's isNull is true in both cases.
                    var Definitive = if (response.isNull("Definitive")) "0" else response.getString("Definitive").toString()
                    var Appreciation = if (response.isNull("Appreciation")) "0" else response.getString("Appreciation").toString()
                    var RemainingAppreciation = if (response.isNull("RemainingAppreciation")) "0" else response.getString("RemainingAppreciation").toString()
                    var LeavePlanned = if (response.isNull("LeavePlanned")) "0" else response.getString("LeavePlanned").toString()
                    var TotalLeaveAvailable = if (response.isNull("TotalLeaveAvailable")) "0" else response.getString("TotalLeaveAvailable").toString()
                    var TotalReadNotification = if (response.isNull("TOTAL_UNREAD")) "0" else response.getString("TOTAL_UNREAD").toString()

                    // Definitive is capped at 12 and the excess is shown as carry-over: "15" gives
                    // Definitive 12 and Carry Over 3, while "10" gives 10 and 0. toInt throws on a
                    // non-integer value such as "12.5".
                    var Carry_Over = 0
                    if (Definitive.toInt() > 12){
                        Carry_Over = Definitive.toInt() - 12
                        Definitive = "12"
                    }

                    tvLeaveOverall?.setText("Total Leave Available : " + TotalLeaveAvailable + " (per today)")
                    tvQuota?.setText("Definitive : " + Definitive + ", Carry Over: " + Carry_Over + ", Appreciation: " + Appreciation + ", Leave Planned : " + LeavePlanned)
                }

                override fun onError(anError: ANError?) {
                    // The error body is parsed only when it exists; an expired session clears the
                    // stored user data here, before the dialog is shown.
                    swipeContainer.isRefreshing = false
                    // A missing error body (e.g. offline) is not JSON; skip parsing it
                    if (anError?.errorBody != null) {
                        val jsonObjectErrorMessage = Function().errorJson(anError)
                        httpCode = anError.errorCode.toString()
                        httpMessage = jsonObjectErrorMessage.optString("ErrorMessage", anError.errorDetail.toString())
                        if (httpMessage.toString() == "Unauthorized" && httpCode.toString() == "401"){
                            shared?.edit()?.clear()?.apply()
                            errorMessage("Your session has expired.")
                        }
                    }
                    // Offline is detected by an absent body together with error code 0, and is
                    // reported separately from the session check above.
                    if (anError?.errorBody.toString() == "null" && anError?.errorCode.toString() == "0"){
                        errorMessage("No Connection Internet.\n\nYou are offline please check your internet connection.")
                    }
                }

            })
    }

    /**
     * An inner class wrapping the activity's list reference; it is recreated for each bound page
     * instead of being notified of appended rows.
     */
    inner class RVAdminAdapterUnattendencePlanningTransactionHistory(
        private val context: Context,
        private var arrayList: ArrayList<UnattendancePlanningTransactionHistory>
    ) :
        RecyclerView.Adapter<RVAdminAdapterUnattendencePlanningTransactionHistory.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_unattendance_planning_transaction_history, parent, false))
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Shows the first 10 characters of TRANS_DATE, the yyyy-MM-dd part; a shorter value
            // throws, and the placeholder "0001-01-01" is shown as "-".
            holder.view.tvTransactionDate.text = arrayList[holder.adapterPosition].TRANS_DATE?.subSequence(0,10).toString()
            if (holder.view.tvTransactionDate.text == "0001-01-01"){
                holder.view.tvTransactionDate.text = "-"
            }
            // The M-MAX code and one specific note text get fixed descriptions; every other row
            // shows its TRANS_NOTE after a colon and a tab.
            if (arrayList[holder.adapterPosition].TRANS_CODE.toString() == "M-MAX"){
                holder.view.tvDescription.text = ":\tPenghangusan Cuti Defenitif (Cuti Defenitif Maksimal 15 Hari)"
            }else if(arrayList[holder.adapterPosition].TRANS_NOTE.toString() == "Pengurangan Cuti (No Scan Out)"){
                holder.view.tvDescription.text = ":\tPemotongan Cuti atas “No Scan Out”"
            }else{
                holder.view.tvDescription.text = ":\t${arrayList[holder.adapterPosition].TRANS_NOTE}"
            }
            // A blank, single-space, null or "null" status is shown as "System"; "H" only sets the
            // text, and codes other than these four leave the holder's text and colour unchanged.
            if (arrayList[holder.adapterPosition].STATUS.toString() == "" || arrayList[holder.adapterPosition].STATUS.toString() == " " || arrayList[holder.adapterPosition].STATUS == null || arrayList[holder.adapterPosition].STATUS == "null"){
                holder.view.tvStatus.text = "System"
                holder.view.tvStatus.setTextColor(Color.parseColor("#ff7b00"))
            }else if(arrayList[holder.adapterPosition].STATUS.toString() == "H"){
                holder.view.tvStatus.text = "Hold"
            }else if(arrayList[holder.adapterPosition].STATUS.toString() == "A"){
                holder.view.tvStatus.text = "Approved"
                holder.view.tvStatus.setTextColor(Color.parseColor("#009e00"))
            }else if (arrayList[holder.adapterPosition].STATUS.toString() == "R"){
                holder.view.tvStatus.text = "Rejected"
                holder.view.tvStatus.setTextColor(Color.parseColor("#ff001d"))
            }
            // Blank, single-space, null or "null" document numbers are shown as "-".
            if (arrayList[holder.adapterPosition].DOC_NUMBER.toString() == "" || arrayList[holder.adapterPosition].DOC_NUMBER.toString() == " " || arrayList[holder.adapterPosition].DOC_NUMBER == null || arrayList[holder.adapterPosition].DOC_NUMBER.toString() == "null"){
                holder.view.tvDocumentNo.text = ":\t-"
            }else{
                holder.view.tvDocumentNo.text = ":\t${arrayList[holder.adapterPosition].DOC_NUMBER.toString()}"
            }
            // Used quantity: if only LS_PLUS is nonzero it is shown as is, and if only LS_MIN is
            // nonzero it is negated (LS_MIN "2" with LS_PLUS "0" gives "-2.0"). Both zero or both
            // nonzero give "0.0", and a non-numeric value throws.
            if (arrayList[holder.adapterPosition].LS_MIN.toString().toDouble() == 0.0 && arrayList[holder.adapterPosition].LS_PLUS.toString().toDouble() == 0.0){
                holder.view.tvLeaveUsedQty.text = "0.0"
            }else if (arrayList[holder.adapterPosition].LS_MIN.toString().toDouble() == 0.0){
                holder.view.tvLeaveUsedQty.text = arrayList[holder.adapterPosition].LS_PLUS.toString().toDouble().toString()
            } else if (arrayList[holder.adapterPosition].LS_PLUS.toString().toDouble() == 0.0){
                holder.view.tvLeaveUsedQty.text = (arrayList[holder.adapterPosition].LS_MIN.toString().toDouble() * -1).toString()
            }else{
                holder.view.tvLeaveUsedQty.text = "0.0"
            }
            // Parsing through Double normalises the display, so "3" is shown as "3.0".
            holder.view.tvLeavePlannedQty.text = arrayList[holder.adapterPosition].LS_PLAN.toString().toDouble().toString()
            holder.view.tvLeaveAvailableQty.text = arrayList[holder.adapterPosition].RUN_CURRENT.toString().toDouble().toString()
        }

        /**
         * Each position is its own view type, so a holder is only ever reused for the same
         * position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        /**
         * Holds the inflated row view so that onBindViewHolder can reach its child views through
         * the synthetic properties.
         */
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)
    }
}
