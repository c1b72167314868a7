/*
 * Robolectric tests for the payroll slip and tax form screens, run against the shared test server.
 * open starts PayrollSlipActivity with a "from" extra that chooses slip or tax form, then waits
 * until the periods the activity fetched are stored under ListSlip in the PSData preferences.
 * choose picks a period through ListSlipActivity, and the result is read when the main activity
 * resumes. Confirmation and result dialogs are found and pressed by their text. Downloaded PDFs
 * are read back as text from a public external storage folder, and the notification inbox is read
 * from the server's test route.
 */
package com.zalmeto.hrsystem.payrollslip

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalmeto.hrsystem.Form.PayrollSlip.Data.ListSlipActivity
import com.zalmeto.hrsystem.Form.PayrollSlip.Data.PdfPreviewActivity
import com.zalmeto.hrsystem.Form.PayrollSlip.PayrollSlipActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.TestServer
import com.zalmeto.hrsystem.click
import com.zalmeto.hrsystem.context
import com.zalmeto.hrsystem.latestDialogText
import com.zalmeto.hrsystem.loginAs
import com.zalmeto.hrsystem.next
import com.zalmeto.hrsystem.type
import com.zalmeto.hrsystem.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
import java.io.File
import java.net.URL
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class PayrollSlipTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    /**
     * Downloaded slips, tax forms and the guide are read from this folder, and the getter looks it
     * up again on each use.
     */
    private val dir get() = Environment.getExternalStoragePublicDirectory("HRSystemZalmeto")

    @Before fun reset() {
        TestServer.admin("reset")
        loginAs("10001", "andi123")
    }

    // HRSystemFragment's btnPayrollSlip / btnTaxForm Intent.
    private fun open(from: String): ActivityController<PayrollSlipActivity> {
        // Any "from" value other than btnPayrollSlip is waited on as the tax form, whose periods
        // contain "Tax Year".
        val c = Robolectric.buildActivity(PayrollSlipActivity::class.java,
            Intent(context, PayrollSlipActivity::class.java).putExtra("from", from).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup()
        waitFor("periods") { periods()?.contains(if (from == "btnPayrollSlip") "2024-01" else "Tax Year") == true }
        return c
    }

    /**
     * Returns null until the activity has stored a list, which the ?. in open allows for.
     */
    private fun periods() = context.getSharedPreferences("PSData", Context.MODE_PRIVATE).getString("ListSlip", null)

    /** Picks the period as the user does: tvSelectSlip opens ListSlipActivity, its row is tapped, and
     *  PayrollSlipActivity reads the choice when it is back in front (onResume). */
    private fun choose(c: ActivityController<PayrollSlipActivity>, text: String) {
        c.get().click(R.id.tvSelectSlip)
        // next returns the started ListSlipActivity, and the looper is then idled so the ListView
        // has laid out its child rows before they are searched.
        val lv = next(c.get(), ListSlipActivity::class.java).findViewById<ListView>(R.id.listView)
        shadowOf(Looper.getMainLooper()).idle()
        // The row is matched by its shown text, and first throws if no laid-out row has that text.
        val row = (0 until lv.childCount).map(lv::getChildAt).first { it.findViewById<TextView>(R.id.tvListSlip).text.toString() == text }
        row.findViewById<View>(R.id.cvList).performClick()
        c.pause().resume()
    }

    private fun dialogWith(text: String): AlertDialog {
        // Waits until the latest dialog is both showing and contains the text, so an older dialog
        // with the same words does not count.
        waitFor("dialog \"$text\"") { ShadowDialog.getLatestDialog()?.isShowing == true && latestDialogText().contains(text) }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun press(text: String, button: Int = DialogInterface.BUTTON_POSITIVE) {
        dialogWith(text).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog runs its button listener from a posted message
    }

    /** Download from page 2 with the password typed on page 1, up to the "generated" dialog. */
    private fun download(a: PayrollSlipActivity, password: String, confirm: String, generated: String) {
        // The password goes in the old password field on page 1, though the download button is on
        // page 2.
        a.type(R.id.etOldPassword, password)
        a.click(R.id.btnDownload)
        press(confirm)
        dialogWith(generated)
    }

    /**
     * The password prompt defaults to the latest dialog, and it is returned so a retry can type
     * into the same prompt, as the slip download test does after a wrong password.
     */
    private fun openPdf(password: String, prompt: AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog): AlertDialog {
        prompt.findViewById<EditText>(R.id.etPasswordDocument)!!.setText(password)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return prompt
    }

    private fun visible(a: PayrollSlipActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test fun openingSlipOrTaxForm_storesItsPeriodsForTheList() {
        val slip = open("btnPayrollSlip").get()
        assertEquals("Payroll Slip", slip.supportActionBar!!.title)
        // Index 1 of the stored list is January 2024.
        assertEquals("January 2024", JSONArray(periods()).getJSONObject(1).getString("TEXT"))
        val tax = open("btnTaxForm").get()
        assertEquals("Tax Form", tax.supportActionBar!!.title)
        // Opening the tax form overwrites the same ListSlip key with exactly two tax years.
        assertEquals("""[{"ID":"2024","TEXT":"Tax Year 2024"},{"ID":"2023","TEXT":"Tax Year 2023"}]""", periods())
    }

    @Test fun choosingAPeriod_searchesAndReturnsIt() {
        val c = open("btnPayrollSlip")
        val a = c.get()
        a.click(R.id.btnNext)
        // btnNext moves to page 2, whose title asks for a period.
        assertEquals("Please Select List Slip", a.supportActionBar!!.title)
        a.click(R.id.tvSelectSlip)
        val list = next(a, ListSlipActivity::class.java)
        val lv = list.findViewById<ListView>(R.id.listView)
        assertEquals(4, lv.adapter.count)
        list.type(R.id.etSearch, "jan")
        // Of the four periods, only January 2024 matches "jan".
        waitFor("filter") { lv.adapter.count == 1 }
        // The row view is taken straight from the adapter and its card is clicked, which picks the
        // period and finishes the list.
        lv.adapter.getView(0, null, lv).findViewById<View>(R.id.cvList).performClick()
        assertTrue(list.isFinishing)
        c.pause().resume()
        assertEquals("January 2024", a.findViewById<TextView>(R.id.tvSelectSlip).text.toString())
        // The choice's ID is kept in the SelectListSlip preferences, and the shown text is set on
        // resume.
        assertEquals("2024-01", context.getSharedPreferences("SelectListSlip", Context.MODE_PRIVATE).getString("ID", null))
    }

    @Test fun downloadingASlip_needsBothPasswords_thenShowsIt() {
        val c = open("btnPayrollSlip")
        val a = c.get()
        a.click(R.id.btnNext)
        choose(c, "January 2024")
        a.click(R.id.btnDownload)
        // With an empty password, the download is refused before any confirmation dialog.
        assertEquals("Please fill your password in the old password field!", latestDialogText())
        a.type(R.id.etOldPassword, "wrong")
        a.click(R.id.btnDownload)
        press("Are you sure to download payroll slip ?")
        dialogWith("The password is incorrect.")
        download(a, "pdf10001", "Are you sure to download payroll slip ?", "Payroll slip January 2024 has been generated.")
        // The PDF text holds the January net pay.
        assertTrue(File(dir, "10001_Payroll_Slip_2024-01.pdf").readText().contains("Net Pay      : Rp 9,160,000"))
        press("has been generated") // OPEN

        // A wrong document password keeps the generate layout showing.
        val prompt = openPdf("pdf1000")
        dialogWith("incorrect password.")
        assertTrue(visible(a, R.id.llGenerateSlip) && !visible(a, R.id.llPDFViewer))
        // The correct password in the same prompt closes it and switches the screen to the PDF
        // viewer.
        openPdf("pdf10001", prompt)
        waitFor("viewer") { !prompt.isShowing }
        assertTrue(visible(a, R.id.llPDFViewer) && !visible(a, R.id.llGenerateSlip))
        assertEquals("Preview Payroll Slip", a.supportActionBar!!.title)
    }

    @Test fun downloadingATaxForm_sumsTheYearsSlips() {
        val c = open("btnTaxForm")
        val a = c.get()
        a.click(R.id.btnNext)
        choose(c, "Tax Year 2023")
        download(a, "pdf10001", "Are you sure to download tax form ?", "Tax form 2023 has been generated.")
        // The 2023 tax form sums the tax paid on that year's slips.
        assertTrue(File(dir, "10001_Tax_Form_2023.pdf").readText().contains("Income Tax Paid : Rp 1,032,500"))
        press("has been generated")
        val prompt = openPdf("pdf10001")
        waitFor("viewer") { !prompt.isShowing }
        assertTrue(visible(a, R.id.llPDFViewer))
        assertEquals("Preview Tax Form", a.supportActionBar!!.title)
    }

    @Test fun changingThePassword_checksInOrder_andTheNextDownloadNeedsTheNewOne() {
        val c = open("btnPayrollSlip")
        val a = c.get()
        // Each round fills one more field, and the message names the next missing one; id 0 means
        // nothing is typed in the first round.
        for ((id, text, error) in listOf(
            Triple(0, "", "Please fill in the old password!"),
            Triple(R.id.etOldPassword, "pdf10001", "Please fill in the new password!"),
            Triple(R.id.etNewPassword, "s3cret", "Please fill in the password confirmation!"),
            Triple(R.id.etPasswordConfirmation, "other", "The new password and confirmation password are not the same. please check again!"))) {
            if (id != 0) a.type(id, text)
            a.click(R.id.btnChangePassword)
            assertEquals(error, latestDialogText())
        }
        a.type(R.id.etPasswordConfirmation, "s3cret")
        a.click(R.id.btnChangePassword)
        press("Are you sure to change password ?")
        press("Your payroll slip password has been changed.") // CLOSE
        // After the change, the old password field is cleared.
        assertEquals("", a.findViewById<EditText>(R.id.etOldPassword).text.toString())

        a.click(R.id.btnNext)
        choose(c, "February 2024")
        // The old password no longer opens a slip, and only the new one does.
        a.type(R.id.etOldPassword, "pdf10001")
        a.click(R.id.btnDownload)
        press("Are you sure to download payroll slip ?")
        dialogWith("The password is incorrect.")
        download(a, "s3cret", "Are you sure to download payroll slip ?", "Payroll slip February 2024 has been generated.")
    }

    @Test fun resettingThePassword_restoresTheDefault() {
        // The employee's stored document password is set to something else, so the default no
        // longer works until it is reset.
        TestServer.admin("set", JSONObject("""{"employees":{"10001":{"DOC_PASSWORD":"forgotten"}}}"""))
        val c = open("btnPayrollSlip")
        val a = c.get()
        a.click(R.id.btnResetPassword)
        press("Are you sure to reset password ?")
        press("reset to the default password") // CLOSE
        a.click(R.id.btnNext)
        choose(c, "November 2023")
        download(a, "pdf10001", "Are you sure to download payroll slip ?", "Payroll slip November 2023 has been generated.")
    }

    @Test fun guideOpensInThePreview_andTheDefaultPasswordReachesTheInbox() {
        val a = open("btnPayrollSlip").get()
        a.click(R.id.btnChangePasswordGuide)
        // The guide is opened as a new activity, whose start is waited for before next takes it.
        waitFor("guide") { shadowOf(a).peekNextStartedActivity() != null }
        next(a, PdfPreviewActivity::class.java)
        // A latest dialog that has closed means loading ended without an error dialog.
        waitFor("the guide loaded") { ShadowDialog.getLatestDialog()?.isShowing == false } // loading closed, no error dialog
        assertTrue(File(dir, "ChangePasswordGuide.pdf").readText().contains("HOW TO CHANGE YOUR PAYROLL SLIP PASSWORD"))

        a.click(R.id.btnSendNotif)
        press("The default password has been sent to your notification inbox.")
        val inbox = JSONArray(URL("https://hr-api.example:8889/__test/state?key=notifications").openConnection()
            .let { it as HttpsURLConnection }.inputStream.bufferedReader().readText())
        // The newest notification is the last entry, and it carries the default password in bold.
        val n = inbox.getJSONObject(inbox.length() - 1)
        assertEquals("10001 PAYROLL_SLIP", "${n.getString("USER_ID")} ${n.getString("DOC_TYPE")}")
        assertTrue(n.getString("MESSAGE").contains("<b>pdf10001</b>"))
    }

    @Test fun anExpiredSession_isReported() {
        val a = open("btnPayrollSlip").get()
        // Expires the session of user 10001, so the next request is answered with the expiry
        // message.
        TestServer.admin("expire", JSONObject().put("username", "10001"))
        a.click(R.id.btnSendNotif)
        dialogWith("Your session has expired.")
        TestServer.unreachable() // a host that is down is reported too
        a.click(R.id.btnSendNotif)
        dialogWith("Unable to connect to the server")
    }
}

