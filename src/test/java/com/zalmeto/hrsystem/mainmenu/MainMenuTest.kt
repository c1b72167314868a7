/*
 * Checks the screens around sign-in and the main menu under Robolectric against the test server:
 * login notices, page titles, which menu buttons open which screens for which users, links that
 * open approval or ticket lists, and logout. Server data is reset before each test, and each test
 * signs in as the users it needs. Screens are followed through the intents they start, peeked to
 * wait for them and consumed to move on.
 */
package com.zalmeto.hrsystem.mainmenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zalmeto.hrsystem.*
import com.zalmeto.hrsystem.Form.Approval.ApprovalActivity
import com.zalmeto.hrsystem.Form.Approval.UnattendancePlanning.ApprovalUnattendancePlanningActivity
import com.zalmeto.hrsystem.Form.BenefitTransaction.BenefitTransactionDataActivity
import com.zalmeto.hrsystem.Form.Ticketing.TicketingTrainTicketDataActivity
import com.zalmeto.hrsystem.Form.UnattendancePlanning.UnattendancePlanningDataActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    /**
     * No login happens here because each test signs in as different fixture users.
     */
    @Before fun reset() { TestServer.admin("reset") }

    private fun login(username: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Builds a fresh login screen each time, so one test can sign in several users in turn.
        login.type(R.id.etUsername, username)
        login.type(R.id.etPassword, password)
        login.click(R.id.btnLogin)
        // peek leaves the started intent in place, so the caller can still follow it with next.
        waitFor("the next screen") { shadowOf(login).peekNextStartedActivity() != null }
        return login
    }

    private fun menu(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<HRSystemFragment>().single()

    @Test fun loginNoticeThenWelcomeAndBlockingNoticeLogsOut() {
        // This user sees a notice screen before the main screen.
        val notice = next(login("10004", "dewi123"), NoticeActivity::class.java)
        assertEquals("Welcome to HR System", notice.findViewById<TextView>(R.id.tvTitle).text.toString())
        notice.click(R.id.btnClose)
        // Closing the notice shows a welcome toast with the user's name, then opens the main
        // screen.
        assertEquals("Welcome , Dewi Lestari", latestToast())
        next(notice, MainActivity::class.java)

        // Another user's notice blocks: closing it logs out instead of continuing.
        val blocked = next(login("10006", "rina123"), NoticeActivity::class.java)
        blocked.click(R.id.btnClose)
        waitFor("the logout") { shadowOf(blocked).peekNextStartedActivity() != null }
        next(blocked, LoginActivity::class.java)
        // The logout removes the stored token.
        assertNull(context.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null))
    }

    @Test fun mainScreenHasMessagingAndMenuPagesAndTitleFollowsThePage() {
        val main = loginAs("10001", "andi123")
        // The quota text comes from a request made by the main screen, so the test waits before
        // reading the other views.
        waitFor("the leave quota") { main.findViewById<TextView>(R.id.tvQuota).text.contains("Carry Over: ") }
        assertEquals("HRSystem v.2.2.0", main.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals("Messaging", main.tvTitle!!.text.toString())
        main.findViewById<ViewPager>(R.id.viewpager_main).currentItem = 1
        // On the second page the header shows the activity title.
        assertEquals(main.title.toString(), main.tvTitle!!.text.toString())
    }

    @Test fun menuButtonsFollowRoleFlagsAndMenuNotices() {
        val main = loginAs("10001", "andi123")
        main.click(R.id.btnBenefitTransaction)
        // The benefit button starts its list only after a request, so the test waits for it; the
        // approval button opens at once.
        waitFor("the benefit list") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(BenefitTransactionDataActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.click(R.id.btnApproval)
        assertEquals(ApprovalActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val denied = loginAs("10003", "joko123")
        denied.click(R.id.btnBenefitTransaction)
        // A user without the needed flag gets this dialog and no screen is started.
        assertEquals("You don't have authorization to this menu.", latestDialogText())

        // This user must close the login notice before reaching the main screen.
        val withNotice = next(login("10004", "dewi123"), NoticeActivity::class.java).also { it.click(R.id.btnClose) }
        val main4 = next(withNotice, MainActivity::class.java)
        main4.click(R.id.btnUnattendancePlanning)
        // This menu button shows its own notice first, and closing that notice opens the list.
        waitFor("the menu notice") { shadowOf(main4).peekNextStartedActivity() != null }
        val notice = next(main4, NoticeActivity::class.java)
        assertEquals("Leave planning", notice.findViewById<TextView>(R.id.tvTitle).text.toString())
        notice.click(R.id.btnClose)
        next(notice, UnattendancePlanningDataActivity::class.java)
    }

    @Test fun linksOpenTheMatchingApprovalOrTicketList() {
        loginAs("10002", "siti123")
        for ((link, target) in listOf("https://staff.portal.example/ED07/upl" to ApprovalUnattendancePlanningActivity::class.java,
                                      "https://booking.portal.example/trainticket" to TicketingTrainTicketDataActivity::class.java)) {
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            // Finds the activity that takes this link the way the system would, from the declared
            // intent filters, and fails if none does.
            val taker = context.packageManager.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY) ?: throw AssertionError("no activity takes $link")
            val main = Robolectric.buildActivity(Class.forName(taker.activityInfo.name).asSubclass(Activity::class.java), view).setup().get()
            waitFor("the list of $link") { shadowOf(main).peekNextStartedActivity() != null }
            // The activity that takes the link forwards to the matching list.
            assertEquals(target.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test fun logoutFromTheMainScreenClearsTheSession() {
        val main = loginAs("10001", "andi123")
        shadowOf(main).clickMenuItem(R.id.changePassword)
        // Change password opens its screen directly, without waiting on a request.
        assertEquals(ChangePasswordActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        shadowOf(main).clickMenuItem(R.id.logout)
        waitFor("the login screen") { shadowOf(main).peekNextStartedActivity() != null }
        next(main, LoginActivity::class.java)
        assertNull(context.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null))
    }

    @Test fun logoutWithAnEndedSessionShowsTheExpiryAndRestartsTheSplash() {
        val main = loginAs("10001", "andi123")
        // Waiting for the quota lets the main screen's own requests finish first, so the ended
        // session is met by the logout request.
        waitFor("the leave quota") { main.findViewById<TextView>(R.id.tvQuota).text.contains("Carry Over: ") }
        TestServer.admin("expire")
        shadowOf(main).clickMenuItem(R.id.logout)
        waitFor("the expiry message") { latestDialogText() == "Your session has expired." }
        // Confirming the expiry clears the token and restarts at the splash screen.
        pressDialogButton()
        assertNull(context.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null))
        next(main, SplashscreenActivity::class.java)
    }
}
