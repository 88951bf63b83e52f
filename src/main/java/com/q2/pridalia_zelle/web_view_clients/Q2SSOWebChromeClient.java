package com.q2.pridalia_zelle.web_view_clients;

import android.app.Activity;
import android.webkit.WebChromeClient;

public class Q2SSOWebChromeClient extends WebChromeClient {
    private final Activity activity;

    public Q2SSOWebChromeClient(Activity activity) {
        this.activity = activity;
    }
}
