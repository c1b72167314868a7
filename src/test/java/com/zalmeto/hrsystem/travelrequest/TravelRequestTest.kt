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

    private fun TravelRequestDataActivity.codes() = arrayList.map { it.CODE }
    private fun TravelRequestDataActivity.reloaded(what: String, check: () -> Boolean) =
        waitFor(what) { !findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing && check() }

    // J-T1: my requests page by page, pull to refresh, filter and sort with their badges.
    @Test fun browseFilterAndSort() {
        val list = Tr.openList().get()
        assertEquals(10, list.arrayList.size)
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("TRQ-202612-0001", first.findViewById<TextView>(R.id.tvDocumentNo).text)
        assertEquals("Requested", first.findViewById<TextView>(R.id.tvStatus).text)
        rv.scrollToPosition(9)
        list.reloaded("page 2") { list.arrayList.size == 12 }

        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(list.findViewById(R.id.swipeContainer)) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        list.reloaded("refresh") { list.arrayList.size == 10 }

        shadowOf(list).clickMenuItem(R.id.filter)
        val filter = ShadowDialog.getLatestDialog()
        filter.findViewById<TextView>(R.id.etStatus).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 2, 2)
        filter.findViewById<android.view.View>(R.id.btnFilter).performClick()
        list.reloaded("approved only") { list.arrayList.size == 9 && list.arrayList.all { it.APV_STATUS == "A" } }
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

    // J-T2: a new request with its document, traveler, one destination and one expense; saved, then listed.
    @Test fun createRequest() {
        val listC = Tr.openList()
        listC.get().click(R.id.btnAdd)
        val manageC = Tr.started(listC.get(), TravelRequestManageActivity::class.java)
        val manage = manageC.get()
        waitFor("the tabs") { manage.supportFragmentManager.fragments.size >= 7 }
        assertEquals(8, manage.findViewById<ViewPager>(R.id.viewpager_main).adapter!!.count)

        val doc = manage.tab<TravelRequestDocumentFragment>()
        doc.etReason!!.performClick()
        Tr.pick(Tr.started(manage, TRReasonDataActivity::class.java).get(), "Training")
        manageC.back()
        assertEquals("Training", doc.etReason!!.text.toString())
        doc.etDescription!!.setText("Supplier audit in Jakarta")
        val traveler = manage.tab<TravelRequestTravelerFragment>()
        traveler.etChargedCompany!!.performClick()
        Tr.pick(Tr.started(manage, TRCompanyDataActivity::class.java).get(), "Example Co Surabaya")
        manageC.back()
        assertEquals("Example Co Surabaya", traveler.etChargedCompany!!.text.toString())

        manage.tab<TravelRequestDestinationFragment>().view!!.findViewById<View>(R.id.btnAdd).performClick()
        val destC = Tr.started(manage, TravelRequestDestinationAddActivity::class.java)
        val dest = destC.get()
        dest.click(R.id.etDestination)
        Tr.pick(Tr.started(dest, TRDestinationDataActivity::class.java).get(), "Jakarta")
        destC.back()
        dest.click(R.id.etTransType)
        Tr.pick(Tr.started(dest, TRTransTypeDataActivity::class.java).get(), "Company Car")
        destC.back()
        dest.click(R.id.etStartDate); Tr.pickDate(2027, 3, 1)
        dest.click(R.id.etEndDate); Tr.pickDate(2027, 3, 3)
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
        exp.click(R.id.etDate); Tr.pickDate(2027, 3, 1)
        exp.click(R.id.etAmount)
        ShadowDialog.getLatestDialog().run { findViewById<EditText>(R.id.etClaim).setText("100"); findViewById<View>(R.id.btnOk).performClick() }
        exp.click(R.id.etCurrency)
        Tr.pick(Tr.started(exp, TRCurrencyDataActivity::class.java).get(), "USD")
        expC.back()
        waitFor("the rate") { exp.findViewById<TextView>(R.id.etTotal).text.isNotEmpty() }
        assertEquals("16500", exp.findViewById<TextView>(R.id.etRate).text.toString())
        exp.click(R.id.btnSave); pressDialogButton()
        waitFor("the expense saved") { exp.isFinishing }
        manageC.back()

        shadowOf(manage).clickMenuItem(R.id.save); pressDialogButton()
        waitFor("created") { manage.isFinishing }
        val list = listC.back()
        list.reloaded("listed") { list.arrayList.firstOrNull()?.CODE == "TRQ-202612-0004" }
        val d = Tr.stored("TRQ-202612-0004")
        assertEquals(listOf("Training", "Supplier audit in Jakarta", "EXC2", "10002", "2027-03-01 - 2027-03-03"),
            listOf("RSN_RSN_CODE_NAME", "REQ_DESC", "SUB_AREA", "APPROVER", "TRAVEL_DATE").map { d.getString(it) })
        assertEquals("Jakarta 900000", d.getJSONArray("TravelRequestDestination").getJSONObject(0).run { getString("DES_DEST_NAME") + " " + getString("LOC_TRIP_ADV") })
        assertEquals("USD 1650000", d.getJSONArray("TravelRequestExpense").getJSONObject(0).run { getString("CURRENCY") + " " + getString("LOCAL_AM") })
    }
}
