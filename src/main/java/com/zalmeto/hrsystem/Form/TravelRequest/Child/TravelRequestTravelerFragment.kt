/*
 * Shows the traveler's employee details and the charged company of a travel request, and keeps the
 * charged company code in the TravelRequestMain JSON of the TRGroup preferences. onCreateView
 * binds the fields and calls mode(), which fills them according to fromMode. A new request is
 * filled from TREmployeeDetail in TRData, while an existing or approval request is filled from
 * TravelRequestMain. Tapping the charged company opens TRCompanyDataActivity. When the companion
 * flag is set at resume, checkCompany reads SUBAREA and SUBAREA_NAME from the
 * SelectTRCompanyOnTRTraveler preferences, which mode() seeds, and saveDocument writes the code
 * back as SUB_AREA.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCompanyDataActivity
import com.zalmeto.hrsystem.R

import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TravelRequestTravelerFragment : Fragment() {
    /**
     * Each field pairs a layout with an edit text. mode() fills the edit texts, and only the
     * charged company one has a click listener.
     */
    var etEmployeeIDLayout: TextInputLayout? = null
    var etEmployeeID: TextInputEditText? = null

    var etEmployeeNameLayout: TextInputLayout? = null
    var etEmployeeName: TextInputEditText? = null

    var etLevelCodeLayout: TextInputLayout? = null
    var etLevelCode: TextInputEditText? = null

    var etLevelNameLayout: TextInputLayout? = null
    var etLevelName: TextInputEditText? = null

    var etGradeCodeLayout: TextInputLayout? = null
    var etGradeCode: TextInputEditText? = null

    var etGradeNameLayout: TextInputLayout? = null
    var etGradeName: TextInputEditText? = null

    var etWorkPlaceCodeLayout: TextInputLayout? = null
    var etWorkPlaceCode: TextInputEditText? = null

    var etWorkPlaceNameLayout: TextInputLayout? = null
    var etWorkPlaceName: TextInputEditText? = null

    var etTravelerCompanyLayout: TextInputLayout? = null
    var etTravelerCompany: TextInputEditText? = null

    var etChargedCompanyLayout: TextInputLayout? = null
    var etChargedCompany: TextInputEditText? = null

    /**
     * Read from preferences in onCreateView and compared as text, so a missing value becomes the
     * text null and selects no branch.
     */
    var fromMode: String? = null
    var statusMode: String? = null

    /**
     * Code and name of the charged company; saveDocument writes the code as SUB_AREA, turning a
     * null code into the text null.
     */
    var TRCompanySUBAREA: String? = null
    var TRCompanySUBAREA_NAME: String? = null

    var jsonObject = JSONObject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val itemView = inflater.inflate(
            R.layout.fragment_travel_request_traveler,
            container, false
        )

        val sharedPreferences = activity?.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
        fromMode = sharedPreferences?.getString("fromMode", null)
        statusMode = sharedPreferences?.getString("status", null)

        // Traveler
        etEmployeeIDLayout = itemView.findViewById(R.id.etEmployeeIDLayout)
        etEmployeeID = itemView.findViewById(R.id.etEmployeeID)

        etEmployeeNameLayout = itemView.findViewById(R.id.etEmployeeNameLayout)
        etEmployeeName = itemView.findViewById(R.id.etEmployeeName)

        etLevelCodeLayout = itemView.findViewById(R.id.etLevelCodeLayout)
        etLevelCode = itemView.findViewById(R.id.etLevelCode)

        etLevelNameLayout = itemView.findViewById(R.id.etLevelNameLayout)
        etLevelName = itemView.findViewById(R.id.etLevelName)

        etGradeCodeLayout = itemView.findViewById(R.id.etGradeCodeLayout)
        etGradeCode = itemView.findViewById(R.id.etGradeCode)

        etGradeNameLayout = itemView.findViewById(R.id.etGradeNameLayout)
        etGradeName = itemView.findViewById(R.id.etGradeName)

        etWorkPlaceCodeLayout = itemView.findViewById(R.id.etWorkPlaceCodeLayout)
        etWorkPlaceCode = itemView.findViewById(R.id.etWorkPlaceCode)

        etWorkPlaceNameLayout = itemView.findViewById(R.id.etWorkPlaceNameLayout)
        etWorkPlaceName = itemView.findViewById(R.id.etWorkPlaceName)

        etTravelerCompanyLayout = itemView.findViewById(R.id.etTravelerCompanyLayout)
        etTravelerCompany = itemView.findViewById(R.id.etTravelerCompany)

        // Charged Company
        etChargedCompanyLayout = itemView.findViewById(R.id.etChargedCompanyLayout)
        etChargedCompany = itemView.findViewById(R.id.etChargedCompany)

        // mode() runs after every field is bound, because it writes into the fields through safe
        // calls that skip any that are still null.
        mode()

        etChargedCompany?.setOnClickListener {
            val intent = Intent(activity!!, TRCompanyDataActivity::class.java)
            // from and type are sent as text extras; the chosen company is read back in onResume
            // only while the companion flag is set.
            intent.putExtra("from", "TravelRequestTraveler")
            intent.putExtra("type", "0")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        return itemView
    }

    companion object {
        /**
         * Shared through the companion object by every instance; onResume runs checkCompany once
         * when it is true and then resets it.
         */
        var resultChargedCompanyOnTRTrave = false
    }

    override fun onResume() {
        super.onResume()

        if (resultChargedCompanyOnTRTrave) {
            checkCompany()
            resultChargedCompanyOnTRTrave = false
        }
    }

    /**
     * When SelectTRCompanyOnTRTraveler has no SUBAREA, the field and the document stay as they
     * are. Otherwise the name is shown and the code is saved into TravelRequestMain.
     */
    private fun checkCompany() {
        val sharedPreferences = activity!!.getSharedPreferences("SelectTRCompanyOnTRTraveler", Context.MODE_PRIVATE)

        TRCompanySUBAREA = sharedPreferences?.getString("SUBAREA", null)

        if (TRCompanySUBAREA != null) {
            TRCompanySUBAREA_NAME = sharedPreferences?.getString("SUBAREA_NAME", null)

            etChargedCompany?.setText(TRCompanySUBAREA_NAME)

            saveDocument()
        }
    }

    /**
     * Puts TRCompanySUBAREA under SUB_AREA in the stored TravelRequestMain JSON. The two mode
     * branches are identical; approval mode and any other mode write nothing, and so does a
     * missing TravelRequestMain. SUB_AREA_NAME is not changed here.
     */
    private fun saveDocument() {
        val sharedPreferences = activity!!.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val jsonString: String?

        when(fromMode.toString()) {
            "btnAddTravelRequestData" -> {
                jsonString = sharedPreferences?.getString("TravelRequestMain", null)

                if (jsonString != null) {
                    val json = JSONObject(jsonString.toString())
                    json.put("SUB_AREA", TRCompanySUBAREA.toString())

                    sharedPreferences.edit()
                        .putString("TravelRequestMain", json.toString())
                        .apply()
                }
            }
            "cvListTravelRequestData" -> {
                jsonString = sharedPreferences?.getString("TravelRequestMain", null)

                if (jsonString != null) {
                    val json = JSONObject(jsonString.toString())
                    json.put("SUB_AREA", TRCompanySUBAREA.toString())

                    sharedPreferences.edit()
                        .putString("TravelRequestMain", json.toString())
                        .apply()
                }
            }
        }
    }

    /**
     * Fills the form according to fromMode. A new request maps the PIB_LEVEL keys and uses the
     * employee's own SUBAREA for both the traveler and the charged company. Existing and approval
     * requests map the REQ_LEVEL keys, take the traveler company from USER_SUB_AREA_NAME and the
     * charged one from SUB_AREA_NAME. getString throws on a missing key, so every key read here
     * must be present.
     */
    fun mode() {
        val jsonString: String?
        val json: JSONObject

        when(fromMode.toString()) {
            "btnAddTravelRequestData" -> {
                val sharedPreferences = activity!!.getSharedPreferences(
                    "TRData", Context.MODE_PRIVATE)

                jsonString = sharedPreferences?.getString("TREmployeeDetail", null)

                // Without TREmployeeDetail the fields stay empty and nothing is saved.
                if (jsonString != null) {
                    json = JSONObject(jsonString.toString())

                    etEmployeeID?.setText(json.getString("EMPLOYEE_ID").toString())
                    etEmployeeName?.setText(json.getString("EMPLOYEE_NAME").toString())
                    etLevelCode?.setText(json.getString("PIB_LEVEL").toString())
                    etLevelName?.setText(json.getString("PIB_LEVEL_NAME").toString())
                    etGradeCode?.setText(json.getString("GRADE").toString())
                    etGradeName?.setText(json.getString("GRADE_NAME").toString())
                    etWorkPlaceCode?.setText(json.getString("HOMEBASE").toString())
                    etWorkPlaceName?.setText(json.getString("LOKER").toString())
                    etTravelerCompany?.setText(json.getString("SUBAREA_NAME").toString())

                    etChargedCompany?.setText(json.getString("SUBAREA_NAME").toString())

                    TRCompanySUBAREA = json.getString("SUBAREA").toString()

                    // Stores the employee's company under the same keys that checkCompany reads,
                    // as two separate apply calls, so a resume with the flag set reads this value
                    // unless the keys are written again.
                    val sharedPreferences = activity!!.getSharedPreferences("SelectTRCompanyOnTRTraveler", Context.MODE_PRIVATE)
                    sharedPreferences.edit()
                        .putString("SUBAREA", json.getString("SUBAREA").toString())
                        .apply()
                    sharedPreferences.edit()
                        .putString("SUBAREA_NAME", json.getString("SUBAREA_NAME").toString())
                        .apply()

                    // Copies SUBAREA into TravelRequestMain as SUB_AREA, if that document exists.
                    saveDocument()
                }
            }

            "cvListTravelRequestData" -> {
                val sharedPreferences = activity!!.getSharedPreferences(
                    "TRGroup", Context.MODE_PRIVATE)

                jsonString = sharedPreferences?.getString("TravelRequestMain", null)

                // Unlike the new-request branch, there is no null check here, so this mode needs
                // TravelRequestMain to be stored already.
                json = JSONObject(jsonString)

                etEmployeeID?.setText(json.getString("EMPLOYEE_ID").toString())
                etEmployeeName?.setText(json.getString("EMPLOYEE_NAME").toString())
                etLevelCode?.setText(json.getString("REQ_LEVEL").toString())
                etLevelName?.setText(json.getString("REQ_LEVEL_NAME").toString())
                etGradeCode?.setText(json.getString("GRADE").toString())
                etGradeName?.setText(json.getString("GRADE_NAME").toString())
                etWorkPlaceCode?.setText(json.getString("HOMEBASE").toString())
                etWorkPlaceName?.setText(json.getString("LOKER").toString())
                etTravelerCompany?.setText(json.getString("USER_SUB_AREA_NAME").toString())

                etChargedCompany?.setText(json.getString("SUB_AREA_NAME").toString())

                val sharedPreferences1 = activity!!.getSharedPreferences("SelectTRCompanyOnTRTraveler", Context.MODE_PRIVATE)
                sharedPreferences1.edit()
                    .putString("SUBAREA", json.getString("SUB_AREA").toString())
                    .apply()
                sharedPreferences1.edit()
                    .putString("SUBAREA_NAME", json.getString("SUB_AREA_NAME").toString())
                    .apply()

                TRCompanySUBAREA = json.getString("SUB_AREA").toString()
                TRCompanySUBAREA_NAME = json.getString("SUB_AREA_NAME").toString()

                // Statuses A and R lock the charged company field and give it the disabled
                // background; any other status leaves it editable.
                when(statusMode.toString()) {
                    "A" -> {
                        etChargedCompany?.setEnabled(false)
                        etChargedCompany?.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                    "R" -> {
                        etChargedCompany?.setEnabled(false)
                        etChargedCompany?.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
                    }
                }

                // Writes back the SUB_AREA that was just read, so TravelRequestMain keeps the same
                // value.
                saveDocument()
            }

            "cvListApprovalTravelRequest" -> {
                val sharedPreferences = activity!!.getSharedPreferences(
                    "TRGroup", Context.MODE_PRIVATE)

                jsonString = sharedPreferences?.getString("TravelRequestMain", null)

                json = JSONObject(jsonString)

                etEmployeeID?.setText(json.getString("EMPLOYEE_ID").toString())
                etEmployeeName?.setText(json.getString("EMPLOYEE_NAME").toString())
                etLevelCode?.setText(json.getString("REQ_LEVEL").toString())
                etLevelName?.setText(json.getString("REQ_LEVEL_NAME").toString())
                etGradeCode?.setText(json.getString("GRADE").toString())
                etGradeName?.setText(json.getString("GRADE_NAME").toString())
                etWorkPlaceCode?.setText(json.getString("HOMEBASE").toString())
                etWorkPlaceName?.setText(json.getString("LOKER").toString())
                etTravelerCompany?.setText(json.getString("USER_SUB_AREA_NAME").toString())

                etChargedCompany?.setText(json.getString("SUB_AREA_NAME").toString())

                val sharedPreferences1 = activity!!.getSharedPreferences("SelectTRCompanyOnTRTraveler", Context.MODE_PRIVATE)
                sharedPreferences1.edit()
                    .putString("SUBAREA", json.getString("SUB_AREA").toString())
                    .apply()
                sharedPreferences1.edit()
                    .putString("SUBAREA_NAME", json.getString("SUB_AREA_NAME").toString())
                    .apply()

                TRCompanySUBAREA = json.getString("SUB_AREA").toString()
                TRCompanySUBAREA_NAME = json.getString("SUB_AREA_NAME").toString()

                // Approval mode always locks the field and does not call saveDocument, which
                // writes nothing in this mode anyway.
                etChargedCompany?.setEnabled(false)
                etChargedCompany?.setBackgroundResource(R.drawable.rounded_edit_text_disabled)
            }
        }
    }
}
