/*
 * Shows a full-screen in-app browser: a toolbar with back, forward, the current URL, print and
 * close, above a WebView. One WebView and one OverBrowserWebViewClient are kept across
 * recompositions. The client publishes each started page's URL through LiveData, which drives the
 * title text and an observer that refreshes the back and forward flags. The button handlers also
 * refresh those flags right after navigating. A DisposableEffect installs the client, loads the
 * URL once and destroys the WebView when the browser leaves composition.
 */
package com.q2.app.core.ui.over_browser

import android.annotation.SuppressLint
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Observer

import com.q2.app.core.R
import com.q2.app.core.ui.theme.Q2TextStyles

/**
 * The effect is keyed on the remembered WebView, so the url is loaded only once; a later,
 * different url argument does not reload the page.
 */
@Composable
@SuppressLint("SetJavaScriptEnabled")
fun OverBrowser(
    url: String,
    onCloseButtonClick: () -> Unit
) {

    // Get the context
    val context = LocalContext.current

    // Create a WebView
    val webView = remember {
        // Remembered so page state and history survive recomposition; the same instance is handed
        // to AndroidView's factory below.
        WebView(context)
    }

    val webClient = remember {
        // Remembered so its currentUrl LiveData, which the title and observer read, outlives
        // recompositions.
        OverBrowserWebViewClient()
    }

    // Null until the first onPageStarted, in which case the title shows an empty string.
    val currentUrl = webClient.currentUrl.observeAsState()

    // A fresh WebView has no history, so both flags start false; only the observer and the button
    // handlers update them.
    val canGoBack = remember { mutableStateOf(webView.canGoBack()) }
    val canGoForward = remember { mutableStateOf(webView.canGoForward()) }

    // Installing the client before loadUrl lets the first page start reach the LiveData.
    DisposableEffect(webView) {
        webView.webViewClient = webClient

        // Load the URL in the WebView
        webView.loadUrl(url)

        // Runs on every started page, including link taps inside the page, which never pass
        // through the button handlers.
        val currentUrlObserver = Observer<String?> {
            canGoBack.value = webView.canGoBack()
            canGoForward.value = webView.canGoForward()
        }

        webClient.currentUrl.observeForever(currentUrlObserver)

        // The WebView must not be used after destroy().
        onDispose {
            webView.destroy()
        }
    }.also {
        // Enable JavaScript and other settings
        webView.settings.apply {
            // This runs during composition, before the effect body, so on first display these
            // settings are in place before loadUrl; it also runs again on every recomposition.
            javaScriptEnabled = true
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            setGeolocationEnabled(true)
            domStorageEnabled = true
            setSupportMultipleWindows(true)
            setSupportZoom(true)
            builtInZoomControls = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }
    }

    // Set up cookie manager for storing cookies
    CookieManager.getInstance().apply {
        // CookieManager is a process-wide singleton, while third-party cookie acceptance is set
        // for this WebView only.
        setAcceptCookie(true)
        setAcceptThirdPartyCookies(webView, true)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .padding(horizontal = 5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back Button Logic
            val goBack = remember<() -> Unit>(webView) {
                {
                    // Flags are re-read right after navigating. Example: with history [A, B] at B,
                    // goBack leaves canGoBack false and canGoForward true.
                    if (webView.canGoBack()) {
                        webView.goBack()
                        canGoBack.value = webView.canGoBack()
                        canGoForward.value = webView.canGoForward()
                    }
                }
            }

            IconButton(
                onClick = goBack,
                modifier = Modifier,
                enabled = canGoBack.value
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_chevron_left_black_24dp),
                    tint = if (canGoBack.value) {
                        // The tint mirrors the enabled state, so a disabled button shows gray.
                        Color.Black
                    } else {
                        Color.Gray
                    },
                    contentDescription = "Back"
                )
            }

            // Forward Button Logic
            val goForward = remember<() -> Unit>(webView) {
                {
                    // Mirrors goBack. Example: back at A with history [A, B], goForward returns to
                    // B and gives canGoBack true and canGoForward false.
                    if (webView.canGoForward()) {
                        webView.goForward()
                        canGoBack.value = webView.canGoBack()
                        canGoForward.value = webView.canGoForward()
                    }
                }
            }

            IconButton(
                onClick = goForward,
                modifier = Modifier,
                enabled = canGoForward.value
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_chevron_right_black_24dp),
                    tint = if (canGoForward.value) {
                        Color.Black
                    } else {
                        Color.Gray
                    },
                    contentDescription = "Forward"
                )
            }

            // Title/ Current URL
            Text(
                text = currentUrl.value ?: "",
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = Q2TextStyles.getTextStyles().titleMedium,
            )

            // Print This Page
            val printWebView = remember<() -> Unit>(webClient, webView) {
                {
                    // The client asks the system PrintManager for a job named "print" and does
                    // nothing if the print service is unavailable.
                    webClient.printWebView(webView, "print")
                }
            }

            IconButton(onClick = printWebView) {
                Icon(
                    Icons.Default.Print,
                    contentDescription = "Print"
                )
            }

            // Close button and functionality
            IconButton(onClick = { onCloseButtonClick() }) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Close"
                )
            }
        }

        // Separates the fixed 64dp toolbar from the page content.
        Divider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 0.75.dp,
            color = Color.Black
        )

        // Use AndroidView to display the WebView
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { webView }
        )
    }

}

@Preview(showBackground = true)
@Composable
fun PreviewWebView() {
    // The preview passes a no-op close callback.
    OverBrowser("https://www.sample-site.example/") {}
}
