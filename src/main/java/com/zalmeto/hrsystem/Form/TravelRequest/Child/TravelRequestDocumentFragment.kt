/*
 * Shows and edits the header of a travel request and keeps it in sync with the JSON record
 * "TravelRequestMain" in the "TRGroup" shared preferences. onCreateView reads the mode string
 * stored under "fromMode", binds the views and calls mode(). mode() either fills the form from an
 * existing record, for editing or for approval, or primes a new request from the stored employee
 * detail. onResume reacts to flags: a picked reason goes through checkReason, and changed
 * destination or expense lists go through checkTotal, which recomputes the amounts. Both paths end
 * in saveDocument, which writes the reason, amounts and description back into TravelRequestMain.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRReasonDataActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function

import org.json.JSONArray
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Its state lives partly in views and partly in SharedPreferences. Every method that reads or
 * writes the record uses activity!!, so it throws if run while the fragment is detached.
 */
class TravelRequestDocumentFragment : Fragment() {

    /**
     * Mode string read from preferences in onCreateView; mode() and saveDocument both switch on
     * it. The handled values are "cvListTravelRequestData", "cvListApprovalTravelRequest" and
     * "btnAddTravelRequestData". A null becomes the text "null" through toString() and matches no
     * branch, so nothing is filled or saved.
     */
    var fromMode : String? = null
    var alertDialog1: AlertDialog? = null
    /**
     * Reason code that saveDocument writes as RSN_RSN_CODE. mode() loads it from the record and
     * checkReason loads it from the "SelectTRReason" preferences. While it is null, saveDocument's
     * put removes RSN_RSN_CODE from the record, because org.json drops a key put with a null
     * value.
     */
    var TRReasonID : String? = null
    var TRReasonTEXT : String? = null

    companion object {
        /**
         * Process-wide flag read by onResume. When it is true, the reason stored in
         * "SelectTRReason" is applied, then the flag is reset to false so the reason is applied
         * once.
         */
        var resultReasonOnTRDoc = false
    }

    var etDocumentNoLayout: TextInputLayout? = null
    var etDocumentNo: TextInputEditText? = null
    var etDocumentDateLayout: TextInputLayout? = null
    var etDocumentDate: TextInputEditText? = null
    var etApprovalDateLayout: TextInputLayout? = null
    var etApprovalDate: TextInputEditText? = null
    var etApprovalByLayout: TextInputLayout? = null
    var etApprovalBy: TextInputEditText? = null
    var etRejectedDateLayout: TextInputLayout? = null
    var etRejectedDate: TextInputEditText? = null
    var etRejectedByLayout: TextInputLayout? = null
    var etRejectedBy: TextInputEditText? = null
    var etCreatedDateLayout: TextInputLayout? = null
    var etCreatedDate: TextInputEditText? = null
    var etCreatedByLayout: TextInputLayout? = null
    var etCreatedBy: TextInputEditText? = null

    var etTravelDateLayout: TextInputLayout? = null
    var etTravelDate: TextInputEditText? = null
    var etReasonLayout: TextInputLayout? = null
    var etReason: TextInputEditText? = null
    var etDescriptionLayout: TextInputLayout? = null
    var etDescription: TextInputEditText? = null
    var etOrganizationUnitLayout: TextInputLayout? = null
    var etOrganizationUnit: TextInputEditText? = null
    var etTripAdvanceLayout: TextInputLayout? = null
    var etTripAdvance: TextInputEditText? = null
    var etTripExpenseLayout: TextInputLayout? = null
    var etTripExpense: TextInputEditText? = null
    var etTotalRequestedAmountLayout: TextInputLayout? = null
    var etTotalRequestedAmount: TextInputEditText? = null
    var btnSave : CardView? = null
    var jsonObject = JSONObject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_travel_request_document, container, false)

        // fromMode is read here, before mode() runs below, because mode() branches on it.
        val sharedPreferences = activity?.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
        fromMode = sharedPreferences?.getString("fromMode", null)

        etDocumentNoLayout = view.findViewById(R.id.etDocumentNoLayout)
        etDocumentNo = view.findViewById(R.id.etDocumentNo)
        etDocumentDateLayout = view.findViewById(R.id.etDocumentDateLayout)
        etDocumentDate = view.findViewById(R.id.etDocumentDate)
        etApprovalDateLayout = view.findViewById(R.id.etApprovalDateLayout)
        etApprovalDate = view.findViewById(R.id.etApprovalDate)
        etApprovalByLayout = view.findViewById(R.id.etApprovalByLayout)
        etApprovalBy = view.findViewById(R.id.etApprovalBy)
        etRejectedDateLayout = view.findViewById(R.id.etRejectedDateLayout)
        etRejectedDate = view.findViewById(R.id.etRejectedDate)
        etRejectedByLayout = view.findViewById(R.id.etRejectedByLayout)
        etRejectedBy = view.findViewById(R.id.etRejectedBy)
        etCreatedDateLayout = view.findViewById(R.id.etCreatedDateLayout)
        etCreatedDate = view.findViewById(R.id.etCreatedDate)
        etCreatedByLayout = view.findViewById(R.id.etCreatedByLayout)
        etCreatedBy = view.findViewById(R.id.etCreatedBy)

        etTravelDateLayout = view.findViewById(R.id.etTravelDateLayout)
        etTravelDate = view.findViewById(R.id.etTravelDate)
        etReasonLayout = view.findViewById(R.id.etReasonLayout)
        etReason = view.findViewById(R.id.etReason)
        etDescriptionLayout = view.findViewById(R.id.etDescriptionLayout)
        etDescription = view.findViewById(R.id.etDescription)
        etOrganizationUnitLayout = view.findViewById(R.id.etOrganizationUnitLayout)
        etOrganizationUnit = view.findViewById(R.id.etOrganizationUnit)
        etTripAdvanceLayout = view.findViewById(R.id.etTripAdvanceLayout)
        etTripAdvance = view.findViewById(R.id.etTripAdvance)
        etTripExpenseLayout = view.findViewById(R.id.etTripExpenseLayout)
        etTripExpense = view.findViewById(R.id.etTripExpense)
        etTotalRequestedAmountLayout = view.findViewById(R.id.etTotalRequestedAmountLayout)
        etTotalRequestedAmount = view.findViewById(R.id.etTotalRequestedAmount)

        // Runs only after every view is bound, because it writes to them. In two modes it also
        // saves, so the stored record is updated as soon as the form opens.
        mode()



        // Tapping the reason field opens the reason list. The choice comes back through the
        // "SelectTRReason" preferences and the resultReasonOnTRDoc flag checked in onResume.
        etReason?.setOnClickListener {
            val intent = Intent(activity!!, TRReasonDataActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        if (resultReasonOnTRDoc){
            checkReason()
            resultReasonOnTRDoc = false
        }

        // The destination and expense flags are not reset here, so checkTotal runs on every resume
        // while either flag stays true. When both are true it runs twice and gives the same sums.
        if (TravelRequestDestinationFragment.resultAddUpdateDeleteDestination){
            checkTotal()
        }

        if (TravelRequestExpenseFragment.resultAddUpdateDeleteExpense){
            checkTotal()
        }


    }

    /**
     * Merges the current form values into the stored TravelRequestMain JSON and writes it back,
     * keeping all other keys. EST_TRIP_ADV and EST_TRIP_EXP come from the displayed text passed
     * through rupiahKeAngka, so they follow whatever checkTotal or mode() last put in those
     * fields. MDT_STATUS is set to "N" on each save. The approval mode has no branch here, so
     * nothing is written from that screen.
     */
    private fun saveDocument() {
        val sharedPreferencesTRGroup = activity!!.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        when(fromMode.toString()){
            "cvListTravelRequestData" ->{
                // The record is rewritten only if one is already stored; a missing
                // TravelRequestMain is skipped.
                val getTRMain = sharedPreferencesTRGroup?.getString("TravelRequestMain", null)
                if (getTRMain != null) {
                    val data = JSONObject(getTRMain.toString())
                    // An empty description is put as null, which removes REQ_DESC from the object
                    // instead of storing an empty string.
                    data.put("RSN_RSN_CODE", TRReasonID)
                        .put("MDT_STATUS", "N")
                        .put("EST_TRIP_ADV", Function().rupiahKeAngka(etTripAdvance?.text.toString()))
                        .put("EST_TRIP_EXP", Function().rupiahKeAngka(etTripExpense?.text.toString()))
                        .put("REQ_DESC", if (!etDescription?.text.isNullOrEmpty()) etDescription?.text.toString() else null)

                    // apply() writes to disk asynchronously, but the next getString on the same
                    // preferences already sees the new value.
                    sharedPreferencesTRGroup?.edit()!!.putString("TravelRequestMain", data.toString()).apply()
                }
            }
            "btnAddTravelRequestData" ->{
                // New requests also copy the level, unit, grade, homebase, LOKER and sub-area from
                // TREmployeeDetail. Without that detail nothing is saved.
                val sharedPreferences = activity!!.getSharedPreferences("TRData", Context.MODE_PRIVATE)
                val getEmployeeDetailTR = sharedPreferences?.getString("TREmployeeDetail", null)
                val getTRMain2 = sharedPreferencesTRGroup?.getString("TravelRequestMain", null)
                if (getEmployeeDetailTR != null) {
                    val getEmployeeDetailTR = JSONObject(getEmployeeDetailTR.toString())

                    // Expects TravelRequestMain to already hold a JSON object string, since the
                    // stored value is parsed here without a null check.
                    val data = JSONObject(getTRMain2.toString())
                    // getString throws if a key is missing, so the employee detail must carry
                    // PIB_LEVEL, UNIT, GRADE, HOMEBASE, LOKER and SUBAREA.
                    data.put("REQ_LEVEL", getEmployeeDetailTR.getString("PIB_LEVEL").toString())
                        .put("ORU_UNIT", getEmployeeDetailTR.getString("UNIT").toString())
                        .put("GRADE", getEmployeeDetailTR.getString("GRADE").toString())
                        .put("HOMEBASE", getEmployeeDetailTR.getString("HOMEBASE").toString())
                        .put("LOKER", getEmployeeDetailTR.getString("LOKER").toString())
                        .put("USER_SUB_AREA", getEmployeeDetailTR.getString("SUBAREA").toString())
                        .put("RSN_RSN_CODE", TRReasonID)
                        .put("MDT_STATUS", "N")
                        .put("EST_TRIP_ADV", Function().rupiahKeAngka(etTripAdvance?.text.toString()))
                        .put("EST_TRIP_EXP", Function().rupiahKeAngka(etTripExpense?.text.toString()))
                        .put("REQ_DESC", if (!etDescription?.text.isNullOrEmpty()) etDescription?.text.toString() else null)

                    sharedPreferencesTRGroup?.edit()!!.putString("TravelRequestMain", data.toString()).apply()
                }
            }
        }


    }

    /**
     * Applies the reason picked in the reason list. The text, the field and the save are updated
     * only when an ID is stored. With no ID, TRReasonID becomes null and the field keeps its old
     * text.
     */
    private fun checkReason() {
        val sessionTRReason = activity!!.getSharedPreferences("SelectTRReason", Context.MODE_PRIVATE)
        TRReasonID = sessionTRReason?.getString("ID", null)
        if (TRReasonID != null){
            TRReasonTEXT = sessionTRReason?.getString("TEXT", null)
            etReason?.setText(TRReasonTEXT)
            saveDocument()
        }
    }

    /**
     * Recomputes trip advance, trip expense and total from the stored destination and expense
     * lists, shows them through angkaKeRupiah, and saves. Example: two destinations, one with
     * LOC_TRIP_ADV 100000 and LOC_MEAL 50000 and one marked IS_CHANGED "3" with 20000, plus one
     * expense with LOCAL_AM 30000. These give a trip advance of 100000, a trip expense of 30000
     * and a total of 180000. Meals count in the total but have no field of their own.
     */
    private fun checkTotal() {
        val sharedPreferencesTRGroup = activity!!.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val TravelRequestDestination = sharedPreferencesTRGroup?.getString("TravelRequestDestination", null)

        var SumLocTripAdv = 0.0
        var SumLocMeal = 0.0
        var SumTotalDestination = 0.0
        var SumLocalAM = 0.0
        // Clears the advance field first. If no destination list is stored, the field keeps this
        // raw "0.0" rather than a formatted amount, and SumTotalDestination stays 0.
        etTripAdvance?.setText(SumLocTripAdv.toString())
        if (TravelRequestDestination != null) {
            val jsonArray = JSONArray(TravelRequestDestination)
            val jsonArrayLength: Int = jsonArray.length()

            for (i in 0..jsonArrayLength-1){
                // optJSONObject returns null for an element that is not an object, so every
                // element of the array is expected to be an object.
                val jsonObject: JSONObject = jsonArray.optJSONObject(i)
                // Entries marked "3" in IS_CHANGED are left out of the sum
                if (jsonObject.isNull("IS_CHANGED") || jsonObject.getString("IS_CHANGED").toString() != "3"){
                    val isLocaTripAdv = jsonObject.isNull("LOC_TRIP_ADV")
                    // A missing key or a JSON null counts as 0. Otherwise the value is read as
                    // text and parsed, so a non-numeric string throws NumberFormatException.
                    var LocTripAdv = if (isLocaTripAdv == true) 0.0 else jsonObject.getString("LOC_TRIP_ADV").toDouble()
                    SumLocTripAdv += LocTripAdv

                    val isLocMeal = jsonObject.isNull("LOC_MEAL")
                    var LocMeal = if (isLocMeal == true) 0.0 else jsonObject.getString("LOC_MEAL").toDouble()
                    SumLocMeal += LocMeal

                }
            }
            // toInt() truncates the sum toward zero before formatting, so 1500.75 is shown as
            // 1500.
            etTripAdvance?.setText(Function().angkaKeRupiah((SumLocTripAdv).toInt().toString()))
            // The destination total includes meals, which the advance field above leaves out.
            SumTotalDestination = SumLocTripAdv + SumLocMeal
        }

        val TravelRequestExpense = sharedPreferencesTRGroup?.getString("TravelRequestExpense", null)
        if (TravelRequestExpense != null) {
            val jsonArray = JSONArray(TravelRequestExpense)
            val jsonArrayLength: Int = jsonArray.length()

            for (i in 0..jsonArrayLength-1){
                val jsonObject: JSONObject = jsonArray.optJSONObject(i)
                // Same exclusion rule as for destinations: rows whose IS_CHANGED is "3" add
                // nothing.
                if (jsonObject.isNull("IS_CHANGED") || jsonObject.getString("IS_CHANGED").toString() != "3"){
                    val isLocalAM = jsonObject.isNull("LOCAL_AM")
                    var LocalAM = if (isLocalAM == true) 0.0 else jsonObject.getString("LOCAL_AM").toDouble()
                    SumLocalAM += LocalAM

                }
            }
            etTripExpense?.setText(Function().angkaKeRupiah((SumLocalAM).toInt().toString()))
        }else{
            // No stored expense list means a zero expense, still shown through angkaKeRupiah.
            etTripExpense?.setText(Function().angkaKeRupiah((0.0).toInt().toString()))
        }

        // Total = destination advance + meals + expenses, truncated to Int before formatting.
        val afterSum = SumTotalDestination + SumLocalAM
        etTotalRequestedAmount?.setText(Function().angkaKeRupiah((afterSum).toInt().toString()))
        // Must run after the fields are set, because saveDocument reads the advance and expense
        // amounts back from the field text.
        saveDocument()

    }

    /**
     * Fills and locks the form according to fromMode. The two list modes load TravelRequestMain
     * with !!, so the record must be stored before this fragment is created. The approval mode
     * always disables reason and description and never saves. The request mode disables them only
     * for an approved or rejected request and saves at the end. The add mode hides the document
     * fields and starts from the employee detail.
     */
    fun mode(){
        when(fromMode.toString()){
            "cvListTravelRequestData" -> {

                // Both the approval pair and the rejected pair start hidden; the "R" or "A" branch
                // below reveals one of them.
                etApprovalDateLayout?.visibility = View.GONE
                etApprovalDate?.visibility = View.GONE
                etApprovalByLayout?.visibility = View.GONE
                etApprovalBy?.visibility = View.GONE
                etRejectedDateLayout?.visibility = View.GONE
                etRejectedDate?.visibility = View.GONE
                etRejectedByLayout?.visibility = View.GONE
                etRejectedBy?.visibility = View.GONE

                //------ Initial
                val sharedPreferencesTRGroup = activity!!.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                val getTRMain = sharedPreferencesTRGroup?.getString("TravelRequestMain", null)
                // getString throws JSONException on a missing key. A JSON null comes back as the
                // text "null", which the date checks below test for.
                val data = JSONObject(getTRMain!!)

                //------ Document
                etDocumentNo?.setText(data.getString("CODE").toString())
                val getReqDate = data.getString("REQ_DATE").toString()
                // Keeps the first 10 characters, the date part of a value shaped like
                // YYYY-MM-DDTHH:MM:SS. A non-null value shorter than 10 characters makes substring
                // throw.
                etDocumentDate?.setText(if (getReqDate == "null") getReqDate else getReqDate.substring(0,10))
                val getCreateDate = data.getString("CREATE_DATE").toString()
                // Keeps the first 19 characters and replaces the "T" separator with a space, so
                // YYYY-MM-DDTHH:MM:SS.fff shows as YYYY-MM-DD HH:MM:SS.
                etCreatedDate?.setText(if (getCreateDate == "null") getCreateDate else getCreateDate.substring(0,19).replace("T"," "))
                etCreatedBy?.setText(data.getString("CREATE_BY").toString())


                //-------- Data
                etReason?.setText(data.getString("RSN_RSN_CODE_NAME").toString())
                // isNull makes a null REQ_DESC show as an empty field rather than the text "null";
                // the other keys here have no such check.
                etDescription?.setText(if (data.isNull("REQ_DESC")) "" else data.getString("REQ_DESC").toString())
                etTravelDateLayout?.visibility = View.VISIBLE
                etTravelDate?.setText(data.getString("TRAVEL_DATE").toString())

                val getORUUnit = data.getString("ORU_UNIT").toString()
                val getORUUnitName = data.getString("ORU_UNIT_NAME").toString()
                // The field shows the unit code and unit name joined by " - ".
                val setORUUnit = "${getORUUnit} - ${getORUUnitName}"
                etOrganizationUnit?.setText(setORUUnit)

                val isEstTripAdv = data.isNull("EST_TRIP_ADV")
                val getEstTripAdv = if (isEstTripAdv == true || data.get("EST_TRIP_ADV") == null) "0" else Function().angkaKeRupiah(data.getString("EST_TRIP_ADV").toString().toDouble().toInt().toString())

                val isEstTripExp = data.isNull("EST_TRIP_EXP")
                val getEstTripExp = if (isEstTripExp == true || data.get("EST_TRIP_EXP") == null) "0" else Function().angkaKeRupiah(data.getString("EST_TRIP_EXP").toString().toDouble().toInt().toString())

                etTripAdvance?.setText(getEstTripAdv)
                etTripExpense?.setText(getEstTripExp)

                val toInt: (String) -> Int = { it.toInt() }
                // Converts both shown amounts back through rupiahKeAngka and adds them as Int. The
                // total is written as plain digits, not passed through angkaKeRupiah.
                val sumTripAdvAndExp = toInt(Function().rupiahKeAngka(getEstTripAdv)) + toInt(Function().rupiahKeAngka(getEstTripExp))
                etTotalRequestedAmount?.setText(sumTripAdvAndExp.toString())

                // Seeds the reason state from the record, so the saveDocument call at the end
                // writes the same code back instead of removing it.
                TRReasonID = data.getString("RSN_RSN_CODE").toString()
                TRReasonTEXT = data.getString("RSN_RSN_CODE_NAME").toString()

                // APR_DATE and APR_BY fill the rejected pair for "R" and the approval pair for
                // "A". Any other status leaves both pairs hidden and reason and description
                // editable.
                when(data.getString("APV_STATUS").toString()){
                    "R" -> {
                        etRejectedDateLayout?.visibility = View.VISIBLE
                        etRejectedDate?.visibility = View.VISIBLE
                        etRejectedByLayout?.visibility = View.VISIBLE
                        etRejectedBy?.visibility = View.VISIBLE

                        val isAPRDateTime = data.getString("APR_DATE").toString()
                        etRejectedDate?.setText(if (isAPRDateTime == "null") isAPRDateTime else isAPRDateTime.substring(0,19).replace("T"," "))
                        etRejectedBy?.setText(data.getString("APR_BY").toString())

                        // Once a request is rejected or approved, reason and description are
                        // disabled and given the disabled background.
                        etReason?.isEnabled = false
                        etReason?.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etDescription?.isEnabled = false
                        etDescription?.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                    "A" -> {

                        etApprovalDateLayout?.visibility = View.VISIBLE
                        etApprovalDate?.visibility = View.VISIBLE
                        etApprovalByLayout?.visibility = View.VISIBLE
                        etApprovalBy?.visibility = View.VISIBLE

                        val isAPRDateTime = data.getString("APR_DATE").toString()
                        etApprovalDate?.setText(if (isAPRDateTime == "null") isAPRDateTime else isAPRDateTime.substring(0,19).replace("T"," "))
                        etApprovalBy?.setText(data.getString("APR_BY").toString())

                        etReason?.isEnabled = false
                        etReason?.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                        etDescription?.isEnabled = false
                        etDescription?.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                }
                // Writes the loaded values back. EST_TRIP_ADV and EST_TRIP_EXP become whatever
                // rupiahKeAngka makes of the shown text, and MDT_STATUS is set to "N".
                saveDocument()

            }
            "cvListApprovalTravelRequest"->{

                etApprovalDateLayout?.visibility = View.GONE
                etApprovalDate?.visibility = View.GONE
                etApprovalByLayout?.visibility = View.GONE
                etApprovalBy?.visibility = View.GONE
                etRejectedDateLayout?.visibility = View.GONE
                etRejectedDate?.visibility = View.GONE
                etRejectedByLayout?.visibility = View.GONE
                etRejectedBy?.visibility = View.GONE

                //------ Initial
                val sharedPreferencesTRGroup = activity!!.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                val getTRMain = sharedPreferencesTRGroup?.getString("TravelRequestMain", null)
                // Loading matches the request mode, but no saveDocument call follows here, and
                // saveDocument has no branch for this mode anyway.
                val data = JSONObject(getTRMain!!)

                //------ Document
                etDocumentNo?.setText(data.getString("CODE").toString())
                val getReqDate = data.getString("REQ_DATE").toString()
                etDocumentDate?.setText(if (getReqDate == "null") getReqDate else getReqDate.substring(0,10))
                val getCreateDate = data.getString("CREATE_DATE").toString()
                etCreatedDate?.setText(if (getCreateDate == "null") getCreateDate else getCreateDate.substring(0,19).replace("T"," "))
                etCreatedBy?.setText(data.getString("CREATE_BY").toString())

                //-------- Data
                etReason?.setText(data.getString("RSN_RSN_CODE_NAME").toString())
                etDescription?.setText(if (data.isNull("REQ_DESC")) "" else data.getString("REQ_DESC").toString())
                etTravelDateLayout?.visibility = View.VISIBLE
                etTravelDate?.setText(data.getString("TRAVEL_DATE").toString())

                val getORUUnit = data.getString("ORU_UNIT").toString()
                val getORUUnitName = data.getString("ORU_UNIT_NAME").toString()
                val setORUUnit = "${getORUUnit} - ${getORUUnitName}"
                etOrganizationUnit?.setText(setORUUnit)

                val isEstTripAdv = data.isNull("EST_TRIP_ADV")
                val getEstTripAdv = if (isEstTripAdv == true || data.get("EST_TRIP_ADV") == null) "0" else Function().angkaKeRupiah(data.getString("EST_TRIP_ADV").toString().toDouble().toInt().toString())

                val isEstTripExp = data.isNull("EST_TRIP_EXP")
                val getEstTripExp = if (isEstTripExp == true || data.get("EST_TRIP_EXP") == null) "0" else Function().angkaKeRupiah(data.getString("EST_TRIP_EXP").toString().toDouble().toInt().toString())

                etTripAdvance?.setText(getEstTripAdv)
                etTripExpense?.setText(getEstTripExp)

                val toInt: (String) -> Int = { it.toInt() }
                val sumTripAdvAndExp = toInt(Function().rupiahKeAngka(getEstTripAdv)) + toInt(Function().rupiahKeAngka(getEstTripExp))
                etTotalRequestedAmount?.setText(sumTripAdvAndExp.toString())

                TRReasonID = data.getString("RSN_RSN_CODE").toString()
                TRReasonTEXT = data.getString("RSN_RSN_CODE_NAME").toString()

                when(data.getString("APV_STATUS").toString()){
                    "R" -> {
                        etRejectedDateLayout?.visibility = View.VISIBLE
                        etRejectedDate?.visibility = View.VISIBLE
                        etRejectedByLayout?.visibility = View.VISIBLE
                        etRejectedBy?.visibility = View.VISIBLE

                        val isAPRDateTime = data.getString("APR_DATE").toString()
                        etRejectedDate?.setText(if (isAPRDateTime == "null") isAPRDateTime else isAPRDateTime.substring(0,19).replace("T"," "))
                        etRejectedBy?.setText(data.getString("APR_BY").toString())

                    }
                    "A" -> {

                        etApprovalDateLayout?.visibility = View.VISIBLE
                        etApprovalDate?.visibility = View.VISIBLE
                        etApprovalByLayout?.visibility = View.VISIBLE
                        etApprovalBy?.visibility = View.VISIBLE

                        val isAPRDateTime = data.getString("APR_DATE").toString()
                        etApprovalDate?.setText(if (isAPRDateTime == "null") isAPRDateTime else isAPRDateTime.substring(0,19).replace("T"," "))
                        etApprovalBy?.setText(data.getString("APR_BY").toString())

                    }
                }

                // ------ For Approval
                etReason?.isEnabled = false
                // Unlike the request mode, reason and description are disabled for every
                // APV_STATUS, including undecided ones.
                etReason?.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                etDescription?.isEnabled = false
                etDescription?.setBackgroundResource(R.drawable.rounded_edit_text_disabled)

            }
            "btnAddTravelRequestData"->{

                //------ Document
                etDocumentNoLayout?.visibility = View.GONE
                // All document metadata fields are hidden for a new request; only the data fields
                // remain.
                etDocumentNo?.visibility = View.GONE
                etDocumentDateLayout?.visibility = View.GONE
                etDocumentDate?.visibility = View.GONE
                etApprovalDateLayout?.visibility = View.GONE
                etApprovalDate?.visibility = View.GONE
                etApprovalByLayout?.visibility = View.GONE
                etApprovalBy?.visibility = View.GONE
                etRejectedDateLayout?.visibility = View.GONE
                etRejectedDate?.visibility = View.GONE
                etRejectedByLayout?.visibility = View.GONE
                etRejectedBy?.visibility = View.GONE
                etCreatedDateLayout?.visibility = View.GONE
                etCreatedDate?.visibility = View.GONE
                etCreatedByLayout?.visibility = View.GONE
                etCreatedBy?.visibility = View.GONE

                //------ Initial
                val sharedPreferences = activity!!.getSharedPreferences("TRData", Context.MODE_PRIVATE)
                // Without TREmployeeDetail the form stays blank and nothing is saved.
                val getEmployeeDetailTR = sharedPreferences?.getString("TREmployeeDetail", null)
                if (getEmployeeDetailTR != null){
                    val data = JSONObject(getEmployeeDetailTR.toString())
                    val getORUUnit = data.getString("UNIT").toString()
                    val getORUUnitName = data.getString("UNIT_NAME").toString()
                    val setORUUnit = "${getORUUnit} - ${getORUUnitName}"
                    etOrganizationUnit?.setText(setORUUnit)
                    // Amounts start at a plain "0"; checkTotal replaces them once the destination
                    // or expense flags are set.
                    etTripAdvance?.setText("0")
                    etTripExpense?.setText("0")
                    etTotalRequestedAmount?.setText("0")
                    // The first save stamps the employee fields, MDT_STATUS "N" and the zero
                    // estimates into TravelRequestMain.
                    saveDocument()
                }

            }
        }


    }

}
