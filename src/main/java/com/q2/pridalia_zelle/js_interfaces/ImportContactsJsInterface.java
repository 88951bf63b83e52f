package com.q2.pridalia_zelle.js_interfaces;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.q2.pridalia_zelle.listeners.ImportContactCallbackListener;

/**
 * The page's FTKAndroidInterface object. JavaScript calls arrive on a background thread, so the
 * listener is called on the UI thread.
 */
public class ImportContactsJsInterface {
    private final Activity activity;
    private ImportContactCallbackListener importContactCallbackListener;

    public ImportContactsJsInterface(Activity activity) {
        this.activity = activity;
    }

    public void setImportContactCallbackListener(ImportContactCallbackListener listener) {
        this.importContactCallbackListener = listener;
    }

    @JavascriptInterface
    public void importContactsFromDevice() {
        activity.runOnUiThread(() -> {
            if (importContactCallbackListener != null) {
                importContactCallbackListener.importContactsFromDevice();
            }
        });
    }
}
