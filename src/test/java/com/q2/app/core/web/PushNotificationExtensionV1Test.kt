/*
 * Talks to the pushV1 JavaScript extension of MainActivity's WebView the way a page would. reply
 * requires that the script posted back targets pushV1 with the same id, then cuts out its data.
 * That data is a JSON string literal, so it is parsed twice: once to a string, then to an object.
 * The enrollment test chains enroll, getEnrollment, unenroll and getEnrollment, because each step
 * depends on the state left by the previous one.
 */
package com.q2.app.core.web

import android.os.Looper
import com.q2.app.core.ui.MainActivity
import com.q2.app.core.utils.login.UserCredentialsHolder
import com.q2.module_interfaces.WebModuleExtension
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationExtensionV1Test {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Set after setup and before any message, so enrollment is made for this user name.
        UserCredentialsHolder.getInstance().username = "alice"
    }

    /** Sends a page message to the "pushV1" extension and returns the script posted back. */
    private fun send(id: Int, message: String): String? {
        (shadowOf(activity.webView).getJavascriptInterface("pushV1") as WebModuleExtension).send(id, message)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity.webView).lastEvaluatedJavascript
    }

    private fun reply(id: Int, message: String): JSONObject {
        val script = send(id, message)!!
        assertTrue(script, script.startsWith("window.postMessage({extension: \"pushV1\", id: $id, data: "))
        // Keeps the text between "data: " and the last "}, '*')". JSONTokener reads that literal
        // into its inner text, which JSONObject then parses.
        val data = script.substringAfter("data: ").substringBeforeLast("}, '*')")
        return JSONObject(JSONTokener(data).nextValue() as String)
    }

    @Test
    fun enrollGetEnrollmentAndUnenrollAnswerThePage() {
        // Status 0 means success. The nickname is echoed back, and the token and device string are
        // not empty.
        val enrolled = reply(7, """{"action":"enroll","data":{"nickname":"Work phone"}}""")
        assertEquals(0, enrolled.getInt("status"))
        assertEquals("Work phone", enrolled.getString("nickname"))
        assertFalse(enrolled.getString("fcmToken").isEmpty())
        assertFalse(enrolled.getString("deviceString").isEmpty())

        val stored = reply(8, """{"action":"getEnrollment"}""")
        // getEnrollment returns the stored enrollment field for field.
        assertEquals(enrolled.toString(), stored.toString())

        assertEquals(0, reply(9, """{"action":"unenroll"}""").getInt("status"))
        val cleared = reply(10, """{"action":"getEnrollment"}""")
        // After unenroll, the status is 1 and no nickname remains.
        assertEquals(1, cleared.getInt("status"))
        assertFalse(cleared.has("nickname"))
    }

    @Test
    fun unparsableMessagesDoNotCrash() {
        // Broken inner data gives getEnrollment status 1, while enroll still reports 0.
        assertEquals(1, reply(3, """{"action":"getEnrollment","data":"{not json"}""").getInt("status"))
        assertEquals(0, reply(4, """{"action":"enroll","data":"[1,"}""").getInt("status"))
        val before = shadowOf(activity.webView).lastEvaluatedJavascript
        // A message that is not JSON posts nothing, so the last script is still the earlier one.
        assertEquals(before, send(5, "not a message"))
    }
}
