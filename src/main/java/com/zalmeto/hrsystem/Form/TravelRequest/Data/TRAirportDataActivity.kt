/*
 * Shows a searchable list of airports read from a JSON array in shared preferences, and saves the
 * one the user taps as the trip's origin or destination, depending on the intent's "type" extra.
 * onCreate must call loadData before the search box is used, because the text watcher filters
 * through the adapter that loadData creates. The inner adapter keeps the loaded list for filtering
 * and swaps in a new displayed list for each filter result. Each row calls lihatData, which stores
 * the airport's ID and TEXT under keys for that direction, raises a flag on
 * TravelRequestTicketAddActivity and closes the screen.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTicketAddActivity
import com.zalmeto.hrsystem.Model.TRAirport
import com.zalmeto.hrsystem.R
import kotlinx.android.synthetic.main.activity_tr_airport_data.*
import org.json.JSONArray

class TRAirportDataActivity : AppCompatActivity() {
    var adapter: LVTRAirportDataAdapter? = null
    lateinit var i: Intent
    var arrayList: ArrayList<TRAirport> = arrayListOf()
    /**
     * Index in the loaded list of the airport already stored for this direction, or -1 when none
     * matched. The adapter reads it to highlight that row.
     */
    var positionSelected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_airport_data)
        // Must be assigned before loadData, which reads the "type" extra from it.
        i = intent
        loadData()

        etSearch.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // When no master data was stored, adapter stays null, so typing filters nothing.
                adapter?.filter?.filter(s)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        btnClose.setOnClickListener {
            finish()
        }
    }

    fun loadData(){
        arrayList.clear()
        val s: SharedPreferences? = getSharedPreferences("TRData", AppCompatActivity.MODE_PRIVATE)
        val masterData = s?.getString("TRDestFromAndToMasterDataPlaneTicket", null)
        // Without stored master data the list stays empty and no adapter is attached.
        if (masterData !=null){
            val jsonArrayData = JSONArray(masterData)
            // Read before the loop, because inside it the loop index i shadows the Intent field.
            val type = i.getStringExtra("type")
            for (i in 0..jsonArrayData.length()-1){
                val o = jsonArrayData.optJSONObject(i)
                // Each element needs string fields "ID" and "TEXT", since getString throws when
                // either is absent.
                arrayList.add(TRAirport(o.getString("ID"),o.getString("TEXT")))
                // Remember the row of the airport already chosen for this direction
                val selectData: SharedPreferences? = getSharedPreferences("SelectTRAirport", AppCompatActivity.MODE_PRIVATE)
                // A missing extra becomes the string "null", which matches neither branch, so no
                // row is preselected.
                when(type.toString()){
                    "from" -> {
                        val from = selectData?.getString("trFromID", null)
                        if (from !=null){
                            // If several entries share the stored ID, the last one wins.
                            if (o.getString("ID").toString() == from.toString()){
                                positionSelected = i
                            }
                        }
                    }
                    "to" -> {
                        val to = selectData?.getString("trToID", null)
                        if (to !=null){
                            if (o.getString("ID").toString() == to.toString()){
                                positionSelected = i
                            }
                        }
                    }
                }

            }
            adapter =
                LVTRAirportDataAdapter(
                    applicationContext,
                    arrayList
                )
            listView.adapter = adapter
            // Scrolls so the previously chosen airport is in view.
            listView.setSelection(positionSelected)
        }
    }

    /**
     * Saves ID and TEXT as separate keys in the same preferences file that loadData reads for
     * preselection. Any type other than "from" or "to" saves nothing but still sets the flag and
     * closes.
     */
    fun lihatData(detail: TRAirport){
        val type = i.getStringExtra("type")
        val s: SharedPreferences = getSharedPreferences("SelectTRAirport", AppCompatActivity.MODE_PRIVATE)
        when(type.toString()){
            "from" -> {
                s.edit().putString("trFromID", detail.ID).apply()
                s.edit().putString("trFromTEXT", detail.TEXT).apply()
            }
            "to" -> {
                s.edit().putString("trToID", detail.ID).apply()
                s.edit().putString("trToTEXT", detail.TEXT).apply()
            }
        }
        TravelRequestTicketAddActivity.resultAirportOnTRPlaneTicket = true
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard that the search box may have opened before the activity finishes.
        imm.hideSoftInputFromWindow(etSearch.windowToken, 0)
        finish()
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and then reused through the
     * view's tag.
     */
    private class ViewHolder(row: View?) {
        val llLv: LinearLayout = row?.findViewById<View>(R.id.llLv) as LinearLayout
        val tvAirport: TextView = row!!.findViewById<View>(R.id.tvAirport) as TextView
        val cvList: CardView = row!!.findViewById<View>(R.id.cvList) as CardView
    }

    /**
     * arrayList is the list on screen and is replaced by each filter result. filterArrayList keeps
     * the list passed in at construction, so every search starts from all airports.
     */
    inner class LVTRAirportDataAdapter(private var context: Context, private var arrayList: ArrayList<TRAirport>) : BaseAdapter(), Filterable {
        private var valueFilter: ValueFilter? = null
        private var filterArrayList: java.util.ArrayList<TRAirport>? = null

        init {
            this.filterArrayList = arrayList
        }

        override fun getCount(): Int {
            return arrayList!!.size
        }

        override fun getItem(position: Int): Any {
            return arrayList!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val holder: ViewHolder
            var v = convertView
            if (v == null) {
                v = layoutInflater.inflate(R.layout.list_tr_airport, parent, false)
                holder = ViewHolder(v)
                v!!.tag = holder
            } else {
                holder = v!!.tag as ViewHolder
            }
            // Stripes alternate by position in the displayed list. A selected row's highlight
            // below replaces the stripe.
            if (position % 2 == 0){
                holder.llLv.setBackgroundResource(R.color.lv1)
            }else{
                holder.llLv.setBackgroundResource(R.color.lv2)
            }

            val m = arrayList!![position]

            holder.tvAirport.setText(m.TEXT)

            // positionSelected holds an index into the list as loaded. The airport at that index
            // is compared with the row's airport in whatever list is currently displayed.
            if (positionSelected != -1){
                // Compares by reference, which works because filtered lists hold the same objects.
                // Example: loaded [A,B,C] with positionSelected 1; after typing a filter that
                // keeps only B, row 0 is B, and filterArrayList[1] is B, so it is highlighted.
                if (m === filterArrayList!![positionSelected]){
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }

            // Set again on every call, so a recycled row's listener passes its current airport
            // rather than an earlier one.
            holder.cvList.setOnClickListener {
                lihatData(m)
            }
            return v
        }

        override fun getFilter(): Filter {
            // Creates the filter on first use and returns the same instance afterwards.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // Matching is a case-insensitive substring test on TEXT. For example, "jak" is
                // uppercased to "JAK" and is compared with each uppercased TEXT.
                if (constraint != null && constraint.length > 0) {
                    val filterList = ArrayList<TRAirport>()
                    for (i in filterArrayList!!.indices) {
                        if (filterArrayList!![i].TEXT!!.toUpperCase().contains(constraint.toString().toUpperCase())
                        ) {
                            filterList.add(filterArrayList!![i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    val filterList = ArrayList<TRAirport>()
                    filterList.clear()
                    for (i in filterArrayList!!.indices) {
                        filterList.add(filterArrayList!![i])
                    }
                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Only the displayed list changes. The full list in filterArrayList stays as it
                // was for later queries.
                arrayList = results.values as java.util.ArrayList<TRAirport>
                notifyDataSetChanged()
            }
        }
    }
}
