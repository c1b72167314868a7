/*
 * Lists the plane tickets of a travel request and opens TravelRequestTicketAddActivity to add one
 * or to open an existing one. The tickets come from the JSON array stored under
 * TravelRequestTicket in the TRGroup preferences. onCreateView reads fromMode and statusMode from
 * the sessionFromModeTravelRequest preferences and wires the add button, which it hides for status
 * R and in approval mode. It then calls loadQueryAll, and onResume calls it again when the shared
 * flag is set. On a row click, status A first goes through a server check in
 * validationAllTicketToUpdatedWhenStatusHasApproved; every other status goes straight to
 * lihatData. The network error handler stores httpCode and httpMessage, and errorMessage reads
 * them to decide whether CLOSE logs the user out.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.Model.TravelRequestTicket
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient
import com.zalmeto.hrsystem.Utility.Function

import org.json.JSONArray
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

@Suppress("DEPRECATION")
class TravelRequestTicketFragment : Fragment() {

    /**
     * Backing list handed to the adapter; loadQueryAll clears and refills this same instance
     * rather than replacing it.
     */
    private val arrayList = ArrayList<TravelRequestTicket>()
    /**
     * Read once in onCreateView and later compared as text, so a missing value becomes the text
     * null and matches none of the mode or status cases.
     */
    var fromMode : String? =null
    var statusMode : String? =null
    /**
     * Written only by the network error handler and read by errorMessage; only the pair 401 and
     * Unauthorized turns its CLOSE button into a logout.
     */
    var httpCode: String? = null
    var httpMessage: String? = null

    companion object{
        /**
         * Kept in the companion object, so one value is shared by every instance and can be set
         * without a reference to a fragment.
         */
        var resultAddUpdateDeleteTicket = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.fragment_travel_request_ticket, container, false)
        val session = activity?.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
        fromMode = session?.getString("fromMode", null)
        statusMode = session?.getString("status", null)
        //Button
        val btnADD = view.findViewById<Button>(R.id.btnADD)
        btnADD.setOnClickListener {
            val groupPRPreferences = activity?.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
            // A missing key falls back to an empty array, and JSONArray.isNull(0) is true when
            // index 0 holds no value, so the check below also rejects an empty list.
            val destinationString = groupPRPreferences?.getString("TravelRequestDestination", null)?:"[]"
            val jsonArray = JSONArray(destinationString)
            if (jsonArray.isNull(0) == true){
                errorMessage("Please fill in the destination data first.")
            } else {
                //Validation: every destination is marked as deleted
                var jumlah = 0
                // Counts the destinations whose IS_CHANGED is the text 3; entries without
                // IS_CHANGED, or with a JSON null there, are not counted.
                for (i in 0 until jsonArray.length()) {
                    val itemObject = jsonArray.optJSONObject(i)
                    if (!itemObject.isNull("IS_CHANGED")){
                        val IsChanged = itemObject.getString("IS_CHANGED")
                        if (IsChanged == "3"){
                            jumlah = jumlah+1
                        }
                    }
                }
                // Adding is refused only when every entry was counted. With two destinations both
                // at 3, jumlah is 2 and equals the length, so the error shows; with one at 3 and
                // one without the key, jumlah is 1 and the add screen opens.
                if (jumlah == jsonArray.length()){
                    errorMessage("Please fill in the destination data first.")
                } else {
                    val intent= Intent(activity!!, TravelRequestTicketAddActivity::class.java)
                    intent.putExtra("fromMode", fromMode.toString())
                    // This path sends fromMode and fromDetail btnAdd only, with no statusMode,
                    // readOnly or ticket fields; lihatData sends cvList and the full row.
                    intent.putExtra("fromDetail", "btnAdd")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }

        }

        //DynamicallyHideAndShow
        when(statusMode.toString())
        {
            "R" -> {
                //Hide
                btnADD.visibility = View.GONE
            }
        }
        //dynamicallyHideAndShowFromMode
        when(fromMode.toString())
        {
            "cvListApprovalTravelRequest" -> {
                //Hide
                btnADD.visibility = View.GONE
            }
        }
        //loadQueryAll
        loadQueryAll()
        return  view
    }

    override fun onResume()
    {
        super.onResume()
        // The list reloads only while the flag is set, and the flag is cleared afterwards, so a
        // later return to this screen without a new true value keeps the current list.
        if (resultAddUpdateDeleteTicket)
        {
            loadQueryAll()
            resultAddUpdateDeleteTicket = false
        }
    }
    /**
     * Rebuilds arrayList from the stored TravelRequestTicket JSON and attaches a new adapter. The
     * list is cleared before the null check, so when the key is missing the list ends up empty and
     * no adapter is set. The ListView is looked up through the fragment's current view and is
     * skipped while that view is absent.
     */
    private fun loadQueryAll()
    {
        val listData = view?.findViewById<ListView>(R.id.listData)
        val groupPRPreferences = activity!!.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val ticket = groupPRPreferences?.getString("TravelRequestTicket", null)
        //Membersihkan data list
        arrayList.clear()
        if (ticket != null){
            //Perulangan Parse JSON / Converting String to JsonObject
            val jsonArray = JSONArray(ticket)
            for (i in 0 until jsonArray.length()) {
                val itemObject = jsonArray.optJSONObject(i)
                //Skip tickets marked as deleted
                if(itemObject.isNull("IS_CHANGED") || itemObject.getString("IS_CHANGED").toString() != "3") {
                    // Every field is read the same way: a missing key or a JSON null becomes
                    // Kotlin null. Without this, getString would throw on a missing key and return
                    // the text null for a JSON null.
                    val uniq = if (itemObject.isNull("uniq")) null else itemObject.getString("uniq")
                    val coy = if (itemObject.isNull("coy")) null else itemObject.getString("coy")
                    val nik = if (itemObject.isNull("nik")) null else itemObject.getString("nik")
                    val ticketName = if (itemObject.isNull("TicketName")) null else itemObject.getString("TicketName")
                    val noHp = if (itemObject.isNull("NoHP")) null else itemObject.getString("NoHP")
                    val docno = if (itemObject.isNull("docno")) null else itemObject.getString("docno")
                    val trDate = if (itemObject.isNull("tr_date")) null else itemObject.getString("tr_date")
                    val vcode = if (itemObject.isNull("vcode")) null else itemObject.getString("vcode")
                    val trFrom = if (itemObject.isNull("tr_from")) null else itemObject.getString("tr_from")
                    val trFromName = if (itemObject.isNull("tr_from_name")) null else itemObject.getString("tr_from_name")
                    val trTo = if (itemObject.isNull("tr_to")) null else itemObject.getString("tr_to")
                    val trToName = if (itemObject.isNull("tr_to_name")) null else itemObject.getString("tr_to_name")
                    val trFromTime = if (itemObject.isNull("tr_from_time")) null else itemObject.getString("tr_from_time")
                    val trToTime = if (itemObject.isNull("tr_to_time")) null else itemObject.getString("tr_to_time")
                    val trFlightNo = if (itemObject.isNull("tr_flightno")) null else itemObject.getString("tr_flightno")
                    val trFlightNoName = if (itemObject.isNull("tr_flightno_name")) null else itemObject.getString("tr_flightno_name")
                    val trName = if (itemObject.isNull("tr_name")) null else itemObject.getString("tr_name")
                    val coyPayee = if (itemObject.isNull("coypayee")) null else itemObject.getString("coypayee")
                    val coyPayeeName = if (itemObject.isNull("coypayee_name")) null else itemObject.getString("coypayee_name")
                    val createBy = if (itemObject.isNull("create_by")) null else itemObject.getString("create_by")
                    val createDate = if (itemObject.isNull("create_date")) null else itemObject.getString("create_date")
                    val editBy = if (itemObject.isNull("edit_by")) null else itemObject.getString("edit_by")
                    val editDate = if (itemObject.isNull("edit_date")) null else itemObject.getString("edit_date")
                    val seq = if (itemObject.isNull("seq")) null else itemObject.getString("seq")
                    val remarks = if (itemObject.isNull("remarks")) null else itemObject.getString("remarks")
                    val gff_number = if (itemObject.isNull("gff_number")) null else itemObject.getString("gff_number")
                    val krisflyer = if (itemObject.isNull("krisflyer")) null else itemObject.getString("krisflyer")
                    // Every value passed below is a String?, so two swapped arguments would still
                    // compile; the order must follow the TravelRequestTicket constructor.
                    val chargecode = if (itemObject.isNull("chargecode")) null else itemObject.getString("chargecode")
                    //Add Array List
                    arrayList.add(TravelRequestTicket(
                        uniq, coy, nik, ticketName, noHp,
                        docno, trDate, vcode, trFrom, trFromName,
                        trTo, trToName, trFromTime, trToTime, trFlightNo,
                        trFlightNoName, trName, coyPayee, coyPayeeName, createBy,
                        createDate, editBy, editDate, seq, remarks,
                        gff_number, krisflyer, chargecode))
                }
            }
            //Mengaktifkan Adapter
            val adapter = TravelRequestTicketAdapter(this, activity!!, arrayList)
            // A fresh adapter over the same arrayList is set on every load, so the ListView always
            // shows the list just rebuilt.
            listData?.setAdapter(adapter)
        }
    }
    //Adapter
    class TravelRequestTicketAdapter(private val fragment: TravelRequestTicketFragment, private var context: Context, private var arrayList: ArrayList<TravelRequestTicket>) : BaseAdapter()
    {
        /**
         * getCount, getItem and getItemId all index the arrayList shared with the fragment, so a
         * row's position is both its index there and its id.
         */
        override fun getCount(): Int
        {
            return arrayList.size
        }

        override fun getItem(position: Int): Any
        {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long
        {
            return position.toLong()
        }

        /**
         * When a recycled row comes in, its ViewHolder is taken from the tag set on first
         * inflation, so findViewById runs once per inflated row rather than once per bind.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup?): View? {
            val rowView: View?
            val viewHolder: ViewHolder
            if (view == null) {
                rowView = fragment.layoutInflater.inflate(R.layout.list_travel_request_ticket, parent, false)
                viewHolder = ViewHolder(rowView)
                rowView.tag = viewHolder
            } else {
                rowView = view
                viewHolder = view.tag as ViewHolder
            }
            val mData = arrayList[position]
            // Rows are numbered from 1, so position 0 shows 1.
            viewHolder.tvNo.text = (position + 1).toString()
            viewHolder.tvFrom.text = mData.tr_from_name
            viewHolder.tvTo.text = mData.tr_to_name
            viewHolder.tvFlightNumber.text = mData.tr_flightno
            //Show only the date part
            val flightDate: String?
            if (mData.tr_date != null && mData.tr_date.toString() != "null")
            {
                // Keeps only the first ten characters of the stored date. A real null or the text
                // null skips this and is shown unchanged.
                flightDate = mData.tr_date.toString().substring(0, 10)
                viewHolder.tvFlightDate.text = flightDate
            }
            else
            {
                viewHolder.tvFlightDate.text = mData.tr_date
            }
            viewHolder.tvFlightTime.text = mData.tr_from_time
            viewHolder.tvChargedCompany.text = mData.coypayee_name
            viewHolder.tvChargedCode.text = mData.chargecode
            viewHolder.tvRemarks.text = mData.remarks
            // In approval mode the card is disabled, and a disabled view does not deliver clicks,
            // so the listener set below opens nothing there.
            when(fragment.fromMode.toString())
            {
                "cvListApprovalTravelRequest" -> {
                    //Disable
                    viewHolder.cvList.isEnabled = false
                }
            }
            //Actions
            viewHolder.cvList.setOnClickListener {
                // Status A goes through the server check before anything opens. Every other
                // status, including a missing one that reads as the text null, opens the ticket
                // editable at once.
                when(fragment.statusMode.toString())
                {
                    "A" -> {
                        fragment.validationAllTicketToUpdatedWhenStatusHasApproved(mData.docno.toString(), mData.uniq.toString(), mData)
                    }
                    else -> {
                        fragment.lihatData(mData, false)
                    }
                }
            }
            return rowView
        }

        /**
         * Holds the row's views after a single lookup. Each id must exist in the row layout,
         * because every property is non-null.
         */
        private class ViewHolder(view: View?) {
            val tvNo: TextView = view!!.findViewById(R.id.tvNo)
            val tvFrom: TextView = view!!.findViewById(R.id.tvFrom)
            val tvTo: TextView = view!!.findViewById(R.id.tvTo)
            val tvFlightNumber: TextView = view!!.findViewById(R.id.tvFlightNumber)
            val tvFlightDate: TextView = view!!.findViewById(R.id.tvFlightDate)
            val tvFlightTime: TextView = view!!.findViewById(R.id.tvFlightTime)
            val tvChargedCompany: TextView = view!!.findViewById(R.id.tvChargedCompany)
            val tvChargedCode: TextView = view!!.findViewById(R.id.tvChargedCode)
            val tvRemarks: TextView = view!!.findViewById(R.id.tvRemarks)
            val cvList: CardView = view!!.findViewById(R.id.cvList)
        }
    }
    //Dialog
    fun successMessage(message: String)
    {
        // Informational dialog whose only button, CLOSE, just dismisses it.
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Success")
        builder.setIcon(R.drawable.ic_warning)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { dialog, _ ->
            dialog.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }
    fun errorMessage(message: String)
    {
        // What CLOSE does depends on httpCode and httpMessage as last stored by the network error
        // handler, not on the message shown.
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { dialog, _ ->
            if (httpMessage == "Unauthorized" && httpCode == "401"){
                dialog.dismiss()
                val prefs = activity!!.getSharedPreferences("Users", Context.MODE_PRIVATE)
                prefs?.edit()?.clear()?.apply()
                val intent = Intent(context, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } else {
                dialog.dismiss()
            }
        }
        val alertDialog = builder.create()
        // Touching outside the dialog does not close it, so that gesture cannot bypass the CLOSE
        // handler and its logout branch.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Checks an approved ticket with the server before opening it. SuccessMessage OK opens it
     * editable. An error that carries an ErrorMessage offers a read-only view, and any other error
     * shows an error dialog. Both context and activity are forced non-null, so this must run while
     * the fragment is attached.
     */
    private fun validationAllTicketToUpdatedWhenStatusHasApproved(doc_num: String, uniq: String, mData: TravelRequestTicket)
    {
        //Dialog Loading
        val loading = ProgressDialog.progressDialog(context!!)
        // Each callback dismisses this loading dialog first, so it closes whatever the outcome.
        loading.show()
        //Get Session data user
        val session = activity!!.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = session?.getString("Token", null)
        // A GET request that names the operation in the Type header and sends the Token from the
        // Users preferences; doc_num, the fixed ticket_type PLANE_TICKET and uniq identify the
        // ticket.
        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_ValidationAllTicketToUpdatedWhenStatusHasApproved)
            .addHeaders("Token", token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("doc_num", doc_num)
            .addQueryParameter("ticket_type", "PLANE_TICKET")
            .addQueryParameter("uniq", uniq)
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    //Dismis Dialog
                    loading.dismiss()
                    //Program
                    val successMessage = response.getString("SuccessMessage")
                    // Any other SuccessMessage leaves the screen unchanged, with no dialog.
                    if (successMessage == "OK") {
                        lihatData(mData, false)
                    }
                }
                override fun onError(anError: ANError?) {
                    //Dismis Dialog
                    loading.dismiss()
                    //get json object
                    val errorJson = Function().errorJson(anError)
                    //get errorcode
                    val errorCode = anError?.errorCode
                    // With a null error this stores the text null, which never equals 401.
                    httpCode = errorCode.toString()
                    //get errormessage
                    httpMessage = if (errorJson.isNull("ErrorMessage")) null else errorJson.getString("ErrorMessage")
                    //Program
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else if (httpMessage != null) {
                        // Any other server message is shown with two buttons: VIEW calls lihatData
                        // with readOnly true, and CLOSE only dismisses.
                        val builder = AlertDialog.Builder(activity!!)
                        builder.setTitle("Information")
                        builder.setIcon(R.drawable.ic_warning)
                        builder.setMessage(httpMessage.toString())
                        builder.setNeutralButton("VIEW") { dialog, _ ->
                            dialog.dismiss()
                            lihatData(mData, true)
                        }
                        builder.setPositiveButton("CLOSE") { dialog, _ ->
                            dialog.dismiss()
                        }
                        val alertDialog = builder.create()
                        alertDialog.show()
                    } else {
                        // When the body has no ErrorMessage, the library's error detail is shown
                        // instead.
                        errorMessage(anError?.errorDetail.toString())
                    }
                }
            })
    }
    /**
     * Opens TravelRequestTicketAddActivity for an existing ticket. It passes the mode values as
     * text, fromDetail cvList and readOnly, then every ticket field as its own extra under the
     * JSON key it was parsed from. The activity must read the same key names.
     */
    fun lihatData(mData: TravelRequestTicket, readOnly: Boolean)
    {
        val intent= Intent(context, TravelRequestTicketAddActivity::class.java)
        intent.putExtra("fromMode", fromMode.toString())
        intent.putExtra("statusMode", statusMode.toString())
        intent.putExtra("fromDetail", "cvList")
        intent.putExtra("readOnly", readOnly)
        intent.putExtra("uniq", mData.uniq)
        intent.putExtra("coy", mData.coy)
        intent.putExtra("nik", mData.nik)
        intent.putExtra("TicketName", mData.TicketName)
        intent.putExtra("NoHP", mData.NoHP)
        intent.putExtra("docno", mData.docno)
        intent.putExtra("tr_date", mData.tr_date)
        intent.putExtra("vcode", mData.vcode)
        intent.putExtra("tr_from", mData.tr_from)
        intent.putExtra("tr_from_name", mData.tr_from_name)
        intent.putExtra("tr_to", mData.tr_to)
        intent.putExtra("tr_to_name", mData.tr_to_name)
        intent.putExtra("tr_from_time", mData.tr_from_time)
        intent.putExtra("tr_to_time", mData.tr_to_time)
        intent.putExtra("tr_flightno", mData.tr_flightno)
        intent.putExtra("tr_flightno_name", mData.tr_flightno_name)
        intent.putExtra("tr_name", mData.tr_name)
        intent.putExtra("coypayee", mData.coypayee)
        intent.putExtra("coypayee_name", mData.coypayee_name)
        intent.putExtra("create_by", mData.create_by)
        intent.putExtra("create_date", mData.create_date)
        intent.putExtra("edit_by", mData.edit_by)
        intent.putExtra("edit_date", mData.edit_date)
        intent.putExtra("seq", mData.seq)
        intent.putExtra("remarks", mData.remarks)
        intent.putExtra("gff_number", mData.gff_number)
        intent.putExtra("krisflyer", mData.krisflyer)
        intent.putExtra("chargecode", mData.chargecode)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity!!.startActivity(intent)
    }
}
