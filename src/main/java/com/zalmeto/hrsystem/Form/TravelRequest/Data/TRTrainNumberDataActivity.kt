/*
 * Lets the user pick a train number from master data cached in shared preferences, narrowed to the
 * from and to stations passed in the launching intent. onCreate keeps the intent, then loadData
 * parses the cached JSON, keeps the matching entries in order and works out which row was chosen
 * earlier. The adapter draws those rows and highlights that one, and typing in the search box runs
 * the adapter's filter over the entry text. Tapping a row goes to lihatData, which writes the
 * choice back to shared preferences, sets a static flag, hides the keyboard and closes the screen.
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
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTrainAddActivity
import com.zalmeto.hrsystem.Model.TRTrainNumber
import com.zalmeto.hrsystem.R

import kotlinx.android.synthetic.main.activity_tr_train_number_data.*

import org.json.JSONArray

@Suppress("DEPRECATION")
class TRTrainNumberDataActivity : AppCompatActivity() {
    /**
     * Rows matching the requested stations; the adapter starts out sharing this same list
     * instance.
     */
    var arrayList: ArrayList<TRTrainNumber> = ArrayList()
    var adapter: TRTrainNumberDataActivity.LVTRTrainNumberDataAdapter? = null
    lateinit var i: Intent
    /**
     * Index into the station-matched list of the entry chosen earlier, or -1 when none matched.
     */
    var positionSelected: Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_train_number_data)
        // Stored before loadData runs, since loadData reads the station extras from it.
        i = intent
        loadData()
        etSearch.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // no adapter exists when no master data was stored
                adapter?.filter?.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        // Closing this way leaves the stored selection and the static flag untouched.
        btnClose.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    /**
     * Runs once from onCreate. When nothing is cached under the master-data key, no adapter is set
     * and the list stays empty.
     */
    fun loadData(){
        arrayList.clear()

        var sharedPref = getSharedPreferences("TRData", Context.MODE_PRIVATE)
        var TRTrainNumberMasterDataTrainTicket: String? = sharedPref.getString("TRTrainNumberMasterDataTrainTicket", null)

        if(TRTrainNumberMasterDataTrainTicket != null){
            val jsonArray: JSONArray = JSONArray(TRTrainNumberMasterDataTrainTicket)



            // Counts only kept entries, so it equals the row index in arrayList, not the index in
            // the JSON array.
            var x:Int = 0
            var STATION_FROMSelected = i.getStringExtra("from")
            var STATION_TOSelected = i.getStringExtra("to")

            for(j in 0 until jsonArray.length()){
                var jsonObject = jsonArray.optJSONObject(j)

                // Both station fields must match exactly. For example, an entry with the right
                // origin but a different destination is skipped, and x does not advance.
                if(jsonObject.getString("STATION_FROM").toString() == STATION_FROMSelected.toString() && jsonObject.getString("STATION_TO").toString() == STATION_TOSelected.toString()){
                    var ID: String = jsonObject.getString("ID")
                    var TEXT: String = jsonObject.getString("TEXT")
                    var STATION_FROM: String = jsonObject.getString("STATION_FROM")
                    var STATION_TO: String = jsonObject.getString("STATION_TO")
                    var DEPARTURE_TIME: String = jsonObject.getString("DEPARTURE_TIME")

                    arrayList.add(TRTrainNumber(ID,TEXT,STATION_FROM,STATION_TO,DEPARTURE_TIME))

                    // A previous pick is recognised only when both its ID and its TEXT match, so
                    // an entry whose text changed after it was chosen is not highlighted.
                    var sharedPref = getSharedPreferences("SelectTRTrainNumber", Context.MODE_PRIVATE)
                    var oldIdSelected: String? = sharedPref.getString("ID", null)
                    if(oldIdSelected != null){
                        if(jsonObject.getString("ID").toString() == oldIdSelected.toString()){
                            var entryText: String = jsonObject.getString("TEXT").toString()
                            var oldTextSelectedSave: String? = sharedPref.getString("TEXT", null)
                            if(entryText == oldTextSelectedSave?.toString()){
                                positionSelected = x
                            }
                        }
                    }

                    x++;
                }
            }

            // The activity's list is passed in, so the adapter's full and visible lists both begin
            // as this one instance.
            adapter = LVTRTrainNumberDataAdapter(applicationContext,arrayList)

            var listView = findViewById<ListView>(R.id.listView)
            listView.adapter = adapter

            // Scrolls so the earlier choice is in view when the screen opens.
            listView.setSelection(positionSelected)
        }
    }

    /**
     * Holds the three child views of an inflated row so recycled rows skip the lookups. It is
     * stored in the row's tag.
     */
    private class ViewHolder(view: View?) {
        val llLv = view?.findViewById(R.id.llLv) as LinearLayout
        val tvFlight = view?.findViewById(R.id.tvFlight) as TextView
        val cvList = view?.findViewById(R.id.cvList) as CardView
    }

    /**
     * arrayList here is the set of rows currently shown and is replaced by each filter result.
     * filterArrayList keeps the full station-matched list, which is used for filtering and for the
     * highlight check.
     */
    inner class LVTRTrainNumberDataAdapter(private val context: Context, private var arrayList: ArrayList<TRTrainNumber>) : BaseAdapter(), Filterable {
        private var filterArrayList: ArrayList<TRTrainNumber> = arrayList
        private var valueFilter: ValueFilter? = null
        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup?
        ): View? {
            val view: View?
            val vh: ViewHolder
            if (convertView == null) {
                // New rows are inflated from list_tr_flight, and recycled rows reuse their holder
                // through the tag.
                view = layoutInflater.inflate(R.layout.list_tr_flight, parent, false)
                vh = ViewHolder(view)

                view!!.tag = vh
            } else {
                view = convertView
                vh = view.tag as ViewHolder
            }

            // Alternating background by visible position; a highlighted row has it overwritten
            // just below.
            vh.llLv.setBackgroundResource(if (position % 2 == 0) R.color.lv1 else R.color.lv2)
            val trainNumber = arrayList[position]

            vh.tvFlight.text = trainNumber.TEXT

            // positionSelected indexes the full list, so the row is compared by identity with that
            // entry. This keeps the highlight on the right item after filtering moves it to
            // another position.
            if(positionSelected > -1){
                if(trainNumber === filterArrayList[positionSelected]){
                    vh.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }

            // The listener is set on every call because a recycled row's card must point at the
            // entry it now shows.
            vh.cvList.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    lihatData(trainNumber)
                }
            })

            return view
        }

        override fun getFilter(): Filter {
            // Created on first use and reused afterwards.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {

            /**
             * Android runs this off the main thread. It reads only filterArrayList and builds a
             * new list without touching the shown one. Matching is a case-insensitive substring
             * test on TEXT; for example, "ab" keeps "XAB12".
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()

                if (constraint != null && constraint.isNotEmpty()) {

                    val filterList: ArrayList<TRTrainNumber> =
                            ArrayList<TRTrainNumber>()

                    for (i in filterArrayList.indices) {
                        if ((filterArrayList[i].TEXT!!.toUpperCase()).contains(
                                        constraint.toString().toUpperCase(),false)) {

                            filterList.add(filterArrayList[i])
                        }
                    }

                    results.count = filterList.size
                    results.values = filterList

                } else {
                    //otherwise retain original list
                    val filterList: ArrayList<TRTrainNumber> = ArrayList<TRTrainNumber>()
                    // An empty or null query yields a fresh copy of the full list, so the shown
                    // list never again becomes the same instance as filterArrayList.
                    filterList.clear()

                    for (i in filterArrayList.indices) {
                        filterList.add(filterArrayList[i])
                    }

                    results.count = filterList.size
                    results.values = filterList

                }

                return results
            }

            override fun publishResults(
                    constraint: CharSequence,
                    results: FilterResults
            ) {
                // Runs on the main thread. It swaps the shown list, then notifies so the rows
                // redraw from the new result.
                arrayList = results.values as ArrayList<TRTrainNumber>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Called from a row click with the entry shown there. loadData later reads the saved ID and
     * TEXT back to find the earlier choice.
     */
    internal fun lihatData(detail: TRTrainNumber) {
        val pref = this.getSharedPreferences("SelectTRTrainNumber", Context.MODE_PRIVATE)

        pref.edit().putString("ID", detail.ID).apply()
        pref.edit().putString("TEXT", detail.TEXT).apply()
        pref.edit().putString("STATION_FROM", detail.STATION_FROM).apply()
        pref.edit().putString("STATION_TO", detail.STATION_TO).apply()
        pref.edit().putString("DEPARTURE_TIME", detail.DEPARTURE_TIME).apply()

        // Set to true only on this path; the close button leaves it as it was.
        TravelRequestTrainAddActivity.resultTrainNumberDataOnTRTrainTicket = true

        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard the search box may have opened before the screen finishes.
        inputManager.hideSoftInputFromWindow(etSearch.windowToken, 0)

        finish()
    }
}
