/*
 * Starts the app by starting BugsnagManager, giving ServiceBuilder its base URL and loading the
 * theme through MainActivityViewModel. It then registers the push and inbound SSO modules in
 * MobModuleStore and shows a web view configured from assets/conf/settings.json. mInstance lets
 * code such as AppSdkUtils toggle the loading spinner and read settings. Through openLink, the
 * page can show a link in the web view, in an in-app browser composable or in an external browser.
 */
package com.q2.app.core.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.app.q2.modules.push.q2_push_service.Q2PushService
import com.q2.app.core.managers.BugsnagManager
import com.q2.app.core.modules.MobModuleStore
import com.q2.app.core.modules.ModuleTypes
import com.q2.app.core.modules.auth_inbound_sso.InboundSsoAuthModule
import com.q2.app.core.online.utils.URLManipulator
import com.q2.app.core.ui.over_browser.OverBrowser
import com.q2.app.core.web.push_notification.v1.PushNotificationExtensionV1
import com.q2.app.modules.uux_web_extensions.ContactsExtension
import com.q2.app.ws.ServiceBuilder
import com.q2.sdk_interfaces.WebNavigationTarget

import org.json.JSONObject

import com.q2.app.core.ui.theme.ThemeRepository

/**
 * The launcher: loads the app's components (the theme) through MainActivityViewModel, registers
 * the app's modules and shows the app's web view.
 */
class MainActivity : AppCompatActivity() {
    companion object {
        @JvmField
        var mInstance: MainActivity? = null
    }

    lateinit var viewModel: MainActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else so code reaching MainActivity.mInstance finds this activity.
        mInstance = this
        BugsnagManager.start(this)
        // ServiceBuilder needs its base URL before any getMainService call.
        ServiceBuilder.init(this)
        viewModel = ViewModelProvider(this, MainActivityViewModel.MainActivityViewModelFactory(ThemeRepository()))
            .get(MainActivityViewModel::class.java)
        viewModel.initializeAppComponents(this)
        // MobModuleStore keeps one module per type, so a later onCreate replaces these entries.
        MobModuleStore.getInstance().registerModule(ModuleTypes.PUSH, Q2PushService(this))
        MobModuleStore.getInstance().registerModule(ModuleTypes.AUTH_INBOUND_SSO, InboundSsoAuthModule(this))
        showWebView()
    }

    /**
     * Assigned in showWebView; because it is lateinit, reading it before then throws.
     */
    lateinit var settings: JSONObject
    lateinit var webView: WebView
    private lateinit var webContent: FrameLayout
    private lateinit var loadingView: ProgressBar

    /**
     * The app's web view with its extensions; the page opens a link in a target through
     * window.navigation.open(url, target).
     */
    private fun showWebView() {
        // Both baseUrl and webPath must be present in the file, or getString throws.
        settings = JSONObject(assets.open("conf/settings.json").bufferedReader().use { it.readText() })
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        // ContactsExtension registers its result launchers on this fragment before it is added.
        val extensionHost = Fragment()
        PushNotificationExtensionV1(webView)
        ContactsExtension(extensionHost, webView)
        supportFragmentManager.beginTransaction().add(extensionHost, "web_extensions").commitNow()
        // Exposed to the page as window.navigation. The call is moved to the UI thread because
        // JavaScript interface methods run off it. The target must exactly match a
        // WebNavigationTarget name, or valueOf throws.
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun open(url: String, target: String) = runOnUiThread { openLink(url, WebNavigationTarget.valueOf(target)) }
        }, "navigation")
        loadingView = ProgressBar(this).apply { visibility = View.GONE }
        webContent = FrameLayout(this)
        webContent.addView(webView)
        // The spinner sits centred above the web view in the same frame.
        webContent.addView(loadingView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(webContent)
        webView.loadUrl(URLManipulator(settings).addMobileParameters(settings.getString("baseUrl") + settings.getString("webPath")))
    }

    fun openLink(url: String, target: WebNavigationTarget) {
        when (target) {
            WebNavigationTarget.UUX -> webView.loadUrl(url)
            // setContent replaces the whole view with the composable; its close callback restores
            // webContent, which still holds the same web view.
            WebNavigationTarget.OVER_BROWSER -> setContent { OverBrowser(url) { setContentView(webContent) } }
            WebNavigationTarget.EXTERNAL_BROWSER -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    fun setLoadingViewVisible(visible: Boolean) {
        loadingView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
