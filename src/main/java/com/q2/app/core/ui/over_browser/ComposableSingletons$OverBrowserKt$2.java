/*
 * Works like the print-icon callback but renders R.drawable.ic_close with the label "Close". It
 * passes e0_2.b.c() as the fourth argument where the print version passes 0L, and uses the
 * trailing arguments 3120 and 4 instead of 48 and 12.
 */
package com.q2.app.core.ui.over_browser;

import androidx.compose.material3.k_2;
import androidx.compose.runtime.m_2;
import androidx.compose.ui.graphics.e0_2;

import com.q2.app.core.R;

import k8.i0_2;

import m1.c_2;

import v8.p_2;

final class ComposableSingletons$OverBrowserKt$2 implements p_2 {
    public static final ComposableSingletons$OverBrowserKt$2 INSTANCE = new ComposableSingletons$OverBrowserKt$2();

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((m_2) composer, ((Number) changed).intValue());
        return i0_2.a;
    }

    public final void invoke(m_2 composer, int changed) {
        // Draw the close icon unless the composer allows skipping this group
        if ((changed & 3) != 2 || !composer.p()) {
            if (androidx.compose.runtime.p_2.G()) {
                androidx.compose.runtime.p_2.O(-1310413368, changed, -1, "com.q2.app.core.ui.over_browser.ComposableSingletons$OverBrowserKt.lambda-2.<anonymous> (OverBrowser.kt:139)");
            }
            k_2.a(c_2.c(R.drawable.ic_close, composer, 0), "Close", null, e0_2.b.c(), composer, 3120, 4);
            if (androidx.compose.runtime.p_2.G()) {
                androidx.compose.runtime.p_2.N();
                return;
            }
            return;
        }
        composer.u();
    }
}
