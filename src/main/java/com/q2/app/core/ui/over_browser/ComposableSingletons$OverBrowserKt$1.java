/*
 * Provides one shared, stateless callback that takes a composer and an integer of change flags.
 * The generic invoke casts and unboxes these arguments and passes them to the typed invoke, which
 * renders R.drawable.ic_print with the label "Print".
 */
package com.q2.app.core.ui.over_browser;

import androidx.compose.material3.k_2;
import androidx.compose.runtime.m_2;

import com.q2.app.core.R;

import k8.i0_2;

import m1.c_2;

import v8.p_2;

final class ComposableSingletons$OverBrowserKt$1 implements p_2 {
    public static final ComposableSingletons$OverBrowserKt$1 INSTANCE = new ComposableSingletons$OverBrowserKt$1();

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((m_2) composer, ((Number) changed).intValue());
        return i0_2.a;
    }

    public final void invoke(m_2 composer, int changed) {
        // Draw the print icon unless the composer allows skipping this group
        if ((changed & 3) != 2 || !composer.p()) {
            if (androidx.compose.runtime.p_2.G()) {
                // The key -270121529 is the same key that ComposableSingletons$OverBrowserKt
                // passes when it wraps this instance as lambda_1. This call and the closing N()
                // are each guarded by G().
                androidx.compose.runtime.p_2.O(-270121529, changed, -1, "com.q2.app.core.ui.over_browser.ComposableSingletons$OverBrowserKt.lambda-1.<anonymous> (OverBrowser.kt:132)");
            }
            k_2.a(c_2.c(R.drawable.ic_print, composer, 0), "Print", null, 0L, composer, 48, 12);
            if (androidx.compose.runtime.p_2.G()) {
                androidx.compose.runtime.p_2.N();
                return;
            }
            return;
        }
        composer.u();
    }
}
