/*
 * Shows a searchable list of currencies for a travel request expense and records the one the user
 * taps. onCreate calls loadData, which parses the currency master list saved as JSON in the TRData
 * preferences, finds the index of the ID stored under SelectTRCurrency, and attaches the adapter.
 * Typing in the search box runs the adapter's filter, which swaps the rows shown but keeps the
 * full list for the highlight check. Tapping a row goes through lihatData, which saves the ID,
 * raises a flag on TravelRequestExpenseAddActivity, hides the keyboard and closes the screen.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

import android.content.Context
import android.content.SharedPreferences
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
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestExpenseAddActivity
import com.zalmeto.hrsystem.Model.TRCurrency
import com.zalmeto.hrsystem.R
import org.json.JSONArray

class TRCurrencyDataActivity : AppCompatActivity() {

    /**
     * Stays null when no master list is stored, so the search watcher's safe calls do nothing in
     * that case.
     */
    var adapter : LVTRCurrencyDataAdapter? = null
    /**
     * Full, unfiltered list; the adapter keeps this same object as its filterArrayList.
     */
    var arrayList = ArrayList<TRCurrency>()
    /**
     * Index into the full list of the stored currency, or -1 when nothing matches or no ID is
     * stored.
     */
    var positionSelected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_currency_data)

        // Must run before the search watcher fires, because filtering goes through the adapter
        // built here.
        loadData()

        //Pencarian
        val searchEditText = findViewById<EditText>(R.id.etSearch)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                // Each edit reruns the filter with the whole current text, not just the change.
                adapter?.filter?.filter(p0)
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }
        })

        val tombolClose = findViewById<ImageButton>(R.id.btnClose)
        tombolClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }

    fun loadData(){
        // Clearing first keeps repeated calls from appending duplicates.
        arrayList.clear()

        //Kurs
        val sharedTRData : SharedPreferences? = getSharedPreferences("TRData", Context.MODE_PRIVATE)
        val jsonTRCurrency  = sharedTRData?.getString("TRCurrencyMasterDataExpense", null)
        if(jsonTRCurrency != null){
            var jsonArrayTRCurrency = JSONArray(jsonTRCurrency)
            for(i in 0 until jsonArrayTRCurrency.length()){
                val jsonTRCurrency = jsonArrayTRCurrency.optJSONObject(i)
                // getString throws if an entry lacks ID or TEXT, which aborts the whole load.
                arrayList.add(TRCurrency(jsonTRCurrency.getString("ID"), jsonTRCurrency.getString("TEXT")))

                //Cari posisi yang dipilih
                val sharedSelectKurs : SharedPreferences? = getSharedPreferences("SelectTRCurrency", Context.MODE_PRIVATE)
                val valueKurs = sharedSelectKurs?.getString("ID", null)
                // If several entries share the stored ID, the last match wins.
                if(valueKurs != null && jsonTRCurrency.getString("ID").toString() == valueKurs.toString()) {
                    positionSelected = i
                }
            }

            adapter = LVTRCurrencyDataAdapter(applicationContext, arrayList)
            var listView = findViewById<ListView>(R.id.listView)
            listView.adapter = adapter
            // Scrolls the list so the saved currency is in view when the screen opens.
            findViewById<ListView>(R.id.listView).setSelection(positionSelected)
        }
    }

    fun lihatData(detail : TRCurrency){
        val sharedSelectTRCurrency : SharedPreferences = getSharedPreferences("SelectTRCurrency", Context.MODE_PRIVATE)
        // The ID is written before finish, so the screen that reads SelectTRCurrency sees the new
        // choice.
        sharedSelectTRCurrency.edit().putString("ID", detail.ID).apply()

        // Static flag that tells the expense form a currency was just picked.
        TravelRequestExpenseAddActivity.resultCurrencyOnTRExp = true

        val inputManager : InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.etSearch).windowToken, 0)

        finish()
    }


    inner class LVTRCurrencyDataAdapter(
        private val context: Context,
        arrayList: ArrayList<TRCurrency>
    ) : BaseAdapter(), Filterable {
        private var arrayList: ArrayList<TRCurrency>
        private var filterArrayList: ArrayList<TRCurrency>
        private var valueFilter: ValueFilter? = null

        init {
            this.arrayList = arrayList
            // Both fields start as the same list; only arrayList is replaced by filter results, so
            // filterArrayList keeps every item.
            filterArrayList = arrayList
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_tr_currency, parent, false)
                holder = ViewHolder(view)
                view!!.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            // Rows alternate colours by position in the shown list, e.g. position 3 is odd and
            // gets lv2.
            holder.llLv.setBackgroundResource(if ((position % 2) == 0) R.color.lv1 else R.color.lv2)
            val currency = arrayList[position]
            holder.tvCurrency.text = currency.ID

            // positionSelected indexes the full list, so it is matched by identity against the
            // shown row. With full list [A,B,C], selection 1 (B) and filter text "C", row 0 is C,
            // which is not B, so nothing is highlighted.
            if(filterArrayList.getOrNull(positionSelected) === currency) {
                holder.llLv.setBackgroundResource(R.color.lvSelect)
            }

            // The listener is set on every bind so a recycled view calls back with the currency it
            // now shows.
            holder.cvList.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    lihatData(currency)
                }
            })

            return view
        }

        override fun getItem(p0: Int): Any {
            return arrayList.get(p0)
        }

        override fun getItemId(p0: Int): Long {
            // IDs are positions in the currently shown list, so they change when the filter
            // changes.
            return p0.toLong()
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getFilter(): Filter {
            // Created once on first use and reused for later searches.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {
            protected override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                if ((constraint != null) && (constraint.length > 0)) {
                    val filterList: ArrayList<TRCurrency> = ArrayList<TRCurrency>()
                    for (i in filterArrayList.indices) {
                        // Case-insensitive substring match on the ID only; TEXT is not searched.
                        if ((filterArrayList[i].ID!!
                                .toUpperCase()
                                .contains(constraint.toString().toUpperCase()))
                        ) {
                            filterList.add(filterArrayList[i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    // Empty or null text returns a new copy of the full list, restoring every row.
                    val filterList: ArrayList<TRCurrency> = ArrayList<TRCurrency>()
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
                // Replaces only the shown list, so getCount and getView follow the filter while
                // the highlight check still uses the full list.
                arrayList = results.values as ArrayList<TRCurrency>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip repeated lookups; a
     * missing ID in the layout throws on creation.
     */
    private class ViewHolder(view: View?) {
        val llLv = view?.findViewById<LinearLayout>(R.id.llLv)!!
        val tvCurrency = view?.findViewById<TextView>(R.id.tvCurrency)!!
        val cvList = view?.findViewById<CardView>(R.id.cvList)!!
    }
}
