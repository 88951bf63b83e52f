package com.q2.module_interfaces

import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

/**
 * A native extension of the web view: the page calls window.<name>.send(id, value), which reaches
 * onMessage on the main thread, and postMessage(id, json) answers with
 * window.postMessage({extension, id, data}) where data is the json string.
 */
abstract class WebModuleExtension(private val name: String, protected val webView: WebView) {
    init {
        webView.addJavascriptInterface(this, name)
    }

    abstract fun onMessage(messageId: Int, value: String)

    @JavascriptInterface
    fun send(messageId: Int, value: String) {
        webView.post { onMessage(messageId, value) }
    }

    fun postMessage(messageId: Int, json: String) {
        val script = "window.postMessage({extension: ${JSONObject.quote(name)}, id: $messageId, data: ${JSONObject.quote(json)}}, '*')"
        webView.post { webView.evaluateJavascript(script, null) }
    }
}
