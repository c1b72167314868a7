/*
 * Shows a searchable list of bus stations read from a JSON array cached in shared preferences, and
 * saves the one the user taps as either the departure or the destination. The intent extra "type"
 * ("from" or "to") picks which pair of keys in the "SelectTRBusStation" preferences is read to
 * highlight the earlier choice and written on a new one. onCreate loads the data and wires the
 * search box to the adapter's filter; a row tap goes through lihatData, which saves the choice,
 * sets a static flag on TravelRequestBusAddActivity and finishes. The inner adapter keeps the full
 * list apart from the filtered list it displays.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestBusAddActivity
import com.zalmeto.hrsystem.Model.TRBusStation
import com.zalmeto.hrsystem.R

import kotlinx.android.synthetic.main.activity_tr_bus_station_data.*

import org.json.JSONArray

class TRBusStationDataActivity : AppCompatActivity() {
    /**
     * Full station list in JSON order; the adapter receives this same list object as its
     * unfiltered source.
     */
    var arrayList = ArrayList<TRBusStation>()

    var adapter: LVTRBusStationDataAdapter? = null
    /**
     * Index into arrayList of the station saved earlier for the current direction, or -1 when none
     * matched; the adapter uses it to highlight that row.
     */
    var positionSelected = -1
    /**
     * Set from the launching intent in onCreate before loadData runs, because loadData reads its
     * "type" extra.
     */
    lateinit var i: Intent
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_bus_station_data)

        i = intent
        loadData()
        // Each edit re-filters the list; when no cached data was found the adapter is null and the
        // safe call skips filtering.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                adapter?.filter?.filter(editable)
            }
        })
        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Rebuilds the list from the cached JSON, where each element needs string fields "ID" and
     * "TEXT". With no cached JSON the list stays empty and no adapter is attached.
     */
    fun loadData() {
        arrayList.clear()
        val pref = getSharedPreferences("TRData", Context.MODE_PRIVATE)
        val json = pref?.getString("TRFromAndToMasterDataBusTicket", null)
        if (json != null) {
            val jsonArray = JSONArray(json)
            // Read before the loop because inside it the name i is the loop index, which hides the
            // Intent field.
            val fromto = i.getStringExtra("type")
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.optJSONObject(i)
                val ID = jsonObject.getString("ID")
                val TEXT = jsonObject.getString("TEXT")
                arrayList.add(
                    TRBusStation(
                        ID,
                        TEXT
                    )
                )
                // Remember the index of the station previously chosen for this direction
                val pref = getSharedPreferences("SelectTRBusStation", Context.MODE_PRIVATE)
                // If several entries share the saved ID, the last one wins; a type other than
                // "from" or "to" leaves positionSelected unchanged.
                when (fromto.toString()) {
                    "from" -> {
                        val ID = pref?.getString("trFromID", null)
                        if (ID != null) {
                            if (jsonObject.getString("ID").toString() == ID.toString()) {
                                positionSelected = i
                            }
                        }
                    }
                    "to" -> {
                        val ID = pref?.getString("trToID", null)
                        if (ID != null) {
                            if (jsonObject.getString("ID").toString() == ID.toString()) {
                                positionSelected = i
                            }
                        }
                    }
                }
            }
            adapter = LVTRBusStationDataAdapter(applicationContext, arrayList)
            listView.adapter = adapter
            // Scrolls so the previously chosen station is in view when the screen opens.
            listView.setSelection(positionSelected)
        }
    }

    /**
     * Called from a row tap with the tapped station; it stores both ID and TEXT under the trFrom
     * or trTo keys chosen by the same "type" extra used in loadData.
     */
    internal fun lihatData(detail: TRBusStation) {
        val fromto = i.getStringExtra("type")
        val pref = getSharedPreferences(
            "SelectTRBusStation",
            Context.MODE_PRIVATE
        )
        when (fromto.toString()) {
            "from" -> {
                pref.edit().putString("trFromID", detail.ID).apply()
                pref.edit().putString("trFromTEXT", detail.TEXT).apply()
            }
            "to" -> {
                pref.edit().putString("trToID", detail.ID).apply()
                pref.edit().putString("trToTEXT", detail.TEXT).apply()
            }
        }
        TravelRequestBusAddActivity.resultBusStationOnTRBusTicket = true

        // Hides the keyboard opened for the search box before the activity closes.
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(etSearch.windowToken, 0)
        finish()
    }

    /**
     * Adapter whose arrayList holds the rows currently shown and is swapped by the filter, while
     * filterArrayList keeps the unfiltered list that every filtering pass starts from.
     */
    inner class LVTRBusStationDataAdapter(private var context: Context, private var arrayList: ArrayList<TRBusStation>) : BaseAdapter(), Filterable {

        private var filterArrayList: ArrayList<TRBusStation> = arrayList
        private var valueFilter: ValueFilter? = null
        public override fun getCount(): Int {
            return arrayList.size
        }

        public override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        public override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses recycled row views through the ViewHolder stored in the tag. Rows alternate two
         * background colours by position, and the previously chosen station gets the highlight
         * colour instead.
         */
        public override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertViewMutable = convertView
            val holder: ViewHolder
            if (convertViewMutable == null) {
                convertViewMutable = layoutInflater.inflate(R.layout.list_tr_airport, parent, false)
                holder = ViewHolder(convertViewMutable)
                convertViewMutable.tag = holder
            } else {
                holder = convertViewMutable.tag as ViewHolder
            }
            if (position % 2 == 0) {
                holder.llLv.setBackgroundResource(R.color.lv1)
            } else {
                holder.llLv.setBackgroundResource(R.color.lv2)
            }
            val mDetail = arrayList[position]
            holder.tvAirport.text = mDetail.TEXT
            // positionSelected indexes the unfiltered list, so the row is matched by object
            // identity; e.g. with the saved station at index 5, a filter that leaves it as row 0
            // still highlights row 0.
            if (positionSelected > -1) {
                if (mDetail === filterArrayList[positionSelected]) {
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }
            holder.cvList.setOnClickListener { lihatData(mDetail) }
            return convertViewMutable
        }

        /**
         * Created once and reused for every search.
         */
        public override fun getFilter(): Filter {
            if (valueFilter == null) {
                valueFilter = ValueFilter()
            }
            return valueFilter as ValueFilter
        }

        private inner class ValueFilter : Filter() {
            /**
             * Runs a case-insensitive substring match on TEXT over the full list, e.g. constraint
             * "ban" keeps "Bandung" because "BANDUNG" contains "BAN". A null or empty constraint
             * returns a copy of the whole list.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                if (constraint != null && constraint.length > 0) {
                    val filterList = ArrayList<TRBusStation>()
                    for (i in 0 until filterArrayList.size) {
                        if ((filterArrayList[i].TEXT!!.toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            filterList.add(filterArrayList[i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    val filterList = ArrayList<TRBusStation>()
                    filterList.clear()
                    for (i in 0 until filterArrayList.size) {
                        filterList.add(filterArrayList[i])
                    }
                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            /**
             * Replaces only the displayed list; filterArrayList stays intact, so a later, shorter
             * query can widen the results again.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                arrayList = results.values as ArrayList<TRBusStation>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Looks up the row's container, label and clickable card once per inflated row; the casts fail
     * if the layout lacks any of these ids.
     */
    private class ViewHolder(view: View?) {
        val llLv: LinearLayout = view?.findViewById<View>(R.id.llLv) as LinearLayout
        val tvAirport: TextView = view?.findViewById<View>(R.id.tvAirport) as TextView
        val cvList: CardView = view?.findViewById<View>(R.id.cvList) as CardView
    }
}
