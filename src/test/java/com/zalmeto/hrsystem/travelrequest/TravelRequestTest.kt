/*
 * Robolectric tests that drive the travel-request screens end to end against the shared test
 * server, which is started once per class, with `Tr.reset()` called before each test. Each test
 * opens the request list through `Tr.openList()` and moves between screens by the activity each
 * one starts (`Tr.started`) and by returning to a parent controller (`back()`). Master data is
 * chosen with `Tr.pick` and dates with `Tr.pickDate`. Results are checked twice: in the widgets on
 * screen, and in the JSON the server stored, read back with `Tr.stored`.
 */
package com.zalmeto.hrsystem.travelrequest

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestDestinationAddActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestDestinationFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestDocumentFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestExpenseAddActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestExpenseFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTravelerFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCategoriesDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCompanyDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCurrencyDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRDestinationDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRReasonDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRTransTypeDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.TravelRequestManageActivity
import com.zalmeto.hrsystem.click
import com.zalmeto.hrsystem.context
import com.zalmeto.hrsystem.latestDialogText
import com.zalmeto.hrsystem.latestToast
import com.zalmeto.hrsystem.pressDialogButton
import com.zalmeto.hrsystem.travelrequest.Tr.back
import com.zalmeto.hrsystem.travelrequest.Tr.tab
import com.zalmeto.hrsystem.type
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmeto.hrsystem.Form.TravelRequest.TravelRequestDataActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.TestServer
import com.zalmeto.hrsystem.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TravelRequestTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    @Before fun session() = Tr.reset()

    /**
     * Maps the loaded rows to their document codes so a test can compare the order of the list.
     */
    private fun TravelRequestDataActivity.codes() = arrayList.map { it.CODE }
    /**
     * Waits until the refresh spinner has stopped and the condition holds. Checking the spinner as
     * well keeps a condition that is already true before the reload, such as a size of 10, from
     * passing before the new data has arrived.
     */
    private fun TravelRequestDataActivity.reloaded(what: String, check: () -> Boolean) =
        waitFor(what) { !findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing && check() }
    /**
     * Reads `SwipeRefreshLayout`'s private `mListener` by reflection and calls its `onRefresh()`
     * directly. `setRefreshing(true)` does not notify the listener, and there is no swipe gesture
     * to drive it here.
     */
    private fun TravelRequestDataActivity.pullToRefresh() =
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(findViewById(R.id.swipeContainer)) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }

    // J-T1: my requests page by page, pull to refresh, filter and sort with their badges.
    @Test fun browseFilterAndSort() {
        // The first page holds 10 rows, and the first row shows the pending request
        // `TRQ-202612-0001`.
        val list = Tr.openList().get()
        assertEquals(10, list.arrayList.size)
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("TRQ-202612-0001", first.findViewById<TextView>(R.id.tvDocumentNo).text)
        assertEquals("Requested", first.findViewById<TextView>(R.id.tvStatus).text)
        // Scrolling to the last loaded row makes the list fetch the next page, which brings the
        // total to 12.
        rv.scrollToPosition(9)
        list.reloaded("page 2") { list.arrayList.size == 12 }

        list.pullToRefresh()
        // After a refresh the list is back to a single page of 10 rows.
        list.reloaded("refresh") { list.arrayList.size == 10 }

        // A filter refused for its missing end date, then closed, leaves the next refresh unfiltered.
        shadowOf(list).clickMenuItem(R.id.filter)
        // Only a start date is entered, so the filter is refused; the dialog is then dismissed by
        // hand.
        ShadowDialog.getLatestDialog().apply {
            findViewById<TextView>(R.id.etStartDocumentDate).text = "2026-01-01"
            findViewById<android.view.View>(R.id.btnFilter).performClick(); dismiss()
        }
        list.pullToRefresh()
        list.reloaded("refresh after a refused filter") { list.arrayList.size == 10 }

        shadowOf(list).clickMenuItem(R.id.filter)
        val filter = ShadowDialog.getLatestDialog()
        filter.findViewById<TextView>(R.id.etStatus).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 2, 2)
        filter.findViewById<android.view.View>(R.id.btnFilter).performClick()
        list.reloaded("approved only") { list.arrayList.size == 9 && list.arrayList.all { it.APV_STATUS == "A" } }
        // The badge counts active filters, so one status filter shows "1".
        assertEquals("1", list.textFilterItemCount!!.text)

        shadowOf(list).clickMenuItem(R.id.sort)
        val sort = ShadowDialog.getLatestDialog()
        sort.findViewById<TextView>(R.id.etSortBy).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        sort.findViewById<TextView>(R.id.etOrder).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        sort.findViewById<android.view.View>(R.id.btnSort).performClick()
        list.reloaded("sorted") { list.codes().firstOrNull() == "TRQ-202602-0001" }
        assertEquals("1", list.textSortItemCount!!.text)
        assertEquals(9, list.arrayList.size)
    }

    // J-T2: a new request with its document, traveler, one destination and one expense; saved from the last tab, then listed.
    @Test fun createRequest() {
        val listC = Tr.openList()
        listC.get().click(R.id.btnAdd)
        // `Tr.started` expects the list to have launched the manage screen, and its controller is
        // kept so the test can return to it after each child screen.
        val manageC = Tr.started(listC.get(), TravelRequestManageActivity::class.java)
        val manage = manageC.get()
        // The pager has 8 pages, but only seven fragments are waited for: the eighth page is
        // created only when it is selected, as the accommodation test does by selecting tab 7.
        waitFor("the tabs") { manage.supportFragmentManager.fragments.size >= 7 }
        assertEquals(8, manage.findViewById<ViewPager>(R.id.viewpager_main).adapter!!.count)

        val doc = manage.tab<TravelRequestDocumentFragment>()
        doc.etReason!!.performClick()
        // Each picker returns to the form through `manageC.back()`, and only then does the picked
        // text appear in the field.
        Tr.pick(Tr.started(manage, TRReasonDataActivity::class.java).get(), "Training")
        manageC.back()
        assertEquals("Training", doc.etReason!!.text.toString())
        doc.etDescription!!.setText("Supplier audit in Jakarta")
        val traveler = manage.tab<TravelRequestTravelerFragment>()
        traveler.etChargedCompany!!.performClick()
        Tr.pick(Tr.started(manage, TRCompanyDataActivity::class.java).get(), "Example Co Surabaya")
        manageC.back()
        assertEquals("Example Co Surabaya", traveler.etChargedCompany!!.text.toString())

        // Destinations are added on their own screen, which must itself pick a destination and a
        // transport type, each in a nested picker.
        manage.tab<TravelRequestDestinationFragment>().view!!.findViewById<View>(R.id.btnAdd).performClick()
        val destC = Tr.started(manage, TravelRequestDestinationAddActivity::class.java)
        val dest = destC.get()
        dest.click(R.id.etDestination)
        Tr.pick(Tr.started(dest, TRDestinationDataActivity::class.java).get(), "Jakarta")
        destC.back()
        dest.click(R.id.etTransType)
        Tr.pick(Tr.started(dest, TRTransTypeDataActivity::class.java).get(), "Company Car")
        destC.back()
        // Both dates are inclusive, so 1 to 3 March gives a duration of "3".
        dest.click(R.id.etStartDate); Tr.pickDate(2027, 3, 1)
        dest.click(R.id.etEndDate); Tr.pickDate(2027, 3, 3)
        // The trip advance is filled in asynchronously, so the test waits for it before reading
        // the duration and the amount.
        waitFor("the trip advance") { dest.findViewById<TextView>(R.id.etTripAdv).text.isNotEmpty() }
        assertEquals("3", dest.findViewById<TextView>(R.id.etDuration).text.toString())
        assertEquals("900.000", dest.findViewById<TextView>(R.id.etTripAdv).text.toString())
        dest.click(R.id.btnSave)
        waitFor("the destination saved") { dest.isFinishing }
        manageC.back()

        manage.tab<TravelRequestExpenseFragment>().view!!.findViewById<View>(R.id.oButtonAdd).performClick()
        val expC = Tr.started(manage, TravelRequestExpenseAddActivity::class.java)
        val exp = expC.get()
        exp.click(R.id.etCategories)
        Tr.pick(Tr.started(exp, TRCategoriesDataActivity::class.java).get(), "KASBON")
        expC.back()
        exp.type(R.id.etDescription, "Taxi to the supplier")
        exp.click(R.id.etAmount)
        // The amount is entered in a dialog: a claim of 100 in USD, at the rate of 16500 awaited
        // below, is stored as `LOCAL_AM` 1650000.
        ShadowDialog.getLatestDialog().run { findViewById<EditText>(R.id.etClaim).setText("100"); findViewById<View>(R.id.btnOk).performClick() }
        exp.click(R.id.etCurrency)
        Tr.pick(Tr.started(exp, TRCurrencyDataActivity::class.java).get(), "USD")
        expC.back()
        waitFor("the rate") { exp.findViewById<TextView>(R.id.etRate).text.toString() == "16500" }
        // `btnSave` opens a confirmation, and `pressDialogButton()` accepts it.
        exp.click(R.id.btnSave); pressDialogButton()
        waitFor("the expense saved") { exp.isFinishing }
        manageC.back()

        // Moves the pager to its last page, index 7 of 8, before saving.
        manage.findViewById<ViewPager>(R.id.viewpager_main).setCurrentItem(7, false)
        shadowOf(manage).clickMenuItem(R.id.save); pressDialogButton()
        waitFor("created") { manage.isFinishing }
        val list = listC.back()
        // The new request is expected at the top of the reloaded list as `TRQ-202612-0004`.
        list.reloaded("listed") { list.arrayList.firstOrNull()?.CODE == "TRQ-202612-0004" }
        val d = Tr.stored("TRQ-202612-0004")
        // Expected values are matched by position to the stored keys. The company picked earlier
        // is stored as `SUB_AREA` "EXC2", and `EST_TRIP_EXP` is the expense total, 100 × 16500.
        assertEquals(listOf("Training", "Supplier audit in Jakarta", "EXC2", "10002", "2027-03-01 - 2027-03-03", "900000", "1650000"),
            listOf("RSN_RSN_CODE_NAME", "REQ_DESC", "SUB_AREA", "APPROVER", "TRAVEL_DATE", "EST_TRIP_ADV", "EST_TRIP_EXP").map { d.getString(it) })
        assertEquals("Jakarta 900000", d.getJSONArray("TravelRequestDestination").getJSONObject(0).run { getString("DES_DEST_NAME") + " " + getString("LOC_TRIP_ADV") })
        assertEquals("USD 1650000", d.getJSONArray("TravelRequestExpense").getJSONObject(0).run { getString("CURRENCY") + " " + getString("LOCAL_AM") })
    }

    // The create screen's own checks, in the order it runs them, and the server's refusal of dates another request holds.
    @Test fun createChecks() {
        val listC = Tr.openList()
        listC.get().click(R.id.btnAdd)
        val manageC = Tr.started(listC.get(), TravelRequestManageActivity::class.java)
        val manage = manageC.get()
        waitFor("the tabs") { manage.supportFragmentManager.fragments.size >= 7 }
        // With nothing filled in, the first check to fail is the reason, shown as a toast; with a
        // reason and a description it moves on to the destination check, shown as a dialog.
        shadowOf(manage).clickMenuItem(R.id.save)
        assertEquals("Please choice the reason on document!", latestToast())
        val doc = manage.tab<TravelRequestDocumentFragment>()
        doc.etReason!!.performClick()
        Tr.pick(Tr.started(manage, TRReasonDataActivity::class.java).get(), "Audit")
        manageC.back()
        doc.etDescription!!.setText("Stock audit")
        shadowOf(manage).clickMenuItem(R.id.save)
        assertEquals("There is no destination data!", latestDialogText())

        // The start day of a second destination is pinned after the first one's end, so the overlapping
        // dates are typed in.
        fun destination(start: String, end: String, typed: Boolean): TravelRequestDestinationAddActivity {
            manage.tab<TravelRequestDestinationFragment>().view!!.findViewById<View>(R.id.btnAdd).performClick()
            val c = Tr.started(manage, TravelRequestDestinationAddActivity::class.java)
            c.get().click(R.id.etDestination)
            Tr.pick(Tr.started(c.get(), TRDestinationDataActivity::class.java).get(), "Batam")
            c.back().click(R.id.etTransType)
            Tr.pick(Tr.started(c.get(), TRTransTypeDataActivity::class.java).get(), "Company Car")
            c.back()
            if (typed) {
                c.get().type(R.id.etStartDate, start); c.get().type(R.id.etEndDate, end)
            } else {
                // "2027-04-05" splits into 2027, 4 and 5, so the end date picked is the 7th.
                val (y, m, d) = start.split("-").map { it.toInt() }
                c.get().click(R.id.etStartDate); Tr.pickDate(y, m, d)
                c.get().click(R.id.etEndDate); Tr.pickDate(y, m, d + 2)
                waitFor("the trip advance") { c.get().findViewById<TextView>(R.id.etTripAdv).text.isNotEmpty() }
            }
            c.get().click(R.id.btnSave)
            // Saving ends in one of two ways: the screen finishes, or a refusal dialog appears.
            waitFor("the check") { c.get().isFinishing || latestDialogText().isNotEmpty() }
            return c.get()
        }
        // The first destination, 5 to 7 April, is accepted. The second, typed as 7 to 8 April,
        // shares the 7th with it and is refused on the device.
        assertTrue(destination("2027-04-05", "", false).isFinishing)
        manageC.back()
        destination("2027-04-07", "2027-04-08", true)
        assertEquals("Can't Save, date overlap with previous destination !!", latestDialogText())
        // Closes the overlap dialog before the next attempt.
        pressDialogButton()
        // 12 to 14 January passes the local check, but the server refuses it: pending request
        // `TRQ-202612-0001` already holds 11 to 13 January.
        destination("2027-01-12", "2027-01-14", true)
        assertEquals("The dates overlap your travel request TRQ-202612-0001 to Surabaya (11/01/2027 - 13/01/2027).", latestDialogText())

        manage.tab<TravelRequestExpenseFragment>().view!!.findViewById<View>(R.id.oButtonAdd).performClick()
        val exp = Tr.started(manage, TravelRequestExpenseAddActivity::class.java).get()
        exp.click(R.id.etAmount)
        // Pressing OK with no claim entered is refused as a zero amount.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        assertEquals("Can't save claim with 0 values", latestDialogText())
    }

    // J-T3: a pending request opened from its row, changed and saved; a rejected one has no Save, an approved one is locked.
    @Test fun openAndUpdate() {
        val listC = Tr.openList()
        // Opens the stored request at the given list position. Position 0 is pending, 1 is
        // approved and 2 is rejected.
        fun open(position: Int) = Tr.openStored(listC, position).get()
        val manage = open(0)
        val doc = manage.tab<TravelRequestDocumentFragment>()
        assertEquals("TRQ-202612-0001", doc.etDocumentNo!!.text.toString())
        doc.etDescription!!.setText("Quarterly review, two days")
        shadowOf(manage).clickMenuItem(R.id.save); pressDialogButton()
        waitFor("updated") { manage.isFinishing }
        // The change is confirmed in the server's stored copy, not only on screen.
        assertEquals("Quarterly review, two days", Tr.stored("TRQ-202612-0001").getString("REQ_DESC"))
        val list = listC.back()
        list.reloaded("reloaded") { list.arrayList.size == 10 }

        // The rejected request offers no Save at all.
        assertFalse(shadowOf(open(2)).optionsMenu.findItem(R.id.save).isVisible)
        val approved = open(1)
        // The approved request still shows Save, but its reason and company fields are disabled
        // and the add buttons of its destination and expense tabs are gone.
        assertTrue(shadowOf(approved).optionsMenu.findItem(R.id.save).isVisible)
        assertFalse(approved.tab<TravelRequestDocumentFragment>().etReason!!.isEnabled)
        assertFalse(approved.tab<TravelRequestTravelerFragment>().etChargedCompany!!.isEnabled)
        assertEquals(View.GONE, approved.tab<TravelRequestDestinationFragment>().view!!.findViewById<View>(R.id.btnAdd).visibility)
        assertEquals(View.GONE, approved.tab<TravelRequestExpenseFragment>().view!!.findViewById<View>(R.id.oButtonAdd).visibility)
    }

    // J-T12: each picker of these screens lists the master data, searches it and hands its choice back.
    @Test fun pickers() {
        Tr.openList()
        // One case per picker: the activity, its unfiltered row count, a search term that leaves
        // exactly one row, the label to pick, and the preferences file, key and value the pick
        // must write.
        data class Case(val type: Class<out android.app.Activity>, val rows: Int, val search: String, val pick: String,
                        val prefs: String, val key: String, val value: String)
        listOf(Case(TRReasonDataActivity::class.java, 5, "train", "Training", "SelectTRReason", "ID", "R02"),
            Case(TRCompanyDataActivity::class.java, 3, "surabaya", "Example Co Surabaya", "SelectTRCompanyOnTRTraveler", "SUBAREA", "EXC2"),
            Case(TRDestinationDataActivity::class.java, 5, "den", "Denpasar", "SelectTRDestination", "ID", "DPS|DOM"),
            Case(TRTransTypeDataActivity::class.java, 4, "plane", "Plane", "SelectTRTransType", "ID", "PLN"),
            Case(TRCategoriesDataActivity::class.java, 2, "lain", "LAIN-LAIN", "SelectTRCategories", "Name", "LAIN-LAIN"),
            Case(TRCurrencyDataActivity::class.java, 3, "sg", "SGD", "SelectTRCurrency", "ID", "SGD")
        ).forEach { c ->
            val intent = android.content.Intent(context, c.type).putExtra("from", "TravelRequestTraveler").putExtra("type", "0")
            val picker = org.robolectric.Robolectric.buildActivity(c.type, intent).setup().get()
            val list = picker.findViewById<android.widget.ListView>(R.id.listView)
            // The class name serves as the assertion message, so a failure names the picker.
            assertEquals(c.type.simpleName, c.rows, list.adapter.count)
            picker.type(R.id.etSearch, c.search)
            waitFor("${c.type.simpleName} searched") { list.adapter.count == 1 }
            Tr.pick(picker, c.pick)
            // Mode 0 is `MODE_PRIVATE`; the picked row's value is read back from the named
            // preferences file.
            assertEquals(c.value, context.getSharedPreferences(c.prefs, 0).getString(c.key, null))
        }
        // After the six picks, each form's static result flag for its picker is expected to be
        // set.
        assertTrue(TravelRequestDocumentFragment.resultReasonOnTRDoc && TravelRequestTravelerFragment.resultChargedCompanyOnTRTrave &&
            TravelRequestDestinationAddActivity.resultDestinationOnTRDest && TravelRequestDestinationAddActivity.resultTransTypeOnTRDest &&
            TravelRequestExpenseAddActivity.resultCategoriesOnTRExp && TravelRequestExpenseAddActivity.resultCurrencyOnTRExp)
    }
}
