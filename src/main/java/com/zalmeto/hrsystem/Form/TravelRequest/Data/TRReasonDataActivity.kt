/*
 * Shows the reason master data cached under the TRData preferences as a searchable list and lets
 * the user pick one reason. loadData parses the cached JSON array into TRReason objects and binds
 * them to the inner adapter. Typing in the search field runs the adapter's filter, which replaces
 * the visible list with a case-insensitive substring match against the full list. Each row reads
 * the last pick from SelectTRReason to highlight it. Tapping a row calls lihatData, which stores
 * the choice there, sets a static flag on TravelRequestDocumentFragment and closes the activity.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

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
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestDocumentFragment
import com.zalmeto.hrsystem.Model.TRReason
import com.zalmeto.hrsystem.R
import org.json.JSONArray

class TRReasonDataActivity : AppCompatActivity() {

    /**
     * Stays null when no cached JSON exists, so the safe calls in the search listener then do
     * nothing.
     */
    var adapter: LVTRReasonDataAdapter? = null
    var arrayList: ArrayList<TRReason> = ArrayList()
    /**
     * Set after the first scroll to the stored selection. getView runs again on every scroll and
     * filter pass, so without this flag the list would keep jumping back to that row.
     */
    private var scrolledToSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_reason_data)

        loadData()

        val etSearch = findViewById<EditText>(R.id.etSearch)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Filter computes the result off the main thread and hands it back through
                // publishResults, so the list changes after this call returns.
                adapter?.getFilter()?.filter(s)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        val btnClose = findViewById<ImageButton>(R.id.btnClose)
        btnClose.setOnClickListener {
            finish()
        }

    }

    /**
     * If the key is absent the list stays empty and no adapter is attached. Each element must be
     * an object with ID and TEXT fields, or getString throws JSONException.
     */
    fun loadData(){
        arrayList.clear()

        val pref = getSharedPreferences("TRData", Context.MODE_PRIVATE)
        val json = pref?.getString("TRReasonMasterDataDocument", null)

        if(json!=null){
            val jsonA = JSONArray(json)
            // For an empty array the range 0..-1 has no elements, so the adapter is built over an
            // empty list.
            for(i in 0..jsonA.length()-1){
                val jsonObj = jsonA.optJSONObject(i)
                val ID = jsonObj.getString("ID")
                val TEXT = jsonObj.getString("TEXT")

                arrayList.add(TRReason(ID, TEXT))
            }
            // The adapter receives this same list instance rather than a copy.
            adapter = LVTRReasonDataAdapter(applicationContext, arrayList)
            val listView = findViewById<ListView>(R.id.listView)
            listView.adapter = adapter
        }
    }

    fun lihatData(trreason: TRReason){

        // Writes to the same store that getView reads for the highlight, so the next time this
        // screen opens the picked row is marked.
        val pref = getSharedPreferences("SelectTRReason", Context.MODE_PRIVATE)
        pref.edit().putString("ID", trreason.ID).apply()
        pref.edit().putString("TEXT", trreason.TEXT).apply()

        TravelRequestDocumentFragment.resultReasonOnTRDoc = true
        finish()
    }

    /**
     * Caches three child views of a list_tr_reason row so recycled rows skip the lookups; each
     * cast throws if the view is null or an id is missing from the layout.
     */
    private class ViewHolder (view: View?){
        val llLv = view?.findViewById(R.id.llLv) as LinearLayout
        val tvReason = view?.findViewById(R.id.tvReason) as TextView
        val cvList = view?.findViewById(R.id.cvList) as CardView
    }

    /**
     * Keeps two lists: arrayList is what is shown and is replaced by each filter result, while
     * filterArrayList stays the full list that every search runs against.
     */
    inner class LVTRReasonDataAdapter : BaseAdapter , Filterable {

        private var context: Context? = null
        var arrayList=ArrayList<TRReason>()
        private var filterArrayList= ArrayList<TRReason>()
        private var valueFilter : ValueFilter? = null


        constructor(context: Context,
                    arrayList: ArrayList<TRReason>){

            this.arrayList=arrayList
            this.filterArrayList = arrayList
            this.context = context
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val vh: ViewHolder
            if(convertView==null) {
                view = layoutInflater.inflate(R.layout.list_tr_reason, parent, false)
                vh = ViewHolder(view)
                view.tag = vh
            }else{
                view = convertView
                vh = view.tag as ViewHolder
            }

            // Striping uses the position in the currently shown list, so after filtering the
            // colours restart from the first match.
            if(position%2==0){
                vh.llLv.setBackgroundResource(R.color.lv1)
            }else{
                vh.llLv.setBackgroundResource(R.color.lv2)
            }

            val trReason = arrayList.get(position)
            vh.tvReason.text = trReason.TEXT

            val prefTRSelectedName = getSharedPreferences("SelectTRReason", Context.MODE_PRIVATE)
            val pID = prefTRSelectedName?.getString("ID", null)

            // Highlight and scroll to the previously selected reason
            if(pID!=null) {
                // Overrides the stripe colour for the stored reason; because the background is
                // reset on every bind, a recycled row does not keep the highlight.
                if (trReason.ID.toString() == pID.toString()) {
                    vh.llLv.setBackgroundResource(R.color.lvSelect)
                    if (!scrolledToSelected) {
                        scrolledToSelected = true
                        val listView = findViewById<ListView>(R.id.listView)
                        listView.setSelectionFromTop(position, 0)
                    }
                }
            }

            // Set again on every bind so a recycled row always passes its current reason.
            vh.cvList.setOnClickListener {
                lihatData(trReason)
            }

            return view
        }

        override fun getItem(position: Int): Any {
            return arrayList.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getFilter(): Filter {
            // Created on first use and reused afterwards.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {

            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val results = FilterResults()

                // Both sides are upper-cased, so "ab" matches "Lab test" because "LAB TEST"
                // contains "AB". A null or empty constraint returns a fresh copy of the full list.
                // A null TEXT throws here.
                if (constraint != null && constraint.isNotEmpty()) {

                    val filterList = java.util.ArrayList<TRReason>()
                    for (i in 0..filterArrayList.size-1) {
                        if (filterArrayList.get(i).TEXT!!.toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filterList.add(filterArrayList.get(i))
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    val filterList = java.util.ArrayList<TRReason>()
                    filterList.clear()
                    for (i in 0..filterArrayList.size-1) {
                        filterList.add(filterArrayList.get(i))
                    }
                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // getCount and getView read arrayList, so they follow the new result after the
                // refresh.
                arrayList = results.values as java.util.ArrayList<TRReason>
                notifyDataSetChanged()
            }
        }
    }
}
