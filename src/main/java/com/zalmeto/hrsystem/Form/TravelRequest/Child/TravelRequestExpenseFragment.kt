/*
 * Lists a travel request's expense entries, which are read as a JSON array from the "TRGroup"
 * shared preferences, and opens TravelRequestExpenseAddActivity either to add an entry or to view
 * a tapped one. The mode and status saved in "sessionFromModeTravelRequest" decide whether the add
 * button is shown. Adding also needs at least one destination in the same preferences that is not
 * flagged IS_CHANGED "3", and expenses with that flag are left out of the list. The inner adapter
 * binds each TravelRequestExpense to a recycled row and sends taps back to the fragment's
 * lihatData.
 */
package com.zalmeto.hrsystem.Form.TravelRequest.Child

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.zalmeto.hrsystem.Model.TravelRequestExpense
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function
import org.json.JSONArray

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

@Suppress("EXPERIMENTAL_API_USAGE")
class TravelRequestExpenseFragment : Fragment() {
    /**
     * Set in onCreateView from shared preferences and read later by the adapter and by lihatData.
     */
    var fromMode: String?=null
    var statusMode: String?=null
    private var arrayList = ArrayList<TravelRequestExpense>()
    companion object {
        // Shared across instances; onResume reloads the list only while this is true and then
        // clears it.
        var resultAddUpdateDeleteExpense=false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(R.layout.fragment_travel_request_expense, container, false)
        val sessionFromMode= activity?.getSharedPreferences("sessionFromModeTravelRequest", Context.MODE_PRIVATE)
        fromMode=sessionFromMode?.getString("fromMode", null)
        statusMode=sessionFromMode?.getString("status", null)

        val fabAdd = view.findViewById<Button>(R.id.oButtonAdd).apply {
            setOnClickListener {
                val sharedPref= activity?.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
                // A missing destination entry is treated as an empty JSON array.
                val TravelRequestDestination = sharedPref?.getString("TravelRequestDestination", null) ?: "[]"
                val arrayDest = JSONArray(TravelRequestDestination)
                // JSONArray.isNull returns true for an index with no value, so an empty array
                // takes this branch.
                if(arrayDest.isNull(0)){
                    errorMessage("Please fill in the destination data first.")
                    return@setOnClickListener
                }else{
                    // Counts destinations flagged "3". If every entry is flagged, for example 2 of
                    // 2, there is nothing usable, and the same error is shown.
                    var cnt=0
                    for(i in 0 until arrayDest.length()){
                        val mData = arrayDest.optJSONObject(i)
                        val IS_CHANGED = if(mData.isNull("IS_CHANGED"))  null else mData.getString("IS_CHANGED").toString()
                        if(IS_CHANGED=="3"){
                            cnt++
                        }
                    }
                    if(cnt==arrayDest.length()){
                        errorMessage("Please fill in the destination data first.")
                        return@setOnClickListener
                    }
                }


                val intent = Intent (activity!!, TravelRequestExpenseAddActivity::class.java)
                intent.putExtra("fromMode", fromMode.toString())
                intent.putExtra("fromDetail", "btnAdd")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }

        //validasi mode data
        when (statusMode.toString()) {
            "A" -> {
                fabAdd.visibility = View.GONE
            }
            "R" -> {
                fabAdd.visibility = View.GONE
            }
        }
        // Approval mode also hides adding, whatever the status is.
        if(fromMode.toString()=="cvListApprovalTravelRequest"){
            fabAdd.visibility=View.GONE
        }
        loadQueryAll()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloads only after the flag was raised, which avoids rebuilding the list on every
        // resume.
        if(resultAddUpdateDeleteExpense){
            loadQueryAll()
            resultAddUpdateDeleteExpense=false
        }
    }

    /**
     * Rebuilds arrayList from the stored JSON and then installs a fresh adapter. If no expense
     * entry is stored, the list is cleared and the current adapter is kept.
     */
    private fun loadQueryAll(){
        val listView = view?.findViewById<ListView>(R.id.lvList)
        val sharedPrefExpense= activity!!.getSharedPreferences("TRGroup", Context.MODE_PRIVATE)
        val TravelRequestExpense = sharedPrefExpense?.getString("TravelRequestExpense", null)
        arrayList.clear()
        if(TravelRequestExpense!=null) {
            val arrayExpense = JSONArray(TravelRequestExpense)
            for (i in 0 until arrayExpense.length()) {
                val mData = arrayExpense.optJSONObject(i)
                // entries whose IS_CHANGED flag is "3" are skipped
                val IS_CHANGED = if(mData.isNull("IS_CHANGED"))  null else mData.getString("IS_CHANGED").toString()
                // Only entries not flagged "3" become rows, and each JSON null field becomes a
                // Kotlin null.
                if(IS_CHANGED!="3") {
                    arrayList.add(
                        TravelRequestExpense(
                            REQ_CODE = if (mData.isNull("REQ_CODE")) null else mData.getString("REQ_CODE"),
                            REQ_CMP_COMPANY = if (mData.isNull("REQ_CMP_COMPANY")) null else mData.getString(
                                "REQ_CMP_COMPANY"
                            ),
                            SEQ = if (mData.isNull("SEQ")) null else mData.getString("SEQ"),
                            DESCRIPTION = if (mData.isNull("DESCRIPTION")) null else mData.getString(
                                "DESCRIPTION"
                            ),
                            AM = if (mData.isNull("AM")) null else mData.getString("AM"),
                            CURRENCY = if (mData.isNull("CURRENCY")) null else mData.getString("CURRENCY"),
                            LOCAL_AM = if (mData.isNull("LOCAL_AM")) null else mData.getString("LOCAL_AM"),
                            CREATE_BY = if (mData.isNull("CREATE_BY")) null else mData.getString("CREATE_BY"),
                            CREATE_DATE = if (mData.isNull("CREATE_DATE")) null else mData.getString("CREATE_DATE"),
                            MODIFY_DATE = if (mData.isNull("MODIFY_DATE")) null else mData.getString("MODIFY_DATE"),
                            MODIFY_BY = if (mData.isNull("MODIFY_BY")) null else mData.getString("MODIFY_BY"),
                            RATE = if (mData.isNull("RATE")) null else mData.getString("RATE"),
                            EXP_DATE = if (mData.isNull("EXP_DATE")) null else mData.getString("EXP_DATE"),
                            CATEGORIES = if (mData.isNull("CATEGORIES")) null else mData.getString("CATEGORIES")
                        )
                    )
                }
            }
            // The adapter keeps a reference to arrayList itself, so later clear and add calls on
            // the fragment's list change what it shows.
            val adapterList = TravelRequestExpenseAdapter(this@TravelRequestExpenseFragment, activity!!, arrayList)
            listView?.adapter = adapterList
        }
    }

    /**
     * Shows a modal error dialog that closes only through its CLOSE button, because touches
     * outside it are ignored.
     */
    fun errorMessage(message:String){
        val alertDialog = AlertDialog.Builder(activity!!)
        alertDialog.setTitle("Error")
        alertDialog.setIcon(R.drawable.ic_error)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton("CLOSE"
        ) { dialogInterface, which -> dialogInterface.dismiss() }
        val alert = alertDialog.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Binds expense entries to list rows and forwards a row tap to the owning fragment.
     */
    class TravelRequestExpenseAdapter(private val oFragment: TravelRequestExpenseFragment, context: Context, list: ArrayList<TravelRequestExpense>) : BaseAdapter(){
        private val context: Context?
        private var arrayList: ArrayList<TravelRequestExpense>

        init {
            this.context = context
            this.arrayList = list
        }

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(position: Int): Any {
            return arrayList[position]
        }

        /**
         * The row position serves as the id, so ids are not stable when the list changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val cView: View?
            val viewHolder: ViewHolder
            // A new row is inflated and its ViewHolder is stored in the tag. A recycled row reuses
            // the stored holder, which avoids repeated findViewById calls.
            if (convertView == null) {
                cView = oFragment.layoutInflater.inflate(R.layout.list_travel_request_expense, parent, false)
                viewHolder = ViewHolder(cView)
                cView.tag = viewHolder
            } else {
                cView = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            var mData = arrayList[position]
            // Rows are numbered from 1.
            viewHolder.tvNo.text = (position+1).toString()
            viewHolder.tvCategories.text = mData.CATEGORIES
            viewHolder.tvDescription.text = mData.DESCRIPTION
            // Keeps the first 10 characters of EXP_DATE, so a non-null value must be at least that
            // long. A null value, or the text "null", is shown as it is.
            viewHolder.tvDate.text = if(mData.EXP_DATE!=null && mData.EXP_DATE.toString()!="null") mData.EXP_DATE.toString().substring(0,10) else (mData.EXP_DATE)
            // Amounts are passed through angkaKeRupiah only when present and not the text "null".
            viewHolder.tvAmount.text = if(mData.AM!=null && mData.AM.toString()!="null") Function().angkaKeRupiah(mData.AM.toString()) else mData.AM
            viewHolder.tvCurrency.text = mData.CURRENCY
            viewHolder.tvRate.text = Function().angkaKeRupiah(mData.RATE.toString())
            // " (IDR)" is appended only to a formatted local amount.
            viewHolder.tvLocalAmount.text = if(mData.LOCAL_AM!=null && mData.LOCAL_AM.toString()!="null") Function().angkaKeRupiah(mData.LOCAL_AM.toString())+" (IDR)" else mData.LOCAL_AM
            // In approval mode the card is disabled, so tapping it does not open the detail
            // screen.
            if(oFragment.fromMode.toString()=="cvListApprovalTravelRequest"){
                viewHolder.cvList.isEnabled=false
            }
            // The listener is replaced on every bind, so a recycled row always opens the entry it
            // currently shows.
            viewHolder.cvList.setOnClickListener { oFragment.lihatData(mData) }
            return cView
        }

        /**
         * Caches a row's child views, looked up once when the row is inflated.
         */
        private class ViewHolder(view: View) {
            val tvNo: TextView = view!!.findViewById(R.id.tvNo)
            val tvCategories: TextView = view.findViewById(R.id.tvCategories)
            val tvDescription: TextView = view.findViewById<TextView>(R.id.tvDescription)
            val tvDate: TextView = view.findViewById<TextView>(R.id.tvDate)
            val tvAmount: TextView = view.findViewById<TextView>(R.id.tvAmount)
            val tvCurrency: TextView = view.findViewById<TextView>(R.id.tvCurrency)
            val tvRate: TextView = view.findViewById<TextView>(R.id.tvRate)
            val tvLocalAmount: TextView = view.findViewById<TextView>(R.id.tvLocalAmount)
            val cvList: CardView = view.findViewById<CardView>(R.id.cvList)
        }
    }

    /**
     * Opens the add/edit activity with every field of the tapped entry passed as an extra.
     * fromDetail "cvList" sets this path apart from the add button's "btnAdd".
     */
    private fun lihatData(mData: TravelRequestExpense) {
        val intent = Intent(context, TravelRequestExpenseAddActivity::class.java)
        intent.putExtra("fromMode", fromMode.toString())
        intent.putExtra("statusMode", statusMode.toString())
        intent.putExtra("fromDetail", "cvList")
        intent.putExtra("REQ_CODE", mData.REQ_CODE)
        intent.putExtra("REQ_CMP_COMPANY", mData.REQ_CMP_COMPANY)
        intent.putExtra("SEQ", mData.SEQ)
        intent.putExtra("DESCRIPTION", mData.DESCRIPTION)
        intent.putExtra("AM", mData.AM)
        intent.putExtra("CURRENCY", mData.CURRENCY)
        intent.putExtra("LOCAL_AM", mData.LOCAL_AM)
        intent.putExtra("CREATE_BY", mData.CREATE_BY)
        intent.putExtra("CREATE_DATE", mData.CREATE_DATE)
        intent.putExtra("MODIFY_DATE", mData.MODIFY_DATE)
        intent.putExtra("MODIFY_BY", mData.MODIFY_BY)
        intent.putExtra("RATE", mData.RATE)
        intent.putExtra("EXP_DATE", mData.EXP_DATE)
        intent.putExtra("CATEGORIES", mData.CATEGORIES)
        // FLAG_ACTIVITY_NEW_TASK starts the activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity!!.startActivity(intent)
    }

}
