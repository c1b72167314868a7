/*
 * Shows a searchable list of travel-request transport types and records the one the user taps.
 * loadData parses a JSON array stored under "TRTransTypeMasterDataDestination" in the "TRData"
 * preferences and builds the rows. It also finds the index of the ID saved in the
 * "SelectTRTransType" preferences so that row is highlighted. Typing in etSearch runs the
 * adapter's filter, which matches on ID or TEXT. A tap writes the row's ID and TEXT back to
 * "SelectTRTransType", raises a flag on TravelRequestDestinationAddActivity and closes the screen.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestDestinationAddActivity
import com.zalmeto.hrsystem.Model.TRTransType
import com.zalmeto.hrsystem.R

import kotlinx.android.synthetic.main.activity_tr_trans_type_data.*

import org.json.JSONArray

class TRTransTypeDataActivity : AppCompatActivity() {

    /**
     * The adapter receives this same list instance, which loadData clears before refilling.
     */
    var arrayList = ArrayList<TRTransType>()
    var adapter: LVTRTransTypeDataAdapter? = null
    /**
     * Index into the full, unfiltered list of the previously chosen entry; it stays -1 when no
     * saved ID matches.
     */
    var positionSelected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_trans_type_data)

        loadData()

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // adapter stays null when no JSON was stored, so the filter call is then skipped.
                adapter?.filter?.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        btnClose.setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    fun loadData(){

        arrayList.clear()

        val prefs = getSharedPreferences("TRData", Context.MODE_PRIVATE)
        // With no stored JSON, no rows are built and no adapter is attached to listView.
        val json = prefs?.getString("TRTransTypeMasterDataDestination", null)

        if(json != null){

            val array = JSONArray(json)
            val len = array.length()

            for (i in 0 until len) {

                // Each array element is expected to be an object carrying both "ID" and "TEXT"
                // strings.
                val trTransType = array.optJSONObject(i)

                val ID = trTransType.getString("ID")
                val TEXT = trTransType.getString("TEXT")

                arrayList.add(TRTransType(ID, TEXT))

                //pilih sibmit values
                val prefs = getSharedPreferences("SelectTRTransType", Context.MODE_PRIVATE)
                val selectedID = prefs?.getString("ID", null)

                if(selectedID != null){

                    // For example, if the saved ID equals the ID at index 2, positionSelected
                    // becomes 2. If several entries match, the last one wins.
                    if(trTransType.getString("ID").toString() == selectedID.toString()) {
                        positionSelected = i
                    }
                }
            }

            adapter =
                    LVTRTransTypeDataAdapter(
                        applicationContext,
                        arrayList
                    )
            listView.adapter = adapter

            // Scrolls the list so the previously chosen row is in view.
            listView.setSelection(positionSelected)

        }
    }

    /**
     * The stored values are the same ones loadData reads to highlight this entry the next time the
     * screen opens. The static flag tells the destination screen that a new transport type is
     * waiting.
     */
    fun lihatData(trTransType: TRTransType){
        val prefs = getSharedPreferences("SelectTRTransType", Context.MODE_PRIVATE)
        prefs.edit().putString("ID", trTransType.ID).apply()
        prefs.edit().putString("TEXT", trTransType.TEXT).apply()
        TravelRequestDestinationAddActivity.resultTransTypeOnTRDest = true
        finish()
    }

    inner class LVTRTransTypeDataAdapter(// Declare Variables
            private var context: Context,
            private var arrayList: ArrayList<TRTransType>
    ) : BaseAdapter(), Filterable{
        private var filterArrayList: ArrayList<TRTransType> = ArrayList()
        private var valueFilter: ValueFilter? = null
        /**
         * Both fields start as the same list. Only arrayList is replaced by filter results, so
         * filterArrayList keeps every entry as the source for later searches.
         */
        init {
            this.arrayList = arrayList
            this.filterArrayList = arrayList
        }

        override fun getCount(): Int {
            // Count and items come from the currently shown list, which may be filtered.
            return arrayList.size
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getFilter(): Filter {
            // The filter is created on first use and reused after that.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        override fun getView(position: Int, _convertView: View?, parent: ViewGroup?): View? {
            var convertView = _convertView
            val vh: ViewHolder
            // A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
            // once per inflated view.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_tr_transtype, parent, false)

                vh = ViewHolder(convertView)
                convertView!!.tag = vh

            } else {
                vh = convertView.tag as ViewHolder
            }

            // Alternating stripes follow the shown position: row 0 gets lv1, row 1 gets lv2.
            vh.llLv.setBackgroundResource(if (position % 2 == 0) R.color.lv1 else R.color.lv2)

            val trTransType = arrayList[position]

            vh.tvTransType.text = trTransType.TEXT

            if(positionSelected>-1) {
                // The check compares object identity with the entry at positionSelected in the
                // full list, so the highlight follows that item wherever filtering places it. It
                // runs after the stripe so the highlight colour overrides it.
                if (trTransType === filterArrayList[positionSelected]) {
                    vh.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }

            vh.cvList.setOnClickListener { lihatData(trTransType) }

            return convertView
        }

        private inner class ValueFilter : Filter() {

            //Invoked in a worker thread to filter the data according to the constraint.
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val results = Filter.FilterResults()
                // Matching is case-insensitive on ID or TEXT; for example, "bus" keeps an entry
                // whose TEXT is "Bus". The else branch returns a copy of every entry, so clearing
                // the search restores the full list.
                if (constraint != null && constraint.isNotEmpty()) {
                    val filterList = ArrayList<TRTransType>()
                    for (i in filterArrayList.indices) {
                        if (filterArrayList[i].ID!!.toUpperCase().contains(constraint.toString().toUpperCase())) {

                            filterList.add(filterArrayList[i])

                        } else if (filterArrayList[i].TEXT!!.toUpperCase().contains(constraint.toString().toUpperCase())) {

                            filterList.add(filterArrayList[i])

                        }
                    }
                    results.count = filterList.size

                    results.values = filterList
                } else {

                    val filterList = ArrayList<TRTransType>()

                    filterList.clear()

                    for (i in filterArrayList.indices) {
                        filterList.add(filterArrayList[i])
                    }

                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                // The shown list is swapped for the filtered one, and the list view is redrawn.
                arrayList = results.values as ArrayList<TRTransType>
                notifyDataSetChanged()
            }
        }
    }

    // View Holder Pattern
    private class ViewHolder(view: View) {
        val llLv: LinearLayout = view.findViewById(R.id.llLv)
        val tvTransType: TextView = view.findViewById(R.id.tvTransType)
        val cvList: CardView = view.findViewById(R.id.cvList)
    }
}
