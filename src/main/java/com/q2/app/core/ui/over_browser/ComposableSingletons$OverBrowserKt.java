/*
 * Caches the two icon callbacks as static fields, each wrapped once by c_2.b with the same key its
 * body reports (-270121529 for print, -1310413368 for close). The getters return these shared
 * instances.
 */
package com.q2.app.core.ui.over_browser;

import androidx.compose.runtime.internal.c_2;

import v8.p_2;

public final class ComposableSingletons$OverBrowserKt {
    public static final ComposableSingletons$OverBrowserKt INSTANCE = new ComposableSingletons$OverBrowserKt();

    public static p_2 lambda_1 = c_2.b(-270121529, false, ComposableSingletons$OverBrowserKt$1.INSTANCE);

    public static p_2 lambda_2 = c_2.b(-1310413368, false, ComposableSingletons$OverBrowserKt$2.INSTANCE);

    public final p_2 getLambda_1$core_release() {
        return lambda_1;
    }

    public final p_2 getLambda_2$core_release() {
        return lambda_2;
    }
}
