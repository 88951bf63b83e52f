/*
 * View binding for activity_pridalia_zelle_sdkactivity: inflate loads the layout and bind looks up
 * the required web view by id. When the view is missing, bind throws a NullPointerException that
 * names the id. The root must be a FrameLayout, because bind casts it.
 */
package com.q2.app.modules.pridalia_zelle_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.q2.app.modules.pridalia_zelle_sdk.R;

public final class ActivityPridaliaZelleSdkactivityBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final WebView pridaliaSdkWebview;

    private ActivityPridaliaZelleSdkactivityBinding(@NonNull FrameLayout rootView, @NonNull WebView webView) {
        this.rootView = rootView;
        this.pridaliaSdkWebview = webView;
    }

    @NonNull
    public static ActivityPridaliaZelleSdkactivityBinding bind(@NonNull View view) {
        int id = R.id.pridalia_sdk_webview;
        // findViewById searches the whole tree under view, including view itself.
        WebView webView = view.findViewById(id);
        if (webView != null) {
            return new ActivityPridaliaZelleSdkactivityBinding((FrameLayout) view, webView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ActivityPridaliaZelleSdkactivityBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityPridaliaZelleSdkactivityBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated with attachToParent false so bind receives the layout root itself; it is added
        // by hand when asked, which needs a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.activity_pridalia_zelle_sdkactivity, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
