/*
 * Adds nothing to WebChromeClient's default handling of dialogs, titles and progress.
 */
package com.q2.pridalia_zelle.web_view_clients;

import android.app.Activity;
import android.webkit.WebChromeClient;

public class Q2SSOWebChromeClient extends WebChromeClient {
    public Q2SSOWebChromeClient(Activity activity) {
    }
}
