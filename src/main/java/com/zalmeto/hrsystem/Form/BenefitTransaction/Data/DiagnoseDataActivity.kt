/*
 * Shows a searchable list of diagnoses loaded from a JSON array cached under "BTData" in shared
 * preferences, and highlights the entry whose code matches the one stored under "SelectDiagnose".
 * Text typed in the search field goes to the adapter's filter, which narrows the rows by name.
 * Tapping a row writes that diagnosis back to "SelectDiagnose", sets a static result flag on
 * BenefitTransactionAddDetailActivity and closes the screen. The adapter exists only after
 * loadData finds cached JSON, so search depends on that call having run in onCreate.
 */
package com.zalmeto.hrsystem.Form.BenefitTransaction.Data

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

import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionAddDetailActivity
import com.zalmeto.hrsystem.Model.BTDiagnose
import com.zalmeto.hrsystem.R

import kotlinx.android.synthetic.main.activity_diagnose_data.*

import org.json.JSONArray

class DiagnoseDataActivity : AppCompatActivity() {

    var adapter: LVDiagnoseDataAdapter? = null
    var arrayList = ArrayList<BTDiagnose>()

    /**
     * Index into the full, unfiltered list of the previously chosen diagnosis; -1 means no stored
     * code matched.
     */
    var positionSelected = -1

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diagnose_data)

        loadData()

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // When no diagnosis JSON was cached the adapter is null and typing has no effect.
                adapter?.filter?.filter(editable)
            }
        })

        btnClose.setOnClickListener {
            finish()
        }
    }

    fun loadData() {
        // Cleared first so a repeated call does not append duplicates.
        arrayList.clear()
        val sharedPrefjenis = getSharedPreferences("BTData", Context.MODE_PRIVATE)
        val diagnosestring = sharedPrefjenis.getString("BTDiagnose", null)
        if (diagnosestring != null) {
            //getShared data
            val arr = JSONArray(diagnosestring)
            val count = arr.length()
            for (i in 0 until count) {
                val obj = arr.optJSONObject(i)
                arrayList.add(BTDiagnose(obj.getString("TPE_CODE"), obj.getString("TPE_NAME")))
                // The stored code is read again for every entry; if several entries share it, the
                // last one wins.
                val sharedPrefSelectItem = getSharedPreferences("SelectDiagnose", Context.MODE_PRIVATE)
                val selectedItem = sharedPrefSelectItem.getString("TPE_CODE", null)
                if(selectedItem!=null){
                    if(obj.getString("TPE_CODE").toString() == selectedItem.toString()){
                        positionSelected = i
                    }
                }
            }
            adapter = LVDiagnoseDataAdapter(applicationContext, arrayList)
            listView.adapter = adapter
            listView.setSelection(positionSelected)
        }

    }



    inner class LVDiagnoseDataAdapter(private var context: Context, private var arrayList: ArrayList<BTDiagnose>) : BaseAdapter(), Filterable {
        /**
         * Keeps a reference to the full list. publishResults later points arrayList at new lists,
         * so this stays the source for each new filter and for the positionSelected lookup.
         */
        private var filterArrayList: ArrayList<BTDiagnose> = arrayList
        private var valueFilter: ValueFilter? = null

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(i: Int): Any {
            return arrayList[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i:Int, convertView: View?,  viewGroup: ViewGroup?): View? {
            val view: View
            val holder : ViewHolder

            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.list_diagnose, viewGroup, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            holder.apply {

                // Reset on every bind because recycled rows keep the colour from their previous
                // position.
                llLv.setBackgroundResource(if (i % 2 == 0) R.color.lv1 else R.color.lv2)


                var diagnose = arrayList[i]
                tvDiagnose.text = diagnose.TPE_NAME
                if(positionSelected>-1){
                    // Identity comparison against the full-list entry keeps the highlight on the
                    // right row after filtering: if positionSelected is 5 and a search leaves that
                    // object at row 0, row 0 is highlighted. It runs after the alternating colour
                    // so it overrides it.
                    if(diagnose === filterArrayList[positionSelected]){
                        llLv.setBackgroundResource(R.color.lvSelect)
                    }
                }
                cvList.setOnClickListener {lihatData(diagnose)}
            }

            return view
        }

        override fun getFilter(): Filter {
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                if (constraint != null && constraint.isNotEmpty()) {
                    val filterList = ArrayList<BTDiagnose>()
                    for (i in filterArrayList.indices) {
                        // Case-insensitive substring match on the name, so "flu" matches
                        // "Influenza".
                        if ((filterArrayList[i].TPE_NAME)!!.toUpperCase()
                                .contains(constraint.toString().toUpperCase())) {
                            filterList.add(filterArrayList[i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    // An empty or null query restores a fresh copy of the whole list.
                    val filterList = ArrayList<BTDiagnose>()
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
                // getCount, getItem and getView all read arrayList, so swapping it here is what
                // changes the visible rows.
                arrayList = results.values as ArrayList<BTDiagnose>
                notifyDataSetChanged()
            }

        }
    }

    /**
     * Saves the tapped code and name under "SelectDiagnose", the same key loadData reads to
     * highlight the choice next time, then raises the static flag before closing.
     */
    internal fun lihatData(detail: BTDiagnose) {
        val sharedPrefAdd = getSharedPreferences("SelectDiagnose", Context.MODE_PRIVATE)
        sharedPrefAdd.edit().putString("TPE_CODE", detail.TPE_CODE).apply()
        sharedPrefAdd.edit().putString("TPE_NAME", detail.TPE_NAME).apply()
        BenefitTransactionAddDetailActivity.result_bt_diagnose = true
        finish()
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    private class ViewHolder internal constructor(view: View) {
        internal val llLv = view.findViewById(R.id.llLv) as LinearLayout
        internal val tvDiagnose = view.findViewById(R.id.tvDiagnose) as TextView
        internal val cvList = view.findViewById(R.id.cvList) as CardView
    }
}
