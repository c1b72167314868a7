/*
 * Shows the cached unattendance types as a searchable list and stores the one the user taps as a
 * selection for the screen that opened it. onCreate keeps the launching intent, then loadData
 * parses the JSON array cached under "UPData" and builds the adapter. When the caller's "fromMode"
 * names the manage or filter screen, loadData also marks the previously stored TIME_CODE as
 * preselected. Typing in the search field runs the adapter's filter, which narrows the rows by a
 * case-insensitive substring match on TIME_NAME. Tapping a row calls lihatData, which writes the
 * item's fields to that caller's preferences file and closes the activity.
 */
package com.zalmeto.hrsystem.Form.UnattendancePlanning.Data

import android.content.Context
import android.content.Intent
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
import com.zalmeto.hrsystem.Form.UnattendancePlanning.UnattendancePlanningManageActivity
import com.zalmeto.hrsystem.Model.UnattendanceType
import com.zalmeto.hrsystem.R
import org.json.JSONArray

class UnattendanceTypeDataActivity : AppCompatActivity() {
    var adapter: LVUnattendanceTypeDataAdapter? = null
    lateinit var i: Intent
    /**
     * Caches the row's view lookups so a recycled row skips findViewById. One instance is stored
     * in each row view's tag.
     */
    private class ViewHolder(view: View) {
        val llLv = view?.findViewById(R.id.llLv) as LinearLayout
        val tvUnattendanceName = view.findViewById(R.id.tvUnattendanceName) as TextView
        val cvList = view.findViewById(R.id.cvList) as CardView
    }

    var arrayList = ArrayList<UnattendanceType>()
    /**
     * Index, in the full unfiltered list, of the item whose TIME_CODE matches the stored
     * selection; -1 means none. Only loadData sets it.
     */
    var positionSelected = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unattendance_type_data)
        // Must be assigned before loadData, which reads the "fromMode" extra from it.
        i = intent
        loadData()
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // adapter stays null when no list is cached, so typing then has no effect.
                adapter?.filter?.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        findViewById<ImageButton>(R.id.btnClose).setOnClickListener { finish() }
    }

    /**
     * Keeps two lists. arrayList holds the rows currently shown and is replaced by each filter
     * pass. filterArrayList is the full list given at construction, and every search starts from
     * it.
     */
    inner class LVUnattendanceTypeDataAdapter(
        private val context: Context,
        private var arrayList: java.util.ArrayList<UnattendanceType>
    ) : BaseAdapter(), Filterable {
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
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_unattendance_type, parent, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            // Even rows get lv1 and odd rows lv2, counted by position in the shown list, which may
            // be filtered. A selected row overrides this below.
            holder.llLv.setBackgroundResource(
                if (position % 2 == 0)
                    R.color.lv1
                else
                    R.color.lv2
            )
            val lvUnattendanceType = arrayList!![position]
            holder.tvUnattendanceName.text = lvUnattendanceType.TIME_NAME

            //selection color
            if (positionSelected > -1) {
                // positionSelected indexes the full list, so the selected object is looked up
                // there and compared by reference, which keeps the highlight on the right item
                // after filtering shifts positions. For example, if the selection sits at full
                // index 3 and a search shows it first, row 0 matches filterArrayList[3].
                if (lvUnattendanceType === filterArrayList.getOrNull(positionSelected)) {
                    holder.llLv.setBackgroundResource(R.color.lvSelect)
                }
            }
            // The listener is set on every bind because a recycled row would otherwise keep the
            // previous item's click target.
            holder.cvList.setOnClickListener { lihatData(lvUnattendanceType) }
            return view
        }

        override fun getFilter(): Filter {
            // Created once on first request and reused for every later search.
            if (valueFilter == null) {
                valueFilter =
                    ValueFilter()
            }
            return valueFilter as ValueFilter
        }

        private inner class ValueFilter : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // A null or empty constraint falls to the else branch, which returns a copy of the
                // full list and so restores all rows.
                if (constraint != null && constraint.length > 0) {
                    val filterList = java.util.ArrayList<UnattendanceType>()
                    for (i in filterArrayList!!.indices) {
                        val unattendanceType = filterArrayList!![i]
                        // Both sides are upper-cased, so typing "sick" matches a TIME_NAME of
                        // "Sick Leave".
                        if (unattendanceType.TIME_NAME!!.toUpperCase().contains(
                                constraint.toString().toUpperCase()
                            )
                        ) {
                            filterList.add(unattendanceType)
                        }
                    }
                    results.count = filterList.size
                    results.values = filterList
                } else {
                    val filterList = java.util.ArrayList<UnattendanceType>()
                    filterList.clear()
                    for (j in filterArrayList!!.indices) {
                        filterList.add(filterArrayList!![j])
                    }
                    results.count = filterList.size
                    results.values = filterList
                }
                return results
            }

            override fun publishResults(
                constraint: CharSequence,
                results: FilterResults
            ) {
                // Only the shown list is swapped. filterArrayList still holds every item, so a
                // shorter or changed query is matched against the full set again.
                arrayList = results.values as java.util.ArrayList<UnattendanceType>

                notifyDataSetChanged()
            }

        }

        private var valueFilter: ValueFilter? = null
        /**
         * This is the same list object the activity passed in, which is the activity's own
         * arrayList.
         */
        private var filterArrayList: java.util.ArrayList<UnattendanceType> = arrayList

    }

    /**
     * Clears arrayList and rebuilds it from the cached JSON, then attaches a new adapter. When
     * nothing is cached, the list is left empty and no adapter is created.
     */
    fun loadData() {
        if (arrayList != null) {
            arrayList!!.clear()
        }
        val unattendanceType = getSharedPreferences("UPData", Context.MODE_PRIVATE)
        val dataUnattendanceType =
            unattendanceType?.getString("UnattendanceType", null)

        if (dataUnattendanceType != null) {
            val json = JSONArray(dataUnattendanceType)
            val lenArray = json.length()

            for (i: Int in 0 until lenArray) {
                val jsonObject = json.optJSONObject(i)

                arrayList!!.add(
                    UnattendanceType(
                        jsonObject.getString("TIME_NAME"),
                        jsonObject.getString("TIME_CODE"),
                        jsonObject.getString("TIME_VAR1"),
                        jsonObject.getString("TIME_NUM1"),
                        jsonObject.getString("TIME_NUM2")
                    )
                )

                // This check runs once per item. The stored TIME_CODE for the calling screen is
                // compared with this item's code, and on a match positionSelected becomes this
                // index. If several items share a code, the last match wins.
                if (this.i.hasExtra("fromMode")) {
                    // The manage and filter screens use separate preference files, so each keeps
                    // its own remembered selection.
                    if (this.i.getStringExtra("fromMode").contains("UnattendancePlanningManage")) {
                        val sSelectUnattendanceType =
                            getSharedPreferences(
                                "SelectUnattendanceType",
                                Context.MODE_PRIVATE
                            )
                        val unattendanceTypeCode =
                            sSelectUnattendanceType?.getString("TIME_CODE", null)

                        if (unattendanceTypeCode != null) {
                            if (jsonObject.getString("TIME_CODE").toString() == unattendanceTypeCode.toString())
                                positionSelected = i
                        }
                    } else if (this.i.getStringExtra("fromMode").contains("UnattendancePlanningFilter")) {

                        val sSelectUnattendanceTypeForFilter =
                            getSharedPreferences(
                                "SelectUnattendanceTypeForFilter",
                                Context.MODE_PRIVATE
                            )


                        val unattendanceTypeCode =
                            sSelectUnattendanceTypeForFilter?.getString(
                                "TIME_CODE",
                                null
                            )

                        if (unattendanceTypeCode != null) {

                            if (jsonObject.getString("TIME_CODE").toString() == unattendanceTypeCode.toString())
                                positionSelected = i


                        }

                    }
                }

            }

            // The adapter receives arrayList itself, which makes it the full list that every
            // filter pass searches.
            adapter = LVUnattendanceTypeDataAdapter(applicationContext, arrayList)
            findViewById<ListView>(R.id.listView).adapter = adapter
            // Scrolls the list to the preselected row, passing -1 when there is none.
            findViewById<ListView>(R.id.listView).setSelection(positionSelected)
        }
    }

    /**
     * Saves the tapped item for the screen named by "fromMode" and closes. With no "fromMode"
     * extra, or one matching neither screen, a tap does nothing.
     */
    private fun lihatData(lvUnattendanceType: UnattendanceType) {
        if (i.hasExtra("fromMode")) {
            if (i.getStringExtra("fromMode").contains("UnattendancePlanningManage")) {
                val sSelectUnattendanceType =
                    getSharedPreferences("SelectUnattendanceType", Context.MODE_PRIVATE)
                // Each field is written with its own edit and apply. Later applies on the same
                // preferences take effect after earlier ones, which lets the TIME_VAR1 rewrite
                // below overwrite the plain value.
                sSelectUnattendanceType.edit().putString(
                    "TIME_NAME",
                    lvUnattendanceType.TIME_NAME
                ).apply()
                sSelectUnattendanceType.edit().putString(
                    "TIME_CODE",
                    lvUnattendanceType.TIME_CODE
                ).apply()
                sSelectUnattendanceType.edit().putString(
                    "TIME_VAR1",
                    lvUnattendanceType.TIME_VAR1
                ).apply()
                // TIME_VAR1 "A" is stored as "T"
                if (lvUnattendanceType.TIME_VAR1.toString() == "A")
                    sSelectUnattendanceType.edit().putString(
                        "TIME_VAR1",
                        "T"
                    ).apply()
                sSelectUnattendanceType.edit().putString(
                    "TIME_NUM1",
                    lvUnattendanceType.TIME_NUM1
                ).apply()
                sSelectUnattendanceType.edit().putString(
                    "TIME_NUM2",
                    lvUnattendanceType.TIME_NUM2
                ).apply()

                // Set before finishing so the manage screen can tell, on return, that a new type
                // was chosen.
                UnattendancePlanningManageActivity.resultSelectUnattendanceType = true
                finish()
            } else if (i.getStringExtra("fromMode").contains("UnattendancePlanningFilter")) {
                val sSelectUnattendanceTypeForFilter =
                    getSharedPreferences("SelectUnattendanceTypeForFilter", Context.MODE_PRIVATE)
                // "Filter" set to "1" tells the filter screen that a type filter is now active.
                sSelectUnattendanceTypeForFilter.edit().putString(
                    "Filter",
                    "1"
                ).apply()
                sSelectUnattendanceTypeForFilter.edit().putString(
                    "TIME_NAME",
                    lvUnattendanceType.TIME_NAME
                ).apply()
                sSelectUnattendanceTypeForFilter.edit().putString(
                    "TIME_CODE",
                    lvUnattendanceType.TIME_CODE
                ).apply()
                sSelectUnattendanceTypeForFilter.edit().putString(
                    "TIME_VAR1",
                    lvUnattendanceType.TIME_VAR1
                ).apply()

                // Same rewrite as in the manage branch. It comes after the plain write, so an "A"
                // ends up stored as "T".
                if (lvUnattendanceType.TIME_VAR1.toString() == "A")
                    sSelectUnattendanceTypeForFilter.edit().putString(
                        "TIME_VAR1",
                        "T"
                    ).apply()

                sSelectUnattendanceTypeForFilter.edit().putString(
                    "TIME_NUM1",
                    lvUnattendanceType.TIME_NUM1
                ).apply()
                sSelectUnattendanceTypeForFilter.edit().putString(
                    "TIME_NUM2",
                    lvUnattendanceType.TIME_NUM2
                ).apply()

                // Unlike the manage branch, no static flag is set here. The filter screen gets
                // only the preference values written above.
                finish()
            }
        }
    }
}
