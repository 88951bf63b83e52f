package com.q2.app.core.ui.over_browser

import android.content.Context
import android.graphics.Bitmap
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.q2.app.core.logging.Logger

/**
 * Logs load events and publishes the URL of each page that starts loading as LiveData.
 */
class OverBrowserWebViewClient : WebViewClient() {
    // Live data to observe changes in the current URL
    private val _currentUrl = MutableLiveData<String?>(null)

    /**
     * Exposed read-only, so only this client's callbacks change the value.
     */
    val currentUrl: LiveData<String?>
        get() = _currentUrl

    // Called when the page starts loading
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Logger.log("Page started loading: $url")
        // A null URL is skipped, so the last known URL stays. WebViewClient callbacks run on the
        // UI thread, as setValue requires.
        url?.let {
            _currentUrl.value = it
        }
    }

    // Called when the page finishes loading
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Logger.log("Page finished loading: $url")
    }

    // Called when an error occurs while loading a page
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        Logger.log("Error occurred while loading page: ${error?.description}")
    }

    // Function to print the content of the current WebView
    fun printWebView(webView: WebView, printJobName: String) {
        // Get the PrintManager, if available
        val printManager = webView.context.getSystemService(Context.PRINT_SERVICE) as? PrintManager

        // Create a PrintDocumentAdapter from the WebView content
        val printDocumentAdapter = webView.createPrintDocumentAdapter(printJobName)

        // Create print attributes
        val printAttributes = PrintAttributes.Builder()
            .build()

        // Print the document using the PrintManager
        printManager?.print(printJobName, printDocumentAdapter, printAttributes)
    }

    // Logs the requested URL and keeps the default handling
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        Logger.log("Should override URL: ${request?.url}")
        // The default returns false, so the WebView loads every URL itself and this only adds
        // logging.
        return super.shouldOverrideUrlLoading(view, request)
    }
}
