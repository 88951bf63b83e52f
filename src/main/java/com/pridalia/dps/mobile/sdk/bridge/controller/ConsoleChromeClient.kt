/*
 * Logs each JavaScript console message from the WebView as two debug entries, its text and its
 * line number, then returns the WebChromeClient default; alerts go straight to the default
 * handling.
 */
package com.pridalia.dps.mobile.sdk.bridge.controller

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.device.StringCipher

class ConsoleChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Log.d(StringCipher.decode("", -69), StringCipher.decode("", 93) + consoleMessage?.message())
        Log.d(StringCipher.decode("", 146), StringCipher.decode("", 255) + consoleMessage?.lineNumber())
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        return super.onJsAlert(view, url, message, result)
    }
}
