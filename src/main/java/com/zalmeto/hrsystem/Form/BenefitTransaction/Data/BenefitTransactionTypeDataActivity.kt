/*
 * Shows a searchable list of benefit transaction types, read from a JSON array stored under
 * "BTType" in the "BTData" preferences, and highlights the type chosen earlier. Tapping a row
 * writes that type's fields to the "SelectBenefitTransactionType" preferences, sets a static flag
 * on BenefitTransactionAddDetailActivity and closes the screen. onCreate calls loadData first,
 * which builds the list, finds the earlier choice and attaches the adapter; only then is the
 * search box hooked to the adapter's filter. The adapter keeps the full list for filtering and a
 * separate list of the rows it shows, and positionSelected always indexes the full list.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction.Data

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

import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionAddDetailActivity
import com.zalmeto.hrsystem.Model.BTType
import com.zalmeto.hrsystem.R

import org.json.JSONArray

class BenefitTransactionTypeDataActivity : AppCompatActivity() {
    var arrayList = ArrayList<BTType>()
    var adapter: LVBenefitTransactionTypeDataAdapter? = null
    /**
     * Index in the full list of the entry whose SUB_TXN equals the stored selection, or -1 when
     * nothing matches; if several entries share that SUB_TXN, the last one wins.
     */
    var positionSelected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_transaction_type_data)

        // When no "BTType" JSON is stored, loadData sets no adapter, so the safe call in
        // afterTextChanged makes typing do nothing.
        loadData()

        val etSearch = this.findViewById<EditText>(R.id.etSearch)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Filtering runs off the main thread, and publishResults later swaps in the rows
                // to show.
                adapter?.filter?.filter(s)
            }
        })

        val btnClose = this.findViewById<ImageButton>(R.id.btnClose)
        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }

    fun loadData() {
        arrayList.clear()
        val sp = getSharedPreferences("BTData", Context.MODE_PRIVATE)
        val json_BTType = sp?.getString("BTType", null)
        if (json_BTType != null) {
            val jsonArray = JSONArray(json_BTType)
            var m = 0
            val n = jsonArray.length()
            while (m < n) {
                // optJSONObject returns null for an element that is not an object, so the !!
                // throws there; getString throws JSONException when a key is missing.
                val entry = jsonArray.optJSONObject(m)!!
                arrayList.add(
                    BTType(
                        entry.getString("SUB_TXN"),
                        entry.getString("TXN_CODE"),
                        entry.getString("TXN_DESC"),
                        entry.getString("PLAFON_AMOUNT"),
                        entry.getString("MAX_TXN"),
                        entry.getString("MAX_TYPE"),
                        entry.getString("PERIOD"),
                        entry.getString("PERIOD_TYPE")
                    )
                )

                // Remember the position of the previously selected type
                val sp = getSharedPreferences("SelectBenefitTransactionType", Context.MODE_PRIVATE)
                // The stored selection is read again for each entry, and the match needs the exact
                // same string.
                val selectedSubTxn = sp?.getString("SUB_TXN", null)
                if (selectedSubTxn != null) {
                    if (entry.getString("SUB_TXN").toString().equals(selectedSubTxn.toString()))
                        positionSelected = m
                }
                m++
            }
            adapter = LVBenefitTransactionTypeDataAdapter(applicationContext, arrayList)
            this.findViewById<ListView>(R.id.listView)!!.adapter = adapter
            // Scrolls the list so the earlier chosen row is in view.
            this.findViewById<ListView>(R.id.listView)!!.setSelection(positionSelected)
        }
    }

    /**
     * Each key goes through its own editor and apply call, so every write is queued to disk on its
     * own; the static flag is set before finish so the detail screen can see it.
     */
    internal fun lihatData(detail: BTType) {
        val sp = getSharedPreferences("SelectBenefitTransactionType", Context.MODE_PRIVATE)!!
        sp.edit().putString("SUB_TXN", detail.SUB_TXN).apply()
        sp.edit().putString("TXN_CODE", detail.TXN_CODE).apply()
        sp.edit().putString("TXN_DESC", detail.TXN_DESC).apply()
        sp.edit().putString("PLAFON_AMOUNT", detail.PLAFON_AMOUNT).apply()
        sp.edit().putString("MAX_TXN", detail.MAX_TXN).apply()
        sp.edit().putString("MAX_TYPE", detail.MAX_TYPE).apply()
        sp.edit().putString("PERIOD", detail.PERIOD).apply()
        sp.edit().putString("PERIOD_TYPE", detail.PERIOD_TYPE).apply()

        BenefitTransactionAddDetailActivity.result_bt_type = true
        finish()
    }

    inner class LVBenefitTransactionTypeDataAdapter : BaseAdapter, Filterable {
        private var context: Context
        /**
         * Full list that every filter pass starts from; the constructor makes it the same list
         * object as arrayList, which is the activity's list.
         */
        private var filterArrayList = ArrayList<BTType>()
        /**
         * Rows on screen now; publishResults replaces it, while filterArrayList stays whole.
         */
        private var arrayList = ArrayList<BTType>()
        private var valueFilter: ValueFilter? = null

        constructor(context: Context, arrayList: ArrayList<BTType>) {
            this.context = context
            this.arrayList = arrayList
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
            var holder: ViewHolder?
            var convertView = convertView
            if (convertView == null) {
                convertView =
                    layoutInflater.inflate(R.layout.list_benefit_transaction_type, parent, false)
                holder = ViewHolder(convertView)
                convertView!!.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // Rows alternate colours by position, for example lv1 at 0 and lv2 at 1.
            holder.llLv.setBackgroundResource(if (position % 2 == 0) R.color.lv1 else R.color.lv2)
            val detail = arrayList[position]
            holder.tvTransactionName.text = detail.TXN_DESC

            if (positionSelected > -1) {
                // The check is by identity against the full-list entry, so the highlight stays on
                // the chosen type after filtering moves it, for example from full index 3 to shown
                // position 0.
                if (detail === filterArrayList[positionSelected])
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
            }

            // The listener is set on every bind because recycled views would otherwise keep the
            // previous row's item.
            holder.cvList.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    run { lihatData(detail) }
                }

            })

            return convertView
        }

        override fun getFilter(): Filter {
            // The filter is made on first use and then reused.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()

                // Matching ignores case by upper-casing both sides in the default locale, so "med"
                // matches a TXN_DESC of "Medical".
                if (constraint != null && constraint!!.length > 0) {
                    val filterList = java.util.ArrayList<BTType>()
                    for (i in 0 until filterArrayList.size) {
                        if ((filterArrayList[i].TXN_DESC!!.toUpperCase()).contains(
                                constraint!!.toString().toUpperCase()
                            )
                        ) {

                            filterList.add(filterArrayList[i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    // An empty or null query gives a copy of the full list, which brings back
                    // every row.
                    val filterList = java.util.ArrayList<BTType>()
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
                // Only the shown list is replaced, so filterArrayList stays whole for the next
                // query.
                arrayList = results.values as ArrayList<BTType>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Holds the row's views once found; getView keeps it in the view tag so recycled rows skip
     * findViewById.
     */
    private class ViewHolder(view: View) {
        val llLv: LinearLayout = view.findViewById(R.id.llLv)
        val tvTransactionName: TextView = view.findViewById(R.id.tvTransactionName)
        val cvList: CardView = view.findViewById(R.id.cvList)
    }
}
