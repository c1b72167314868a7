/*
 * Shows a paged list of travel request approvals loaded from the HR approval endpoint. When opened
 * with viewDocument "Requested", it lets the user mark each row approved, rejected or on hold, add
 * a note, and submit them all at once. onCreate reads the date range and mode from the intent,
 * sets up the RecyclerView, scroll and swipe-refresh listeners, and requests page 1. loadJsonArray
 * appends parsed rows to arrayList, the one list shared by the activity and its inner adapter. The
 * adapter's radio and text listeners write choices straight into those rows, and the save menu
 * item reads them back, confirms, and sends approved and rejected rows in a PUT. A successful save
 * reloads page 1, and a 401 error clears the stored session and restarts at the splash screen.
 */
package com.zalmeto.hrsystem.Form.Approval.TravelRequest

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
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
import com.zalmeto.hrsystem.Model.ApprovalTravelRequest
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog


import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_approval_travel_request.*
import kotlinx.android.synthetic.main.list_approval_travel_request.view.*

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONObject

class ApprovalTravelRequestActivity : AppCompatActivity() {
    var numberOfPages: String? = null
    var pageLoad: String? = null
    var rowCount: String? = null
    var alertDialog1: AlertDialog? = null
    /**
     * Filled by the PUT error callback together with httpMessage and read when the error dialog's
     * CLOSE button is pressed, so both must be set before errorMessage runs.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * Replaced by a new instance every time loadJsonArray finishes a batch, so any code holding
     * the old instance must read this field again.
     */
    var adapter: RVAdminAdapterApprovalTravelRequest? = null
    /**
     * The same list object is handed to every adapter instance, so row edits made in the adapter
     * are what onOptionsItemSelected later reads and sends.
     */
    var arrayList: ArrayList<ApprovalTravelRequest> = ArrayList()
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Restored in loadJsonArray after the adapter is swapped for pages other than "1", so
     * appending a page keeps the current scroll position.
     */
    var recyclerViewState: Parcelable? = null
    lateinit var i: Intent
    var cal = Calendar.getInstance()
    /**
     * An empty string means no date filter; the query adds the start and end dates only when this
     * is non-empty, and endDate is never checked on its own.
     */
    var startDate = ""
    var endDate = ""
    /**
     * "Requested" switches the screen into edit mode; any other value makes it read-only, hides
     * the save menu and skips the back confirmation.
     */
    var viewDocument = ""
    /**
     * Set to "HIDE_MENU" before the menu is first inflated, so onCreateOptionsMenu can hide every
     * item in read-only mode.
     */
    var menuItem: String? = null
    var pageLive = "1"
    private val httpClient = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_travel_request)

        i = intent
        // getStringExtra returns a nullable value assigned to a non-null String, so these three
        // extras have to be present in the launching intent.
        startDate = i.getStringExtra("startDate")
        endDate = i.getStringExtra("endDate")
        viewDocument = i.getStringExtra("viewDocument")

        if (viewDocument != "Requested") {
            menuItem = "HIDE_MENU"
        }

        supportActionBar?.apply {
            title = "Travel Request"
            setDisplayHomeAsUpEnabled(true)
        }

        mRecyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLayoutManager

        // Loads the next page when the list is scrolled to its end, while one is left
        scrollListener = ApprovalTravelRequestScrollListener(this, mLayoutManager, mLayoutManager)

        mRecyclerView.addOnScrollListener(scrollListener!!)

        //Refresh
        val refreshLayout = findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
        // The adapter is created further down in onCreate, but this lambda only runs on a user
        // swipe, so adapter is already set when it is dereferenced here.
        refreshLayout.setOnRefreshListener {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()

            // Resetting the scroll listener with the list emptied lets endless loading start again
            // from page 1 instead of continuing the old page count.
            scrollListener!!.resetState()
            adapter!!.notifyDataSetChanged()

            loadAllApprovalTravelRequest("1")
        }

        //Warna untuk refresh
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light)

        //Adapter
        arrayList.clear()
        // The adapter is built before the first request so the list exists while the response is
        // pending; loadJsonArray later swaps in a fresh adapter.
        adapter = RVAdminAdapterApprovalTravelRequest(applicationContext, arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter
        loadAllApprovalTravelRequest("1")
    }

    override fun onSupportNavigateUp(): Boolean {
        // this take cares of toolbar back button
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // Only edit mode asks for confirmation, because choices made in the rows live solely in
        // arrayList until saved, and leaving discards them.
        if (viewDocument != "Requested") {
            super.onBackPressed()
            return
        } else {
            val builder = AlertDialog.Builder(this@ApprovalTravelRequestActivity)
            builder.setTitle("Confirm")
                .setIcon(R.drawable.ic_warning)
                .setMessage(R.string.confirmOnBackPressed)
                .setPositiveButton("YES") { dialogInterface, _ ->
                    super.onBackPressed()
                    dialogInterface.dismiss()
                }
                .setNegativeButton("NO") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
            val dialog = builder.create()
            dialog.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)

        // Each item is hidden rather than the menu being left uninflated, so the inflate call
        // stays the same for both modes.
        if (menuItem == "HIDE_MENU") {
            menu!!.apply {
                for (i in 0 until menu.size()) {
                    menu.getItem(i).isVisible = false
                }
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Other items, including home, fall through to the superclass; the toolbar back arrow is
        // handled by onSupportNavigateUp.
        if (item?.itemId == R.id.save) {
            var message = ""
            var showIndex = 0

            for (i in 0 until arrayList.size) {
                // STATUS is read through a string template, so a null value becomes "null" and
                // never matches; rows on hold, with STATUS "", are skipped.
                if ("${arrayList[i].STATUS}" == "A" || "${arrayList[i].STATUS}" == "R") {
                    if (showIndex > 0) {
                        message += "\n\n"
                    }

                    val documentNo = arrayList[i].DOC_NUM
                    val name = arrayList[i].EMPLOYEE_NAME
                    val status = if ("${arrayList[i].STATUS}" == "A")  {
                        "approved"
                    } else  {
                        "rejected"
                    }

                    // From the tenth entry onward an extra tab indents the name and status lines
                    // to make room for the two-digit number. For example, the first approved row
                    // gives "1.\tDOC\n\t\t\tNAME\n\t\t\twill be approved", and "\n\n" separates it
                    // from the next.
                    showIndex ++
                    message += if (showIndex >= 10) {
                        "$showIndex.\t$documentNo\n" +
                                "\t\t\t\t${name}\n" +
                                "\t\t\t\twill be $status"
                    } else {
                        "$showIndex.\t$documentNo\n" +
                                "\t\t\t$name\n" +
                                "\t\t\twill be $status"
                    }
                }
            }

            // showIndex counts the rows that will be sent, so zero means every row is still on
            // hold and nothing is submitted.
            if (showIndex == 0) {
                Toast.makeText(applicationContext, "No data will be save.", Toast.LENGTH_SHORT).show()
            } else {
                val builder = AlertDialog.Builder(this@ApprovalTravelRequestActivity)
                builder.setTitle(R.string.confirmWhenSave)
                    .setMessage(message)
                    .setPositiveButton("YES") { dialogInterface, _ ->
                        val approvalJSONArray = JSONArray()

                        for (i in 0 until arrayList.size) {
                            if ("${arrayList[i].STATUS}" == "A" || "${arrayList[i].STATUS}" == "R") {
                                val json = JSONObject()
                                json.put("DOC_NUM", arrayList[i].DOC_NUM)
                                json.put("DOC_TYPE", arrayList[i].DOC_TYPE)
                                json.put("STATUS", arrayList[i].STATUS)

                                // org.json turns a JSON null into the text "null". That text is
                                // replaced by a real null here, and org.json's put removes the key
                                // for a null value, so such rows are sent without STATUS_DESC.
                                if ("${arrayList[i].STATUS_DESC}" == "null") {
                                    json.put("STATUS_DESC", null)
                                } else {
                                    json.put("STATUS_DESC", arrayList[i].STATUS_DESC)
                                }

                                approvalJSONArray.put(json)
                            }
                        }

                        approvalTravelRequest(approvalJSONArray)

                        dialogInterface.dismiss()
                    }
                    .setNegativeButton("NO") { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                val dialog = builder.create()
                dialog.show()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    fun loadAllApprovalTravelRequest(loadPage: String) {
        // The refresh spinner is shown only for the first page; later pages load without it. toInt
        // throws if loadPage is not numeric.
        if (loadPage.toInt() < 2) {
            swipeContainer.isRefreshing = true
        }

        val prefp = getSharedPreferences("Users", Context.MODE_PRIVATE)
        // The token may be null if the "Users" preferences hold no session; it is still added as a
        // header.
        val token = prefp?.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_APPROVAL)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_APPROVAL_GetDataApprovalTRQ)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("page", loadPage)
            .apply {
                // With no start date, neither date parameter is sent; both are reformatted with
                // the same format code "6".
                if (startDate != "") {
                    addQueryParameter("startdate", Function().changeFormatDateTime(startDate, "6"))
                    addQueryParameter("enddate", Function().changeFormatDateTime(endDate, "6"))
                }
                // Edit mode asks the server only for pending requests; read-only mode sends no
                // status filter.
                if (viewDocument == "Requested") {
                    addQueryParameter("status", "request")
                }
            }
            .setPriority(Priority.HIGH)
            .setOkHttpClient(httpClient)
            .build()
            .getAsJSONObject(LoadAllApprovalTravelRequestListener(this, loadPage))
    }

    /**
     * Called with one page of rows; new rows are appended to arrayList, so earlier pages stay in
     * the list unless the caller cleared it first.
     */
    fun loadJsonArray(jsonArray: JSONArray, loadPage: String) {
        // An empty array, for any page, clears the whole list and shows the no-data image instead
        // of the RecyclerView.
        if (jsonArray.length() == 0) {
            arrayList.clear()
            adapter = RVAdminAdapterApprovalTravelRequest(applicationContext, arrayList)
            adapter!!.notifyDataSetChanged()
            mRecyclerView.adapter = adapter
            swipeContainer.isRefreshing = false
            mRecyclerView.visibility = View.GONE
            ivNoData.setImageResource(R.drawable.nodataapproval)
            ivNoData.visibility = View.VISIBLE
        }

        for (i in 0 until jsonArray.length()) {
            val json = jsonArray.optJSONObject(i)

            // getString throws JSONException if any of these keys is missing, and returns "null"
            // for a JSON null, which is why later code compares fields with "null".
            arrayList.add(ApprovalTravelRequest(json.getString("RN"),
                json.getString("DOC_TYPE"),
                json.getString("DOC_DATE"),
                json.getString("DOC_NUM"),
                json.getString("USERID"),
                json.getString("STATUS"),
                json.getString("STATUS_DESC"),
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
                json.getString("TRAVEL_DATE")))

            // The adapter is rebuilt once, after the last row of the batch, rather than for each
            // row.
            if (jsonArray.length() - 1 == i) {
                adapter = RVAdminAdapterApprovalTravelRequest(applicationContext, arrayList)
                adapter!!.notifyDataSetChanged()
                mRecyclerView.adapter = adapter
                // Setting a new adapter resets the scroll position, so for later pages the saved
                // layout state is restored to keep the user where they were.
                if (loadPage != "1") {
                    mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                }
            }
        }
        // Also runs after the empty-array branch, which already stopped the spinner; doing it
        // twice is harmless.
        swipeContainer.isRefreshing = false
    }

    private fun approvalTravelRequest(jsonArray: JSONArray) {
        // The progress dialog is dismissed in both callbacks, so it stays up only while the PUT is
        // in flight.
        val progressDialog = ProgressDialog.progressDialog(this@ApprovalTravelRequestActivity)
        progressDialog.show()

        val prefp = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = prefp?.getString("Token", null)

        AndroidNetworking.put(ApiEndPoint.HR_APPROVAL)
            .addJSONArrayBody(jsonArray)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_APPROVAL_Approval)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(httpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    progressDialog.dismiss()

                    // After a successful save the list is cleared and reloaded from page 1, so
                    // rows the server no longer returns as pending disappear in edit mode.
                    arrayList.clear()
                    scrollListener!!.resetState()
                    adapter!!.notifyDataSetChanged()
                    loadAllApprovalTravelRequest("1")
                }

                override fun onError(anError: ANError) {
                    progressDialog.dismiss()
                    // Stored before errorMessage is called so the dialog's CLOSE handler can tell
                    // a 401 Unauthorized from other failures.
                    httpCode = "${anError.errorCode}"
                    httpMessage = anError.response?.message()
                    errorMessage("${anError.errorDetail}")
                }
            })
    }

    fun errorMessage(message: String) {
        val builder = AlertDialog.Builder(this@ApprovalTravelRequestActivity)
        builder.setTitle("Error")
            .setIcon(R.drawable.ic_error)
            .setMessage(message)
            .setPositiveButton("CLOSE") { dialogInterface, _ ->
                if (httpMessage == "Unauthorized" && httpCode == "401") {
                    dialogInterface.dismiss()

                    // Clears every key in the "Users" preferences, including the token, before
                    // restarting the app at the splash screen.
                    getSharedPreferences("Users", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()

                    val intent = Intent(this@ApprovalTravelRequestActivity, SplashscreenActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes this activity and the rest of the back
                    // stack, so back cannot return to the screen whose session was dropped.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                } else {
                    dialogInterface.dismiss()
                }
            }

        val dialog = builder.create()
        // Touching outside does not close the dialog, so the dialog is closed with the CLOSE
        // button, which performs the 401 handling.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Holds the same arrayList as the activity; its listeners change STATUS and STATUS_DESC in
     * place, which is how the save action sees the user's choices.
     */
    inner class RVAdminAdapterApprovalTravelRequest(val context: Context, var arrayList: ArrayList<ApprovalTravelRequest>) : RecyclerView.Adapter<RVAdminAdapterApprovalTravelRequest.Holder>() {
        val activity = this@ApprovalTravelRequestActivity
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RVAdminAdapterApprovalTravelRequest.Holder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_approval_travel_request, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            // Reads the shared list directly, so its size follows whatever the activity has added
            // or cleared.
            return arrayList.size
        }

        override fun getItemViewType(position: Int): Int {
            // Returning the position gives each row its own view type, so a holder is only reused
            // for the same position.
            return position
        }

        override fun onBindViewHolder(holder: RVAdminAdapterApprovalTravelRequest.Holder, position: Int) {
            //Pengguna
            holder.view.tvUsers.text = "${arrayList[holder.adapterPosition].EMPLOYEE_ID} (${arrayList[holder.adapterPosition].EMPLOYEE_NAME})"

            //Dokumen NO
            holder.view.tvDocumentNo.text = ":\t${arrayList[holder.adapterPosition].DOC_NUM}"
            holder.view.tvDocumentNo.paintFlags = holder.view.tvDocumentNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            //Tanggal dokumen
            holder.view.tvDocumentDate.text = ":\t${(if (arrayList[holder.adapterPosition].DOC_DATE == null || "${arrayList[holder.adapterPosition].DOC_DATE}" == "null") {
                arrayList[holder.adapterPosition].DOC_DATE
            } else {
                arrayList[holder.adapterPosition].DOC_DATE?.substring(0,10) })}"

            //Alasan
            holder.view.tvReason.text = ":\t${arrayList[holder.adapterPosition].RSN_RSN_CODE_NAME}"

            //Travel Date
            holder.view.llTravelDate.visibility = View.VISIBLE
            holder.view.tvTravelDate.text = ":\t${arrayList[holder.adapterPosition].TRAVEL_DATE}"

            //StatusCard
            if (arrayList[holder.adapterPosition].STATUS == ""
                || arrayList[holder.adapterPosition].STATUS == " "
                || arrayList[holder.adapterPosition].STATUS == null
                || arrayList[holder.adapterPosition].STATUS == "null"
                || arrayList[holder.adapterPosition].STATUS == "H") {
                    // Empty, blank, null, "null" and "H" all count as on hold; the hold radio
                    // button writes back "", which shows here as Requested.
                    holder.view.tvStatus.text = "Requested"
                    holder.view.tvStatus.setTextColor(Color.parseColor("#ff7b00"))
                    holder.view.rbHold.isChecked = true
            }
            else if (arrayList[holder.adapterPosition].STATUS == "A") {
                holder.view.tvStatus.text = "Approved"
                holder.view.tvStatus.setTextColor(Color.parseColor("#009e00"))
                holder.view.rbApproved.isChecked = true
            }
            else if (arrayList[holder.adapterPosition].STATUS == "R") {
                holder.view.tvStatus.text = "Rejected"
                holder.view.tvStatus.setTextColor(Color.parseColor("#ff001d"))
                holder.view.rbRejected.isChecked = true
            }

            //If View Document
            holder.descriptionWatcher?.let { holder.view.etDescriptionApproval.removeTextChangedListener(it) }
            // The previous row's text watcher was removed just above, so the setText below does
            // not write this row's description into another row.
            if (viewDocument == "Requested") {
                // The card is disabled in both modes, so only the document number, radio buttons
                // and description field accept input.
                holder.view.cvList.isEnabled = false

                holder.view.rgApproval.visibility = View.VISIBLE

                holder.view.etDescriptionApproval.visibility = View.VISIBLE
                // The text is set before the new watcher is attached, so the initial value is not
                // written back into STATUS_DESC.
                holder.view.etDescriptionApproval.setText(if ("${arrayList[holder.adapterPosition].STATUS_DESC}" == "null") "" else "${arrayList[holder.adapterPosition].STATUS_DESC}")

                //View All Document
            } else {
                // Read-only mode disables every input and shows the stored description.
                holder.view.cvList.isEnabled = false

                holder.view.rgApproval.isEnabled = false
                holder.view.rbHold.isEnabled = false
                holder.view.rbApproved.isEnabled = false
                holder.view.rbRejected.isEnabled = false

                holder.view.etDescriptionApproval.isEnabled = false

                holder.view.etDescriptionApproval.visibility = View.VISIBLE
                // Null and the text "null" both show as an empty field; any other description is
                // shown as stored.
                when (arrayList[holder.adapterPosition].STATUS_DESC) {
                    null -> {
                        holder.view.etDescriptionApproval.setText("")
                    }
                    "null" -> {
                        holder.view.etDescriptionApproval.setText("")
                    }
                    else -> holder.view.etDescriptionApproval.setText("${arrayList[holder.adapterPosition].STATUS_DESC}")
                }
            }

            //Radio Group
            holder.view.rgApproval.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // In read-only mode the buttons are disabled, and any check change from
                    // binding is ignored here so the row's status stays as loaded.
                    if (viewDocument != "Requested") {
                        return
                    } else {
                        when (holder.view.rgApproval.checkedRadioButtonId) {
                            // Hold stores "" rather than "H", which the status block above also
                            // treats as Requested, and which the save action skips.
                            R.id.rbHold -> arrayList[holder.adapterPosition].STATUS = ""
                            R.id.rbApproved -> arrayList[holder.adapterPosition].STATUS = "A"
                            R.id.rbRejected -> arrayList[holder.adapterPosition].STATUS = "R"
                        }
                        // Rebinds all rows so the status label and color reflect the new choice.
                        notifyDataSetChanged()
                    }
                }
            })

            //Description
            val descriptionWatcher = object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // A description typed as the literal word "null" is stored as "", so it is not
                    // confused with a missing value.
                    if (editable.toString() == "null") {
                        arrayList[holder.adapterPosition].STATUS_DESC = ""
                    } else {
                        arrayList[holder.adapterPosition].STATUS_DESC = editable.toString()
                    }
                }
                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) { }
            }
            // Kept on the holder so the next bind can remove this watcher before loading another
            // row's text.
            holder.descriptionWatcher = descriptionWatcher
            holder.view.etDescriptionApproval.addTextChangedListener(descriptionWatcher)

            //Document No Click
            holder.view.tvDocumentNo.setOnClickListener(DetailOpenClickListener(this, holder))
        }

        inner class Holder(val view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Null until the first bind; afterwards it always holds the watcher attached to
             * etDescriptionApproval.
             */
            var descriptionWatcher: TextWatcher? = null
        }

    }
}
