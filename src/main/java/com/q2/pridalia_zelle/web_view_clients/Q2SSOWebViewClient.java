package com.q2.pridalia_zelle.web_view_clients;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * Keeps the page's navigation inside the web view.
 */
public class Q2SSOWebViewClient extends WebViewClient {
    public Q2SSOWebViewClient(Activity activity) {
    }
}
