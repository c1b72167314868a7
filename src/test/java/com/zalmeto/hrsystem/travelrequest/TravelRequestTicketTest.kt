/*
 * Tests the ticket tabs of the pending seeded request: plane, train and bus tickets, hotel stays,
 * and the ticket access rules of an approved request. `openPending()` (or a direct `openStored`)
 * must run first, since it sets the shared `manageC` that `manage` reads. Child screens are filled
 * with `fill`, which turns each step into a date pick, a nested master-data pick or typed text.
 * `saveRequest` then saves the whole request and returns the server's stored JSON so each test can
 * check the one row left after its adds, edits and deletes.
 */
package com.zalmeto.hrsystem.travelrequest

import android.content.DialogInterface
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestAccomodationAddActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestAccomodationFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestBusAddActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestBusFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTicketAddActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTicketFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTrainAddActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Child.TravelRequestTrainFragment
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRAirportDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRBusNumberDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRBusStationDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRCompanyDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRFlightDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRHotelDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRHotelroomDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRLocationDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRTrainNumberDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.Data.TRTrainStationDataActivity
import com.zalmeto.hrsystem.Form.TravelRequest.TravelRequestManageActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.TestServer
import com.zalmeto.hrsystem.click
import com.zalmeto.hrsystem.latestDialogText
import com.zalmeto.hrsystem.latestDialogTitle
import com.zalmeto.hrsystem.pressDialogButton
import com.zalmeto.hrsystem.travelrequest.Tr.back
import com.zalmeto.hrsystem.travelrequest.Tr.tab
import com.zalmeto.hrsystem.type
import com.zalmeto.hrsystem.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The ticket tabs of a travel request (J-T8..J-T11), on the seeded requests of 10001. */
@RunWith(RobolectricTestRunner::class)
class TravelRequestTicketTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    @Before fun session() = Tr.reset()

    /**
     * `lateinit`: reading `manage` before `openPending()` or `openStored` has set this throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var manageC: ActivityController<TravelRequestManageActivity>
    /**
     * A getter, so it always returns the activity of the current controller.
     */
    private val manage get() = manageC.get()

    /** The pending request TRQ-202612-0001 (a plane trip to Surabaya with one plane ticket), opened from the list. */
    private fun openPending() { manageC = Tr.openStored(Tr.openList(), 0) }

    /**
     * Confirms the save, waits for the screen to finish and reads back `TRQ-202612-0001`. It
     * therefore only fits tests that opened the pending request.
     */
    private fun saveRequest(): JSONObject {
        shadowOf(manage).clickMenuItem(R.id.save); pressDialogButton()
        waitFor("saved") { manage.isFinishing }
        return Tr.stored("TRQ-202612-0001")
    }

    /** Fills a ticket screen through its pickers, in the order the screen asks for them. */
    private fun <T : android.app.Activity> ActivityController<T>.fill(vararg steps: Pair<Int, Any>): T {
        for ((field, value) in steps) {
            get().click(field)
            when (value) {
                is Triple<*, *, *> -> Tr.pickDate(value.first as Int, value.second as Int, value.third as Int)
                is Pair<*, *> -> { Tr.pick(Tr.started(get(), value.first as Class<android.app.Activity>).get(), value.second as String); back() }
                else -> get().type(field, value as String)
            }
        }
        // Returns the activity so that a save, update or delete can be clicked on it.
        return get()
    }
    /**
     * Expects the manage screen to have just started an activity of this type and returns its
     * controller.
     */
    private fun <T : android.app.Activity> open(type: Class<T>) = Tr.started(manage, type)

    // J-T8: the stored ticket deleted (a plane trip then can't be saved), a new one added and edited, saved.
    @Test fun planeTicket() {
        openPending()
        val tab = manage.tab<TravelRequestTicketFragment>()
        val rows = { tab.view!!.findViewById<ListView>(R.id.listData) }
        // Tapping the stored row opens it in the ticket screen, where it is deleted.
        Tr.tapRow(rows(), 0)
        open(TravelRequestTicketAddActivity::class.java).get().click(R.id.btnDelete)
        manageC.back()
        assertEquals(0, rows().adapter.count)
        // With no ticket left, saving is refused because a destination travels by plane.
        shadowOf(manage).clickMenuItem(R.id.save)
        assertEquals("Ticketing data is required if there is destination using transportation type : Plane!", latestDialogText())
        pressDialogButton()

        tab.view!!.findViewById<View>(R.id.btnADD).performClick()
        val add = open(TravelRequestTicketAddActivity::class.java).fill(
            R.id.etFrom to (TRAirportDataActivity::class.java to "Soekarno-Hatta, Jakarta"),
            R.id.etTo to (TRAirportDataActivity::class.java to "Juanda, Surabaya"),
            R.id.etFlightNumber to (TRFlightDataActivity::class.java to "GA 312 CGK-SUB 13:00"),
            R.id.etFlightDate to Triple(2027, 1, 11), R.id.etRemarks to "Aisle seat",
            R.id.etBillToCompany to (TRCompanyDataActivity::class.java to "Example Co Bali"), R.id.etChargedCode to "PRJ-7")
        // The flight time is not picked; it comes from the chosen flight, "GA 312 CGK-SUB 13:00".
        assertEquals("13:00", add.findViewById<TextView>(R.id.etFlightTime).text.toString())
        add.click(R.id.btnSave)
        manageC.back()
        Tr.tapRow(rows(), 0)
        open(TravelRequestTicketAddActivity::class.java).fill(R.id.etRemarks to "Window seat").click(R.id.btnUpdate)
        manageC.back()

        val t = saveRequest().getJSONArray("TravelRequestPlaneTicket")
        assertEquals(1, t.length())
        // The flight is stored as "GA312", and the bill-to company picked earlier as "EXC3".
        // `approved` is "Hold".
        assertEquals("GA312 2027-01-11T00:00:00 13:00 Window seat EXC3 PRJ-7 Hold", t.getJSONObject(0).run {
            listOf("tr_flightno", "tr_date", "tr_from_time", "remarks", "coypayee", "chargecode", "approved").joinToString(" ") { getString(it) } })
    }

    // J-T9: two train tickets added, one edited, the other deleted, saved.
    @Test fun trainTicket() {
        openPending()
        val tab = manage.tab<TravelRequestTrainFragment>()
        val rows = { tab.view!!.findViewById<ListView>(R.id.listViewTRTrain) }
        // Two tickets that differ only in departure day, 11 and 13 January.
        for (day in listOf(11, 13)) {
            tab.view!!.findViewById<View>(R.id.btnAddTRTrain).performClick()
            open(TravelRequestTrainAddActivity::class.java).fill(
                R.id.etTrainFrom to (TRTrainStationDataActivity::class.java to "Gambir, Jakarta"),
                R.id.etTrainTo to (TRTrainStationDataActivity::class.java to "Surabaya Gubeng"),
                R.id.etTrainNumber to (TRTrainNumberDataActivity::class.java to "Argo Bromo Anggrek 1"),
                R.id.etTrainDepartDate to Triple(2027, 1, day), R.id.etRemarks to "Executive").click(R.id.btnSave)
            manageC.back()
        }
        // The tap goes to the row's card view, `cardViewTRTraini`, not to the row itself.
        Tr.tapRow(rows(), 0, R.id.cardViewTRTraini)
        open(TravelRequestTrainAddActivity::class.java).fill(R.id.etRemarks to "Executive, window").click(R.id.btnUpdate)
        manageC.back()
        // Row 1, the ticket for the 13th, is deleted, leaving only the edited ticket for the 11th.
        Tr.tapRow(rows(), 1, R.id.cardViewTRTraini)
        open(TravelRequestTrainAddActivity::class.java).get().click(R.id.btnDelete)
        manageC.back()
        assertEquals(1, rows().adapter.count)

        val t = saveRequest().getJSONArray("TravelRequestTrainTicket")
        assertEquals(1, t.length())
        assertEquals("KA1 Gambir, Jakarta 08:20 2027-01-11T00:00:00 Executive, window EXC1", t.getJSONObject(0).run {
            listOf("train_route", "route_from_name", "route_departure", "departure_date", "remarks", "coypayee").joinToString(" ") { getString(it) } })
    }

    // J-T10 with the WCS rule: a bus ticket billed to another company (WCS needs a charged code), a second one, edit, delete.
    @Test fun busTicketAndWcsRule() {
        openPending()
        val tab = manage.tab<TravelRequestBusFragment>()
        val rows = { tab.view!!.findViewById<ListView>(R.id.lvScan) }
        // Presses the tab's add button, then fills the route, bus, date and remarks. Returns the
        // controller so the caller can add the company and save.
        fun add(day: Int) = tab.view!!.findViewById<View>(R.id.btnAdd).performClick().let {
            open(TravelRequestBusAddActivity::class.java).apply {
                fill(R.id.etBusFrom to (TRBusStationDataActivity::class.java to "Pulo Gebang, Jakarta"),
                    R.id.etBusTo to (TRBusStationDataActivity::class.java to "Leuwipanjang, Bandung"),
                    R.id.etBusNumber to (TRBusNumberDataActivity::class.java to "Primajasa 101"),
                    R.id.etBusDepartDate to Triple(2027, 1, day), R.id.etRemarks to "Front seat")
            }
        }
        val first = add(12)
        // Billed to a WCS company with no charged code, the save is refused with a field error and
        // the screen stays open.
        first.fill(R.id.etBillToCompany to (TRCompanyDataActivity::class.java to "WCS Logistics Batam")).click(R.id.btnSave)
        assertFalse(first.get().isFinishing)
        assertEquals("Charged code is required if your Charged Company is WCS.", first.get().findViewById<TextView>(R.id.etChargedCode).error)
        // Adding the charged code on the same screen lets the save finish.
        first.fill(R.id.etChargedCode to "WCS-01").click(R.id.btnSave)
        assertTrue(first.get().isFinishing)
        manageC.back()
        // The second ticket, for the 14th, is saved without any bill-to company and is deleted
        // later.
        add(14).get().click(R.id.btnSave)
        manageC.back()
        Tr.tapRow(rows(), 0)
        open(TravelRequestBusAddActivity::class.java).fill(R.id.etRemarks to "Front seat, left").click(R.id.btnUpdate)
        manageC.back()
        Tr.tapRow(rows(), 1)
        open(TravelRequestBusAddActivity::class.java).get().click(R.id.btnDelete)
        manageC.back()

        val t = saveRequest().getJSONArray("TravelRequestBusTicket")
        assertEquals(1, t.length())
        // The kept ticket still holds the WCS company, "WCS1", and its charged code.
        assertEquals("B101 Front seat, left WCS1 WCS Logistics Batam WCS-01", t.getJSONObject(0).run {
            listOf("bus_route", "remarks", "coypayee", "coypayee_name", "chargecode").joinToString(" ") { getString(it) } })
    }

    // J-T11: a hotel stay priced by the server from the room rate and the nights, a second one, edit, delete.
    @Test fun accomodation() {
        openPending()
        // The accommodation page is the eighth tab and is not created until selected, so the test
        // waits for its fragment.
        manage.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs_main).getTabAt(7)!!.select()
        waitFor("the last tab") { manage.supportFragmentManager.fragments.any { it is TravelRequestAccomodationFragment } }
        val tab = manage.tab<TravelRequestAccomodationFragment>()
        val rows = { tab.view!!.findViewById<ListView>(R.id.lvTravelRequestAccomodation) }
        // Two stays: 11 to 14 and 20 to 23 January, three nights each.
        for (day in listOf(11, 20)) {
            tab.view!!.findViewById<View>(R.id.btnAdd).performClick()
            val add = open(TravelRequestAccomodationAddActivity::class.java).fill(
                R.id.etCheckIn to Triple(2027, 1, day), R.id.etCheckOut to Triple(2027, 1, day + 3),
                R.id.etLocation to (TRLocationDataActivity::class.java to "Surabaya"),
                R.id.etHotel to (TRHotelDataActivity::class.java to "JW Marriott Surabaya"),
                R.id.etHotelroom to (TRHotelroomDataActivity::class.java to "Deluxe"), R.id.etRemarks to "Late check-in")
            // The total is priced by the server, so the test waits for it. Three nights at the
            // stored `Room_Price` of 1650000 give 4950000.
            waitFor("the rate") { add.findViewById<TextView>(R.id.etTotalRate).text.isNotEmpty() }
            assertEquals("4950000 IDR", add.findViewById<TextView>(R.id.etTotalRate).text.toString() + " " + add.findViewById<TextView>(R.id.etCurrency).text)
            add.click(R.id.btnSave)
            manageC.back()
        }
        Tr.tapRow(rows(), 0)
        open(TravelRequestAccomodationAddActivity::class.java).fill(R.id.etRemarks to "Late check-in, 22:00").click(R.id.btnUpdate)
        manageC.back()
        Tr.tapRow(rows(), 1)
        open(TravelRequestAccomodationAddActivity::class.java).get().click(R.id.btnDelete)
        manageC.back()

        val t = saveRequest().getJSONArray("TravelRequestAccomodation")
        assertEquals(1, t.length())
        // The stay that is kept is the first one, checking out on the 14th; `smoking` was never
        // set and is stored as false.
        assertEquals("JW Marriott Surabaya Deluxe 1650000 4950000 2027-01-14T00:00:00 Late check-in, 22:00 false", t.getJSONObject(0).run {
            listOf("Hotel_Name_Text", "Room_Name_Text", "Room_Price", "Room_Price_Total", "check_out", "remarks", "smoking").joinToString(" ") { getString(it) } })
    }

    // J-T8 on an approved request: the server is asked before a ticket opens; an issued one opens read-only.
    @Test fun approvedRequestTickets() {
        // Position 1 of the list is the approved request.
        manageC = Tr.openStored(Tr.openList(), 1)
        val rows = manage.tab<TravelRequestTicketFragment>().view!!.findViewById<ListView>(R.id.listData)
        Tr.tapRow(rows, 1)
        // Opening a ticket of an approved request waits for a server check, so the test waits
        // until an activity launch is queued.
        waitFor("the check") { shadowOf(manage).peekNextStartedActivity() != null }
        val editable = open(TravelRequestTicketAddActivity::class.java).get()
        assertEquals(View.VISIBLE, editable.findViewById<View>(R.id.btnUpdate).visibility)
        Tr.tapRow(rows, 0)
        // Row 0 is an issued ticket: the server's answer is an information dialog. Its neutral
        // button still opens the ticket, but with Update hidden and Remarks disabled.
        waitFor("the refusal") { latestDialogTitle() == "Information" }
        assertEquals("This ticket has been issued by the travel desk and can only be viewed.", latestDialogText())
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL)
        val view = open(TravelRequestTicketAddActivity::class.java).get()
        assertEquals(View.GONE, view.findViewById<View>(R.id.btnUpdate).visibility)
        assertFalse(view.findViewById<View>(R.id.etRemarks).isEnabled)
    }
}
