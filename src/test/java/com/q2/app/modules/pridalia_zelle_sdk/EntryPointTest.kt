/*
 * Checks that EntryPoint.start, called from a plain Activity with a vendorId and request code 7,
 * ends by starting the SDK activity for a result, and that the SDK screen's bridge WebView loads
 * the server's mobile page. The server runs on the port that start(0) returns, and ServiceBuilder
 * gets that address and a token. The test polls because the activity starts only after
 * asynchronous work.
 */
package com.q2.app.modules.pridalia_zelle_sdk

import android.app.Activity
import android.webkit.WebView
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import com.q2.app.core.sdk.AppSdkUtils
import com.q2.app.ws.ServiceBuilder
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import stubs.signin.SignInServer

@RunWith(RobolectricTestRunner::class)
class EntryPointTest {
    @After
    fun stopServer() = SignInServer.stop()

    @Test
    fun startOpensTheSdkScreenLoadingTheSsoPage() {
        val port = SignInServer.start(0)
        ServiceBuilder.setBaseUrl("http://127.0.0.1:$port/")
        ServiceBuilder.setQ2Token("token-alice")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        EntryPoint(AppSdkUtils()).start(host, JSONObject().put("vendorId", 1), 7)
        // Polls every 20 ms for up to ten seconds, idling the main looper on each pass.
        var started: ShadowActivity.IntentForResult? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (started == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
            started = shadowOf(host).nextStartedActivityForResult
        }
        // The !! fails the test if nothing was started before the deadline.
        assertEquals(7, started!!.requestCode)
        assertEquals(PridaliaZelleSDKActivity::class.java.name, started.intent.component!!.className)

        // Robolectric does not launch started activities itself, so the captured intent is built
        // into the SDK activity here.
        val sdk = Robolectric.buildActivity(PridaliaZelleSDKActivity::class.java, started.intent).setup().get()
        val bridge = sdk.supportFragmentManager.findFragmentById(R.id.pridalia_sdk_webview) as BridgeFragment
        // Advances the main looper by one second so the bridge fragment's delayed work runs before
        // its WebView is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val url = shadowOf(bridge.requireView().findViewById<WebView>(com.pridalia.dps.mobile.sdk.R.id.webView)).lastLoadedUrl
        // Only the prefix is fixed; the rest of the token varies.
        assertTrue(url, url.startsWith("http://127.0.0.1:$port/mobile/index.html?instId=inst-0001&product=zelle&token=zelle-alice-"))
    }
}
