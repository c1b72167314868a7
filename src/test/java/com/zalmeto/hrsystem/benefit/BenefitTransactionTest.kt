/*
 * Drives the benefit-claim screens under Robolectric against a local test server. Before each test
 * the server data is reset and one employee signs in. The test then opens the claim list and moves
 * between activities by taking the intent each screen started and building the next activity from
 * it, checking what the screens show and what the server keeps. Private helpers stand in for user
 * gestures (taps, pulls, date picks, typing into dialogs) and for the system's part (running
 * started services, laying out rows, advancing lifecycles). The navigation helpers go and back are
 * paired, and any action that starts a request must be followed by a wait on its progress or
 * refresh state before views are read.
 */
package com.zalmeto.hrsystem.benefit

import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionAddDetailActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionDataActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionManageActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.BTCurrencyDataActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.BTService
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.BenefitTransactionTypeDataActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.DiagnoseDataActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.Data.UserFamilyRelationDataActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.TestServer
import com.zalmeto.hrsystem.click
import com.zalmeto.hrsystem.context
import com.zalmeto.hrsystem.latestDialogText
import com.zalmeto.hrsystem.latestToast
import com.zalmeto.hrsystem.loginAs
import com.zalmeto.hrsystem.next
import com.zalmeto.hrsystem.type
import com.zalmeto.hrsystem.waitFor
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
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

@RunWith(RobolectricTestRunner::class)
class BenefitTransactionTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    @Before fun signIn() {
        // Resetting before login makes each test start from the same fixtures, so the counts and
        // document numbers asserted below do not depend on test order.
        TestServer.admin("reset")
        loginAs("10001", "andi123")
    }

    // ---- the app's screens, driven as a user and the system would

    /** The list as HRSystemFragment opens it for BT05_ESS; runs the BTService it starts. */
    private fun openList(): ActivityController<BenefitTransactionDataActivity> {
        // The intent names only the target class and a task flag; it carries no extras.
        val intent = Intent(context, BenefitTransactionDataActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val list = Robolectric.buildActivity(BenefitTransactionDataActivity::class.java, intent).setup()
        // Creating the list starts BTService, so runServices must drain those starts before loaded
        // waits on the first refresh.
        runServices(); loaded(list.get())
        return list
    }

    private fun runServices() {
        val app = context as Application
        // Loops until the queue of started services is empty, so starts queued while earlier ones
        // run are handled too.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            // Each start is taken off the shadow's queue and run synchronously through an
            // IntentService controller.
            Robolectric.buildIntentService(BTService::class.java, intent).create().handleIntent()
        }
        // Finished services alone do not show that data arrived, so this waits until the BTData
        // preferences hold the family-relation entry.
        waitFor("master data") { app.getSharedPreferences("BTData", 0).getString("BTUserFamilyRelation", null) != null }
    }

    /** Pull to refresh: what the layout's gesture calls. */
    private fun pull(list: Activity) = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.let { (it.get(list.findViewById(R.id.swipeContainer)) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }

    /**
     * A refresh counts as over once the swipe layout stops showing its spinner; callers use this
     * after opening, pulling, filtering and sorting.
     */
    private fun loaded(list: BenefitTransactionDataActivity) =
        waitFor("list") { !list.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing }

    private fun <T : Activity> go(from: ActivityController<*>, type: Class<T>): ActivityController<T> {
        // nextStartedActivity consumes the intent, so each started screen can be followed once; if
        // nothing was started the test fails here.
        val intent = shadowOf(from.get()).nextStartedActivity ?: throw AssertionError("nothing started")
        // Comparing the class name stops the test from following a different screen than the one
        // expected.
        assertEquals(type.name, intent.component?.className)
        // Pausing the caller before the next screen resumes keeps only one activity resumed at a
        // time.
        from.pause()
        // setup() takes the new screen through create, start and resume, so its views exist and
        // its first requests are sent on return.
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun back(from: ActivityController<*>, to: ActivityController<*>) {
        // The opened screen must have finished itself, by a button or by the test calling finish,
        // before it is torn down.
        assertTrue(from.get().isFinishing)
        // Destroying fully before resuming the caller lets the caller's onResume see the changed
        // data.
        from.pause().stop().destroy(); to.resume()
    }

    /**
     * Collects the text of every TextView under a view, depth first; pick uses it to match a row
     * by any of its labels.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The list's rows, laid out. */
    private fun rows(list: Activity): List<View> {
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        // A fixed 1080 by 20000 frame leaves room to bind every loaded row, not just those a real
        // screen would show.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        // The result reflects the adapter at this moment, so callers call rows again after the
        // data changes.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Document numbers of the laid-out rows, in display order.
     */
    private fun docNums(list: Activity) = rows(list).map { it.findViewById<TextView>(R.id.tvDocumentNo).text.toString() }

    private fun listRows(a: Activity): List<View> {
        val lv = a.findViewById<ListView>(R.id.listView)
        // Asks the adapter for a fresh view per position with no recycled view; clicks on these
        // views still reach the listeners the adapter set on them.
        return (0 until lv.adapter.count).map { lv.adapter.getView(it, null, lv) }
    }

    /** Taps the row showing [text] in a picker screen, then returns to [from]. */
    private fun pick(from: ActivityController<*>, type: Class<out Activity>, text: String) {
        // Chooses the field that opens the given picker; any class not listed,
        // DiagnoseDataActivity included, falls to the diagnose field.
        from.get().findViewById<View>(when (type) {
            BenefitTransactionTypeDataActivity::class.java -> R.id.etTransactionName
            UserFamilyRelationDataActivity::class.java -> R.id.etAcceptBy
            BTCurrencyDataActivity::class.java -> R.id.etClaimCurrency
            else -> R.id.etDiagnose
        }).performClick()
        val picker = go(from, type)
        // first throws NoSuchElementException when no row has a label equal to text; the match is
        // on a whole label, not a substring.
        listRows(picker.get()).first { text in texts(it) }.findViewById<View>(R.id.cvList).performClick()
        // The picker finishes itself once a row is chosen, which back asserts.
        back(picker, from)
    }

    /**
     * Runs the tasks queued on the main looper now, so results posted after a click take effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Progress indicators are plain Dialog instances; comparing the exact class ignores
     * AlertDialog and DatePickerDialog. The wait ends when none is still showing.
     */
    private fun progressDone() = waitFor("progress") { ShadowDialog.getShownDialogs().none { it.isShowing && it.javaClass == Dialog::class.java } }

    private fun setDate(picker: DatePickerDialog, y: Int, m: Int, d: Int) {
        // DatePickerDialog counts months from zero, so month 12 is passed as 11. The positive
        // button fires the date callback, and idle runs the work it posts.
        picker.updateDate(y, m - 1, d); picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
    }

    private fun typeClaim(add: Activity, amount: String) {
        // Tapping the claim field opens an AlertDialog with its own etClaim input, which is the
        // latest dialog at that point.
        add.click(R.id.etClaim)
        val d = dialog()
        d.findViewById<TextView>(R.id.etClaim)!!.text = amount
        d.findViewById<View>(R.id.btnOk)!!.performClick()
        // OK starts a request that checks the amount, so its progress must close before the caller
        // reads results.
        progressDone()
    }

    /** Fills the add-line screen; leaves Save to the caller. */
    private fun fillLine(manage: ActivityController<*>, day: Int, txn: String, who: String, diag: String, claim: String, desc: String):
        ActivityController<BenefitTransactionAddDetailActivity> {
        manage.get().click(R.id.btnAdd)
        val add = go(manage, BenefitTransactionAddDetailActivity::class.java)
        // The date is set first because choosing a transaction type with no date is refused (see
        // lineAndSaveChecks).
        add.get().click(R.id.etTransactionDate)
        // Year and month are fixed and only the day varies. Two lines on the same day with the
        // same type and family member are refused as duplicates.
        setDate(ShadowDialog.getLatestDialog() as DatePickerDialog, 2026, 12, day)
        // progressDone is needed after the type because choosing a type loads its limit text.
        pick(add, BenefitTransactionTypeDataActivity::class.java, txn); progressDone()
        pick(add, UserFamilyRelationDataActivity::class.java, who)
        pick(add, DiagnoseDataActivity::class.java, diag)
        typeClaim(add.get(), claim)
        add.get().type(R.id.etDescription, desc)
        return add
    }

    private fun save(manage: ActivityController<*>) {
        shadowOf(manage.get()).clickMenuItem(R.id.save)
        // The save menu item first asks for confirmation; the positive button sends the claim, and
        // idle runs the posted handling. Callers then wait for the screen to finish, since the
        // result arrives later.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Expected number of the first claim created in the current month after a reset. Locale.US
     * keeps the digits ASCII whatever the device locale.
     */
    private val newDoc = "BEN-" + SimpleDateFormat("yyyyMM", Locale.US).format(Date()) + "-0001"

    // ---- jobs

    @Test fun browseMyClaimsWithPagingRefreshFilterAndSort() {
        val list = openList(); val a = list.get()
        // The first page holds ten claims.
        assertEquals(10, a.arrayList.size)
        val first = rows(a)[0] // laid out to its end: the scroll listener asks for page 2
        assertEquals(listOf("BEN-202512-0001", "Requested"), listOf(R.id.tvDocumentNo, R.id.tvStatus).map { text(first, it) })
        val approved = rows(a)[1]
        assertEquals("Approved", text(approved, R.id.tvStatus))
        // The approver label, like the other row values, carries a colon and tab prefix.
        assertEquals(":\tSiti Rahayu", text(approved, R.id.tvApprovalBy))
        assertEquals(View.VISIBLE, approved.findViewById<View>(R.id.tvApprovalBy).visibility)

        // The second page adds two claims, for twelve in all.
        waitFor("page 2") { a.arrayList.size == 12 }
        pull(a); loaded(a)
        // A refresh reloads from page one and drops the second page, so twelve goes back to ten.
        assertEquals(10, a.arrayList.size)

        // filter: date range + status
        shadowOf(a).clickMenuItem(R.id.filter)
        val filter = dialog()
        filter.findViewById<View>(R.id.etStartDocumentDate)!!.performClick()
        setDate(ShadowDialog.getLatestDialog() as DatePickerDialog, 2025, 1, 1)
        filter.findViewById<View>(R.id.etEndDocumentDate)!!.performClick()
        setDate(ShadowDialog.getLatestDialog() as DatePickerDialog, 2025, 5, 31)
        filter.findViewById<View>(R.id.etStatus)!!.performClick()
        // dialog() now returns the status chooser, the latest dialog, and index 2 is picked from
        // it.
        dialog().listView.performItemClick(null, 2, 2)
        filter.findViewById<View>(R.id.btnFilter)!!.performClick(); loaded(a)
        // Only two claims match both the range and the status, newest document first.
        assertEquals(listOf("BEN-202505-0001", "BEN-202501-0001"), docNums(a))
        // The filter badge now reads 2.
        assertEquals("2", a.textFilterItemCount!!.text.toString())

        // sort: document number ascending
        shadowOf(a).clickMenuItem(R.id.sort)
        val sort = dialog()
        // Each click opens a chooser that becomes the latest dialog. Index 0 is taken for both
        // column and order, which this test expects to mean document number ascending.
        sort.findViewById<View>(R.id.etSortBy)!!.performClick(); dialog().listView.performItemClick(null, 0, 0)
        sort.findViewById<View>(R.id.etOrder)!!.performClick(); dialog().listView.performItemClick(null, 0, 0)
        sort.findViewById<View>(R.id.btnSort)!!.performClick(); loaded(a)
        assertEquals(listOf("BEN-202501-0001", "BEN-202505-0001"), docNums(a))
        assertEquals(View.VISIBLE, a.textSortItemCount!!.visibility)

        // clear the filter
        shadowOf(a).clickMenuItem(R.id.filter)
        // The filter dialog reopens with its earlier values; Clear empties them and Filter applies
        // the empty filter.
        dialog().findViewById<View>(R.id.btnClear)!!.performClick()
        dialog().findViewById<View>(R.id.btnFilter)!!.performClick(); loaded(a)
        // Without the filter the list is back to ten rows.
        assertEquals(10, rows(a).size)
        // The earlier ascending sort still holds after the filter is cleared, so the oldest
        // document leads.
        assertEquals("BEN-202501-0001", docNums(a)[0])
        assertEquals(View.GONE, a.textFilterItemCount!!.visibility)
    }

    @Test fun createClaimWithTwoLines() {
        val list = openList()
        list.get().click(R.id.btnAdd)
        // The new-claim screen also starts services, drained here before its fields are read.
        val manage = go(list, BenefitTransactionManageActivity::class.java); runServices()
        // The employee field is filled from the signed-in user.
        assertEquals("10001", text(manage.get(), R.id.etEmployeeID))

        val line1 = fillLine(manage, 10, "Outpatient", "Rina Pratama", "Influenza", "150000", "Fever")
        // The first line sees the full limit of 5.000.000, and the paid field shows 150000 with
        // dot grouping.
        assertEquals("Plafon Amount : Rp5.000.000", text(line1.get(), R.id.tvTransactionName))
        assertEquals("150.000", text(line1.get(), R.id.etPaid))
        // A valid Save makes the line screen finish itself, as back requires.
        line1.get().click(R.id.btnSave); back(line1, manage)

        val line2 = fillLine(manage, 11, "Outpatient", "Bima Pratama", "Gastritis", "20", "Stomach ache")
        // The remaining limit counts the unsaved first line: 5.000.000 − 150.000 = 4.850.000.
        assertEquals("The Remaining Plafon Amount : Rp4.850.000 of Rp5.000.000", text(line2.get(), R.id.tvTransactionName))
        pick(line2, BTCurrencyDataActivity::class.java, "USD"); progressDone()
        // A claim of 20 in USD shows as 320.000 in local currency, which works out to a rate of
        // 16.000 per unit from the server.
        assertEquals("320.000", text(line2.get(), R.id.etClaimInLocation))
        line2.get().click(R.id.btnSave); back(line2, manage)
        assertEquals(2, listRows(manage.get()).size)

        // Saving completes after a request, so the test waits for the screen to finish before
        // reading the toast.
        save(manage); waitFor("saved") { manage.get().isFinishing }
        assertEquals("Benefit transaction $newDoc has been saved.", latestToast())
        back(manage, list); loaded(list.get())
        val row = rows(list.get())[0]
        // The new claim is at the top with total 150.000 + 320.000 = 470.000.
        assertEquals(listOf(newDoc, "Requested", ":\t470.000"),
            listOf(R.id.tvDocumentNo, R.id.tvStatus, R.id.tvTotalClaim).map { text(row, it) })
    }

    @Test fun openClaimEditAndDeleteLinesThenSave() {
        val list = openList()
        // Row 0 is opened for editing; progressDone waits for its lines to load.
        rows(list.get())[0].findViewById<View>(R.id.cvList).performClick()
        val manage = go(list, BenefitTransactionManageActivity::class.java); progressDone()
        assertEquals("BEN-202512-0001", text(manage.get(), R.id.etDocumentNo))
        assertEquals(2, listRows(manage.get()).size)

        listRows(manage.get())[0].findViewById<View>(R.id.cvList).performClick()
        val edit = go(manage, BenefitTransactionAddDetailActivity::class.java); progressDone()
        // An existing line opens in edit mode: Save is hidden, and Update and Delete are used
        // instead.
        assertEquals(View.GONE, edit.get().findViewById<View>(R.id.btnSave).visibility)
        edit.get().type(R.id.etDescription, "Follow-up visit")
        edit.get().click(R.id.btnUpdate); back(edit, manage)

        listRows(manage.get())[1].findViewById<View>(R.id.cvList).performClick()
        val del = go(manage, BenefitTransactionAddDetailActivity::class.java); progressDone()
        // Delete only drops the line from the manage screen's list; nothing is stored until the
        // claim is saved.
        del.get().click(R.id.btnDelete); back(del, manage)
        assertEquals(listOf(":\tFollow-up visit"), listRows(manage.get()).map { text(it, R.id.tvDescription) })

        save(manage); waitFor("updated") { manage.get().isFinishing }
        assertEquals("Benefit transaction BEN-202512-0001 has been updated.", latestToast())
        back(manage, list); loaded(list.get())
        // The list total now counts only the kept line.
        assertEquals(":\t650.000", text(rows(list.get())[0], R.id.tvTotalClaim))
        rows(list.get())[0].findViewById<View>(R.id.cvList).performClick()
        // Reopening loads the claim from the server, which shows that the edit and the delete were
        // stored.
        val again = go(list, BenefitTransactionManageActivity::class.java); progressDone()
        assertEquals(listOf(":\tFollow-up visit"), listRows(again.get()).map { text(it, R.id.tvDescription) })
    }

    // ---- rules

    @Test fun approvedAndRejectedClaimsOpenReadOnly() {
        val list = openList()
        // In the fixtures, row 1 holds an approved claim and row 5 a rejected one.
        for ((row, status) in listOf(1 to "Approved", 5 to "Rejected")) {
            rows(list.get())[row].findViewById<View>(R.id.cvList).performClick()
            val manage = go(list, BenefitTransactionManageActivity::class.java); progressDone()
            assertEquals(status, text(manage.get(), R.id.tvStatus))
            assertEquals(View.GONE, manage.get().findViewById<View>(R.id.btnAdd).visibility)
            // The save menu item is hidden, so a decided claim cannot be resubmitted from here.
            assertFalse(shadowOf(manage.get()).optionsMenu.findItem(R.id.save).isVisible)
            listRows(manage.get())[0].findViewById<View>(R.id.cvList).performClick()
            val line = go(manage, BenefitTransactionAddDetailActivity::class.java); progressDone()
            // None of the line actions is offered, and the description cannot be edited.
            assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.btnSave, R.id.btnUpdate, R.id.btnDelete).map { line.get().findViewById<View>(it).visibility })
            assertFalse(line.get().findViewById<View>(R.id.etDescription).isEnabled)
            // No button closes a read-only screen, so the test calls finish itself to satisfy
            // back's finishing check, first for the line and then for the claim.
            line.get().finish(); back(line, manage); manage.get().finish(); back(manage, list)
        }
    }

    @Test fun deletingEveryLineOfAClaimIsRefused() {
        val list = openList()
        rows(list.get())[2].findViewById<View>(R.id.cvList).performClick() // BEN-202510-0001, one line
        val manage = go(list, BenefitTransactionManageActivity::class.java); progressDone()
        listRows(manage.get())[0].findViewById<View>(R.id.cvList).performClick()
        val del = go(manage, BenefitTransactionAddDetailActivity::class.java); progressDone()
        // Only the local line list is emptied here; the check happens on save.
        del.get().click(R.id.btnDelete); back(del, manage)
        save(manage)
        // Saving with no lines left is refused with this dialog.
        assertEquals("Cannot delete all benefit details!!\n\nPlease exit this page, and enter this page again to restore data.", latestDialogText())
        // The screen stays open after the refusal.
        assertFalse(manage.get().isFinishing)
    }

    @Test fun lineAndSaveChecks() {
        val list = openList()
        list.get().click(R.id.btnAdd)
        val manage = go(list, BenefitTransactionManageActivity::class.java); runServices()
        // Saving a new claim with no lines shows a toast instead of a confirmation.
        shadowOf(manage.get()).clickMenuItem(R.id.save)
        assertEquals("No data will be save.", latestToast())

        manage.get().click(R.id.btnAdd)
        val add = go(manage, BenefitTransactionAddDetailActivity::class.java)
        // A transaction name cannot be chosen before a date.
        add.get().click(R.id.etTransactionName)
        assertEquals("Please fill in the transaction date field", latestDialogText())
        add.get().click(R.id.etTransactionDate); setDate(ShadowDialog.getLatestDialog() as DatePickerDialog, 2026, 12, 10)
        // A claim amount cannot be typed before a transaction name.
        add.get().click(R.id.etClaim)
        assertEquals("Please fill in the transaction name field", latestDialogText())
        // The half-filled line is discarded by finishing it directly.
        add.get().finish(); back(add, manage)

        val noDesc = fillLine(manage, 10, "Outpatient", "Rina Pratama", "Influenza", "150000", "")
        noDesc.get().click(R.id.btnSave)
        // An empty description shows as the field's own error, and the line stays open.
        assertEquals("Description is required.", noDesc.get().findViewById<TextView>(R.id.etDescription).error?.toString())
        noDesc.get().type(R.id.etDescription, "Fever"); noDesc.get().click(R.id.btnSave); back(noDesc, manage)

        // Same day, type and family member as the saved line, with only the diagnosis and amount
        // changed.
        val same = fillLine(manage, 10, "Outpatient", "Rina Pratama", "Gastritis", "50000", "Again")
        same.get().click(R.id.btnSave)
        assertEquals("Duplicate data found !! Cannot input the same transaction", latestDialogText())
        // A duplicate keeps the line screen open.
        assertFalse(same.get().isFinishing)
    }

    @Test fun claimsOverTheLimitAreRefused() {
        val list = openList()
        list.get().click(R.id.btnAdd)
        val manage = go(list, BenefitTransactionManageActivity::class.java); runServices()
        val add = fillLine(manage, 10, "Outpatient", "Rina Pratama", "Influenza", "6000000", "Surgery")
        // 6.000.000 is over the 5.000.000 limit, so a dialog refuses it.
        assertEquals("The claim exceeds the remaining plafon amount (Rp5.000.000).", latestDialogText())
        // The refused amount is cleared from the field.
        assertEquals("", text(add.get(), R.id.etClaim))
        // glasses: once per two years, and one was claimed in 2025
        pick(add, BenefitTransactionTypeDataActivity::class.java, "Glasses"); progressDone()
        // Choosing another type replaces the limit text with that type's own limit.
        assertEquals("Plafon Amount : Rp1.500.000", text(add.get(), R.id.tvTransactionName))
        typeClaim(add.get(), "500000")
        // An amount within the limit is still refused by the frequency rule.
        assertEquals("Glasses can only be claimed 1 time(s) per 2 YEAR.", latestDialogText())
    }

    @Test fun filterAndSortChecksAndExpiredSession() {
        val a = openList().get()
        shadowOf(a).clickMenuItem(R.id.filter)
        val filter = dialog()
        filter.findViewById<View>(R.id.etStartDocumentDate)!!.performClick()
        setDate(ShadowDialog.getLatestDialog() as DatePickerDialog, 2025, 1, 1)
        filter.findViewById<View>(R.id.btnFilter)!!.performClick()
        // A start date with no end date is flagged on the end field.
        assertEquals("End document date is required", filter.findViewById<TextView>(R.id.etEndDocumentDate)!!.error?.toString())
        // Clear drops the start date, so setting only the end date next flags the start field.
        filter.findViewById<View>(R.id.btnClear)!!.performClick()
        filter.findViewById<View>(R.id.etEndDocumentDate)!!.performClick()
        setDate(ShadowDialog.getLatestDialog() as DatePickerDialog, 2025, 1, 31)
        filter.findViewById<View>(R.id.btnFilter)!!.performClick()
        assertEquals("Start document date is required", filter.findViewById<TextView>(R.id.etStartDocumentDate)!!.error?.toString())
        filter.dismiss()

        shadowOf(a).clickMenuItem(R.id.sort)
        val sort = dialog()
        // A column chosen with no order is flagged on the order field.
        sort.findViewById<View>(R.id.etSortBy)!!.performClick(); dialog().listView.performItemClick(null, 1, 1)
        sort.findViewById<View>(R.id.btnSort)!!.performClick()
        assertEquals("Order by is required", sort.findViewById<TextView>(R.id.etOrder)!!.error?.toString())
        sort.findViewById<View>(R.id.btnClear)!!.performClick()
        // After Clear, an order chosen with no column is flagged on the column field.
        sort.findViewById<View>(R.id.etOrder)!!.performClick(); dialog().listView.performItemClick(null, 1, 1)
        sort.findViewById<View>(R.id.btnSort)!!.performClick()
        assertEquals("Sort by column is required", sort.findViewById<TextView>(R.id.etSortBy)!!.error?.toString())
        sort.dismiss()

        TestServer.unreachable() // a host that is down is reported when a claim is opened
        rows(a)[0].findViewById<View>(R.id.cvList).performClick(); next(a, BenefitTransactionManageActivity::class.java)
        waitFor("unreachable") { latestDialogText() == "connectionError" }
        // The server is reachable again, but this user's session is ended on the server, so the
        // next request from the list fails with the expiry message.
        TestServer.unreachable(false)
        TestServer.admin("expire", JSONObject().put("username", "10001"))
        pull(a); loaded(a)
        assertEquals("Your session has expired.", latestDialogText())
        // Confirming the expiry clears the stored token and starts the splash screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(null, context.getSharedPreferences("Users", 0).getString("Token", null))
        assertEquals(SplashscreenActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
