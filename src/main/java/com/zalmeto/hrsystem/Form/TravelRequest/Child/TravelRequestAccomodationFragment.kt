/*
 * Lists a travel request's accommodation entries, parsed from the "TravelRequestAccomodation" JSON
 * array in the "TRGroup" preferences with entries whose IS_CHANGED is "3" left out. Each entry can
 * be opened in TravelRequestAccomodationAddActivity, and the add button opens a new one there.
 * fromMode and statusMode are read from the "sessionFromModeTravelRequest" preferences in
 * onCreateView; they decide the add button's visibility, what a row tap does and the extras passed
 * on. With statusMode "A", a tap first asks the HR travel request endpoint, and only an "OK" reply
 * opens the entry editable. httpCode and httpMessage carry the last error from onError to the
 * CLOSE button of errorMessage.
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
import com.zalmeto.hrsystem.Model.TravelRequestAccomodation
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.ProgressDialog

import org.json.JSONArray
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TravelRequestAccomodationFragment : Fragment() {

    /**
     * The same list instance is cleared and refilled by every loadQueryAll, and each adapter built
     * here holds a reference to it.
     */
    private val arrayList = ArrayList<TravelRequestAccomodation>()
    /**
     * Taken from the "fromMode" preference; if it is absent it stays null, and toString() turns it
     * into the text "null" in the comparisons and extras below.
     */
    var fromMode: String? = null
    /**
     * Taken from the "status" preference; "R" hides the add button and "A" sends row taps through
     * server validation first.
     */
    var statusMode: String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate =  inflater.inflate(R.layout.fragment_travel_request_accomodation,container,false)

        // also runs the block even when the activity is missing, and then both modes stay null.
        activity?.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE).also {
            fromMode = it?.getString("fromMode", null)
            statusMode = it?.getString("status", null)
        }

        val btnAdd : Button = inflate.findViewById(R.id.btnAdd)
        // Adding requires at least one stored destination whose IS_CHANGED is not "3".
        btnAdd.setOnClickListener {
            //Please fill in the destination data first
            activity?.getSharedPreferences("TRGroup", Context.MODE_PRIVATE).also {
                // A missing destination array counts as the empty array "[]".
                val jsonArrayTravelRequestDestination = it?.getString("TravelRequestDestination",null) ?:"[]"
                val jArrayTRDest = JSONArray(jsonArrayTravelRequestDestination)
                // isNull(0) is true for an empty array and also when the first element is JSON
                // null, so both cases stop here.
                if(jArrayTRDest.isNull(0)){
                    errorMessage("Please fill in the destination data first.")
                }else {
                    // Counts destinations marked "3"; a missing or null IS_CHANGED reads as "" and
                    // is not counted.
                    var destLength = jArrayTRDest.length()
                    var increaseDest = 0
                    for (l in 0 until destLength) {
                        val destination: JSONObject = jArrayTRDest.optJSONObject(l)
                        val dISCHANGED: String = if (destination.isNull("IS_CHANGED")) "" else destination.getString("IS_CHANGED")

                        if(dISCHANGED.toString().equals("3")){
                            increaseDest++
                        }

                    }
                    var countData = jArrayTRDest.length()
                    // Adding is refused only when every destination is marked "3": for example, 3
                    // destinations with 2 marked give 2 against 3, and the add activity opens.
                    if(increaseDest == countData){
                        errorMessage("Please fill in the destination data first.")
                    }else{
                        val intent = Intent(activity!!, TravelRequestAccomodationAddActivity::class.java)
                        // A null mode is passed as the text "null"; fromDetail "btnAdd" marks this
                        // launch apart from the "cvList" launches in lihatData.
                        intent.putExtra("fromMode", fromMode.toString())
                        intent.putExtra("fromDetail", "btnAdd")
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                }
            }

        }

        // The listener is already attached, but the hidden button cannot be tapped.
        if(statusMode.toString() == "R") {
            btnAdd.visibility = View.GONE
        }
        // In approval mode no entries can be added either, whatever the status is.
        if(fromMode.toString() == "cvListApprovalTravelRequest") {
            btnAdd.visibility = View.GONE
        }
        // Parses the stored entries while the view is being created; onResume reloads later only
        // when the companion flag is set.
        loadQueryAll()
        return inflate

    }

    override fun onResume() {
        super.onResume()
        // The flag is in the companion object, so every instance of this fragment shares it;
        // clearing it right after the reload means each setting triggers exactly one reload.
        if(resultAddUpdateDeleteAccomodation) {
            loadQueryAll()
            resultAddUpdateDeleteAccomodation = false
        }
    }

    private fun loadQueryAll() {
        // Looked up through the fragment's view with ?., so when that view is null the entries are
        // still parsed but no adapter is attached.
        val lvAccomodation : ListView? = view?.findViewById(R.id.lvTravelRequestAccomodation)

        // Requires an attached activity; activity!! throws when there is none.
        activity!!.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)!!.also {
            val jsonArray = it.getString("TravelRequestAccomodation",null)
            // Cleared first so each call rebuilds the list instead of appending to it.
            arrayList.clear()
            // With no stored array the list stays empty and no new adapter is set.
            if(jsonArray != null) {
                val jArray = JSONArray(jsonArray)
                for (i in 0 until jArray.length()) {
                    val jObjectTravelRequestHeader: JSONObject = jArray.optJSONObject(i)
                    // A missing or null IS_CHANGED reads as "", so such entries are kept; only "3"
                    // is filtered out.
                    val dISCHANGED: String = if (jObjectTravelRequestHeader.isNull("IS_CHANGED")) "" else jObjectTravelRequestHeader.getString("IS_CHANGED")

                    if(!dISCHANGED.toString().equals("3")){
                        // Each field is null when its key is absent or JSON null, and otherwise
                        // getString returns the value as text, so numbers in the stored JSON
                        // arrive as strings.
                        val uniq: String? = if (jObjectTravelRequestHeader.isNull("uniq")) null else jObjectTravelRequestHeader.getString("uniq")
                        val rpdno: String? = if (jObjectTravelRequestHeader.isNull("rpdno")) null else jObjectTravelRequestHeader.getString("rpdno")
                        val docno: String? = if (jObjectTravelRequestHeader.isNull("docno")) null else jObjectTravelRequestHeader.getString("docno")
                        val nIK: String? = if (jObjectTravelRequestHeader.isNull("NIK")) null else jObjectTravelRequestHeader.getString("NIK")
                        val name: String? = if (jObjectTravelRequestHeader.isNull("Name")) null else jObjectTravelRequestHeader.getString("Name")
                        val phoneNumber: String? = if (jObjectTravelRequestHeader.isNull("Phone_Number")) null else jObjectTravelRequestHeader.getString("Phone_Number")
                        val coypayee: String? = if (jObjectTravelRequestHeader.isNull("coypayee")) null else jObjectTravelRequestHeader.getString("coypayee")
                        val coypayeeName: String? = if (jObjectTravelRequestHeader.isNull("coypayee_name")) null else jObjectTravelRequestHeader.getString("coypayee_name")
                        val daerah: String? = if (jObjectTravelRequestHeader.isNull("daerah")) null else jObjectTravelRequestHeader.getString("daerah")
                        val daerahName: String? = if (jObjectTravelRequestHeader.isNull("daerah_name")) null else jObjectTravelRequestHeader.getString("daerah_name")
                        val checkIn: String? = if (jObjectTravelRequestHeader.isNull("check_in")) null else jObjectTravelRequestHeader.getString("check_in")
                        val checkOut: String? = if (jObjectTravelRequestHeader.isNull("check_out")) null else jObjectTravelRequestHeader.getString("check_out")
                        val remarks: String? = if (jObjectTravelRequestHeader.isNull("remarks")) null else jObjectTravelRequestHeader.getString("remarks")
                        val breakfast: String? = if (jObjectTravelRequestHeader.isNull("breakfast")) null else jObjectTravelRequestHeader.getString("breakfast")
                        val smoking: String? = if (jObjectTravelRequestHeader.isNull("smoking")) null else jObjectTravelRequestHeader.getString("smoking")
                        val laundry: String? = if (jObjectTravelRequestHeader.isNull("laundry")) null else jObjectTravelRequestHeader.getString("laundry")
                        val fullboard: String? = if (jObjectTravelRequestHeader.isNull("fullboard")) null else jObjectTravelRequestHeader.getString("fullboard")
                        val hotelCode: String? = if (jObjectTravelRequestHeader.isNull("Hotel_Code")) null else jObjectTravelRequestHeader.getString("Hotel_Code")
                        val hotelName: String? = if (jObjectTravelRequestHeader.isNull("Hotel_Name")) null else jObjectTravelRequestHeader.getString("Hotel_Name")
                        val hotelNameText: String? = if (jObjectTravelRequestHeader.isNull("Hotel_Name_Text")) null else jObjectTravelRequestHeader.getString("Hotel_Name_Text")
                        val roomName: String? = if (jObjectTravelRequestHeader.isNull("Room_Name")) null else jObjectTravelRequestHeader.getString("Room_Name")
                        val roomNameText: String? = if (jObjectTravelRequestHeader.isNull("Room_Name_Text")) null else jObjectTravelRequestHeader.getString("Room_Name_Text")
                        val roomPrice: String? = if (jObjectTravelRequestHeader.isNull("Room_Price")) null else jObjectTravelRequestHeader.getString("Room_Price")
                        val roomPriceTotal: String? = if (jObjectTravelRequestHeader.isNull("Room_Price_Total")) null else jObjectTravelRequestHeader.getString("Room_Price_Total")
                        val roomCurrency: String? = if (jObjectTravelRequestHeader.isNull("Room_Currency")) null else jObjectTravelRequestHeader.getString("Room_Currency")
                        val roomCurrencyDate: String? = if (jObjectTravelRequestHeader.isNull("Room_Currency_Date")) null else jObjectTravelRequestHeader.getString("Room_Currency_Date")
                        val create_by: String? = if (jObjectTravelRequestHeader.isNull("create_by")) null else jObjectTravelRequestHeader.getString("create_by")
                        val create_date: String? = if (jObjectTravelRequestHeader.isNull("create_date")) null else jObjectTravelRequestHeader.getString("create_date")
                        val edit_by: String? = if (jObjectTravelRequestHeader.isNull("edit_by")) null else jObjectTravelRequestHeader.getString("edit_by")
                        val edit_date: String? = if (jObjectTravelRequestHeader.isNull("edit_date")) null else jObjectTravelRequestHeader.getString("edit_date")
                        val item_no: String? = if (jObjectTravelRequestHeader.isNull("item_no")) null else jObjectTravelRequestHeader.getString("item_no")
                        val fileName: String? = if (jObjectTravelRequestHeader.isNull("File_Name")) null else jObjectTravelRequestHeader.getString("File_Name")
                        val filePath: String? = if (jObjectTravelRequestHeader.isNull("File_Path")) null else jObjectTravelRequestHeader.getString("File_Path")
                        val fileType: String? = if (jObjectTravelRequestHeader.isNull("File_Type")) null else jObjectTravelRequestHeader.getString("File_Type")
                        val processedByAdmin: String? = if (jObjectTravelRequestHeader.isNull("Processed_By_Admin")) null else jObjectTravelRequestHeader.getString("Processed_By_Admin")
                        val agreed: String? = if (jObjectTravelRequestHeader.isNull("Agreed")) null else jObjectTravelRequestHeader.getString("Agreed")
                        val agreedBy: String? = if (jObjectTravelRequestHeader.isNull("Agreed_By")) null else jObjectTravelRequestHeader.getString("Agreed_By")
                        val agreedDate: String? = if (jObjectTravelRequestHeader.isNull("Agreed_Date")) null else jObjectTravelRequestHeader.getString("Agreed_Date")
                        val agreedEmailSent: String? = if (jObjectTravelRequestHeader.isNull("Agreed_Email_Sent")) null else jObjectTravelRequestHeader.getString("Agreed_Email_Sent")
                        val remarksByOfficer: String? = if (jObjectTravelRequestHeader.isNull("remarks_by_officer")) null else jObjectTravelRequestHeader.getString("remarks_by_officer")
                        val chargeCode: String? = if (jObjectTravelRequestHeader.isNull("chargecode")) null else jObjectTravelRequestHeader.getString("chargecode")

                        // The arguments are positional, so their order must match the
                        // TravelRequestAccomodation constructor exactly.
                        arrayList.add(
                            TravelRequestAccomodation(
                                uniq,
                                rpdno,
                                docno,
                                nIK,
                                name,
                                phoneNumber,
                                coypayee,
                                coypayeeName,
                                daerah,
                                daerahName,
                                checkIn,
                                checkOut,
                                remarks,
                                breakfast,
                                smoking,
                                laundry,
                                fullboard,
                                hotelCode,
                                hotelName,
                                hotelNameText,
                                roomName,
                                roomNameText,
                                roomPrice,
                                roomPriceTotal,
                                roomCurrency,
                                roomCurrencyDate,
                                create_by,
                                create_date,
                                edit_by,
                                edit_date,
                                item_no,
                                fileName,
                                filePath,
                                fileType,
                                processedByAdmin,
                                agreed,
                                agreedBy,
                                agreedDate,
                                agreedEmailSent,
                                remarksByOfficer,
                                chargeCode
                            )
                        )
                    }

                }

                // A fresh adapter is built on each load over the filtered arrayList, so a row
                // position counts only the shown entries, not the index in the stored JSON.
                val mAdapter = TravelRequestAccomodationAdapter(this@TravelRequestAccomodationFragment, activity!!, arrayList)
                lvAccomodation?.adapter = mAdapter

            }
        }

    }

    /**
     * Binds each TravelRequestAccomodation to a list_travel_request_accomodation row and sends
     * taps back to the owning fragment, whose modes decide what a tap does.
     */
    class TravelRequestAccomodationAdapter(private val fragment: TravelRequestAccomodationFragment, private val context: Context, private val arrayList: ArrayList<TravelRequestAccomodation>): BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var rowView = convertView
            val holder: ViewHolder
            // A row is inflated only when no recycled view is offered, and its ViewHolder is kept
            // in the tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                val inflater = fragment.layoutInflater
                rowView = inflater.inflate(R.layout.list_travel_request_accomodation, parent, false)
                holder = ViewHolder(rowView)
                rowView.tag = holder

            } else {
                holder = rowView!!.tag as ViewHolder
            }

            val mData = arrayList[position]

            // Row numbers start at one: position 0 shows "1".
            holder.tvNo.text = (position+1).toString()

            // A real value is cut to its first ten characters, so a longer timestamp string shows
            // only its leading ten; null, or the text "null", is set unchanged.
            holder.tvCheckIn.text = if(mData.check_in != null && mData.check_in.toString() != "null"){
                mData.check_in.toString().substring(0,10)
            }else{
                mData.check_in
            }
            holder.tvCheckOut.text = if(mData.check_out != null && mData.check_out.toString() != "null"){
                mData.check_out.toString().substring(0,10)
            }else{
                mData.check_out
            }
            holder.tvLocation.text = mData.daerah_name
            holder.tvHotel.text = mData.Hotel_Name_Text
            holder.tvHotelroom.text = mData.Room_Name_Text
            holder.tvChargedCompany.text = mData.coypayee_name
            holder.tvChargedCode.text = mData.chargecode
            holder.tvRemarks.text = mData.remarks

            // A disabled card does not deliver clicks, so in approval mode the listener below
            // never runs.
            if(fragment.fromMode.toString() == "cvListApprovalTravelRequest") {

                holder.cvList.isEnabled = false
            }

            // The listener is replaced on every bind, so a recycled card always acts on the entry
            // now shown in it.
            holder.cvList.setOnClickListener {
                // Status "A" sends the tap to the server check first; any other status opens the
                // entry editable at once.
                if (fragment.statusMode.toString() == "A") {
                    fragment.validationAllTicketToUpdatedWhenStatusHasApproved(mData.docno.toString(), mData.uniq.toString(), mData)
                } else {
                    fragment.lihatData(mData, false)
                }
            }

            return rowView
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        /**
         * Ids are plain positions, so they shift when a reload changes the filtered entries.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return arrayList.size
        }
    }

    /**
     * Looks the row's views up once per inflated row; the view must be non-null and contain every
     * id, or construction throws.
     */
    private class ViewHolder internal constructor(view: View?) {
        val tvNo: TextView = view!!.findViewById(R.id.tvNo)
        val tvCheckIn: TextView = view!!.findViewById(R.id.tvCheckIn)
        val tvCheckOut: TextView = view!!.findViewById(R.id.tvCheckOut)
        val tvLocation: TextView = view!!.findViewById(R.id.tvLocation)
        val tvHotel: TextView = view!!.findViewById(R.id.tvHotel)
        val tvHotelroom: TextView = view!!.findViewById(R.id.tvHotelroom)
        val tvChargedCompany: TextView = view!!.findViewById(R.id.tvChargedCompany)
        val tvChargedCode: TextView = view!!.findViewById(R.id.tvChargedCode)
        val tvRemarks: TextView = view!!.findViewById(R.id.tvRemarks)
        val cvList: CardView = view!!.findViewById(R.id.cvList)

    }

    /**
     * httpCode and httpMessage are set in the onError handler of
     * validationAllTicketToUpdatedWhenStatusHasApproved and read when errorMessage's CLOSE is
     * tapped.
     */
    var httpCode:String?=null
    var httpMessage:String?=null

    /**
     * Shows a single-button Success dialog and does not read the stored error state.
     */
    fun successMessage(message : String){
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Success")
        builder.setIcon(R.drawable.ic_warning)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { di, i ->
            di.dismiss()
        }

        // Create the AlertDialog
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }
    /**
     * Shows an Error dialog whose CLOSE decides at tap time, from httpMessage and httpCode,
     * whether to only dismiss or to log out.
     */
    fun errorMessage(message : String){
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { di, i ->
            if (httpMessage.equals("Unauthorized") && httpCode.equals("401")) {
                di.dismiss()
                val sharedPreferences = activity!!.getSharedPreferences("Users", Context.MODE_PRIVATE)
                sharedPreferences.edit().clear().apply()
                val intent = Intent(context, SplashscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }else {
                di.dismiss()
            }
        }

        // Create the AlertDialog
        val alertDialog: AlertDialog = builder.create()
        // Touching outside does not close this dialog.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }


    /**
     * Asks the HR travel request endpoint, through the Type header naming this check, about the
     * tapped entry, sending doc_num, ticket type "ACCOMODATION", uniq and item_no. A progress
     * dialog covers the call and is dismissed first in both callbacks.
     */
    private fun validationAllTicketToUpdatedWhenStatusHasApproved(doc_num : String, uniq : String, mData: TravelRequestAccomodation) {
        val loading = ProgressDialog.progressDialog(context!!)
        loading.show()

        val sharedPreferences = activity!!.getSharedPreferences("Users", Context.MODE_PRIVATE)
        // The Token header comes from the "Users" preferences, the same store that the 401 logout
        // clears.
        val token = sharedPreferences.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_TRAVEL_REQUEST)
            .addHeaders("Type",ApiEndPoint.HR_TRAVEL_REQUEST_ValidationAllTicketToUpdatedWhenStatusHasApproved)
            .addHeaders("Token",token)
            .addHeaders("Device",ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("doc_num", doc_num)
            .addQueryParameter("ticket_type", "ACCOMODATION")
            .addQueryParameter("uniq", uniq)
            .addQueryParameter("item_no", mData.item_no.toString())
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    loading.dismiss()

                    val message = response.getString("SuccessMessage")
                    // Any other SuccessMessage only closes the progress dialog and opens nothing.
                    if(message == "OK") {
                        lihatData(mData, false)
                    }
                }

                override fun onError(anError: ANError?) {
                    loading.dismiss()
                    // With no error body, the code is recorded and errorDetail is shown; return
                    // inside run leaves onError, so no JSON parsing follows.
                    val errorBody: String = anError?.errorBody ?: run {
                        httpCode = anError?.errorCode.toString()
                        errorMessage(anError?.errorDetail.toString())
                        return
                    }
                    // The body is parsed as JSON and must carry ErrorMessage; for example, code
                    // 401 with "Unauthorized" shows the session-expired error, whose CLOSE then
                    // logs out.
                    val jObj = JSONObject(errorBody)
                    httpCode = anError?.errorCode.toString()
                    httpMessage = jObj.getString("ErrorMessage")
                    if (httpMessage.equals("Unauthorized") && httpCode.equals("401")) {
                        errorMessage( "Your session has expired.")
                    }else if(jObj.getString("ErrorMessage") != null) {
                        val builder = AlertDialog.Builder(activity!!)
                        builder.setTitle("Information")
                        builder.setIcon(R.drawable.ic_warning)
                        builder.setMessage(httpMessage.toString())
                        builder.setNeutralButton("VIEW") { di, i ->
                            di.dismiss()
                            lihatData(mData, true)
                        }
                        builder.setPositiveButton("CLOSE") { di, i ->
                            di.dismiss()
                        }

                        // Create the AlertDialog
                        val alertDialog: AlertDialog = builder.create()
                        alertDialog.show()

                    }


                }
            })
    }

    /**
     * Opens TravelRequestAccomodationAddActivity for an existing entry: both modes go as text,
     * fromDetail is "cvList", and every field of mData is copied into an extra named after its
     * JSON key.
     */
    internal fun lihatData(mData: TravelRequestAccomodation, readOnly : Boolean) {
        val intent = Intent(context, TravelRequestAccomodationAddActivity::class.java)
        intent.putExtra("fromMode", fromMode.toString())
        intent.putExtra("statusMode", statusMode.toString())
        intent.putExtra("fromDetail", "cvList")
        // readOnly is true only on the VIEW path after a refused validation.
        intent.putExtra("readOnly", readOnly)
        intent.putExtra("uniq", mData.uniq)
        intent.putExtra("rpdno", mData.rpdno)
        intent.putExtra("docno", mData.docno)
        intent.putExtra("NIK", mData.NIK)
        intent.putExtra("Name", mData.Name)
        intent.putExtra("Phone_Number", mData.Phone_Number)
        intent.putExtra("coypayee", mData.coypayee)
        intent.putExtra("coypayee_name", mData.coypayee_name)
        intent.putExtra("daerah", mData.daerah)
        intent.putExtra("daerah_name", mData.daerah_name)
        intent.putExtra("check_in", mData.check_in)
        intent.putExtra("check_out", mData.check_out)
        intent.putExtra("remarks", mData.remarks)
        intent.putExtra("breakfast", mData.breakfast)
        intent.putExtra("smoking", mData.smoking)
        intent.putExtra("laundry", mData.laundry)
        intent.putExtra("fullboard", mData.fullboard)
        intent.putExtra("Hotel_Code", mData.Hotel_Code)
        intent.putExtra("Hotel_Name", mData.Hotel_Name)
        intent.putExtra("Hotel_Name_Text", mData.Hotel_Name_Text)
        intent.putExtra("Room_Name", mData.Room_Name)
        intent.putExtra("Room_Name_Text", mData.Room_Name_Text)
        intent.putExtra("Room_Price", mData.Room_Price)
        intent.putExtra("Room_Price_Total", mData.Room_Price_Total)
        intent.putExtra("Room_Currency", mData.Room_Currency)
        intent.putExtra("Room_Currency_Date", mData.Room_Currency_Date)
        intent.putExtra("create_by", mData.create_by)
        intent.putExtra("create_date", mData.create_date)
        intent.putExtra("edit_by", mData.edit_by)
        intent.putExtra("edit_date", mData.edit_date)
        intent.putExtra("item_no", mData.item_no)
        intent.putExtra("File_Name", mData.File_Name)
        intent.putExtra("File_Path", mData.File_Path)
        intent.putExtra("File_Type", mData.File_Type)
        intent.putExtra("Processed_By_Admin", mData.Processed_By_Admin)
        intent.putExtra("Agreed", mData.Agreed)
        intent.putExtra("Agreed_By", mData.Agreed_By)
        intent.putExtra("Agreed_Date", mData.Agreed_Date)
        intent.putExtra("Agreed_Email_Sent", mData.Agreed_Email_Sent)
        intent.putExtra("remarks_by_officer", mData.remarks_by_officer)
        intent.putExtra("chargecode", mData.chargecode)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity!!.startActivity(intent)
    }

    /**
     * The flag is read and cleared by onResume; setting it to true makes the next resume of this
     * fragment reload from preferences.
     */
    companion object{
        var resultAddUpdateDeleteAccomodation = false

    }

}
