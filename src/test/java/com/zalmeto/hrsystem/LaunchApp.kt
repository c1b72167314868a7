package com.zalmeto.hrsystem

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start under Robolectric (README: "Start the app"): launches SplashscreenActivity against
 * the replacement server, follows the screens it opens (signing in when -Dapp.user/-Dapp.password
 * are given) and prints the screen it reaches. Left out of the test suite; run it by name.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test fun launch() {
        TestServer.ensureStarted()
        var screen: Activity = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        while (true) {
            val from = screen
            try { waitFor("the next screen", 10_000) { shadowOf(from).peekNextStartedActivity() != null } } catch (e: AssertionError) { break }
            val intent = shadowOf(from).nextStartedActivity
            screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            val user = System.getProperty("app.user")
            if (screen is LoginActivity && user != null) {
                screen.type(R.id.etUsername, user)
                screen.type(R.id.etPassword, System.getProperty("app.password", ""))
                screen.click(R.id.btnLogin)
            }
        }
        println("Screen reached: ${screen.javaClass.simpleName} \"${screen.title}\"")
        texts(screen.window.decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("Dialog: ${latestDialogTitle()} ${latestDialogText()}") }
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() }?.let { "${v.javaClass.simpleName}: $it" })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
