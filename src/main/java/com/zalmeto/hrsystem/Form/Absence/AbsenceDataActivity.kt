/*
 * Shows the attendance records for a date range taken from the launching intent, fetched as a JSON
 * array over HTTP and listed in a RecyclerView through the inner adapter. Each load appends parsed
 * rows to the shared arrayList, so every caller of loadAllAbsence clears that list first.
 * Pull-to-refresh and the companion result flag in onResume both start a reload. Failures either
 * show an offline image or open an error dialog. A 401 "Unauthorized" answer from that dialog
 * wipes the stored user preferences and restarts the task at SplashscreenActivity.
 */
package com.zalmeto.hrsystem.Form.Absence

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.zalmeto.hrsystem.Model.Absence
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.Utility.ApiEndPoint
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_absence_data.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AbsenceDataActivity : AppCompatActivity(){
    lateinit var i : Intent
    /**
     * Set in onCreate from the "end_date" extra and sent as the end_date query parameter on every
     * load.
     */
    var endDate : String? = null
    /**
     * Set in onCreate from the "start_date" extra and sent as the start_date query parameter.
     */
    var startDate : String? = null
    var numberOfPages : String? = null
    var pageLoad : String? = null
    var recyclerViewState: Parcelable? = null
    var rowCount : String? = null
    /**
     * Created in onCreate before the first load, so the non-null assertions in the refresh
     * listener and onResume hold; it is replaced after each non-empty response.
     */
    var adapter: RVAdminAdapterAbsence? = null
    /**
     * The same list instance is handed to every adapter, so clearing it here and calling
     * notifyDataSetChanged empties the shown rows too.
     */
    var arrayList: ArrayList<Absence> = ArrayList()
    var cal = Calendar.getInstance()
    var pageLive: String = "1"
    var alertDialog1: AlertDialog? = null
    /**
     * Set in onError before errorMessage is called; the dialog's button reads it when clicked to
     * decide whether to log out.
     */
    var httpCode : String? = null
    var httpMessage : String? = null

    /**
     * Because result lives in the companion, it is shared by every instance of this activity.
     */
    companion object{
        /**
         * When true, the next onResume reloads the list and then resets it to false.
         */
        var result : Boolean =false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_absence_data)
        val actionBar = supportActionBar
        actionBar?.title = "List Attendance"
        actionBar?.setDisplayHomeAsUpEnabled(true)

        i = intent
        startDate = i.getStringExtra("start_date")
        endDate = i.getStringExtra("end_date")

        mRecyclerView.setHasFixedSize(true)
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLayoutManager

        val swipeContainer = findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
        // Clears the list before reloading because onResponse only appends; without the clear,
        // each refresh would duplicate every row. It also undoes the hidden-list state left by an
        // empty or offline result.
        swipeContainer.setOnRefreshListener {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            adapter!!.notifyDataSetChanged()
            loadAllAbsence()
        }

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )

        // The adapter is attached before the first request so the list can be drawn and later
        // notified while data arrives.
        arrayList.clear()
        adapter = RVAdminAdapterAbsence(this.applicationContext,arrayList)
        adapter!!.notifyDataSetChanged()
        mRecyclerView.adapter = adapter!!

        loadAllAbsence()
    }

    override fun onResume() {
        super.onResume()
        if (result==true) {
            mRecyclerView.visibility = View.VISIBLE
            ivNoData.visibility = View.GONE
            arrayList.clear()
            adapter!!.notifyDataSetChanged()
            loadAllAbsence()
            result = false
        }
    }

    /**
     * The action bar's up arrow behaves the same as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    private fun updateDateInView(): String {
        val myFormat = "yyyy-MM-dd" // mention the format you need
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        return sdf.format(cal.time)
    }

    /**
     * Reads the token saved under "Users", then sends it with the Type and Device headers and the
     * date range. The listener below runs for both success and failure, and the swipe spinner is
     * turned off in both paths.
     */
    private fun loadAllAbsence() {
        var sharedpreferences: SharedPreferences? = null

        sharedpreferences = getSharedPreferences("Users", Context.MODE_PRIVATE)
        // Token is null if no value was saved, and the request is still sent.
        val token = sharedpreferences?.getString("Token", null)

        AndroidNetworking.get(ApiEndPoint.HR_ABSENCE)
            .addHeaders("Token", token)
            .addHeaders("Type", ApiEndPoint.HR_ABSENCE_GetListAbsenceNew)
            .addHeaders("Device", ApiEndPoint.DEVICE_NAME)
            .addQueryParameter("start_date", startDate.toString())
            .addQueryParameter("end_date", endDate.toString())
            .setPriority(Priority.HIGH)
            .setOkHttpClient(UnsafeOkHttpClient.okHttpClient)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {

                override fun onResponse(response: JSONArray) {
                    // For an empty array, the loop below runs zero times, the list is hidden and
                    // the no-data image is shown in its place.
                    if (response.length()== 0){
                        adapter = RVAdminAdapterAbsence(this@AbsenceDataActivity.applicationContext, arrayList)
                        adapter!!.notifyDataSetChanged()
                        mRecyclerView.adapter = adapter!!

                        swipeContainer.isRefreshing = false

                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.nodata)

                        ivNoData.visibility = View.VISIBLE
                    }
                    // EMP must be present because getString throws JSONException when a key is
                    // missing. Every other field becomes null when it is JSON null or absent. The
                    // values are passed to Absence in the order the model's constructor takes
                    // them.
                    for (i in 0 until response.length()) {
                        val jsonObject = response.optJSONObject(i)
                        arrayList.add(Absence(jsonObject.getString("EMP"),if (jsonObject.isNull("ACCESSDATE")) null else jsonObject.getString("ACCESSDATE"),if (jsonObject.isNull("ACCESSTIME")) null else jsonObject.getString("ACCESSTIME"), if (jsonObject.isNull("MODE_ATT")) null else jsonObject.getString("MODE_ATT"),if(jsonObject.isNull("LATITUDE")) null else jsonObject.getString("LATITUDE"),if(jsonObject.isNull("LONGITUDE")) null else jsonObject.getString("LONGITUDE"),if(jsonObject.isNull("ADDRESS")) null else jsonObject.getString("ADDRESS"),if(jsonObject.isNull("FOTO")) null else jsonObject.getString("FOTO"),if(jsonObject.isNull("TYPE_DEVICE")) null else jsonObject.getString("TYPE_DEVICE"),if(jsonObject.isNull("READTICKCOUNT")) null else jsonObject.getString("READTICKCOUNT"),if(jsonObject.isNull("FOTO_URL")) null else jsonObject.getString("FOTO_URL")))

                        // A fresh adapter is attached only after the last element is added; for a
                        // 3-element array, that happens when i is 2.
                        if (response.length() - 1 == i) {
                            adapter = RVAdminAdapterAbsence(this@AbsenceDataActivity.applicationContext, arrayList)
                            adapter!!.notifyDataSetChanged()
                            mRecyclerView.adapter = adapter!!
                        }

                    }
                    swipeContainer.isRefreshing = false
                }

                override fun onError(anError: ANError?) {
                    swipeContainer.isRefreshing = false

                    // An error code of 0 with no error body (its toString is "null") means no HTTP
                    // reply was received, so the offline image replaces the list instead of a
                    // dialog.
                    if(anError?.errorCode.toString()=="0" && anError?.errorBody.toString()=="null") {
                        mRecyclerView.visibility = View.GONE
                        ivNoData.setImageResource(R.drawable.offline)
                        ivNoData.visibility = View.VISIBLE
                    }else{

                        try {
                        // If the error body is not JSON, or has no ErrorMessage key, a
                        // JSONException sends control to the catch block, which shows the
                        // library's errorDetail text instead.
                        val jObjError = JSONObject(anError?.errorBody.toString())
                        Toast.makeText(applicationContext, jObjError.getString("ErrorMessage"), Toast.LENGTH_SHORT).show()

                        // Both values are stored before errorMessage runs, so the dialog's button
                        // sees this error's code and message.
                        httpCode = anError?.errorCode.toString()
                        httpMessage = jObjError.getString("ErrorMessage").toString()

                        // Only the exact pair "Unauthorized" and "401" is reported as an expired
                        // session; any other server message is shown as sent.
                        if (httpMessage=="Unauthorized" && httpCode=="401") {
                            errorMessage("Your session has expired.")

                        } else if (jObjError.getString("ErrorMessage") != null) {
                            errorMessage(httpMessage.toString())

                        }
                        } catch (e: JSONException) {
                            errorMessage(anError?.errorDetail.toString())
                        }
                    }
                }
            })

    }

    /**
     * Builds and shows an error dialog whose only button is CLOSE. The logout check runs at click
     * time against the current httpCode and httpMessage, not against the message text passed in.
     */
    fun errorMessage(message: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setIcon(R.drawable.ic_error)
        builder.setMessage(message)
        builder.setPositiveButton("CLOSE") { dialog, which ->
            if (httpMessage=="Unauthorized" && httpCode=="401"){

                dialog.dismiss()

                // Clears every entry in "Users", including the token, so the next start has no
                // session.
                val sharedpreferences: SharedPreferences? = getSharedPreferences("Users", Context.MODE_PRIVATE)
                sharedpreferences?.edit()?.clear()?.apply()

                val intent = Intent(this, SplashscreenActivity::class.java).apply {

                    // CLEAR_TASK together with NEW_TASK removes this activity and everything under
                    // it from the back stack before the splash screen starts.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

                }
                startActivity(intent)
                finish()

            }else {

                dialog.dismiss()

            }
        }
        val alertDialog = builder.create()
        // Touching outside the dialog does not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }


    /**
     * It is an inner class so the click handler can call the activity's startActivity. It reads
     * the list passed in, which is the activity's shared arrayList.
     */
    inner class RVAdminAdapterAbsence(val context: Context, private val arrayList:  ArrayList<Absence>) : RecyclerView.Adapter<RVAdminAdapterAbsence.Holder>() {

        /**
         * Holds only the row's root view; child views are looked up again on every bind.
         */
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RVAdminAdapterAbsence.Holder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_absence, parent, false)

            return Holder(view)
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        override fun onBindViewHolder(holder: RVAdminAdapterAbsence.Holder, position: Int) {
            // Every bind first resets the four labels to the default color, because a recycled row
            // may still carry the Checkpoint or Clock Out color from its previous item.
            holder.view.findViewById<TextView>(R.id.tvMode).setBackgroundResource(R.color.ticketing_agreed_to_issue)
            holder.view.findViewById<TextView>(R.id.lblDate).setBackgroundResource(R.color.ticketing_agreed_to_issue)
            holder.view.findViewById<TextView>(R.id.lblTime).setBackgroundResource(R.color.ticketing_agreed_to_issue)
            holder.view.findViewById<TextView>(R.id.lblVia).setBackgroundResource(R.color.ticketing_agreed_to_issue)

            // A null MODE_ATT becomes the text "null", so that row keeps the default color and
            // shows "null" as its mode.
            if (arrayList[position].MODE_ATT.toString()=="Checkpoint"){
                holder.view.findViewById<TextView>(R.id.tvMode).setBackgroundResource(R.color.ptr)
                holder.view.findViewById<TextView>(R.id.lblDate).setBackgroundResource(R.color.ptr)
                holder.view.findViewById<TextView>(R.id.lblTime).setBackgroundResource(R.color.ptr)
                holder.view.findViewById<TextView>(R.id.lblVia).setBackgroundResource(R.color.ptr)
            } else if (arrayList[position].MODE_ATT.toString()=="Clock Out"){
                holder.view.findViewById<TextView>(R.id.tvMode).setBackgroundResource(R.color.ticketing_rejected)
                holder.view.findViewById<TextView>(R.id.lblDate).setBackgroundResource(R.color.ticketing_rejected)
                holder.view.findViewById<TextView>(R.id.lblTime).setBackgroundResource(R.color.ticketing_rejected)
                holder.view.findViewById<TextView>(R.id.lblVia).setBackgroundResource(R.color.ticketing_rejected)
            }
            holder.view.findViewById<TextView>(R.id.tvMode).text = arrayList[position].MODE_ATT.toString()
            holder.view.findViewById<TextView>(R.id.tvDate).text = arrayList[position].ACCESSDATE
            holder.view.findViewById<TextView>(R.id.tvTime).text = arrayList[position].ACCESSTIME
            holder.view.findViewById<TextView>(R.id.tvVia).text = arrayList[position].TYPE_DEVICE

            // The listener captures this bind's position. It copies all eleven fields of that
            // record into extras for AbsenceDetailActivity, which is started through the outer
            // activity.
            holder.view.findViewById<CardView>(R.id.cvList).setOnClickListener(object : View.OnClickListener{

                override fun onClick(v: View?) {
                    val i = Intent(context, AbsenceDetailActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    i.putExtra("EMP", arrayList[position].EMP)
                    i.putExtra("ACCESSDATE", arrayList[position].ACCESSDATE)
                    i.putExtra("ACCESSTIME", arrayList[position].ACCESSTIME)
                    i.putExtra("MODE_ATT", arrayList[position].MODE_ATT)
                    i.putExtra("LATITUDE", arrayList[position].LATITUDE)
                    i.putExtra("LONGITUDE", arrayList[position].LONGITUDE)
                    i.putExtra("ADDRESS", arrayList[position].ADDRESS)
                    i.putExtra("FOTO", arrayList[position].FOTO)
                    i.putExtra("TYPE_DEVICE", arrayList[position].TYPE_DEVICE)
                    i.putExtra("READTICKCOUNT", arrayList[position].READTICKCOUNT)
                    i.putExtra("FOTO_URL", arrayList[position].FOTO_URL)
                    startActivity(i)
                }
            })

        }

    }

}
