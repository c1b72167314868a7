/*
 * Shows the destination rows of a travel request as a card list and opens a detail or add screen
 * for them. The rows come from a JSON array stored under "TravelRequestDestination" in the
 * "TRGroup" preferences. The mode flags come from the "sessionFromModeTravelRequest" preferences.
 * loadQueryAll parses that array into arrayList, skips rows whose IS_CHANGED is "3", and hands the
 * list to the nested adapter. The adapter binds each row and sends card clicks back to lihatData,
 * which forwards every field as an Intent extra. The companion flag lets another screen ask for a
 * reload on the next onResume.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.zalmeto.hrsystem.Model.TravelRequestDestination
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function

import org.json.JSONArray
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The mode flags are read in onCreateView, before the add button, the list and the adapter's click
 * handling use them.
 */
class TravelRequestDestinationFragment : Fragment() {
    /**
     * The adapter is given this same list object, and loadQueryAll clears and refills it in place.
     */
    private var arrayList = ArrayList<TravelRequestDestination>()
    /**
     * Both modes are held as nullable text, and every check wraps them in a string template, so a
     * null value is compared and sent as the text "null".
     */
    var fromMode: String? = null
    var statusMode: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v: View =
            inflater.inflate(R.layout.fragment_travel_request_destination, container, false)

        // If the fragment has no activity, sf is null and both modes stay null.
        val sf: SharedPreferences? =
            activity?.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
        fromMode = sf?.getString("fromMode", null)
        statusMode = sf?.getString("status", null)

        val btnAdd = v.findViewById<Button>(R.id.btnAdd)
        btnAdd.setOnClickListener {
            // Throws if the fragment is detached. Assigning flags below replaces any flags the
            // Intent already has rather than adding to them.
            val intent = Intent(activity ?: throw NullPointerException(), TravelRequestDestinationAddActivity::class.java)
            intent.putExtra("fromMode", "${fromMode}")
            intent.putExtra("fromDetail", "btnAdd")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        // Hides the add button for status "A" or "R". A null status becomes "null", matches
        // neither branch, and leaves the button visible.
        when("${statusMode}") {
            "A" -> {
                btnAdd.visibility = View.GONE
            }
            "R" -> {
                btnAdd.visibility = View.GONE
            }
        }

        // Approval mode hides the add button whatever the status is.
        if ("${fromMode}" == "cvListApprovalTravelRequest") {
            btnAdd.visibility = View.GONE
        }

        loadQueryAll()

        return v
    }

    override fun onResume() {
        super.onResume()

        // The flag lives in the companion object and is shared by every instance. Resetting it
        // after the reload means later resumes skip the reparse until the flag is set to true
        // again.
        if (resultAddUpdateDeleteDestination) {
            loadQueryAll()
            resultAddUpdateDeleteDestination = false
        }
    }

    /**
     * Rebuilds arrayList from the stored JSON and attaches a fresh adapter. If view or lvList is
     * null, the list is still refilled but no adapter is set.
     */
    private fun loadQueryAll() {
        val lvList: ListView? = view?.findViewById(R.id.lvList)
        val sfTRGroup =
            (activity ?: throw NullPointerException()).getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        // When the key is absent, the list is only cleared and no new adapter is created.
        val packageDestination = sfTRGroup?.getString("TravelRequestDestination", null)

        arrayList.clear()
        if (packageDestination != null) {
            // Malformed stored text makes the JSONArray constructor throw JSONException, which is
            // not caught here.
            val jsonArray = JSONArray(packageDestination)
            val jsonArrCount = jsonArray.length()
            var jsonObjLoop: JSONObject

            for (i in 0 until jsonArrCount) {
                jsonObjLoop = jsonArray.optJSONObject(i)
                // entries marked with IS_CHANGED "3" are not listed
                if (!jsonObjLoop.isNull("IS_CHANGED")) {
                    // getString turns a numeric value into text, so both 3 and "3" are skipped.
                    if (jsonObjLoop.getString("IS_CHANGED").toString() == "3") {
                        continue
                    }
                }

                // isNull is true for a missing key and for JSON null, and either case gives a
                // Kotlin null. The arguments are positional, so they must follow the constructor's
                // parameter order.
                arrayList.add(
                    TravelRequestDestination(
                        if (jsonObjLoop.isNull("REQ_CODE")) null else jsonObjLoop.getString("REQ_CODE").toString(),
                        if (jsonObjLoop.isNull("REQ_CMP_COMPANY")) null else jsonObjLoop.getString("REQ_CMP_COMPANY"),
                        if (jsonObjLoop.isNull("SEQ")) null else jsonObjLoop.getString("SEQ"),
                        if (jsonObjLoop.isNull("DURATION")) null else jsonObjLoop.getString("DURATION"),
                        if (jsonObjLoop.isNull("START_DATE")) null else jsonObjLoop.getString("START_DATE"),
                        if (jsonObjLoop.isNull("END_DATE")) null else jsonObjLoop.getString("END_DATE"),
                        if (jsonObjLoop.isNull("TRV_AGENCY")) null else jsonObjLoop.getString("TRV_AGENCY"),
                        if (jsonObjLoop.isNull("DESCRIPTION")) null else jsonObjLoop.getString("DESCRIPTION"),
                        if (jsonObjLoop.isNull("TRT_TRANSTYPE")) null else jsonObjLoop.getString("TRT_TRANSTYPE"),
                        if (jsonObjLoop.isNull("TRT_TRANSTYPE_NAME")) null else jsonObjLoop.getString("TRT_TRANSTYPE_NAME"),
                        if (jsonObjLoop.isNull("DES_DEST")) null else jsonObjLoop.getString("DES_DEST"),
                        if (jsonObjLoop.isNull("DES_DEST_NAME")) null else jsonObjLoop.getString("DES_DEST_NAME"),
                        if (jsonObjLoop.isNull("CREATE_BY")) null else jsonObjLoop.getString("CREATE_BY"),
                        if (jsonObjLoop.isNull("CREATE_DATE")) null else jsonObjLoop.getString("CREATE_DATE"),
                        if (jsonObjLoop.isNull("MODIFY_DATE")) null else jsonObjLoop.getString("MODIFY_DATE"),
                        if (jsonObjLoop.isNull("MODIFY_BY")) null else jsonObjLoop.getString("MODIFY_BY"),
                        if (jsonObjLoop.isNull("TRIP_ADV")) null else jsonObjLoop.getString("TRIP_ADV"),
                        if (jsonObjLoop.isNull("CUR_TRIP_ADV")) null else jsonObjLoop.getString("CUR_TRIP_ADV"),
                        if (jsonObjLoop.isNull("LOC_TRIP_ADV")) null else jsonObjLoop.getString("LOC_TRIP_ADV"),
                        if (jsonObjLoop.isNull("CUR_LOC_TRIP_ADV")) null else jsonObjLoop.getString("CUR_LOC_TRIP_ADV"),
                        if (jsonObjLoop.isNull("MEAL")) null else jsonObjLoop.getString("MEAL"),
                        if (jsonObjLoop.isNull("CUR_MEAL")) null else jsonObjLoop.getString("CUR_MEAL"),
                        if (jsonObjLoop.isNull("LOC_MEAL")) null else jsonObjLoop.getString("LOC_MEAL"),
                        if (jsonObjLoop.isNull("DEPT_DATE")) null else jsonObjLoop.getString("DEPT_DATE"),
                        if (jsonObjLoop.isNull("DEPT_TIME")) null else jsonObjLoop.getString("DEPT_TIME"),
                        if (jsonObjLoop.isNull("ARRV_DATE")) null else jsonObjLoop.getString("ARRV_DATE"),
                        if (jsonObjLoop.isNull("ARRV_TIME")) null else jsonObjLoop.getString("ARRV_TIME"),
                        if (jsonObjLoop.isNull("TCL_TRR_CODE")) null else jsonObjLoop.getString("TCL_TRR_CODE"),
                        if (jsonObjLoop.isNull("TCL_TRANSCLASS")) null else jsonObjLoop.getString("TCL_TRANSCLASS"),
                        if (jsonObjLoop.isNull("TRANS_PRICE")) null else jsonObjLoop.getString("TRANS_PRICE"),
                        if (jsonObjLoop.isNull("CUR_TRANS_PRICE")) null else jsonObjLoop.getString("CUR_TRANS_PRICE"),
                        if (jsonObjLoop.isNull("TOT_TRANS_PRICE")) null else jsonObjLoop.getString("TOT_TRANS_PRICE"),
                        if (jsonObjLoop.isNull("TCL_TRS_TRT_TRANSTYPE")) null else jsonObjLoop.getString("TCL_TRS_TRT_TRANSTYPE")
                    )
                )
            }

            // Each load creates a new adapter that wraps the same arrayList.
            val dataAdapter = TravelRequestDestinationAdapter(
                this@TravelRequestDestinationFragment,
                activity ?: throw NullPointerException(), arrayList
            )
            lvList?.adapter = dataAdapter
        }
    }

    /**
     * Opens TravelRequestDestinationAddActivity for one row. It passes both modes, fromDetail
     * "cvList" (the add button sends "btnAdd" instead), and every row field under the same key it
     * had in the JSON.
     */
    private fun lihatData(mData: TravelRequestDestination) {
        val intent = Intent(context, TravelRequestDestinationAddActivity::class.java)
        intent.putExtra("fromMode", "${fromMode}")
        intent.putExtra("statusMode", "${statusMode}")
        intent.putExtra("fromDetail", "cvList")
        intent.putExtra("REQ_CODE", mData.REQ_CODE)
        intent.putExtra("REQ_CMP_COMPANY", mData.REQ_CMP_COMPANY)
        intent.putExtra("SEQ", mData.SEQ)
        intent.putExtra("DURATION", mData.DURATION)
        intent.putExtra("START_DATE", mData.START_DATE)
        intent.putExtra("END_DATE", mData.END_DATE)
        intent.putExtra("TRV_AGENCY", mData.TRV_AGENCY)
        intent.putExtra("DESCRIPTION", mData.DESCRIPTION)
        intent.putExtra("TRT_TRANSTYPE", mData.TRT_TRANSTYPE)
        intent.putExtra("TRT_TRANSTYPE_NAME", mData.TRT_TRANSTYPE_NAME)
        intent.putExtra("DES_DEST", mData.DES_DEST)
        intent.putExtra("DES_DEST_NAME", mData.DES_DEST_NAME)
        intent.putExtra("CREATE_BY", mData.CREATE_BY)
        intent.putExtra("CREATE_DATE", mData.CREATE_DATE)
        intent.putExtra("MODIFY_DATE", mData.MODIFY_DATE)
        intent.putExtra("MODIFY_BY", mData.MODIFY_BY)
        intent.putExtra("TRIP_ADV", mData.TRIP_ADV)
        intent.putExtra("CUR_TRIP_ADV", mData.CUR_TRIP_ADV)
        intent.putExtra("LOC_TRIP_ADV", mData.LOC_TRIP_ADV)
        intent.putExtra("CUR_LOC_TRIP_ADV", mData.CUR_LOC_TRIP_ADV)
        intent.putExtra("MEAL", mData.MEAL)
        intent.putExtra("CUR_MEAL", mData.CUR_MEAL)
        intent.putExtra("LOC_MEAL", mData.LOC_MEAL)
        intent.putExtra("DEPT_DATE", mData.DEPT_DATE)
        intent.putExtra("DEPT_TIME", mData.DEPT_TIME)
        intent.putExtra("ARRV_DATE", mData.ARRV_DATE)
        intent.putExtra("ARRV_TIME", mData.ARRV_TIME)
        intent.putExtra("TCL_TRR_CODE", mData.TCL_TRR_CODE)
        intent.putExtra("TCL_TRANSCLASS", mData.TCL_TRANSCLASS)
        intent.putExtra("TRANS_PRICE", mData.TRANS_PRICE)
        intent.putExtra("CUR_TRANS_PRICE", mData.CUR_TRANS_PRICE)
        intent.putExtra("TOT_TRANS_PRICE", mData.TOT_TRANS_PRICE)
        intent.putExtra("TCL_TRS_TRT_TRANSTYPE", mData.TCL_TRS_TRT_TRANSTYPE)
        // FLAG_ACTIVITY_NEW_TASK is added here, alongside any flags already present.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Throws when the fragment has no activity, so the launch never fails silently.
        activity?.startActivity(intent) ?: throw NullPointerException()
    }

    /**
     * Keeps a reference to the fragment so it can use the fragment's inflater, read fromMode and
     * call the private lihatData.
     */
    class TravelRequestDestinationAdapter(
        private val fragment: TravelRequestDestinationFragment,
        private var context: Context,
        private var arrayList: ArrayList<TravelRequestDestination>
    ) : BaseAdapter() {
        override fun getItem(i: Int): Any {
            return arrayList[i]
        }

        /**
         * The id is just the position, so it changes when arrayList is refilled.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        /**
         * Reuses a recycled row and its ViewHolder from the tag when one exists. Otherwise it
         * inflates list_travel_request_destination and stores a new holder. Every field is rebound
         * on each call, so a recycled row shows the current item.
         */
        override fun getView(_position: Int, view: View?, parent: ViewGroup?): View? {
            var rowView = view
            val holder: ViewHolder

            if (rowView == null) { // kalau data belum di populate, maka populate
                rowView = fragment.layoutInflater.inflate(
                    R.layout.list_travel_request_destination, parent, false
                )

                holder = ViewHolder(rowView)
                rowView!!.tag = holder
            } else { //kalau sudah tidak perlu di populate
                holder = rowView.tag as ViewHolder
            }

            val mData = arrayList[_position]

            // Numbering is 1-based, so position 0 shows "1".
            holder.tvNo.text = "${(_position + 1)}"
            holder.tvDestination.text = mData.DES_DEST_NAME
            holder.tvTransType.text = mData.TRT_TRANSTYPE_NAME
            // A null date leaves the text empty. The literal text "null" is shown as it is. Any
            // other value is cut to its first 10 characters, so a value shorter than 10 characters
            // throws StringIndexOutOfBoundsException.
            holder.tvStartDate.text = if (mData.START_DATE == null)
                mData.START_DATE else if (mData.START_DATE.toString() == "null")
                mData.START_DATE else "${mData.START_DATE.toString().substring(0, 10)}"
            holder.tvEndDate.text = if (mData.END_DATE == null)
                mData.END_DATE else if (mData.END_DATE.toString() == "null")
                mData.END_DATE else "${mData.END_DATE.toString().substring(0, 10)}"
            // DURATION must be whole-number text. For example "3" shows "3", while text such as
            // "3.5" makes toInt throw NumberFormatException.
            holder.tvDuration.text = if (mData.DURATION == null) mData.DURATION else if (mData.DURATION.toString() == "null") mData.DURATION else "${mData.DURATION.toString()
                .toInt()}"
            // Each amount is formatted by Function().angkaKeRupiah, and the matching currency
            // field follows in parentheses. For example, a CUR_TRIP_ADV of "USD" gives "<formatted
            // amount> (USD)". A null amount or the text "null" is handled as for the dates.
            holder.tvTripAdv.text = if (mData.TRIP_ADV == null) mData.TRIP_ADV else if (mData.TRIP_ADV.toString() == "null") mData.TRIP_ADV else "${Function().angkaKeRupiah(
                mData.TRIP_ADV.toString()
            )} (${mData.CUR_TRIP_ADV})"
            holder.tvLocTripAdv.text = if (mData.LOC_TRIP_ADV == null) mData.LOC_TRIP_ADV else if (mData.LOC_TRIP_ADV.toString() == "null") mData.LOC_TRIP_ADV else "${Function().angkaKeRupiah(
                mData.LOC_TRIP_ADV.toString()
            )} (${mData.CUR_LOC_TRIP_ADV})"
            holder.tvMeal.text = if (mData.MEAL == null) mData.MEAL else if (mData.MEAL.toString() == "null") mData.MEAL else "${Function().angkaKeRupiah(
                mData.MEAL.toString()
            )} (${mData.CUR_MEAL})"
            holder.tvLocMeal.text = if (mData.LOC_MEAL == null) mData.LOC_MEAL else if (mData.LOC_MEAL.toString() == "null") mData.LOC_MEAL else "${Function().angkaKeRupiah(
                mData.LOC_MEAL.toString()
            )} (${mData.CUR_LOC_TRIP_ADV})"

            // A disabled card does not perform clicks. The setOnClickListener call below makes the
            // card clickable but does not re-enable it, so in approval mode rows cannot open
            // lihatData.
            if ("${fragment.fromMode}" == "cvListApprovalTravelRequest") {
                holder.cvList.isEnabled = false
            }

            // The listener is replaced on every bind, so a recycled card always captures the row
            // it currently shows.
            holder.cvList.setOnClickListener {
                fragment.lihatData(mData)
            }


            return rowView
        }

    }

    /**
     * Every id must exist in list_travel_request_destination, or creating the holder throws when
     * the row is inflated.
     */
    private class ViewHolder(view: View) {
        val tvNo: TextView = view.findViewById(R.id.tvNo)
        val tvDestination: TextView = view.findViewById(R.id.tvDestination)
        val tvTransType: TextView = view.findViewById(R.id.tvTransType)
        val tvStartDate: TextView = view.findViewById(R.id.tvStartDate)
        val tvEndDate: TextView = view.findViewById(R.id.tvEndDate)
        val tvDuration: TextView = view.findViewById(R.id.tvDuration)
        val tvTripAdv: TextView = view.findViewById(R.id.tvTripAdv)
        val tvLocTripAdv: TextView = view.findViewById(R.id.tvLocTripAdv)
        val tvMeal: TextView = view.findViewById(R.id.tvMeal)
        val tvLocMeal: TextView = view.findViewById(R.id.tvLocMeal)
        val cvList: CardView = view.findViewById(R.id.cvList)
    }

    companion object {
        /**
         * Read and reset only in onResume. Once it is true, the next resume of any instance
         * reloads its list from preferences.
         */
        var resultAddUpdateDeleteDestination: Boolean = false
    }
}
