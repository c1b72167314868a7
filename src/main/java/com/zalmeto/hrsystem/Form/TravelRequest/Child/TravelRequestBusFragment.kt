/*
 * Lists a travel request's bus tickets, parsed from the "TravelRequestBus" JSON array in the
 * "TRGroup" preferences with entries whose IS_CHANGED is "3" skipped, and opens
 * TravelRequestBusAddActivity to add a ticket or to show a tapped one. fromMode and statusMode
 * come from the "sessionFromModeTravelRequest" preferences and control the add button, row taps
 * and the extras passed on. With statusMode "A", a tap first asks the HR travel request endpoint
 * about the ticket, identified by seq, and only an "OK" reply opens it editable. The companion
 * flag resultAddUpdateDeleteBus triggers one reload in onResume, and httpCode and httpMessage pass
 * the last error from onError to errorMessage's CLOSE button.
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
import com.zalmeto.hrsystem.Model.TravelRequestBus
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TravelRequestBusFragment : Fragment() {
    /**
     * Taken from the "fromMode" preference; a null value becomes the text "null" wherever
     * toString() is used below.
     */
    var fromMode: String? =null
    /**
     * Taken from the "status" preference; "R" hides the add button and "A" sends row taps through
     * server validation.
     */
    var statusMode: String? =null

    /**
     * Only cleared and refilled, never reassigned, so each adapter built in loadQueryAll shares
     * this one list.
     */
    private var arrayList = ArrayList<TravelRequestBus>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_travel_request_bus, container, false)

        //Session Mode Lama Get Data
        val sessionFromModeTravelRequest = activity?.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
        // Both modes stay null when the activity or the preference is missing.
        fromMode = sessionFromModeTravelRequest?.getString("fromMode", null)
        statusMode = sessionFromModeTravelRequest?.getString("status", null)

        val btnAdd: Button =  v.findViewById(R.id.btnAdd)
        btnAdd.setOnClickListener {
            val sharedPrefTR = activity?.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
            // A missing destination array counts as the empty array "[]".
            val TravelRequestDestination = sharedPrefTR?.getString("TravelRequestDestination", null) ?: "[]"
            // isNull(0) is true for an empty array and also for a JSON null first element, so both
            // count as having no destination.
            val jsonDestination = JSONArray(TravelRequestDestination)

            //Jika Array dari SharedPref Destinatiom kosong
            if (jsonDestination.isNull(0)) {
                errorMessage("Please fill in the destination data first.")
            } else {
                // Destinations with a missing or null IS_CHANGED are not counted.
                var countISCHANGED = 0
                //Looping Jika IS_CHANGED = 3
                for (i in 0 until jsonDestination.length()) {
                    val obj = jsonDestination.optJSONObject(i)
                    if (obj.isNull("IS_CHANGED") == false) {
                        if (obj.getString("IS_CHANGED") == "3") {
                            countISCHANGED += 1
                        }
                    }
                }

                //Validasi Jika Semua Data Destination IS_CHANGED = 3
                if (countISCHANGED == jsonDestination.length()) {
                    errorMessage("Please fill in the destination data first.")
                } else {
                    // Reached when at least one destination is not "3": for example, 2 of 3 marked
                    // give 2 against 3; a null fromMode is passed as the text "null".
                    val i = Intent(activity!!, TravelRequestBusAddActivity::class.java).apply {
                        putExtra("fromMode", fromMode.toString())
                        putExtra("fromDetail", "btnAdd")
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivity(i)
                }
            }

        }

        //Jika statusMode = R maka button add hilangkan
        if (statusMode.toString() == "R") {
            btnAdd.visibility = View.GONE
        }

        //Jika From Mode From Approval Button Add Clear
        if (fromMode.toString()  == "cvListApprovalTravelRequest") {
            btnAdd.visibility = View.GONE
        }

        // Parses the stored tickets while the view is being created; later reloads depend on the
        // companion flag.
        loadQueryAll()
        return v
    }

    override fun onResume() {
        super.onResume()
        // The flag is shared by every instance of this fragment; it is cleared right after the
        // reload, so each setting causes one reload.
        if (resultAddUpdateDeleteBus) {
            loadQueryAll()
            resultAddUpdateDeleteBus = false
        }
    }

    private fun loadQueryAll() {
        // Found through the fragment's view with ?., so when that view is null the tickets are
        // still parsed but no adapter is set.
        val lvScan = view?.findViewById<ListView>(R.id.lvScan)
        // Requires an attached activity; activity!! throws when there is none.
        val sharedPref = activity!!.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val TravelRequestBus = sharedPref?.getString("TravelRequestBus", null)
        // Cleared first so each call rebuilds the list instead of appending to it.
        arrayList.clear()

        // With no stored array nothing is parsed and no new adapter is set.
        if (TravelRequestBus != null) {
            val jsonMain = JSONArray(TravelRequestBus)
            for (i in 0 until jsonMain.length()) {
                val obj = jsonMain.optJSONObject(i)

                //Data dengan IS_CHANGED = 3 tidak ditampilkan
                if (obj.isNull("IS_CHANGED") || obj.getString("IS_CHANGED") != "3") {
                    // Each field is null when its key is absent or JSON null, and otherwise is its
                    // value as text; unlike the accommodation list, every key here is lower-case,
                    // such as "nik".
                    val uniq = if (!obj.isNull("uniq")) obj.getString("uniq") else null
                    val rpdno = if (!obj.isNull("rpdno")) obj.getString("rpdno") else null
                    val docno = if (!obj.isNull("docno")) obj.getString("docno") else null
                    val departure_date = if (!obj.isNull("departure_date")) obj.getString("departure_date") else null
                    val nik = if (!obj.isNull("nik")) obj.getString("nik") else null
                    val name = if (!obj.isNull("name")) obj.getString("name") else null
                    val phone_number = if (!obj.isNull("phone_number")) obj.getString("phone_number") else null
                    val coypayee = if (!obj.isNull("coypayee")) obj.getString("coypayee") else null
                    val coypayee_name = if (!obj.isNull("coypayee_name")) obj.getString("coypayee_name") else null
                    val remarks = if (!obj.isNull("remarks")) obj.getString("remarks") else null

                    val loc_from = if (!obj.isNull("loc_from")) obj.getString("loc_from") else null
                    val loc_to = if (!obj.isNull("loc_to")) obj.getString("loc_to") else null
                    val route_code = if (!obj.isNull("route_code")) obj.getString("route_code") else null
                    val route_name = if (!obj.isNull("route_name")) obj.getString("route_name") else null
                    val bus_route = if (!obj.isNull("bus_route")) obj.getString("bus_route") else null
                    val bus_route_name = if (!obj.isNull("bus_route_name")) obj.getString("bus_route_name") else null
                    val route_from = if (!obj.isNull("route_from")) obj.getString("route_from") else null
                    val route_from_name = if (!obj.isNull("route_from_name")) obj.getString("route_from_name") else null
                    val route_to = if (!obj.isNull("route_to")) obj.getString("route_to") else null
                    val route_to_name = if (!obj.isNull("route_to_name")) obj.getString("route_to_name") else null
                    val route_departure = if (!obj.isNull("route_departure")) obj.getString("route_departure") else null
                    val route_arrival = if (!obj.isNull("route_arrival")) obj.getString("route_arrival") else null
                    val route_price = if (!obj.isNull("route_price")) obj.getString("route_price") else null
                    val route_currency = if (!obj.isNull("route_currency")) obj.getString("route_currency") else null
                    val route_currency_date = if (!obj.isNull("route_currency_date")) obj.getString("route_currency_date") else null

                    val create_by = if (!obj.isNull("create_by")) obj.getString("create_by") else null
                    val create_date = if (!obj.isNull("create_date")) obj.getString("create_date") else null
                    val edit_by = if (!obj.isNull("edit_by")) obj.getString("edit_by") else null
                    val edit_date = if (!obj.isNull("edit_date")) obj.getString("edit_date") else null
                    val item_no = if (!obj.isNull("item_no")) obj.getString("item_no") else null
                    val file_name = if (!obj.isNull("file_name")) obj.getString("file_name") else null
                    val file_path = if (!obj.isNull("file_path")) obj.getString("file_path") else null
                    val file_type = if (!obj.isNull("file_type")) obj.getString("file_type") else null
                    val processed_by_admin = if (!obj.isNull("processed_by_admin")) obj.getString("processed_by_admin") else null
                    val agreed = if (!obj.isNull("agreed")) obj.getString("agreed") else null
                    val agreed_by = if (!obj.isNull("agreed_by")) obj.getString("agreed_by") else null
                    val agreed_date = if (!obj.isNull("agreed_date")) obj.getString("agreed_date") else null
                    val agreed_email_sent = if (!obj.isNull("agreed_email_sent")) obj.getString("agreed_email_sent") else null
                    val agreed_email_sent_status = if (!obj.isNull("agreed_email_sent_status")) obj.getString("agreed_email_sent_status") else null
                    val seq = if (!obj.isNull("seq")) obj.getString("seq") else null
                    val chargecode = if (!obj.isNull("chargecode")) obj.getString("chargecode") else null

                    // The arguments are positional and must follow the TravelRequestBus
                    // constructor order; seq is the value the server check sends.
                    arrayList.add(
                        TravelRequestBus(
                            uniq, rpdno, docno, departure_date, nik, name, phone_number, coypayee, coypayee_name, remarks, loc_from, loc_to, route_code, route_name,
                            bus_route, bus_route_name, route_from, route_from_name, route_to, route_to_name, route_departure, route_arrival, route_price, route_currency, route_currency_date,
                            create_by, create_date, edit_by, edit_date, item_no, file_name, file_path, file_type,
                            processed_by_admin, agreed, agreed_by, agreed_date, agreed_email_sent, agreed_email_sent_status, seq, chargecode
                        )
                    )
                }

            }
            // A new adapter over the filtered list means a row position counts only the shown
            // tickets, not the index in the stored JSON.
            val Adapter = TravelRequestBusAdapter(this@TravelRequestBusFragment, activity!!, arrayList)
            lvScan?.adapter = Adapter
        }

    }

    /**
     * Shows a single-button Success dialog; it does not read httpCode or httpMessage.
     */
    fun successMessage(message: String)  {
        val dialog = AlertDialog.Builder(activity!!)
        dialog.setTitle("Success")
        dialog.setIcon(R.drawable.ic_warning)
        dialog.setMessage(message)
        dialog.setPositiveButton("CLOSE") { dialog, which ->
            dialog.dismiss()
        }
        val alert11 = dialog.create()
        alert11.show()
    }

    /**
     * Written by the onError handler of validationAllTicketToUpdatedWhenStatusHasApproved and read
     * when errorMessage's CLOSE is tapped.
     */
    var httpCode: String?=null
    var httpMessage: String?=null
    /**
     * The CLOSE action reads httpMessage and httpCode when tapped, not when the dialog is built.
     */
    fun errorMessage(message: String)  {
        val dialog = AlertDialog.Builder(activity!!)
        dialog.setTitle("Error")
        dialog.setIcon(R.drawable.ic_error)
        dialog.setMessage(message)
        dialog.setPositiveButton("CLOSE") { dialog, which ->
            if (httpMessage == "Unauthorized" && httpCode == "401") {
                dialog.dismiss()
                val sharedPrefLogout = activity!!.getSharedPreferences("Users", Context.MODE_PRIVATE)
                sharedPrefLogout?.edit()?.clear()?.apply()
                val i = Intent(context, SplashscreenActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(i)
            } else {
                dialog.dismiss()
            }
        }
        val alertDialog = dialog.create()
        // Touching outside does not close this dialog.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Asks the HR travel request endpoint about the tapped ticket, sending doc_num, ticket type
     * "BUS_TICKET", uniq and seq, where the accommodation check sends item_no. A progress dialog
     * covers the call and is dismissed first in both callbacks.
     */
    private fun validationAllTicketToUpdatedWhenStatusHasApproved(doc_num: String, uniq: String, mData: TravelRequestBus) {
        val progressDialog = ProgressDialog.progressDialog(context!!)
        progressDialog.show()

        val sharedPrefLogin = activity!!.getSharedPreferences("Users", Context.MODE_PRIVATE)
        // Uses the Token from the "Users" preferences, the store that the 401 logout clears.
        val Token = sharedPrefLogin?.getString("Token",null)
        AndroidNetworking
            .get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addHeaders("Type", ApiEndPoint.HR_TRAVEL_REQUEST_ValidationAllTicketToUpdatedWhenStatusHasApproved)
            .addHeaders("Token", Token)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("doc_num",doc_num)
            .addQueryParameter("ticket_type","BUS_TICKET")
            .addQueryParameter("uniq",uniq)
            .addQueryParameter("seq",mData.seq.toString())
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(responseService: JSONObject) {
                    progressDialog.dismiss()
                    val SuccessMessage = responseService.getString("SuccessMessage")
                    // Any other SuccessMessage only closes the progress dialog.
                    if (SuccessMessage == "OK") {
                        lihatData(mData, false)
                    }
                }
                override fun onError(error: ANError?) {
                    progressDialog.dismiss()
                    // A null body becomes the text "null", which JSONObject rejects, so it reaches
                    // the catch like any non-JSON body: the code is recorded, httpMessage is
                    // cleared and errorDetail is shown.
                    val errorBodyJsonString = error?.errorBody.toString()
                    val json = try {
                        JSONObject(errorBodyJsonString)
                    } catch (e: JSONException) {
                        httpCode = error?.errorCode.toString()
                        // Clearing httpMessage keeps an earlier "Unauthorized" from turning this
                        // error's CLOSE into a logout.
                        httpMessage = null
                        errorMessage(error?.errorDetail.toString())
                        return
                    }
                    httpCode = error?.errorCode.toString()
                    httpMessage = json.getString("ErrorMessage")
                    // For example, code 401 with ErrorMessage "Unauthorized" shows the
                    // session-expired error, whose CLOSE logs out.
                    if (httpMessage == "Unauthorized" && httpCode == "401") {
                        errorMessage("Your session has expired.")
                    } else if (json.getString("ErrorMessage") != null) {
                        val builder = AlertDialog.Builder(activity!!)
                        builder.setTitle("Information")
                        builder.setIcon(R.drawable.ic_warning)
                        builder.setMessage(httpMessage.toString())
                        builder.setNeutralButton("VIEW") { dialog, which ->
                            dialog.dismiss()
                            lihatData(mData, true)
                        }
                        builder.setPositiveButton("CLOSE") { dialog, which ->
                            dialog.dismiss()
                        }
                        val alertDialog: AlertDialog = builder.create()
                        alertDialog.show()
                    }
                }
            })
    }

    /**
     * Opens TravelRequestBusAddActivity for an existing ticket: both modes go as text, fromDetail
     * is "cvList", and every field of mData is copied into an extra named after its JSON key.
     */
    fun lihatData(mData: TravelRequestBus, readOnly: Boolean) {
        val i = Intent(context, TravelRequestBusAddActivity::class.java).apply {
            putExtra("fromMode", fromMode.toString())
            putExtra("statusMode", statusMode.toString())
            putExtra("fromDetail", "cvList")

            putExtra("readOnly", readOnly)
            putExtra("uniq", mData.uniq)
            putExtra("rpdno", mData.rpdno)
            putExtra("docno", mData.docno)
            putExtra("departure_date", mData.departure_date)
            putExtra("nik", mData.nik)
            putExtra("name", mData.name)
            putExtra("phone_number", mData.phone_number)
            putExtra("coypayee", mData.coypayee)
            putExtra("coypayee_name", mData.coypayee_name)
            putExtra("remarks", mData.remarks)

            putExtra("loc_from", mData.loc_from)
            putExtra("loc_to", mData.loc_to)
            putExtra("route_code", mData.route_code)
            putExtra("route_name", mData.route_name)
            putExtra("bus_route", mData.bus_route)
            putExtra("bus_route_name", mData.bus_route_name)
            putExtra("route_from", mData.route_from)
            putExtra("route_from_name", mData.route_from_name)
            putExtra("route_to", mData.route_to)
            putExtra("route_to_name", mData.route_to_name)

            putExtra("route_departure", mData.route_departure)
            putExtra("route_arrival", mData.route_arrival)
            putExtra("route_price", mData.route_price)
            putExtra("route_currency", mData.route_currency)
            putExtra("route_currency_date", mData.route_currency_date)

            putExtra("create_by", mData.create_by)
            putExtra("create_date", mData.create_date)
            putExtra("edit_by", mData.edit_by)
            putExtra("edit_date", mData.edit_date)
            putExtra("item_no", mData.item_no)

            putExtra("file_name", mData.file_name)
            putExtra("file_path", mData.file_path)
            putExtra("file_type", mData.file_type)
            putExtra("processed_by_admin", mData.processed_by_admin)
            putExtra("agreed", mData.agreed)
            putExtra("agreed_by", mData.agreed_by)
            putExtra("agreed_date", mData.agreed_date)
            putExtra("agreed_email_sent", mData.agreed_email_sent)
            putExtra("agreed_email_sent_status", mData.agreed_email_sent_status)
            putExtra("seq", mData.seq)
            putExtra("chargecode", mData.chargecode)

            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity!!.startActivity(i)
    }

    /**
     * Binds each TravelRequestBus to a list_travel_request_bus row and sends taps back to the
     * owning fragment, whose modes decide what a tap does.
     */
    class TravelRequestBusAdapter(private val fragment: TravelRequestBusFragment, private val context: Context, private val arrayList: ArrayList<TravelRequestBus> ) : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var mView = convertView
            val holder: ViewHolder
            // A row is inflated only when no recycled view is offered, and its ViewHolder is
            // stored in the tag for reuse.
            if (mView == null) {
                val inflater = fragment.layoutInflater
                mView = inflater.inflate(R.layout.list_travel_request_bus, parent, false)
                holder = ViewHolder(mView)
                mView!!.tag = holder
            } else {
                holder = mView.tag as ViewHolder
            }
            val mData = arrayList[position]

            // Row numbers start at one: position 0 shows "1".
            holder.tvNo.text = (position+1).toString()
            // A missing name shows as empty text instead of null.
            holder.tvFrom.text = mData.route_from_name?.toString() ?: ""
            holder.tvTo.text = mData.route_to_name?.toString() ?: ""
            holder.tvBusNumber.text = mData.bus_route_name?.toString() ?: ""
            val departure_date = mData.departure_date
            // A real date is cut to its first ten characters; null, or the text "null", is set
            // unchanged.
            if (departure_date != null ) {
                if (departure_date.toString() != "null") {
                    holder.tvDepartureDate.text = departure_date.toString().substring(0, 10)
                } else {
                    holder.tvDepartureDate.text = departure_date
                }
            } else {
                holder.tvDepartureDate.text = departure_date
            }

            holder.tvDepartureTime.text = mData.route_departure?.toString() ?: ""
            holder.tvChargedCompany.text = mData.coypayee_name
            holder.tvChargedCode.text = mData.chargecode
            holder.tvRemarks.text = mData.remarks

            // A disabled card does not deliver clicks, so in approval mode the listener below
            // never runs.
            if (fragment.fromMode.toString()  == "cvListApprovalTravelRequest") {
                holder.cvList.isEnabled = false
            }
            // The listener is replaced on every bind, so a recycled card acts on the ticket now
            // shown in it.
            holder.cvList.setOnClickListener{
                //Jika status A maka semua data ticket divalidasi dulu ke server
                if (fragment.statusMode.toString() == "A") {
                    fragment.validationAllTicketToUpdatedWhenStatusHasApproved( mData.docno.toString(), mData.uniq.toString(), mData)
                } else {
                    fragment.lihatData(mData, false)
                }
            }
            return mView
        }

        override fun getItem(i: Int): Any {
            return arrayList[i]
        }

        /**
         * Ids are plain positions and shift when a reload changes the filtered tickets.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getCount(): Int {
            return arrayList.size
        }
    }

    /**
     * The flag is read and cleared by onResume; setting it to true makes the next resume reload
     * the tickets from preferences.
     */
    companion object {
        var resultAddUpdateDeleteBus  = false
    }

    /**
     * Looks the row's views up once per inflated row; the view must contain every id, or the casts
     * throw.
     */
    private class ViewHolder(view: View?) {
        val tvNo : TextView = view?.findViewById<View>(R.id.tvNo) as TextView
        val tvFrom : TextView = view!!.findViewById<View>(R.id.tvFrom) as TextView

        val tvTo : TextView = view!!.findViewById<View>(R.id.tvTo) as TextView
        val tvBusNumber : TextView = view!!.findViewById<View>(R.id.tvBusNumber) as TextView
        val tvDepartureDate : TextView = view!!.findViewById<View>(R.id.tvDepartureDate) as TextView
        val tvDepartureTime : TextView = view!!.findViewById<View>(R.id.tvDepartureTime) as TextView

        val tvChargedCompany : TextView = view!!.findViewById<View>(R.id.tvChargedCompany) as TextView
        val tvChargedCode : TextView = view!!.findViewById<View>(R.id.tvChargedCode) as TextView
        val tvRemarks : TextView = view!!.findViewById<View>(R.id.tvRemarks) as TextView
        val cvList : CardView = view!!.findViewById<View>(R.id.cvList) as CardView
    }

}
