/*
 * Shows a searchable list of hotel rooms for one location and hotel, both taken from the launching
 * intent, reading every room from a JSON array cached in the "TRData" preferences. loadData keeps
 * the rooms that match both codes and finds the previously chosen room by the ID and TEXT stored
 * in "SelectTRHotelroom". It then hands the list to the inner adapter, and typing in the search
 * box runs that adapter's filter. Tapping a row calls lihatData, which stores the room back into
 * "SelectTRHotelroom", raises a static flag on TravelRequestAccomodationAddActivity and closes the
 * screen.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Data

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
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
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestAccomodationAddActivity
import com.zalmeto.hrsystem.Model.TRHotelroom
import com.zalmeto.hrsystem.R
import org.json.JSONArray

class TRHotelroomDataActivity : AppCompatActivity() {
    var adapter: LVTRHotelroomDataAdapter? = null
    lateinit var i: Intent
    var arrayList = ArrayList<TRHotelroom>()
    /**
     * Index, in the unfiltered list, of the room matching the stored selection; it stays -1 when
     * no room matches.
     */
    var positionSelected: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_hotelroom_data)
        this.i = intent
        loadData()
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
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

    fun loadData() {
        // Cleared first so a repeated call does not append duplicate rooms.
        arrayList.clear()
        val sharedPreferences = getSharedPreferences("TRData", Context.MODE_PRIVATE)
        var JsonData: String? = sharedPreferences?.getString("TRRoomHotelMasterDataAccomodation", null)
        // Without cached JSON no adapter is built, so the list stays empty and the search
        // watcher's adapter?.filter call does nothing.
        if (JsonData != null) {
            val hotelroom = JSONArray(JsonData)
            var hotelCode = i.getStringExtra("Hotel_Code")
            var locationCode: String = i.getStringExtra("Location_Code")
            // index of the current match within the shown list
            var position = -1
            // The loop variable i shadows the Intent field i, so inside the loop i is the JSON
            // index.
            for (i in 0 until hotelroom.length()) {
                val roomhotel = hotelroom.optJSONObject(i)
                // Diagnostic logging only for entries 205 through 210; it does not change which
                // rooms are kept.
                if (i in 205..210) {
                    Log.d("Tester : " + i.toString() + " a", hotelCode)
                    Log.d("Tester : " + i.toString() + " aa", roomhotel.getString("Hotel_Code").toString())
                    Log.d("Tester : " + i.toString() + " b", locationCode)
                    Log.d("Tester : " + i.toString() + " bb", roomhotel.getString("Location_Code").toString())
                    Log.d("Tester : " + i.toString() + " ccc", roomhotel.toString())
                }
                // Both sides are compared as strings; if the Hotel_Code extra is missing,
                // hotelCode.toString() yields "null", so only entries whose code text is "null"
                // would match.
                if (roomhotel.getString("Location_Code").toString() == locationCode.toString() &&
                        roomhotel.getString("Hotel_Code").toString() == hotelCode.toString()) {
                    // position counts matches so far, so after the increment it equals the index
                    // this room gets in arrayList; the third match gets 2.
                    position++
                    arrayList.add(TRHotelroom(roomhotel.getString("ID"), roomhotel.getString("TEXT"),
                            roomhotel.getString("Hotel_Code"), roomhotel.getString("Location_Code"),
                            roomhotel.getString("Rate"), roomhotel.getString("Currency")))
                    // A room is marked only when both its ID and TEXT equal the stored values; if
                    // several rooms qualify, the last one wins.
                    val SelectPreferences = getSharedPreferences("SelectTRHotelroom", Context.MODE_PRIVATE)
                    val SelectID: String? = SelectPreferences?.getString("ID", null)
                    if (SelectID != null) {
                        if (roomhotel.getString("ID").toString() == SelectID.toString()) {
                            val roomText = roomhotel.getString("TEXT").toString()
                            val SelectVal: String? = SelectPreferences?.getString("TEXT", null)
                            if (roomText  == SelectVal?.toString()) {
                                positionSelected = position
                            }
                        }
                    }
                }
            }
            adapter = LVTRHotelroomDataAdapter(applicationContext, arrayList)
            val listView = findViewById<ListView>(R.id.listView)
            listView.adapter = adapter
            // Scrolls the list so the previously chosen room is in view.
            listView.setSelection(positionSelected)
        }
    }

    /**
     * Each field is written with its own apply call; the accommodation screen learns that a room
     * was picked through the static flag set below.
     */
    fun lihatData(detail: TRHotelroom) {
        val sharedPreferences = getSharedPreferences("SelectTRHotelroom", Context.MODE_PRIVATE)
        sharedPreferences.edit().putString("ID", detail.ID).apply()
        sharedPreferences.edit().putString("TEXT", detail.TEXT).apply()
        sharedPreferences.edit().putString("Hotel_Code", detail.Hotel_Code).apply()
        sharedPreferences.edit().putString("Location_Code", detail.Location_Code).apply()
        sharedPreferences.edit().putString("Rate", detail.Rate).apply()
        sharedPreferences.edit().putString("Currency", detail.Currency).apply()
        TravelRequestAccomodationAddActivity.resultHotelroomOnTRAccomodation = true
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden through the search field's window token before the screen closes.
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etSearch).windowToken, 0)
        finish()
    }

    /**
     * arrayList is the displayed list and is replaced by the filter, while filterArrayList keeps
     * the list the adapter was built with, so every search runs over all rooms.
     */
    inner class LVTRHotelroomDataAdapter(private var context: Context, private var arrayList: ArrayList<TRHotelroom>) : BaseAdapter(), Filterable  {
        private var filterArrayList: ArrayList<TRHotelroom>
        private var valueFilter: ValueFilter? = null

        init {
            this.filterArrayList = arrayList
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val vh: ViewHolder

            val view: View

            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.list_tr_hotelroom, parent, false)
                vh = ViewHolder(view)
                view.tag = vh
            } else {
                view = convertView
                vh = view.tag as ViewHolder
            }
            // Row colours alternate by displayed position, so a filtered list re-stripes from the
            // top.
            vh.llLv.setBackgroundResource(if (position % 2 == 0) R.color.lv1 else R.color.lv2)

            val hotelroom = arrayList[position]
            vh.tvHotelroom.text = hotelroom.TEXT
            if(positionSelected > -1){
                // Identity comparison against the unfiltered entry at positionSelected keeps the
                // highlight on the same room while filtering shifts positions; a room at full
                // index 4 that is shown at row 1 is still highlighted.
                if(hotelroom === filterArrayList.getOrNull(positionSelected)){
                    vh.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }
            // The listener is set on every bind, so a recycled row always selects the room it now
            // shows.
            vh.cvList.setOnClickListener {
                lihatData(hotelroom)
            }
            return view
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getFilter(): Filter {
            // Created once on first use and reused for every later query.
            return valueFilter ?: ValueFilter().also { valueFilter = it }
        }

        private inner class ValueFilter : Filter() {

            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val results = Filter.FilterResults()

                // Case-insensitive substring match on TEXT; the "!!" throws if any room has a null
                // TEXT.
                if (constraint != null && constraint.length > 0) {

                    val filterList = ArrayList<TRHotelroom>()

                    for (i in filterArrayList.indices) {
                        if (filterArrayList[i].TEXT!!.toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filterList.add(filterArrayList[i])
                        }
                    }

                    results.count = filterList.size
                    results.values = filterList

                } else {
                    val filterList = ArrayList<TRHotelroom>()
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
             * Swaps in the filtered list and redraws; the source list in filterArrayList is left
             * untouched.
             */
            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                arrayList = results.values as ArrayList<TRHotelroom>
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Caches the three row views in the view's tag so recycled rows skip lookups; the casts throw
     * if the row layout lacks any of these ids.
     */
    private class ViewHolder(view: View?) {
        val llLv: LinearLayout = view?.findViewById<View>(R.id.llLv) as LinearLayout
        val tvHotelroom: TextView = view?.findViewById<View>(R.id.tvHotelroom) as TextView
        val cvList: CardView = view?.findViewById<View>(R.id.cvList) as CardView
    }


}
