/*
 * Shows a searchable list of bus numbers for the route passed in the launching Intent, and stores
 * the one the user picks. loadData reads a JSON array from the "TRData" preferences, keeps only
 * entries whose STATION_FROM and STATION_TO equal the "from" and "to" extras, and works out which
 * row was picked before. Typing in etSearch runs the adapter's filter, which narrows the rows by
 * their TEXT. Tapping a row calls lihatData, which writes the choice to the "SelectTRBusNumber"
 * preferences, raises a flag on TravelRequestBusAddActivity and closes the screen.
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
import com.zalmeto.hrsystem.Model.TRBusNumber
import com.zalmeto.hrsystem.R
import kotlinx.android.synthetic.main.activity_tr_bus_number_data.*
import org.json.JSONArray

class TRBusNumberDataActivity : AppCompatActivity() {

    /**
     * Stays null when no master data is stored, so the search listener's safe call then does
     * nothing.
     */
    var adapter : TRBusNumberDataActivity.LVTRBusNumberDataAdapter? = null
    var arrayList = ArrayList<TRBusNumber>()
    /**
     * Index into arrayList, the route-filtered list, of the earlier choice; -1 means none matched.
     */
    var positionSelected = -1
    lateinit var i : Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_bus_number_data)

        // Must be set before loadData, which reads the route extras from it.
        i = getIntent()
        loadData()

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence,
                                           start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence,
                                       start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Filtering runs off the UI thread, and the adapter's rows are replaced when the
                // results are published.
                adapter?.getFilter()?.filter(s)
            }
        })

        btnClose.setOnClickListener {
            this.finish()
        }
    }

    fun loadData(){
        arrayList.clear()
        val prefs = getSharedPreferences("TRData", MODE_PRIVATE)
        val string = prefs?.getString("TRBusNumberMasterDataBusTicket", null)
        if (string != null) {
            val jsonArray = JSONArray(string)

            // Counts matched entries only, so the index lines up with arrayList. Example: entries
            // A (matches), B (other route), C (matches and was chosen before) give pos 0 for A,
            // then 1 for C, so positionSelected becomes 1.
            var pos : Int = -1
            val from = i.getStringExtra("from")
            val to = i.getStringExtra("to")
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.optJSONObject(i)
                // Both sides are compared as strings, so the match is exact and case-sensitive.
                if (jsonObject.getString("STATION_FROM").toString().equals(from.toString()) && jsonObject.getString("STATION_TO").toString().equals(to.toString())){
                    pos+=1
                    arrayList.add(TRBusNumber(
                        jsonObject.getString("ID"),jsonObject.getString("TEXT"),jsonObject.getString("STATION_FROM"),jsonObject.getString("STATION_TO"),jsonObject.getString("DEPARTURE_TIME")
                    ))
                    // Mark the bus number that was chosen before
                    val prefs = getSharedPreferences("SelectTRBusNumber", MODE_PRIVATE)
                    val ID = prefs?.getString("ID",null)
                    // ID and TEXT must both equal the stored values for the row to count as chosen
                    // before.
                    if (ID != null){
                        if (jsonObject.getString("ID").toString().equals(ID.toString())) {
                            val TEXT = prefs?.getString("TEXT", null)
                            if (jsonObject.getString("TEXT").toString().equals(TEXT?.toString())) {
                                positionSelected = pos
                            }
                        }
                    }
                }
            }
            // The adapter gets the same list instance as the activity, which becomes its
            // unfiltered source.
            adapter = LVTRBusNumberDataAdapter(applicationContext, arrayList)
            listView.adapter = adapter
            // Scrolls the earlier choice into view when opening.
            listView.setSelection(positionSelected)
        }
    }

    /**
     * Each field is written with its own apply call under the keys that loadData later reads back
     * as ID and TEXT.
     */
    fun lihatData(trbusnumber: TRBusNumber) {
        val prefs = getSharedPreferences("SelectTRBusNumber", MODE_PRIVATE)
        prefs.edit().putString("ID",trbusnumber.ID).apply()
        prefs.edit().putString("TEXT",trbusnumber.TEXT).apply()
        prefs.edit().putString("STATION_FROM",trbusnumber.STATION_FROM).apply()
        prefs.edit().putString("STATION_TO",trbusnumber.STATION_TO).apply()
        prefs.edit().putString("DEPARTURE_TIME",trbusnumber.DEPARTURE_TIME).apply()
        // The flag is set just before finish, so it is in place when this screen closes.
        TravelRequestBusAddActivity.resultBusNumberDataOnTRBusTicket = true
        val inputManager:InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard left open by the search field before the screen closes.
        inputManager.hideSoftInputFromWindow(etSearch.windowToken,0)
        finish()
    }

    inner class LVTRBusNumberDataAdapter : BaseAdapter, Filterable {

        private var arrayList = java.util.ArrayList<TRBusNumber>()
        private lateinit var context: Context
        /**
         * Holds the full route-filtered list. arrayList starts as the same instance and is swapped
         * for each filter result.
         */
        private var filterArrayList = java.util.ArrayList<TRBusNumber>()
        private var valueFilter: ValueFilter? = null

        constructor(context: Context, arrayList: java.util.ArrayList<TRBusNumber>
        ) {
            this.context = context
            this.arrayList = arrayList
            this.filterArrayList = arrayList
        }

        override fun getCount(): Int {
            return this.arrayList.size
        }

        override fun getItem(position: Int): Any {
            return this.arrayList.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView through the ViewHolder stored in its tag, so findViewById runs only
         * when a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var v = convertView
            val holder : ViewHolder
            if(v == null){
                v = layoutInflater.inflate(R.layout.list_tr_flight, parent, false)

                holder = ViewHolder(v)
                v.setTag(holder)
            }else{
                holder = v.getTag() as ViewHolder
            }
            // Stripes rows by their position in the list shown now, so the colours shift as the
            // filter changes.
            if (position % 2 == 0){
                holder.llLv.setBackgroundResource(R.color.lv1)
            }else{
                holder.llLv.setBackgroundResource(R.color.lv2)
            }
            val trbusnumber = arrayList[position]
            holder.tvFlight.setText(trbusnumber.TEXT)
            // positionSelected indexes the full list. Comparing by identity with the shown item
            // keeps the highlight on the same entry after filtering moves it to another position.
            if (positionSelected > -1 && filterArrayList[positionSelected] === trbusnumber) {
                holder.llLv.setBackgroundResource(R.color.lvSelect)
            }

            // The listener is set again on every bind, so a reused row opens its current item.
            holder.cvList.setOnClickListener {
                lihatData(trbusnumber)
            }
            return v
        }

        override fun getFilter(): Filter {
            // Created once and reused on later calls.
            if (valueFilter == null) {
                valueFilter = ValueFilter()
            }
            return valueFilter as ValueFilter
        }

        private inner class ValueFilter : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // Case-insensitive substring match on TEXT. Example: typing "ab" keeps "XAB-1"
                // because both sides are upper-cased. The !! throws if an entry's TEXT is null.
                if (constraint != null && constraint.length > 0) {
                    val filterList = java.util.ArrayList<TRBusNumber>()
                    for (i in 0 until filterArrayList.size) {
                        if (filterArrayList[i].TEXT!!.toUpperCase()
                                .contains(constraint.toString().toUpperCase())
                        ) {
                            filterList.add(filterArrayList[i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    // An empty or null query returns a copy of the full list, so all rows come
                    // back.
                    val filterList = java.util.ArrayList<TRBusNumber>()
                    filterList.clear()
                    for (i in 0 until filterArrayList.size) {
                        filterList.add(filterArrayList[i])
                    }
                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Replaces the shown list with the result and then redraws. The full list in
                // filterArrayList is left unchanged.
                arrayList = results.values as ArrayList<TRBusNumber>
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Caches the row's three views so that getView can rebind them without looking them up again.
     */
    private class ViewHolder(view : View){
        val llLv : LinearLayout
        val tvFlight: TextView
        val cvList: CardView

        init {
            this.llLv = view.findViewById(R.id.llLv)
            this.tvFlight = view.findViewById(R.id.tvFlight)
            this.cvList = view.findViewById(R.id.cvList)
        }
    }
}
