/*
 * Runs the app's launch, update, login, session, profile and password flows under Robolectric
 * against the replacement server. The server is started once for the class and reset before each
 * test, so overrides sent through TestServer.admin last only for the test that sets them. Each
 * test drives real views and pumps the main looper with waitFor until the asynchronous server
 * answer has been applied. It then checks the started intents, the latest dialog or toast, the
 * "Users" preferences or the server's own state.
 */
package com.zalmeto.hrsystem

import android.content.Context
import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        /**
         * Started once for the whole class; a server already listening on its ports is reused
         * rather than started again.
         */
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
    }

    @Before fun reset() { TestServer.admin("reset") }

    /**
     * The preferences where a successful login keeps the session; the tests read Username,
     * Fullname, Role and Token from here.
     */
    private fun users() = context.getSharedPreferences("Users", Context.MODE_PRIVATE)

    private fun splash() = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()

    @Test fun startWithoutSessionOpensLoginAndOfflineRetryReturnsToSplash() {
        val splash = splash()
        // Polls because the splash starts the next screen only after its server call returns on
        // the main looper.
        waitFor("splash to move on") { shadowOf(splash).peekNextStartedActivity() != null }
        next(splash, LoginActivity::class.java)

        val offline = Robolectric.buildActivity(OfflineActivity::class.java).setup().get()
        offline.click(R.id.btnRetry)
        next(offline, SplashscreenActivity::class.java)
    }

    @Test fun versionFromServerThatDiffersAsksForUpdateAndUpdateOpensTheInstaller() {
        // Reports a version code the installed app does not have. The splash must then stop, which
        // the null check on the next started activity proves, and show the update dialog.
        TestServer.admin("set", JSONObject("""{"version":{"VERSION_CODE":28,"VERSION_NAME":"2.3.0"}}"""))
        val splash = splash()
        waitFor("the update dialog") { latestDialogTitle() == "New Version Available" }
        assertNull(shadowOf(splash).peekNextStartedActivity())
        pressDialogButton()
        waitFor("the installer") { shadowOf(splash).peekNextStartedActivity() != null }
        val install = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString().startsWith("content://com.zalmeto.hrsystem.provider/"))
    }

    @Test fun loginStoresTheSessionAndMainShowsTheLeaveQuota() {
        val main = loginAs("10001", "andi123")
        assertEquals("10001", users().getString("Username", null))
        assertEquals("Andi Pratama", users().getString("Fullname", null))
        // Role is stored as JSON text; with the "{}" default, getBoolean throws if no role was
        // saved, which fails the test.
        assertTrue(JSONObject(users().getString("Role", "{}")).getBoolean("BT05_ESS"))
        waitFor("the leave quota") { main.title.toString().startsWith("Total Leave Available") }
    }

    @Test fun wrongPasswordShowsServerMessageAndStoresNothing() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etUsername, "10001")
        login.type(R.id.etPassword, "wrong")
        login.click(R.id.btnLogin)
        waitFor("the error") { latestDialogText() == "Invalid username or password." }
        assertNull(users().getString("Token", null))
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test fun storedSessionResumesAndExpiredSessionIsCleared() {
        loginAs("10002", "siti123")
        var splash = splash()
        waitFor("the main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        next(splash, MainActivity::class.java)

        // From here on the server rejects the stored token, so the next splash shows the expiry
        // message, and pressing its button clears the session.
        TestServer.admin("expire")
        splash = splash()
        waitFor("the expiry message") { latestDialogText() == "Your session has expired." }
        pressDialogButton()
        assertNull(users().getString("Token", null))
    }

    @Test fun profileShowsMyDataAndUpdatesWhatsAppNumberAndNotifications() {
        // The doubled space in the name checks that the initials still come out as the two letters
        // "JS".
        TestServer.admin("set", JSONObject("""{"employees":{"10003":{"FULLNAME":"Joko  Susilo"}}}"""))
        loginAs("10003", "joko123")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        assertEquals("JS", profile.findViewById<TextView>(R.id.icon_text).text.toString())
        waitFor("my data") { profile.findViewById<TextView>(R.id.tvEmail).text.isNotEmpty() }

        profile.click(R.id.ivEdit)
        profile.type(R.id.etPhone, "")
        profile.click(R.id.ivSave)
        assertEquals("Can't save number phone with null", latestDialogText())
        profile.type(R.id.etPhone, "12345")
        profile.click(R.id.ivCancel)
        shadowOf(profile).clickMenuItem(R.id.save)
        assertEquals("No data will be save.", latestToast())
        profile.click(R.id.ivEdit)

        // A function rather than a value, so each call fetches the employee afresh and waitFor
        // sees the server's later updates.
        val employee = { TestServer.state("employees").getJSONObject("10003") }
        val waBefore = employee().getString("ACCEPT_WA_NOTIF")
        profile.type(R.id.etPhone, "081234567890")
        profile.click(R.id.ivSave)
        profile.findViewById<CheckBox>(R.id.cbAgreedNotifWa).performClick()
        shadowOf(profile).clickMenuItem(R.id.save)
        pressDialogButton()
        // Only asserts that the WhatsApp setting differs from its earlier value, because the
        // checkbox toggles whatever the server had seeded.
        waitFor("the saved number and setting") {
            employee().let { it.getString("PMTELP") == "081234567890" && it.getString("ACCEPT_WA_NOTIF") != waBefore }
        }
    }

    @Test fun changePasswordOfNonAdAccount() {
        loginAs("10001", "andi123")
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        waitFor("the non-AD form") { change.findViewById<android.view.View>(R.id.llNonAD).visibility == android.view.View.VISIBLE }
        change.findViewById<TextInputEditText>(R.id.etOldPassword).setText("nope")
        change.findViewById<TextInputEditText>(R.id.etNewPassword).setText("andi456")
        change.findViewById<TextInputEditText>(R.id.etConfirmPassword).setText("andi456")
        shadowOf(change).clickMenuItem(R.id.save)
        pressDialogButton()
        // The old password is wrong on purpose; the test only requires the server's reply to
        // mention "password", in any letter case.
        waitFor("the server's message") { latestDialogText().contains("password", ignoreCase = true) }
    }
}
