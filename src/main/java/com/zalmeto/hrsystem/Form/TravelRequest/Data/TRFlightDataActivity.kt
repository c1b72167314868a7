/*
 * Shows the flights stored as a JSON array in shared preferences, keeping only those whose source
 * and destination match the extras of the launching intent, and lets the user narrow them with a
 * search box and pick one. loadData builds the matching list, finds the flight saved earlier in a
 * second preferences file and hands the list to an inner adapter, whose filter the search box
 * drives. Tapping a row calls lihatData, which writes that flight's fields back to the second
 * preferences file, sets a static flag on the ticket screen, hides the keyboard and closes the
 * screen.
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
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTicketAddActivity
import com.zalmeto.hrsystem.Model.TRFlight
import com.zalmeto.hrsystem.R

import org.json.JSONArray

class TRFlightDataActivity : AppCompatActivity() {
    var adapter: LVTRFlightDataAdapter? = null
    lateinit var i: Intent

    var arrayList = ArrayList<TRFlight>()
    /**
     * Index in the unfiltered list of the flight chosen earlier, or -1 when none matches. getView
     * uses it as an index into the adapter's full list, not into the displayed one.
     */
    var positionSelected = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr_flight_data)
        // Must be assigned before loadData, which reads the from and to extras through it.
        i = intent

        loadData()

        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Each edit reruns the adapter's filter. When no stored data exists, adapter stays
                // null and searching does nothing.
                adapter?.filter?.filter(s)
            }
        })

        findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            finish()
        }
    }

    fun loadData() {
        // Cleared so that calling loadData again does not add duplicate entries.
        arrayList.clear()
        val SP = this.getSharedPreferences("TRData", Context.MODE_PRIVATE)
        val txt = SP?.getString("TRFlightMasterDataPlaneTicket", null)
        if (txt!=null) {
            val json = JSONArray(txt)
            val from = i.getStringExtra("from")
            val to = i.getStringExtra("to")

            val len = json.length()
            // Counts only matching entries, so it equals the index in arrayList, not in the JSON
            // array. For example, if JSON entries 0 and 3 match, they get positions 0 and 1.
            var pos = -1
            for (i in 0 until len) {
                val res = json.optJSONObject(i)
                if (res.getString("FSource").toString() == from.toString() && res.getString("FDest").toString() == to.toString()) {
                    pos++
                    arrayList.add(
                            TRFlight(
                                    res.getString("ID"),
                                    res.getString("TEXT"),
                                    res.getString("FSource"),
                                    res.getString("FDest"),
                                    res.getString("FTime1"),
                                    res.getString("FTime2")
                            )
                    )

                    // Mark the previously chosen flight as selected
                    val SP = this.getSharedPreferences("SelectTRFlight", Context.MODE_PRIVATE)
                    val id = SP?.getString("ID", null)
                    if (id!=null)
                        // Both ID and TEXT must equal the saved values. If several entries match,
                        // the last one wins because positionSelected is overwritten each time.
                        if (res.getString("ID").toString() == id.toString() && res.getString("TEXT").toString() == SP.getString("TEXT", null)?.toString())
                            positionSelected = pos!!

                }
            }


            adapter = LVTRFlightDataAdapter(applicationContext, arrayList)
            findViewById<ListView>(R.id.listView).adapter = adapter
            // Scrolls the list so the earlier chosen row is shown.
            findViewById<ListView>(R.id.listView).setSelection(positionSelected)

        }
    }

    /**
     * Saves every field of the tapped flight under SelectTRFlight, the file whose ID and TEXT
     * loadData reads back to restore the highlight. Each field is written with its own editor and
     * apply call.
     */
    internal fun lihatData(detail: TRFlight) {


        val SP = this.getSharedPreferences("SelectTRFlight", Context.MODE_PRIVATE)

        SP!!.edit().putString("ID", detail.ID).apply()
        SP!!.edit().putString("TEXT", detail.TEXT).apply()

        SP!!.edit().putString("FSource", detail.FSource).apply()
        SP!!.edit().putString("FDest", detail.FDest).apply()
        SP!!.edit().putString("FTime1", detail.FTime1).apply()
        SP!!.edit().putString("FTime2", detail.FTime2).apply()

        // Set before finish, so the flag is already in place when this screen closes.
        TravelRequestTicketAddActivity.resultFlightDataOnTRPlaneTicket = true


        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val etSearch = findViewById<EditText>(R.id.etSearch)
        imm!!.hideSoftInputFromWindow(etSearch.windowToken, 0)
        finish()
    }

    /**
     * Holds two references that both start as the list passed in. arrayList is what is displayed
     * and is replaced by filter results, while filterArrayList stays the full list that every
     * search scans.
     */
    inner class LVTRFlightDataAdapter(private val context: Context, arTRFlight: ArrayList<TRFlight>) : BaseAdapter(),
        Filterable {
        private var arrayList = ArrayList<TRFlight>()
        private var filterArrayList = ArrayList<TRFlight>()
        private var valueFilter: ValueFilter? = null
        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {//baris pada listview
            val view: View?
            val holder: ViewHolder
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.list_tr_flight, parent, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }



            // Alternates row colours by displayed position. The selected row then overrides the
            // colour below.
            holder.llLv.setBackgroundResource(if (position % 2 == 0) R.color.lv1 else R.color.lv2 )
            val lihat = arrayList[position]

            holder.tvFlight.text = lihat.TEXT

            // positionSelected indexes the full list, so the row is matched by identity against
            // filterArrayList. This keeps the highlight on the right flight when filtering shifts
            // positions. For example, a flight at full index 2 that a search moves to displayed
            // position 0 stays highlighted.
            if (positionSelected>-1)
                    if (lihat === filterArrayList[positionSelected]){
                holder.llLv.setBackgroundResource(R.color.lvSelect)
            }

            // The listener captures this row's flight and is replaced each time the view is reused
            // for another position.
            holder.cvList.setOnClickListener { lihatData(lihat) }

            return view
        }

        private inner class ValueFilter : Filter() {

            /**
             * Matches the constraint as a case-insensitive substring of TEXT, so typing "abc"
             * keeps any flight whose TEXT contains ABC in any case. A null or empty constraint
             * returns a new list holding every flight.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {

                val results = FilterResults()

                if (constraint != null && constraint!!.length > 0) {

                    val filterList = ArrayList<TRFlight>()

                    for (i in filterArrayList.indices) {

                        if (filterArrayList[i].TEXT!!.toUpperCase().contains(constraint!!.toString()!!.toUpperCase())) {

                            filterList.add(filterArrayList[i])

                        }//end if
                    }//end for

                    results!!.count = filterList.size
                    results!!.values = filterList
                } else {
                    val filterList = ArrayList<TRFlight>()
                    filterList.clear()
                    for (i in filterArrayList.indices) {

                        filterList.add(filterArrayList[i])
                    }//end for


                    results!!.count = filterList.size
                    results!!.values = filterList

                }
                return results
            }

            /**
             * Only the displayed list is swapped, and filterArrayList is left alone, so later
             * searches still cover all flights.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                //Invalidate the list
                arrayList = results!!.values as ArrayList<TRFlight>
                notifyDataSetChanged()
            }

        }

        init {
            this.arrayList = arTRFlight
            this.filterArrayList = arTRFlight
        }//end constrauctor

        override fun getFilter(): Filter {
            // The filter is created on first use and reused after that.
            return valueFilter ?: ValueFilter().also { valueFilter = it }

        }//end filter
    }

    /**
     * Caches the row's views in the view tag, so reused rows skip the findViewById lookups.
     */
    private class ViewHolder(view: View) {
        val llLv: LinearLayout = view.findViewById(R.id.llLv)
        val tvFlight: TextView = view.findViewById(R.id.tvFlight)
        val cvList: CardView = view.findViewById(R.id.cvList)

    }
}
