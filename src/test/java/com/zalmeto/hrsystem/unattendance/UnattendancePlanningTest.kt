/*
 * Runs the leave-planning screens end to end under Robolectric against a local test server. Before
 * each test, reset clears the server, adds a holiday on the Tuesday after the chosen Monday, logs
 * in as employee 10001 and clears the activities' static result flags. openList runs the service
 * that the list starts by hand, then waits for the type cache and the first load. nextController
 * turns the intent an activity just started into a live activity, so tests reach screens in the
 * order a user would tap through them. Dialog helpers act on the most recent dialog, pause/resume
 * cycles stand in for coming back from a child screen, and tests swap server data through
 * TestServer.admin.
 */
package com.zalmeto.hrsystem.unattendance

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputEditText
import com.zalmeto.hrsystem.Form.UnattendancePlanning.Data.UPService
import com.zalmeto.hrsystem.Form.UnattendancePlanning.Data.UnattendanceTypeDataActivity
import com.zalmeto.hrsystem.Form.UnattendancePlanning.UnattendancePlanningDataActivity
import com.zalmeto.hrsystem.Form.UnattendancePlanning.UnattendancePlanningManageActivity
import com.zalmeto.hrsystem.Form.UnattendancePlanning.UnattendancePlanningViewTransactionHistoryActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.TestServer
import com.zalmeto.hrsystem.context
import com.zalmeto.hrsystem.latestDialogText
import com.zalmeto.hrsystem.latestToast
import com.zalmeto.hrsystem.loginAs
import com.zalmeto.hrsystem.next
import com.zalmeto.hrsystem.pressDialogButton
import com.zalmeto.hrsystem.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

@RunWith(RobolectricTestRunner::class)
class UnattendancePlanningTest {
    companion object {
        /**
         * Starts the shared test server once, before any test in the class runs.
         */
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    // A future Monday whose Tuesday is made a holiday, so a 2-day leave from it ends on Wednesday.
    private val monday: LocalDate = LocalDate.now().plusDays(7).with(TemporalAdjusters.next(DayOfWeek.MONDAY))

    @Before fun reset() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) // the app's "today" checks read the device clock
        // The server is reset before the calendar is set, so each test starts from the same
        // default documents with only this holiday added.
        TestServer.admin("reset")
        // LocalDate.toString gives the ISO form yyyy-MM-dd for the holiday date; createChecks
        // expects this day to be refused as a start date.
        TestServer.admin("set", JSONObject().put("uplCalendar", JSONObject()
            .put("holidays", JSONArray().put(JSONObject().put("date", monday.plusDays(1).toString()).put("name", "Test Holiday")))))
        // These flags live on the activity classes rather than on instances, so one test could
        // leave them set for the next; each test starts them at false.
        UnattendancePlanningDataActivity.result = false
        UnattendancePlanningManageActivity.resultSelectUnattendanceType = false
        // Employee 10001 is the same employee that the plan records (PIB_EMP) and the history
        // header belong to.
        loginAs("10001", "andi123")
    }

    /** The list as HRSystemFragment opens it (role flag TP12_ESS), with UPService's type cache filled. */
    private fun openList(): ActivityController<UnattendancePlanningDataActivity> {
        // CLEAR_TASK matches the flags the real entry point sets; every test that opens the list
        // starts it fresh.
        val intent = Intent(context, UnattendancePlanningDataActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val list = Robolectric.buildActivity(UnattendancePlanningDataActivity::class.java, intent).setup()
        // Robolectric records the service start but does not run it. The test checks that the
        // started service is UPService and then handles its intent directly.
        val service = shadowOf(list.get()).nextStartedService
        assertEquals(UPService::class.java.name, service.component?.className)
        Robolectric.buildIntentService(UPService::class.java, service).create().handleIntent()
        // Nothing goes on until UPService has written the type list to the UPData preferences; the
        // type picker and the type filter read that cache.
        waitFor("types cached") { context.getSharedPreferences("UPData", 0).getString("UnattendanceType", null) != null }
        // The swipe layout's refreshing flag is on while the list request is in flight, so this
        // waits for the first page.
        waitFor("list loaded") { !list.get().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing }
        return list
    }

    private fun <T : Activity> nextController(from: Activity, type: Class<T>): ActivityController<T> {
        // Robolectric's nextStartedActivity removes the intent it returns, so a second call gives
        // the next started activity, not the same one.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // setup() runs create, start and resume, so the returned screen has already made its load
        // requests.
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun Activity.rows(): RecyclerView = findViewById(R.id.mRecyclerView)
    /**
     * Reads document numbers from the adapter's backing list in adapter order. This is the order
     * the rows show in, with no layout needed.
     */
    private fun RecyclerView.docNums() = (0 until adapter!!.itemCount).map { (adapter as UnattendancePlanningDataActivity.RVAdminAdapterUnattendancePlanning).arrayList[it].DOC_NUM }
    /**
     * A RecyclerView binds only the rows that fit its measured size, so the test gives it a fixed
     * 480-pixel width and the requested height before reading rows.
     */
    private fun RecyclerView.lay(height: Int) = apply { measure(exactly(480), exactly(height)); layout(0, 0, 480, height) }
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)
    /**
     * At 4000 pixels tall every row of these short lists is laid out.
     * findViewHolderForAdapterPosition gives null for a row not laid out, and the !! would then
     * throw.
     */
    private fun RecyclerView.row(i: Int): View = lay(4000).findViewHolderForAdapterPosition(i)!!.itemView
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun <V : View> dialogView(id: Int): V = dialog().findViewById(id)
    /**
     * Taps the item at index in the latest AlertDialog's list as a user would; which option an
     * index means follows the item order the app gives the dialog.
     */
    private fun choose(index: Int) = (dialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())
    private fun Activity.field(id: Int): TextInputEditText = findViewById(id)
    /**
     * DatePicker months start at 0, so the month is monthValue minus one: a date in March passes
     * 2.
     */
    private fun pickDate(day: LocalDate) {
        (dialog() as DatePickerDialog).apply { updateDate(day.year, day.monthValue - 1, day.dayOfMonth); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle() // dialog buttons post their click to the main looper
    }
    /**
     * Each press raises the instance count by one before OK. In createAnnualLeave two presses give
     * a 2-day leave, and in createChecks thirteen go past the 12-day stock.
     */
    private fun setInstance(n: Int) {
        repeat(n) { dialogView<Button>(R.id.btnIncrease).performClick() }
        dialogView<Button>(R.id.btnOk).performClick()
    }
    /**
     * Save only opens a confirmation dialog; the document is sent after pressDialogButton answers
     * it.
     */
    private fun saveAndConfirm(a: Activity) {
        shadowOf(a).clickMenuItem(R.id.save)
        pressDialogButton()
    }
    /**
     * The condition is already true; the call is used where work queued on the main looper, such
     * as a posted dialog click, must run before the next step.
     */
    private fun idle() = waitFor("idle") { true }

    /** Add screen from the list's Add button, with a type picked in UnattendanceTypeDataActivity. */
    private fun addWithType(list: Activity, typeName: String): ActivityController<UnattendancePlanningManageActivity> {
        list.findViewById<View>(R.id.btnAdd).performClick()
        val manage = nextController(list, UnattendancePlanningManageActivity::class.java)
        // Waits for the leave stock to arrive so that later instance checks compare against the
        // loaded stock rather than zero.
        waitFor("leave stock") { manage.get().totalLeaveAvailable > 0 }
        pickType(manage.get(), manage.get().findViewById(R.id.etUnattendanceType), typeName)
        // Cycles the add screen through onPause and onResume, as coming back from the picker
        // would, so the type chosen there is shown.
        manage.pause().resume()
        return manage
    }

    private fun pickType(from: Activity, field: View, typeName: String) {
        field.performClick()
        // Moves on to the picker screen that the field's click starts.
        val picker = next(from, UnattendanceTypeDataActivity::class.java)
        val lv = picker.findViewById<ListView>(R.id.listView)
        // getView with no convertView inflates a fresh row for each position; first throws
        // NoSuchElementException when no row has that name, which fails the test.
        val i = (0 until lv.adapter.count).first { lv.adapter.getView(it, null, lv).findViewById<TextView>(R.id.tvUnattendanceName).text == typeName }
        lv.adapter.getView(i, null, lv).findViewById<View>(R.id.cvList).performClick()
        // Picking a type finishes the picker, which is how the caller gets control back.
        assertTrue(picker.isFinishing)
    }

    @Test fun browseFilterSortPageAndRefresh() {
        val list = openList()
        val a = list.get()
        // With the default server data the list shows the newer document first.
        assertEquals(listOf("UPL-202505-0001", "UPL-202502-0001"), a.rows().docNums())
        assertEquals("Rejected", a.rows().row(0).findViewById<TextView>(R.id.tvStatus).text)

        // Filter: status Approved; a start date without an end date is refused first.
        shadowOf(a).clickMenuItem(R.id.filter)
        val filter = dialog()
        // Status option 2 narrows the list to the approved UPL-202502-0001, as the later check
        // shows.
        filter.findViewById<View>(R.id.etStatus).performClick(); choose(2)
        filter.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setText("2025-01-01")
        filter.findViewById<View>(R.id.btnFilter).performClick()
        // A start document date with no end date is refused on the end field, and the filter is
        // not applied.
        assertEquals("End document date is required", filter.findViewById<TextInputEditText>(R.id.etEndDocumentDate).error)
        filter.dismiss(); refresh(a) // closed after the refusal: the next load is still unfiltered
        waitFor("refreshed") { !a.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing && a.rows().docNums().size == 2 }
        // The same dialog is shown again; clearing the start date leaves only the status, so the
        // filter now goes through.
        filter.show()
        filter.findViewById<TextInputEditText>(R.id.etStartDocumentDate).setText("")
        filter.findViewById<View>(R.id.btnFilter).performClick(); idle()
        waitFor("filtered") { a.rows().docNums() == listOf("UPL-202502-0001") }
        // The badge counts active filter fields; here only the status is set, giving 1.
        assertEquals("1", a.textFilterItemCount!!.text)

        // Filter by a type picked in UnattendanceTypeDataActivity: the dialog comes back with it.
        shadowOf(a).clickMenuItem(R.id.filter)
        // The type picker is opened from inside the filter dialog, and the pause/resume below
        // brings the list back with that dialog reopened and the type filled in.
        pickType(a, dialogView<View>(R.id.etUnattendanceType), "Bereavement Leave")
        list.pause().resume()
        val again = dialog()
        assertEquals("Bereavement Leave", again.findViewById<TextView>(R.id.etUnattendanceType).text.toString())
        again.findViewById<View>(R.id.etStatus).performClick(); choose(0)
        again.findViewById<View>(R.id.btnFilter).performClick()
        waitFor("type filter") { a.rows().docNums() == listOf("UPL-202505-0001") }

        // Sort needs both column and order; clear the filter, then sort by document number ascending.
        shadowOf(a).clickMenuItem(R.id.filter)
        // Clear resets the dialog's fields, and Filter applies the empty filter, bringing both
        // default documents back.
        dialog().apply { findViewById<View>(R.id.btnClear).performClick(); findViewById<View>(R.id.btnFilter).performClick() }
        waitFor("unfiltered") { a.rows().docNums().size == 2 }
        shadowOf(a).clickMenuItem(R.id.sort)
        val sort = dialog()
        sort.findViewById<View>(R.id.etSortBy).performClick(); choose(0)
        sort.findViewById<View>(R.id.btnSort).performClick()
        // A sort column without an order is refused on the order field.
        assertEquals("Order by is required", sort.findViewById<TextInputEditText>(R.id.etOrder).error)
        sort.findViewById<View>(R.id.etOrder).performClick(); choose(0)
        sort.findViewById<View>(R.id.btnSort).performClick()
        // Document number ascending puts the February document before the May one.
        waitFor("sorted") { a.rows().docNums() == listOf("UPL-202502-0001", "UPL-202505-0001") }

        // Pull to refresh picks up new documents; the next page loads on scroll.
        val seed = JSONArray()
        // Twelve requested plans replace the server's documents. Each is copied through toString
        // so that the array holds separate JSONObject instances.
        for (n in 1..12) seed.put(JSONObject(plan("UPL-202601-%04d".format(n), "").toString()))
        TestServer.admin("set", JSONObject().put("upl", seed))
        refresh(a)
        // The first load stops at ten of the twelve documents; scrolling the 300-pixel-high list
        // to its end loads the remaining two.
        waitFor("page 1") { a.rows().adapter!!.itemCount == 10 }
        a.rows().lay(300).scrollBy(0, 100000)
        waitFor("page 2") { a.rows().adapter!!.itemCount == 12 }
    }

    private fun refresh(a: Activity) {
        // SwipeRefreshLayout has no public call that fires its listener, so the private mListener
        // field is read by reflection and onRefresh is called as a pull gesture would. A rename of
        // that field in the library breaks this helper.
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(a.findViewById(R.id.swipeContainer)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Builds a server record of one full-day Annual Leave (LV00) for employee 10001 on the test
     * Monday with one instance. An empty APPROVE status is shown as Requested, as
     * updateRequestedPlanFromItsRow checks.
     */
    private fun plan(docNum: String, status: String) = JSONObject(
        """{"PIB_CMP_COMPANY":"EXC","PIB_EMP":"10001","PIB_EMP_NAME":"Andi Pratama","APPROVER":"10002","UNATTEND_TYPE":"LV00",
        "UNATTEND_NAME":"Annual Leave","UNATTEND_DATE":"${monday}T00:00:00","TIME_START":"${monday}T00:00:00",
        "TIME_END":"${monday}T00:00:00","DOC_NUM":"$docNum","REASON":"Trip","APPROVE":"$status","APPROVE_BY":null,
        "APPROVE_DATE":null,"APPROVE_DESC":null,"LFAPP":null,"LFAPP_BY":null,"LFAPP_DATE":null,"INSTANCE":"1","CANCEL":null,
        "CANCEL_DATE":null,"CREATE_BY":"10001","CREATE_DATE":"2026-01-05T08:00:00","MODIFY_BY":null,"MODIFY_DATE":null,
        "FULL_DAY":"T","DTP_DOC_TYPE":"UPL","DOC_DATE":"2026-01-05T08:00:00","DOC_REF":null,"CANCEL_BY":null,"TIME_ENDP":null,
        "CANCEL_DOC_NO":null,"CANCEL_CREATE_BY":null}""")

    @Test fun createAnnualLeave() {
        val list = openList()
        val m = addWithType(list.get(), "Annual Leave").get()
        // The type's allowance is 12 days, the same as the employee's stock.
        assertEquals("Maximum day(s) allowed : 12 day(s)", m.findViewById<TextView>(R.id.tvUnattendanceType).text.toString())
        m.field(R.id.etStartDate).performClick(); pickDate(monday)
        // The instance field stays disabled until the server has confirmed that the start date is
        // a work day.
        waitFor("work day checked") { m.field(R.id.etInstance).isEnabled }
        m.field(R.id.etInstance).performClick(); setInstance(2)
        // Two instances from Monday skip the Tuesday holiday, so the end date is Monday plus 2
        // (Wednesday) in ISO form.
        waitFor("end date") { m.field(R.id.etEndDate).text.toString() == monday.plusDays(2).toString() }
        m.field(R.id.etReason).setText("Family trip")
        saveAndConfirm(m)
        waitFor("saved") { m.isFinishing }
        // Resuming the list reloads it, and the new document joins the two defaults, giving three
        // rows.
        list.pause().resume()
        waitFor("listed") { list.get().rows().adapter!!.itemCount == 3 }
        val row = list.get().rows().row(0)
        val doc = row.findViewById<TextView>(R.id.tvDocumentNo).text
        // The toast names the document number the server assigned, so the number is read from the
        // new first row before the toast is checked.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Unattendance planning $doc has been saved."))
        assertEquals("Requested", row.findViewById<TextView>(R.id.tvStatus).text)
        // The row shows a colon and tab before the ISO start date.
        assertEquals(":\t$monday", row.findViewById<TextView>(R.id.tvStartDate).text)
    }

    @Test fun createChecks() {
        val list = openList()
        val m = addWithType(list.get(), "Annual Leave").get()
        // Saving an empty form does not send anything; it only shows a toast.
        shadowOf(m).clickMenuItem(R.id.save)
        assertEquals("Check your input field.", latestToast())

        m.field(R.id.etStartDate).performClick(); pickDate(LocalDate.now())
        // Today is refused because the app's today check reads the device clock, which reset sets
        // to real time.
        assertEquals("May not plan leave for today and earlier", latestDialogText())
        m.field(R.id.etStartDate).performClick(); pickDate(monday.plusDays(1))
        // The holiday message formats dates as dd/MM/yyyy, while the date fields use ISO.
        val tuesday = monday.plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        waitFor("off day") { latestDialogText() == "$tuesday is a holiday (Test Holiday)." }
        // A refused date is cleared from the field rather than kept.
        assertEquals("", m.field(R.id.etStartDate).text.toString())

        m.field(R.id.etStartDate).performClick(); pickDate(monday)
        waitFor("work day checked") { m.field(R.id.etInstance).isEnabled }
        m.field(R.id.etInstance).performClick(); setInstance(13)
        // Thirteen instances exceed the stock of 12, which the message prints as a Double (12.0);
        // the instance field is then cleared.
        assertEquals("Instance is exceeding your leave stock! Your leave stock (12.0)", latestDialogText())
        assertEquals("", m.field(R.id.etInstance).text.toString())
    }

    @Test fun hourlyHalfDayLeaveTakesItsFixedInstance() {
        val m = addWithType(openList().get(), "Half Day Leave").get()
        // Half Day Leave counts hours. Its fixed 4 hours fill the instance field, which stays
        // disabled.
        assertEquals("Maximum hour(s) allowed : 4 hour(s)", m.findViewById<TextView>(R.id.tvUnattendanceType).text.toString())
        assertEquals("4", m.field(R.id.etInstance).text.toString())
        assertFalse(m.field(R.id.etInstance).isEnabled)
        m.field(R.id.etStartDate).performClick(); pickDate(monday)
        // For an hourly type the date choice is followed by a time dialog. A start of 08:30 plus
        // the fixed 4 hours gives an end of 12:30 on the same day.
        dialogView<TimePicker>(R.id.timePicker).apply { hour = 8; minute = 30 }
        dialogView<Button>(R.id.btnOk).performClick()
        waitFor("end time") { m.field(R.id.etEndDate).text.toString() == "$monday 12:30" }
        assertEquals("$monday 08:30", m.field(R.id.etStartDate).text.toString())
    }

    @Test fun previousAnnualLeaveStillPending() {
        // The seed replaces the default documents with one Annual Leave that is still awaiting
        // approval.
        TestServer.admin("set", JSONObject().put("upl", JSONArray().put(plan("UPL-202601-0001", ""))))
        val list = openList()
        val m = addWithType(list.get(), "Annual Leave").get()
        // Monday plus 7 is the following Monday, a work day, since the only holiday is the Tuesday
        // after the first Monday.
        m.field(R.id.etStartDate).performClick(); pickDate(monday.plusDays(7))
        waitFor("work day checked") { m.field(R.id.etInstance).isEnabled }
        m.field(R.id.etInstance).performClick(); setInstance(1)
        // One instance from a work day ends on that same day.
        waitFor("end date") { m.field(R.id.etEndDate).text.toString() == monday.plusDays(7).toString() }
        m.field(R.id.etReason).setText("Again")
        saveAndConfirm(m)
        waitFor("refused") { latestDialogText() == "Your previous leave document UPL-202601-0001 has not been approved yet." }
        // The refusal leaves the add screen open with its input.
        assertFalse(m.isFinishing)
    }

    @Test fun updateRequestedPlanFromItsRow() {
        TestServer.admin("set", JSONObject().put("upl", JSONArray().put(plan("UPL-202601-0001", ""))))
        val list = openList()
        // Tapping a row opens the manage screen for that document instead of an empty add form.
        list.get().rows().row(0).findViewById<View>(R.id.cvList).performClick()
        val m = nextController(list.get(), UnattendancePlanningManageActivity::class.java).get()
        assertEquals("UPL-202601-0001", m.field(R.id.etDocumentNo).text.toString())
        assertEquals("Requested", m.findViewById<TextView>(R.id.tvStatus).text)
        // The type of an existing document cannot be changed.
        assertFalse(m.field(R.id.etUnattendanceType).isEnabled)
        m.field(R.id.etReason).setText("Changed plan")
        saveAndConfirm(m)
        waitFor("updated") { m.isFinishing }
        assertTrue(latestToast()!!.contains("has been updated"))
        list.pause().resume(); idle()
        // After the update the server still holds exactly one document; opening it again checks
        // that the new reason was stored.
        waitFor("reloaded") { list.get().rows().adapter!!.itemCount == 1 }
        list.get().rows().row(0).findViewById<View>(R.id.cvList).performClick()
        assertEquals("Changed plan", nextController(list.get(), UnattendancePlanningManageActivity::class.java).get().field(R.id.etReason).text.toString())
    }

    @Test fun approvedPlanOpensReadOnly() {
        val list = openList()
        // In the default order row 1 is UPL-202502-0001, the approved document.
        list.get().rows().row(1).findViewById<View>(R.id.cvList).performClick()
        val m = nextController(list.get(), UnattendancePlanningManageActivity::class.java).get()
        assertEquals("Approved", m.findViewById<TextView>(R.id.tvStatus).text)
        assertEquals("10002", m.field(R.id.etApprovedBy).text.toString())
        assertEquals("Enjoy your leave", m.field(R.id.etDescriptionApproval).text.toString())
        // An approved document opens with its inputs disabled and no Save action.
        assertFalse(m.field(R.id.etReason).isEnabled || m.field(R.id.etStartDate).isEnabled || m.field(R.id.etInstance).isEnabled)
        assertFalse(shadowOf(m).optionsMenu.findItem(R.id.save).isVisible)
    }

    @Test fun transactionHistoryAndBalance() {
        val list = openList()
        shadowOf(list.get()).clickMenuItem(R.id.options_ViewTransactionHistory)
        val h = next(list.get(), UnattendancePlanningViewTransactionHistoryActivity::class.java)
        // Total available 12 comes from definitive 10 plus carry-over 0 plus appreciation 2, with
        // nothing planned.
        waitFor("balance") { h.findViewById<TextView>(R.id.tvLeaveOverall).text == "Total Leave Available : 12 (per today)" }
        assertEquals("Definitive : 10, Carry Over: 0, Appreciation: 2, Leave Planned : 0", h.findViewById<TextView>(R.id.tvQuota).text)
        assertEquals("Employee Number : 10001 ( Andi Pratama )", h.findViewById<TextView>(R.id.tvEmpData).text)
        waitFor("ledger") { h.rows().adapter!!.itemCount == 3 }
        val approved = h.rows().row(2)
        assertEquals(":\tUPL-202502-0001", approved.findViewById<TextView>(R.id.tvDocumentNo).text)
        // The third ledger row is the approved 2-day document: 2.0 is used against 12.0 available.
        assertEquals("-2.0", approved.findViewById<TextView>(R.id.tvLeaveUsedQty).text)
        assertEquals("12.0", approved.findViewById<TextView>(R.id.tvLeaveAvailableQty).text)
    }

    @Test fun expiredSessionOnTheList() {
        // The server marks the user's session as expired. The list is then opened without
        // openList, whose service run and load waits would not complete.
        TestServer.admin("expire", JSONObject().put("username", "10001"))
        val intent = Intent(context, UnattendancePlanningDataActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        Robolectric.buildActivity(UnattendancePlanningDataActivity::class.java, intent).setup()
        // The list's request is answered with 401, and the app shows the session-expired dialog.
        waitFor("401") { latestDialogText() == "Your session has expired." }
    }
}
