/*
 * Shows a searchable list of travel-request locations so the user can pick one for accommodation.
 * loadData parses a JSON array cached in the TRData preferences into TRLocation items, marks the
 * one whose ID matches the last saved choice, and binds them to the ListView through
 * LVTRLocationDataAdapter. Typing in the search box runs the adapter's filter, which swaps the
 * shown list but keeps the full list for matching and highlighting. Tapping a card calls
 * lihatData, which stores the choice in the SelectTRLocation preferences, sets a flag on
 * TravelRequestAccomodationAddActivity and closes the screen.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

import android.content.Context
import android.content.SharedPreferences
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
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestAccomodationAddActivity
import com.zalmeto.hrsystem.Model.TRLocation
import com.zalmeto.hrsystem.R
import org.json.JSONArray

class TRLocationDataActivity : AppCompatActivity() {

    /**
     * Full list parsed from preferences; the adapter receives this same instance as its unfiltered
     * source.
     */
    var arrayList : ArrayList<TRLocation> = ArrayList()
    var adapter: LVTRLocationDataAdapter?=null
    /**
     * Index in the full list of the previously chosen location, or -1 when none matched; getView
     * compares rows against the item at this index.
     */
    var positionSelected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_location_data)
        loadData()

        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // If no cached data was found, loadData never creates an adapter, so the safe
                // calls make typing do nothing.
                adapter?.filter?.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            finish()
        }

    }

    /**
     * Each cached element must have string fields ID and TEXT, or getString throws. Clearing first
     * keeps repeated calls from duplicating items.
     */
    fun loadData(){
        arrayList.clear()
        //Memasukan data dari localstorage jika ada
        var prefs: SharedPreferences = getSharedPreferences("TRData", AppCompatActivity.MODE_PRIVATE)
        if(prefs!=null){
            val sTrLocationMasterData = prefs.getString("TRLocationMasterDataAccomodation", null)
            if(sTrLocationMasterData!=null){
                val dataArray = JSONArray(sTrLocationMasterData)
                for (i in 0..dataArray.length()-1){
                    val d = dataArray.optJSONObject(i)
                    arrayList.add(TRLocation(ID = d.getString("ID"),TEXT=d.getString("TEXT")))
                    // The saved choice is read again for every element; if several elements share
                    // the saved ID, the last one's index wins.
                    var prefs: SharedPreferences = getSharedPreferences("SelectTRLocation", AppCompatActivity.MODE_PRIVATE)
                    var sID = prefs.getString("ID",null)
                    if(sID!=null){
                        if(d.getString("ID").toString()==sID.toString()){
                            positionSelected = i
                        }
                    }

                }
                // The adapter is only created when the cached string exists, so with no cache the
                // list stays empty.
                adapter = LVTRLocationDataAdapter(applicationContext, arrayList)
                findViewById<ListView>(R.id.listView).adapter = adapter
                // Scrolls so that the preselected row is visible when the screen opens.
                findViewById<ListView>(R.id.listView).setSelection(positionSelected)
            }
        }
    }

    private class ViewHolder(view: View) {
        val llLv: LinearLayout
        val tvLocation : TextView
        val cvList : CardView

        init {
            llLv = view.findViewById<LinearLayout>(R.id.llLv)
            tvLocation = view.findViewById<TextView>(R.id.tvLocation)
            cvList = view.findViewById<CardView>(R.id.cvList)
        }
    }

    /**
     * Inner class, so getView can read positionSelected and call the activity's lihatData.
     * arrayList is the list currently shown and is replaced by each filter result, while
     * filterArrayList stays the complete list that filtering searches.
     */
    inner class LVTRLocationDataAdapter : BaseAdapter, Filterable {
        private var arrayList: ArrayList<TRLocation>
        private var filterArrayList : ArrayList<TRLocation>
        private var context: Context
        private var valueFilter: ValueFilter? = null
        constructor(context: Context, arrayList: ArrayList<TRLocation>) : super()
        {
            this.context = context
            this.arrayList = arrayList
            this.filterArrayList = arrayList

        }
        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(p0: Int): Any {
            return arrayList.get(p0)
        }

        override fun getItemId(p0: Int): Long {
            return p0.toLong()
        }

        override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View? {

            val view: View?
            val holder: ViewHolder
            if (p1 == null) {
                view = layoutInflater.inflate(R.layout.list_tr_location, p2, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = p1
                holder = p1.getTag() as ViewHolder
            }
            // Stripes follow the row's position in the shown list, so after filtering they restart
            // from the top.
            holder.llLv.setBackgroundResource(if (p0 % 2 == 0) R.color.lv1 else R.color.lv2)
            val detail = arrayList.get(p0)
            holder.tvLocation.text = detail.TEXT

            if(positionSelected>-1){
                // Identity check against the full list: if positionSelected is 3 and a search
                // leaves two rows, the row holding that same object keeps lvSelect even though it
                // now sits at position 0 or 1.
                if(detail===filterArrayList.get(positionSelected)){
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }

            // The listener is set again on every bind, so a recycled view does not keep the
            // previous row's item.
            holder.cvList.setOnClickListener{
                lihatData(detail)
            }
            return view
        }

        override fun getFilter(): Filter {
            // One ValueFilter is created on first use and then reused.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                var results = FilterResults()
                // Matching is a case-insensitive substring test on upper-cased strings. For
                // example, the query gate becomes GATE and matches a TEXT of North Gate.
                if (constraint != null && constraint.length > 0) {

                    var filterList = ArrayList<TRLocation>()
                    for (i in 0 until filterArrayList.size) {
                        // TEXT must not be null here, or the !! throws during filtering.
                        if ((filterArrayList.get(i).TEXT!!.toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            filterList.add(filterArrayList.get(i))
                        }
                    }

                    results.count = filterList.size
                    results.values = filterList
                } else {
                    // A null or empty query returns a new list holding every item, which restores
                    // the unfiltered view.
                    var filterList = ArrayList<TRLocation>()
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

                // Only the shown list changes; filterArrayList and positionSelected keep referring
                // to the full list.
                arrayList = results.values as ArrayList<TRLocation>
                notifyDataSetChanged()

            }
        }

    }

    internal fun lihatData(detail: TRLocation) {

        //SIMPAN DATA PEMILIH
        var prefs: SharedPreferences = getSharedPreferences("SelectTRLocation", AppCompatActivity.MODE_PRIVATE)
        // loadData compares the ID written here on the next opening to preselect this row.
        prefs.edit().putString("ID", detail.ID).apply()
        prefs.edit().putString("TEXT", detail.TEXT).apply()
        // No result intent is used, so the saved preferences and this flag are the only output of
        // this screen.
        TravelRequestAccomodationAddActivity.resultLocationOnTRAccomodation = true
        finish()

    }

}
