/*
 * Lets the user pick a company from a list stored as JSON in shared preferences and passes the
 * choice back to the travel request screen that opened it. loadData builds the list using the
 * launching intent's "type" and "from" extras. It also records the index of any company saved
 * earlier for that caller, then binds the list to an adapter. Typing in the search box runs the
 * adapter's filter, which swaps the shown rows but keeps the full list for highlighting. Tapping a
 * row calls lihatData, which saves the company to the caller's preferences file, sets that
 * caller's static result flag and closes the screen.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestAccomodationAddActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestBusAddActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTicketAddActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTrainAddActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTravelerFragment
import com.zalmeto.hrsystem.Model.TRCompany
import com.zalmeto.hrsystem.R

import org.json.JSONArray

class TRCompanyDataActivity : AppCompatActivity() {

    /**
     * Stays null when no JSON is stored, so the search box then filters nothing.
     */
    var adapter: LVTRCompanyDataAdapter? = null
    /**
     * Full company list; the adapter receives this same list object and keeps it as its unfiltered
     * reference.
     */
    var arrayList: ArrayList<TRCompany> = ArrayList()

    /**
     * Index into the full, unfiltered list of the company saved earlier for the calling screen, or
     * -1 when none matched.
     */
    var positionSelected: Int = -1

    /**
     * Holds the launching intent; its "type" and "from" extras decide which list is loaded and
     * which preferences file is read and written.
     */
    lateinit var i: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_company_data)

        i = intent

        // Must run after i is assigned, because it reads the intent's extras.
        loadData()

        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            // Filtering runs asynchronously through the adapter's Filter, so the list updates when
            // results are published, not within this call.
            override fun afterTextChanged(s: Editable) {
                adapter?.getFilter()?.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        // Closing here leaves the caller's stored selection and result flag untouched.
        findViewById<ImageButton>(R.id.btnClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    private fun loadData() {
        // Clearing keeps a repeated call from appending the same companies twice.
        arrayList.clear()

        val sharedPreferences = getSharedPreferences("TRData", Context.MODE_PRIVATE)

        // The all-companies list is the default source; a missing "type" extra becomes the string
        // "null" through toString, so it also keeps this default.
        var jString: String? = sharedPreferences?.getString("TRAllCompanyMasterData", null)

        // Only "type" equal to "0" switches to the charged-company list for travelers.
        if (i.getStringExtra("type").toString() == "0") {
            jString =
                sharedPreferences?.getString("TRChargedCompanyMasterDataTraveler", null)
        }

        // With nothing stored under the chosen key, the list view gets no adapter and stays empty.
        if (jString != null) {
            val jArray = JSONArray(jString)

            // Each element must be a JSON object holding both SUBAREA and SUBAREA_NAME, or the
            // loop throws.
            for (count in 0 until jArray!!.length()) {
                val detail = jArray!!.optJSONObject(count)

                val SUBAREA = detail!!.getString("SUBAREA")
                val SUBAREA_NAME = detail!!.getString("SUBAREA_NAME")

                // Items are added in JSON order, so count is both the JSON index and the list
                // index, which is what positionSelected relies on.
                arrayList?.add(
                    TRCompany(SUBAREA, SUBAREA_NAME)
                )

                // Mark the company previously chosen for the calling form
                when (i.getStringExtra("from").toString()) {
                    "TravelRequestTrainTicket" -> {
                        // The "from" extra picks which preferences file holds the earlier choice,
                        // and every branch has the same shape. If several entries share the stored
                        // SUBAREA the last one wins, and an unmatched "from" leaves
                        // positionSelected at -1.
                        val sharedPreferences = getSharedPreferences("SelectTRCompanyOnTRTrainTicket", Context.MODE_PRIVATE)

                        val SelectedSUBAREA = sharedPreferences?.getString("SUBAREA", null)

                        if (SelectedSUBAREA != null) {
                            if (detail.getString("SUBAREA").toString() == SelectedSUBAREA.toString()) {
                                positionSelected = count
                            }
                        }
                    }

                    "TravelRequestAccomodation" -> {
                        val sharedPreferences = getSharedPreferences("SelectTRCompanyOnTRAccomodation", Context.MODE_PRIVATE)

                        val SelectedSUBAREA = sharedPreferences?.getString("SUBAREA", null)

                        if (SelectedSUBAREA != null) {
                            if (detail.getString("SUBAREA").toString() == SelectedSUBAREA.toString()) {
                                positionSelected = count
                            }
                        }
                    }

                    "TravelRequestBusTicket" -> {
                        val sharedPreferences = getSharedPreferences("SelectTRCompanyOnTRBusTicket", Context.MODE_PRIVATE)

                        val SelectedSUBAREA = sharedPreferences?.getString("SUBAREA", null)

                        if (SelectedSUBAREA != null) {
                            if (detail.getString("SUBAREA").toString() == SelectedSUBAREA.toString()) {
                                positionSelected = count
                            }
                        }
                    }

                    "TravelRequestPlaneTicket" -> {
                        val sharedPreferences = getSharedPreferences("SelectTRCompanyOnTRPlaneTicket", Context.MODE_PRIVATE)

                        val SelectedSUBAREA = sharedPreferences?.getString("SUBAREA", null)

                        if (SelectedSUBAREA != null) {
                            if (detail.getString("SUBAREA").toString() == SelectedSUBAREA.toString()) {
                                positionSelected = count
                            }
                        }
                    }

                    "TravelRequestTraveler" -> {
                        val sharedPreferences = getSharedPreferences("SelectTRCompanyOnTRTraveler", Context.MODE_PRIVATE)

                        val SelectedSUBAREA = sharedPreferences?.getString("SUBAREA", null)

                        if (SelectedSUBAREA != null) {
                            if (detail.getString("SUBAREA").toString() == SelectedSUBAREA.toString()) {
                                positionSelected = count
                            }
                        }
                    }
                }
            }

            // The adapter shares arrayList with this activity rather than copying it.
            adapter = LVTRCompanyDataAdapter(applicationContext, arrayList!!)
            findViewById<ListView>(R.id.listView)!!.adapter = adapter

            // Scrolls so the earlier choice is visible when the screen opens.
            findViewById<ListView>(R.id.listView)!!.setSelection(positionSelected)
        }
    }

    /**
     * Shows one card per company with alternating row colours and the remembered company
     * highlighted; its filter narrows the shown rows by name.
     */
    inner class LVTRCompanyDataAdapter : BaseAdapter, Filterable {
        /**
         * Rows currently shown; publishResults replaces it with each filter result. Inside this
         * class it shadows the activity's arrayList.
         */
        private var arrayList: ArrayList<TRCompany> = ArrayList()
        /**
         * Stays the full list passed in; filtering reads from it and the highlight check indexes
         * it with positionSelected.
         */
        private var filterArrayList: ArrayList<TRCompany> = ArrayList()
        private var context: Context? = null
        private var valueFilter: ValueFilter? = null

        constructor(context: Context, arrayList: ArrayList<TRCompany>) : super() {
            this.context = context
            this.arrayList = arrayList!!
            // Both fields start as the same list object, so until the first filter result arrives
            // the shown rows are the full list.
            this.filterArrayList = arrayList
        }

        /**
         * Row views are recycled, so every bind resets the background before the highlight check
         * can override it.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var view: View? = convertView
            val holder: ViewHolder

            // The holder is stored as the view's tag so recycled rows skip the findViewById
            // lookups.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_tr_company, parent, false)
                holder = ViewHolder(view!!)
                view.setTag(holder)
            } else {
                holder = view.tag as ViewHolder
            }

            // Colours follow the position among the shown rows, so they are recomputed after
            // filtering.
            if (position % 2 == 0) {
                holder.llLv!!.setBackgroundResource(R.color.lv1)
            } else {
                holder.llLv!!.setBackgroundResource(R.color.lv2)
            }

            val detail = arrayList[position]

            holder.tvCompany!!.text = detail.SUBAREA_NAME

            // positionSelected is an index into the full list, so the row's company is compared
            // with the company at that index.
            if (positionSelected > -1) {
                // Identity works because filter results hold the same TRCompany objects as the
                // full list. For example, with full list A, B, C and positionSelected 2, filtering
                // to just C makes row 0 show C, which is filterArrayList[2], so that row is
                // highlighted.
                if (detail === filterArrayList[positionSelected]) {
                    holder.llLv!!.setBackgroundResource(R.color.lvSelect)
                }
            }

            // A new listener is set on each bind so a recycled card always reports the company it
            // now shows.
            holder.cvList!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    lihatData(detail)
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
            return arrayList!!.size
        }

        /**
         * Creates the filter once and reuses it for later searches.
         */
        override fun getFilter(): Filter {
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {

            /**
             * Runs on the Filter's worker thread, so it only reads filterArrayList and builds a
             * new list instead of touching the shown rows.
             */
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val results: Filter.FilterResults = Filter.FilterResults()

                if (constraint != null && constraint.length > 0) {
                    val containerList = java.util.ArrayList<TRCompany>()
                    for (count in filterArrayList.indices) {
                        // Case-insensitive substring match on the name, done by upper-casing both
                        // sides with the default locale; "or" matches "North Site" because "OR"
                        // occurs in "NORTH SITE".
                        if ((filterArrayList.get(count).SUBAREA_NAME!!.toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            containerList.add(filterArrayList.get(count))
                        }
                    }

                    results.count = containerList.size
                    results.values = containerList

                } else {
                    // An empty or null query yields a fresh copy of the full list, restoring every
                    // row.
                    val containerList = java.util.ArrayList<TRCompany>()
                    containerList.clear()
                    for (count in filterArrayList.indices) {
                        containerList.add(filterArrayList.get(count))
                    }

                    results.count = containerList.size
                    results.values = containerList

                }

                return results

            }

            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                // Runs on the UI thread; swapping the list and notifying redraws the rows from the
                // new results.
                arrayList = results.values as java.util.ArrayList<TRCompany>
                notifyDataSetChanged()
            }

        }
    }

    /**
     * Caches the three row views found once when a row is inflated.
     */
    private class ViewHolder(view: View?) {
        val llLv: LinearLayout
        val tvCompany: TextView
        val cvList: CardView


        init {
            // The casts require the list_tr_company layout to contain these ids with these widget
            // types.
            llLv = view?.findViewById<View>(R.id.llLv) as LinearLayout
            tvCompany = view!!.findViewById<View>(R.id.tvCompany) as TextView
            cvList = view.findViewById<View>(R.id.cvList) as CardView
        }
    }

    /**
     * An unknown "from" value stores nothing and sets no flag, but the screen still closes.
     */
    internal fun lihatData(detail: TRCompany) {
        when (i.getStringExtra("from").toString()) {
            "TravelRequestTrainTicket" -> {
                val sharedPreferences = getSharedPreferences("SelectTRCompanyOnTRTrainTicket", Context.MODE_PRIVATE)

                // Both keys go into the same file that loadData reads back to mark the selection
                // next time; each apply writes asynchronously.
                sharedPreferences!!.edit().putString("SUBAREA", detail.SUBAREA).apply()
                sharedPreferences!!.edit().putString("SUBAREA_NAME", detail.SUBAREA_NAME).apply()

                // The static flag on the calling class is set only after both preference writes
                // are queued.
                TravelRequestTrainAddActivity.resultCompanyDataOnTRTrainTicket = true
            }

            "TravelRequestAccomodation" -> {
                val sharedPreferences = getSharedPreferences("SelectTRCompanyOnTRAccomodation", Context.MODE_PRIVATE)

                sharedPreferences!!.edit().putString("SUBAREA", detail.SUBAREA).apply()
                sharedPreferences!!.edit().putString("SUBAREA_NAME", detail.SUBAREA_NAME).apply()

                TravelRequestAccomodationAddActivity.resultCompanyDataOnTRAccomodation = true
            }

            "TravelRequestBusTicket" -> {
                val sharedPreferences = getSharedPreferences("SelectTRCompanyOnTRBusTicket", Context.MODE_PRIVATE)

                sharedPreferences!!.edit().putString("SUBAREA", detail.SUBAREA).apply()
                sharedPreferences!!.edit().putString("SUBAREA_NAME", detail.SUBAREA_NAME).apply()

                TravelRequestBusAddActivity.resultCompanyDataOnTRBusTicket = true
            }

            "TravelRequestPlaneTicket" -> {
                val sharedPreferences = getSharedPreferences("SelectTRCompanyOnTRPlaneTicket", Context.MODE_PRIVATE)

                sharedPreferences!!.edit().putString("SUBAREA", detail.SUBAREA).apply()
                sharedPreferences!!.edit().putString("SUBAREA_NAME", detail.SUBAREA_NAME).apply()

                TravelRequestTicketAddActivity.resultCompanyDataOnTRPlaneTicket = true
            }

            "TravelRequestTraveler" -> {
                val sharedPreferences = getSharedPreferences("SelectTRCompanyOnTRTraveler", Context.MODE_PRIVATE)

                sharedPreferences!!.edit().putString("SUBAREA", detail.SUBAREA).apply()
                sharedPreferences!!.edit().putString("SUBAREA_NAME", detail.SUBAREA_NAME).apply()

                TravelRequestTravelerFragment.resultChargedCompanyOnTRTrave = true
            }
        }

        // Hides the keyboard opened for the search field before the screen finishes.
        val inputManager: InputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.etSearch).getWindowToken(), 0)

        finish()
    }

}
