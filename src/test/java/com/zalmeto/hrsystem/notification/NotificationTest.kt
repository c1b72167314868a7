/*
 * Exercises the notification feed on the main screen, the inbox opened from the unread badge, and
 * the notification detail screen, against the test server under Robolectric. Server-side results
 * are read back as JSON rows from the server's test state endpoint, and unread counts from the
 * app's stored preference, so the checks cover both what a screen shows and what was kept.
 * RecyclerView rows are read through their bound view holders after waiting for the requested
 * position to be bound. Private fields such as the action mode and the refresh listener are
 * reached by reflection.
 */
package com.zalmeto.hrsystem.notification

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmeto.hrsystem.Form.Notification.NotificationDataActivity
import com.zalmeto.hrsystem.Form.Notification.NotificationDetailActivity
import com.zalmeto.hrsystem.Form.Notification.Tool.ImagePreviewActivity
import com.zalmeto.hrsystem.MainActivity
import com.zalmeto.hrsystem.click
import com.zalmeto.hrsystem.NotificationsFragment
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.SplashscreenActivity
import com.zalmeto.hrsystem.TestServer
import com.zalmeto.hrsystem.Utility.UnsafeOkHttpClient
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
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    @Before fun reset() { TestServer.admin("reset") }

    /**
     * Fetches the server's stored table for key as a JSON array; the constructor throws if the
     * body is not an array.
     */
    private fun serverRows(key: String): JSONArray =
        JSONArray((URL("https://hr-api.example:8889/__test/state?key=$key").openConnection() as HttpsURLConnection)
            .inputStream.bufferedReader().readText())

    private fun rows(key: String) = serverRows(key).let { r -> (0 until r.length()).map { r.getJSONObject(it) } }
    /**
     * single() fails unless exactly one row has this document number; the APPROVE column holds the
     * decision.
     */
    private fun leaveStatus() = rows("upl").single { it.getString("DOC_NUM") == "UPL-202401-0902" }.getString("APPROVE")

    /**
     * Unread count as stored text; null until a request has stored it.
     */
    private fun unreadPref() = context.getSharedPreferences("Notification", Context.MODE_PRIVATE).getString("TotalUnRead", null)

    // The "Messaging" page of the main screen.
    private fun feedOf(main: MainActivity): NotificationsFragment =
        main.supportFragmentManager.fragments.filterIsInstance<NotificationsFragment>().single()

    // The inbox opens from the main screen's unread badge.
    private fun inbox(main: MainActivity): NotificationDataActivity {
        // Tapping the unread badge opens the inbox.
        main.click(R.id.tvNotificationBadge)
        return next(main, NotificationDataActivity::class.java)
    }

    private fun NotificationDataActivity.list() = findViewById<RecyclerView>(R.id.mRecyclerView)
    private fun RecyclerView.row(position: Int): View {
        // Rows are bound after data arrives and the layout runs, so this waits until the holder
        // for position exists.
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
    /**
     * Zero while no adapter is attached.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * actionMode is a private field of the activity, read by reflection; null when no selection is
     * active.
     */
    private fun NotificationDataActivity.actionMode(): ActionMode? =
        NotificationDataActivity::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(this) as ActionMode?

    @Test fun feedLoadsPagesShowsFlexAsHtmlAndPrependsSocketMessage() {
        val feed = feedOf(loginAs("10001", "andi123"))
        val rv = feed.mRecyclerView!!
        // The first page of the feed holds ten items.
        waitFor("page 1 of the feed") { rv.count() == 10 }
        // Row 0 is rendered in a WebView as HTML; row 1 is plain text.
        assertEquals(View.VISIBLE, rv.row(0).findViewById<WebView>(R.id.webViewMessage).visibility)
        assertEquals("Good morning, Andi. You have no pending documents.", rv.row(1).text(R.id.tvMessage))

        // Scrolling to the last loaded row requests the next page, which adds two.
        rv.scrollToPosition(9)
        waitFor("page 2 of the feed") { rv.count() == 12 }

        // Waits for the socket to connect before the server pushes, or the message could arrive
        // before anything is listening.
        waitFor("the socket") { feed.onMainHandler == "1" }
        TestServer.admin("notify", JSONObject("""{"username":"10001","TITLE":"Hello","MESSAGE":"A new message","bot":{"data":"Fresh news"}}"""))
        // The pushed message is added at the front, so it becomes item 0.
        waitFor("the new message") { rv.count() == 13 }
        assertEquals("Fresh news", feed.arrayList[0].message)

        TestServer.unreachable() // offline, the feed shows the page 1 that it kept
        val offline = feedOf(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // The failed request must run out and the scroll listener be set before the feed's state
        // is read.
        waitFor("the offline feed") { offline.scrollListener != null && UnsafeOkHttpClient.okHttpClient.dispatcher().runningCallsCount() == 0 }
        // The short sleep and idle let callbacks posted by the failed request run on the main
        // looper.
        Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle()
        // Offline, the feed shows the ten items it kept from page one.
        assertEquals(10, offline.mRecyclerView!!.count())
        assertEquals(View.VISIBLE, offline.mRecyclerView!!.visibility)

        // Only the stored username changes, so the kept feed of the earlier user must not show for
        // the new one.
        context.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("Username", "10002").commit() // not to another user
        val other = feedOf(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        waitFor("the other user's offline feed") { other.ivNoData!!.visibility == View.VISIBLE }
        assertEquals(0, other.arrayList.size)
    }

    @Test fun approveFromFeedDecidesTheDocumentOnceAndTellsTheRequester() {
        val feed = feedOf(loginAs("10005", "hendra123"))
        val rv = feed.mRecyclerView!!
        // The approver's feed holds two items.
        waitFor("the feed") { rv.count() == 2 }
        assertEquals("APPROVE UPL-202401-0902", rv.row(0).text(R.id.tvApproveAction))
        rv.row(0).findViewById<View>(R.id.btnApprove).performClick()
        waitFor("success") { org.robolectric.shadows.ShadowToast.showedToast("Success!") }
        // The document is approved on the server.
        assertEquals("A", leaveStatus())
        // The requester gets a notification naming the decision.
        val told = rows("notifications").single { it.getString("USER_ID") == "10002" && it.getString("DOC_NUM") == "UPL-202401-0902" }
        assertEquals("Your UPL document has been APPROVED", told.getString("TITLE"))

        rv.row(0).findViewById<View>(R.id.btnReject).performClick()
        // A second decision on the same document is refused, and the status stays approved.
        waitFor("the refusal") { latestDialogText() == "UPL-202401-0902 has already been approved." }
        assertEquals("A", leaveStatus())
    }

    @Test fun inboxPagesRefreshesSetsBadgeAndHasMenu() {
        val main = loginAs("10001", "andi123")
        val inbox = inbox(main)
        val rv = inbox.list()
        waitFor("page 1 of the inbox") { rv.count() == 10 }
        // Loading the first page stores the unread count.
        assertEquals("4", unreadPref())
        assertEquals("Your UPL document has been APPROVED", rv.row(0).text(R.id.tvTitle))

        rv.scrollToPosition(9)
        waitFor("page 2 of the inbox") { rv.count() == 12 }

        // The server adds a notification; the pull to refresh then calls the layout's listener
        // directly.
        TestServer.admin("notify", JSONObject("""{"username":"10001","TITLE":"Brand new","MESSAGE":"Hello","bot":false}"""))
        val swipe = inbox.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh reloads page one: ten rows, with the new notification on top.
        waitFor("the refreshed list") { rv.count() == 10 && rv.row(0).text(R.id.tvTitle) == "Brand new" }
        // The stored unread count rises from 4 to 5.
        assertEquals("5", unreadPref())

        shadowOf(inbox).clickMenuItem(R.id.selectall)
        // Select all covers the ten rows loaded after the refresh.
        assertEquals("10", inbox.actionMode()!!.title)
        shadowOf(inbox).clickMenuItem(R.id.info)
        val preview = next(inbox, ImagePreviewActivity::class.java)
        assertEquals("Information About Notification", preview.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test fun markSelectedReadAndDeleteSelectedAreKeptByTheServer() {
        val inbox = inbox(loginAs("10001", "andi123"))
        val rv = inbox.list()
        waitFor("the inbox") { rv.count() == 10 }

        // A long press starts selection mode; after that a tap on a row's icon adds that row.
        rv.row(0).performLongClick()
        rv.row(1).findViewById<View>(R.id.icon_profile).performClick()
        assertEquals("2", inbox.actionMode()!!.title)
        inbox.actionMode()!!.menu.performIdentifierAction(R.id.action_unread, 0)
        assertEquals(context.getString(R.string.confirmReadNotification), latestDialogText())
        pressDialogButton()
        // The request runs after the confirmation, and the test waits until the latest dialog has
        // closed.
        waitFor("the request") { ShadowDialog.getLatestDialog()?.isShowing == false }
        // The title is no longer drawn bold; a missing typeface counts as normal.
        assertEquals(Typeface.NORMAL, rv.row(0).findViewById<TextView>(R.id.tvTitle).typeface?.style ?: Typeface.NORMAL)
        val read = rows("notifications").filter { it.getString("USER_ID") == "10001" && it.getString("IS_READ") == "0" }
        // After the request, the user's notifications still flagged IS_READ 0 on the server are
        // exactly these two.
        assertEquals(listOf("Health check schedule", "Your TRQ document has been APPROVED"), read.map { it.getString("TITLE") }.sorted())

        rv.row(1).performLongClick()
        rv.row(2).performLongClick()
        inbox.actionMode()!!.menu.performIdentifierAction(R.id.action_delete, 0)
        assertEquals(context.getString(R.string.confirmDeleteNotification), latestDialogText())
        pressDialogButton()
        // Deleted rows leave the list at once: 10 − 2 = 8.
        assertEquals(8, rv.count())
        // The server sets DELETED_AT later, so the test polls until two of the user's rows carry
        // it.
        waitFor("the server") { rows("notifications").count { it.getString("USER_ID") == "10001" && !it.isNull("DELETED_AT") } == 2 }
    }

    @Test fun deletingTheLastNotificationShowsNoData() {
        val inbox = inbox(loginAs("10005", "hendra123"))
        val rv = inbox.list()
        // This user's inbox holds one notification.
        waitFor("the inbox") { rv.count() == 1 }
        rv.row(0).performLongClick()
        inbox.actionMode()!!.menu.performIdentifierAction(R.id.action_delete, 0)
        pressDialogButton()
        waitFor("the no-data image") { inbox.findViewById<View>(R.id.ivNoData).visibility == View.VISIBLE }
        // With no rows left the list is hidden and the no-data image shown.
        assertEquals(View.GONE, rv.visibility)
    }

    private fun open(inbox: NotificationDataActivity, position: Int): NotificationDetailActivity {
        inbox.list().row(position).performClick()
        val detail = next(inbox, NotificationDetailActivity::class.java)
        // The detail fills its title after a request, so an empty title means it has not loaded
        // yet.
        waitFor("the detail") { detail.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() }
        return detail
    }

    @Test fun detailShowsLeaveWithCalendarPayrollPasswordAndPlainAndMarksRead() {
        val inbox = inbox(loginAs("10001", "andi123"))
        waitFor("the inbox") { inbox.list().count() == 10 }

        val leave = open(inbox, 0)
        // Opening a leave notification shows its document type as the icon text.
        assertEquals("UPL", leave.findViewById<TextView>(R.id.icon_text).text.toString())
        assertEquals(":\t2024-02-12", leave.findViewById<TextView>(R.id.tvField8).text.toString())
        val link = leave.findViewById<TextView>(R.id.lbField12)
        assertEquals("Click here to download calendar file.", link.text.toString())
        // The link opens an ACTION_VIEW intent for the calendar file on the API host.
        link.performClick()
        val view = shadowOf(leave).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://hr-api.example:8889/calendar/UPL-202401-0901.ics", view.dataString)
        // Opening a detail marks it read: the unread count drops from 4 to 3, and then by one for
        // each further detail.
        assertEquals("3", unreadPref())

        val slip = open(inbox, 1)
        assertEquals("Your Password :", slip.findViewById<TextView>(R.id.lbField1).text.toString())
        // The payroll notification shows a password label and value in its first field.
        assertEquals("pdf10001", slip.findViewById<TextView>(R.id.tvField1).text.toString())
        assertEquals("2", unreadPref())

        val plain = open(inbox, 2)
        assertEquals("H", plain.findViewById<TextView>(R.id.icon_text).text.toString())
        assertEquals("The yearly health check is on 5 February 2024.", plain.findViewById<TextView>(R.id.tvHeader).text.toString())
        // A plain notification hides the field rows and shows only its header text.
        assertEquals(View.GONE, plain.findViewById<View>(R.id.llField1).visibility)
        assertEquals("1", unreadPref())
    }

    @Test fun detailOfAnUnknownNotificationShowsTheServerMessage() {
        val main = loginAs("10005", "hendra123")
        // No notification has id 999 in the fixtures, so the server's message is shown in a
        // dialog.
        Robolectric.buildActivity(NotificationDetailActivity::class.java,
            Intent(main, NotificationDetailActivity::class.java).putExtra("id", "999")).setup()
        waitFor("the error") { latestDialogText() == "Notification not found." }
        TestServer.unreachable() // a host that is down is reported too
        Robolectric.buildActivity(NotificationDetailActivity::class.java,
            Intent(main, NotificationDetailActivity::class.java).putExtra("id", "1")).setup()
        waitFor("unreachable") { latestDialogText() == "connectionError" }
    }

    @Test fun expiredSessionOnTheInboxLogsOut() {
        val main = loginAs("10001", "andi123")
        // Waiting for the title lets the main screen's own requests finish, so the ended session
        // is met by the inbox's request.
        waitFor("the main screen's own requests") { main.title.toString().startsWith("Total Leave Available") }
        TestServer.admin("expire")
        val inbox = inbox(main)
        waitFor("the expiry message") { latestDialogText() == "Your session has expired." }
        pressDialogButton()
        next(inbox, SplashscreenActivity::class.java)
        // Confirming the expiry clears the stored token.
        assertEquals(null, context.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("Token", null))
    }
}
