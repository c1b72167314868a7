package com.zalmeto.hrsystem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** Starts the replacement server (stubs/server) once per test JVM; reused when it is already listening. */
object TestServer {
    private val ports = listOf(8889, 443, 3000)
    private var process: Process? = null

    @Synchronized
    fun ensureStarted() {
        if (process?.isAlive == true || ports.all(::listening)) return
        val dir = File(System.getProperty("test.server.dir") ?: error("-Dtest.server.dir not set"))
        val log = File(System.getProperty("test.server.log") ?: "target/test-server.log")
        val pb = ProcessBuilder("node", "server.js").directory(dir).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
        pb.environment()["STOP_ON_STDIN_EOF"] = "1"
        pb.environment()["MAX_LIFETIME_S"] = "3600"
        val p = pb.start(); process = p
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        val deadline = System.currentTimeMillis() + 20_000
        while (!ports.all(::listening)) {
            if (!p.isAlive) throw AssertionError("test server exited with ${p.exitValue()}, see $log")
            if (System.currentTimeMillis() > deadline) throw AssertionError("test server not listening after 20 s, see $log")
            Thread.sleep(50)
        }
    }

    private fun listening(port: Int) = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 200) }; true
    } catch (e: IOException) { false }

    /** The server's test-only route: resets its state from the data files, or overrides a setting. */
    fun admin(path: String, body: JSONObject = JSONObject()): JSONObject {
        val c = URL("https://hr-api.example:8889/__test/$path").openConnection() as HttpsURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** Until [down] is false or the next reset, the server drops every request of the app, as a host that is down. */
    fun unreachable(down: Boolean = true) = admin("set", JSONObject().put("unreachable", down))

    /** One key of the server's state, e.g. its employees. */
    fun state(key: String): JSONObject =
        JSONObject((URL("https://hr-api.example:8889/__test/state?key=$key").openConnection() as HttpsURLConnection)
            .inputStream.bufferedReader().readText())
}

val context: Context get() = RuntimeEnvironment.getApplication()

/** Runs the main looper until the condition holds (network callbacks are posted to it). */
fun waitFor(what: String = "condition", timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.nanoTime() + timeoutMs * 1_000_000
    val looper = shadowOf(Looper.getMainLooper())
    while (true) {
        looper.idle()
        if (condition()) return
        if (System.nanoTime() > deadline) throw AssertionError("timed out after $timeoutMs ms waiting for $what")
        Thread.sleep(10)
    }
}

// Main screens of earlier tests: their messaging page keeps its Socket.IO connection (the app closes
// it at pause, and these are never paused), which would show their toasts in a later test; each new
// main screen closes the earlier ones.
private val mainScreens = mutableListOf<MainActivity>()

private fun closeEarlierMainScreens() {
    mainScreens.forEach { main ->
        main.supportFragmentManager.fragments.filterIsInstance<NotificationsFragment>().forEach { f ->
            val field = NotificationsFragment::class.java.getDeclaredField("mSocket").apply { isAccessible = true }
            (field.get(f) as? io.socket.client.Socket)?.apply { off(); disconnect() }
        }
    }
    mainScreens.clear()
}

/** The activity the app started last from [from], built and resumed as the system would. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
    if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
    if (type == MainActivity::class.java) closeEarlierMainScreens()
    return Robolectric.buildActivity(type, intent).setup().get().also { if (it is MainActivity) mainScreens.add(it) }
}

fun latestDialogText(): String = ShadowDialog.getLatestDialog()?.let { d ->
    (d.findViewById<android.widget.TextView>(android.R.id.message)?.text ?: "").toString()
} ?: ""

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

/** Signs in through the app's own login screen and returns the main screen it opens. */
fun loginAs(username: String, password: String): MainActivity {

    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.type(R.id.etUsername, username)
    login.type(R.id.etPassword, password)
    login.click(R.id.btnLogin)
    waitFor("the main screen") { shadowOf(login).peekNextStartedActivity() != null }
    return next(login, MainActivity::class.java)
}

fun latestDialogTitle(): String = ShadowDialog.getLatestDialog()
    ?.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() ?: ""

/** Presses a button of the latest dialog (BUTTON_POSITIVE by default) and lets its listener run. */
fun pressDialogButton(which: Int = android.content.DialogInterface.BUTTON_POSITIVE) {
    (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
