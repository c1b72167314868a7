/*
 * Shows a searchable list of benefit-transaction currencies taken from the JSON array that
 * BTService caches under "BTCurrency" in the "BTData" preferences, and highlights the currency
 * chosen earlier. loadData parses that array into arrayList, finds the stored choice's index and
 * attaches the adapter. Text typed in etSearch goes to the adapter's filter, which narrows the
 * rows shown while keeping the full list for matching and highlighting. A row tap goes to
 * lihatData, which saves the choice to "SelectBTCurrency", raises a static flag on
 * BenefitTransactionAddDetailActivity and closes the screen.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction.Data

import android.content.Context
import android.content.SharedPreferences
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

import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionAddDetailActivity
import com.zalmeto.hrsystem.Model.BTCurrency
import com.zalmeto.hrsystem.R

import kotlinx.android.synthetic.main.activity_bt_currency_data.*

import org.json.JSONArray

class BTCurrencyDataActivity : AppCompatActivity() {

    /**
     * Full parsed list; the adapter receives this same list object as both its shown list and its
     * unfiltered source.
     */
    var arrayList = ArrayList<BTCurrency>()
    var adapter: LVBTCurrencyDataAdapter?=null
    /**
     * Index in the full list of the previously stored currency; -1 when nothing is stored or
     * nothing matches.
     */
    var positionSelected=-1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bt_currency_data)

        loadData()

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Every edit reruns the filter; if no cached data was found the adapter is null
                // and typing has no effect.
                adapter?.getFilter()?.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
        })
        btnClose!!.setOnClickListener { finish() }
    }

    /**
     * When the "BTCurrency" key is missing, the list stays empty and no adapter is attached. Each
     * JSON object needs string fields CURRENCY and CUR_DESC, or getString throws.
     */
    fun loadData(){
        arrayList.clear()

        val btData: SharedPreferences? = getSharedPreferences("BTData", Context.MODE_PRIVATE)
        val data=btData?.getString("BTCurrency",null)
        if(data!=null){
            val jArray= JSONArray(data)
            // For an array of 3 entries i runs 0..2; an empty array gives 0..-1, so the loop body
            // never runs.
            for(i in 0..jArray.length()-1) {
                val obj=jArray.optJSONObject(i)
                arrayList.add(BTCurrency(obj.getString("CURRENCY"),obj.getString("CUR_DESC")))

                // Remember the position of the currency chosen before
                val btCurrency: SharedPreferences? = getSharedPreferences("SelectBTCurrency", Context.MODE_PRIVATE)
                val CURRENCY=btCurrency?.getString("CURRENCY", null)
                if(CURRENCY!=null){
                    // If the stored code appears more than once, the last matching index wins.
                    if(obj.getString("CURRENCY").toString()==CURRENCY.toString()){
                        positionSelected=i
                    }
                }
            }

            adapter = LVBTCurrencyDataAdapter(applicationContext,arrayList)
            listView.adapter=adapter
            // Scrolls the list to the stored currency so it is visible on opening.
            listView.setSelection(positionSelected)
        }
    }

    internal fun lihatData(detail: BTCurrency) {
        val btCurrency: SharedPreferences? = getSharedPreferences("SelectBTCurrency", Context.MODE_PRIVATE)
        // The code and the description are written in two separate edits, each applied on its own.
        btCurrency!!.edit().putString("CURRENCY", detail.CURRENCY).apply()
        btCurrency!!.edit().putString("CUR_DESC", detail.CUR_DESC).apply()

        // Marks that a currency was picked before this screen closes.
        BenefitTransactionAddDetailActivity.result_bt_currency=true
        finish()
    }

    inner class LVBTCurrencyDataAdapter(context: Context, arrayList: ArrayList<BTCurrency>): BaseAdapter(), Filterable {
        private var arrayList: ArrayList<BTCurrency>
        /**
         * Always refers to the full list, while arrayList is replaced by each filter result.
         */
        private var filterArrayList: ArrayList<BTCurrency>
        private val context: Context
        private var valueFilter: ValueFilter? = null

        init {
            this.arrayList=arrayList
            this.filterArrayList=arrayList
            this.context=context
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            val holder: ViewHolder

            if (convertView == null) {
                // New rows are inflated only when there is no recycled view; recycled views reuse
                // their cached ViewHolder.
                convertView = layoutInflater!!.inflate(R.layout.list_bt_currency, parent, false)
                holder = ViewHolder(convertView)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            // Alternating background: even positions use lv1, odd positions lv2.
            holder.llLv.setBackgroundResource(if (position % 2 == 0) R.color.lv1 else R.color.lv2)

            val dataClass=arrayList.get(position)
            holder.tvCurrency.text=dataClass.CURRENCY

            if(positionSelected>-1){
                // Compares by identity with the stored item in the full list, so the highlight
                // follows that item when filtering shifts positions. Example: stored currency at
                // full index 4, filtered to row 0, so filterArrayList[4] === arrayList[0] and row
                // 0 is highlighted.
                if(filterArrayList[positionSelected]===dataClass){
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }

            // The click handler captures the item shown in this row, not the row's index.
            holder.cvList.setOnClickListener { lihatData(dataClass) }

            return convertView
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(position: Int): Any {
            return arrayList.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getFilter(): Filter {
            // The filter is created on first use and reused afterwards.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {
            protected override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                if (constraint != null && constraint.length > 0) {
                    val filterList = ArrayList<BTCurrency>()
                    for (i in 0..filterArrayList.size-1) {
                        // Case-insensitive substring match on CURRENCY only; typing "us" keeps
                        // "USD".
                        if ((filterArrayList[i].CURRENCY!!.toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            filterList.add(filterArrayList[i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    val filterList = ArrayList<BTCurrency>()
                    filterList.clear()
                    for (i in 0..filterArrayList.size-1) {
                        filterList.add(filterArrayList[i])
                    }
                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            protected override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Only the shown list is swapped, so each new query starts again from the full
                // list.
                arrayList = results.values as ArrayList<BTCurrency>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Caches a row's views; the casts throw if the row layout lacks any of these IDs.
     */
    private class ViewHolder(v: View?) {
        val llLv: LinearLayout = v?.findViewById<View>(R.id.llLv) as LinearLayout
        val tvCurrency: TextView = v?.findViewById<View>(R.id.tvCurrency) as TextView
        val cvList: CardView = v?.findViewById<View>(R.id.cvList) as CardView
    }

}
