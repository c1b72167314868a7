/*
 * Robolectric tests for the ticketing screens, run against TestServer with seeded users. The
 * screens covered are a dashboard of counts per ticket type, the lists of plane, train, bus and
 * accommodation tickets, and each list's detail screen. A test signs in and builds the dashboard
 * with dashboard(), opens a list with list() by clicking a dashboard card and building the
 * activity it started, then opens a row's detail with open(). Actions go through the detail's save
 * menu item and the dialog it raises. Each outcome is checked both in the server's stored
 * documents, read by stored(), and in the list after relist().
 */
package com.zalmeto.hrsystem.ticketing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.zalmeto.hrsystem.Form.Approval.TravelRequest.ApprovalTravelRequestDetailActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingAccomodationTicketDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingAccomodationTicketDetailActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingBusTicketDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingBusTicketDetailActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingPlaneTicketDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingPlaneTicketDetailActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingTrainTicketDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingTrainTicketDetailActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TicketingTest {
    /**
     * The server is started once for the whole class, before any test; reset() then returns its
     * data to the seed before each test.
     */
    companion object {
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    /**
     * Runs before every test, so each test sees the seeded documents and no list flags left over
     * from an earlier test.
     */
    @Before fun reset() {
        TestServer.admin("reset")
        TestServer.admin("set", JSONObject().put("trq", JSONArray()))   // only the ticketing seed's requests
        // The result flags are read through the class names, so they outlive any one activity. A
        // test that sets one, as the train rejection does, would otherwise carry it into the next
        // test.
        TicketingPlaneTicketDataActivity.result = false; TicketingTrainTicketDataActivity.result = false
        TicketingBusTicketDataActivity.result = false; TicketingAccomodationTicketDataActivity.result = false
    }

    // --- helpers -------------------------------------------------------------------------------------

    /** The dashboard as HRSystemFragment opens it for TT28_ESS, signed in as [user], once its counts are in. */
    private fun dashboard(user: String, password: String): TicketingDataActivity {
        // Signs in before building the screen, so the dashboard's requests are made as [user].
        loginAs(user, password)
        val intent = Intent(context, TicketingDataActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // setup() takes the activity through create, start and resume. A non-empty plane total is
        // the condition taken to mean the counts have arrived.
        return Robolectric.buildActivity(TicketingDataActivity::class.java, intent).setup().get().also { d ->
            waitFor("counts") { d.text(R.id.tvTotalPlaneTicket).isNotEmpty() }
        }
    }

    /**
     * Controllers kept by activity class; opening the same list type again replaces the entry, so
     * relist() acts on the most recent one.
     */
    private val lists = mutableMapOf<Class<*>, ActivityController<*>>()
    /** The list a dashboard card opens, once its first page is in. */
    private fun <T : Activity> list(dash: Activity, card: Int, type: Class<T>): T {
        // Clicks the card, then takes the intent the dashboard started. The assertion fails at
        // once if the card opened a different screen.
        dash.findViewById<View>(card).performClick()
        val intent = shadowOf(dash).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // The controller is kept, not just its activity, so that relist() can pause and resume it
        // later.
        val c = Robolectric.buildActivity(type, intent).setup(); lists[type] = c
        // The list counts as loaded once its SwipeRefreshLayout has stopped refreshing.
        return c.get().also { a -> waitFor("list") { !a.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing } }
    }
    /**
     * The !! throws if list() has not opened this type in the current test. Tests follow it with a
     * wait for the changed status to show in the rows.
     */
    private fun relist(type: Class<*>) = lists[type]!!.pause().resume()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Gives the RecyclerView a fixed 1080 by 1920 measure and layout pass, which it does not get
     * here by itself. Without it no view holders are bound, and findViewHolderForAdapterPosition
     * returns null.
     */
    private fun Activity.recycler(id: Int = R.id.mRecyclerView) = findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }
    /**
     * Returns 0 when the list has no adapter yet.
     */
    private fun Activity.rowCount(id: Int = R.id.mRecyclerView) = recycler(id).adapter?.itemCount ?: 0
    private fun Activity.row(i: Int, id: Int = R.id.mRecyclerView): View {
        // Scrolls first and then lays out again through recycler(), so the holder for position i
        // exists. The !! fails the test if that row is still unbound.
        recycler(id).scrollToPosition(i)
        return recycler(id).findViewHolderForAdapterPosition(i)!!.itemView
    }
    /** The list's rows as "docno status". */
    private fun Activity.rows() = (0 until rowCount()).map { "${row(it).text(R.id.tvDocumentNo)} ${row(it).text(R.id.tvStatus)}" }
    /** Opens the detail screen of the list row of [docNo]; the row starts it from the application context. */
    private fun <T : Activity> open(list: Activity, docNo: String, type: Class<T>): T {
        // first() throws if no row carries docNo. When a document has several rows, as
        // TRQ-202601-0101 does with two plane tickets, the earliest row is opened.
        val i = (0 until list.rowCount()).first { list.row(it).text(R.id.tvDocumentNo) == docNo }
        list.row(i).findViewById<View>(R.id.cvList).performClick()
        // The context is cast to Application to reach its shadow, since the row starts the detail
        // from there rather than from the list.
        val intent = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // The detail counts as loaded once no showing dialog contains a tvLoading view.
        return Robolectric.buildActivity(type, intent).setup().get().also { a ->
            waitFor("detail") { ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.tvLoading) != null } }
        }
    }
    private fun save(a: Activity) = shadowOf(a).clickMenuItem(R.id.save)
    /**
     * This value changes as soon as another dialog opens, such as a chooser; keep a reference when
     * the earlier dialog is still needed.
     */
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Looks up a document by CODE in the ticketing seed and the server's travel requests together,
     * and returns the entries of its array named [list].
     */
    private fun stored(docNo: String, list: String): List<JSONObject> {
        // Round-trips the seed through strings, so the JSON read here is a fresh parse and not the
        // object returned by state().
        val docs = JSONArray(TestServer.state("ticketingSeed").toString().let { JSONObject(it) }.getJSONArray("ticketDocuments").toString())
        val all = (0 until docs.length()).map { docs.getJSONObject(it) } +
            JSONArray(java.net.URL("https://hr-api.example:8889/__test/state?key=trq").openStream().bufferedReader().readText())
                .let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // Throws if no document has that CODE or it has no [list] array. The seed's documents come
        // before the requests, so a seed document wins a duplicate CODE.
        val doc = all.first { it.getString("CODE") == docNo }.getJSONArray(list)
        return (0 until doc.length()).map { doc.getJSONObject(it) }
    }

    // --- jobs ----------------------------------------------------------------------------------------

    /** J-K1: counts per ticket type and status, computed from the tickets the user sees. */
    @Test fun dashboardCounts() {
        // Andi's dashboard: of 8 plane tickets, the six status fields read 3 hold, 1 rejected, 0
        // approved, 2 issued, 0 agreed and 1 processed.
        val d = dashboard("10001", "andi123")
        assertEquals(":\t8", d.text(R.id.tvTotalPlaneTicket))
        assertEquals("3 1 0 2 0 1", listOf(R.id.tvHoldPlaneTicket, R.id.tvRejectedPlaneTicket, R.id.tvApprovedPlaneTicket,
            R.id.tvIssuedPlaneTicket, R.id.tvAgreedToIssuePlaneTicket, R.id.tvProcessedPlaneTicket).joinToString(" ") { d.text(it) })
        assertEquals("75% requests outstanding", d.text(R.id.tvPercentagePlaneTicket))
        // The progress bar must carry the same 75 that the percentage text shows.
        assertEquals(75, d.findViewById<ProgressBar>(R.id.pbPercentagePlaneTicket).progress)
        assertEquals(":\t2 50% requests outstanding", d.text(R.id.tvTotalTrainTicket) + " " + d.text(R.id.tvPercentageTrainTicket))
        assertEquals(":\t4 2", d.text(R.id.tvTotalBusTicket) + " " + d.text(R.id.tvIssuedBusTicket))
        assertEquals(":\t3 1 1", d.text(R.id.tvTotalAccomodationTicket) + " " + d.text(R.id.tvHoldAccomodationTicket) + " " + d.text(R.id.tvIssuedAccomodationTicket))

        val head = dashboard("10005", "hendra123")                         // the head approver, and Siti's approver
        // Hendra sees 2 plane tickets and 2 hotel tickets, a different set of counts from Andi's.
        assertEquals(":\t2 :\t2", head.text(R.id.tvTotalPlaneTicket) + " " + head.text(R.id.tvTotalAccomodationTicket))
    }

    /** J-K2..K5: the four lists, ten a page and more on scrolling, filtered and sorted; each row opens its detail. */
    @Test fun listsPagingFilterSortAndDetail() {
        val seed = TestServer.state("ticketingSeed")
        val docs = seed.getJSONArray("ticketDocuments")
        // Document 1 is used as a template; each copy is a deep copy made through toString so the
        // puts do not change it.
        val proto = docs.getJSONObject(1)
        // For i = 3 this gives CODE TKT-203001-0003 and REQ_DATE 2030-01-03T10:00:00. The nine
        // copies share the template's remaining fields.
        for (i in 1..9) docs.put(JSONObject(proto.toString()).put("CODE", "TKT-203001-%04d".format(i))
            .put("REQ_DATE", "2030-01-%02dT10:00:00".format(i)))
        // The enlarged list is written back before the dashboard is built, so its first load
        // already sees it.
        TestServer.admin("set", JSONObject().put("ticketingSeed", JSONObject().put("ticketDocuments", docs)))
        val dash = dashboard("10001", "andi123")
        val plane = list(dash, R.id.cvListPlaneTicket, TicketingPlaneTicketDataActivity::class.java)
        // Only ten rows arrive on the first page. The newest 2030 copy comes first, so this list
        // opens sorted by request date, newest first.
        assertEquals(10, plane.rowCount())
        assertEquals("TKT-203001-0009 Hold", plane.rows()[0])
        plane.recycler().scrollToPosition(9)
        // Scrolling to the tenth row fetches page 2. This brings the total to 17: 8 seeded plane
        // tickets plus the 9 copies.
        waitFor("page 2") { plane.arrayList.size == 17 }

        shadowOf(plane).clickMenuItem(R.id.filter)
        latest().findViewById<TextView>(R.id.etStartDocumentDate).text = "2026-01-01"
        latest().findViewById<TextView>(R.id.etEndDocumentDate).text = "2026-01-15"
        // A lowercase "trq" is entered, yet the three rows it leaves all start with TRQ.
        latest().findViewById<TextView>(R.id.etDocumentNo).text = "trq"
        latest().findViewById<View>(R.id.btnFilter).performClick()
        waitFor("filtered") { plane.arrayList.size == 3 }
        assertEquals("2", plane.textFilterItemCount!!.text.toString())
        shadowOf(plane).clickMenuItem(R.id.sort)
        // Keeps the sort dialog, because latest() will soon return the choice dialogs that its
        // fields open.
        val sort = latest()
        sort.findViewById<View>(R.id.etSortBy).performClick()
        (latest() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)   // "Document Number"
        sort.findViewById<View>(R.id.etOrder).performClick()
        (latest() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)   // "ASC"
        assertEquals("Document Number ASC", sort.findViewById<TextView>(R.id.etSortBy).text.toString() + " " + sort.findViewById<TextView>(R.id.etOrder).text)
        sort.findViewById<View>(R.id.btnSort).performClick()
        waitFor("sorted") { plane.rows().firstOrNull() == "TRQ-202601-0101 Issued" }
        // 0101 appears twice because the list shows one row per plane ticket, and that document
        // holds two.
        assertEquals(listOf("TRQ-202601-0101 Issued", "TRQ-202601-0101 Issued", "TRQ-202601-0102 Processed"), plane.rows())
        val planeDetail = open(plane, "TRQ-202601-0102", TicketingPlaneTicketDetailActivity::class.java)
        // The detail's status is Processed, and its employee line joins the number and name.
        assertEquals("Processed :\t10001 - Andi Pratama", planeDetail.text(R.id.tvStatus) + " " + planeDetail.text(R.id.tvEmployee))
        // The detail's tickets are in mRecyclerView2, not in the default recycler.
        assertEquals("Andi Pratama GA310", planeDetail.row(0, R.id.mRecyclerView2).let { it.text(R.id.tvTicketName) + " " + it.text(R.id.tvFlightNo) })

        val train = list(dash, R.id.cvListTrainTicket, TicketingTrainTicketDataActivity::class.java)
        assertEquals(listOf("TKT-202601-0001 Hold", "TRQ-202601-0101 Processed"), train.rows())
        shadowOf(train).clickMenuItem(R.id.sort)
        latest().findViewById<View>(R.id.etOrder).performClick()
        (latest() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)   // "DESC"
        // The sort dialog is found among the shown dialogs, since latest() is now the DESC choice
        // dialog.
        assertEquals("DESC", ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.etOrder) != null }.findViewById<TextView>(R.id.etOrder).text.toString())
        val trainDetail = open(train, "TRQ-202601-0101", TicketingTrainTicketDetailActivity::class.java)
        assertEquals("Argo Bromo Anggrek 1", trainDetail.row(0).text(R.id.tvTrainNumber))

        val bus = list(dash, R.id.cvListBusTicket, TicketingBusTicketDataActivity::class.java)
        // The bus list holds 4 rows, matching the dashboard's bus total.
        assertEquals(4, bus.rowCount())
        val busDetail = open(bus, "TRQ-202601-0102", TicketingBusTicketDetailActivity::class.java)
        // Document TRQ-202601-0102 holds two bus tickets, 101 and 102, shown in that order.
        assertEquals(listOf("Primajasa 101", "Primajasa 102"), (0..1).map { busDetail.row(it).text(R.id.tvBusNumber) })

        val hotel = list(dash, R.id.cvListAccomodationTicket, TicketingAccomodationTicketDataActivity::class.java)
        assertEquals(3, hotel.rowCount())
        val hotelDetail = open(hotel, "TRQ-202601-0103", TicketingAccomodationTicketDetailActivity::class.java)
        assertEquals("Batam", hotelDetail.row(0).text(R.id.tvLocation))
    }

    /** J-K6: the approver approves a held ticket request and rejects another; Save with Hold approves nothing. */
    @Test fun approveAndRejectHeldTickets() {
        // Siti is the approver of Andi's TKT document, and sees its plane row marked for approval.
        val dash = dashboard("10002", "siti123")
        val plane = list(dash, R.id.cvListPlaneTicket, TicketingPlaneTicketDataActivity::class.java)
        val held = (0 until plane.rowCount()).map { plane.row(it) }.first { it.text(R.id.tvDocumentNo) == "TKT-202601-0001" }
        assertEquals(View.VISIBLE, held.findViewById<View>(R.id.tvClickHereForApproval).visibility)
        val detail = open(plane, "TKT-202601-0001", TicketingPlaneTicketDetailActivity::class.java)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llApprpoval).visibility)
        // No choice is made yet, so Save only shows a toast and sends nothing.
        save(detail)
        assertEquals("No data will be approved.", latestToast())
        detail.findViewById<RadioButton>(R.id.rbApproved).isChecked = true
        detail.findViewById<TextView>(R.id.etDescriptionApproval).text = "Within budget"
        save(detail)
        assertEquals("Doc num : TKT-202601-0001 will be Approved.", latestDialogText())
        pressDialogButton()
        // The detail closing is the sign that the approval went through.
        waitFor("approved") { detail.isFinishing }
        // the requester's notification may wake a messaging page of an earlier sign-in, which toasts too
        assertTrue(ShadowToast.showedToast("Success approve."))
        // The stored plane ticket records the decision, the approver's number and the remark typed
        // in.
        assertEquals("Approved 10002 Within budget", stored("TKT-202601-0001", "TravelRequestPlaneTicket")[0]
            .let { "${it.getString("approved")} ${it.getString("appr_by")} ${it.getString("appr_remark")}" })
        relist(TicketingPlaneTicketDataActivity::class.java)
        waitFor("relisted") { plane.rows().contains("TKT-202601-0001 Approved") }

        val train = list(dash, R.id.cvListTrainTicket, TicketingTrainTicketDataActivity::class.java)
        val trainDetail = open(train, "TKT-202601-0001", TicketingTrainTicketDetailActivity::class.java)
        trainDetail.findViewById<RadioButton>(R.id.rbRejected).isChecked = true
        save(trainDetail)
        assertEquals("Doc num : TKT-202601-0001 will be Rejected.", latestDialogText())
        pressDialogButton()
        // No remark is given for the rejection; only the decision is checked in storage.
        waitFor("rejected") { trainDetail.isFinishing }
        assertEquals("Rejected", stored("TKT-202601-0001", "TravelRequestTrainTicket")[0].getString("approved"))
        // The train list's result flag reads true after the rejection, which is why reset() clears
        // it.
        assertTrue(TicketingTrainTicketDataActivity.result)
    }

    /** J-K7: the head approver approves a plane issue and a hotel issue that need it. */
    @Test fun headApproval() {
        val dash = dashboard("10005", "hendra123")
        val plane = list(dash, R.id.cvListPlaneTicket, TicketingPlaneTicketDataActivity::class.java)
        // The row has status Need Head Approval and shows its approval link to the head approver.
        assertEquals(View.VISIBLE, plane.row(plane.rows().indexOf("TRQ-202601-0103 Need Head Approval")).findViewById<View>(R.id.tvClickHereForApproval).visibility)
        val detail = open(plane, "TRQ-202601-0103", TicketingPlaneTicketDetailActivity::class.java)
        // A head approval has no radio choice; Save alone approves the issue.
        assertEquals("Click button save to approve this issue.", detail.text(R.id.tvClickHere))
        save(detail)
        assertEquals("Doc num : TRQ-202601-0103 will be approve.", latestDialogText())
        pressDialogButton()
        waitFor("head approved") { detail.isFinishing }
        assertEquals("Success approve.", latestToast())
        assertEquals("Approved", stored("TRQ-202601-0103", "TravelRequestPlaneTicket")[0].getString("approved"))
        relist(TicketingPlaneTicketDataActivity::class.java)
        waitFor("relisted") { plane.rows().contains("TRQ-202601-0103 Approved") }

        val hotel = list(dash, R.id.cvListAccomodationTicket, TicketingAccomodationTicketDataActivity::class.java)
        val hotelDetail = open(hotel, "TRQ-202601-0101", TicketingAccomodationTicketDetailActivity::class.java)
        // Host down, Save and confirm. The connection error is awaited below, and a second press
        // after the host is back answers that error dialog.
        TestServer.unreachable(); save(hotelDetail); pressDialogButton() // with the host down it is told, and sent again
        waitFor("unreachable") { latestDialogText() == "connectionError" }
        TestServer.unreachable(false); pressDialogButton()
        // A fresh Save and confirm then completes the approval.
        save(hotelDetail)
        pressDialogButton()
        waitFor("head approved") { hotelDetail.isFinishing }
        assertEquals("Approved", stored("TRQ-202601-0101", "TravelRequestAccomodation")[0].getString("approved"))
        relist(TicketingAccomodationTicketDataActivity::class.java)
        waitFor("relisted") { hotel.rows().contains("TRQ-202601-0101 Approved") }
    }

    /** J-K8: the requester agrees to some of the issued tickets. */
    @Test fun agreeToIssuedTickets() {
        val dash = dashboard("10001", "andi123")
        val plane = list(dash, R.id.cvListPlaneTicket, TicketingPlaneTicketDataActivity::class.java)
        val detail = open(plane, "TRQ-202601-0101", TicketingPlaneTicketDetailActivity::class.java)
        // Document TRQ-202601-0101 holds two issued plane tickets.
        assertEquals(2, detail.rowCount(R.id.mRecyclerView2))
        save(detail)
        assertEquals("No data will be agree to issue.", latestToast())
        detail.row(0, R.id.mRecyclerView2).findViewById<CheckBox>(R.id.cbAgreed).isChecked = true
        save(detail)
        // One of two boxes is checked, so the dialog names the counts instead of saying all.
        assertEquals("You only agree to 1 ticket out of 2 tickets", latestDialogText())
        pressDialogButton()
        waitFor("agreed") { detail.isFinishing }
        assertEquals("Success agree to issue.", latestToast())
        // tr_select follows the checkboxes in order. Only the checked ticket becomes Agreed; the
        // other stays Issued.
        assertEquals("true false", stored("TRQ-202601-0101", "TravelRequestPlaneTicketR").joinToString(" ") { it.getString("tr_select") })
        assertEquals("Agreed Issued", stored("TRQ-202601-0101", "TravelRequestPlaneTicket").joinToString(" ") { it.getString("approved") })

        val bus = list(dash, R.id.cvListBusTicket, TicketingBusTicketDataActivity::class.java)
        val busDetail = open(bus, "TRQ-202601-0102", TicketingBusTicketDetailActivity::class.java)
        (0..1).forEach { busDetail.row(it).findViewById<CheckBox>(R.id.cbAgreed).isChecked = true }
        save(busDetail)
        // With every box checked, the dialog wording changes to "All tickets will be agreed".
        assertEquals("All tickets will be agreed", latestDialogText())
        pressDialogButton()
        waitFor("agreed") { busDetail.isFinishing }
        assertEquals("Agreed Agreed", stored("TRQ-202601-0102", "TravelRequestBusTicket").joinToString(" ") { it.getString("approved") })
    }

    /** J-K9: a processed ticket's file is downloaded; the plane e-ticket opens in a PDF viewer. */
    @Test fun downloadIssuedTicket() {
        val dash = dashboard("10001", "andi123")
        val plane = list(dash, R.id.cvListPlaneTicket, TicketingPlaneTicketDataActivity::class.java)
        val detail = open(plane, "TRQ-202601-0102", TicketingPlaneTicketDetailActivity::class.java)
        val link = detail.row(0, R.id.mRecyclerView2).findViewById<View>(R.id.tvDownloadTicket)
        // The download link is shown only on tickets that have a file; this one is processed.
        assertTrue(link.isShown)
        link.performClick()
        waitFor("downloaded") { shadowOf(detail).peekNextStartedActivity() != null }
        val view = shadowOf(detail).nextStartedActivity
        // The plane ticket is handed straight to a viewer as a PDF.
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.action + " " + view.type)
        assertTrue(view.readTicket().startsWith("%PDF") && view.data!!.path!!.endsWith("HRSystemZalmeto/ETKT-GA310-LM3F9C.pdf"))
        val busDetail = open(list(dash, R.id.cvListBusTicket, TicketingBusTicketDataActivity::class.java), "TRQ-202601-0103", TicketingBusTicketDetailActivity::class.java)
        busDetail.row(0).findViewById<View>(R.id.tvDownloadTicket).performClick()
        waitFor("bus ticket downloaded") { shadowOf(busDetail).peekNextStartedActivity() != null }
        // The bus ticket's started activity wraps the viewer intent in EXTRA_INTENT, as a chooser
        // does; the wrapped intent must meet the same rules.
        assertTrue(shadowOf(busDetail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.readTicket().startsWith("%PDF"))

        val train = list(dash, R.id.cvListTrainTicket, TicketingTrainTicketDataActivity::class.java)
        val trainDetail = open(train, "TRQ-202601-0101", TicketingTrainTicketDetailActivity::class.java)
        trainDetail.row(0).findViewById<View>(R.id.tvDownloadTicket).performClick()
        // The train ticket is not opened. Its toast gives the saved path after the "File saved to
        // " prefix, and the file must start with the PDF header.
        waitFor("saved") { latestToast()?.startsWith("File saved to") == true }
        assertTrue(File(latestToast()!!.removePrefix("File saved to ")).readText().startsWith("%PDF"))
    }

    // The viewer gets the downloaded ticket as a content uri that it may read, as a file uri fails from Android 7.
    private fun Intent.readTicket(): String {
        // Checks that the data is a content uri of the app's provider and that it grants read
        // permission.
        assertTrue(data.toString().startsWith("content://com.zalmeto.hrsystem.provider/") && flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        return File(data!!.path!!.removePrefix("/root")).readText() // provider_paths.xml shares the root as "root"
    }

    /** J-K10: a travel request's ticket opens the travel request behind it, read-only. */
    @Test fun openTravelRequestBehindTicket() {
        // Andi is the requester of TRQ-202601-0101.
        val plane = list(dashboard("10001", "andi123"), R.id.cvListPlaneTicket, TicketingPlaneTicketDataActivity::class.java)
        val detail = open(plane, "TRQ-202601-0101", TicketingPlaneTicketDetailActivity::class.java)
        // Tapping the document number opens the travel request the ticket came from.
        detail.findViewById<View>(R.id.tvDocumentNo).performClick()
        val trq = next(detail, ApprovalTravelRequestDetailActivity::class.java)
        waitFor("travel request") { trq.findViewById<ViewPager>(R.id.viewpager_main).adapter != null }
        // The travel request is passed through the TRGroup preferences: its main record, and its
        // two tickets.
        val group = context.getSharedPreferences("TRGroup", 0)
        assertEquals("TRQ-202601-0101", JSONObject(group.getString("TravelRequestMain", "{}")!!).getString("CODE"))
        assertEquals(2, JSONArray(group.getString("TravelRequestTicket", "[]")).length())
        // The detail shows 8 pages.
        assertEquals(8, trq.findViewById<ViewPager>(R.id.viewpager_main).adapter!!.count)
        // The fromMode preference records which list the request was opened from.
        assertEquals("cvListApprovalTravelRequest", context.getSharedPreferences("sessionFromModeTravelRequest", 0).getString("fromMode", null))
    }

    // --- rules ---------------------------------------------------------------------------------------

    /** Who may act: a travel request's held tickets are not approved here, nor my own; only the requester agrees. */
    @Test fun readOnlyStates() {
        val dash = dashboard("10002", "siti123")
        val plane = list(dash, R.id.cvListPlaneTicket, TicketingPlaneTicketDataActivity::class.java)
        // A held ticket of a travel request shows no approval link, even to Siti, who approves TKT
        // tickets.
        val trqHeld = plane.rows().indexOf("TRQ-202601-0106 Hold")
        assertEquals(View.GONE, plane.row(trqHeld).findViewById<View>(R.id.tvClickHereForApproval).visibility)
        val held = open(plane, "TRQ-202601-0106", TicketingPlaneTicketDetailActivity::class.java)
        assertEquals(View.GONE, held.findViewById<View>(R.id.llApprpoval).visibility)
        assertFalse(shadowOf(held).optionsMenu.findItem(R.id.save).isVisible)
        // Siti is not the requester of this issued ticket, so its agree box is disabled and Save
        // is hidden.
        val issued = open(plane, "TRQ-202601-0101", TicketingPlaneTicketDetailActivity::class.java)
        assertFalse(issued.row(0, R.id.mRecyclerView2).findViewById<CheckBox>(R.id.cbAgreed).isEnabled)
        assertFalse(shadowOf(issued).optionsMenu.findItem(R.id.save).isVisible)

        // Andi's own TKT ticket: neither the approval link nor Save is offered to its requester.
        val mine = list(dashboard("10001", "andi123"), R.id.cvListTrainTicket, TicketingTrainTicketDataActivity::class.java)
        assertEquals(View.GONE, mine.row(0).findViewById<View>(R.id.tvClickHereForApproval).visibility)
        val own = open(mine, "TKT-202601-0001", TicketingTrainTicketDetailActivity::class.java)
        assertEquals(View.GONE, own.findViewById<View>(R.id.llApprpoval).visibility)
        assertFalse(shadowOf(own).optionsMenu.findItem(R.id.save).isVisible)
    }

    /** The server's refusals are shown; a failed download and an expired session are told so. */
    @Test fun refusalsFailedDownloadAndExpiredSession() {
        val dash = dashboard("10005", "hendra123")
        val plane = list(dash, R.id.cvListPlaneTicket, TicketingPlaneTicketDataActivity::class.java)
        val first = open(plane, "TRQ-202601-0103", TicketingPlaneTicketDetailActivity::class.java)
        // Both details are opened before either saves, so the second still offers the approval the
        // first then makes.
        val second = open(plane, "TRQ-202601-0103", TicketingPlaneTicketDetailActivity::class.java)
        save(first); pressDialogButton()
        waitFor("head approved") { first.isFinishing }
        save(second); pressDialogButton()
        // The second approval is refused, and the server's message is shown as it stands.
        waitFor("refused") { latestDialogText() == "There is nothing of TRQ-202601-0103 waiting for your approval." }

        val hotel = open(list(dash, R.id.cvListAccomodationTicket, TicketingAccomodationTicketDataActivity::class.java),
            "TRQ-202601-0104", TicketingAccomodationTicketDetailActivity::class.java)
        // The session is expired on the server after the hotel detail has loaded, so only the
        // download meets it.
        TestServer.admin("expire")
        hotel.row(0).findViewById<View>(R.id.tvDownloadTicket).performClick()
        waitFor("download failed") { latestToast() == "Download failed." }

        // A new dashboard built after expiry receives the session-expired reply.
        val again = Robolectric.buildActivity(TicketingDataActivity::class.java,
            Intent(context, TicketingDataActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup().get()
        waitFor("expired") { latestDialogText() == "Your session has expired." }
        pressDialogButton()
        // Confirming sends the user to the splash screen and clears the Users preferences.
        assertEquals(SplashscreenActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
        assertTrue(context.getSharedPreferences("Users", 0).all.isEmpty())
    }
}
