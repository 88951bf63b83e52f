/*
 * Checks ContactsExtension's answer when READ_CONTACTS is refused. It asks for the permission, and
 * on denial it posts an empty object back under the same message id without opening the picker. A
 * plain FragmentActivity hosts the WebView, and start() attaches a bare Fragment with commitNow so
 * that it is added before the message arrives.
 */
package com.q2.app.modules.uux_web_extensions

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ContactsExtensionTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val webView = WebView(activity).also { activity.setContentView(it) }

    private fun start(): ContactsExtension {
        val fragment = Fragment()
        val extension = ContactsExtension(fragment, webView)
        activity.supportFragmentManager.beginTransaction().add(fragment, "page").commitNow()
        return extension
    }

    @Test
    fun deniedPermissionIsAnswered() {
        start().onMessage(9, "{}")
        ShadowLooper.idleMainLooper()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        // Answers the request with PERMISSION_DENIED, as a user refusing would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()

        // Drains every intent started for a result. The only one is the permission request itself,
        // so no contact picker was opened.
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent.action }.toList()
        assertEquals(listOf("android.content.pm.action.REQUEST_PERMISSIONS"), started)
        // The reply carries id 9 and the empty object "{}" as a quoted string.
        assertEquals("window.postMessage({extension: \"contacts\", id: 9, data: \"{}\"}, '*')", shadowOf(webView).lastEvaluatedJavascript)
    }
}
