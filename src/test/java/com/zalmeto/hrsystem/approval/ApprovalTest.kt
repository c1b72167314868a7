/*
 * Robolectric tests drive the approval screens end to end against a TestServer. Each test logs in
 * as an approver and builds the ApprovalActivity choice screen. It picks a document type and view
 * through that screen's dialogs and lands on a list activity. There it sets decisions on rows and
 * saves through the menu and a confirmation dialog. Outcomes are checked in the UI (dialog texts,
 * finishing state, disabled views) and in the server's stored documents and notifications, which
 * the tests read over HTTPS. Some tests first create a document as the employee so that the
 * approver has a freshly made one to decide.
 */
package com.zalmeto.hrsystem.approval

import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.zalmeto.hrsystem.Form.Approval.All.ApprovalAllDocumentActivity
import com.zalmeto.hrsystem.Form.Approval.ApprovalActivity
import com.zalmeto.hrsystem.Form.Approval.BenefitTransaction.ApprovalBenefitTransactionActivity
import com.zalmeto.hrsystem.Form.Approval.BenefitTransaction.ApprovalBenefitTransactionDetailActivity
import com.zalmeto.hrsystem.Form.Approval.OvertimePlanning.ApprovalOvertimePlanningActivity
import com.zalmeto.hrsystem.Form.Approval.OvertimePlanning.ApprovalOvertimePlanningDetailActivity
import com.zalmeto.hrsystem.Form.Approval.TravelRequest.ApprovalTravelRequestActivity
import com.zalmeto.hrsystem.Form.Approval.TravelRequest.ApprovalTravelRequestDetailActivity
import com.zalmeto.hrsystem.Form.Approval.UnattendancePlanning.ApprovalUnattendancePlanningActivity
import com.zalmeto.hrsystem.Form.Approval.UnattendancePlanning.ApprovalUnattendancePlanningDetailActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionAddDetailActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionDataActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionManageActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.BTService
import com.zalmeto.hrsystem.Form.OvertimePlanning.OvertimePlanningDataActivity
import com.zalmeto.hrsystem.Form.OvertimePlanning.OvertimePlanningManageActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestDestinationFragment
import com.zalmeto.hrsystem.Form.UnattendancePlanning.Data.UPService
import com.zalmeto.hrsystem.Form.UnattendancePlanning.Data.UnattendanceTypeDataActivity
import com.zalmeto.hrsystem.Form.UnattendancePlanning.UnattendancePlanningDataActivity
import com.zalmeto.hrsystem.Form.UnattendancePlanning.UnattendancePlanningManageActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTicketFragment
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.TestServer
import com.zalmeto.hrsystem.click
import com.zalmeto.hrsystem.context
import com.zalmeto.hrsystem.latestDialogText
import com.zalmeto.hrsystem.latestDialogTitle
import com.zalmeto.hrsystem.latestToast
import com.zalmeto.hrsystem.loginAs
import com.zalmeto.hrsystem.next
import com.zalmeto.hrsystem.pressDialogButton
import com.zalmeto.hrsystem.type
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
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class ApprovalTest {
    companion object {
        /**
         * The server is started once, before any test in the class runs; per-test state is handled
         * by reset below.
         */
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    /**
     * Resetting the server before each test restores the seeded documents, so counts and freshly
     * made numbers ending in -0001 hold whatever order the tests run in.
     * OvertimePlanningDataActivity.result is read through the class, so it is shared state that
     * outlives a test in the same JVM, and it is cleared here as well.
     */
    @Before fun reset() {
        TestServer.admin("reset")
        OvertimePlanningDataActivity.result = false
    }

    // --- helpers -------------------------------------------------------------------------------------

    /** The choice screen as HRSystemFragment's Approval button starts it. */
    private fun choice(): ApprovalActivity = Robolectric.buildActivity(ApprovalActivity::class.java,
        Intent(context, ApprovalActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup().get()

    /**
     * Every dialog helper acts on whichever dialog was shown last, so each must be called right
     * after the click that opens its dialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()
    /**
     * Casts the latest dialog to an AlertDialog, so it throws if another kind of dialog is on top;
     * the index is used both as the position and as the id.
     */
    private fun pickItem(index: Int) = (dialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())
    /**
     * The month argument is 1-based and DatePicker's is 0-based, hence m - 1. For example,
     * pickDate(2025, 6, 1) sets June 1, and the list later carries it as 2025-06-01. Pressing the
     * positive button fires the activity's date listener.
     */
    private fun pickDate(y: Int, m: Int, d: Int) = (dialog() as DatePickerDialog).run {
        updateDate(y, m - 1, d); getButton(DialogInterface.BUTTON_POSITIVE).performClick(); waitFor { true }
    }

    /** J-AP0: type (index in the dialog), optional dates, Requested or All, then View; the list once loaded. */
    private fun <T : Activity> open(typeIndex: Int, list: Class<T>, requested: Boolean = true, from: IntArray? = null, to: IntArray? = null,
                                    wait: Boolean = true): T {
        // The steps follow the order a user takes: type, optional dates, view radio, then View.
        // The from and to arrays hold year, month and day.
        val a = choice()
        a.click(R.id.etDocumentType); pickItem(typeIndex)
        from?.let { a.click(R.id.etStartDate); pickDate(it[0], it[1], it[2]) }
        to?.let { a.click(R.id.etEndDate); pickDate(it[0], it[1], it[2]) }
        a.click(if (requested) R.id.rbRequested else R.id.rbAllDocument)
        a.click(R.id.btnView)
        // With wait = false the list is returned before it loads, for cases where the load is
        // refused and no rows or no-data image ever appear.
        return next(a, list).also { if (wait) loaded(it) }
    }

    /**
     * Stopping the refresh alone is not enough; the list must also show rows or the no-data image.
     * This keeps an empty adapter, seen before loading starts, from counting as loaded.
     */
    private fun loaded(a: Activity) = waitFor("list") {
        !a.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing &&
            (recycler(a).adapter!!.itemCount > 0 || a.findViewById<View>(R.id.ivNoData).visibility == View.VISIBLE)
    }

    /**
     * A RecyclerView only creates child views during layout, so each call measures and lays it out
     * at exactly 1080 by 40000 pixels. That height fits every row the tests expect, up to 13
     * across two pages. Laying out again on each call makes the rows reflect the adapter's latest
     * data.
     */
    private fun recycler(a: Activity) = a.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 40000)
    }
    /**
     * Only children attached by the last layout are returned; rows are read from these views
     * rather than from the adapter's data.
     */
    private fun rows(a: Activity): List<View> = recycler(a).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Document cells show a ":\t" prefix, which is stripped; for example, ":\tBEN-202510-0001"
     * becomes BEN-202510-0001.
     */
    private fun docs(a: Activity) = rows(a).map { it.text(R.id.tvDocumentNo).removePrefix(":\t") }
    /**
     * first throws when no laid-out row shows that number, which makes a missing document fail the
     * test at once.
     */
    private fun row(a: Activity, doc: String) = rows(a).first { it.text(R.id.tvDocumentNo) == ":\t$doc" }

    /** Sets a row's decision (and description) the way the approver does. */
    private fun decide(a: Activity, doc: String, radio: Int, desc: String? = null) {
        // The row is looked up through a fresh layout each time, so the radio click lands on the
        // view bound at that moment.
        row(a, doc).findViewById<RadioButton>(radio).performClick()
        desc?.let { row(a, doc).findViewById<EditText>(R.id.etDescriptionApproval).setText(it) } // laid out again: the TRQ list rebinds on a choice
        Thread.sleep(100); waitFor { true } // the description reaches the row's item on a doAsync thread
    }

    /** Save from the menu and YES in the confirmation; returns the confirmation's text. */
    private fun save(a: Activity): String {
        // The confirmation text is read before the button is pressed, because after that another
        // dialog, the result, becomes the latest.
        shadowOf(a).clickMenuItem(R.id.save)
        val confirm = latestDialogText()
        pressDialogButton()
        return confirm
    }

    /**
     * Reads the server's stored list for key and returns the first entry whose field equals no.
     * The field defaults to DOC_NUM; travel requests are matched on CODE. It throws if nothing
     * matches.
     */
    private fun stored(key: String, no: String, field: String = "DOC_NUM"): JSONObject {
        val c = URL("https://hr-api.example:8889/__test/state?key=$key").openConnection() as HttpsURLConnection
        val all = JSONArray(c.inputStream.bufferedReader().readText())
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString(field) == no }
    }
    /**
     * Keeps the server's order of notifications for the user; the tests read the newest from the
     * end with last or takeLast.
     */
    private fun notices(user: String): List<JSONObject> {
        val c = URL("https://hr-api.example:8889/__test/state?key=notifications").openConnection() as HttpsURLConnection
        val all = JSONArray(c.inputStream.bufferedReader().readText())
        return (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("USER_ID") == user }
    }

    /** 10001 plans two days of Annual Leave from a Monday at least a week ahead, in the app; the document number and the Monday. */
    private fun planLeave(): Pair<String, LocalDate> {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) // the leave form's "today" checks read the device clock
        // Adding seven days and then moving to the next Monday strictly after gives 8 to 14 days
        // ahead. For example, on Wednesday 2025-06-04, plus seven is 2025-06-11, so the Monday is
        // 2025-06-16.
        val monday = LocalDate.now().plusDays(7).with(TemporalAdjusters.next(DayOfWeek.MONDAY))
        loginAs("10001", "andi123")
        val own = Robolectric.buildActivity(UnattendancePlanningDataActivity::class.java,
            Intent(context, UnattendancePlanningDataActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup().get()
        // The service that the data screen started is created and run by hand, synchronously; its
        // result is awaited through SharedPreferences below.
        Robolectric.buildIntentService(UPService::class.java, shadowOf(own).nextStartedService).create().handleIntent()
        waitFor("types") { context.getSharedPreferences("UPData", 0).getString("UnattendanceType", null) != null }
        own.click(R.id.btnAdd)
        // The form is built from the intent that Add started, and the controller is kept so the
        // form can be paused and resumed later.
        val form = Robolectric.buildActivity(UnattendancePlanningManageActivity::class.java, shadowOf(own).nextStartedActivity).setup()
        val m = form.get()
        // The form is not used until its leave stock has loaded as a positive number.
        waitFor("leave stock") { m.totalLeaveAvailable > 0 }
        m.click(R.id.etUnattendanceType)
        // The picker's rows are built straight from its adapter, without layout, to find the
        // Annual Leave card and click it.
        val types = next(m, UnattendanceTypeDataActivity::class.java).findViewById<ListView>(R.id.listView)
        (0 until types.adapter.count).map { types.adapter.getView(it, null, types) }
            .first { it.text(R.id.tvUnattendanceName) == "Annual Leave" }.findViewById<View>(R.id.cvList).performClick()
        // Cycles the form through pause and resume, as returning from the picker does, before the
        // start date is chosen.
        form.pause().resume()
        m.click(R.id.etStartDate); pickDate(monday.year, monday.monthValue, monday.dayOfMonth)
        // The Instance field is used only once it becomes enabled after the start date is picked.
        waitFor("work day") { m.findViewById<View>(R.id.etInstance).isEnabled }
        // Two presses of the increase button give the 2 day(s) that the approval list and detail
        // later show.
        m.click(R.id.etInstance); repeat(2) { dialog().findViewById<View>(R.id.btnIncrease).performClick() }
        dialog().findViewById<View>(R.id.btnOk).performClick()
        waitFor("end date") { m.findViewById<TextView>(R.id.etEndDate).text.isNotEmpty() }
        m.type(R.id.etReason, "Family trip")
        save(m)
        waitFor("saved") { m.isFinishing }
        // The number is built from the current month, for example UPL-202506-0001 in June 2025. It
        // relies on this being the month's first leave plan after reset. Locale.US keeps the
        // digits plain ASCII.
        return Pair("UPL-" + SimpleDateFormat("yyyyMM", Locale.US).format(Date()) + "-0001", monday)
    }

    // --- jobs ----------------------------------------------------------------------------------------

    /** J-AP0: the form's checks, then a type, a date range and Requested open the matching list. */
    @Test fun chooseWhatToApprove() {
        loginAs("10002", "siti123")
        val a = choice()
        // With no choice made, the type field shows All Document.
        assertEquals("All Document", a.findViewById<TextView>(R.id.etDocumentType).text.toString())
        // The checks are hit in turn: start without end, then end without start, then both dates
        // but no view radio chosen.
        a.click(R.id.etStartDate); pickDate(2025, 6, 1)
        a.click(R.id.btnView)
        assertEquals("End Date Is Required.", latestDialogText())
        // Typing an empty string clears the start date that was picked above.
        a.type(R.id.etStartDate, ""); a.click(R.id.etEndDate); pickDate(2025, 10, 31)
        a.click(R.id.btnView)
        assertEquals("Start Date Is Required.", latestDialogText())
        a.click(R.id.etStartDate); pickDate(2025, 6, 1)
        a.click(R.id.btnView)
        assertEquals("Select One View Document.", latestDialogText())
        // None of the failed checks may start a list screen.
        assertEquals(null, shadowOf(a).peekNextStartedActivity())

        // Type index 1 is Benefit Transaction. The June to October range keeps three claims,
        // listed newest first.
        val list = open(1, ApprovalBenefitTransactionActivity::class.java, from = intArrayOf(2025, 6, 1), to = intArrayOf(2025, 10, 31))
        assertEquals("Benefit Transaction", list.supportActionBar?.title)
        assertEquals(listOf("BEN-202510-0001", "BEN-202508-0001", "BEN-202506-0001"), docs(list))
        // The list receives the dates as yyyy-MM-dd strings and the view as the word Requested.
        assertEquals(listOf("2025-06-01", "2025-10-31", "Requested"),
            listOf("startDate", "endDate", "viewDocument").map { list.intent.getStringExtra(it) })
    }

    /** J-AP2/J-AP6: a claim's detail and a line read-only, one claim approved and one rejected; the employee then sees them decided. */
    @Test fun approveAndRejectBenefitClaims() {
        loginAs("10002", "siti123")
        // With no dates in the Requested view, six claims are awaiting this approver.
        val list = open(1, ApprovalBenefitTransactionActivity::class.java)
        assertEquals(6, docs(list).size)
        row(list, "BEN-202512-0001").findViewById<View>(R.id.tvDocumentNo).performClick()
        val detail = next(list, ApprovalBenefitTransactionDetailActivity::class.java)
        val lines = detail.findViewById<ListView>(R.id.listView)
        waitFor("lines") { (lines.adapter?.count ?: 0) > 0 }
        assertEquals("Requested BEN-202512-0001 2025-12-05 Andi Pratama", listOf(R.id.tvStatus, R.id.etDocumentNo, R.id.etDocumentDate, R.id.etEmployeeName)
            .joinToString(" ") { detail.findViewById<TextView>(it).text })
        // The claim's line card stays enabled, so it can be opened, but it opens read-only,
        // without Save, Update or Delete.
        lines.adapter.getView(0, null, lines).findViewById<View>(R.id.cvList).also { assertTrue(it.isEnabled) }.performClick()
        val line = next(detail, BenefitTransactionAddDetailActivity::class.java)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.btnSave, R.id.btnUpdate, R.id.btnDelete).map { line.findViewById<View>(it).visibility })
        assertFalse(line.findViewById<View>(R.id.etDescription).isEnabled)

        decide(list, "BEN-202512-0001", R.id.rbApproved)
        decide(list, "BEN-202510-0001", R.id.rbRejected, "Receipt unclear")
        // The confirmation numbers each decided row in list order and states whether it will be
        // approved or rejected.
        assertEquals("1.\tBEN-202512-0001\n\t\t\tAndi Pratama\n\t\t\twill be approved\n\n" +
            "2.\tBEN-202510-0001\n\t\t\tAndi Pratama\n\t\t\twill be rejected", save(list))
        waitFor("result") { latestDialogTitle() == "Success" }
        assertEquals("1.\tBEN-202512-0001\n\t\t\tApproved successfully.\n\n2.\tBEN-202510-0001\n\t\t\tRejected successfully.", latestDialogText())
        pressDialogButton()
        assertTrue(list.isFinishing)
        // The rejection is stored with its description and the approver's display name.
        assertEquals("Rejected Receipt unclear Siti Rahayu", listOf("STATUS", "STATUS_DESC", "APR_BY").joinToString(" ") { stored("ben", "BEN-202510-0001").getString(it) })
        // One notice per decision reaches the employee, in the order the rows were saved.
        assertEquals(listOf("BEN-202512-0001", "BEN-202510-0001"), notices("10001").map { it.getString("DOC_NUM") }.takeLast(2))

        // the employee's own list shows the decisions, and the approved claim opens read-only
        loginAs("10001", "andi123")
        val own = Robolectric.buildActivity(BenefitTransactionDataActivity::class.java,
            Intent(context, BenefitTransactionDataActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup().get()
        val app = context as Application
        // Runs every service the application started, one at a time, until nextStartedService
        // returns null and the elvis operator breaks the loop.
        while (true) Robolectric.buildIntentService(BTService::class.java, shadowOf(app).nextStartedService ?: break).create().handleIntent()
        waitFor("own list") { !own.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing && rows(own).isNotEmpty() }
        val mine = listOf("BEN-202512-0001", "BEN-202510-0001").map { no -> rows(own).first { it.text(R.id.tvDocumentNo) == no } }
        assertEquals(listOf("Approved", "Rejected"), mine.map { it.text(R.id.tvStatus) })
        mine[0].findViewById<View>(R.id.cvList).performClick()
        val claim = next(own, BenefitTransactionManageActivity::class.java)
        waitFor("claim") { claim.findViewById<TextView>(R.id.tvStatus).text == "Approved" }
        // A decided claim hides Save in the employee's own menu.
        assertFalse(shadowOf(claim).optionsMenu.findItem(R.id.save).isVisible)
    }

    /** J-AP3: a plan the employee made in the app, opened in full, approved; a seeded one rejected. */
    @Test fun approveAndRejectOvertimePlans() {
        loginAs("10001", "andi123")
        val own = Robolectric.buildActivity(OvertimePlanningDataActivity::class.java,
            Intent(context, OvertimePlanningDataActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup().get()
        own.click(R.id.btnAdd)
        val form = next(own, OvertimePlanningManageActivity::class.java)
        waitFor("supporting data") { form.findViewById<TextView>(R.id.etStartDate).text.isNotEmpty() }
        // The overtime date is picked first; the form then fills the start from work time, here
        // 2030-01-07 17:00:00.
        form.click(R.id.etOTDate); pickDate(2030, 1, 7)
        waitFor("work time") { form.findViewById<TextView>(R.id.etStartDate).text.toString() == "2030-01-07 17:00:00" }
        form.click(R.id.etHours)
        // Setting the picker's value directly to 3, then OK, gives the "3 hour(s)" that the
        // approval row shows.
        dialog().findViewById<android.widget.NumberPicker>(R.id.npHourPicker).value = 3
        dialog().findViewById<View>(R.id.btnOk).performClick()
        waitFor("end date") { form.findViewById<TextView>(R.id.etEndDate).text.isNotEmpty() }
        form.type(R.id.etReason, "Release night")
        save(form)
        waitFor("saved") { form.isFinishing }
        // The number built for the first overtime plan of the current month, in the same way as
        // the leave number.
        val doc = "OVP-" + SimpleDateFormat("yyyyMM", Locale.US).format(Date()) + "-0001"

        loginAs("10002", "siti123")
        val list = open(2, ApprovalOvertimePlanningActivity::class.java)
        // The new plan is listed before the seeded one.
        assertEquals(listOf(doc, "OVP-202511-0003"), docs(list))
        assertEquals(":\t3 hour(s)", row(list, doc).text(R.id.tvHours))
        row(list, doc).findViewById<View>(R.id.tvDocumentNo).performClick()
        val detail = next(list, ApprovalOvertimePlanningDetailActivity::class.java)
        assertEquals("$doc 2030-01-07 2030-01-07 17:00:00 3 Release night Work Day", listOf(R.id.etDocumentNo, R.id.etOTDate, R.id.etStartDate,
            R.id.etHours, R.id.etReason, R.id.etDayStatus).joinToString(" ") { detail.findViewById<TextView>(it).text })
        assertFalse(detail.findViewById<View>(R.id.etReason).isEnabled)

        decide(list, doc, R.id.rbApproved, "Go ahead")
        decide(list, "OVP-202511-0003", R.id.rbRejected)
        save(list)
        waitFor("result") { latestDialogTitle() == "Success" }
        pressDialogButton()
        // Overtime plans store one-letter codes and the approver's id, rather than a status word
        // and a name as claims do. For example: A, Go ahead, 10002.
        assertEquals("A Go ahead 10002", listOf("APPROVED", "APPROVED_DESC", "APPROVED_BY").joinToString(" ") { stored("ovp", doc).getString(it) })
        // A rejection with no description still stores the code R.
        assertEquals("R", stored("ovp", "OVP-202511-0003").getString("APPROVED"))
        assertEquals(listOf(doc, "OVP-202511-0003"), notices("10001").map { it.getString("DOC_NUM") }.takeLast(2))
    }

    /** J-AP4: a leave the employee planned in the app, opened in full (document date dd/MM/yyyy), approved. */
    @Test fun approveLeavePlan() {
        val (doc, monday) = planLeave()
        loginAs("10002", "siti123")
        // Type index 3 is Unattendance Planning.
        val list = open(3, ApprovalUnattendancePlanningActivity::class.java)
        assertEquals(listOf(doc), docs(list))
        assertEquals(listOf(":\t${LocalDate.now()}", ":\tAnnual Leave", ":\t$monday", ":\t2 day(s)"),
            listOf(R.id.tvDocumentDate, R.id.tvUnattendanceType, R.id.tvStartDate, R.id.tvInstance).map { row(list, doc).text(it) })
        row(list, doc).findViewById<View>(R.id.tvDocumentNo).performClick()
        val detail = next(list, ApprovalUnattendancePlanningDetailActivity::class.java)
        // The detail shows the document date as dd/MM/yyyy while the list shows yyyy-MM-dd. For
        // example, 2025-06-04 appears as 04/06/2025.
        assertEquals("$doc ${LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))} Annual Leave $monday 2 day(s) Family trip",
            listOf(R.id.etDocumentNo, R.id.etDocumentDate, R.id.etUnattendanceType, R.id.etStartDate, R.id.etInstance, R.id.tvInstance, R.id.etReason)
                .joinToString(" ") { detail.findViewById<TextView>(it).text })

        decide(list, doc, R.id.rbApproved, "Enjoy")
        save(list)
        waitFor("result") { latestDialogTitle() == "Success" }
        assertEquals("1.\t$doc\n\t\t\tApproved successfully.", latestDialogText())
        pressDialogButton()
        // Leave plans store their decision under APPROVE, APPROVE_DESC and APPROVE_BY.
        assertEquals("A Enjoy 10002", listOf("APPROVE", "APPROVE_DESC", "APPROVE_BY").joinToString(" ") { stored("upl", doc).getString(it) })
        assertEquals(doc, notices("10001").last().getString("DOC_NUM"))
    }

    /** J-AP5/J-AP7: the requests routed to me, one opened in full with every tab read-only, one approved and one rejected. */
    @Test fun approveAndRejectTravelRequests() {
        loginAs("10002", "siti123")
        // Type index 4 is Travel Request.
        val list = open(4, ApprovalTravelRequestActivity::class.java)
        assertEquals(listOf("TRQ-202612-0003", "TRQ-202612-0002", "TRQ-202612-0001"), docs(list))
        assertEquals(":\t2027-01-11 - 2027-01-13", row(list, "TRQ-202612-0001").text(R.id.tvTravelDate))
        row(list, "TRQ-202612-0001").findViewById<View>(R.id.tvDocumentNo).performClick()
        val detail = next(list, ApprovalTravelRequestDetailActivity::class.java)
        waitFor("tabs") { detail.findViewById<ViewPager>(R.id.viewpager_main).adapter != null }
        // The detail shows the request on eight tabs.
        assertEquals(8, detail.findViewById<ViewPager>(R.id.viewpager_main).adapter!!.count)
        val tabs = detail.supportFragmentManager.fragments
        // Add buttons are hidden on the destination and ticket tabs, while the ticket tab still
        // lists its one ticket.
        assertEquals(View.GONE, tabs.filterIsInstance<TravelRequestDestinationFragment>().first().requireView().findViewById<View>(R.id.btnAdd).visibility)
        val tickets = tabs.filterIsInstance<TravelRequestTicketFragment>().first().requireView()
        assertEquals(View.GONE, tickets.findViewById<View>(R.id.btnADD).visibility)
        assertEquals(1, tickets.findViewById<ListView>(R.id.listData).adapter.count)

        decide(list, "TRQ-202612-0001", R.id.rbApproved)
        decide(list, "TRQ-202612-0002", R.id.rbRejected, "Not this month")
        save(list)
        // After saving, the travel list reloads in place instead of finishing, and the decided
        // requests drop out of it.
        waitFor("reloaded") { docs(list) == listOf("TRQ-202612-0003") }
        val approved = stored("trq", "TRQ-202612-0001", "CODE")
        // Approving a request also marks its plane ticket entry as approved.
        assertEquals("A Siti Rahayu Approved", approved.getString("APV_STATUS") + " " + approved.getString("APR_BY") + " " +
            approved.getJSONArray("TravelRequestPlaneTicket").getJSONObject(0).getString("approved"))
        assertEquals("R Not this month", listOf("APV_STATUS", "APV_DESC").joinToString(" ") { stored("trq", "TRQ-202612-0002", "CODE").getString(it) })
        // The rejection notice goes to the user who made that request.
        assertEquals("TRQ-202612-0002", notices("10003").last().getString("DOC_NUM"))
    }

    /** J-AP1: every type in one list (two pages), a leave plan made in the app too; CCP/OST numbers open their detail,
     *  a BEN or OVP number its document; several approved at once. */
    @Test fun approveSeveralDocumentsOfAllTypes() {
        val leave = planLeave().first
        loginAs("10002", "siti123")
        val list = open(0, ApprovalAllDocumentActivity::class.java)
        // The second page loads on its own; thirteen laid-out rows show that both pages arrived.
        waitFor("page 2") { docs(list).size == 13 }
        // distinct keeps first appearance, so this also fixes the order in which the types first
        // occur in the list.
        assertEquals(listOf("Unattendance Planning (UPL)", "Travel Request (TRQ)", "Benefit Transaction (BEN)", "Offsite Support Planning (OST)", "Call Center Planning (CCP)",
            "Overtime Planning (OVP)"), rows(list).map { it.text(R.id.tvDocumentType).removePrefix(":\t") }.distinct())

        // CCP and OST numbers open a Detail Document dialog instead of an activity.
        row(list, "CCP-202512-0001").findViewById<View>(R.id.tvDocumentNo).performClick()
        waitFor("CCP detail") { latestDialogTitle() == "Detail Document" }
        assertTrue(latestDialogText().contains("Call Center Type :\n\t\tStandby Night Shift\n\nInstance :\n\t\t3"))
        pressDialogButton()
        row(list, "OST-202512-0001").findViewById<View>(R.id.tvDocumentNo).performClick()
        waitFor("OST detail") { latestDialogText().contains("Overtime Date :\n\t\t2025-12-06") }
        pressDialogButton()
        row(list, "BEN-202512-0001").findViewById<View>(R.id.tvDocumentNo).performClick()
        val claim = next(list, ApprovalBenefitTransactionDetailActivity::class.java)
        waitFor("claim lines") { (claim.findViewById<ListView>(R.id.listView).adapter?.count ?: 0) > 0 }
        // A BEN or OVP number starts its detail activity from the same list.
        row(list, "OVP-202511-0003").findViewById<View>(R.id.tvDocumentNo).performClick()
        val plan = next(list, ApprovalOvertimePlanningDetailActivity::class.java)
        waitFor("plan") { plan.findViewById<TextView>(R.id.etReason).text.toString() == "Month-end closing" }

        decide(list, "BEN-202512-0001", R.id.rbApproved)
        decide(list, "CCP-202512-0001", R.id.rbRejected, "No budget")
        decide(list, "OVP-202511-0003", R.id.rbApproved)
        decide(list, leave, R.id.rbApproved)
        // The leave plan heads the confirmation, so it is the first decided row in list order.
        assertTrue(save(list).startsWith("1.\t$leave"))
        // Unlike the travel list, the combined list finishes after saving.
        waitFor("saved") { list.isFinishing }
        assertEquals("Approved", stored("ben", "BEN-202512-0001").getString("STATUS"))
        assertEquals("R No budget", listOf("STATUS", "STATUS_DESC").joinToString(" ") { stored("ccp", "CCP-202512-0001").getString(it) })
        assertEquals("A", stored("ovp", "OVP-202511-0003").getString("APPROVED"))
        assertEquals("A", stored("upl", leave).getString("APPROVE"))
        // Rejecting a call center plan notifies the user stored with it, under an upper-case
        // title.
        assertEquals("CALL CENTER PLANNING REJECTED", notices("10003").last().getString("TITLE"))
    }

    // --- rules ---------------------------------------------------------------------------------------

    /** "All" is read-only (no Save, decisions locked, the description shown, a decided claim opens as decided);
     *  in Requested, Save with nothing chosen saves nothing and Back asks first. */
    @Test fun allViewIsReadOnlyAndNothingChosenSavesNothing() {
        loginAs("10002", "siti123")
        // requested = false opens the All view; its twelve claims arrive over two pages.
        val all = open(1, ApprovalBenefitTransactionActivity::class.java, requested = false)
        waitFor("page 2") { docs(all).size == 12 }
        assertFalse(shadowOf(all).optionsMenu.findItem(R.id.save).isVisible)
        val rejected = row(all, "BEN-202503-0001")
        assertEquals("Rejected", rejected.text(R.id.tvStatus))
        assertEquals("Receipt missing", rejected.text(R.id.etDescriptionApproval))
        // Both the decision radio and the description are disabled on a decided row.
        assertFalse(rejected.findViewById<View>(R.id.rbApproved).isEnabled || rejected.findViewById<View>(R.id.etDescriptionApproval).isEnabled)
        rejected.findViewById<View>(R.id.tvDocumentNo).performClick()
        assertEquals("Rejected", next(all, ApprovalBenefitTransactionDetailActivity::class.java).findViewById<TextView>(R.id.tvStatus).text)
        // Back in the All view finishes at once, without asking.
        all.onBackPressed()
        assertTrue(all.isFinishing)

        val requested = open(2, ApprovalOvertimePlanningActivity::class.java)
        shadowOf(requested).clickMenuItem(R.id.save)
        // Saving with no row decided only shows a toast.
        assertEquals("No data will be save.", latestToast())
        requested.onBackPressed()
        assertEquals(context.getString(R.string.confirmOnBackPressed), latestDialogText())
        // In the Requested view, Back asks for confirmation and keeps the screen open.
        assertFalse(requested.isFinishing)
    }

    /** A document decided meanwhile is answered per document; an expired session is told so. */
    @Test fun decidedMeanwhileAndExpiredSession() {
        loginAs("10002", "siti123")
        val first = open(1, ApprovalBenefitTransactionActivity::class.java)
        // Two list screens hold the same claim. The second rejects it, and then the first tries to
        // approve it.
        val second = open(1, ApprovalBenefitTransactionActivity::class.java)
        decide(second, "BEN-202512-0001", R.id.rbRejected); save(second)
        waitFor("second saved") { latestDialogTitle() == "Success" }
        pressDialogButton()
        decide(first, "BEN-202512-0001", R.id.rbApproved); save(first)
        waitFor("first answered") { latestDialogTitle() == "Success" }
        // The refusal is reported inside a Success dialog, line by line, per document.
        assertEquals("1.\tBEN-202512-0001\n\t\t\tFailed: the document has already been rejected.", latestDialogText())
        assertEquals("Rejected", stored("ben", "BEN-202512-0001").getString("STATUS"))

        val all = open(0, ApprovalAllDocumentActivity::class.java)
        decide(all, docs(all).first(), R.id.rbApproved)
        TestServer.unreachable(); save(all) // a host that is down is told, and the screen keeps the decision
        // A host that is down yields the dialog text connectionError.
        waitFor("unreachable") { latestDialogText() == "connectionError" }
        assertFalse(all.isFinishing)
        TestServer.unreachable(false)

        TestServer.admin("expire")
        // wait = false because an expired session never loads the list.
        open(0, ApprovalAllDocumentActivity::class.java, wait = false)
        waitFor("refused") { latestDialogText() == "Your session has expired." }
    }
}
