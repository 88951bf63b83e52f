/*
 * Opens Q2SSOWebViewActivity through its getIntent factory with either a URL or raw HTML and
 * checks what its WebView loads. It then walks the contacts import: a disclosure dialog fragment,
 * the READ_CONTACTS request, the picker result, a chooser over the contact's numbers and address,
 * and the script sent to the page. The last test checks that declining the disclosure is
 * remembered, so later imports do nothing.
 */
package com.q2.pridalia_zelle.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.q2.pridalia_zelle.R
import com.q2.pridalia_zelle.js_interfaces.ImportContactsJsInterface
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.ColorParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class Q2SSOWebViewActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The page string passes through getIntent, and the activity is taken through resume.
     */
    private fun open(page: String) =
        Robolectric.buildActivity(Q2SSOWebViewActivity::class.java, Q2SSOWebViewActivity.getIntent(app, page)).setup().get()

    private fun webView(activity: Activity) = shadowOf(activity.findViewById<WebView>(R.id.webview))

    /**
     * Finds a view inside the disclosure dialog. The test fails if that dialog fragment is not
     * present.
     */
    private fun disclosureButton(activity: Q2SSOWebViewActivity, id: Int) =
        (activity.supportFragmentManager.findFragmentByTag("Zelle") as DialogFragment).requireDialog().findViewById<View>(id)

    @Test
    fun showsUrlOrRawHtml() {
        assertEquals("https://pay.example.com/start", webView(open("https://pay.example.com/start")).lastLoadedUrl)

        // A string that is not a URL is loaded as HTML data, with each webview. call rewritten to
        // webview_android.
        val html = webView(open("<script>webview.ready()</script>")).lastLoadDataWithBaseURL
        assertEquals("<script>webview_android.ready()</script>", html.data)
        assertEquals("text/html", html.mimeType)
    }

    @Test
    fun importContactsSendsTheChosenNumberToThePage() {
        FakeContactsProvider.install()
        val activity = open("https://pay.example.com/start")
        val web = webView(activity)

        (web.getJavascriptInterface("FTKAndroidInterface") as ImportContactsJsInterface).importContactsFromDevice()
        // Idles so the disclosure dialog fragment is shown.
        ShadowLooper.idleMainLooper()
        val allow = disclosureButton(activity, R.id.zelle_permissions_positive_button) as Button
        // The allow button's text takes the theme's submitButtonTextColor.
        assertEquals(ColorParser.getColorFromColorString(Theme.getThemeColors(app).submitButtonTextColor), allow.currentTextColor)
        allow.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        // Granting on the application as well means later permission checks agree with the
        // callback.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // With permission granted, the picker is started for a result with ACTION_PICK.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(FakeContactsProvider.CONTACT_URI))
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        // Three entries: the contact's two phone numbers and one address. Item 1 is the second
        // number.
        assertEquals(3, chooser.listView.adapter.count)
        shadowOf(chooser).clickOnItem(1)

        // The choice is passed to handleSelectedContact as the JSON of the name and the chosen
        // entry, escaped into a string argument.
        val sent = "handleSelectedContact(\"{\\\"name\\\":\\\"Ann Lee\\\",\\\"contact\\\":\\\"555-0202\\\"}\")"
        assertEquals(sent, web.lastEvaluatedJavascript)

        // A contact with no number or address: nothing to choose, nothing sent.
        activity.importContactsFromDevice()
        // On the second import no disclosure appears: the picker starts at once, since the
        // permission is already granted.
        val again = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "9")))
        assertEquals(sent, web.lastEvaluatedJavascript)
    }

    @Test
    fun refusedDisclosureIsRememberedAndNothingIsPicked() {
        val activity = open("https://pay.example.com/start")
        activity.importContactsFromDevice()
        ShadowLooper.idleMainLooper()
        // The negative button declines the disclosure.
        disclosureButton(activity, R.id.zelle_permissions_negative_button).performClick()
        ShadowLooper.idleMainLooper()

        // A second import shows no dialog, starts no picker and sends no script, so the refusal
        // was kept.
        activity.importContactsFromDevice()
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("Zelle"))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertNull(webView(activity).lastEvaluatedJavascript)
    }
}
