/*
 * Exercises the attendance screen against the replacement server. Each test resets the server,
 * signs in as employee 10001 and opens AbsenceActivity with a chosen set of permissions. It then
 * feeds the screen a GPS position and, where needed, a camera result, and checks dialogs, the
 * screen's lists and the server's stored records. A shadowed Geocoder turns every position into
 * one fixed street address, so the address text can be compared exactly. Server records are read
 * back through the test-only state route as JSON arrays.
 */
package com.zalmeto.hrsystem.absence

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.zalmeto.hrsystem.ErrorActivity
import com.zalmeto.hrsystem.Form.Absence.AbsenceActivity
import com.zalmeto.hrsystem.Form.Absence.AbsenceDataActivity
import com.zalmeto.hrsystem.Form.Absence.AbsenceDetailActivity
import com.zalmeto.hrsystem.R
import com.zalmeto.hrsystem.TestServer
import com.zalmeto.hrsystem.click
import com.zalmeto.hrsystem.context
import com.zalmeto.hrsystem.latestDialogText
import com.zalmeto.hrsystem.loginAs
import com.zalmeto.hrsystem.pressDialogButton
import com.zalmeto.hrsystem.next
import com.zalmeto.hrsystem.waitFor
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.Locale
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AbsenceTest.StreetGeocoder::class])
class AbsenceTest {
    /** The device's geocoding service: every position resolves to one street address. */
    @Implements(Geocoder::class)
    class StreetGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for every test in the class, ignoring the coordinates
         * and maxResults.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.US).apply { setAddressLine(0, "Jl. Jend. Sudirman 1, Jakarta") })
    }

    companion object {
        @BeforeClass @JvmStatic fun server() = TestServer.ensureStarted()
        /**
         * The address text the screen shows until a position has arrived and been geocoded.
         */
        const val WAITING = "Waiting for location..."
    }

    /**
     * Runs before every test, so the server is back to its seeded data and the app holds a fresh
     * session for 10001.
     */
    @Before fun reset() {
        TestServer.admin("reset")
        loginAs("10001", "andi123")
    }

    /**
     * Uses the same route as TestServer.state, but these keys hold JSON arrays, which
     * TestServer.state would fail to parse as an object.
     */
    private fun state(key: String): JSONArray {
        val c = URL("https://hr-api.example:8889/__test/state?key=$key").openConnection() as HttpsURLConnection
        return JSONArray(c.inputStream.bufferedReader().readText())
    }

    /** AbsenceActivity as HRSystemFragment starts it (menu TMA14_ESS), with the device's permissions. */
    private fun open(vararg denied: String): AbsenceActivity {
        val all = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Grants everything not listed and denies what is. For example, open(CAMERA) grants both
        // location permissions and storage and leaves only the camera refused.
        shadowOf(context as Application).grantPermissions(*all.filter { it !in denied }.toTypedArray())
        shadowOf(context as Application).denyPermissions(*denied)
        val intent = Intent(context, AbsenceActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val a = Robolectric.buildActivity(AbsenceActivity::class.java, intent).setup().get()
        return a
    }

    private fun locate(a: Activity, mock: Boolean = false) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            // A position at latitude -6.2088, longitude 106.8456 with 5 m accuracy, stamped now.
            // isMock marks it as coming from a mock provider, for the mock-location test.
            latitude = -6.2088; longitude = 106.8456; accuracy = 5f; time = System.currentTimeMillis(); isMock = mock
        }
        // Delivers the position to whatever listeners the activity registered with its
        // LocationManager.
        shadowOf(a.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }

    private fun address(a: Activity) = a.findViewById<TextView>(R.id.tvAddress).text.toString()

    /** Presses an attendance button (if any), confirms, takes the selfie and waits for the server's answer. */
    private fun attend(a: AbsenceActivity, button: Int?, expected: String) {
        if (button != null) a.click(button)
        waitFor("confirmation") { latestDialogText().startsWith("Are you sure to") }
        pressDialogButton()
        // Drains the activities started for a result until it reaches the camera capture; first()
        // throws if the app never opened the camera.
        val camera = generateSequence { shadowOf(a).nextStartedActivityForResult }
            .first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
        // The URI the app told the camera to write to; the photo bytes must be served from here.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // A solid-colour 40 by 30 bitmap, compressed to JPEG at quality 90, is the selfie the app
        // will read.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        shadowOf(a.contentResolver).registerInputStream(output, ByteArrayInputStream(jpeg))
        // The null data intent matches a real capture with EXTRA_OUTPUT, where the photo exists
        // only at the output URI.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // The app uploads after the photo, so the dialog with the server's success text appears
        // only once that answer is back; it is then dismissed.
        waitFor(expected) { latestDialogText() == expected }
        pressDialogButton()
    }

    @Test fun clockInCheckpointAndClockOutWithSelfieAndLocation() {
        val a = open()
        waitFor("server date") { a.findViewById<TextView>(R.id.tvDateNow).text.isNotEmpty() }
        assertEquals(WAITING, address(a))
        locate(a)
        waitFor("address") { address(a) != WAITING }
        assertEquals("Jl. Jend. Sudirman 1, Jakarta", address(a))

        attend(a, R.id.btnClockIn, "Clock In Success!")
        attend(a, R.id.btnCheckpoint, "Checkpoint Success!")
        attend(a, R.id.btnClockOut, "Clock Out Success!")

        // the last-5-days list is reloaded after each upload, newest first
        val list = a.findViewById<android.widget.LinearLayout>(R.id.llLast5Days)
        // Three uploads give three rows; a reload that missed one would stop short of this count
        // and time out.
        waitFor("last 5 days") { list.childCount == 3 }
        assertEquals(listOf("Clock Out", "Checkpoint", "Clock In"),
            (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.tvMode).text.toString() })
        val mine = state("absence")
        // The last stored absence is the latest upload, the clock-out, and it carries the geocoded
        // address.
        assertEquals("Jl. Jend. Sudirman 1, Jakarta", mine.getJSONObject(mine.length() - 1).getString("ADDRESS"))
        waitFor("location log") { state("absenceLocationLog").length() == 3 }
        // Each upload writes one location-log entry, so index 2 is the third entry, the clock-out.
        assertEquals("ATT_CHECKOUT", state("absenceLocationLog").getJSONObject(2).getString("type_action"))
    }

    @Test fun anUnreachableServerIsReported() {
        TestServer.unreachable()
        open()
        waitFor("both requests told") { // the server date and the last 5 days; none is left to reach a later test
            // Counts every dialog shown, not just the latest, because each of the two failing
            // requests opens its own dialog with this message.
            ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(android.R.id.message)?.text == "connectionError" } == 2
        }
    }

    @Test fun dayOrderIsCheckedAndASecondClockOutIsConfirmed() {
        val a = open()
        locate(a)
        waitFor("address") { address(a) != WAITING }
        a.click(R.id.btnCheckpoint)
        // A checkpoint before any clock-in is refused with this message straight after the press.
        waitFor("error") { latestDialogText() == "You have not clocked in today." }
        pressDialogButton()

        attend(a, R.id.btnClockIn, "Clock In Success!")
        attend(a, R.id.btnClockOut, "Clock Out Success!")
        a.click(R.id.btnClockOut)
        // A second clock-out on the same day first asks this question instead of going straight to
        // the confirmation.
        waitFor("question") { latestDialogText().endsWith("Clock out again?") }
        pressDialogButton()       // Yes: validates again with the answer "1"
        attend(a, null, "Clock Out Success!")
        // After the upload, the stored answer is back at "0".
        assertEquals("0", AbsenceActivity.jawaban_konfirmasi)
    }

    @Test fun pressingBeforeTheAddressOrWithoutCameraPermissionDoesNotOpenTheCamera() {
        val a = open(Manifest.permission.CAMERA)
        a.click(R.id.btnClockIn)
        waitFor("confirmation") { latestDialogText().startsWith("Are you sure to Clock In") }
        pressDialogButton()
        // Before any location has arrived, confirming leads to this error rather than to the
        // camera.
        assertEquals("Location / address not found, please try again!", latestDialogText())
        pressDialogButton()

        locate(a)
        waitFor("address") { address(a) != WAITING }
        val requests = (1..2).map {   // refused, then asked again on the next press
            a.click(R.id.btnClockIn)
            waitFor("confirmation") { latestDialogText().startsWith("Are you sure to Clock In") }
            pressDialogButton()
            val request = shadowOf(a).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
            // In each round, -1 and 0 are PERMISSION_DENIED for the camera and PERMISSION_GRANTED
            // for storage, so the camera stays refused.
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, 0))
            request
        }
        assertNotSame(requests[0], requests[1])
        // Drains every activity started for a result in this test, so a camera launch from any of
        // the presses would show up here.
        val started = generateSequence { shadowOf(a).nextStartedActivityForResult }.map { it.intent.action }.toList()
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE in started)   // the camera was never opened
    }

    @Test fun aMockedLocationOpensErrorActivityWhichLogsIt() {
        val a = open()
        locate(a, mock = true)
        // The mocked position alone is enough: no button is pressed before the error screen
        // starts.
        waitFor("error screen") { shadowOf(a).peekNextStartedActivity() != null }
        val error = next(a, ErrorActivity::class.java)
        assertTrue(a.isFinishing)
        assertEquals("IsMockLocation", error.intent.getStringExtra("FROM_WHERE"))
        waitFor("mock log") { state("absenceLocationLog").length() == 1 }
        val log = state("absenceLocationLog").getJSONObject(0)
        assertEquals("ATT_MOCK", log.getString("type_action"))
        assertEquals("1", log.getString("is_mock_loc"))
        // The latitude is logged as text, in the same form as the position set by locate.
        assertEquals("-6.2088", log.getString("latitude"))
    }

    @Test fun historyListsMyAttendanceAndARowOpensItsDetail() {
        val a = open()
        locate(a)
        waitFor("address") { address(a) != WAITING }
        attend(a, R.id.btnClockIn, "Clock In Success!")
        // A start date before the seeded rows' date widens the history, so those rows are listed
        // too.
        a.findViewById<TextView>(R.id.etStartDate).text = "2025-03-01"
        a.click(R.id.btnHistory)
        val data = next(a, AbsenceDataActivity::class.java)
        val rv = data.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView)
        waitFor("history") { rv.adapter?.itemCount == 4 }  // today's clock in + the three seeded rows of 03/03/2025
        // Lays the list out at 1080 by 4000 so that its first row exists as a child view before it
        // is read and clicked.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        assertEquals("Clock In", rv.getChildAt(0).findViewById<TextView>(R.id.tvMode).text.toString())
        rv.getChildAt(0).findViewById<android.view.View>(R.id.cvList).performClick()

        val detail = next(data, AbsenceDetailActivity::class.java)
        assertEquals("Detail Clock In Attendance", detail.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Jl. Jend. Sudirman 1, Jakarta", detail.findViewById<TextView>(R.id.tvAddress).text.toString())
        val photo = detail.findViewById<android.widget.ImageView>(R.id.ivFoto)
        waitFor("photo") { photo.drawable != null }
        assertEquals(-1, shadowOf(photo.drawable).createdFromResId)   // the uploaded selfie, not "noimageavailable"
        var marker: Marker? = null
        (detail.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { marker = it.markers.single() }
        waitFor("map") { marker != null }
        assertEquals(LatLng(-6.2088, 106.8456), marker!!.position)
        assertEquals("Check In Location", marker!!.title)
    }
}
