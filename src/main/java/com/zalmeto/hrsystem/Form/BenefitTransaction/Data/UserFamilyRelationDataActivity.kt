/*
 * Shows a searchable list of family relations read as JSON from shared preferences, highlights the
 * entry chosen before, and saves the tapped entry back to preferences before closing. onCreate
 * calls loadData, which fills arrayList, finds the stored selection's index in positionSelected
 * and attaches the adapter. Typing in etSearch runs the adapter's filter, which builds a narrowed
 * list and swaps it in as the displayed list. The adapter keeps the full list apart, so filtering
 * and the highlight lookup both use it. A tap calls lihatData, which stores NAME and REL and sets
 * a flag on BenefitTransactionAddDetailActivity.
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
import com.zalmeto.hrsystem.Model.BTUserFamilyRelation
import com.zalmeto.hrsystem.R

import kotlinx.android.synthetic.main.activity_user_family_relation_data.*

import org.json.JSONArray
import org.json.JSONObject

class UserFamilyRelationDataActivity : AppCompatActivity() {

    var adapter: LVUserFamilyRelationDataAdapter?=null

    var arrayList: ArrayList<BTUserFamilyRelation> = ArrayList()
    /**
     * Index in the full, unfiltered list of the entry whose NAME matches the saved selection, or
     * -1 when none matched; loadData only assigns it on a match.
     */
    var positionSelected: Int =-1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_family_relation_data)

        loadData()

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The safe call does nothing when loadData found no stored array, because the
                // adapter is then never created.
                adapter?.filter?.filter(s)
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    fun loadData(){
        //Clear Data
        arrayList.clear()
        val sp1 = getSharedPreferences("BTData", Context.MODE_PRIVATE)
        val btuserfamilyrelation:String? = sp1?.getString("BTUserFamilyRelation",null)

        // With no stored "BTUserFamilyRelation" string the list stays empty and no adapter is
        // attached.
        if (btuserfamilyrelation!=null) {
            val jLV1 = JSONArray(btuserfamilyrelation)

            //Create Arraylist
            for (j in 0 until jLV1.length()) {
                val jData: JSONObject = jLV1.optJSONObject(j)

                arrayList.add(
                    BTUserFamilyRelation(
                        jData.getString("NAME"),
                        jData.getString("REL")
                    )
                )

                val sp = getSharedPreferences("SelectUserFamilyRelation", Context.MODE_PRIVATE)
                val NAME: String? = sp?.getString("NAME", null)
                if (NAME != null) {
                    if (jData.getString("NAME").toString() == NAME.toString()){
                        // On duplicate names the last matching index wins, since later iterations
                        // overwrite earlier ones.
                        positionSelected = j
                    }
                }
            }

            adapter = LVUserFamilyRelationDataAdapter(applicationContext, arrayList)
            listView.adapter =
                adapter
            // Scrolls the list to the previously chosen entry.
            listView.setSelection(positionSelected)
        }
    }

    fun lihatData(detail: BTUserFamilyRelation){
        val sp = getSharedPreferences("SelectUserFamilyRelation", Context.MODE_PRIVATE)
        // The selection is written before finish so the flag set below and the saved values are
        // both in place when the caller resumes.
        sp.edit().putString("NAME",detail.NAME).apply()
        sp.edit().putString("REL",detail.REL).apply()

        BenefitTransactionAddDetailActivity.result_bt_userfamilyrelation = true
        finish()
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById; each cast
     * throws if the row layout lacks one of these ids.
     */
    private class ViewHolder(view: View?) {
        val llLv : LinearLayout = view?.findViewById<LinearLayout>(R.id.llLv) as LinearLayout
        val tvName: TextView = view?.findViewById<TextView>(R.id.tvName) as TextView
        val tvRelation: TextView = view?.findViewById<TextView>(R.id.tvRelation) as TextView
        val cvList: CardView = view?.findViewById<CardView>(R.id.cvList) as CardView
    }

    inner class LVUserFamilyRelationDataAdapter(context: Context, arrayList: ArrayList<BTUserFamilyRelation>) :
        BaseAdapter(), Filterable {

        private var arrayList: ArrayList<BTUserFamilyRelation> = ArrayList()
        private var filterArrayList: ArrayList<BTUserFamilyRelation> = ArrayList()
        private var valueFilter: ValueFilter? = null
        private var context: Context? = null

        init {
            this.arrayList = arrayList
            // Both fields start as the same list object; publishResults later replaces only
            // arrayList, so filterArrayList stays the full list used as the filter source.
            this.filterArrayList = arrayList
            this.context = context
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

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

            val holder: ViewHolder
            var vi = convertView
            if (vi == null) {

                vi = getLayoutInflater().inflate(R.layout.list_user_family_relation, parent, false)
                holder = ViewHolder(vi)
                vi.tag = holder // setting the view tag
            } else {
                holder = vi.tag as ViewHolder // the getTag returns the viewHolder object set as a tag to the view
            }

            // Alternates row colours by displayed position; the selection colour below overrides
            // this.
            if (position%2==0){holder.llLv.setBackgroundResource(R.color.lv1)}
            else{holder.llLv.setBackgroundResource(R.color.lv2)}

            val detail = arrayList.get(position)

            holder.tvName.text=detail.NAME
            holder.tvRelation.text = detail.REL

            if(positionSelected>-1) {
                // Compares by identity against the full list, so the highlight follows the item
                // through filtering: with a full list [A, B, C] and positionSelected 2, filtering
                // to [C] shows C at position 0, and C === filterArrayList[2] still highlights it.
                if (detail === filterArrayList.get(positionSelected)) {
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }

            // A new listener is set each time so recycled rows select the item now shown, not the
            // one they held before.
            holder.cvList.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    lihatData(detail)
                }
            })

            return vi
        }

        override fun getFilter(): Filter {
            // Creates the filter once and reuses it for every later search.
            return valueFilter ?: ValueFilter().also { valueFilter = it }

        }

        private inner class ValueFilter : Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                var results = FilterResults()
                if (constraint != null && constraint.length > 0) {
                    val filterList = ArrayList<BTUserFamilyRelation>()

                    for (i in 0 until filterArrayList.size) {
                        // Case-insensitive substring match on NAME first, then REL; the else-if
                        // adds an item at most once even when both fields match. A null NAME or
                        // REL throws here.
                        if (filterArrayList.get(i).NAME!!.toUpperCase().contains(constraint.toString().toUpperCase())){
                            filterList.add(filterArrayList.get(i))
                        }
                        else if (filterArrayList.get(i).REL!!.toUpperCase().contains(constraint.toString().toUpperCase())){
                            filterList.add(filterArrayList.get(i))
                        }

                    }

                    results.count = filterList.size
                    results.values = filterList
                } else {
                    // An empty or null constraint returns a fresh copy of the full list, restoring
                    // every row.
                    val filterList = ArrayList<BTUserFamilyRelation>()
                    filterList.clear()
                    for (i in 0 until filterArrayList.size) {
                        filterList.add(filterArrayList.get(i))
                    }

                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Replaces the displayed list only; getCount, getItem and getView read from it
                // from now on.
                arrayList = results.values as ArrayList<BTUserFamilyRelation>
                notifyDataSetChanged()
            }
        }
    }


}
