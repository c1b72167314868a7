/*
 * Shows benefit transaction documents from the HR approval endpoint, page by page, and in
 * "Requested" mode lets the user mark each one as hold, approved or rejected with a note, then
 * submit the marked rows in a single PUT. The path runs like this: onCreate reads the filters from
 * the intent and wires up the list, endless scrolling and swipe refresh, then asks for page 1.
 * Each response passes through loadJsonArray, which appends rows to arrayList and rebuilds the
 * adapter. The adapter's radio and text listeners write choices back into those same list items,
 * and the save menu reads them to build both a confirmation and the request body. Errors from
 * either request reach errorMessage, whose close button signs the user out on a 401.
 */
package com.zalmeto.hrsystem.Form.Approval.BenefitTransaction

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
import android.widget.RadioButton
import android.widget.Toast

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
import com.zalmeto.hrsystem.Model.ApprovalBenefitTransaction
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.Function
import com.zalmeto.hrsystem.Utility.ProgressDialog

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_approval_benefit_transaction.*
import kotlinx.android.synthetic.main.list_approval_benefit_transaction.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity and its inner adapter share one arrayList object, so edits made in a row are what
 * the save action later reads.
 */
class ApprovalBenefitTransactionActivity : AppCompatActivity() {
    /**
     * Cleared on refresh and on an empty first page, and appended to page by page; rows whose
     * status is A or R are the ones submitted.
     */
    var arrayList: ArrayList<ApprovalBenefitTransaction> = ArrayList()
    /**
     * Replaced with a new instance after every page that has rows, always wrapping the same
     * arrayList.
     */
    var adapter: ApprovalBenefitTransactionActivity.RVAdminAdapterApprovalBenefitTransaction? = null
    lateinit var i: Intent
    var alertDialog1: AlertDialog? = null

    /**
     * The next three fields hold the INFORMATION block of the latest list response as strings.
     * onLoadMore dereferences numberOfPages with !!, so a response must arrive before scrolling
     * asks for another page.
     */
    var rowCount: String? = null
    var pageLoad: String? = null
    var numberOfPages: String? = null
    /**
     * Saved just before a further page is requested and restored in loadJsonArray after the
     * adapter is swapped, so the list keeps its scroll position instead of jumping to the top.
     */
    var recyclerViewState: Parcelable? = null
    var scrollListener: EndlessRecyclerViewScrollListener? = null
    /**
     * Both error handlers set these, and the close button in errorMessage reads them later to
     * decide whether to sign out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null
    /**
     * Set to "HIDE_MENU" for any mode other than "Requested"; onCreateOptionsMenu then hides every
     * item, including save.
     */
    var menuItem: String? = null

    var cal = Calendar.getInstance()
    /**
     * An empty startDate means no date filter is sent; endDate is only read when startDate is set.
     */
    var startDate = ""
    var endDate = ""
    /**
     * "Requested" switches on editable rows, the status=request query, the back confirmation and
     * the save menu.
     */
    var viewDocument = ""
    /**
     * Text form of the page that onLoadMore computed most recently.
     */
    var pageLive = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_benefit_transaction)

        i = intent
        // These are assigned to non-null Strings, so the caller must supply all three extras.
        startDate = i.getStringExtra("startDate")
        endDate = i.getStringExtra("endDate")
        viewDocument = i.getStringExtra("viewDocument")
        if(viewDocument != "Requested") menuItem = "HIDE_MENU"

        //START HEADER
        val actionBar: ActionBar? = supportActionBar
        actionBar?.title = "Benefit Transaction"
        actionBar?.setDisplayHomeAsUpEnabled(true)
        //END HEADER

        //START CALL DATA FROM API REQUEST
        mRecyclerView.setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = linearLayoutManager

        // The listener calls onLoadMore with a page value, and the next page is that value plus
        // one. For example, with numberOfPages "3", a page of 1 gives pageLive "2", and 2 < 4 so
        // it loads; a page of 3 gives "4", and 4 < 4 fails, so nothing is requested.
        scrollListener = object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            // Append the next page of data into the adapter
            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                view: RecyclerView
            ) {
                pageLive = (page + 1).toString()
                if(pageLive.toInt() < numberOfPages!!.toInt() + 1) {
                    // Capture the position now, while the current rows are still shown, because
                    // loadJsonArray replaces the adapter.
                    recyclerViewState = mRecyclerView.layoutManager?.onSaveInstanceState()

                    // The block runs straight back on the UI thread, so the request is started
                    // from the main thread.
                    doAsync {
                        uiThread {
                            loadAllApprovalBenefitTransaction(pageLive)
                        }
                    }
                }
            }
        }
        // The cast is needed because the field is nullable.
        mRecyclerView.addOnScrollListener(scrollListener as EndlessRecyclerViewScrollListener)
        //END CALL DATA FROM API REQUEST

        //START REFRESH DATA
        //Fungsi Of Refresh Data pada swipeContainer
        val mSwipeRefreshLayout =findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // Refresh clears the rows, then resets the scroll listener so paging can fire again from
        // the start. notifyDataSetChanged redraws the emptied list before page 1 is fetched.
        // adapter!! holds here because the adapter is assigned later in onCreate, before any
        // refresh can happen.
        mSwipeRefreshLayout.setOnRefreshListener(object:SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh()
            {
                mRecyclerView.visibility = View.VISIBLE
                ivNoData.visibility = View.GONE
                arrayList.clear()
                scrollListener!!.resetState()
                adapter!!.notifyDataSetChanged()
                loadAllApprovalBenefitTransaction("1")
            }
        })
        // menentukan warna progresnya
        mSwipeRefreshLayout.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light)
        //END REFRESH DATA

        arrayList.clear()
        // The adapter is set before the first load so that refresh and loadJsonArray always find a
        // non-null adapter.
        adapter = RVAdminAdapterApprovalBenefitTransaction(
            applicationContext,
            arrayList
        )
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter

        loadAllApprovalBenefitTransaction("1")
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it gets the same confirmation.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Outside "Requested" mode, back works as usual. In that mode, choices not yet saved exist
     * only in arrayList, so the user must confirm before leaving.
     */
    override fun onBackPressed() {
        if(viewDocument != "Requested"){
            super.onBackPressed()
        }else {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Confirm")
            builder.setIcon(R.drawable.ic_warning)
            builder.setMessage(R.string.confirmOnBackPressed)

            //BUTTON YES
            builder.setPositiveButton("YES") { dialog, _ ->
                super.onBackPressed()
                dialog.dismiss()
            }

            //BUTTON CANCEL
            builder.setNegativeButton("NO") { dialog, _ ->
                dialog.dismiss()
            }

            // Finally, make the alert dialog using builder
            val dialog: AlertDialog = builder.create()

            // Display the alert dialog on app interface
            dialog.show()
        }
    }

    /**
     * The whole menu is inflated first, then every item is hidden when menuItem says so.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)

        if(menuItem == "HIDE_MENU"){
            //HIDE MENU
            for (i in 0 until menu!!.size()) {
                val item = menu.getItem(i)
                item.isVisible = false
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle item selection
        when (item?.itemId) {
            // First pass: build a numbered summary of the rows marked A or R. Because the status
            // goes through a string template, a null status becomes "null" and is left out, and so
            // is H.
            R.id.save -> {
                var message: String? = ""

                // i counts the rows included so far and is also the number shown before each
                // entry.
                var i = 0
                for(x in 0 until arrayList.size) {
                    if ("${arrayList[x].getSTATUS()}" == "A" || "${arrayList[x].getSTATUS()}" == "R") {
                        var status: String? = null
                        if ("${arrayList[x].getSTATUS()}" == "A") {
                            status = "approved"
                        } else {
                            status = "rejected"
                        }

                        // The blank-line separator goes only between entries, never before the
                        // first.
                        if(i > 0) message += "\n\n"
                        var documentNo = arrayList[x].getDOC_NUM()
                        var employeeName = arrayList[x].getEMPLOYEE_NAME()

                        // ++i raises the count before the check, so from the tenth entry on the
                        // indent uses four tabs instead of three. This makes room for the
                        // two-digit number; for example, the 9th entry gets three tabs and the
                        // 10th gets four.
                        if(++i >= 10)
                            message += "$i.\t$documentNo\n\t\t\t\t$employeeName\n\t\t\t\twill be $status"
                        else
                            message += "$i.\t$documentNo\n\t\t\t$employeeName\n\t\t\twill be $status"
                    }
                }

                // If nothing is marked A or R, only a toast appears and no request is made.
                if(i == 0) {
                    Toast.makeText(applicationContext, "No data will be save.", Toast.LENGTH_SHORT).show()
                }else {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.confirmWhenSave)
                    builder.setMessage(message)

                    //BUTTON YES
                    builder.setPositiveButton("YES") { dialog, _ ->
                        //CONVERT JSONARRAY
                        val dataArray = JSONArray()

                        // Second pass with the same A/R filter, so the JSON body holds exactly the
                        // rows listed in the confirmation.
                        for (i in 0 until arrayList.size) {
                            if ("${arrayList[i].getSTATUS()}" == "A" || "${arrayList[i].getSTATUS()}" == "R") {
                                val postData = JSONObject()
                                //DATA
                                postData.put("DOC_NUM", arrayList[i].getDOC_NUM())
                                postData.put("DOC_TYPE", arrayList[i].getDOC_TYPE())
                                postData.put("STATUS", arrayList[i].getSTATUS())

                                // The text watcher stores "null" for an empty note. org.json's put
                                // with a null value removes the key, so these rows carry no
                                // STATUS_DESC at all.
                                if ("${arrayList[i].getSTATUS_DESC()}" == "null") postData.put("STATUS_DESC", null)
                                else postData.put("STATUS_DESC", arrayList[i].getSTATUS_DESC())

                                dataArray.put(postData)
                            }
                        }

                        approvalBenefitTransaction(dataArray)

                        dialog.dismiss()
                    }

                    //BUTTON CANCEL
                    builder.setNegativeButton("NO") { dialog, _ ->
                        dialog.dismiss()
                    }

                    // Finally, make the alert dialog using builder
                    val dialog: AlertDialog = builder.create()

                    // Display the alert dialog on app interface
                    dialog.show()
                }
            }
        }
        // Returning the superclass result lets the default handling run for other items.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Fetches one page and hands its rows to loadJsonArray. The refresh spinner shows only for
     * page 1 or below, so loading further pages happens without it. The token comes from the
     * "Users" preferences and is sent as a header even when it is null.
     */
    fun loadAllApprovalBenefitTransaction(loadPage: String){
        if(loadPage.toInt() < 2){
            swipeContainer.isRefreshing = true
        }

        //START API REQUEST
        val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = shared?.getString("Token", null)

        // addQueryParameter returns the builder, so optional parameters are added by reassigning
        // it.
        var AddRequestApproval = AndroidNetworking.get(ApiEndPoint.HR_APPROVAL)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_APPROVAL_GetDataApprovalBEN)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("page", loadPage)

        // Both bounds are converted through Function().changeFormatDateTime and added only when a
        // start date was given.
        if (startDate != "") {
            AddRequestApproval = AddRequestApproval.addQueryParameter(
                "startdate",
                Function().changeFormatDateTime(startDate, "6")
            )
            AddRequestApproval =
                AddRequestApproval.addQueryParameter("enddate", Function().changeFormatDateTime(endDate, "6"))
        }

        // This filter is sent only in "Requested" mode; other modes get all statuses.
        if (viewDocument == "Requested") AddRequestApproval =
            AddRequestApproval.addQueryParameter("status", "request")

        AddRequestApproval.setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Paging fields are refreshed on every page, so numberOfPages follows the latest
                // response.
                override fun onResponse(responseObject: JSONObject) {
                    val information = responseObject.getJSONObject("INFORMATION")
                    rowCount = information.getString("ROW_COUNT")
                    numberOfPages = information.getString("NUMBER_OF_PAGES")
                    pageLoad = information.getString("PAGE")

                    val arrayData = responseObject.getJSONArray("DATA")
                    // Rows are parsed and bound on the UI thread, where RecyclerView and its views
                    // must be touched.
                    doAsync {
                        uiThread {
                            loadJsonArray(arrayData, loadPage)
                        }
                    }

                    swipeContainer.isRefreshing = false
                }

                // The spinner is stopped first, for both kinds of error.
                override fun onError(responseError: ANError?) {
                    swipeContainer.isRefreshing = false

                    // Error code 0 with a null body means no HTTP response came back, so the list
                    // is hidden and the offline image is shown instead.
                    if("${responseError?.errorCode}" == "0" && "${responseError?.errorBody}" == "null"){
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.offline)
                        ivNoData.visibility = View.VISIBLE
                    }else {
                        // Otherwise the body is parsed as JSON holding ErrorMessage. httpCode and
                        // httpMessage are set before errorMessage runs, so its close button can
                        // tell an expired session (401 with "Unauthorized") from other errors.
                        val json = JSONObject("${responseError?.errorBody}")
                        httpCode = "${responseError?.errorCode}"
                        httpMessage = json.getString("ErrorMessage").toString()

                        if (httpMessage == "Unauthorized" && httpCode == "401") errorMessage("Your session has expired.")
                        else if (json.getString("ErrorMessage") != null) errorMessage("$httpMessage")
                    }
                }
            })
        //END API REQUEST
    }

    /**
     * On an empty page 1, a new adapter over the cleared list is set and the no-data image is
     * shown. Otherwise every row is appended. After the last row, a new adapter over the whole
     * list is set, and for pages after the first the saved scroll state is restored. An empty
     * later page adds nothing and only stops the spinner.
     */
    fun loadJsonArray(arrayJson: JSONArray, loadPage: String) {
        //CHECK JSONARRAY IS EMPTY
        if(arrayJson.length() == 0 && loadPage == "1") {
            arrayList.clear()
            adapter = RVAdminAdapterApprovalBenefitTransaction(
                applicationContext,
                arrayList
            )
            adapter!!.notifyDataSetChanged()
            mRecyclerView.adapter = adapter

            swipeContainer.isRefreshing = false
            mRecyclerView.visibility = View.GONE
            ivNoData.setImageResource(R.drawable.nodataapproval)
            ivNoData.visibility = View.VISIBLE
        }

        for (i in 0 until arrayJson.length()) {
            // getString throws when a key is missing. JSON null values come through as the text
            // "null", which is why other code compares against that string.
            val e = arrayJson.optJSONObject(i)

            arrayList.add(
                ApprovalBenefitTransaction(
                    e.getString("RN"),
                    e.getString("DOC_TYPE"),
                    e.getString("DOC_DATE"),
                    e.getString("DOC_NUM"),
                    e.getString("EMPLOYEE_ID"),
                    e.getString("EMPLOYEE_NAME"),
                    e.getString("USERID"),
                    e.getString("STATUS"),
                    e.getString("STATUS_DESC")
                )
            )

            //WHEN ALL DATA ARRAY ALREADY ADDED TO ARRAYLIST, SEND ARRAYLIST TO CLASS
            if ((arrayJson.length() - 1) == i) {
                adapter = RVAdminAdapterApprovalBenefitTransaction(
                    applicationContext,
                    arrayList
                )
                adapter!!.notifyDataSetChanged()

                //INITIALIZING DATA ARRAYLIST
                mRecyclerView.adapter = adapter

                //WHEN LOAD MORE DATA
                if(loadPage != "1"){
                    // Only later pages restore the position; page 1 starts at the top.
                    mRecyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                }
            }
        }

        // Runs on every path, including pages that had rows.
        swipeContainer.isRefreshing = false
    }

    /**
     * Inner class, so it can read viewDocument and call the activity's findViewById. Its arrayList
     * parameter is the activity's own list object.
     */
    inner class RVAdminAdapterApprovalBenefitTransaction(
        private val context: Context,
        var arrayList: ArrayList<ApprovalBenefitTransaction>
    ) : RecyclerView.Adapter<RVAdminAdapterApprovalBenefitTransaction.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.list_approval_benefit_transaction,
                parent,
                false
            )
            return Holder(itemView)
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        /**
         * Every position gets its own view type, so a recycled holder is only rebound at the same
         * position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        /**
         * Fills one row from the item at adapterPosition and attaches its listeners. Which
         * controls are shown or disabled depends on viewDocument.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.view.tvUsers.text = arrayList[holder.adapterPosition].getEMPLOYEE_ID() + " (" + arrayList[holder.adapterPosition].getEMPLOYEE_NAME() + ")"
            holder.view.tvDocumentNo.text = ":\t${arrayList[holder.adapterPosition].getDOC_NUM()}"
            // The underline marks the document number as the tap target that opens the detail
            // screen.
            holder.view.tvDocumentNo.paintFlags = holder.view.tvDocumentNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // A real date is cut to its first ten characters, so a value starting with a
            // yyyy-MM-dd part keeps only that part; this needs at least ten characters. A null or
            // "null" value is shown as it is.
            holder.view.tvDocumentDate.text = ":\t${if(arrayList[holder.adapterPosition].getDOC_DATE() != null && "${arrayList[holder.adapterPosition].getDOC_DATE()}" != "null") arrayList[holder.adapterPosition].getDOC_DATE()?.substring(0, 10) else arrayList[holder.adapterPosition].getDOC_DATE()}"

            // A blank, null, "null" or "H" status all show as Requested with Hold checked. A
            // status other than these and A or R leaves the label and radios as the layout set
            // them.
            if (arrayList[holder.adapterPosition].getSTATUS() == "" || arrayList[holder.adapterPosition].getSTATUS() == " " || arrayList[holder.adapterPosition].getSTATUS() == null || arrayList[holder.adapterPosition].getSTATUS() == "null" || arrayList[holder.adapterPosition].getSTATUS() == "H") {
                holder.view.tvStatus.text = "Requested"
                holder.view.tvStatus.setTextColor(Color.parseColor("#ff7b00"))
                holder.view.rbHold.isChecked = true
            } else if(arrayList[holder.adapterPosition].getSTATUS() == "A") {
                holder.view.tvStatus.text = "Approved"
                holder.view.tvStatus.setTextColor(Color.parseColor("#009e00"))
                holder.view.rbApproved.isChecked = true
            }else if(arrayList[holder.adapterPosition].getSTATUS() == "R") {
                holder.view.tvStatus.text = "Rejected"
                holder.view.tvStatus.setTextColor(Color.parseColor("#ff001d"))
                holder.view.rbRejected.isChecked = true
            }

            // In "Requested" mode the radios and the note stay enabled, and the note is not filled
            // from the stored value.
            if(viewDocument == "Requested") {
                holder.view.cvList.isEnabled = false

                holder.view.rgApproval.visibility = View.VISIBLE

                holder.view.etDescriptionApproval.visibility = View.VISIBLE
            }else{
                // In read-only modes every control is disabled, but the note stays visible to show
                // the stored STATUS_DESC, shown blank when it is null or "null".
                holder.view.cvList.isEnabled = false

                holder.view.rgApproval.isEnabled = false
                holder.view.rbHold.isEnabled = false
                holder.view.rbApproved.isEnabled = false
                holder.view.rbRejected.isEnabled = false

                holder.view.etDescriptionApproval.isEnabled = false
                holder.view.etDescriptionApproval.visibility = View.VISIBLE
                when(arrayList[holder.adapterPosition].getSTATUS_DESC()){
                    null -> holder.view.etDescriptionApproval.setText("");
                    "null" -> holder.view.etDescriptionApproval.setText("");
                    else -> holder.view.etDescriptionApproval.setText("${arrayList[holder.adapterPosition].getSTATUS_DESC()}");
                }
            }



            // The checked button is looked up through the activity's view tree, and only its label
            // is used, mapped to H, A or R. A label outside these three changes nothing.
            holder.view.rgApproval.setOnCheckedChangeListener { _, checkedId ->
                val radio: RadioButton = findViewById(checkedId)

                when(radio.text.toString()){
                    "Hold" -> arrayList[holder.adapterPosition].setSTATUS("H")
                    "Approved" -> arrayList[holder.adapterPosition].setSTATUS("A")
                    "Rejected" -> arrayList[holder.adapterPosition].setSTATUS("R")
                }
            }

            // Each edit is written straight into the row's item, so nothing has to be collected at
            // save time.
            holder.view.etDescriptionApproval.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
                override fun afterTextChanged(s: Editable) {
                    val pos = holder.adapterPosition
                    // A negative position means the holder has no current row, so there is nothing
                    // to update.
                    if (pos < 0) return
                    // Clearing the note stores "null", which the save action turns into a missing
                    // STATUS_DESC.
                    if(s.toString() == ""){
                        arrayList[pos].setSTATUS_DESC("null")
                    }else{
                        arrayList[pos].setSTATUS_DESC(s.toString())
                    }
                }
            })



            //WHEN DOCUMENT NO CLICKED
            holder.view.tvDocumentNo.setOnClickListener {
                // The row's fields travel as extras, so the detail screen does not depend on this
                // list.
                val intent = Intent(context, ApprovalBenefitTransactionDetailActivity::class.java)
                intent.putExtra("fromMode", "cvListApprovalBenefitTransaction")
                intent.putExtra("RN", arrayList[holder.adapterPosition].getRN())
                intent.putExtra("DOC_NUM", arrayList[holder.adapterPosition].getDOC_NUM())
                intent.putExtra("DOC_DATE", arrayList[holder.adapterPosition].getDOC_DATE())
                intent.putExtra("EMPLOYEE_ID", arrayList[holder.adapterPosition].getEMPLOYEE_ID())
                intent.putExtra("EMPLOYEE_NAME", arrayList[holder.adapterPosition].getEMPLOYEE_NAME())
                intent.putExtra("STATUS", arrayList[holder.adapterPosition].getSTATUS())
                // The context is the application context, and starting an activity from outside an
                // Activity needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                context.startActivity(intent)
            }
        }

        /**
         * Exposes the row view so onBindViewHolder can reach its child views.
         */
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)
    }

    //API FUNCTION SAVE APPROVAL
    private fun approvalBenefitTransaction (dataArray: JSONArray) {
        //PROGRESS DIALOG SHOW
        val pDialog = ProgressDialog.progressDialog(this)
        // The progress dialog stays up until either callback dismisses it.
        pDialog.show()

        //START API REQUEST
        val shared = getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = shared?.getString("Token", null)

        // PUT of the marked rows to the same endpoint the list came from; the Type header selects
        // the approval action.
        AndroidNetworking.put(ApiEndPoint.HR_APPROVAL)
            .addJSONArrayBody(dataArray)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_APPROVAL_Approval)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .setPriority(Priority.HIGH)
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    pDialog.dismiss()
                    // A SuccessMessage containing "OK" means the Data array lists one RESULT for
                    // each submitted document. Any other message is shown as a toast.
                    if(response?.getString("SuccessMessage")?.contains("OK")!!){
                        val jsonArray = response!!.getJSONArray("Data")
                        var message = ""
                        var nomer = 0

                        for (x in 0 until jsonArray.length()) {
                            val e = jsonArray.optJSONObject(x)

                            var documentNo = e.getString("DOC_NUM")
                            var result = e.getString("RESULT")

                            // Uses the same numbering and tab indents as the save confirmation,
                            // with four tabs from the tenth entry on.
                            if(x > 0) message += "\n\n"
                            nomer++

                            if(nomer >= 10)
                                message += "$nomer.\t$documentNo\n\t\t\t\t$result"
                            else
                                message += "$nomer.\t$documentNo\n\t\t\t$result"
                        }

                        // An OK response with an empty Data array gives only a toast and the
                        // activity stays open.
                        if(nomer == 0) {
                            Toast.makeText(applicationContext, "No data has save.", Toast.LENGTH_SHORT).show()
                        }else {
                            val builder: AlertDialog.Builder = AlertDialog.Builder(this@ApprovalBenefitTransactionActivity)
                            builder.setTitle("Success")
                            builder.setMessage(message)
                            //BUTTON CLOSE
                            builder.setPositiveButton("Close") { dialog, _ ->
                                dialog.dismiss()
                                // Closing the result dialog ends this activity; the dialog cannot
                                // be cancelled, so this button is the way out.
                                finish()
                            }

                            // Finally, make the alert dialog using builder
                            val dialog: AlertDialog = builder.create()
                            // Display the alert dialog on app interface
                            dialog.setCancelable(false)
                            dialog.show()
                        }
                    } else {
                        Toast.makeText(applicationContext, "${response?.getString("SuccessMessage")}", Toast.LENGTH_SHORT).show()
                    }
                }

                // Every path starts by dismissing the progress dialog.
                override fun onError(responseError: ANError?) {
                    pDialog.dismiss()

                    // Error code 0 with no body means no HTTP response came back.
                    if("${responseError?.errorCode}" == "0" && "${responseError?.errorBody}" == "null"){
                        Toast.makeText(applicationContext, "Unable to connect to the server.", Toast.LENGTH_SHORT).show()
                        return
                    }

                    // A real error body shows as a toast and then also through errorMessage.
                    // httpCode and httpMessage are set first so that errorMessage can sign the
                    // user out.
                    val json = JSONObject("${responseError?.errorBody}")
                    Toast.makeText(applicationContext, json.getString("ErrorMessage"), Toast.LENGTH_SHORT).show()

                    httpCode = "${responseError?.errorCode}"
                    httpMessage = json.getString("ErrorMessage").toString()

                    if(httpMessage == "Unauthorized" && httpCode == "401") errorMessage("Your session has expired.")
                    else if(json.getString("ErrorMessage") != null) errorMessage("$httpMessage")
                }
            })
    }

    /**
     * Shows the error text. Its CLOSE button checks the httpCode and httpMessage left by the last
     * error. On 401 with "Unauthorized", it clears the "Users" preferences, token included, and
     * restarts at the splash screen; otherwise it just closes the dialog.
     */
    fun errorMessage(message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)

        //BUTTON CLOSE
        builder.setPositiveButton("CLOSE") { dialog, _ ->
            if(httpMessage == "Unauthorized" && httpCode == "401") {
                dialog.dismiss()

                // Clearing every key in "Users" removes the stored token, so the next request
                // cannot reuse the expired session.
                getSharedPreferences("Users", Context.MODE_PRIVATE)?.edit()?.clear()?.apply()

                val intentToMain = Intent(this, SplashscreenActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes the existing activities, so back
                // cannot return to screens from the signed-out session.
                intentToMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intentToMain)
                finish()
            }else dialog.dismiss()
        }

        // Finally, make the alert dialog using builder
        val dialog: AlertDialog = builder.create()
        // Only touches outside the dialog are ignored here, so it closes through CLOSE or back.
        dialog.setCanceledOnTouchOutside(false)

        // Display the alert dialog on app interface
        dialog.show()
    }
}
