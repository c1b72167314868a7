package com.zalmeto.hrsystem.Form.Notification

import android.app.Activity
import android.app.Dialog
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.amulyakhare.textdrawable.TextDrawable
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.Utility.Function

import org.json.JSONException
import org.json.JSONObject

/**
 * Fills the notification detail screen from one JSON response and closes the loading dialog. Each
 * DOC_TYPE branch only switches rows to VISIBLE and never hides any, so rows a branch does not
 * name keep whatever state the layout gave them.
 */
class LoadDetailNotificationListener(val activity:NotificationDetailActivity,
                                     private val loading:Dialog
) : JSONObjectRequestListener {
    override fun onResponse(response: JSONObject) {
        // DOC_TYPE that is absent, JSON null, the text "null", empty or a single space becomes "",
        // which falls to the else branch. Any other value is matched exactly and is
        // case-sensitive.
        val docType:String = if(response.isNull("DOC_TYPE") || response.getString("DOC_TYPE") == null || response.getString("DOC_TYPE").toString() == "null" || response.getString("DOC_TYPE").toString() == "" || response.getString("DOC_TYPE").toString() == " ") ""
        else response.getString("DOC_TYPE").toString()
        // UPL, TRQ, BEN, CCP, OST and OVP print DOC_TYPE itself in the icon. The payroll and
        // ticketing branches use fixed three-letter codes instead, and the else branch uses the
        // first letter of the title.
        when(docType){
            "UPL"->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField3).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField4).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField5).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField6).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField7).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField8).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField9).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField10).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE
                val title = response.getString("TITLE").toString()
                val str = response.getString("MESSAGE").toString()
                // MESSAGE must contain "{data}". The text before it becomes the header and the
                // text after it the footer; "Hi {data} thanks" gives "Hi " and " thanks". Without
                // the marker the list has one element and arrOfStr[1] throws
                // IndexOutOfBoundsException. A second marker drops everything after it.
                val arrOfStr = str.split("{data}")
                val header = arrOfStr[0]
                val footer = arrOfStr[1]
                val time = response.getString("CREATED_AT").toString()
                val jsonObject = response.getJSONObject("DATA")

                // The round drawable is built with empty text, so it is only a colored circle. The
                // letters come from the separate icon_text view placed over it.
                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.upl)))
                activity.findViewById<TextView>(R.id.icon_text).text = docType
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time

                activity.findViewById<TextView>(R.id.tvHeader).text = header
                activity.findViewById<TextView>(R.id.lbField1).text = "Document Type"
                activity.findViewById<TextView>(R.id.tvField1).text = ":\t" + jsonObject.getString("DOCUMENT_TYPE").toString()
                activity.findViewById<TextView>(R.id.lbField2).text = "Unattendance Type"
                activity.findViewById<TextView>(R.id.tvField2).text = ":\t" + jsonObject.getString("UNATTENDANCE_TYPE").toString()
                activity.findViewById<TextView>(R.id.lbField3).text = "Employee Number"
                activity.findViewById<TextView>(R.id.tvField3).text = ":\t" + jsonObject.getString("EMPLOYEE_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField4).text = "Employee Name"
                activity.findViewById<TextView>(R.id.tvField4).text = ":\t" + jsonObject.getString("EMPLOYEE_NAME").toString()
                activity.findViewById<TextView>(R.id.lbField5).text = "Document Number"
                activity.findViewById<TextView>(R.id.tvField5).text = ":\t" + jsonObject.getString("DOCUMENT_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField6).text = "Leave Stock Remain"
                activity.findViewById<TextView>(R.id.tvField6).text = ":\t" + jsonObject.getString("LEAVE_STOCK_REMAIN").toString()
                activity.findViewById<TextView>(R.id.lbField7).text = "Duration"
                // getString throws JSONException when a key is absent and returns the text "null"
                // for a JSON null. That is why missing DATA keys stop the whole method.
                activity.findViewById<TextView>(R.id.tvField7).text = ":\t" + jsonObject.getString("DURATION").toString()
                activity.findViewById<TextView>(R.id.lbField8).text = "Start From"
                // Leave counted in days shows only the date part
                val startFrom = if(jsonObject.isNull("DURATION")) jsonObject.getString("START_FROM").toString()
                else {
                    // A DURATION containing "day(s)", such as "2 day(s)", keeps only the first 10
                    // characters of START_FROM, e.g. "YYYY-MM-DD" out of "YYYY-MM-DD hh:mm:ss". A
                    // value shorter than 10 characters throws StringIndexOutOfBoundsException. A
                    // JSON-null DURATION keeps the full text.
                    if(jsonObject.getString("DURATION").toString().contains("day(s)")){
                        jsonObject.getString("START_FROM").toString().substring(0, 10)
                    } else jsonObject.getString("START_FROM").toString()
                }
                activity.findViewById<TextView>(R.id.tvField8).text = ":\t" + startFrom
                activity.findViewById<TextView>(R.id.lbField9).text = "End To"
                val endTo = if(jsonObject.isNull("DURATION")) jsonObject.getString("END_TO").toString()
                else {
                    // Same rule as START_FROM: day-based durations cut END_TO to its first 10
                    // characters.
                    if(jsonObject.getString("DURATION").toString().contains("day(s)")){
                        jsonObject.getString("END_TO").toString().substring(0, 10)
                    } else jsonObject.getString("END_TO").toString()
                }
                activity.findViewById<TextView>(R.id.tvField9).text = ":\t" + endTo
                activity.findViewById<TextView>(R.id.lbField10).text = "Description"
                activity.findViewById<TextView>(R.id.tvField10).text = ":\t" + jsonObject.getString("DESCRIPTION").toString()

                val status = if(jsonObject.isNull("STATUS")) "" else jsonObject.getString("STATUS").toString()
                // The calendar link appears only when STATUS is exactly "A" and the title contains
                // "APPROVED" or "approved". Mixed case such as "Approved" does not match. A
                // JSON-null STATUS becomes "" and never matches.
                if(status == "A" && (title.contains("APPROVED") || title.contains("approved"))) {
                    // Rows 11 and 12 are used because this branch already fills rows 1 to 10. Row
                    // 11 stays visible with blank texts, so an empty row sits above the link.
                    activity.findViewById<LinearLayout>(R.id.llField11).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.llField12).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.lbField11).text = ""
                    activity.findViewById<TextView>(R.id.tvField11).text = ""
                    activity.findViewById<TextView>(R.id.lbField12).text = "Click here to download calendar file."
                    activity.findViewById<TextView>(R.id.tvField12).text = ""
                    activity.findViewById<TextView>(R.id.tvField12).visibility = View.GONE
                    // The label gets weight 10 and the value weight 0 while the value is GONE, so
                    // the link text takes the whole row. The params are assigned back so the view
                    // picks up the new weight.
                    var paramsLbVal = activity.findViewById<TextView>(R.id.lbField12).layoutParams as LinearLayout.LayoutParams
                    paramsLbVal.weight = 10.0f
                    activity.findViewById<TextView>(R.id.lbField12).layoutParams = paramsLbVal
                    paramsLbVal = activity.findViewById<TextView>(R.id.tvField12).layoutParams as LinearLayout.LayoutParams
                    paramsLbVal.weight = 00.0f
                    activity.findViewById<TextView>(R.id.tvField12).layoutParams = paramsLbVal
                    // This sets the paint flags to underline alone, replacing any flags the
                    // label's paint already had.
                    activity.findViewById<TextView>(R.id.lbField12).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
                    // On API 23 and above the color comes from ContextCompat.getColor; older
                    // devices read it through Resources.getColor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.findViewById<TextView>(R.id.lbField12).setTextColor(ContextCompat.getColor(activity, R.color.blue))
                    else activity.findViewById<TextView>(R.id.lbField12).setTextColor(activity.resources.getColor(R.color.blue))
                    // The click handler receives this listener and the whole DATA object.
                    activity.findViewById<TextView>(R.id.lbField12).setOnClickListener(UnattendanceCalendarLinkListener(this@LoadDetailNotificationListener, jsonObject))
                }
                activity.findViewById<TextView>(R.id.tvFooter).text = footer
            }
            "PAYROLL_SLIP"->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                val title = response.getString("TITLE").toString()
                val str = response.getString("MESSAGE").toString()
                // The password sits between <b> and </b> in the message
                val arrOfStr = str.split("<b>")
                val header = arrOfStr[0]
                val strPass = arrOfStr[1].split("</b>")
                val password = strPass[0]
                val footer = strPass[1]

                val time = response.getString("CREATED_AT").toString()

                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.prs)))
                activity.findViewById<TextView>(R.id.icon_text).text = "PRS"
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time

                activity.findViewById<TextView>(R.id.tvHeader).text = header
                activity.findViewById<TextView>(R.id.lbField1).text = "Your Password :"

                // Selectable text lets the user copy the password.
                activity.findViewById<TextView>(R.id.tvField1).setTextIsSelectable(true)
                val spannable = SpannableStringBuilder(password)
                // Bolds the whole password; exclusive bounds keep the style from spreading to text
                // inserted at either end.
                spannable.setSpan(StyleSpan(Typeface.BOLD), 0, password.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // getDimension already returns pixels, so passing COMPLEX_UNIT_PX avoids scaling
                // the size a second time.
                activity.findViewById<TextView>(R.id.tvField1).setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.resources.getDimension(R.dimen.text_prs))
                activity.findViewById<TextView>(R.id.tvField1).text = spannable

                activity.findViewById<TextView>(R.id.tvFooter).text = footer
            }
            "TICKETING_TRAIN_TICKET"->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField3).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                val title = response.getString("TITLE").toString()
                val str = response.getString("MESSAGE").toString()
                val arrOfStr = str.split("{data}")
                val header = arrOfStr[0]
                val footer = arrOfStr[1]

                val time = response.getString("CREATED_AT").toString()
                val jsonObject = response.getJSONObject("DATA")

                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.ttr)))
                activity.findViewById<TextView>(R.id.icon_text).text = "TTR"
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time

                activity.findViewById<TextView>(R.id.tvHeader).text = header
                activity.findViewById<TextView>(R.id.lbField1).text = "Request Date"
                // A JSON-null req_date comes back from getString as the text "null" and is shown
                // as an empty value. Any other value is cut to its first 10 characters and must be
                // at least that long.
                val reqDate = if(jsonObject.getString("req_date") == null || jsonObject.getString("req_date").toString() == "null") ""
                else jsonObject.getString("req_date").toString().substring(0,10)
                activity.findViewById<TextView>(R.id.tvField1).text = ":\t" + reqDate
                activity.findViewById<TextView>(R.id.lbField2).text = "Doc. No."
                activity.findViewById<TextView>(R.id.tvField2).text = ":\t" + jsonObject.getString("docno").toString()
                activity.findViewById<TextView>(R.id.lbField3).text = "Requester"
                // Requester is shown as "nik - nama".
                activity.findViewById<TextView>(R.id.tvField3).text = ":\t" + jsonObject.getString("nik").toString() +" - "+ jsonObject.getString("nama").toString()
                activity.findViewById<TextView>(R.id.tvFooter).text = footer
            }
            "TICKETING_PLANE_TICKET"->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField3).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                val title = response.getString("TITLE").toString()
                val str = response.getString("MESSAGE").toString()
                val arrOfStr = str.split("{data}")
                val header = arrOfStr[0]
                val footer = arrOfStr[1]

                val time = response.getString("CREATED_AT").toString()
                val jsonObject = response.getJSONObject("DATA")

                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.ptr)))
                activity.findViewById<TextView>(R.id.icon_text).text = "PTR"
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time

                activity.findViewById<TextView>(R.id.tvHeader).text = header
                activity.findViewById<TextView>(R.id.lbField1).text = "Request Date"
                // Same date rule as the train ticket branch: "null" becomes empty, otherwise the
                // first 10 characters are kept.
                val reqDate = if(jsonObject.getString("req_date") == null || jsonObject.getString("req_date").toString() == "null") ""
                else jsonObject.getString("req_date").toString().substring(0,10)
                activity.findViewById<TextView>(R.id.tvField1).text = ":\t" + reqDate
                activity.findViewById<TextView>(R.id.lbField2).text = "Doc. No."
                activity.findViewById<TextView>(R.id.tvField2).text = ":\t" + jsonObject.getString("docno").toString()
                activity.findViewById<TextView>(R.id.lbField3).text = "Requester"
                activity.findViewById<TextView>(R.id.tvField3).text = ":\t" + jsonObject.getString("nik").toString() +" - "+ jsonObject.getString("nama").toString()
                activity.findViewById<TextView>(R.id.tvFooter).text = footer
            }
            "TICKETING_ACCOMODATION"->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField3).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                val title = response.getString("TITLE").toString()
                val str = response.getString("MESSAGE").toString()
                val arrOfStr = str.split("{data}")
                val header = arrOfStr[0]
                val footer = arrOfStr[1]

                val time = response.getString("CREATED_AT").toString()
                val jsonObject = response.getJSONObject("DATA")

                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.acr)))
                activity.findViewById<TextView>(R.id.icon_text).text = "ACR"
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time

                activity.findViewById<TextView>(R.id.tvHeader).text = header
                activity.findViewById<TextView>(R.id.lbField1).text = "Request Date"
                // Same date rule as the other ticketing branches.
                val reqDate = if(jsonObject.getString("req_date") == null || jsonObject.getString("req_date").toString() == "null") ""
                else jsonObject.getString("req_date").toString().substring(0,10)
                activity.findViewById<TextView>(R.id.tvField1).text = ":\t" + reqDate
                activity.findViewById<TextView>(R.id.lbField2).text = "Doc. No."
                activity.findViewById<TextView>(R.id.tvField2).text = ":\t" + jsonObject.getString("docno").toString()
                activity.findViewById<TextView>(R.id.lbField3).text = "Requester"
                activity.findViewById<TextView>(R.id.tvField3).text = ":\t" + jsonObject.getString("nik").toString() +" - "+ jsonObject.getString("nama").toString()
                activity.findViewById<TextView>(R.id.tvFooter).text = footer
            }
            "TRQ"->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField3).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField4).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField5).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField6).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField7).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                val title = response.getString("TITLE").toString()
                val str = response.getString("MESSAGE").toString()
                val arrOfStr = str.split("{data}")
                val header = arrOfStr[0]
                val footer = arrOfStr[1]

                val time = response.getString("CREATED_AT").toString()
                val jsonObject = response.getJSONObject("DATA")

                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.trq)))
                activity.findViewById<TextView>(R.id.icon_text).text = docType
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time

                activity.findViewById<TextView>(R.id.tvHeader).text = header
                activity.findViewById<TextView>(R.id.lbField1).text = "Document Type"
                activity.findViewById<TextView>(R.id.tvField1).text = ":\t" + jsonObject.getString("DOCUMENT_TYPE").toString()
                activity.findViewById<TextView>(R.id.lbField2).text = "Employee Number"
                activity.findViewById<TextView>(R.id.tvField2).text = ":\t" + jsonObject.getString("EMPLOYEE_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField3).text = "Employee Name"
                activity.findViewById<TextView>(R.id.tvField3).text = ":\t" + jsonObject.getString("EMPLOYEE_NAME").toString()
                activity.findViewById<TextView>(R.id.lbField4).text = "Document Number"
                activity.findViewById<TextView>(R.id.tvField4).text = ":\t" + jsonObject.getString("DOCUMENT_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField5).text = "Request Date"
                activity.findViewById<TextView>(R.id.tvField5).text = ":\t" + jsonObject.getString("REQUEST_DATE").toString()
                activity.findViewById<TextView>(R.id.lbField6).text = "Description"
                activity.findViewById<TextView>(R.id.tvField6).text = ":\t" + jsonObject.getString("DESCRIPTION").toString()
                activity.findViewById<TextView>(R.id.lbField7).text = "Travel Date"
                activity.findViewById<TextView>(R.id.tvField7).text = ":\t" + jsonObject.getString("TRAVEL_DATE").toString()

                val status = if(jsonObject.isNull("STATUS")) ""
                else jsonObject.getString("STATUS").toString()

                if(status == "A" && (title.contains("APPROVED") || title.contains("approved"))) {
                    // TRQ fills rows 1 to 7, so the empty spacer and the calendar link use rows 8
                    // and 9 here rather than 11 and 12.
                    activity.findViewById<LinearLayout>(R.id.llField8).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.llField9).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.lbField8).text = ""
                    activity.findViewById<TextView>(R.id.tvField8).text = ""
                    activity.findViewById<TextView>(R.id.lbField9).text = "Click here to download calendar file."
                    activity.findViewById<TextView>(R.id.tvField9).text = ""
                    activity.findViewById<TextView>(R.id.tvField9).visibility = View.GONE
                    // Same weight swap as in the UPL branch: the label takes the full row while
                    // the hidden value takes none.
                    var paramsLbVal = activity.findViewById<TextView>(R.id.lbField9).layoutParams as LinearLayout.LayoutParams
                    paramsLbVal.weight = 10.0f
                    activity.findViewById<TextView>(R.id.lbField9).layoutParams = paramsLbVal
                    paramsLbVal = activity.findViewById<TextView>(R.id.tvField9).layoutParams as LinearLayout.LayoutParams
                    paramsLbVal.weight = 00.0f
                    activity.findViewById<TextView>(R.id.tvField9).layoutParams = paramsLbVal
                    activity.findViewById<TextView>(R.id.lbField9).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
                    // Same color selection by API level as in the UPL branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.findViewById<TextView>(R.id.lbField9).setTextColor(ContextCompat.getColor(activity, R.color.blue))
                    else activity.findViewById<TextView>(R.id.lbField9).setTextColor(activity.resources.getColor(R.color.blue))
                    // Uses the second calendar handler, which also receives this listener and the
                    // DATA object.
                    activity.findViewById<TextView>(R.id.lbField9).setOnClickListener(TravelRequestCalendarLinkListener(this@LoadDetailNotificationListener, jsonObject))
                }


                activity.findViewById<TextView>(R.id.tvFooter).text = footer
            }
            "BEN"->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField3).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField4).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField5).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField6).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                val title = response.getString("TITLE").toString()
                val str = response.getString("MESSAGE").toString()
                val arrOfStr = str.split("{data}")
                val header = arrOfStr[0]
                val footer = arrOfStr[1]

                val time = response.getString("CREATED_AT").toString()
                val jsonObject = response.getJSONObject("DATA")

                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.ben)))
                activity.findViewById<TextView>(R.id.icon_text).text = docType
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time

                activity.findViewById<TextView>(R.id.tvHeader).text = header
                activity.findViewById<TextView>(R.id.lbField1).text = "Document Type"
                activity.findViewById<TextView>(R.id.tvField1).text = ":\t" + jsonObject.getString("DOCUMENT_TYPE").toString()
                activity.findViewById<TextView>(R.id.lbField2).text = "Employee Number"
                activity.findViewById<TextView>(R.id.tvField2).text = ":\t" + jsonObject.getString("EMPLOYEE_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField3).text = "Employee Name"
                activity.findViewById<TextView>(R.id.tvField3).text = ":\t" + jsonObject.getString("EMPLOYEE_NAME").toString()
                activity.findViewById<TextView>(R.id.lbField4).text = "Document Number"
                activity.findViewById<TextView>(R.id.tvField4).text = ":\t" + jsonObject.getString("DOCUMENT_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField5).text = "Document Date"
                activity.findViewById<TextView>(R.id.tvField5).text = ":\t" + jsonObject.getString("DOCUMENT_DATE").toString()
                activity.findViewById<TextView>(R.id.lbField6).text = "Create By"
                activity.findViewById<TextView>(R.id.tvField6).text = ":\t" + jsonObject.getString("CREATE_BY").toString()

                activity.findViewById<TextView>(R.id.tvFooter).text = footer
            }
            "CCP"->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField3).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField4).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField5).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField6).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField7).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField8).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField9).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                val title = response.getString("TITLE").toString()
                val str = response.getString("MESSAGE").toString()
                val arrOfStr = str.split("{data}")
                val header = arrOfStr[0]
                val footer = arrOfStr[1]

                val time = response.getString("CREATED_AT").toString()
                val jsonObject = response.getJSONObject("DATA")

                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.ccp)))
                activity.findViewById<TextView>(R.id.icon_text).text = docType
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time

                activity.findViewById<TextView>(R.id.tvHeader).text = header
                activity.findViewById<TextView>(R.id.lbField1).text = "Document Type"
                activity.findViewById<TextView>(R.id.tvField1).text = ":\t" + jsonObject.getString("DOCUMENT_TYPE").toString()
                activity.findViewById<TextView>(R.id.lbField2).text = "Employee Number"
                activity.findViewById<TextView>(R.id.tvField2).text = ":\t" + jsonObject.getString("EMPLOYEE_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField3).text = "Employee Name"
                activity.findViewById<TextView>(R.id.tvField3).text = ":\t" + jsonObject.getString("EMPLOYEE_NAME").toString()
                activity.findViewById<TextView>(R.id.lbField4).text = "Document Number"
                activity.findViewById<TextView>(R.id.tvField4).text = ":\t" + jsonObject.getString("DOCUMENT_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField5).text = "Start Date"
                activity.findViewById<TextView>(R.id.tvField5).text = ":\t" + jsonObject.getString("START_DATE").toString()
                activity.findViewById<TextView>(R.id.lbField6).text = "End Date"
                activity.findViewById<TextView>(R.id.tvField6).text = ":\t" + jsonObject.getString("END_DATE").toString()
                activity.findViewById<TextView>(R.id.lbField7).text = "Intance"
                activity.findViewById<TextView>(R.id.tvField7).text = ":\t" + jsonObject.getString("INSTANCE").toString()
                activity.findViewById<TextView>(R.id.lbField8).text = "Call Center Type"
                activity.findViewById<TextView>(R.id.tvField8).text = ":\t" + jsonObject.getString("CALL_CENTER_TYPE").toString()
                activity.findViewById<TextView>(R.id.lbField9).text = "Remark"
                activity.findViewById<TextView>(R.id.tvField9).text = ":\t" + jsonObject.getString("REMARK").toString()

                activity.findViewById<TextView>(R.id.tvFooter).text = footer
            }
            "OST"->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField3).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField4).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField5).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField6).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField7).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField8).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                val title = response.getString("TITLE").toString()
                val str = response.getString("MESSAGE").toString()
                val arrOfStr = str.split("{data}")
                val header = arrOfStr[0]
                val footer = arrOfStr[1]

                val time = response.getString("CREATED_AT").toString()
                val jsonObject = response.getJSONObject("DATA")

                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.ost)))
                activity.findViewById<TextView>(R.id.icon_text).text = docType
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time

                activity.findViewById<TextView>(R.id.tvHeader).text = header
                activity.findViewById<TextView>(R.id.lbField1).text = "Document Type"
                activity.findViewById<TextView>(R.id.tvField1).text = ":\t" + jsonObject.getString("DOCUMENT_TYPE").toString()
                activity.findViewById<TextView>(R.id.lbField2).text = "Employee Number"
                activity.findViewById<TextView>(R.id.tvField2).text = ":\t" + jsonObject.getString("EMPLOYEE_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField3).text = "Employee Name"
                activity.findViewById<TextView>(R.id.tvField3).text = ":\t" + jsonObject.getString("EMPLOYEE_NAME").toString()
                activity.findViewById<TextView>(R.id.lbField4).text = "Document Number"
                activity.findViewById<TextView>(R.id.tvField4).text = ":\t" + jsonObject.getString("DOCUMENT_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField5).text = "Start From"
                activity.findViewById<TextView>(R.id.tvField5).text = ":\t" + jsonObject.getString("START_FROM").toString()
                activity.findViewById<TextView>(R.id.lbField6).text = "End To"
                activity.findViewById<TextView>(R.id.tvField6).text = ":\t" + jsonObject.getString("END_TO").toString()
                activity.findViewById<TextView>(R.id.lbField7).text = "Intance Hour"
                activity.findViewById<TextView>(R.id.tvField7).text = ":\t" + jsonObject.getString("INSTANCE_HOUR").toString()
                activity.findViewById<TextView>(R.id.lbField8).text = "Description"
                activity.findViewById<TextView>(R.id.tvField8).text = ":\t" + jsonObject.getString("DESCRIPTION").toString()

                activity.findViewById<TextView>(R.id.tvFooter).text = footer
            }
            "OVP"->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField1).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField2).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField3).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField4).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField5).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField6).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField7).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.llField8).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                val title = response.getString("TITLE").toString()
                val str = response.getString("MESSAGE").toString()
                val arrOfStr = str.split("{data}")
                val header = arrOfStr[0]
                val footer = arrOfStr[1]

                val time = response.getString("CREATED_AT").toString()
                val jsonObject = response.getJSONObject("DATA")

                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.ovp)))
                activity.findViewById<TextView>(R.id.icon_text).text = docType
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time

                activity.findViewById<TextView>(R.id.tvHeader).text = header
                activity.findViewById<TextView>(R.id.lbField1).text = "Document Type"
                activity.findViewById<TextView>(R.id.tvField1).text = ":\t" + jsonObject.getString("DOCUMENT_TYPE").toString()
                activity.findViewById<TextView>(R.id.lbField2).text = "Employee Number"
                activity.findViewById<TextView>(R.id.tvField2).text = ":\t" + jsonObject.getString("EMPLOYEE_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField3).text = "Employee Name"
                activity.findViewById<TextView>(R.id.tvField3).text = ":\t" + jsonObject.getString("EMPLOYEE_NAME").toString()
                activity.findViewById<TextView>(R.id.lbField4).text = "Document Number"
                activity.findViewById<TextView>(R.id.tvField4).text = ":\t" + jsonObject.getString("DOCUMENT_NUMBER").toString()
                activity.findViewById<TextView>(R.id.lbField5).text = "Start From"
                activity.findViewById<TextView>(R.id.tvField5).text = ":\t" + jsonObject.getString("START_FROM").toString()
                activity.findViewById<TextView>(R.id.lbField6).text = "End To"
                activity.findViewById<TextView>(R.id.tvField6).text = ":\t" + jsonObject.getString("END_TO").toString()
                activity.findViewById<TextView>(R.id.lbField7).text = "Intance Hour"
                activity.findViewById<TextView>(R.id.tvField7).text = ":\t" + jsonObject.getString("INSTANCE_HOUR").toString()
                activity.findViewById<TextView>(R.id.lbField8).text = "Description"
                activity.findViewById<TextView>(R.id.tvField8).text = ":\t" + jsonObject.getString("DESCRIPTION").toString()

                // The meal row is shown only when MEAL is exactly "T". Any other value leaves row
                // 9 untouched, and MEAL_DESCRIPTION is read only in that case.
                if(jsonObject.getString("MEAL").toString() == "T"){
                    activity.findViewById<LinearLayout>(R.id.llField9).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.lbField9).text = "Meal"
                    activity.findViewById<TextView>(R.id.tvField9).text = ":\t" + jsonObject.getString("MEAL_DESCRIPTION").toString()
                }
                // The transport row follows the same rule on row 10, keyed by TRANSPORT equal to
                // "T".
                if(jsonObject.getString("TRANSPORT").toString() == "T"){
                    activity.findViewById<LinearLayout>(R.id.llField10).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.lbField10).text = "Transport"
                    activity.findViewById<TextView>(R.id.tvField10).text = ":\t" + jsonObject.getString("TRANSPORT_DESCRIPTION").toString()
                }
                activity.findViewById<TextView>(R.id.tvFooter).text = footer
            }
            else->{
                activity.findViewById<LinearLayout>(R.id.llLv1).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                val title = response.getString("TITLE").toString()
                val message = response.getString("MESSAGE").toString()
                val time = response.getString("CREATED_AT").toString()

                activity.findViewById<ImageView>(R.id.icon_profile).setImageDrawable(TextDrawable.builder().buildRound("", ContextCompat.getColor(activity, R.color.global)))
                // TITLE must be non-empty here, or substring(0, 1) throws. The first character
                // becomes the icon letter.
                val initialTitle = title.substring(0,1)
                activity.findViewById<TextView>(R.id.icon_text).text = initialTitle
                activity.findViewById<TextView>(R.id.tvTitle).text = title
                activity.findViewById<TextView>(R.id.tvTime).text = time
                // Unknown types show the whole MESSAGE as the header with no "{data}" split, and
                // no footer is set.
                activity.findViewById<TextView>(R.id.tvHeader).text = message
            }
        }
        // TOTAL_UNREAD is read after the type branch. A missing key throws and the count is
        // neither saved nor shown.
        val strTotalUnread = response.getString("TOTAL_UNREAD").toString()
        // The unread count is stored as a string under "TotalUnRead" in the private "Notification"
        // preferences file. apply() writes it asynchronously.
        val prefMemLog = activity.getSharedPreferences("Notification", Activity.MODE_PRIVATE)
        prefMemLog.edit().putString("TotalUnRead",strTotalUnread).apply()
        // TOTAL_UNREAD must be a decimal integer; parseInt throws NumberFormatException on
        // anything else, including "null".
        activity.updateBadgesLauncher(Integer.parseInt(strTotalUnread))
        // The dialog is closed only after every step above succeeds. A JSONException, an
        // out-of-range substring or a non-numeric TOTAL_UNREAD leaves it open.
        loading.dismiss()
    }

    override fun onError(anError: ANError?) {
        // The loading dialog is closed first, whatever the error.
        loading.dismiss()
        // errorBody is read as JSON object text with an ErrorMessage key; a missing or non-JSON
        // body gives an empty object, and the error detail is shown instead.
        val errorObject = Function().errorJson(anError)
        // errorCode is an Int, so this stores text such as "401", which the comparison below
        // relies on.
        activity.httpCode = anError?.errorCode.toString()
        activity.httpMessage = errorObject.optString("ErrorMessage", anError?.errorDetail.toString())
        // The session-expired text is shown only when both the message is "Unauthorized" and the
        // code is "401". Any other error shows the server's ErrorMessage as it is.
        if(activity.httpMessage == "Unauthorized" && activity.httpCode == "401"){
            activity.errorMessage("Your session has expired.")
        } else if(errorObject.optString("ErrorMessage") != null){
            activity.errorMessage(activity.httpMessage.toString())
        }
    }
}
