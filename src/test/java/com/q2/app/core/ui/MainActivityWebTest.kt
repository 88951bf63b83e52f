/*
 * Exercises MainActivity's web layer under Robolectric: the URL its WebView loads,
 * URLManipulator's mobile parameters, the contacts JavaScript extension, and links opened over the
 * page. The helpers find, nodes and semantics locate the single Compose root among the decor
 * view's descendants and flatten its semantics tree. click then fires a node's OnClick, matched by
 * content description, and idles the looper so that the result is visible to the next check.
 */
package com.q2.app.core.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.q2.app.core.online.utils.URLManipulator
import com.q2.module_interfaces.WebModuleExtension
import com.q2.pridalia_zelle.webview.FakeContactsProvider
import com.q2.sdk_interfaces.WebNavigationTarget
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityWebTest {
    /**
     * A field initializer: JUnit creates a new test instance per method, so each test gets its own
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun webViewLoadsThePageWithMobileParameters() {
        assertEquals(
            "http://127.0.0.1:8765/mobile/index.html?fw=4.6.1&target=android&cversion=5.8.13&native=login,push",
            shadowOf(activity.webView).lastLoadedUrl
        )
        // An existing target parameter is kept as given and not added again. The other parameters
        // are inserted before the fragment, and the query inside the fragment is left untouched.
        assertEquals(
            "http://h.test/p?target=ios&fw=4.6.1&cversion=5.8.13&native=login,push#/accounts?x=1",
            URLManipulator(activity.settings).addMobileParameters("http://h.test/p?target=ios#/accounts?x=1")
        )
    }

    @Test
    fun contactsExtensionAnswersThePickedContact() {
        // Registers the contacts provider so that the picked URI resolves to rows.
        FakeContactsProvider.install()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        (shadowOf(activity.webView).getJavascriptInterface("contacts") as WebModuleExtension).send(4, "")
        // Message id 4 with empty data. Idling lets the extension start the contact picker.
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Answers the picker with the contact's URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(FakeContactsProvider.CONTACT_URI))
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(activity.webView).lastEvaluatedJavascript
        val posted = """{"name":"Ann Lee","phone":["555-0101","555-0202"],"email":["ann@example.com"]}"""
        // The reply goes to the page with the same id 4, and its data is the contact JSON quoted
        // as a string; only the prefix is checked.
        assertTrue(script, script.startsWith("window.postMessage({extension: \"contacts\", id: 4, data: ${JSONObject.quote(posted)}"))
    }

    /**
     * Depth-first, with each view listed before its descendants. The cast cannot fail once
     * isInstance has passed.
     */
    private fun <T : View> find(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { find(group.getChildAt(it), type) } } ?: emptyList())

    /**
     * Pre-order flattening of the semantics tree, root included.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * single() fails the test unless the decor tree holds exactly one ViewRootForTest.
     */
    private fun semantics(): List<SemanticsNode> =
        nodes(find(activity.window.decorView, View::class.java).filterIsInstance<ViewRootForTest>().single().semanticsOwner.rootSemanticsNode)

    /**
     * Fails unless exactly one node's content description contains the text. The action is invoked
     * directly, without a touch event, and the looper is then idled.
     */
    private fun click(description: String) {
        semantics().single { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }
            .config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun overBrowserTargetShowsOverBrowserWithTitlePrintAndClose() {
        val url = "https://docs.test/statement.html"
        activity.openLink(url, WebNavigationTarget.OVER_BROWSER)
        shadowOf(Looper.getMainLooper()).idle()
        // While it is shown, the over-browser is the only WebView in the decor tree. After Close,
        // the activity's own webView is the only one again.
        val browser = find(activity.window.decorView, WebView::class.java).single()
        assertEquals(url, shadowOf(browser).lastLoadedUrl)

        // Calling onPageStarted by hand makes the screen show the URL as text, which the semantics
        // lookup below then finds.
        shadowOf(browser).webViewClient.onPageStarted(browser, url, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(semantics().firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == url } == true })

        click("Print")
        // Robolectric has no print service: PrintManager.print logs that it got the job.
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").single().msg)
        click("Close")
        assertSame(activity.webView, find(activity.window.decorView, WebView::class.java).single())
    }
}
