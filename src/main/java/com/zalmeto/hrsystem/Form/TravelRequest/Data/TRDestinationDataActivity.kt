/*
 * Shows a searchable list of destinations parsed from a JSON array in shared preferences,
 * highlights the one saved earlier, and saves the tapped entry before closing. loadData builds the
 * list and the adapter. Each edit of the search box runs the adapter's filter. A tap calls
 * lihatData, which stores ID and TEXT and sets a flag on TravelRequestDestinationAddActivity. The
 * adapter filters against the full list but draws from a swappable result list.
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
import com.zalmeto.hrsystem.Model.TRDestination
import com.zalmeto.hrsystem.R

import kotlinx.android.synthetic.main.activity_tr_destination_data.*

import org.json.JSONArray

class TRDestinationDataActivity : AppCompatActivity(){

    var arrayList = ArrayList<TRDestination>()
    var adapter: LVTRDestinationDataAdapter? = null
    /**
     * Index into the full, unfiltered list of the entry whose ID matches the saved selection; -1
     * when nothing matches or nothing was saved.
     */
    var positionSelected: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_destination_data)
        // When the destination preference is missing, the adapter stays null, so the safe call in
        // afterTextChanged turns searching into a no-op.
        loadData()

        etSearch.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                adapter?.filter?.filter(s)
            }

        })

        btnClose.setOnClickListener {
            finish()
        }
    }

    fun loadData(){
        // Cleared first so a repeated call does not append duplicates.
        arrayList.clear()

        val pref= this@TRDestinationDataActivity.getSharedPreferences("TRData", Context.MODE_PRIVATE)
        val response = pref?.getString("TRDestinationsMasterDataDestination", null)

        if(response != null){

            val jsonData = JSONArray(response)

            for(i in 0 until jsonData.length()){
                val data = jsonData.optJSONObject(i)
                arrayList.add(TRDestination(data.getString("ID"), data.getString("TEXT")))

                //SELECT VALUE
                val pref= this@TRDestinationDataActivity.getSharedPreferences("SelectTRDestination", Context.MODE_PRIVATE)
                // Checked for every entry, so if several entries share the saved ID, the last
                // index wins.
                val id = pref?.getString("ID", null)

                if (id != null && data.getString("ID").toString() == id.toString()) {
                    positionSelected = i
                }
            }

            adapter = LVTRDestinationDataAdapter(applicationContext, arrayList)
            listView.adapter = adapter
            // Scrolls the list to the saved entry on opening.
            listView.setSelection(positionSelected)
        }
    }

    internal fun lihatData(data: TRDestination){
        val pref = getSharedPreferences("SelectTRDestination", Context.MODE_PRIVATE)
        // Both keys go to the same preference file that loadData reads on the next opening, which
        // is how the highlight returns.
        pref.edit().putString("ID", data.ID).apply()
        pref.edit().putString("TEXT", data.TEXT).apply()

        // Sets a static flag on the add screen to mark that a choice was made.
        TravelRequestDestinationAddActivity.resultDestinationOnTRDest = true
        finish()
    }

    inner class LVTRDestinationDataAdapter(private var context: Context, private var arrayList: ArrayList<TRDestination>) :
        BaseAdapter(), Filterable {
        private var filterArrayList = ArrayList<TRDestination>()
        private var valueFilter: ValueFilter? = null

        init {
            // filterArrayList keeps the full list for filtering, while arrayList is swapped for each
            // result, so clearing the search brings every entry back.
            this.filterArrayList = arrayList
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val vh: ViewHolder
            val view: View
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.list_tr_destination, parent, false)
                vh = ViewHolder(view)
                view.tag = vh
            } else {
                view = convertView
                vh = convertView.tag as ViewHolder
            }

            // Stripes follow the visible position and are set on every bind, because a recycled
            // row keeps its old background.
            vh.llLv.setBackgroundResource(if (position % 2 == 0) R.color.lv1 else R.color.lv2)

            val data = arrayList[position]
            vh.tvDestination.text = data.TEXT

            // The check is by identity against the full list, so the highlight follows the entry
            // through filtering. For example, if the saved entry is full index 5 and the search
            // leaves it alone at row 0, row 0 gets lvSelect instead of its stripe.
            if (positionSelected > -1 && positionSelected < filterArrayList.size && data === filterArrayList[positionSelected]) vh.llLv.setBackgroundResource(R.color.lvSelect)

            // Rebound each time so a recycled row never opens its previous entry.
            vh.cvList.setOnClickListener { lihatData(data) }

            return view
        }

        override fun getFilter(): Filter {
            // Built lazily once and reused for every later search.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                if (constraint != null && constraint.isNotEmpty()) {
                    val filterList = ArrayList<TRDestination>()
                    for (i in filterArrayList.indices) {
                        // Case-insensitive substring match on ID, then on TEXT. The else-if adds
                        // an entry matching both only once. A null ID or TEXT throws at the !!
                        // operator.
                        if ((filterArrayList[i].ID!!.toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            filterList.add(filterArrayList[i])
                        } else if ((filterArrayList[i].TEXT!!.toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            filterList.add(filterArrayList[i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList

                } else {
                    // An empty or null query yields a fresh copy of the full list, so the
                    // displayed list never becomes the same object as filterArrayList.
                    val filterList = ArrayList<TRDestination>()
                    filterList.clear()
                    for (i in filterArrayList.indices) {
                        filterList.add(filterArrayList[i])
                    }
                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Filter runs performFiltering off the main thread and this method on it. Swapping
                // the reference and then notifying redraws the list with the new results.
                arrayList = results.values as ArrayList<TRDestination>
                notifyDataSetChanged()
            }

        }
    }

    /**
     * Holds the row's views, found once per inflated row and kept in its tag for reuse.
     */
    private class ViewHolder (view: View) {
        val llLv: LinearLayout = view.findViewById(R.id.llLv)
        val tvDestination: TextView = view.findViewById(R.id.tvDestination)
        val cvList: CardView = view.findViewById(R.id.cvList)
    }

}
