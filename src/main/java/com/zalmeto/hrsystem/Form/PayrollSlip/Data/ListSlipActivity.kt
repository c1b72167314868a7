/*
 * Shows the slip list stored as JSON under ListSlip in the PSData preferences, lets the user
 * narrow it with a search box and records the chosen entry. onCreate calls loadData, which parses
 * the list, finds the index of the previously saved ID and binds a ListSlipAdapter. Typing in
 * etSearch runs the adapter's filter, which swaps the displayed list. Tapping a row calls
 * lihatData, which writes ID and TEXT to the SelectListSlip preferences, sets
 * PayrollSlipActivity.result_list_slip and finishes. The activity's arrayList is the same object
 * the adapter keeps as its unfiltered source.
 */
package com.zalmeto.hrsystem.Form.PayrollSlip.Data

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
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
import com.zalmeto.hrsystem.Form.PayrollSlip.PayrollSlipActivity
import com.zalmeto.hrsystem.Model.ListSlip
import com.zalmeto.hrsystem.R
import org.json.JSONArray

class ListSlipActivity : AppCompatActivity() {
    var adapter: ListSlipAdapter? = null
    var arrayList: ArrayList<ListSlip> = ArrayList()
    /**
     * Index in the unfiltered list of the entry whose ID matches the saved selection; -1 means no
     * match and turns off the row highlight.
     */
    var positionSelected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_slip)
        loadData()

        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // loadData creates the adapter only when a stored list exists.
                adapter?.filter?.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        findViewById<ImageButton>(R.id.btnClose).setOnClickListener { finish() }
    }

    fun loadData() {
        // Cleared first so a repeated call does not append duplicates to the list the adapter
        // shares.
        arrayList.clear()

        val sPref = getSharedPreferences("PSData", Context.MODE_PRIVATE)
        // Without a stored ListSlip string no adapter is created and the list stays empty.
        if (sPref?.getString("ListSlip", null) != null) {
            val jsonArray = JSONArray(sPref.getString("ListSlip", null))

            for (x in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.optJSONObject(x)


                arrayList.add(
                        ListSlip(
                                jsonObject.getString("ID"),
                                jsonObject.getString("TEXT")
                        )
                )

                // Marks the row whose ID equals the saved selection ID. If several rows match, the
                // last index wins. With no saved ID the value is left as it was.
                if (getSharedPreferences("SelectListSlip", Context.MODE_PRIVATE)?.getString("ID", null) != null && jsonObject.getString("ID").toString() == getSharedPreferences("SelectListSlip", Context.MODE_PRIVATE)?.getString("ID", null).toString()) {
                    positionSelected = x
                }
            }

            adapter = ListSlipAdapter(applicationContext, arrayList)
            findViewById<ListView>(R.id.listView).adapter = adapter
            findViewById<ListView>(R.id.listView).setSelection(positionSelected)
        }
    }

    /**
     * Saves the tapped entry as the current selection and closes the screen, so the next loadData
     * highlights it.
     */
    internal fun lihatData(listSlip: ListSlip) {
        val sPreferences = getSharedPreferences("SelectListSlip", Context.MODE_PRIVATE)

        sPreferences.edit().putString("ID", listSlip.ID).apply()
        sPreferences.edit().putString("TEXT", listSlip.TEXT).apply()

        PayrollSlipActivity.result_list_slip = true
        finish()
    }

    private class ViewHolder(view: View) {
        val llLv: LinearLayout = view.findViewById(R.id.llLv)
        val tvListSlip: TextView = view.findViewById(R.id.tvListSlip)
        val cvList: CardView = view.findViewById(R.id.cvList)
    }

    inner class ListSlipAdapter// Constructor
    (context: Context, arrayList: ArrayList<ListSlip>) : BaseAdapter(), Filterable {
        private var arrayList: ArrayList<ListSlip> = ArrayList()
        private var filterArrayList: ArrayList<ListSlip> = ArrayList()

        private var context: Context = context

        private var valueFilter: ValueFilter? = null

        // Both fields start as the same list object. publishResults later replaces only arrayList,
        // so filterArrayList keeps the full list that every search scans.
        init {
            this.arrayList = arrayList
            this.filterArrayList = arrayList
        }

        // Return the view on each run of loop for each item
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                // Inflates with the enclosing activity's layoutInflater.
                view = layoutInflater.inflate(R.layout.list_slip, parent, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            // Rows alternate colours by displayed position: position 0 gets lv1 and position 1
            // gets lv2. The selection check below can override this.
            holder.llLv.setBackgroundResource(if (position % 2 == 0) R.color.lv1 else R.color.lv2)

            //get current item
            val listSlip = this.arrayList[position]

            holder.tvListSlip.text = listSlip.TEXT

            if (positionSelected > -1) {
                // positionSelected indexes the unfiltered list and === compares object identity,
                // so the saved entry stays highlighted wherever filtering moves it. For example,
                // original index 3 shown at position 0 still matches.
                if (listSlip === filterArrayList[positionSelected]) {
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }

            // The listener is set on every bind, so a recycled view always opens its current item.
            holder.cvList.setOnClickListener { lihatData(listSlip) }

            return view
        }

        override fun getItem(position: Int): Any {
            return this.arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return this.arrayList.size
        }

        override fun getFilter(): Filter {
            // The filter is created on the first request and reused afterward.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {

            // Invoked in a worker thread to filter the data according to the
            // constraint.
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val results = Filter.FilterResults()
                // Case-insensitive substring match: the constraint "ab" keeps TEXT "xAbc" because
                // "XABC" contains "AB". A null TEXT throws at the !! operator.
                if (constraint != null && constraint.isNotEmpty()) {

                    val filterList = ArrayList<ListSlip>()
                    for (i in filterArrayList.indices) {
                        if (filterArrayList[i].TEXT!!.toUpperCase()
                                        .contains(constraint.toString().toUpperCase())
                        ) {
                            filterList.add(filterArrayList[i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    // An empty or null query restores a copy of the full list.
                    val filterList = ArrayList<ListSlip>()
                    filterList.clear()

                    for (i in filterArrayList.indices) {
                        filterList.add(filterArrayList[i])
                    }

                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            // Invoked in the UI thread to publish the filtering results in the
            // user interface.
            override fun publishResults(
                    constraint: CharSequence,
                    results: Filter.FilterResults
            ) {
                // Swaps the displayed list and redraws it; getCount, getItem and getView read from
                // it from now on.
                arrayList = results.values as ArrayList<ListSlip>
                notifyDataSetChanged()
            }
        }
    }

}
