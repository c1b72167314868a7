/*
 * Robolectric tests that drive the overtime planning list and its add/detail form against the
 * shared test HTTPS server, checking both the screens and what the server ends up storing. Each
 * test starts from a reset server and a fresh login, opens the list through openList, and waits
 * until its swipe refresh stops, which marks a finished load. Dialogs are reached through the
 * latest dialog Robolectric recorded, so each helper acts on whatever dialog the preceding click
 * opened. Stored plans are read back over the server's test route by document number, which lets a
 * test compare saved fields with what the form showed.
 */
package com.zalmeto.hrsystem.overtime

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmeto.hrsystem.Form.OvertimePlanning.OvertimePlanningDataActivity
import com.zalmeto.hrsystem.Form.OvertimePlanning.OvertimePlanningManageActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.TestServer
import com.zalmeto.hrsystem.click
import com.zalmeto.hrsystem.context
import com.zalmeto.hrsystem.latestDialogText
import com.zalmeto.hrsystem.latestToast
import com.zalmeto.hrsystem.loginAs
import com.zalmeto.hrsystem.next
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class OvertimePlanningTest {
    companion object {
        /**
         * Starts the server once for the class, so it is up before the first reset in session.
         */
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    /**
     * Runs before each test: the server data goes back to its start set, and the static result
     * field is cleared so a value left by an earlier test in the same JVM is not seen.
     */
    @Before fun session() {
        TestServer.admin("reset")
        OvertimePlanningDataActivity.result = false
        loginAs("10001", "andi123")
    }

    // --- helpers -------------------------------------------------------------------------------------

    private lateinit var listController: ActivityController<OvertimePlanningDataActivity>

    /** The list as HRSystemFragment opens it for TP03_ESS, once its first page is in. */
    private fun openList(): OvertimePlanningDataActivity {
        // CLEAR_TASK drops any activities an earlier open left on the task.
        val intent = Intent(context, OvertimePlanningDataActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // setup() takes the activity through create, start and resume, and the controller is kept
        // so createPlan can pause and resume the list later to make it reload.
        listController = Robolectric.buildActivity(OvertimePlanningDataActivity::class.java, intent).setup()
        // The first page counts as loaded once the refresh indicator is off.
        return listController.get().also { a -> waitFor("list") { !a.swipe().isRefreshing } }
    }

    private fun OvertimePlanningDataActivity.swipe() = findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
    /**
     * The RecyclerView is measured and laid out at a fixed 1080x1920 on each call, so rows are
     * bound and findViewHolderForAdapterPosition can return a holder.
     */
    private fun OvertimePlanningDataActivity.recycler() = findViewById<RecyclerView>(R.id.mRecyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }
    /**
     * List order is the adapter order, which the ordering assertions compare against.
     */
    private fun OvertimePlanningDataActivity.docs() = arrayList.map { it.DOC_NUM }
    /** The bound row of a document (scrolled into view). */
    private fun OvertimePlanningDataActivity.row(docNum: String): View {
        // A document that is not listed gives -1, and the !! below then fails the test.
        val pos = docs().indexOf(docNum)
        // recycler() is called again after the scroll so the new layout pass binds the row just
        // scrolled to.
        recycler().scrollToPosition(pos)
        return recycler().findViewHolderForAdapterPosition(pos)!!.itemView
    }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun OvertimePlanningManageActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun OvertimePlanningManageActivity.box(id: Int) = findViewById<AppCompatCheckBox>(id)

    /**
     * Whichever dialog was shown last, so helpers must run right after the click that opens their
     * dialog.
     */
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * DatePickerDialog months are zero-based, so pickDate(2030, 0, 7) is 7 January 2030; the main
     * looper is idled so work posted by the positive button runs before the test goes on.
     */
    private fun pickDate(y: Int, m: Int, d: Int) = (latest() as DatePickerDialog).run {
        updateDate(y, m, d); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Uses the custom time dialog's TimePicker and its own OK button, not a standard
     * TimePickerDialog.
     */
    private fun pickTime(h: Int, min: Int) = latest().run {
        findViewById<TimePicker>(R.id.timePicker).apply { hour = h; minute = min }
        findViewById<Button>(R.id.btnOk).performClick()
    }
    /**
     * The minute picker's index 1 adds half an hour, so pickHours(2, true) after an 18:00 start
     * gives the 20:30 end asserted in createPlan.
     */
    private fun pickHours(h: Int, halfHour: Boolean) = latest().run {
        findViewById<NumberPicker>(R.id.npHourPicker).value = h
        findViewById<NumberPicker>(R.id.npMinutePicker).value = if (halfHour) 1 else 0
        findViewById<Button>(R.id.btnOk).performClick()
    }
    /**
     * Saving takes two steps: the save menu item opens a confirmation AlertDialog, and its
     * positive button sends the plan.
     */
    private fun save(form: OvertimePlanningManageActivity) {
        shadowOf(form).clickMenuItem(R.id.save)
        (latest() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The server's stored plans (test route). */
    private fun stored(docNum: String): JSONObject {
        // first throws NoSuchElementException when the server holds no plan with that number.
        val c = URL("https://hr-api.example:8889/__test/state?key=ovp").openConnection() as HttpsURLConnection
        val all = JSONArray(c.inputStream.bufferedReader().readText())
        return (0 until all.length()).map { all.getJSONObject(it) }.first { it.getString("DOC_NUM") == docNum }
    }

    // --- jobs ----------------------------------------------------------------------------------------

    /** J-O1: my plans, ten a page, more on scrolling, pull to refresh, filter and sort with their badges. */
    @Test fun browseFilterAndSortMyPlans() {
        // Twelve plans are cloned from a stored one, and the toString round trip keeps the source
        // object unchanged; plan i has HOUR i and date 2030-01-i, and every third one (3, 6, 9,
        // 12) is approved with "A".
        val rows = JSONArray()
        for (i in 1..12) rows.put(JSONObject(stored("OVP-202511-0003").toString())
            .put("DOC_NUM", "OVP-203001-%04d".format(i)).put("HOUR", "$i").put("APPROVED", if (i % 3 == 0) "A" else "")
            .put("OT_DATE", "2030-01-%02dT00:00:00".format(i)))
        // Replaces the server's plan set with exactly these twelve.
        TestServer.admin("set", JSONObject().put("ovp", rows))
        val list = openList()
        // Ten per page, so two plans are still on the server.
        assertEquals(10, list.arrayList.size)
        assertEquals("OVP-203001-0012", list.docs()[0])
        // Plan 12 is divisible by 3, so it is Approved; plan 11 is not, so it is Requested.
        assertEquals("Approved", list.row("OVP-203001-0012").text(R.id.tvStatus))
        assertEquals("Requested", list.row("OVP-203001-0011").text(R.id.tvStatus))
        assertEquals(":\t2030-01-11", list.row("OVP-203001-0011").text(R.id.tvOTDate))
        // Scrolling to the tenth row (index 9) loads the second page, which brings the count to
        // 12.
        list.recycler().scrollToPosition(9)
        waitFor("page 2") { list.arrayList.size == 12 }

        // filter: approved plans between 1 and 9 January
        shadowOf(list).clickMenuItem(R.id.filter)
        // The filter dialog's text fields are set directly instead of through their pickers.
        val filter = latest()
        filter.findViewById<TextView>(R.id.etStartOTDate).text = "2030-01-01"
        filter.findViewById<TextView>(R.id.etEndOTDate).text = "2030-01-09"
        filter.findViewById<TextView>(R.id.etStatus).text = "Approved"
        filter.findViewById<View>(R.id.btnFilter).performClick()
        waitFor("filtered") { !list.swipe().isRefreshing }
        // Approved plans dated 1 to 9 January are 3, 6 and 9, listed newest first; plan 12 falls
        // outside the range.
        assertEquals(listOf("OVP-203001-0009", "OVP-203001-0006", "OVP-203001-0003"), list.docs())
        assertEquals("2", list.textFilterItemCount!!.text.toString())

        // sort by instance hours, ascending
        shadowOf(list).clickMenuItem(R.id.sort)
        val sort = latest()
        sort.findViewById<TextView>(R.id.etSortBy).text = "Instance Hours"
        sort.findViewById<TextView>(R.id.etOrder).text = "ASC"
        sort.findViewById<View>(R.id.btnSort).performClick()
        waitFor("sorted") { !list.swipe().isRefreshing }
        // HOUR equals the plan number, so ascending hours gives 3, 6, 9, and the filter still
        // applies.
        assertEquals(listOf("OVP-203001-0003", "OVP-203001-0006", "OVP-203001-0009"), list.docs())
        assertEquals("1", list.textSortItemCount!!.text.toString())

        // pull to refresh shows what the server holds now
        TestServer.admin("set", JSONObject().put("ovp", JSONArray().put(rows.getJSONObject(5).put("HOUR", "1"))))
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // calls onRefresh the way a pull gesture would.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(list.swipe()) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("refreshed") { !list.swipe().isRefreshing }
        assertEquals(listOf("OVP-203001-0006"), list.docs())
    }

    /** J-O2: a new plan from the form, every lookup answered by the server, saved and listed as Requested. */
    @Test fun createPlan() {
        // With the list open, its add button starts the form, and next returns that started
        // activity.
        val list = openList()
        list.click(R.id.btnAdd)
        val form = next(list, OvertimePlanningManageActivity::class.java)
        assertEquals("Add Overtime Planning", form.supportActionBar?.title)
        // A filled start date shows that the form's server lookups have answered.
        waitFor("supporting data") { form.text(R.id.etStartDate).isNotEmpty() }
        assertEquals("10001", form.text(R.id.etEmployeeID))

        // 5 January 2030 is a Saturday, and the start is set to 08:00 on an off day.
        form.click(R.id.etOTDate); pickDate(2030, 0, 5)             // a Saturday: off day, no work hours
        waitFor("work time") { form.text(R.id.etStartDate) == "2030-01-05 08:00:00" }
        assertEquals("Off Day", form.text(R.id.etDayStatus))
        // On a Monday the start is set to 17:00, the end of the 08:00-17:00 work hours.
        form.click(R.id.etOTDate); pickDate(2030, 0, 7)             // a Monday: 08:00-17:00
        waitFor("work time") { form.text(R.id.etStartDate) == "2030-01-07 17:00:00" }
        assertEquals("Work Day", form.text(R.id.etDayStatus))

        form.click(R.id.etStartDate); pickDate(2030, 0, 7); pickTime(18, 0)
        waitFor("start date") { form.text(R.id.etStartDate) == "2030-01-07 18:00:00" }
        form.click(R.id.etHours); pickHours(2, true)
        waitFor("end date") { form.text(R.id.etEndDate) == "2030-01-07 20:30:00" }
        // 18:00 plus 2.5 hours is under 3 hours, so the meal box stays disabled.
        assertFalse(form.box(R.id.cbMealActive).isEnabled)           // under the meal rule's 3 hours
        form.click(R.id.etHours); pickHours(3, false)
        waitFor("end date") { form.text(R.id.etEndDate) == "2030-01-07 21:00:00" }
        assertTrue(form.box(R.id.cbMealActive).isEnabled)

        form.box(R.id.cbMealActive).isChecked = true; form.type(R.id.etMeal, "Dinner")
        form.box(R.id.cbTransportActive).isChecked = true; form.type(R.id.etTransport, "Taxi")
        form.type(R.id.etReason, "Release night")
        save(form)
        waitFor("saved") { form.isFinishing }

        // Pausing and resuming the list makes it reload, and the new plan joins the ones already
        // listed, four in all.
        listController.pause().resume()
        waitFor("relisted") { list.arrayList.size == 4 }
        // The new plan is listed first.
        val doc = list.docs()[0]!!
        assertEquals("Requested", list.row(doc).text(R.id.tvStatus))
        assertEquals(":\t3", list.row(doc).text(R.id.tvHours))
        val plan = stored(doc)
        // The stored plan keeps the chosen times, the reason, the meal and transport descriptions,
        // and "T" in both FULL_DAY and TRANSPORT.
        assertEquals("2030-01-07T18:00:00 2030-01-07T21:00:00 T Dinner T Taxi Release night",
            listOf("TIME_START", "TIME_END", "FULL_DAY", "MEAL_DESCRIPTION", "TRANSPORT", "TRANSPORT_DESCRIPTION", "REASON").joinToString(" ") { plan.getString(it) })
        // Organisation, area and approver fields are filled from the server's lookups, not from
        // anything typed in the form.
        assertEquals("EXC ORG-IT01 IT01 JKT EXC1 10002",
            listOf("CMP_COMPANY", "ORG_ID", "UNIT", "AREA", "SUB_AREA", "APPROVER").joinToString(" ") { plan.getString(it) })
    }

    /** J-O3: a row opens the whole plan; a Requested one is updated, an approved one is read-only. */
    @Test fun openAndUpdatePlan() {
        val list = openList()
        // Tapping a row opens the form in detail mode with all the plan's fields filled in.
        list.row("OVP-202511-0003").performClick()
        val form = next(list, OvertimePlanningManageActivity::class.java)
        assertEquals("Detail Overtime Planning", form.supportActionBar?.title)
        assertEquals("Requested", form.text(R.id.tvStatus))
        assertEquals("2025-11-20 17:00:00 2025-11-20 19:00:00 2 Month-end closing Online taxi",
            listOf(R.id.etStartDate, R.id.etEndDate, R.id.etHours, R.id.etReason, R.id.etTransport).joinToString(" ") { form.text(it) })
        assertTrue(form.box(R.id.cbTransportActive).isChecked)
        form.type(R.id.etReason, "Month-end closing and audit")
        save(form)
        waitFor("updated") { form.isFinishing }
        // The edited reason reaches the server's stored plan.
        assertEquals("Month-end closing and audit", stored("OVP-202511-0003").getString("REASON"))

        // The list activity is still in place after the first form finishes, so its rows can still
        // be tapped.
        list.row("OVP-202511-0001").performClick()
        val approved = next(list, OvertimePlanningManageActivity::class.java)
        assertEquals("Approved", approved.text(R.id.tvStatus))
        assertEquals("Approved, go ahead", approved.text(R.id.etDescriptionApproval))
        // For an approved plan, the reason field is disabled and the save menu item is hidden.
        assertFalse(approved.findViewById<View>(R.id.etReason).isEnabled)
        assertFalse(shadowOf(approved).optionsMenu.findItem(R.id.save).isVisible)
    }

    // --- rules ---------------------------------------------------------------------------------------

    /** The form's own checks: nothing saved with an empty reason, no 0 h 0 min, no start inside work hours. */
    @Test fun formChecksAndServerRefusals() {
        val list = openList()
        list.click(R.id.btnAdd)
        val form = next(list, OvertimePlanningManageActivity::class.java)
        waitFor("supporting data") { form.text(R.id.etStartDate).isNotEmpty() }

        // Zero hours and zero minutes are refused with a dialog, and the hours field stays empty.
        form.click(R.id.etHours); pickHours(0, false)
        assertEquals("Check your field", latestDialogText())
        assertEquals("", form.text(R.id.etHours))

        form.click(R.id.etOTDate); pickDate(2030, 0, 7)
        waitFor("work time") { form.text(R.id.etStartDate) == "2030-01-07 17:00:00" }
        form.click(R.id.etHours); pickHours(2, false)
        waitFor("end date") { form.text(R.id.etEndDate).isNotEmpty() }
        // Only the menu item is clicked: a missing reason is caught with a toast before any
        // confirmation dialog opens.
        shadowOf(form).clickMenuItem(R.id.save)
        assertEquals("Check your input field.", latestToast())

        // A 10:00 start falls inside the Monday work hours.
        form.click(R.id.etStartDate); pickDate(2030, 0, 7); pickTime(10, 0)   // inside 08:00-17:00
        waitFor("refused") { latestDialogText().startsWith("Overtime cannot start within working hours") }
        // After the refusal, start, hours and end are all cleared.
        assertEquals("", form.text(R.id.etStartDate) + form.text(R.id.etHours) + form.text(R.id.etEndDate))

        // Every later request fails to connect, and a newly opened form reports "connectionError".
        TestServer.unreachable() // a host that is down is reported
        list.click(R.id.btnAdd); next(list, OvertimePlanningManageActivity::class.java)
        waitFor("unreachable") { latestDialogText() == "connectionError" }
    }

    /** Filter and sort dialogs refuse half-filled ranges and orders; an expired session is told so. */
    @Test fun filterSortChecksAndExpiredSession() {
        val list = openList()
        shadowOf(list).clickMenuItem(R.id.filter)
        val filter = latest()
        // A start date alone is a half-filled range.
        filter.findViewById<TextView>(R.id.etStartOTDate).text = "2030-01-01"
        filter.findViewById<View>(R.id.btnFilter).performClick()
        // The error is set on the missing end field, and the dialog stays open.
        assertEquals("End overtime date is required", filter.findViewById<TextView>(R.id.etEndOTDate).error)
        assertTrue(filter.isShowing)
        filter.dismiss() // nothing of the refused filter is kept: a refresh lists the same plans
        val listed = list.docs()
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(list.swipe()) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("refreshed") { !list.swipe().isRefreshing }
        assertEquals(listed, list.docs())

        shadowOf(list).clickMenuItem(R.id.sort)
        val sort = latest()
        // An order without a sort column is refused in the same way.
        sort.findViewById<TextView>(R.id.etOrder).text = "DESC"
        sort.findViewById<View>(R.id.btnSort).performClick()
        assertEquals("Sort by column is required", sort.findViewById<TextView>(R.id.etSortBy).error)
        assertTrue(sort.isShowing)

        // Once the server expires the session, the next list load shows the expiry dialog.
        TestServer.admin("expire")
        openList()
        assertEquals("Your session has expired.", latestDialogText())
    }
}
