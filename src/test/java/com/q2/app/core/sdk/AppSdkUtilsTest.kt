package com.q2.app.core.sdk

import com.q2.app.ws.ServiceBuilder
import com.q2.sdk_interfaces.SSOContentResponseCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.signin.SignInServer

@RunWith(RobolectricTestRunner::class)
class AppSdkUtilsTest {
    @After
    fun stopServer() = SignInServer.stop()

    /** Asks for the vendor's SSO content and returns which callback answered, with what. */
    private fun ssoContent(vendorId: Int): String {
        var answer: String? = null
        AppSdkUtils().getSSOContent(vendorId, object : SSOContentResponseCallback {
            override fun onReceivingSSOContent(content: String?) { answer = "content $content" }
            override fun onReceivingErrorContent(content: String?) { answer = "error $content" }
            override fun onFailure(exception: Throwable) { answer = "failure $exception" }
        })
        val deadline = System.currentTimeMillis() + 10_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        return answer!!
    }

    @Test
    fun refusedAndUnansweredRequestsReachTheirCallbacks() {
        ServiceBuilder.setBaseUrl("http://127.0.0.1:${SignInServer.start(0)}/")
        ServiceBuilder.setQ2Token("token-alice")
        assertTrue(ssoContent(1).startsWith("content {\"data\":{\"data\":"))
        assertEquals("error {\"error\":\"Unknown vendor\"}", ssoContent(2))

        SignInServer.stop()
        assertTrue(ssoContent(1).startsWith("failure java.net.ConnectException"))
    }
}
