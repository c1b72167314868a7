/*
 * Shows a searchable list of the hotels for one location and saves the one the user taps. onCreate
 * keeps the launching intent and calls loadData, which parses a JSON array stored in the "TRData"
 * preferences, keeps the entries whose Location_Code matches the intent extra, and finds the
 * previously saved "SelectTRHotel" entry as positionSelected. The inner adapter shows these rows,
 * highlights that entry and narrows the rows through its filter as the search text changes.
 * Tapping a row calls lihatData, which saves the hotel, sets a flag on
 * TravelRequestAccomodationAddActivity and closes the screen.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestAccomodationAddActivity
import com.zalmeto.hrsystem.Model.TRHotel
import com.zalmeto.hrsystem.R

import kotlinx.android.synthetic.main.activity_tr_hotel_data.*

import org.json.JSONArray

class TRHotelDataActivity : AppCompatActivity() {
    var arrayList = ArrayList<TRHotel>()
    var adapter: LVTRHotelDataAdapter? = null
    lateinit var i : Intent
    /**
     * Index, in arrayList as built by loadData, of the previously saved hotel; it stays -1 when no
     * entry matches.
     */
    var positionSelected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_hotel_data)

        // Must be assigned before loadData, which reads the location code from this intent.
        i = intent
        this.loadData()

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Refilters after every edit; adapter stays null when no hotel data is stored, so
                // typing then does nothing.
                adapter?.getFilter()?.filter(s)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        btnClose.setOnClickListener {
            finish()
        }
    }

    fun loadData(){
        arrayList.clear()
        val sharePreferences = this.getSharedPreferences("TRData", Context.MODE_PRIVATE)
        val hotelData = sharePreferences?.getString("TRHotelMasterDataAccomodation", null)

        // With nothing stored, no adapter is attached and the list stays empty.
        if (hotelData != null){
            val jArr = JSONArray(hotelData)
            // Counts only the kept entries, so it equals each hotel's index in arrayList rather
            // than in jArr: if jArr entries 0 and 2 match and entry 2 is the saved hotel,
            // positionSelected becomes 1.
            var subIndex = -1
            val locationCode = i.getStringExtra("Location_Code")

            // The loop variable i hides the Intent field inside the loop; locationCode is read
            // before it for that reason.
            for (i in 0 until jArr.length()) {
                val jObj = jArr.optJSONObject(i)
                // Plain string equality, so the match is exact and case-sensitive.
                if (jObj.getString("Location_Code").toString() == locationCode.toString())
                {
                    subIndex += 1
                    arrayList.add(TRHotel(
                        jObj.getString("ID"),
                        jObj.getString("TEXT"),
                        jObj.getString("Location_Code"),
                        jObj.getString("Name")
                    ))
                    // A kept entry counts as the saved hotel only when both its ID and TEXT equal
                    // the stored values; if several entries qualify, the last one wins.
                    val sharePreferencesHotel = this.getSharedPreferences("SelectTRHotel", Context.MODE_PRIVATE)
                    val hotelID = sharePreferencesHotel?.getString("ID", null)
                    val hotelName = sharePreferencesHotel?.getString("TEXT", null)

                    if (hotelID != null){
                        if (jObj.getString("ID").toString() == hotelID.toString() && jObj.getString("TEXT").toString() == hotelName?.toString()) {
                            this.positionSelected = subIndex
                        }
                    }
                }
            }

            this.adapter = LVTRHotelDataAdapter(applicationContext, arrayList)
            listView.adapter = this.adapter
            // Scrolls the list to the saved hotel.
            listView.setSelection(this.positionSelected)
        }
    }

    /**
     * Stores the tapped hotel's four fields, which loadData compares against (ID and TEXT) the
     * next time this screen opens, and hides the keyboard that the search field may have raised.
     */
    internal fun lihatData(detail: TRHotel) {
        val sp = this.getSharedPreferences("SelectTRHotel", Context.MODE_PRIVATE)
        sp.edit().putString("ID", detail.ID).apply()
        sp.edit().putString("TEXT", detail.TEXT).apply()
        sp.edit().putString("Location_Code", detail.Location_Code).apply()
        sp.edit().putString("Name", detail.Name).apply()

        TravelRequestAccomodationAddActivity.resultHotelOnTRAccomodation = true
        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(etSearch.windowToken, 0)

        this@TRHotelDataActivity.finish()
    }

    inner class LVTRHotelDataAdapter(context: Context, arrayList: ArrayList<TRHotel>) : BaseAdapter(), Filterable {
        private var arrayList = ArrayList<TRHotel>()
        private var filterArrayList = ArrayList<TRHotel>()
        private var context: Context? = null
        private var valueFilter: ValueFilter? = null

        /**
         * Both fields start as the list passed in; publishResults later replaces arrayList with
         * filtered lists while filterArrayList keeps the full list that every filter pass
         * searches.
         */
        init {
            this.context = context
            this.arrayList = arrayList
            filterArrayList = arrayList
        }

        override fun getItem(position: Int): Any { return arrayList[position] }

        override fun getItemId(position: Int): Long { return position.toLong() }

        override fun getCount(): Int { return arrayList.size }

        override fun getView(mPosition: Int, convertView: View?, viewGroup: ViewGroup?): View? {
            var view = convertView
            val holder: ViewHolder

            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_tr_hotel, viewGroup, false)

                holder = ViewHolder(view)
                view.tag = holder
            }
            else {
                holder = view.tag as ViewHolder
            }

            // Alternates row colours by position in the currently shown rows; the selected colour
            // below overrides it.
            holder.llLv.setBackgroundResource(if ((mPosition % 2 == 0)) R.color.lv1 else R.color.lv2)
            val data = arrayList[mPosition]
            holder.tvHotel.text = data.TEXT

            // positionSelected is an index into the list as built in loadData, so the row's item is
            // compared with the item at that index in the full list.
            if  (this@TRHotelDataActivity.positionSelected > -1) {
                // Identity works after filtering because the filtered lists hold the same TRHotel
                // objects as the full list.
                if (data === filterArrayList[this@TRHotelDataActivity.positionSelected]){
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }

            holder.cvList.setOnClickListener { this@TRHotelDataActivity.lihatData(data) }

            return view
        }

        override fun getFilter(): Filter {
            // Created on first use and reused for later calls.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()

                // A null or empty search returns a copy of the full list, which brings back every
                // row.
                if (constraint != null && constraint.length > 0) {
                    val filterList = ArrayList<TRHotel>()
                    for (i in filterArrayList.indices) {
                        // Upper-casing both sides makes the substring match case-insensitive, so
                        // "inn" matches "Grand Inn".
                        if (filterArrayList[i].TEXT!!.toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filterList.add(filterArrayList[i])
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    val filterList = ArrayList<TRHotel>()
                    filterList.clear()

                    for (i in filterArrayList.indices) {
                        filterList.add(filterArrayList[i])
                    }

                    results.count = filterList.size
                    results.values = filterList
                }

                return results
            }

            /**
             * Swaps the shown list, so getCount, getItem and getView then read the filtered rows.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                arrayList = results.values as ArrayList<TRHotel>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Kept in each row's tag so recycled rows reuse these views without looking them up again.
     */
    private class ViewHolder(mView: View) {
        val llLv: LinearLayout = mView.findViewById(R.id.llLv)
        val tvHotel: TextView = mView.findViewById(R.id.tvHotel)
        val cvList: CardView = mView.findViewById(R.id.cvList)
    }
}
