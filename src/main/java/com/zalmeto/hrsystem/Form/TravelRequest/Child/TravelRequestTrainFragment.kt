/*
 * Lists the train entries of a travel request and opens TravelRequestTrainAddActivity to add one
 * or to open an existing one. The entries come from the JSON array stored under TravelRequestTrain
 * in the TRGroup preferences. onCreateView reads fromMode and statusMode from the
 * sessionFromModeTravelRequest preferences, refuses to add until a destination that isn't marked 3
 * exists, and hides the add button for status R or in approval mode. Row clicks with status A go
 * through a server check that sends TRAIN_TICKET and seq; other statuses call lihatData directly.
 * The error handler stores httpCode and httpMessage, and errorMessage reads them to decide whether
 * CLOSE logs the user out.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.Context
import android.content.DialogInterface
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
import com.zalmeto.hrsystem.Model.TravelRequestTrain
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog

import org.json.JSONArray
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TravelRequestTrainFragment : Fragment() {

    /**
     * Read once in onCreateView and compared as text, so a missing value becomes the text null and
     * matches no case.
     */
    var fromMode :String? = null
    var statusMode :String? = null
    /**
     * Backing list for the adapter; loadQueryAll clears and refills this same instance.
     */
    private var arrayList = ArrayList<TravelRequestTrain>()
    /**
     * Set by the network error handler and read by errorMessage's CLOSE; only 401 together with
     * Unauthorized logs out.
     */
    var httpCode: String? = null
    var httpMessage: String? = null

    companion object{
        /**
         * Shared through the companion object by every instance; onResume consumes it once and
         * resets it.
         */
        var resultAddUpdateDeleteTrain : Boolean = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_travel_request_train, container, false)
        val sharedPrefSession = activity?.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
        fromMode = sharedPrefSession?.getString("fromMode", null)
        statusMode = sharedPrefSession?.getString("status", null)


        val btnAdd = view.findViewById<Button>(R.id.btnAddTRTrain)
        btnAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val sharedPrefTRGroup = activity?.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                // A missing key becomes an empty array, and isNull(0) is then true because index 0
                // holds no value, so an empty list is rejected below.
                val travelRequestDestination = sharedPrefTRGroup?.getString("TravelRequestDestination", null) ?: "[]"
                val jsonDestinationArray = JSONArray(travelRequestDestination)

                //fill in destination data first
                if (jsonDestinationArray.isNull(0)) {
                    errorMessage("Please fill in the destination data first.")
                    // The return leaves only the click handler, so the add screen is not started.
                    return
                } else {
                    var countIsChanged3 = 0
                    // Counts the destinations whose IS_CHANGED is the text 3; entries without the
                    // key or with a JSON null there are not counted.
                    for (i in 0..(jsonDestinationArray.length() - 1)) {
                        val jsonObject = jsonDestinationArray.optJSONObject(i)
                        if (jsonObject.isNull("IS_CHANGED") == false && jsonObject.getString("IS_CHANGED").toString() == "3") {
                            countIsChanged3++
                        }
                    }
                    // Rejects the add only when every destination was counted. With three
                    // destinations all at 3 the count is 3, equal to the length, so the error
                    // shows; if one lacks IS_CHANGED the count is 2 and the add screen opens.
                    if (countIsChanged3 == jsonDestinationArray.length()) {
                        errorMessage("Please fill in the destination data first.")
                        return
                    }
                }

                //GO TO ACT ADD
                val intent = Intent(activity!!, TravelRequestTrainAddActivity::class.java)
                // This path sends only fromMode and fromDetail btnAdd; lihatData sends cvList,
                // readOnly and the full row instead.
                intent.putExtra("fromMode", fromMode.toString())
                intent.putExtra("fromDetail", "btnAdd")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        })

        // Status R hides the add button, and approval mode hides it whatever the status is.
        when (statusMode.toString()) {
            "R" -> btnAdd.visibility = View.GONE
        }

        if(fromMode.toString() == "cvListApprovalTravelRequest"){
            btnAdd.visibility = View.GONE
        }

        loadQueryAll()
        return view
    }
    override fun onResume() {
        super.onResume()
        // The list reloads only while the flag is set and the flag is cleared after, so a plain
        // return to this screen keeps the current list.
        if(resultAddUpdateDeleteTrain){
            loadQueryAll()
            resultAddUpdateDeleteTrain = false
        }
    }
    /**
     * Rebuilds arrayList from the stored TravelRequestTrain JSON and sets a new adapter. The list
     * is cleared before the null check, so a missing key leaves it empty with no adapter set. The
     * ListView is looked up through the fragment's current view and is skipped while that view is
     * absent.
     */
    private fun loadQueryAll() {
        val listView = view?.findViewById<ListView>(R.id.listViewTRTrain)
        val sharedPrefTRGroup = activity!!.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val dataTravelRequestTrain = sharedPrefTRGroup?.getString("TravelRequestTrain", null)
        arrayList.clear()
        if (dataTravelRequestTrain != null) {
            val jsonArray = JSONArray(dataTravelRequestTrain)
            for (i in 0..(jsonArray.length() - 1)) {
                val jsonObject = jsonArray.optJSONObject(i)
                // Entries whose IS_CHANGED is the text 3 are left out of the list; an absent or
                // JSON null IS_CHANGED keeps the entry.
                if (jsonObject.isNull("IS_CHANGED") == false && jsonObject.getString("IS_CHANGED").toString() == "3") {
                    continue
                }
                // A missing key or a JSON null becomes Kotlin null. Without this, getString would
                // throw on a missing key and return the text null for a JSON null.
                val uniq = if (jsonObject.isNull("uniq")) null else jsonObject.getString("uniq")
                val rpdno = if (jsonObject.isNull("rpdno")) null else jsonObject.getString("rpdno")
                val docno = if (jsonObject.isNull("docno")) null else jsonObject.getString("docno")
                val departure_date = if (jsonObject.isNull("departure_date")) null else jsonObject.getString("departure_date")
                val nik = if (jsonObject.isNull("nik")) null else jsonObject.getString("nik")
                val name = if (jsonObject.isNull("name")) null else jsonObject.getString("name")
                val phone_number = if (jsonObject.isNull("phone_number")) null else jsonObject.getString("phone_number")
                val coypayee = if (jsonObject.isNull("coypayee")) null else jsonObject.getString("coypayee")
                val coypayee_name = if (jsonObject.isNull("coypayee_name")) null else jsonObject.getString("coypayee_name")
                val remarks = if (jsonObject.isNull("remarks")) null else jsonObject.getString("remarks")
                val loc_from = if (jsonObject.isNull("loc_from")) null else jsonObject.getString("loc_from")
                val loc_to = if (jsonObject.isNull("loc_to")) null else jsonObject.getString("loc_to")
                val route_code = if (jsonObject.isNull("route_code")) null else jsonObject.getString("route_code")
                val route_name = if (jsonObject.isNull("route_name")) null else jsonObject.getString("route_name")
                val train_route = if (jsonObject.isNull("train_route")) null else jsonObject.getString("train_route")
                val train_route_name = if (jsonObject.isNull("train_route_name")) null else jsonObject.getString("train_route_name")
                val route_from = if (jsonObject.isNull("route_from")) null else jsonObject.getString("route_from")
                val route_from_name = if (jsonObject.isNull("route_from_name")) null else jsonObject.getString("route_from_name")
                val route_to = if (jsonObject.isNull("route_to")) null else jsonObject.getString("route_to")
                val route_to_name = if (jsonObject.isNull("route_to_name")) null else jsonObject.getString("route_to_name")
                val route_departure = if (jsonObject.isNull("route_departure")) null else jsonObject.getString("route_departure")
                val route_arrival = if (jsonObject.isNull("route_arrival")) null else jsonObject.getString("route_arrival")
                val route_price = if (jsonObject.isNull("route_price")) null else jsonObject.getString("route_price")
                val route_currency = if (jsonObject.isNull("route_currency")) null else jsonObject.getString("route_currency")
                val route_currency_date = if (jsonObject.isNull("route_currency_date")) null else jsonObject.getString("route_currency_date")
                val create_by = if (jsonObject.isNull("create_by")) null else jsonObject.getString("create_by")
                val create_date = if (jsonObject.isNull("create_date")) null else jsonObject.getString("create_date")
                val edit_by = if (jsonObject.isNull("edit_by")) null else jsonObject.getString("edit_by")
                val edit_date = if (jsonObject.isNull("edit_date")) null else jsonObject.getString("edit_date")
                val item_no = if (jsonObject.isNull("item_no")) null else jsonObject.getString("item_no")
                val file_name = if (jsonObject.isNull("file_name")) null else jsonObject.getString("file_name")
                val file_path = if (jsonObject.isNull("file_path")) null else jsonObject.getString("file_path")
                val file_type = if (jsonObject.isNull("file_type")) null else jsonObject.getString("file_type")
                val processed_by_admin = if (jsonObject.isNull("processed_by_admin")) null else jsonObject.getString("processed_by_admin")
                val agreed = if (jsonObject.isNull("agreed")) null else jsonObject.getString("agreed")
                val agreed_by = if (jsonObject.isNull("agreed_by")) null else jsonObject.getString("agreed_by")
                val agreed_date = if (jsonObject.isNull("agreed_date")) null else jsonObject.getString("agreed_date")
                val agreed_email_sent = if (jsonObject.isNull("agreed_email_sent")) null else jsonObject.getString("agreed_email_sent")
                val agreed_email_sent_status = if (jsonObject.isNull("agreed_email_sent_status")) null else jsonObject.getString("agreed_email_sent_status")
                val seq = if (jsonObject.isNull("seq")) null else jsonObject.getString("seq")
                val chargecode = if (jsonObject.isNull("chargecode")) null else jsonObject.getString("chargecode")

                // The 41 values are all String? and passed by position, so two swapped arguments
                // would still compile; the order must follow the TravelRequestTrain constructor.
                arrayList.add(TravelRequestTrain(uniq, rpdno,docno,departure_date,nik,name,phone_number,
                    coypayee,coypayee_name,remarks,loc_from,loc_to,route_code, route_name,
                    train_route,train_route_name,route_from,route_from_name,route_to,route_to_name,
                    route_departure,route_arrival,route_price,route_currency,route_currency_date,
                    create_by, create_date, edit_by, edit_date, item_no, file_name,
                    file_path, file_type, processed_by_admin, agreed, agreed_by,
                    agreed_date, agreed_email_sent, agreed_email_sent_status, seq, chargecode))
            }

            // A new adapter over the same arrayList is set on each load, so the ListView shows the
            // list just rebuilt.
            val adapter = TravelRequestTrainAdapter(this, activity!!, arrayList)
            listView?.adapter = adapter
        }
    }
    /**
     * Binds each TravelRequestTrain to a card row and sends row clicks back to the fragment.
     * Positions index the shared arrayList directly and also serve as item ids.
     */
    class TravelRequestTrainAdapter(private val travelRequestTrainFragment: TravelRequestTrainFragment, private var context: Context, private var arrayList: ArrayList<TravelRequestTrain>) : BaseAdapter(){
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val view: View
            val holder: ViewHolder
            // A recycled row brings its ViewHolder in its tag, so the view lookups run once per
            // inflated row.
            if (convertView == null) {
                view = travelRequestTrainFragment.layoutInflater.inflate(R.layout.list_travel_request_train, parent, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            val mData = arrayList[position]
            // Rows are numbered from 1, so position 0 shows 1.
            holder.tvNo.text = (position + 1).toString()
            // For route and time fields, a missing value is shown as an empty cell.
            holder.tvFrom.text = mData.route_from_name?.toString() ?: ""
            holder.tvTo.text = mData.route_to_name?.toString() ?: ""
            holder.tvTrainNumber.text = mData.train_route_name?.toString() ?: ""
            // Shows only the first ten characters of the departure date. A real null or the text
            // null is shown unchanged.
            holder.tvDepartureDate.text = if (mData.departure_date == null || mData.departure_date.toString() == "null") {mData.departure_date} else {mData.departure_date.toString().substring(0,10)}
            holder.tvDepartureTime.text = mData.route_departure?.toString() ?: ""
            holder.tvChargedCompany.text = mData.coypayee_name
            holder.tvChargedCode.text = mData.chargecode
            holder.tvRemarks.text = mData.remarks

            // In approval mode the card is disabled, and a disabled view does not deliver clicks,
            // so the listener below does nothing there.
            if (travelRequestTrainFragment.fromMode.toString() == "cvListApprovalTravelRequest") {
                holder.cvList.isEnabled = false
            }
            holder.cvList.setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    // Status A checks with the server first; any other status, including a missing
                    // one, opens the entry editable at once.
                    when (travelRequestTrainFragment.statusMode.toString()) {
                        "A" -> travelRequestTrainFragment.validationAllTicketToUpdatedWhenStatusHasApproved(mData.docno.toString(), mData.uniq.toString(), mData)
                        else -> travelRequestTrainFragment.lihatData(mData, false)
                    }
                }
            })

            return view
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return arrayList.count()
        }
    }

    /**
     * Holds one row's views after a single lookup each, so rebinding a recycled row skips
     * findViewById.
     */
    private class ViewHolder(view: View) {
        val tvNo = view.findViewById<TextView>(R.id.tvNoTRTraini)
        val tvFrom = view.findViewById<TextView>(R.id.tvFromTRTraini)
        val tvTo = view.findViewById<TextView>(R.id.tvToTRTraini)
        val tvTrainNumber = view.findViewById<TextView>(R.id.tvTrainNumberTRTraini)
        val tvDepartureDate = view.findViewById<TextView>(R.id.tvDepartureDateTRTraini)
        val tvDepartureTime = view.findViewById<TextView>(R.id.tvDepartureTimeTRTraini)
        val tvChargedCompany = view.findViewById<TextView>(R.id.tvChargedCompanyTRTraini)
        val tvChargedCode = view.findViewById<TextView>(R.id.tvChargedCodeTRTraini)
        val tvRemarks = view.findViewById<TextView>(R.id.tvRemarksTRTraini)
        val cvList = view.findViewById<CardView>(R.id.cardViewTRTraini)
    }

    /**
     * Informational dialog whose CLOSE button only dismisses it.
     */
    fun successMessage(message:String){
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Success")
        builder.setIcon(R.drawable.ic_warning)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE", object: DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, p1: Int) {
                p0!!.dismiss()
            }
        })
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
    /**
     * What CLOSE does depends on httpCode and httpMessage as last stored by the network error
     * handler, not on the message shown.
     */
    fun errorMessage(message:String){
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE", object: DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, p1: Int) {
                // Only 401 with Unauthorized logs out. It clears the Users preferences and starts
                // SplashscreenActivity as a new task that replaces the existing activities.
                if(httpMessage == "Unauthorized" && httpCode == "401"){
                    p0!!.dismiss()
                    val sharedPref = activity!!.getSharedPreferences("Users", Context.MODE_PRIVATE)
                    if(sharedPref != null){
                        sharedPref.edit().clear().apply()
                    }
                    val intent= Intent(context, SplashscreenActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }else{
                    p0!!.dismiss()
                }
            }
        })
        val dialog: AlertDialog = builder.create()
        // Touching outside the dialog does not close it, so that gesture cannot bypass the CLOSE
        // handler.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Checks an approved train entry with the server before opening it. SuccessMessage OK opens it
     * editable. An error body with ErrorMessage offers a read-only view, and an error with no body
     * shows a generic error. The fragment must be attached, since context and activity are forced
     * non-null.
     */
    private fun validationAllTicketToUpdatedWhenStatusHasApproved(doc_num: String, uniq: String, mData: TravelRequestTrain) {
        //Dialog Circle
        val progressDialog = ProgressDialog.progressDialog(this!!.context!!)
        // Each callback dismisses this dialog before anything else, so it closes on every outcome.
        progressDialog.show()

        val sharedPrefUser = activity!!.getSharedPreferences("Users", Context.MODE_PRIVATE)
        val token = sharedPrefUser?.getString("Token", null)

        // Same operation as for plane tickets, but with ticket_type TRAIN_TICKET and the entry's
        // seq added; a null seq is sent as the text null.
        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_ValidationAllTicketToUpdatedWhenStatusHasApproved)
            .addHeaders("Token",token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("doc_num", doc_num)
            .addQueryParameter("ticket_type", "TRAIN_TICKET")
            .addQueryParameter("uniq", uniq)
            .addQueryParameter("seq", mData.seq.toString())
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    progressDialog.dismiss()
                    // Any other SuccessMessage leaves the screen unchanged.
                    if(response.getString("SuccessMessage").toString() == "OK"){
                        lihatData(mData, false)
                    }
                }
                override fun onError(anError: ANError?) {
                    progressDialog.dismiss()

                    if (anError?.errorBody == null) {
                        // Clearing httpMessage keeps errorMessage's CLOSE from taking the logout
                        // branch because of a value left over from an earlier error.
                        httpMessage = null
                        errorMessage("Unable to reach the server. Please try again.")
                        return
                    }
                    // The error body must be a JSON object that holds ErrorMessage, because both
                    // the JSONObject constructor and getString throw otherwise.
                    val errorResponse = anError.errorBody.toString()
                    val jsonObject = JSONObject(errorResponse)
                    httpCode = anError?.errorCode.toString()
                    httpMessage = jsonObject.getString("ErrorMessage").toString()

                    // errorMessage reads the fields just set, so this dialog's CLOSE logs the user
                    // out.
                    if(httpMessage == "Unauthorized" && httpCode == "401"){
                        errorMessage("Your session has expired.")
                    }else{
                        if(jsonObject.getString("ErrorMessage") != null) {
                            // Other server messages offer two buttons: VIEW opens the entry
                            // read-only through lihatData, and CLOSE only dismisses.
                            val builder = AlertDialog.Builder(activity!!)
                            builder.setTitle("Information")
                            builder.setIcon(R.drawable.ic_warning)
                            builder.setMessage(httpMessage.toString())
                            builder.setNeutralButton("VIEW", object: DialogInterface.OnClickListener{
                                override fun onClick(p0: DialogInterface?, p1: Int) {
                                    p0!!.dismiss()
                                    lihatData(mData, true)
                                }
                            })
                            builder.setPositiveButton("CLOSE", object: DialogInterface.OnClickListener{
                                override fun onClick(p0: DialogInterface?, p1: Int) {
                                    p0!!.dismiss()
                                }
                            })
                            val alert: AlertDialog = builder.create()
                            alert.show()

                        }
                    }
                }
            })
    }


    /**
     * readOnly is passed as the "readOnly" extra. Every field goes across as a separate extra, so
     * these keys must match what TravelRequestTrainAddActivity reads.
     */
    fun lihatData(mData : TravelRequestTrain, readOnly: Boolean){
        // The mode values are sent as text, so a missing mode arrives as the text null, and
        // statusMode is sent along with them.
        val intent = Intent(context, TravelRequestTrainAddActivity::class.java)
        intent.putExtra("fromMode", fromMode.toString())
        intent.putExtra("statusMode", statusMode.toString())
        intent.putExtra("fromDetail", "cvList")
        intent.putExtra("readOnly", readOnly)

        intent.putExtra("uniq", mData.uniq)
        intent.putExtra("rpdno", mData.rpdno)
        intent.putExtra("docno", mData.docno)
        intent.putExtra("departure_date", mData.departure_date)
        intent.putExtra("nik", mData.nik)
        intent.putExtra("name", mData.name)
        intent.putExtra("phone_number", mData.phone_number)
        intent.putExtra("coypayee", mData.coypayee)
        intent.putExtra("coypayee_name", mData.coypayee_name)
        intent.putExtra("remarks", mData.remarks)
        intent.putExtra("loc_from", mData.loc_from)
        intent.putExtra("loc_to", mData.loc_to)
        intent.putExtra("route_code", mData.route_code)
        intent.putExtra("route_name", mData.route_name)
        intent.putExtra("train_route", mData.train_route)
        intent.putExtra("train_route_name", mData.train_route_name)
        intent.putExtra("route_from", mData.route_from)
        intent.putExtra("route_from_name", mData.route_from_name)
        intent.putExtra("route_to", mData.route_to)
        intent.putExtra("route_to_name", mData.route_to_name)
        intent.putExtra("route_departure", mData.route_departure)
        intent.putExtra("route_arrival", mData.route_arrival)
        intent.putExtra("route_price", mData.route_price)
        intent.putExtra("route_currency", mData.route_currency)
        intent.putExtra("route_currency_date", mData.route_currency_date)
        intent.putExtra("create_by", mData.create_by)
        intent.putExtra("create_date", mData.create_date)
        intent.putExtra("edit_by", mData.edit_by)
        intent.putExtra("edit_date", mData.edit_date)
        intent.putExtra("item_no", mData.item_no)
        intent.putExtra("file_name", mData.file_name)
        intent.putExtra("file_path", mData.file_path)
        intent.putExtra("file_type", mData.file_type)
        intent.putExtra("processed_by_admin", mData.processed_by_admin)
        intent.putExtra("agreed", mData.agreed)
        intent.putExtra("agreed_by", mData.agreed_by)
        intent.putExtra("agreed_date", mData.agreed_date)
        intent.putExtra("agreed_email_sent", mData.agreed_email_sent)
        intent.putExtra("agreed_email_sent_status", mData.agreed_email_sent_status)
        intent.putExtra("seq", mData.seq)
        intent.putExtra("chargecode", mData.chargecode)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity!!.startActivity(intent)
    }



}
