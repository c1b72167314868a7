/*
 * Lets the user pick a train station as the origin or destination of a travel request ticket. The
 * station list is read as JSON from shared preferences. The intent's "type" extra decides whether
 * the pick is for "from" or "to", and the ID already stored for that side sets positionSelected.
 * The inner adapter shows and highlights the rows, and its filter narrows them as text is typed
 * into the search box. Tapping a row calls lihatData, which stores the chosen ID and TEXT, raises
 * a flag on TravelRequestTrainAddActivity and closes the activity.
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
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTrainAddActivity
import com.zalmeto.hrsystem.Model.TRTrainStation
import com.zalmeto.hrsystem.R

import org.json.JSONArray

class TRTrainStationDataActivity : AppCompatActivity() {

    /**
     * Full station list built by loadData; it is handed to the adapter, which starts out sharing
     * this same list object.
     */
    var arrayList = ArrayList<TRTrainStation>()
    /**
     * Index, within the full unfiltered list, of the station already stored for the current side;
     * stays -1 when no stored ID matches.
     */
    var positionSelected = -1
    var adapter: LVTRTrainStationDataAdapter ?= null
    /**
     * Launching intent, kept so loadData and lihatData can read its "type" extra; it must be
     * assigned before loadData runs in onCreate.
     */
    lateinit var i : Intent
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_train_station_data)

        i = getIntent()

        loadData()

        var etSearch = findViewById<EditText>(R.id.etSearch)
        etSearch.addTextChangedListener(object : TextWatcher {
            // adapter is null when no station JSON was stored, so typing then does nothing.
            override fun afterTextChanged(s: Editable) {
                //after the change calling the method and passing the search input
                adapter?.filter?.filter(s)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
            }
        })

        var btnClose = findViewById<ImageButton>(R.id.btnClose)
        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    fun loadData() {
        // Cleared so that a repeated call does not append the stations a second time.
        arrayList.clear()
        var prefTR = getSharedPreferences("TRData", Context.MODE_PRIVATE)
        var jsonData = prefTR?.getString("TRFromAndToMasterDataTrainTicket",null)
        // With no stored JSON the adapter is never created and the ListView stays empty.
        if(jsonData != null)
        {
            var arrayJSON = JSONArray(jsonData)
            // Read before the loop because inside it the name i refers to the loop index, not the
            // intent.
            var type = i.getStringExtra("type")
            for (i in 0 until arrayJSON.length()) {
                var returnedData = arrayJSON.optJSONObject(i)
                // getString throws if an entry lacks ID or TEXT, which ends the load.
                var ID = returnedData.getString("ID")
                var TEXT = returnedData.getString("TEXT")
                arrayList.add(
                    TRTrainStation(
                        ID,TEXT
                    )
                )
                val prefSelectPort = getSharedPreferences("SelectTRTrainStation", Context.MODE_PRIVATE)
                // Only "from" and "to" look up a stored ID; e.g. if trFromID equals the ID of the
                // third entry, positionSelected becomes 2, and if several entries match, the last
                // one wins.
                when (type.toString()) {
                    "from" -> {
                        var trFromID = prefSelectPort?.getString("trFromID", null)
                        if(trFromID != null && returnedData.getString("ID").toString() == trFromID.toString()){
                            positionSelected = i
                        }
                    }
                    "to" -> {
                        var trToID = prefSelectPort?.getString("trToID", null)
                        if(trToID != null && returnedData.getString("ID").toString() == trToID.toString()){
                            positionSelected = i
                        }
                    }
                }
            }
            adapter = LVTRTrainStationDataAdapter(applicationContext, arrayList)
            findViewById<ListView>(R.id.listView).adapter = adapter
            // Scrolls the list so the previously chosen station is in view.
            findViewById<ListView>(R.id.listView).setSelection(positionSelected)
        }
    }

    /**
     * Runs on a row click and saves the station under the keys of the side named by the extra; any
     * other type saves nothing but still sets the flag and finishes.
     */
    internal fun lihatData(detail: TRTrainStation) {
        var selectedType = i.getStringExtra("type")
        var pref = getSharedPreferences("SelectTRTrainStation", Context.MODE_PRIVATE)
        when (selectedType.toString()) {
            "from" -> {
                pref.edit().putString("trFromID", detail.ID).apply()
                pref.edit().putString("trFromTEXT", detail.TEXT).apply()
            }
            "to" -> {
                pref.edit().putString("trToID", detail.ID).apply()
                pref.edit().putString("trToTEXT", detail.TEXT).apply()
            }
        }

        // Tells TravelRequestTrainAddActivity that a station was chosen; it is set before finish()
        // is called.
        TravelRequestTrainAddActivity.resultTrainStationOnTRTrainTicket = true

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard opened by the search box before the activity closes.
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etSearch).getWindowToken(), 0)
        finish()
    }

    inner class LVTRTrainStationDataAdapter(context: Context, arrayList: ArrayList<TRTrainStation>):
        BaseAdapter(), Filterable {

        /**
         * List currently shown, which is the filtered result once a filter has run.
         */
        private var arrayList = java.util.ArrayList<TRTrainStation>()
        /**
         * Full source list that every filter pass reads from, so widening the query again restores
         * the removed stations.
         */
        private var filterArrayList = java.util.ArrayList<TRTrainStation>()
        private var valueFilter: ValueFilter? = null //to implement filters
        private var context: Context

        init {
            this.context = context
            this.arrayList = arrayList
            // Both fields start as the same list object and diverge only when publishResults
            // assigns a new list.
            this.filterArrayList = arrayList
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var cv = convertView
            val holder : ViewHolder
            // A row is inflated only when none is recycled; otherwise its views come back through
            // the ViewHolder tag.
            if(convertView == null){
                cv = layoutInflater.inflate(R.layout.list_tr_airport,parent,false)
                holder = ViewHolder(cv)
                cv.setTag(holder)
            }
            else{
                holder = cv!!.getTag() as ViewHolder
            }
            when {
                // Rows alternate by their position in the shown list: position 0 gets lv1,
                // position 1 gets lv2.
                position % 2 == 0 -> holder.llLv.setBackgroundResource(R.color.lv1)
                else -> holder.llLv.setBackgroundResource(R.color.lv2)
            }

            val detail = arrayList[position]

            holder.tvAirport.text = detail.TEXT

            // positionSelected indexes the full list, so the chosen station is fetched there and
            // compared by reference with this row's item; the highlight therefore follows that
            // station when filtering moves it to another row.
            if(this@TRTrainStationDataActivity.positionSelected > -1){
                if (filterArrayList[this@TRTrainStationDataActivity.positionSelected] === detail) {
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }


            // The listener is set again on every bind so that a recycled row acts on the item it
            // now shows.
            holder.cvList.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@TRTrainStationDataActivity.lihatData(detail)
                }
            })

            return cv
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            // The position doubles as the ID, so an item's ID changes when filtering shifts it.
            return position.toLong()
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getFilter(): Filter {
            // The filter is created on first use and reused after that.
            if (valueFilter == null) {

                valueFilter = ValueFilter()
            }

            return valueFilter as ValueFilter
        }

        private inner class ValueFilter : Filter() {

            //Invoked in a worker thread to filter the data according to the constraint.
            protected override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results =
                    Filter.FilterResults()
                // Case-insensitive substring match: the query "sta" keeps "North Station" because
                // both sides are uppercased.
                if (constraint != null && constraint.length > 0) {
                    val filterList: ArrayList<TRTrainStation> =
                        ArrayList<TRTrainStation>()
                    run {
                        var i = 0
                        while (i < filterArrayList.size) {
                            if (filterArrayList[i].TEXT!!.toUpperCase()
                                    .contains(constraint.toString().toUpperCase())
                            ) {
                                filterList.add(filterArrayList[i])
                            }
                            i++
                        }
                    }

                    results.count = filterList.size
                    results.values = filterList
                } else {
                    // For a null or empty query, a new list holding every source item is returned,
                    // so the full list shows again.
                    val filterList: ArrayList<TRTrainStation> =
                        ArrayList<TRTrainStation>()
                    filterList.clear()
                    run {
                        var i = 0
                        while (i < filterArrayList.size) {
                            filterList.add(filterArrayList[i])
                            i++
                        }
                    }

                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }


            //Invoked in the UI thread to publish the filtering results in the user interface.
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Replaces the shown list; notifyDataSetChanged makes the ListView rebind rows
                // with the new count.
                arrayList = results.values as ArrayList<TRTrainStation>

                notifyDataSetChanged()
            }
        }
    }

    /**
     * Caches a row's views so getView avoids repeated findViewById calls.
     */
    private class ViewHolder(view: View) {
        val llLv: LinearLayout= view.findViewById(R.id.llLv)
        val tvAirport: TextView = view.findViewById(R.id.tvAirport)
        val cvList: CardView = view.findViewById(R.id.cvList)
    }
}
