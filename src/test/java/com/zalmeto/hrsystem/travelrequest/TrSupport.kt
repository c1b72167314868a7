package com.zalmeto.hrsystem.travelrequest

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRService
import com.zalmeto.hrsystem.Form.TravelRequest.TravelRequestDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.TravelRequestManageActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.TestServer
import com.zalmeto.hrsystem.context
import com.zalmeto.hrsystem.loginAs
import com.zalmeto.hrsystem.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** Session, navigation and server look-ups shared by the travel request tests. */
object Tr {
    private val passwords = mapOf("10001" to "andi123", "10002" to "siti123")

    fun reset(user: String = "10001") {
        TestServer.admin("reset")
        // The screens' "a picker has answered" flags live for the process; a new test starts like a new process.
        listOf("TravelRequestDataActivity", "Child.TravelRequestDocumentFragment", "Child.TravelRequestTravelerFragment",
            "Child.TravelRequestDestinationFragment", "Child.TravelRequestExpenseFragment", "Child.TravelRequestTicketFragment",
            "Child.TravelRequestTrainFragment", "Child.TravelRequestBusFragment", "Child.TravelRequestAccomodationFragment",
            "Child.TravelRequestDestinationAddActivity", "Child.TravelRequestExpenseAddActivity", "Child.TravelRequestTicketAddActivity",
            "Child.TravelRequestTrainAddActivity", "Child.TravelRequestBusAddActivity", "Child.TravelRequestAccomodationAddActivity")
            .map { Class.forName("com.zalmeto.hrsystem.Form.TravelRequest.$it") }.forEach { c ->
                c.declaredFields.filter { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.type == Boolean::class.javaPrimitiveType }
                    .forEach { it.isAccessible = true; it.setBoolean(null, false) }
            }
        loginAs(user, passwords.getValue(user))
    }

    /** The stored requests (server state), by CODE. */
    fun stored(code: String): JSONObject {
        val c = URL("https://hr-api.example:8889/__test/state?key=trq").openConnection() as HttpsURLConnection
        val all = JSONArray(c.inputStream.bufferedReader().readText())
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("CODE") == code }
    }

    /** The list as the main menu opens it for TT28_ESS; waits for page 1 and runs the master-data service it starts. */
    fun openList(): ActivityController<TravelRequestDataActivity> {
        val intent = Intent(context, TravelRequestDataActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val c = Robolectric.buildActivity(TravelRequestDataActivity::class.java, intent).setup()
        waitFor("page 1") { c.get().arrayList.isNotEmpty() && !c.get().swipeRefreshing() }
        val service = shadowOf(context as Application).nextStartedService
        Robolectric.buildIntentService(TRService::class.java, service).create().handleIntent()
        waitFor("master data") { TravelRequestDataActivity.callTRService }
        return c
    }

    private fun TravelRequestDataActivity.swipeRefreshing() =
        findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing

    /** The screen [from] (an activity, or the application for the list rows) started last, built and resumed. */
    fun <T : Activity> started(from: Context, type: Class<T>): ActivityController<T> {
        val intent = (if (from is Activity) shadowOf(from).nextStartedActivity else shadowOf(from as Application).nextStartedActivity)
            ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Back on a screen after the one it started has finished. */
    fun <T : Activity> ActivityController<T>.back(): T = pause().resume().get().also { waitFor { true } }

    /** Taps the row of a picker list whose text is [text]; the picker then closes. */
    fun pick(picker: Activity, text: String) {
        val list = picker.findViewById<ListView>(R.id.listView)
        val row = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
            .firstOrNull { texts(it).contains(text) } ?: throw AssertionError("no row '$text' in ${picker.javaClass.simpleName}")
        row.findViewById<View>(R.id.cvList).performClick()
        if (!picker.isFinishing) throw AssertionError("${picker.javaClass.simpleName} did not close")
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    inline fun <reified F : Fragment> FragmentActivity.tab(): F = supportFragmentManager.fragments.filterIsInstance<F>().first()

    /** Opens the stored request of list row [position] as its row tap does, once its details have loaded. */
    fun openStored(list: ActivityController<TravelRequestDataActivity>, position: Int): ActivityController<TravelRequestManageActivity> {
        val rows = list.get().findViewById<RecyclerView>(R.id.mRecyclerView)
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.cvList).performClick()
        val m = started(list.get(), TravelRequestManageActivity::class.java)
        waitFor("the details") { m.get().supportFragmentManager.fragments.size >= 7 }
        return m
    }

    /** Taps row [index] of a tab's list. */
    fun tapRow(list: ListView, index: Int, card: Int = R.id.cvList) =
        list.adapter.getView(index, null, list).findViewById<View>(card).performClick()

    /** Sets the date picker the app just showed and confirms it. */
    fun pickDate(year: Int, month: Int, day: Int) {
        val d = ShadowDialog.getLatestDialog() as DatePickerDialog
        d.updateDate(year, month - 1, day)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
    }
}
