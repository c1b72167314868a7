/*
 * Shows a searchable list of expense category names for a travel request, loaded from shared
 * preferences, and highlights the one saved earlier. loadData parses the stored JSON array into
 * arrayList, notes the index of the saved name, and only then builds the adapter. Each edit to the
 * search box runs the adapter's filter, which swaps the list the adapter shows. Tapping a row
 * saves that name, raises a flag on TravelRequestExpenseAddActivity and closes the screen.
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
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestExpenseAddActivity
import com.zalmeto.hrsystem.Model.TRCategories
import com.zalmeto.hrsystem.R
import kotlinx.android.synthetic.main.activity_tr_categories_data.*
import org.json.JSONArray

class TRCategoriesDataActivity : AppCompatActivity() {
    /**
     * Index into the full loaded list, not the filtered one. It stays -1 when no stored name
     * matches.
     */
    var positionSelected: Int = -1
    var arrayList : ArrayList<TRCategories> = ArrayList()
    var adapter: LVTRCategoriesDataAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tr_categories_data)

        loadData()

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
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

    fun loadData() {
        // Clearing first keeps a repeated call from adding every category twice.
        arrayList.clear()

        val pref = getSharedPreferences("TRData", Context.MODE_PRIVATE)
        // Null when nothing is stored. The adapter then stays null, the list stays empty and the
        // search box's adapter?.filter call does nothing.
        val jsonResult = pref?.getString("TRCategoriesMasterDataExpense",null)
        if (jsonResult !=null){
            val jsonArray = JSONArray(jsonResult)
            val size = jsonArray.length()
            for (i in 0 until size){
                val obj= jsonArray.optJSONObject(i)

                arrayList.add(TRCategories(
                    obj.getString("Name")
                ))

                // This runs for every element, so if names repeat the last match wins. For names
                // [A, B, A] with A saved, positionSelected ends as 2.
                val jsonResultSelect = getSharedPreferences("SelectTRCategories", Context.MODE_PRIVATE)?.getString("Name",null)
                if(jsonResultSelect !=null){
                    if (obj.getString("Name").toString() == jsonResultSelect.toString()){
                        positionSelected= i
                    }
                }
            }

            adapter = LVTRCategoriesDataAdapter(applicationContext,arrayList)
            listView.adapter = adapter
            listView.setSelection(positionSelected)
        }
    }

    private fun lihatData(detail: TRCategories) {
        // Saves the picked name under the key that loadData reads back, so the next visit
        // highlights it.
        getSharedPreferences("SelectTRCategories", Context.MODE_PRIVATE).edit().putString("Name",detail.Name).apply()
        TravelRequestExpenseAddActivity.resultCategoriesOnTRExp = true
        finish()
    }

    /**
     * Holds a row's views, stored in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder(view: View) {
        val llLv: LinearLayout = view.findViewById(R.id.llLv)
        val tvCategories: TextView = view.findViewById(R.id.tvCategories)

        val cvList: CardView = view.findViewById(R.id.cvList)
    }
    inner class LVTRCategoriesDataAdapter(private var context: Context, private var arrayList: ArrayList<TRCategories>)
        : BaseAdapter(), Filterable {
        /**
         * Starts as the same list the adapter shows. publishResults later replaces only arrayList,
         * so this keeps every category and each search starts from the full set.
         */
        private var filterArrayList: ArrayList<TRCategories> = arrayList
        private var valueFilter: ValueFilter? = null

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val holder: ViewHolder
            var rowView = convertView   // reuse views

            if (rowView == null) {
                rowView = layoutInflater.inflate(R.layout.list_tr_categories, parent, false)

                // configure view holder
                holder = ViewHolder(rowView)
                rowView.tag = holder
            } else {
                holder = rowView?.tag as ViewHolder
            }

            /* Set List Background Color */
            if (position % 2 == 0){
                holder.llLv.setBackgroundResource(R.color.lv1)
            } else {
                holder.llLv.setBackgroundResource(R.color.lv2)
            }

            val detail = arrayList[position]
            holder.tvCategories.text = detail.Name

            if(positionSelected >-1){
                // Compares by reference against the full list's item at positionSelected, so the
                // mark follows the item after filtering. With [A, B, C] and C saved at 2,
                // searching "C" shows C at position 0, and C is still highlighted.
                if(detail === filterArrayList.getOrNull(positionSelected)){
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }

            holder.cvList.setOnClickListener {
                /* Button Pilih */
                lihatData(detail)
            }

            return rowView
        }

        /**
         * Counts the list now shown, which after a search is the filtered one.
         */
        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getFilter(): Filter {
            // Creates the filter on first use and reuses it after that.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // Matching upper-cases both sides, so it ignores case and finds substrings: "tax"
                // matches "Taxi". A null or empty query returns a copy of the full list.
                if (constraint != null && constraint.isNotEmpty()) {
                    val filterList = ArrayList<TRCategories>()

                    for (i in 0 until filterArrayList.size) {
                        if (filterArrayList[i].Name!!.toUpperCase().contains((constraint.toString().toUpperCase()))) {
                            filterList.add(filterArrayList[i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    val filterList = ArrayList<TRCategories>()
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
                // Replaces only the list the adapter shows. filterArrayList keeps the full set for
                // the next search.
                arrayList = results.values as ArrayList<TRCategories>
                notifyDataSetChanged()
            }
        }
    }


}
